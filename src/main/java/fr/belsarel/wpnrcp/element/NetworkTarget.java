/*
 * Holds one routed destination of a flow: the nodes of the path after the source, the out port
 * taken at each hop, a pending flag and a redundancy mode. addElementInPath appends node and port
 * together so both lists stay the same length, which getEdges relies on.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;

public class NetworkTarget {
	private ArrayList<TechNode> nodes;
	private ArrayList<Integer> ports; // Out port of the i-th node on the path (source first)
	private TechNode target;
	private String id;
	private TechFlow flow;
	private boolean pending = false;
	private ERedundancyMode redMode;
	private int gId;

	/**
	 * Class-wide counter: each new target takes its next value, so the first target created gets
	 * gId 1, the next 2, and so on; nothing here resets it.
	 */
	private static int sNbTargets = 0;

	public NetworkTarget(String id, TechFlow flow, TechNode target, ERedundancyMode redMode) {
		this.id			= id;
		this.flow 		= flow;
		this.nodes 		= new ArrayList<TechNode>();
		this.ports 		= new ArrayList<Integer>();
		this.target 	= target;
		this.redMode 	= redMode;
		
		sNbTargets ++;
		gId = sNbTargets;
	}
	public int getgId() {
		return gId;
	}
	public void clear() {
		nodes.clear();
		ports.clear();
	}
	public void addElementInPath(TechNode node, Integer port) {
		nodes.add(node);
		ports.add(port);
	}
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	public boolean isPending() {
		return pending;
	}
	public ERedundancyMode getRedMode() {
		return redMode;
	}
	public void setRedMode(ERedundancyMode redMode) {
		this.redMode = redMode;
	}
	public TechFlow getFlow() {
		return flow;
	}
	public String getId() { return id; }
	public ArrayList<TechNode> getNodes() { return nodes; }
	public ArrayList<Integer> getPorts() { return ports; }
	public TechNode getTarget() { return target; }

	/**
	 * Prefixes the flow source so that hop j runs from path[j-1] through ports[j-1] to path[j];
	 * e.g. nodes [B, C] with ports [p0, p1] give source to B via p0, then B to C via p1. Hops with
	 * no matching edge are skipped.
	 */
	public ArrayList<TechEdge> getEdges(Project prj) {
		ArrayList<TechEdge> res = new ArrayList<TechEdge>();
		ArrayList<TechNode> path = new ArrayList<TechNode>();
		path.add(flow.getSource());
		path.addAll(nodes);
		for (int j = 1; j < path.size(); j++) {
			TechNode n1 = path.get(j - 1);
			int port = ports.get(j - 1);
			TechNode n2 = path.get(j);
			TechEdge edge = prj.getNetwork().getEdgeBi(n1, n2, port);
			if (edge != null)
				res.add(edge);
		}
		return res;
	}
}
