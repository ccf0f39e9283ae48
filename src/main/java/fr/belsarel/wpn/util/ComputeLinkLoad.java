/*
 * Computes, for each network edge, the load that enabled flows put on it in each direction, using
 * either main or backup paths. For each flow, the frame size, unscaled with the technology's
 * backlog unit, is divided by the period in seconds. That load per second is added to an edge's
 * first value when a hop follows the edge's own direction and to its second value when the hop
 * runs against it. Each edge is counted at most once per flow, even when several targets share it.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpnbasic.util.Pair;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.HashMap;

public class ComputeLinkLoad {

	private Project prj;
	private EUnit unitBacklogs;

	public ComputeLinkLoad(Project prj) {
		this.prj = prj;

		unitBacklogs = WPNTechnoRequestFactory.getInstance().getBacklogsUnit(prj.getTechnology());
	}

	/**
	 * Every edge starts at (0, 0), so edges that no flow uses still appear in the map.
	 */
	public HashMap<String, Pair<Double>> doCompute(boolean backup) {

		HashMap<String, Pair<Double>> linkLoad = new HashMap<>();

		// init
		for (TechEdge edge : prj.getNetwork().getEdges()) {
			Pair<Double> zero = new Pair<Double>(0.0, 0.0);
			linkLoad.put(edge.getName(), zero);
		}

		for (TechFlow flow : prj.getNetwork().getEnabledFlows()) {

			double frameSize = EUnit.unScaleValue(flow.getMaximumFrameSize(), unitBacklogs);
			double period = EUnit.scaleValue(flow, "FLOW_PERIOD", EUnit.SECOND);
			// For example, a frame of 1000 with a 0.01 s period adds 100000 per second.
			double loadPerSec = frameSize / period;

			// Shared by all of a flow's targets in the chosen mode, so a branch common to two
			// targets is loaded once.
			ArrayList<TechEdge> usedEdges = new ArrayList<>();

			for (NetworkTarget ng : flow.getNetworkTargets()) {
				if (backup) {
					if (!ng.getRedMode().equals(ERedundancyMode.BACKUP)) {
						continue;
					}
				} else {
					if (!ng.getRedMode().equals(ERedundancyMode.MAIN)) {
						continue;
					}
				}

				// The path is the source followed by the nodes returned for the target and its
				// mode; each consecutive pair is one hop.
				ArrayList<TechNode> lpath = new ArrayList<>();
				lpath.add(flow.getSource());
				lpath.addAll(flow.getNodePathToTarget(ng.getTarget(), ng.getRedMode()));

				for (int j = 1; j < lpath.size(); j++) {
					TechNode n1 = lpath.get(j - 1);
					TechNode n2 = lpath.get(j);
					TechEdge edge = prj.getNetwork().getEdge(n1, n2);
					if (edge != null) {
						if (!usedEdges.contains(edge)) {
							usedEdges.add(edge);
							Pair<Double> p = linkLoad.get(edge.getName());
							if (p != null) {
								p.setFirst(p.getFirst() + loadPerSec);
							}
						}
					} else {
						// When no edge exists from n1 to n2, the reversed edge is tried and its
						// second value is loaded. Hops with no edge in either direction add
						// nothing.
						edge = prj.getNetwork().getEdge(n2, n1);
						if (edge != null) {
							if (!usedEdges.contains(edge)) {
								usedEdges.add(edge);
								Pair<Double> p = linkLoad.get(edge.getName());
								if (p != null) {
									p.setSecond(p.getSecond() + loadPerSec);
								}
							}
						}
					}
				}
			}
		}
		return linkLoad;
	}
}
