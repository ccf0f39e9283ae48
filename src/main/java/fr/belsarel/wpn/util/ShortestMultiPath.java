package fr.belsarel.wpn.util;

import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Enumerates the shortest routes (in hops, through switches) of flows to
 * their targets. A route of a flow is one shortest path per target: route
 * number n picks, for each target in turn, path n modulo the number of its
 * paths, then goes on with n divided by that number (ROOTING_ALL_ROUTES).
 * In count mode the paths are kept and the route that the flow takes now is
 * found.
 */
public class ShortestMultiPath {

	private Project project;
	private boolean onlyCount = false;
	/**
	 * Stays -1 until a flow has been counted.
	 */
	private long preferredRoute = -1;

	public ShortestMultiPath(Project project) {
		this.project = project;
	}

	public void setOnlyCount(boolean onlyCount) {
		this.onlyCount = onlyCount;
	}

	/**
	 * @return the route taken by the last flow counted, -1 when one of its
	 *         paths is not a shortest one
	 */
	public long getPreferredRoute() {
		return preferredRoute;
	}

	public void createShortestMulti(List<TechFlow> flows, boolean onlyMain, IProgressMonitor monitor) {
		// Outside count mode nothing is done.
		if (!onlyCount) {
			return;
		}
		for (TechFlow flow : flows) {
			// Mixed-radix route number. With targets having 3 and 2 paths and taken indices 2 and
			// 1, route = 2 + 1*3 = 5.
			long route = 0;
			long weight = 1;
			for (NetworkTarget tg : flow.getNetworkTargets(onlyMain ? ERedundancyMode.MAIN : ERedundancyMode.BOTH)) {
				// Pending targets are skipped and add no digit to the route.
				if (tg.isPending()) {
					continue;
				}
				ArrayList<ArrayList<TechNode>> paths = getShortestPaths(flow.getSource(), tg.getTarget(), tg.getRedMode());
				// List equality: the target's nodes must match a path node for node, with the
				// source excluded and the target included.
				int index = paths.indexOf(tg.getNodes());
				if (index < 0) {
					route = -1;
					break;
				}
				route += index * weight;
				weight *= paths.size();
			}
			// Overwritten for each flow, so only the last flow's route remains.
			preferredRoute = route;
		}
	}

	private ArrayList<TechNode> getNeighbours(TechNode node, ERedundancyMode mode) {
		ArrayList<TechNode> res = new ArrayList<TechNode>();
		for (TechEdge edge : project.getNetwork().getEdges()) {
			// With redundancy, only edges whose EDGE_REDUNDANCY string equals the mode name are
			// walked. Without it, every edge is walked.
			if (project.hasRedundancy() && !mode.toString().equals(edge.getValue(Key.EDGE_REDUNDANCY))) {
				continue;
			}
			// Edges are walked in both directions. A parallel edge lists the same neighbour again,
			// so the same path then appears once per edge.
			if (edge.getSource().equals(node)) {
				res.add(edge.getTarget());
			} else if (edge.getTarget().equals(node)) {
				res.add(edge.getSource());
			}
		}
		return res;
	}

	/**
	 * @return every shortest path from source to target (source excluded,
	 *         target included), in the order of the network's edges
	 */
	private ArrayList<ArrayList<TechNode>> getShortestPaths(TechNode source, TechNode target, ERedundancyMode mode) {
		// hops to the target, only switches relay
		HashMap<TechNode, Integer> hops = new HashMap<TechNode, Integer>();
		// Breadth-first search from the target; the list is read by index instead of being polled.
		ArrayList<TechNode> queue = new ArrayList<TechNode>();
		hops.put(target, 0);
		queue.add(target);
		for (int i = 0; i < queue.size(); i++) {
			TechNode node = queue.get(i);
			// End systems get a hop count but never relay. The source is reached this way without
			// being expanded.
			if (node != target && !node.isSwitch()) {
				continue;
			}
			for (TechNode next : getNeighbours(node, mode)) {
				if (!hops.containsKey(next)) {
					hops.put(next, hops.get(node) + 1);
					queue.add(next);
				}
			}
		}
		ArrayList<ArrayList<TechNode>> res = new ArrayList<ArrayList<TechNode>>();
		// An unreachable source gives an empty list, which makes indexOf return -1 in count mode.
		if (hops.containsKey(source)) {
			addPaths(source, target, new ArrayList<TechNode>(), hops, mode, res);
		}
		return res;
	}

	private void addPaths(TechNode node, TechNode target, ArrayList<TechNode> path, HashMap<TechNode, Integer> hops,
			ERedundancyMode mode, ArrayList<ArrayList<TechNode>> res) {
		if (node == target) {
			res.add(new ArrayList<TechNode>(path));
			return;
		}
		for (TechNode next : getNeighbours(node, mode)) {
			Integer h = hops.get(next);
			// Steps only to neighbours exactly one hop closer, through switches or onto the target
			// itself.
			if (h != null && h == hops.get(node) - 1 && (next == target || next.isSwitch())) {
				path.add(next);
				addPaths(next, target, path, hops, mode, res);
				// Backtracks, so the same path list is reused for every branch.
				path.remove(path.size() - 1);
			}
		}
	}
}
