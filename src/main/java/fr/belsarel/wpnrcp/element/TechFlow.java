/*
 * A network flow from one source node to a list of NetworkTarget paths. Each path is tagged with a
 * redundancy mode (main or backup) and can be marked pending. The constructor registers the flow's
 * default properties. Paths are built with createTarget, createTargets and replaceTarget, backup
 * placeholders with addRedondantTargets and createBackupTarget, and main placeholders with
 * createPendingTarget. flowPath2string and string2flowPath write and read the paths as
 * ';'-separated tokens, and the reader depends on the target list having the same size and order
 * as when it was written. Frame sizes come from the payload properties through the subclass's
 * payload2trame.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpn.util.ShortestMultiPath;
import fr.belsarel.wpnbasic.util.CompareBuilder;
import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.EStdV;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.PrioUtil;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;
import fr.belsarel.wpnrcp.optimisation.enums.EOptimSpecifVar;

import java.util.ArrayList;

/**
 * Flow that goes through the network
 */
public abstract class TechFlow extends NetworkElement {

	public Key getNameKey() {
		return Key.FLOW_NAME;
	}

	/**
	 * Constructor
	 */
	public TechFlow() {
	}

	
	
	/**
	 * Constructor 
	 * @param sys
	 */
	public TechFlow(String id, String lid, TechNode s, Project sys) {
		// networkTargets is created only in this constructor; the no-argument constructor leaves
		// it unset.
		super(id,lid,sys);
		this.source = s;
		this.networkTargets = new ArrayList<NetworkTarget>();
		
		// The name comes from getNamePattern() applied to lid. Jitter tolerance defaults to
		// positive infinity, priority defaults to PrioUtil's lowest priority, and the compute id
		// starts at -1.
		appendProperties(new Property(getNameKey(), false, false, false, String.format(getNamePattern(), lid)),						
				new Property(Key.FLOW_PERIOD,true, true,true,EStdK.DEF_VALUE_PERIOD),
				new Property(Key.FLOW_PERIODIC,true, false,false,false,"true"),
				new Property(Key.FLOW_PAY_LOAD_SIZE_MIN,true, true, true,EStdK.DEF_VALUE_PAYLOAD),
				new Property(Key.FLOW_PAY_LOAD_SIZE_MAX,true, true, true, EStdK.DEF_VALUE_PAYLOAD),
				
		new Property(Key.FLOW_SOURCE_JITTER,true, true,true,EStdK.DEF_VALUE_JITTER),
		new Property(Key.FLOW_JITTER_TOLERANCE,true, false,true,String.valueOf(Double.POSITIVE_INFINITY)),
		new Property(Key.FLOW_DEADLINE,true, false,true,"1"),
		new Property(Key.FLOW_PRIORITY.toString(),ElementType.FLOW,"Priority","The flow priority",EUnit.NONE,
				TypeValue.createPriority(),false,false,true,true,true,0,PrioUtil.getDefault().getLowestPrio()),
		new Property(Key.FLOW_VLID, true, false, false, "0"),
		new Property(Key.FLOW_SUB_VLID, true, true, false, false, "0"),
		new Property(Key.FLOW_ID, true, true, false, false, id),
		new Property(Key.LOCAL_ID, true, true, false, false, lid),
		new Property(EStdP.SELECTED_COLOR.toString(),ElementType.FLOW,"Selection Color","The color used to draw the flow path when selected",EUnit.NONE,
				TypeValue.createColor(-1L),false,false,false,false,false,100,String.valueOf(-1L)),

		// Show the chosen switches to go through by the path
		new Property(EOptimSpecifVar.ROOTING_SKIPPING_SWITCHES.toString(),ElementType.FLOW,EOptimSpecifVar.ROOTING_SKIPPING_SWITCHES.getSubItems(),EOptimSpecifVar.ROOTING_SKIPPING_SWITCHES.getDesc(),EUnit.NONE,
				TypeValue.createDiscrete(EStdV.NONE.toString(), EStdV.NONE.toString()),false,true,false,false,false,100,EStdV.NONE.toString()),
				
		// Show the chosen edges to go through by the path
		new Property(EOptimSpecifVar.ROOTING_SKIPPING_EDGES.toString(),ElementType.FLOW,EOptimSpecifVar.ROOTING_SKIPPING_EDGES.getSubItems(),EOptimSpecifVar.ROOTING_SKIPPING_EDGES.getDesc(),EUnit.NONE,
				TypeValue.createDiscrete(EStdV.NONE.toString(), EStdV.NONE.toString()),false,true,false,false,false,101,EStdV.NONE.toString()),
		
		// Number of shortest routes to explore 
		new Property(EOptimSpecifVar.ROOTING_ALL_ROUTES.toString(),ElementType.FLOW,EOptimSpecifVar.ROOTING_ALL_ROUTES.getSubItems(),EOptimSpecifVar.ROOTING_ALL_ROUTES.getDesc(),EUnit.NONE,
				TypeValue.createInteger(0, 0, 1024),false,true,false,false,false,102,"0"),

		new Property(EStdP.FLOW_COMPUTE_ID.toString(),ElementType.FLOW,"Compute Id","Id used to sort flows when computing",EUnit.NONE,
				TypeValue.createInteger(-1, -1, Integer.MAX_VALUE),true,true,false,false,false,10,"-1")
		 
				);
	}

	/**
	 * Keeps list order, and a node can appear twice when it has both a main and a backup target.
	 */
	public ArrayList<TechNode> getPendingTargets() {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (NetworkTarget target : networkTargets) {			
			if (target.isPending()) res.add(target.getTarget());
		}
		return res;
	}
	
	public ArrayList<TechNode> getNonPendingTargets() {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (NetworkTarget target : networkTargets) {			
			if (!target.isPending()) res.add(target.getTarget());
		}
		return res;
	}
	
	/**
	 * Returns one entry per NetworkTarget, so its size always equals networkTargets.size();
	 * flowPath2string and toCSV rely on that.
	 */
	public ArrayList<TechNode> getTargets() {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (NetworkTarget target : networkTargets) {			
			res.add(target.getTarget());
		}
		return res;
	}
	
	/**
	 * BOTH returns every target; any other mode returns only the targets whose own mode equals it.
	 */
	public ArrayList<NetworkTarget> getNetworkTargets(ERedundancyMode mode) {
		ArrayList<NetworkTarget> res = new ArrayList<NetworkTarget>();
		for (NetworkTarget target : networkTargets) {
			
			// filter using the type of requested redundancy
			if (mode.equals(ERedundancyMode.BOTH) || (mode.equals(target.getRedMode()))) {
				res.add(target);
			}
		}
		return res;
	}

	
	/**
	 * Returns an empty list when no target matches node and mode. Otherwise the result is a new
	 * list, so changing it does not change the target's path.
	 */
	public ArrayList<TechNode> getNodePathToTarget(TechNode targetNode, ERedundancyMode mode) {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		
		NetworkTarget tg = getNetworkTarget(targetNode,mode);
		if (tg != null) res.addAll(tg.getNodes());
		
		return res;
	}
	
	public TechNode getSource() {
		return source;
	}

	public void setSource(TechNode source) {
		this.source = source;
	}

	protected TechNode source;

	ArrayList<NetworkTarget> networkTargets;
	public ArrayList<NetworkTarget> getNetworkTargets() {
		return networkTargets;  
	}
	
	
	/**
	 * Appends without checking for an existing target to the same node. The label is "Path to "
	 * plus the node name, with "(B)" added for backups, for example "Path to ES1(B)".
	 */
	public NetworkTarget addTarget(TechNode node, ERedundancyMode redMode) {
		
		String reName = "";
		if (redMode.equals(ERedundancyMode.BACKUP)) reName = "(B)";
		
		NetworkTarget nt = new NetworkTarget(String.format("Path to %s%s", node.getName(), reName), this, node,redMode);
		networkTargets.add(nt);
		return nt;
	}
	
	
	
	public String toString(){
		return getName();
	}
	
	/**
	 * Turns a payload size into the frame size used by getMaximumFrameSize and
	 * getMinimumFrameSize.
	 */
	public abstract double payload2trame(long payloadSize);
	
	/**
	 * Example: flow F1 from ES1 to ES2 and ES3 gives "Flow F1 (ES1->ES2,ES3)"; targets with two
	 * modes are listed twice.
	 */
	public String toCompactString2() {
		String dest = "";
		for (TechNode n : getTargets()) {
			if (!dest.isEmpty()) {
				dest += ",";
			}
			dest += n.getName();
		}
		return String.format("Flow %s (%s->%s)", getName(),getSource().getName(),dest);
	}
	
	@Override
	public String toCompactString() {
		return String.format("Flow %s", getName());
	}
	
	
	/**
	 * Clear all information concerning path
	 */
	public void clearPaths() {
		networkTargets.clear();
	}
	
	/**
	 * When FLOW_PAY_LOAD_SIZE_MAX reads as 0, falls back to FLOW_PAY_LOAD_SIZE. If that is also 0,
	 * logs the project name and uses 1000.
	 */
	public double getMaximumFrameSize() {
		long payloadSizeMax = VRConvert.atol(getValue("FLOW_PAY_LOAD_SIZE_MAX"));
		if (payloadSizeMax == 0) {
			payloadSizeMax = VRConvert.atol(getValueNoCheck("FLOW_PAY_LOAD_SIZE"));
			
			if (payloadSizeMax == 0) {
				System.err.println("Payload not found and assigned to the default value: " + project.getName());
				payloadSizeMax = 1000;
			}
			
		}
		
		return payload2trame(payloadSizeMax);
	}

	/**
	 * Same fallback chain as the maximum (FLOW_PAY_LOAD_SIZE, then 1000), but without the log
	 * line.
	 */
	public double getMinimumFrameSize() {
		long payloadSizeMin = VRConvert.atol(getValue("FLOW_PAY_LOAD_SIZE_MIN"));
		if (payloadSizeMin == 0) {
			
			payloadSizeMin = VRConvert.atol(getValueNoCheck("FLOW_PAY_LOAD_SIZE"));
			
			if (payloadSizeMin == 0) {
				payloadSizeMin = 1000;
			}
		}
		return payload2trame(payloadSizeMin);
	}
	
	@Override
	public String toCSVHeader() {
		StringBuilder sb = new StringBuilder(super.toCSVHeader());
		sb.append(String.format(";%s;%s", "targets number", "source"));
		return sb.toString();		
	}
	
	@Override
	public String toCSV() {
		StringBuilder sb = new StringBuilder(super.toCSV());
		sb.append(String.format(";%d;%s",getTargets().size(),getSource().getName()));		
		int n = 0;	
		for (NetworkTarget target : getNetworkTargets()) {
			if (target.isPending()) continue;
			n++;
			sb.append(String.format("\n%02d",n));
			for (TechNode node : target.getNodes()) {
				sb.append(String.format(";%s",node.getName()));
			}
		}
		 
		for (TechNode target : getPendingTargets()) {
			n++;
			sb.append(String.format("\n%02d",n));
			sb.append(String.format(";???;%s",target.getName()));
		}
		return sb.toString();
	}
	
	
	
	/**
	 * Creation of a flow path from a TechNode list : all nodes (edges in fact)
	 * are added into a path to a target (last TechNode)
	 * @param nodes  list of nodes
	 */
	public NetworkTarget createTarget(ArrayList<TechNode> nodes, ArrayList<Integer> ports, ERedundancyMode redMode) {				
		// The last node is taken as the target, and node i is paired with port i. An empty list or
		// a size mismatch returns null and adds nothing.
		if(nodes.isEmpty()){
			return null;
		}
		if(nodes.size()!=ports.size()) {
			System.err.println("Not same ports and targets size !!!!");
			return null;
		}
		
		TechNode target = nodes.get(nodes.size()-1);		
		NetworkTarget tg = addTarget(target,redMode);

		for (int i=0; i<nodes.size();i++) {
			tg.addElementInPath(nodes.get(i), ports.get(i));
		}

		return tg;
	}
	
	
	/**
	 * Returns false for a null main or when a backup to that node already exists. Otherwise the
	 * new backup path holds only the target node, on the main path's last port (empty if the main
	 * path is empty), and is left pending for routing.
	 */
	public boolean createBackupTarget(NetworkTarget tgMain) {
		
		if (tgMain == null) return false;
		int n = tgMain.getNodes().size();		
		TechNode target = tgMain.getTarget();		
		if (getNetworkTarget(target, ERedundancyMode.BACKUP) != null) {
			return false;
		}				
		
		NetworkTarget tg = addTarget(target, ERedundancyMode.BACKUP);				
		if (n > 0) {
			int port = tgMain.getPorts().get(n-1);
			tg.addElementInPath(target,port);
		}
		
		// the new path to backup target is pending
		tg.setPending(true);
		return true;
	}
	
	
	/**
	 * The placeholder path holds only the target node on port 0, and no check is made for an
	 * existing main target to that node.
	 */
	public NetworkTarget createPendingTarget(TechNode target) {		
		NetworkTarget tg = addTarget(target, ERedundancyMode.MAIN);
		tg.addElementInPath(target,0);
		tg.setPending(true);
		return tg;
	}
	

	/**
	 * change the path of a Target by another path only if the path is found and is of the same
	 * redundancy type
	 * @param target
	 * @param nodes
	 * @param ports
	 * @param mode
	 * @return
	 */
	public NetworkTarget replaceTarget(TechNode target, ArrayList<TechNode> nodes, ArrayList<Integer> ports,ERedundancyMode mode) {
		// Returns null on a size mismatch or when no target of this node and mode exists;
		// otherwise it empties that target's path and refills it pair by pair.
		if (nodes.size()!=ports.size()) {
			System.err.println("Not same ports and targets size !!!!");
			return null;
		}
		NetworkTarget tg = getNetworkTarget(target, mode);
		if (tg == null) return tg;
		else {
			tg.clear();
			for (int i=0;i<nodes.size();i++) {
				tg.addElementInPath(nodes.get(i), ports.get(i));
			}
			return tg;
		}		
	}

	
	/**
	 * First match on both target node and mode; the public getNetworkTargets(TechNode,
	 * ERedundancyMode) does the same search.
	 */
	private NetworkTarget getNetworkTarget(TechNode target, ERedundancyMode mode) {
		
		for (NetworkTarget tg : networkTargets) {
			if ((tg.getTarget().equals(target)) && (tg.getRedMode().equals(mode))) {
				return tg;
			}
		}
		return null;
	}

	
	
	/**
	 * Creation of flow paths 
	 * @param pathes List of node paths
	 * @param redMode 
	 */
	public void createTargets(ArrayList<ArrayList<TechNode>> pathes, ArrayList<ArrayList<Integer>> ports, ERedundancyMode redMode) {
		
		// Path i goes with port list i. A count mismatch adds nothing, while single paths that are
		// empty or mismatched are skipped inside createTarget.
		if(pathes.size()!=ports.size()) {
			System.err.println("Not same ports and targets size !!!!");
			return;
		}
		
		for (int i=0;i <pathes.size();i++) {
			createTarget(pathes.get(i), ports.get(i), redMode);
		}
		
	}



	/**
	 * Removes every target to element's node, main and backup alike, not only element itself.
	 */
	public void removeTarget(NetworkTarget element) {
		ArrayList<NetworkTarget> toBeRemoved = new ArrayList<NetworkTarget>();
		TechNode target = element.getTarget();
		for (NetworkTarget tg : networkTargets) {			
			if (tg.getTarget().equals(target)) {
				toBeRemoved.add(tg);
			}
		}
		
		networkTargets.removeAll(toBeRemoved);
	}



	/**
	 * add backup target for each main target if not yet created
	 * @return number of backup targets added
	 */
	public int addRedondantTargets() {
		
		// backs is read once before any backup is added, so backups created in this loop are not
		// seen by later iterations.
		int nbTargetsAdded = 0;
		
		ArrayList<NetworkTarget> mains = getNetworkTargets(ERedundancyMode.MAIN);
		ArrayList<NetworkTarget> backs = getNetworkTargets(ERedundancyMode.BACKUP);
				
		//
		//  Add all necessary backup flows
		//
		for (NetworkTarget tgMain : mains) {

			// check if there is backup for this path
			boolean found = false;
			for (NetworkTarget tgBack : backs) {
				if (tgMain.getTarget().equals(tgBack.getTarget())) {
					found = true;
					break;
				}
			}
			if (!found) {
				nbTargetsAdded++;
				createBackupTarget(tgMain);
			}
		}
		return nbTargetsAdded;
		
	}

	public NetworkTarget getNetworkTargets(TechNode node, ERedundancyMode mode) {
		for (NetworkTarget target : getNetworkTargets()) {
			if (target.getTarget().equals(node) && target.getRedMode().equals(mode)) {
				return target;
			}
		}

		return null;
	}

	public void makeAllTargetsPending() {
		for (NetworkTarget target : getNetworkTargets()) {
			target.setPending(true);
		}

	}

	public boolean hasPendingMain() {
		for (NetworkTarget tg : getNetworkTargets(ERedundancyMode.MAIN)) {
			if (tg.isPending()) return true;
		}
		return false;
	}
	
	public boolean hasPendingBackup() {
		for (NetworkTarget tg : getNetworkTargets(ERedundancyMode.BACKUP)) {
			if (tg.isPending()) return true;
		}
		return false;
	}

	/**
	 * True when es is the source or lies on any target path, pending placeholders included.
	 */
	public boolean passByNode(TechNode es) {
		if (getSource().equals(es)) {
			return true;
		}
		for (NetworkTarget tg : getNetworkTargets()) {
			for (TechNode node : tg.getNodes()) {
				if (node.equals(es)) {
					return true;
				}
			}			
		}
		return false;					
	}

	public ArrayList<TechEdge> getEdgePathToTarget(TechNode targetNode, ERedundancyMode mode, Project prj) {
		ArrayList<TechEdge> res = new ArrayList<TechEdge>();
		NetworkTarget tg = getNetworkTarget(targetNode, mode);
		if (tg != null) res.addAll(tg.getEdges(prj));
		return res;
	}
	
	private static final String SEP_SERIAL_FLOW = ";";
	
	/**
	 * Format: the target count, then for each target its name, mode, path length n, n node ids and
	 * n ports, each token ending with ';'. Example: one MAIN target ES2 with nodes A,B and ports
	 * 3,0 gives "1;ES2;<mode>;2;<idA>;<idB>;3;0;".
	 */
	public String flowPath2string() {	
		StringBuilder sb = new StringBuilder();
		sb.append(getTargets().size());sb.append(SEP_SERIAL_FLOW);
		for (NetworkTarget ng : getNetworkTargets()) {				
			sb.append(ng.getTarget().getName());sb.append(SEP_SERIAL_FLOW);
			sb.append(ng.getRedMode().toString());sb.append(SEP_SERIAL_FLOW);
			sb.append(ng.getNodes().size());sb.append(SEP_SERIAL_FLOW);
			for (TechNode node : ng.getNodes()) {
				sb.append(node.getId());sb.append(SEP_SERIAL_FLOW);
			}
			for (Integer port : ng.getPorts()) {
				sb.append(port.intValue());sb.append(SEP_SERIAL_FLOW);
			}
		}
		return sb.toString();				
	}
	
	
	/**
	 * Tokens are read by position in the current target order, and the name and mode tokens are
	 * not compared. A count that differs from the current number of targets leaves everything
	 * unchanged.
	 */
	public void string2flowPath(String str) {
		
		if (str == null) return;
		
		String[] tokens = str.split(SEP_SERIAL_FLOW);
		int i = 0;
		int nbTargets = VRConvert.atoi(tokens[i]);

		if (nbTargets != getNetworkTargets().size()) {
			return;
		}
		
		for (NetworkTarget ng : getNetworkTargets()) {	
			// target name and redundancy mode tokens are skipped
			i += 2;
			i++;int sizeTargetPath = VRConvert.atoi(tokens[i]);	
			
			ArrayList<TechNode> nodePaths = new ArrayList<TechNode>();
			for (int j=0;j<sizeTargetPath;j++) {
				i++;TechNode node = getElementFromId(tokens[i]);
				nodePaths.add(node);
			}
			
			ArrayList<Integer> portPaths = new ArrayList<Integer>();
			for (int j=0;j<sizeTargetPath;j++) {
				i++;Integer port  = VRConvert.atoi(tokens[i]);
				portPaths.add(port);
			}
		
			// a node no longer in the project: the target is left as it is
			if (nodePaths.contains(null))
				continue;
						
			// A fully resolved path replaces the old one and clears the pending flag.
			ng.clear();
			for (int j=0;j<sizeTargetPath;j++) {
				ng.addElementInPath(nodePaths.get(j),portPaths.get(j));				
			}	
			ng.setPending(false);
			
		}
		
	}
	
	/**
	 * Linear scan of the project network by id; a missing id is logged and gives null, which makes
	 * string2flowPath skip that target.
	 */
	private TechNode getElementFromId(String id) {
		for (TechNode node : project.getNetwork().getNodes()) {
			if (id.equals(node.getId())) {
				return node;
			}
		}
		System.err.println(">>> Node Not found:" + id);
		return null ;
	}
	
	@Override
	public String getExtraInformation() {
		// The extra information is the serialized path string from flowPath2string.
		return flowPath2string();
	}

	@Override
	public ArrayList<String> toLines() {
		ArrayList<String> res = new ArrayList<String>();
		res.addAll(super.toLines());
		
		// With fewer than ten switches, ShortestMultiPath is run in count-only mode on this flow
		// alone, and its preferred route is added as a "Route" line; with ten or more, that line
		// is omitted.
		boolean manySwitches = project.getNetwork().getSwitches().size() >= 10;
		

		if (!manySwitches) {			
			ShortestMultiPath smp = new ShortestMultiPath(project);
			ArrayList<TechFlow> flows = new ArrayList<TechFlow>();
			flows.add(this);
			smp.setOnlyCount(true);
			smp.createShortestMulti(flows,true,null);
			long currentRoute = smp.getPreferredRoute();
			CompareBuilder.pushIfNotEmpty("Route", currentRoute, res);
			
		}
		
		return res;
	}
	
	
	
	

}
