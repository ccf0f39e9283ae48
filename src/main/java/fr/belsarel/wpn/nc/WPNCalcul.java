/*
 * Computes delays, sink jitters and switch backlogs of AFDX flows by FIFO network calculus, for
 * the main paths and, when asked, the backup paths. For each mode, analyse builds one OutputPort
 * per node and edge crossed by a non-pending target, chains them along each path and checks every
 * port's load against its capacity. It then updates all ports until no port delay moves by more
 * than EPSILON, sums port delays along each path and hands delays, jitters, per-port backlogs and
 * link loads to the project's Results.
 */
package fr.belsarel.wpn.nc;

import fr.belsarel.wpn.calcul.services.CalculOption;
import fr.belsarel.wpn.calcul.services.EWoPANetBinding;
import fr.belsarel.wpn.calcul.services.IWPNCalcul;
import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpn.util.ComputeLinkLoad;
import fr.belsarel.wpnbasic.results.Results;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The native engine: FIFO network calculus. Each flow is a token bucket, each
 * output port a rate-latency server; the bursts grow along the paths until
 * they settle.
 */
public class WPNCalcul implements IWPNCalcul {

	/**
	 * Deploys the same kind of check as a getter-returned technology list: WPNTechno.NAME is the
	 * value that getPossibleCompatibilityIssue accepts.
	 */
	public static final String NAME = "Native";
	public static final int CODE_FIFO = 1;
	// technological latency of the switches (micro-seconds)
	public static final String NODE_TECH_LATENCY = "NODE_TECH_LATENCY";

	private static final String[] TECHNOLOGIES = { "AFDX" };
	/**
	 * Bounds the settling loop; port delays are in seconds, so a run still moving by more than
	 * 1E-12 s after 1000 rounds is reported as not settling.
	 */
	private static final int MAX_ITERATIONS = 1000;
	private static final double EPSILON = 1E-12;

	private ArrayList<String> errors = new ArrayList<String>();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Worst-case delays, jitters and backlogs by FIFO network calculus";
	}

	@Override
	public String[] getSupportedTechnologies() {
		return TECHNOLOGIES;
	}

	@Override
	public String getPossibleCompatibilityIssue(Project prj) {
		for (String techno : TECHNOLOGIES) {
			if (techno.equals(prj.getTechnology())) {
				return null;
			}
		}
		return "Technology not supported by the " + NAME + " engine: " + prj.getTechnology();
	}

	@Override
	public Collection<String> getCalculusErrors() {
		return errors;
	}

	@Override
	public CalculOption[] getAvailableOptions() {
		return new CalculOption[] { new CalculOption("FIFO network calculus",
				"Token bucket flows through FIFO rate-latency output ports", CODE_FIFO, EWoPANetBinding.FASTEST, true) };
	}

	/**
	 * Both result sets are cleared first, so a failed run leaves none from before. The backup mode
	 * is analysed only when the main one succeeded, a backup was requested and the project has
	 * redundancy; the runtime is stored even on failure.
	 */
	@Override
	public boolean launchAnalysis(Project prj, int type, boolean backup, IProgressMonitor monitor, double maxDelay) {
		long start = System.currentTimeMillis();
		errors.clear();
		EUnit.initCaches();
		// results of a former run are no longer valid
		prj.getAnalysis().getResults(ERedundancyMode.MAIN).clear();
		prj.getAnalysis().getResults(ERedundancyMode.BACKUP).clear();
		boolean ok = analyse(prj, type, ERedundancyMode.MAIN);
		if (ok && backup && prj.hasRedundancy()) {
			ok = analyse(prj, type, ERedundancyMode.BACKUP);
		}
		prj.getAnalysis().setCalculationRuntime(System.currentTimeMillis() - start);
		return ok;
	}

	/**
	 * Analyses the targets of one redundancy mode and assigns its results
	 */
	private boolean analyse(Project prj, int code, ERedundancyMode mode) {
		Results results = prj.getAnalysis().getResults(mode);
		EUnit delayUnit = WPNTechnoRequestFactory.getInstance().getDelaysUnit(prj.getTechnology());
		EUnit backlogUnit = WPNTechnoRequestFactory.getInstance().getBacklogsUnit(prj.getTechnology());

		// output ports crossed by the flows, and ports along each target path
		LinkedHashMap<String, OutputPort> ports = new LinkedHashMap<String, OutputPort>();
		LinkedHashMap<NetworkTarget, ArrayList<OutputPort>> paths = new LinkedHashMap<NetworkTarget, ArrayList<OutputPort>>();
		HashMap<TechFlow, Double> sourceBursts = new HashMap<TechFlow, Double>();
		for (TechFlow flow : prj.getNetwork().getEnabledFlows()) {
			// Frame size and period turn the flow into a token bucket in base units: a 1000 bit
			// frame every 0.001 s gives 1e6 b/s, and a source jitter of 0.0001 s adds 100 bits to
			// the 1000 bit burst.
			double frame = EUnit.unScaleValue(flow.getMaximumFrameSize(), EUnit.DATA);
			double rate = frame / EUnit.scaleValue(flow, Key.FLOW_PERIOD.toString(), EUnit.SECOND);
			sourceBursts.put(flow, frame + rate * EUnit.scaleValue(flow, Key.FLOW_SOURCE_JITTER.toString(), EUnit.SECOND));
			for (NetworkTarget tg : flow.getNetworkTargets(mode)) {
				// Pending targets get no path, so they count in no load, delay or result.
				if (tg.isPending()) {
					continue;
				}
				ArrayList<TechNode> nodes = new ArrayList<TechNode>();
				nodes.add(flow.getSource());
				nodes.addAll(tg.getNodes());
				ArrayList<OutputPort> path = new ArrayList<OutputPort>();
				OutputPort from = null;
				for (TechEdge edge : tg.getEdges(prj)) {
					// Edges run in path order from the source, so the node sending on edge k sits
					// at index k of source plus target nodes, and path.size() equals k here.
					TechNode node = nodes.get(path.size());
					// Ports are keyed by node and edge names, so targets of one flow or of several
					// flows leaving a node on the same edge share one OutputPort, where addFlow
					// counts a multicast flow once.
					String key = node.getName() + "#" + edge.getName();
					OutputPort port = ports.get(key);
					if (port == null) {
						port = new OutputPort(node, edge, prj);
						ports.put(key, port);
					}
					port.addFlow(flow, rate, from);
					path.add(port);
					from = port;
				}
				paths.put(tg, path);
			}
		}

		// stability
		for (OutputPort port : ports.values()) {
			// A port fed at or above its capacity has no bounded delay, so every such port is
			// reported and the mode stops before the loop.
			if (port.getRate() >= port.getCapacity()) {
				errors.add(String.format("Unstable port %d of %s (%s): %.0f b/s for a capacity of %.0f b/s",
						port.getNumber(), port.getNode().getName(), mode.toString(), port.getRate(), port.getCapacity()));
			}
		}
		if (!errors.isEmpty()) {
			return false;
		}

		// bursts and delays until they settle
		double change = Double.POSITIVE_INFINITY;
		// Change starts infinite, so at least one round runs; ports update in insertion order and
		// read the bursts and delays their predecessors hold at that moment, hence the rounds
		// repeat until nothing moves.
		for (int i = 0; change > EPSILON && i < MAX_ITERATIONS; i++) {
			change = 0.0;
			for (OutputPort port : ports.values()) {
				change = Math.max(change, port.update(sourceBursts));
			}
		}
		if (change > EPSILON) {
			errors.add("The bursts do not settle (" + mode.toString() + ")");
			return false;
		}

		// end-to-end delays and sink jitters
		HashMap<String, HashMap<String, Double>> delays = new HashMap<String, HashMap<String, Double>>();
		HashMap<String, HashMap<String, Double>> jitters = new HashMap<String, HashMap<String, Double>>();
		int nbTargets = 0;
		int nbPb = 0;
		for (NetworkTarget tg : paths.keySet()) {
			TechFlow flow = tg.getFlow();
			double minFrame = EUnit.unScaleValue(flow.getMinimumFrameSize(), EUnit.DATA);
			double delay = 0.0;
			double best = 0.0;
			// Delay sums the port delays; best adds each port's latency and the sending time of
			// the minimum frame, e.g. 16 µs plus 672 bits at 1e8 b/s gives 22.72 µs for one switch
			// port. The jitter is their difference.
			for (OutputPort port : paths.get(tg)) {
				delay = delay + port.getDelay();
				best = best + port.getLatency() + minFrame / port.getCapacity();
			}
			double d = EUnit.scaleValue(delay, delayUnit);
			double j = EUnit.scaleValue(delay - best, delayUnit);
			if (!delays.containsKey(flow.getName())) {
				delays.put(flow.getName(), new HashMap<String, Double>());
				jitters.put(flow.getName(), new HashMap<String, Double>());
			}
			delays.get(flow.getName()).put(tg.getTarget().getName(), d);
			jitters.get(flow.getName()).put(tg.getTarget().getName(), j);
			nbTargets++;
			// A target counts as a problem when its delay exceeds the flow deadline or its jitter
			// the jitter tolerance, both taken in the delay unit.
			if (d > EUnit.scaleValue(flow, Key.FLOW_DEADLINE.toString(), delayUnit)
					|| j > EUnit.scaleValue(flow, Key.FLOW_JITTER_TOLERANCE.toString(), delayUnit)) {
				nbPb++;
			}
		}

		// delays and backlogs of the switch ports
		HashMap<String, HashMap<Integer, Double>> queue = new HashMap<String, HashMap<Integer, Double>>();
		HashMap<TechNode, Double> switchBacklogs = new HashMap<TechNode, Double>();
		for (OutputPort port : ports.values()) {
			TechNode node = port.getNode();
			// Only switch ports get per-port delays and backlogs; end system ports still count in
			// the target delays above.
			if (!node.isSwitch()) {
				continue;
			}
			double backlog = EUnit.scaleValue(port.getBacklog(), backlogUnit);
			results.addDelayPerPort(node.getName(), port.getNumber(), Results.OUT, 0, EUnit.scaleValue(port.getDelay(), delayUnit));
			if (!queue.containsKey(node.getName())) {
				queue.put(node.getName(), new HashMap<Integer, Double>());
				switchBacklogs.put(node, 0.0);
			}
			queue.get(node.getName()).put(port.getNumber(), backlog);
			switchBacklogs.put(node, switchBacklogs.get(node) + backlog);
		}
		results.consolidateDelayPrio();
		boolean pbBacklog = false;
		// The summed backlog of all ports of a switch is checked against its one output buffer
		// value; any switch over it sets the flag.
		for (TechNode sw : switchBacklogs.keySet()) {
			if (switchBacklogs.get(sw) > EUnit.scaleValue(sw, Key.NODE_OUT_BUFFER.toString(), backlogUnit)) {
				pbBacklog = true;
			}
		}

		// The share of problem targets as a rounded-up percentage, e.g. 1 of 3 gives ceil(33.3) =
		// 34, or 0 with no targets; the second value tells whether any switch buffer overflows.
		String[] lossRate = new String[] {
				String.format("%.0f", nbTargets == 0 ? 0.0 : Math.ceil(100.0 * nbPb / nbTargets)),
				pbBacklog ? "yes" : "no" };
		results.assign(code, delays, queue, jitters,
				new ComputeLinkLoad(prj).doCompute(mode.equals(ERedundancyMode.BACKUP)), lossRate);
		return true;
	}
}
