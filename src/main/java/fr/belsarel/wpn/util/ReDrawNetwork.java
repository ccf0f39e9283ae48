/*
 * Computes screen coordinates for a project's switches and stations and writes them onto the
 * nodes, using a fixed switch grid above 50 switches and a cluster layout otherwise. In the
 * cluster layout each switch gets a ring of its stations, and the switch groups are set on a
 * square grid by sampling random orders and keeping the one with the least total switch-to-switch
 * edge length. Nodes with no switch are packed on a 100-unit lattice. reorganizeBigNetwork instead
 * grows outward from the best-connected switch, putting neighbours on eight-slot circles. The full
 * layouts end with centerAll, and working state lives in fields that each run clears.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This code only reorganize cartesian functions of the presentation of the network
 * Networks are organized as follow:
 * - Compute switches first
 * - Compute stations second
 * - compute everything else last
 */
public class ReDrawNetwork {

	
	/**
	 * A null project is ignored. More than 50 switches selects the 6 by 26 grid keyed on switch
	 * names, and any other count selects the cluster layout.
	 */
	public void reorganizeNetwork(Project prj) {
		if(prj==null)
			return;
		if (prj.getNetwork().getSwitches().size()>50)
			reorganizeNetworkMatrix(prj,6,26);
		else
			reorganizeNetwork_(prj);
	}

	private static final int OFFSET_DX6 = 0;
	/**
	 * Diagonal step, in both x and y, between successive stations of one switch in the matrix
	 * layout.
	 */
	private static final int DELTA_SWITCH = 4;

	/** For networks with nbRows x nbCols
	 * @param prj
	 * @param row 
	 * @param col
	 */
	private void reorganizeNetworkMatrix(Project prj, int row, int col) {
		
		// Switch numbers run down each column first: with 6 rows, switch 1 lands at (90,120),
		// switch 6 at (90,720) and switch 7 at (180,120). Switches numbered above row*col are not
		// moved.
		int nbS=0;
		int dx=0;
		for (int j=0;j<col;j++) {
			for (int i=0;i<row;i++) {
				nbS++;
				String name = EStdK.PREFIX_SWITCH+nbS;
				// The lookup uses the built name, so only switches named with the switch prefix
				// plus a number get a grid slot.
				TechNode node = (TechNode)prj.getNetwork().getElementFromName(name);
				if (node!=null) { // could be null
					if (nbS%6<=1)	dx=OFFSET_DX6; else dx=OFFSET_DX6 ;
						node.setPosX(90*(j+1)+dx);
					node.setPosY(120*(i+1));
				}
			}
		}
		// Each station of this switch goes below and to the right of it, 45 and 60 units off, and
		// each later station moves 4 more units diagonally, so the third sits at +53,+68.
		for (TechNode sw0 : prj.getNetwork().getSwitches()) {
			int d=0;
			for (TechNode station : prj.getNetwork().getStations()) {
				TechNode sw=prj.getNetwork().getSwitchForNode(station);
				if (sw != null && sw.equals(sw0)) {
					station.setPosX(sw.getPosX()+45+d);
					station.setPosY(sw.getPosY()+60+d);
					d+=DELTA_SWITCH;
				}
			}
		}
		centerAll(prj);
	}

	/** On construit des groupes de switches (les switches de secours sont ignorés)
	 * Un switch rejoint un groupe s'il n'a pas plus de nbLinksMax liens vers chacun des autres groupes
	 * @param prj
	 * @param nbLinksMax
	 */
	
	HashSet<ArrayList<TechNode>> swsClusters = new HashSet<ArrayList<TechNode>>();
	/**
	 * Each non-backup switch joins the first group for which tryAssignCluster holds, or else
	 * starts a new group. The result follows HashSet iteration order, and the counts are printed
	 * to standard output.
	 */
	private void createClustersSw(Project prj, int nbLinksMax) {
		swsClusters.clear();
		for (TechNode sw1 : prj.getNetwork().getSwitches()) {
			boolean backup=sw1.getValue(Key.NODE_REDUNDANCY).equals(ERedundancyMode.BACKUP.toString());
			if (backup)
				continue;
			boolean placed=false;
			for (ArrayList<TechNode> cluster : swsClusters)
			if (tryAssignCluster(prj,sw1, cluster, nbLinksMax)) {
				cluster.add(sw1);
				placed=true;
				break;
			}
			if (!placed) {
				ArrayList<TechNode> cluster = new ArrayList<TechNode>();
				cluster.add(sw1);	
				swsClusters.add(cluster);
			}
		}
		System.out.println("nb:"+swsClusters.size()+"("+nbLinksMax+")");
		for (ArrayList<TechNode> cluster : swsClusters) {
			System.out.println("  ==> "+cluster.size());
		}		
	}

	/** Check if sw should be assigned to cluster
	 * @param prj
	 * @param sw1
	 * @param cluster0
	 * @param nbLinksMax
	 * @return
	 */
	private boolean tryAssignCluster(Project prj,TechNode sw1, ArrayList<TechNode> cluster0, int nbLinksMax) {
		// The candidate group itself is skipped, so links into the group being joined are
		// unlimited. Only the links to each other group are capped at nbLinksMax.
		for (ArrayList<TechNode> cluster : swsClusters) {
			if (cluster==cluster0)
				continue;
			int nbLinks=computeNbLinks(prj,sw1,cluster);
			if (nbLinks>nbLinksMax)
				return false;
		}
		return true;
	}

	/** Compute nb links between sw and switches of cluster
	 * @param prj
	 * @param sw1
	 * @param cluster cannot be null
	 * @return
	 */
	private int computeNbLinks(Project prj, TechNode sw1,
			ArrayList<TechNode> cluster) {
		// Counts the members that share an edge with sw1 in either direction, at most one per
		// member.
		int nbLink=0;
		for (TechNode sw : cluster)
			if (prj.getNetwork().getEdgeBi(sw,sw1)!=null)
				nbLink++;
		return nbLink;
	}

	// Assign switches
	HashMap<TechNode, ArrayList<TechNode>> sw2sws=new HashMap<TechNode,ArrayList<TechNode>>();

	/**
	 * Lists, for each non-backup switch, the switches it shares an edge with. The switch with the
	 * most neighbours is placed at (500,500) and placeSw spreads out from it. If no switch gets a
	 * list, nothing moves.
	 */
	public void reorganizeBigNetwork(Project prj) {
		sw2sws.clear();
		for (TechNode sw1 : prj.getNetwork().getSwitches()) {
			boolean backup=sw1.getValue(Key.NODE_REDUNDANCY).equals(ERedundancyMode.BACKUP.toString());
			if (backup)
				continue;
			ArrayList<TechNode> sws=new ArrayList<TechNode>();
			sw2sws.put(sw1, sws);
			// The inner loop runs over every switch, backups included, so a neighbour list can
			// name a switch that has no list of its own.
			for (TechNode sw2 : prj.getNetwork().getSwitches()) {
				if (sw1 == sw2)
					continue;
				TechEdge edge = prj.getNetwork().getEdgeBi(sw1, sw2);
				if (edge!=null)
					sws.add(sw2);
			}
		}
		ArrayList<TechNode> swsl=new ArrayList<TechNode>(sw2sws.keySet());
		Collections.sort(swsl, new Comparator<TechNode>() {
			@Override
			public int compare(TechNode o1, TechNode o2) {
				return sw2sws.get(o2).size()-sw2sws.get(o1).size();
			}
		});
		int x0=500;
		int y0=500;
		ArrayList<TechNode> placed=new ArrayList<TechNode>();
		if (swsl.isEmpty())
			return;
		TechNode first = swsl.remove(0);
		placed.add(first);
		first.setPosX(x0);
		first.setPosY(y0);
		placeSw(first, swsl, placed);
		centerAll(prj);
	}

	/**
	 * Depth-first spread. Unplaced neighbours of first are put around it and recursed into only
	 * after the whole batch is placed. An already placed neighbour is moved next to first, and
	 * every other placed switch shifts by the same delta, so the layout is dragged along with it.
	 */
	private void placeSw(TechNode first, ArrayList<TechNode> swsl,
			ArrayList<TechNode> placed) {
		ArrayList<TechNode> nexts=new ArrayList<TechNode>();
		for (TechNode next : sw2sws.get(first)) {
			if (placed.contains(next)) {
				double x1=next.getPosX();
				double y1=next.getPosY();
				if (!tryPlaceAutour(next,first, placed,true)) {
					tryPlaceAutour(next,first, placed,false);
				}
				double x2=next.getPosX();
				double y2=next.getPosY();
				// Example: if next moves from (500,500) to (580,500), every other placed switch
				// except first gains 80 in x.
				for (TechNode other : placed) {
					if (other==next || other==first)
						continue;
					other.setPosX(other.getPosX()-x1+x2);
					other.setPosY(other.getPosY()-y1+y2);
				}
			} else {
				// Removing it from swsl marks it as taken. Switches never reached from the first
				// one keep their old coordinates.
				swsl.remove(next);
				if (!tryPlaceAutour(next, first, placed,true)) {
					tryPlaceAutour(next, first, placed,false);
				}
				placed.add(next);
				nexts.add(next);
			}		
		}
		for (TechNode  next : nexts) {
			placeSw(next, swsl, placed);
		}
	}

	/**
	 * The eight candidate slots sit at 45-degree steps on a radius-80 circle around base, starting
	 * directly to its right. With isole set, the first slot at least 40 units from every placed
	 * node wins, and false means no slot qualified and next is not moved. Without isole, the slot
	 * whose farthest placed node is nearest wins, and the result is always true.
	 */
	private boolean tryPlaceAutour(TechNode next, TechNode base, ArrayList<TechNode> placed, boolean isole) {
		int nbStations=8;
		int CLUSTER_R=80;
		double angle = 2*Math.PI/nbStations;
		double xBase=base.getPosX();
		double yBase=base.getPosY();

		double xBest=base.getPosX();
		double yBest=base.getPosY();
		// If every slot's farthest node is 10000 or more away, next lands on base itself.
		double bestDistance=10000;

		for (int i=0;i<nbStations;i++) {
			double x=xBase+CLUSTER_R*Math.cos(angle*i);
			double y=yBase+CLUSTER_R*Math.sin(angle*i);
			if (isole) {
				boolean proche=false;
				for (TechNode other : placed) {
					double x0=other.getPosX();
					double y0=other.getPosY();
					double d=Math.sqrt((x-x0)*(x-x0)+(y-y0)*(y-y0));
					if (d<CLUSTER_R/2) {
						proche=true;
						break;					}
				}
				if (!proche) {
					next.setPosX(x);	
					next.setPosY(y);
					return true;
				}
			} else {
				double worstDistance=0;
				for (TechNode other : placed) {
					double x0=other.getPosX();
					double y0=other.getPosY();
					double d=Math.sqrt((x-x0)*(x-x0)+(y-y0)*(y-y0));
					if (d>worstDistance)
						worstDistance=d;
				}
				if (worstDistance<bestDistance) {
					bestDistance=worstDistance;
					xBest=x;
					yBest=y;
				}
			}
		}
		if (!isole) {
			next.setPosX(xBest);	
			next.setPosY(yBest);
			return true;
		} else
			return false;
	}

	/**
	 * Switches come first, those with the most free ports first, then the other nodes by name.
	 * This order sets the order in which unattached nodes are packed.
	 */
	private void reorganizeNetwork_(Project prj) {
		ArrayList<TechNode> nodes=new ArrayList<TechNode>(prj.getNetwork().getNodes());
		Collections.sort(nodes, new Comparator<TechNode>() {

			@Override
			public int compare(TechNode o1, TechNode o2) {
				if (o1.isSwitch()) {
					if (o2.isSwitch())
						return o2.getAvailablePorts(null).size()-o1.getAvailablePorts(null).size();
					else
						return -1;
				} else {
					if (o2.isSwitch())
						return 1;
					else
						return o1.getName().compareTo(o2.getName());
				}
			}
		});
		placeFromCluster(nodes,prj);
		centerAll(prj);
	}
	/**
	 * Shifts every node so the smallest x and the smallest y both become 50; a minimum x of -30
	 * adds 80 to every x. Because the search starts at 10000, if every node lies beyond 10000 the
	 * nearest one ends at its coordinate minus 9950.
	 */
	public void centerAll(Project prj) {
		double xMin=10000;
		double yMin=10000;
		for (TechNode node : prj.getNetwork().getNodes()) {
			if (node.getPosX()<xMin)
				xMin=node.getPosX();
			if (node.getPosY()<yMin)
				yMin=node.getPosY();
		}
		for (TechNode node : prj.getNetwork().getNodes()) {
			node.setPosX(node.getPosX()-xMin+50);
			node.setPosY(node.getPosY()-yMin+50);
		}
	}

	/**
	 * Lattice step between candidate positions for nodes with no switch.
	 */
	private final int magnitude = 100;


	/**
	 * Place non-placed nodes around the switch
	 * @param nodes sorted in nb ports
	 * @param prj
	 */
	private void placeFromCluster(ArrayList<TechNode> nodes, Project prj) {
		// Groups nodes by the switch that getSwitchForNode reports. A switch with no stations
		// still gets an empty group, and nodes with no switch are kept for place.
		ArrayList<TechNode> notPlaced=new ArrayList<TechNode>();
		HashMap<TechNode, ArrayList<TechNode>> clusters = new HashMap<TechNode, ArrayList<TechNode>>();
		for (TechNode node : nodes) {
			if (node.isSwitch()) {
				ArrayList<TechNode> sws = clusters.get(node);
				if (sws==null) {
					sws=new ArrayList<TechNode>();
					clusters.put(node, sws);
				}
			} else {
				TechNode sw=prj.getNetwork().getSwitchForNode(node);
				if (sw==null) {
					notPlaced.add(node);
				} else {
					ArrayList<TechNode> sws=clusters.get(sw);
					if (sws==null) {
						sws=new ArrayList<TechNode>();
						clusters.put(sw, sws);
					}
					sws.add(node);
				}	
			}
		}
		// Pour chaque switch, placer "autour" les stations s'il y en a !
		int xBase = CLUSTER_X;
		int yBase = CLUSTER_Y;
		int MAX_R = CLUSTER_R;
		// The loop follows the HashMap key order, not the sorted order. Switches go along y=400
		// from x=100, 200 units apart (2*80+40), each with its stations ringed around it.
		for (TechNode sw : clusters.keySet()) {
			sw.setPosX(xBase);
			sw.setPosY(yBase);
			ArrayList<TechNode> stations=clusters.get(sw);
			reorganizeStations(sw, stations);
			xBase+=2*CLUSTER_R+CLUSTER_R/2	;
		}
		// With fewer than 36 groups, the row is replaced by a square grid with 240-unit spacing.
		// Larger networks keep the single row.
		if (clusters.size()<36)
			square(clusters,MAX_R*3,prj);
		// A new empty list is passed, so unattached nodes start at (1000,1000) and avoid only each
		// other, not the switch groups.
		place(notPlaced, new ArrayList<TechNode>());
	}

	private int CLUSTER_X=100;
	private int CLUSTER_Y=400;

	/**
	 * Default ring radius. It also sets the row spacing and the grid spacing.
	 */
	private int CLUSTER_R = 80;

	/**
	 * Rings each switch's adjacent stations around the switch's current position, without moving
	 * the switch or calling centerAll.
	 */
	public void reorganizeStations(Project prj) {
		for (TechNode sw : prj.getNetwork().getSwitches()) {
			reorganizeStations(sw,prj.getNetwork().getAdjacentsStations(sw));
		}
	}

	/**
	 * The first station goes to the right of the switch and the rest follow at equal angles. Up to
	 * 8 stations use radius 50, 9 to 16 use 90, and more use 120. Example: 4 stations land at
	 * (x+50,y), (x,y+50), (x-50,y) and (x,y-50).
	 */
	private void reorganizeStations(TechNode sw, ArrayList<TechNode> stations) {
		if (stations.isEmpty())
			return;
		int MAX_R = CLUSTER_R;
		int CLUSTER_R; // this switch's radius: the field keeps the default one
		// Le rayon du cercle dépend du nombre de stations
		int nbStations=stations.size();
		if (nbStations>16)
			CLUSTER_R = 120;
		else
			if (nbStations>8)
				CLUSTER_R = 90;
			else
				CLUSTER_R = 50;
		if (CLUSTER_R>MAX_R)
			MAX_R=CLUSTER_R;
		double angle = 2*Math.PI/nbStations;
		int i=0;
		double xBase=sw.getPosX();
		double yBase=sw.getPosY();
		for (TechNode node : stations) {
			double x=xBase+CLUSTER_R*Math.cos(angle*i);
			double y=yBase+CLUSTER_R*Math.sin(angle*i);
			node.setPosX(x);
			node.setPosY(y);
			i++;
		}

	}
	/**
	 * Holds the two end switches of one switch-to-switch edge. getDistance reads their current
	 * positions, so it reflects each trial layout.
	 */
	class LSW {
		private TechNode sw1;
		private TechNode sw2;
		public LSW(TechNode sw1, TechNode sw2) {
			this.sw1=sw1;
			this.sw2=sw2;
		}
		public double getDistance() {
			double dx = sw1.getPosX()-sw2.getPosX();
			double dy=sw1.getPosY()-sw2.getPosY();
			return Math.sqrt(dx*dx+dy*dy);
		}

	}

	private ArrayList<LSW> LSWs=new ArrayList<LSW>();
	
	private double getDistances() {
		double res=0;
		for (LSW lsw : LSWs) {
			res+=lsw.getDistance();
		}
		return res;
	}
	
	/**
	 * Tries random orders of the groups on a grid of ceil(sqrt(n)) columns and keeps the order
	 * with the smallest summed edge length, then applies it again. Example: 4 groups give 2
	 * columns and 3! = 6 trials, while 10 groups give 4 columns and 65536 trials. Orders are drawn
	 * at random, so no permutation is guaranteed to be tried.
	 */
	private void square(HashMap<TechNode, ArrayList<TechNode>> clusters, int R, Project prj) {
		LSWs.clear();
		for (TechEdge edge : prj.getNetwork().getEdges())
			if (edge.getSource().isSwitch() && edge.getTarget().isSwitch()) {
				LSWs.add(new LSW(edge.getSource(),edge.getTarget()));
			}

		int nbClusters = clusters.size();
		double sq = Math.sqrt(nbClusters);
		int sqz = (int) (Math.round(Math.ceil(sq)));
		ArrayList<TechNode> sws = new ArrayList<TechNode>();
		ArrayList<TechNode> swsBEST=  null;
		double distancesBEST=1e23;
		sws.addAll(clusters.keySet());
		long factNbClusters=1L;
		// stop once above the loop cap so the product cannot overflow
		for (int i=2;i<nbClusters && factNbClusters<65536;i++)
			factNbClusters=factNbClusters*i;
		// The product starts at 1, so at least one trial runs and swsBEST is set before the final
		// assignPositions.
		long nbLoops = Math.min(65536, factNbClusters);
		for (long loop =0;loop<nbLoops;loop++) {
			Collections.shuffle(sws);
			assignPositions(sws, clusters, sqz,R);
			double distances=getDistances();
			if (swsBEST==null || distances<distancesBEST) {
				distancesBEST=distances;
				swsBEST=new ArrayList<TechNode>(sws);
			}
		}
		assignPositions(swsBEST, clusters, sqz,R);
	}

	/**
	 * Group i goes to column i%sqz and row i/sqz, R apart; with sqz=4 and R=240, i=5 lands at
	 * (240,240). Its stations move by the switch's own shift, so their ring keeps its shape.
	 */
	private void assignPositions(ArrayList<TechNode> sws,
			HashMap<TechNode, ArrayList<TechNode>> clusters, int sqz, int R) {
		int i = 0;
		for (TechNode sw : sws) {
			int xBase = (i%sqz)*R;
			int yBase = (i/sqz)*R;
			double x0 = sw.getPosX();
			double y0 = sw.getPosY();
			sw.setPosX(xBase);
			sw.setPosY(yBase);
			double dx = xBase-x0;
			double dy = yBase-y0;
			for (TechNode es :  clusters.get(sw)) {
				es.setPosX(es.getPosX()+dx);
				es.setPosY(es.getPosY()+dy);
			}
			i++;
		}
	}

	/**
	 * Places one unattached node per call, in list order, so the recursion depth equals their
	 * count.
	 */
	private void place(ArrayList<TechNode> notPlaced, ArrayList<TechNode> placed) {
		if (notPlaced.isEmpty())
			return;
		TechNode node = notPlaced.remove(0);
		if (placed.isEmpty()) {
			node.setPosX(1000);
			node.setPosY(1000);
		} else
			assignBestPosition(node,placed);

		placed.add(node);
		place(notPlaced, placed);
	}

	/**
	 * For each ring r from 1 to 10, tries each placed node in turn: first that node's own spot,
	 * then the eight spots r lattice steps away. The first free spot wins, and if none within 10
	 * steps is free, n keeps its old position.
	 */
	private void assignBestPosition(TechNode n, ArrayList<TechNode> placed) {
		boolean found=false;
		for (int r=1;r<=10;r++) {
			for (TechNode n0 : placed)		  {
				if (assignOk(n,n0,0,0,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,r,0,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,-r,0,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,0,r,placed)){
					found=true;
					break;			
				}
				if (assignOk(n,n0,0,-r,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,r,r,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,r,-r,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,-r,-r,placed)) {
					found=true;
					break;			
				}
				if (assignOk(n,n0,-r,r,placed)) {
					found=true;
					break;			
				}

			}
			if (found)
				break;
		}
	}

	/**
	 * The candidate is n0 moved by dx and dy lattice steps. It fails if any placed node is closer
	 * than 10 units, and on success n is moved there.
	 */
	private boolean assignOk(TechNode n, TechNode n0, int dx, int dy, ArrayList<TechNode> placed) {
		double x = n0.getPosX()+(dx*magnitude);
		double y = n0.getPosY()+(dy*magnitude);
		String red = n.getValue(Key.NODE_REDUNDANCY);
		for (TechNode n1: placed) {
			double ddx=x-n1.getPosX();
			double ddy=y-n1.getPosY();

			// switches with a different redundancy mode may share a position
			if (n1.isSwitch() && n.isSwitch()) {
				if (red.equals(n1.getValue(Key.NODE_REDUNDANCY)))
					if (Math.sqrt(ddx*ddx+ddy*ddy)<10)
						return false;
			} else
				if (Math.sqrt(ddx*ddx+ddy*ddy)<10) {
					return false;
				}
		}
		n.setPosX(x);
		n.setPosY(y);
		return true;
	}
}
