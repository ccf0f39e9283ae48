/*
 * Holds one network as three lists of nodes, edges and flows, plus the network's own properties,
 * and answers graph queries over them by scanning those lists in order. Structural edits cascade:
 * removing a node removes its edges, and removing an edge removes the flow targets whose path uses
 * it and any flow left with no targets. Lookup methods are used by the editing helpers:
 * createEdge, the port search and the connectivity walks all rely on getEdge and getEdgeBi. clone
 * stores its result in a field, and restValues later writes that snapshot's property values back
 * onto elements with the same id, so clone must run before restValues does anything.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnbasic.util.VRMisc;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.EStdV;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Ids;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;
import fr.belsarel.wpnrcp.optimisation.enums.EOptimSpecifVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TechNetwork extends NetworkElement {
	/**
	 * The getters below return these lists themselves, not copies, so callers that add or remove
	 * through them change the network directly.
	 */
	private List<TechNode> nodes;
	private List<TechEdge> edges;
	private List<TechFlow> flows;
	/**
	 * Snapshot set by clone and read by restValues; it stays null until clone has run once.
	 */
	private TechNetwork copy = null;

	public TechNetwork(Project project) {
		this.project = project;
		nodes = new ArrayList<TechNode>();
		edges = new ArrayList<TechEdge>();
		flows = new ArrayList<TechFlow>();
		// The default name is the graph element type name followed by id; the numbers 50, 51 and
		// 101 passed to the later properties are forwarded as given.
		appendProperties(new Property[] {new Property(getNameKey(), false, false, false, ElementType.GRAPH.getName() + " " + id),
		new Property(Key.GRAPH_ID, false, false, false, "0"), new Property(Key.GRAPH_DESCRIPTION, false, false, false, ""),
		new Property(Key.TECHNOLOGY, true, false, false, ""), new Property(Key.TRANS_CAPACITY, true, true, false, TypeValue.CAPACITY_100Mbps),
		new Property(Key.GRAPH_REDUNDANCY, true, false, false, "false"), 
		new Property(EStdP.GRAPH_TYPE.toString(), ElementType.GRAPH, "Graph type", "The graph type", EUnit.NONE,
				TypeValue.createString(EStdV.NONE.toString()), false, true, false, false, false, 50, EStdV.NONE.toString()),
		new Property(EStdP.SHORTEST_PATH_POLICY.toString(), ElementType.GRAPH, "Shortest Path Policy", "The Shortest Path Policy", EUnit.NONE,
				TypeValue.createString(EShortestPathPolicy.NONE.toString()), false, true, false, false, false, 51, EShortestPathPolicy.NONE.toString()),
		new Property(EOptimSpecifVar.ARCHITECTURE.toString(), ElementType.GRAPH, EOptimSpecifVar.ARCHITECTURE.getSubItems(), EOptimSpecifVar.ARCHITECTURE.getDesc(), EUnit.NONE,
				TypeValue.createDiscrete(EStdV.NONE.toString(), new String[] {EStdV.NONE.toString()}), false, true, false, false, false, 101, EStdV.NONE.toString())});
	}

	public List<TechNode> getNodes() {
		return nodes;
	}

	public List<TechEdge> getEdges() {
		return edges;
	}

	public List<TechFlow> getFlows() {
		return flows;
	}

	public List<TechFlow> getEnabledFlows() {
		// Builds a new list on each call, so removing from the result leaves the flows list
		// unchanged.
		ArrayList<TechFlow> res = new ArrayList<TechFlow>();
		for (TechFlow flow : flows) {
			if (!flow.isDisable()) {
				res.add(flow);
			}
		}
		return res;
	}

	public String getTechnology() {
		return project.getTechnology();
	}

	public boolean hasRedundancy() {
		String x = getValue(Key.GRAPH_REDUNDANCY);
		if (x == null) {
			return false;
		}
		// Matching ignores case, so "TRUE" also enables redundancy; a missing value counts as no
		// redundancy.
		return x.equalsIgnoreCase("true");
	}

	public long getWorstCapacity() {
		// Starts at Long.MAX_VALUE so the first capacity read always replaces it; with no nodes
		// and no edges that value is returned as is.
		long res = Long.MAX_VALUE;
		for (TechNode node : getNodes()) {
			String v = node.getValue(EStdP.TRANS_CAPACITY.toString());
			// Each capacity is stored in compact text form and is converted to a plain number
			// string before parsing, so nodes and edges compare on the same scale.
			v = TypeValue.capacityCompact2Value(v);
			long l = VRConvert.atol(v);
			if (l < res) {
				res = l;
			}
		}
		for (TechEdge edge : getEdges()) {
			String v = edge.getValue(EStdP.TRANS_CAPACITY.toString());
			v = TypeValue.capacityCompact2Value(v);
			long l = VRConvert.atol(v);
			if (l < res) {
				res = l;
			}
		}
		return res;
	}

	@Override
	public Key getNameKey() {
		return Key.GRAPH_NAME;
	}

	@Override
	public String toCompactString() {
		return null;
	}

	@Override
	public String getNamePattern() {
		return null;
	}

	@Override
	public String[] getImages() {
		return null;
	}

	@Override
	public ElementType getType() {
		return null;
	}

	@Override
	public String getToolTip() {
		return null;
	}

	@Override
	/**
	 * Cloning a network
	 */
	public TechNetwork clone() {
		// The copy starts with the default properties from the constructor; the loop below then
		// overwrites each one with this network's value.
		TechNetwork copyNetwork = new TechNetwork(project);
		// Keys
		for (Property pr : getProperties()) {
			copyNetwork.setValue(pr.getKey_id(), pr.getValue());
		}
		// Objects
		HashMap<TechNode, TechNode> originalToCopy = new HashMap<TechNode, TechNode>();
		for (TechNode node : getNodes()) {
			TechNode nodeCopy = null;
			// Only end systems and switches are recreated; a node that is neither gets no copy and
			// is absent from the map.
			if (node.isEndSystem()) {
				nodeCopy = WPNTechnoRequestFactory.getInstance().createStation(node.getClass().getSimpleName(),
				copyNetwork.getTechnology(), node.getId(), "?", node.getPosX(), node.getPosY(),node.getValue(EStdP.TRANS_CAPACITY.toString()),
				project);
			} else if (node.isSwitch()) {
				nodeCopy = WPNTechnoRequestFactory.getInstance().createSwitch(node.getClass().getSimpleName(),
				copyNetwork.getTechnology(), node.getId(), "?", node.getPosX(), node.getPosY(),node.getValue(EStdP.TRANS_CAPACITY.toString()), 
				project);
			}
			if (nodeCopy != null) {
				// Properties are set after the factory call, so the original's values replace
				// whatever defaults the factory gave the new node.
				nodeCopy.setName(node.getName());
				for (Property pr : node.getProperties()) {
					nodeCopy.setValue(pr.getKey_id(), pr.getValue());
				}
				nodeCopy.setPosX(node.getPosX());
				nodeCopy.setPosY(node.getPosY());
				originalToCopy.put(node, nodeCopy);
				copyNetwork.getNodes().add(nodeCopy);
			}
		}
		for (TechEdge edge : getEdges()) {
			TechEdge edgeCopy = null;
			if (edge instanceof TechEdge) {
				// Source and target come from the map; an end whose node was not copied gives the
				// factory null.
				edgeCopy = WPNTechnoRequestFactory.getInstance().createEdge(edge.getClass().getSimpleName(),
				copyNetwork.getTechnology(), edge.getId(), "?", originalToCopy.get(edge.getSource()), originalToCopy.get(edge.getTarget()),
				edge.getPortSource(), edge.getPortTarget(),edge.getValue(EStdP.TRANS_CAPACITY.toString()), 
				project);
				edgeCopy.setName(edge.getName());
			}
			if (edgeCopy != null) {
				for (Property pr : edge.getProperties()) {
					edgeCopy.setValue(pr.getKey_id(), pr.getValue());
				}
				copyNetwork.getEdges().add(edgeCopy);
			}
		}
		for (TechFlow flow : getFlows()) {
			TechFlow flowCopy = WPNTechnoRequestFactory.getInstance().createFlow(flow.getClass().getSimpleName(),
			copyNetwork.getTechnology(), flow.getId(), "?", originalToCopy.get(flow.getSource()), project);
			flowCopy.setName(flow.getName());
			for (NetworkTarget tg : flow.getNetworkTargets()){
				ArrayList<Integer> port = tg.getPorts();
				ArrayList<TechNode> path = tg.getNodes();
				// The path and port lists are passed as returned by the original target, and the
				// pending flag is carried over so an unrouted target stays unrouted.
				NetworkTarget newtg = flowCopy.createTarget(path, port, tg.getRedMode());
				newtg.setPending(tg.isPending());
			}
			if (flowCopy != null) {
				for (Property pr : flow.getProperties()) {
					flowCopy.setValue(pr.getKey_id(), pr.getValue());
				}
				copyNetwork.getFlows().add(flowCopy);
			}
		}
		// Keeps the copy as the snapshot that restValues restores from.
		copy = copyNetwork;
		return copyNetwork;
	}

	/**
	 * Copies only property values back from the last clone; it neither adds nor removes nodes,
	 * edges or flows, and elements with no id match in the snapshot keep their current values.
	 */
	public void restValues() {
		TechNetwork from = copy;
		if (from == null) {
			return;
		}
		// Network
		for (Property pr : from.getProperties()) {
			setValue(pr.getKey_id(), pr.getValue());
		}
		// Copy
		loop: for (TechNode nodeCopy : from.getNodes()) {
			for (TechNode node : getNodes()) {
				if (node.getId().equals(nodeCopy.getId())) {
					for (Property pr : nodeCopy.getProperties()) {
						node.setValue(pr.getKey_id(), pr.getValue());
					}
					continue loop;
				}
			}
		}
		loop: for (TechEdge edgeCopy : from.getEdges()) {
			for (TechEdge edge : getEdges()) {
				if (edge.getId().equals(edgeCopy.getId())) {
					for (Property pr : edgeCopy.getProperties()) {
						edge.setValue(pr.getKey_id(), pr.getValue());
					}
					continue loop;
				}
			}
		}
		loop: for (TechFlow flowCopy : from.getFlows()) {
			for (TechFlow flow : getFlows()) {
				if (flow.getId().equals(flowCopy.getId())) {
					for (Property pr : flowCopy.getProperties()) {
						flow.setValue(pr.getKey_id(), pr.getValue());
					}
					continue loop;
				}
			}
		}
	}

	public void removeAllArchitecture() {
		getNodes().clear();
		getEdges().clear();
		getFlows().clear();
	}

	/**
	 * Returns false and changes nothing if the user cancels or the node is not in the list; the
	 * dialog appears only when confirm is set and at least one edge touches the node.
	 */
	public boolean removeNode(TechNode element, boolean confirm) {
		// Edges are compared against the node in both directions because an edge is stored with a
		// source and a target.
		ArrayList<TechEdge> usedEdges = new ArrayList<TechEdge>();
		for (TechEdge edge : getEdges()) {
			if (edge.getSource().equals(element) || edge.getTarget().equals(element)) {
				usedEdges.add(edge);
			}
		}
		// Cancel in the dialog aborts the removal
		if (confirm && !usedEdges.isEmpty() && !MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
			"Remove of node",
			String.format("The node %s is connected to %d edge(s).\n"
			+ "If you confirm the removal of this node, related edges will also be removed.\n" +
			"Flows using such node(s) and edge(s) will also be removed.\nPress Ok to confirm, Cancel to abort",
			element.getName(), usedEdges.size()))) {
			return false;
		}
		int pos = getNodes().indexOf(element);
		if (pos == -1) {
			return false;
		}
		// Each edge goes through removeEdge without a prompt so its flow targets are also dropped;
		// if one removal fails the method stops, and edges already removed stay removed while the
		// node stays.
		for (TechEdge edge : usedEdges) {
			if (!removeEdge(edge, false)) {
				return false;
			}
		}
		getNodes().remove(pos);
		return true;
	}

	public boolean removeEdge(TechEdge element, boolean confirm) {
		// Gathers every target, across all flows, whose path as computed from the project contains
		// this edge.
		ArrayList<NetworkTarget> usedTargets = new ArrayList<NetworkTarget>();
		for (TechFlow flow : getFlows()) {
			for (NetworkTarget ng : flow.getNetworkTargets()) {
				ArrayList<TechEdge> ngEdges = ng.getEdges(project);
				if (ngEdges.contains(element)) {
					usedTargets.add(ng);
				}
			}
		}
		// Cancel in the dialog aborts the removal
		if (confirm && !usedTargets.isEmpty() && !MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
			"Remove of edge",
			String.format("The edge %s is used on %d path(s).\n"
			+ "If you confirm the removal of this edge, related targets will also be removed.\n"
			+ "Press Ok to confirm, Cancel to abort",
			element.getName(), usedTargets.size()))) {
			return false;
		}
		// Targets are removed before the edge list is checked, so they go even if the edge turns
		// out not to be in this network; a flow left with no targets is removed as a whole.
		for (NetworkTarget ng : usedTargets) {
			ng.getFlow().removeTarget(ng);
			if (ng.getFlow().getTargets().isEmpty()) {
				removeFlow(ng.getFlow());
			}
		}
		int pos = getEdges().indexOf(element);
		if (pos == -1) {
			return false;
		}
		getEdges().remove(pos);
		return true;
	}

	/**
	 * Matches by name rather than by identity, so the first flow with an equal name is removed;
	 * returning right after the removal keeps the loop from going on over the changed list.
	 */
	public boolean removeFlow(TechFlow element) {
		for (TechFlow flow : getFlows()) {
			if (flow.getName().equals(element.getName())) {
				getFlows().remove(flow);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the smallest non-negative integer not used as any flow's VLID; for example VLIDs 0,
	 * 1 and 3 give 2, and with no flows the result is 0.
	 */
	public int getUniqueFlowVLID() {
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			boolean ok = true;
			for (TechFlow flow : getFlows()) {
				int vlid = flow.getValueAsInteger(Key.FLOW_VLID);
				if (vlid == i) {
					ok = false;
					break;
				}
			}
			if (ok) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	public void addNode(TechNode node) {
		getNodes().add(node);
	}

	public void addEdge(TechEdge edge) {
		getEdges().add(edge);
	}

	public ArrayList<TechNode> getStations() {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (TechNode node : getNodes()) {
			if (node.isEndSystem()) {
				res.add(node);
			}
		}
		return res;
	}

	public ArrayList<TechNode> getSwitches() {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (TechNode node : getNodes()) {
			if (node.isSwitch()) {
				res.add(node);
			}
		}
		return res;
	}

	public TechEdge getEdge(TechNode node1, TechNode node2) {
		for (TechEdge edge : getEdges()) {
			if (edge.getSource().equals(node1) && (edge.getTarget().equals(node2))) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * With direct set, the port must be the edge's target port; otherwise it must be the source
	 * port. Either way the edge must run from node1 to node2.
	 */
	public TechEdge getEdge(TechNode node1, TechNode node2, int port, boolean direct) {
		String sPort = String.valueOf(port);
		for (TechEdge edge : getEdges()) {
			if (!edge.getSource().equals(node1)) {
				continue;
			}
			if (!direct) {
				if (!edge.getPortSource().equals(sPort)) {
					continue;
				}
			}
			if (!edge.getTarget().equals(node2)) {
				continue;
			}
			if (direct) {
				if (!edge.getPortTarget().equals(sPort)) {
					continue;
				}
			}
			return edge;
		}
		return null;
	}

	public TechEdge getEdgeBi(TechNode node1, TechNode node2) {
		TechEdge res = getEdge(node1, node2);
		if (res != null) {
			return res;
		}
		return getEdge(node2, node1);
	}

	/**
	 * Both lookups test the port on node2's side: its target port on an edge node1 to node2, or
	 * its source port on an edge node2 to node1.
	 */
	public TechEdge getEdgeBi(TechNode node1, TechNode node2, int port) {
		TechEdge res = getEdge(node1, node2, port, true);
		if (res != null) {
			return res;
		}
		return getEdge(node2, node1, port, false);
	}

	/**
	 * Returns node2's port on the edge joining the two nodes, whichever way the edge points, or -1
	 * when they are not joined.
	 */
	public int getPortTo(TechNode node1, TechNode node2) {
		TechEdge res = getEdge(node1, node2);
		if (res != null) {
			return VRConvert.atoi(res.getTargetPort());
		}
		res = getEdge(node2, node1);
		if (res != null) {
			return VRConvert.atoi(res.getSourcePort());
		}
		return -1;
	}

	/**
	 * Returns the lowest port of the node that no edge uses, as a string, or null if every port is
	 * taken.
	 */
	public String getNextFreePort(TechNode node, ERedundancyMode mod) {
		TreeSet<Integer> ports = new TreeSet<Integer>();
		boolean hasRedundancy = hasRedundancy();
		String mode = mod.toString();
		for (TechEdge edge : getEdges()) {
			// When the network has redundancy, only edges of the requested mode count as using a
			// port, so a MAIN edge and a BACKUP edge may share a port number.
			if (hasRedundancy) {
				if (!mode.equals(edge.getValue(Key.EDGE_REDUNDANCY))) {
					continue;
				}
			}
			if (edge.getSource().equals(node)) {
				ports.add(VRConvert.atoi(edge.getPortSource()));
			}
			if (edge.getTarget().equals(node)) {
				ports.add(VRConvert.atoi(edge.getPortTarget()));
			}
		}
		TreeSet<Integer> portsPossible = new TreeSet<Integer>();
		int nbPorts = VRConvert.atoi(node.getValue(Key.NODE_PORT_NUMBER));
		for (int i = 0; i < nbPorts; i++) {
			portsPossible.add(i);
		}
		portsPossible.removeAll(ports);
		// A two-port end system in a redundant network keeps port 0 for MAIN and port 1 for
		// BACKUP; for example MAIN with no edges leaves {0, 1}, drops 1 and returns "0".
		if (hasRedundancy && nbPorts == 2 && node.isEndSystem()) {
			if (mode.equals(ERedundancyMode.MAIN.toString())) {
				portsPossible.remove(1);
			} else {
				portsPossible.remove(0);
			}
		}
		if (portsPossible.isEmpty()) {
			return null;
		}
		return String.valueOf(portsPossible.first());
	}

	/**
	 * Scans every node and keeps those with an edge to node0 in either direction; with
	 * onlyStations set, switches are skipped.
	 */
	public ArrayList<TechNode> getConnectedNodes(TechNode node0, boolean onlyStations) {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (TechNode node : getNodes()) {
			if (onlyStations && node.isSwitch()) {
				continue;
			}
			TechEdge edge = getEdgeBi(node0, node);
			if (edge == null) {
				continue;
			}
			res.add(node);
		}
		return res;
	}

	/**
	 * The name-based comparator orders the result and also merges stations that compare as equal.
	 */
	public Set<TechNode> getConnectedStations(TechNode node0) {
		TreeSet<TechNode> res = new TreeSet<TechNode>(VRMisc.compareNames);
		getConnectedStations_(node0, res, new ArrayList<TechNode>());
		return res;
	}

	/**
	 * Depth-first walk: stations found are collected but not entered, and switches are entered so
	 * stations behind chains of switches are reached; the visited list stops loops between
	 * switches.
	 */
	private void getConnectedStations_(TechNode node0, Set<TechNode> stations, ArrayList<TechNode> visited) {
		visited.add(node0);
		for (TechNode node : getConnectedNodes(node0, false)) {
			if (visited.contains(node)) {
				continue;
			}
			TechEdge edge = getEdgeBi(node0, node);
			if (edge == null) {
				continue;
			}
			if (node.isSwitch()) {
				getConnectedStations_(node, stations, visited);
			} else {
				stations.add(node);
			}
		}
	}

	/**
	 * Returns the switch at the far end of the first edge in list order that touches source,
	 * ignoring redundancy mode; edges to non-switch nodes are skipped.
	 */
	public TechNode getSwitchForNode(TechNode source) {
		for (TechEdge edge : getEdges()) {
			if (edge.getSource().equals(source)) {
				TechNode sw = edge.getTarget();
				if (!sw.isSwitch()) {
					continue;
				}
				return sw;
			}
			if (edge.getTarget().equals(source)) {
				TechNode sw = edge.getSource();
				if (!sw.isSwitch()) {
					continue;
				}
				return sw;
			}
		}
		return null;
	}

	/**
	 * Gives at most two switches, the MAIN one first, then the BACKUP one; a missing mode simply
	 * adds nothing.
	 */
	public ArrayList<TechNode> getSwitchesForNode(TechNode source) {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		TechNode sw = getSwitchForNode(source, ERedundancyMode.MAIN);
		if (sw != null) {
			res.add(sw);
		}
		sw = getSwitchForNode(source, ERedundancyMode.BACKUP);
		if (sw != null) {
			res.add(sw);
		}
		return res;
	}

	/**
	 * Only edges whose redundancy property equals the mode's text are considered.
	 */
	public TechNode getSwitchForNode(TechNode source, ERedundancyMode mode) {
		for (TechEdge edge : getEdges()) {
			if (!edge.getValue(Key.EDGE_REDUNDANCY).equals(mode.toString())) {
				continue;
			}
			if (edge.getSource().equals(source)) {
				TechNode sw = edge.getTarget();
				if (!sw.isSwitch()) {
					continue;
				}
				return sw;
			}
			if (edge.getTarget().equals(source)) {
				TechNode sw = edge.getSource();
				if (!sw.isSwitch()) {
					continue;
				}
				return sw;
			}
		}
		return null;
	}

	public void addFlow(TechFlow flow) {
		getFlows().add(flow);
	}

	public void removeAllFlows() {
		getFlows().clear();
	}

	/**
	 * Targets are marked pending instead of removed, so flows keep their targets but have to be
	 * routed again.
	 */
	public void removeAllPathes() {
		for (TechFlow flow : getFlows()) {
			for (NetworkTarget target : flow.getNetworkTargets()) {
				target.setPending(true);
			}
		}
	}

	public NetworkTarget getTarget(String flowName,String targetName,ERedundancyMode mode){
		// The flow is found by name lookup, which also accepts a flow's compact string; a node or
		// edge with that name gives null.
		NetworkElement flow = getElementFromName(flowName);
		if (flow == null || !(flow instanceof TechFlow)) {
			return null;
		}
		TechFlow targetFlow = (TechFlow) flow;
		for (NetworkTarget target : targetFlow.getNetworkTargets()){
			if (target.getRedMode().equals(mode) && target.getTarget().getName().equals(targetName))
				return target;
		}
		return null;
	}
	
	/**
	 * Returns two first-free numbers starting at 1: the local one among elements of the given
	 * type, and the global one among all node, edge and flow ids. For example local ids {1, 2, 4}
	 * give lid "3".
	 */
	public Ids getUniqueId(ElementType type) {
		if (type == null) {
			return new Ids("0", "0");
		}
		TreeSet<Integer> lids = new TreeSet<Integer>();
		TreeSet<Integer> gids = new TreeSet<Integer>();
		switch (type) {
		case STATION: {
			for (TechNode node : getStations()) {
				lids.add(VRConvert.atoi(node.getLid()));
			}
		}
		break;
		case SWITCH: {
			for (TechNode node : getSwitches()) {
				lids.add(VRConvert.atoi(node.getLid()));
			}
			break;
		}
		case EDGE: {
			for (TechEdge edge : getEdges()) {
				lids.add(VRConvert.atoi(edge.getLid()));
			}
			break;
		}
		case FLOW: {
			for (TechFlow flow : getFlows()) {
				lids.add(VRConvert.atoi(flow.getLid()));
			}
			break;
		}
		default:
			break;
		}
		for (TechNode node : getNodes()) {
			gids.add(VRConvert.atoi(node.getId()));
		}
		for (TechEdge edge : getEdges()) {
			gids.add(VRConvert.atoi(edge.getId()));
		}
		for (TechFlow flow : getFlows()) {
			gids.add(VRConvert.atoi(flow.getId()));
		}
		// Search for unique values
		String lid = "0";
		String gid = "0";
		// The search is bounded at 1024*1024; if every value up to there is taken the id stays
		// "0".
		for (int i = 1; i < 1024 * 1024; i++) {
			if (!lids.contains(i)) {
				lid = String.valueOf(i);
				break;
			}
		}
		for (int i = 1; i < 1024 * 1024; i++) {
			if (!gids.contains(i)) {
				gid = String.valueOf(i);
				break;
			}
		}
		return new Ids(gid, lid);
	}

	/**
	 * Search order is nodes, then edges, then flows, so the first element in that order with an
	 * equal id wins.
	 */
	public NetworkElement getElementFromId(String line) {
		for (TechNode node : getNodes()) {
			if (line.equals(node.getId())) {
				return node;
			}
		}
		for (TechEdge edge : getEdges()) {
			if (line.equals(edge.getId())) {
				return edge;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.getId())) {
				return flow;
			}
		}
		return null;
	}

	/**
	 * Names are matched in node, edge, flow order, then flows are tried by compact string, so a
	 * node and a flow with the same name resolve to the node.
	 */
	public NetworkElement getElementFromName(String line) {
		for (TechNode node : getNodes()) {
			if (line.equals(node.getName())) {
				return node;
			}
		}
		for (TechEdge edge : getEdges()) {
			if (line.equals(edge.getName())) {
				return edge;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.getName())) {
				return flow;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.toCompactString())) {
				return flow;
			}
		}
		return null;
	}

	/**
	 * Returns the element only when it is an instance of cl; a name match of another kind gives
	 * null rather than searching further.
	 */
	public NetworkElement getElementFromName(String line, Class<?> cl) {
		NetworkElement elt = getElementFromName(line);
		if (elt == null) {
			return null;
		}
		if (cl.isInstance(elt)) {
			return elt;
		}
		return null;
	}

	public NetworkElement getElementFromCompactString(String line) {
		for (TechNode node : getNodes()) {
			if (line.equals(node.toCompactString())) {
				return node;
			}
		}
		for (TechEdge edge : getEdges()) {
			if (line.equals(edge.toCompactString())) {
				return edge;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.toCompactString())) {
				return flow;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.toCompactString())) {
				return flow;
			}
		}
		return null;
	}

	public NetworkElement getElementFromString(String line) {
		for (TechNode node : getNodes()) {
			if (line.equals(node.toString())) {
				return node;
			}
		}
		for (TechEdge edge : getEdges()) {
			if (line.equals(edge.toString())) {
				return edge;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.toString())) {
				return flow;
			}
		}
		for (TechFlow flow : getFlows()) {
			if (line.equals(flow.toCompactString())) {
				return flow;
			}
		}
		return null;
	}

	/**
	 * Fills gaps left by loading: stations that have the sub-VL key but no value get "Disabled",
	 * and a flow jitter tolerance that parses as zero is replaced by positive infinity.
	 */
	public void checkAfterLoad() {
		for (TechNode node : getStations()) {
			if (node.hasKey(Key.NODE_SUB_VL_MULT)) {
				if (node.getValue(Key.NODE_SUB_VL_MULT) == null) {
					node.setValue(Key.NODE_SUB_VL_MULT, "Disabled");
				}
			}
		}
		for (TechFlow flow : getFlows()) {
			double jiTol = VRConvert.atof(flow.getValue("FLOW_JITTER_TOLERANCE"));
			if (jiTol == 0) {
				flow.setValue("FLOW_JITTER_TOLERANCE", String.valueOf(Double.POSITIVE_INFINITY));
			}
		}
	}

	public void eraseAllConstraintsDefects() {
		for (TechNode node : getNodes()) {
			node.setConstraintDefect(false);
		}
		for (TechEdge edge : getEdges()) {
			edge.setConstraintDefect(false);
		}
		for (TechFlow flow : getFlows()) {
			flow.setConstraintDefect(false);
		}
	}

	/**
	 * Returns the name of from joined to from's own port on the edge between the two nodes,
	 * whichever way it is stored, or null if there is no edge.
	 */
	private String getPortOutString(TechNode to, TechNode from) {
		TechEdge e2 = getEdge(from, to);
		if (e2 != null) {
			return String.format("%s_%s", from.getName(), e2.getSourcePort());
		}
		TechEdge e = getEdge(to, from);
		if (e != null) {
			return String.format("%s_%s", from.getName(), e.getTargetPort());
		}
		return null;
	}

	/**
	 * For each consecutive pair in a target's path, records the previous node's outgoing port; for
	 * a path A, S1, B it yields A's port toward S1 and S1's port toward B. A pair with no edge
	 * adds null.
	 */
	public ArrayList<String> getOutputPorts(TechFlow flow) {
		ArrayList<String> res = new ArrayList<String>();
		for (NetworkTarget ng : flow.getNetworkTargets()) {
			ArrayList<TechNode> lNodes = ng.getNodes();
			for (int i = 1; i < lNodes.size(); i++) {
				TechNode swCur = lNodes.get(i);
				TechNode swPrec = lNodes.get(i - 1);
				String port = getPortOutString(swCur, swPrec);
				res.add(port);
			}
		}
		return res;
	}

	/**
	 * Two flows contend when at least one output port string appears in both; the flow itself and
	 * disabled flows are left out.
	 */
	public Set<TechFlow> getContentionFlows(TechFlow flow) {
		TreeSet<TechFlow> res = new TreeSet<TechFlow>(VRMisc.compareNames);
		ArrayList<String> outs = getOutputPorts(flow);
		for (TechFlow flow0 : getFlows()) {
			if (flow0.equals(flow) || flow0.isDisable()) {
				continue;
			}
			ArrayList<String> outs0 = getOutputPorts(flow0);
			// Now search common outputs BUT not same flow and not disabled
			outs0.retainAll(outs);
			if (!outs0.isEmpty()) {
				res.add(flow0);
			}
		}
		return res;
	}

	public int getNbTargets() {
		int nb = 0;
		for (TechFlow flow : getFlows()) {
			nb += flow.getTargets().size();
		}
		return nb;
	}

	/**
	 * Returns the existing edge between the two nodes in either direction, or null when either
	 * node has no available port; otherwise the new edge uses each node's first available port and
	 * the project's transmission capacity.
	 */
	public TechEdge createEdge(TechNode from, TechNode to) {
		TechEdge res = getEdgeBi(from, to);
		if (res != null) {
			return res;
		}
		// Create a new edge
		ArrayList<String> portsFrom = from.getAvailablePorts(null);
		if (portsFrom.isEmpty()) {
			return null;
		}
		ArrayList<String> portsTo = to.getAvailablePorts(null);
		if (portsTo.isEmpty()) {
			return null;
		}
		Ids idEdge = getUniqueId(ElementType.EDGE);
		TechEdge edge = WPNTechnoRequestFactory.getInstance().createEdge(project.getTechnology(), idEdge.getGid(), idEdge.getLid(), from, to, 
				portsFrom.get(0), portsTo.get(0), project.getTransmissionCapacity(), project);
		addEdge(edge);
		return edge;
	}

	/**
	 * Removes only the edge itself; unlike removeEdge with a TechEdge it leaves flow targets that
	 * route through it untouched.
	 */
	public TechEdge removeEdge(TechNode from, TechNode to) {
		TechEdge e1 = getEdgeBi(from, to);
		if (e1 == null) {
			return null;
		}
		int pos = getEdges().indexOf(e1);
		if (pos == -1) {
			return null;
		}
		getEdges().remove(pos);
		return e1;
	}

	public boolean isAdjacent(TechNode from, TechNode to) {
		TechEdge e1 = getEdgeBi(from, to);
		if (e1 == null) {
			return false;
		}
		return true;
	}

	/**
	 * Lists every switch that is an end of at least one edge, once each, in the order the edges
	 * first reach it.
	 */
	public ArrayList<TechNode> getConnectedSwitches() {
		ArrayList<TechNode> connectedSwitches = new ArrayList<TechNode>();
		for (TechEdge e : getEdges()) {
			if (e.getSource().isSwitch() && !(connectedSwitches.contains(e.getSource()))) {
				connectedSwitches.add(e.getSource());
			}
			if (e.getTarget().isSwitch() && !(connectedSwitches.contains(e.getTarget()))) {
				connectedSwitches.add(e.getTarget());
			}
		}
		return connectedSwitches;
	}

	/**
	 * Adjacency is tested in both directions through getEdgeBi, so edge orientation does not
	 * matter.
	 */
	public ArrayList<TechNode> getAdjacentsNodes(TechNode from, boolean onlySwitches) {
		ArrayList<TechNode> adjacents = new ArrayList<TechNode>();
		List<TechNode> list = (onlySwitches) ? getSwitches() : getNodes();
		for (TechNode to : list) {
			if (isAdjacent(from, to)) {
				adjacents.add(to);
			}
		}
		return adjacents;
	}

	public ArrayList<TechNode> getAdjacentsStations(TechNode sw) {
		ArrayList<TechNode> adjacents = new ArrayList<TechNode>();
		List<TechNode> list = getStations();
		for (TechNode to : list) {
			if (isAdjacent(sw, to)) {
				adjacents.add(to);
			}
		}
		return adjacents;
	}

}
