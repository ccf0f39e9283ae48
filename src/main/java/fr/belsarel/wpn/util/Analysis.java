/*
 * Holds a project's analysis results for the main and backup redundancy paths and derives summary
 * figures from them: averages and medians of backlogs and delays, minimum margins against
 * deadlines and buffer sizes, and the switches and flows that exceed their limits. The project is
 * either given directly or loaded from a file, in which case it is linked back to this object.
 * Every reader goes through getResults, which returns the per-mode results until nowCombined has
 * run and the combined results after that. Combination expects initCombined, then combine calls,
 * then nowCombined, because combine itself reads through getResults and would read the combined
 * set once useCombined is true.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpn.calcul.services.CalculOption;
import fr.belsarel.wpn.calcul.services.WPNCalculRequestFactory;
import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpnbasic.results.Results;
import fr.belsarel.wpnbasic.util.VRMisc;
import fr.belsarel.wpnbasic.util.WPNSpaces;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.vr.VRFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class Analysis {

	/**
	 * Result code that nowCombined stamps on combined results.
	 */
	public final static int CODE_COMBINED = -12345;
	public final static String CODE_COMBINED_TITLE = "Combined";

	// ----------------------------------------------------------------------------------------------
	private Project project;
	private EUnit delayUnit;

	public Analysis(Project project) {
		this.project = project;
	}

	/**
	 * Loads a project from a file into the workspace's second work path. It throws if the file is
	 * missing or the load fails, and registers this object on the project so that
	 * project.getAnalysis() inside the methods below returns this instance.
	 */
	public Analysis(String url) {
		if (!VRFile.exists(url)) {
			throw new WoPANetsException("File not found: " + url);
		}
		CoreImport ci = new CoreImport();
		if (ci.load(url, WPNSpaces.getINSTANCE().getWorkPath2())) {
			project = ci.getProject();
			project.setAnalysis(this);
		} else {
			project = null;
			throw new WoPANetsException("Project can't be initialized");
		}
	}

	/**
	 * Returns false when no project is loaded and throws when the plugin has no bundle or does not
	 * offer the option code. Otherwise it delegates the run to the calculation factory and returns
	 * that call's result.
	 */
	public boolean launchSimpleMainAnalysis(String pluginName, int code) {
		if (project == null) {
			return false;
		}
		// search calcul
		if (WPNCalculRequestFactory.getInstance().getBundle(pluginName) == null) {
			throw new WoPANetsException("Technology not found: " + pluginName);
		}
		boolean optionFound = false;
		for (CalculOption o : WPNCalculRequestFactory.getInstance().getAvailableOptions(pluginName)) {
			if (o.getCode() == code) {
				optionFound = true;
				break;
			}
		}
		if (!optionFound) {
			throw new WoPANetsException("Code " + code + " not found for technology: " + pluginName);
		}
		return WPNCalculRequestFactory.getInstance().launchAnalysis(pluginName, project, code, false, null, 0.0);
	}

	/**
	 * Only stored and returned here; callers set it after a run.
	 */
	private float calculationRuntime = 0.0f;

	// ----------------------------------------------------------------------------------------------
	private String preferedEngine = null;
	private String preferedEngineOption = null;

	private Results resultsMain = new Results();
	private Results resultsBackup = new Results();

	/**
	 * While combined mode is active, both modes are answered from the combined results, so every
	 * statistic and problem check below reads combined data.
	 */
	public Results getResults(ERedundancyMode mode) {

		if (useCombined) {
			// uses combined results
			return getCombined(mode);
		}

		if (mode.equals(ERedundancyMode.BACKUP)) {
			return (resultsBackup);
		} else {
			return (resultsMain);
		}
	}

	/**
	 * Only stored and returned here; nothing in this class sets it.
	 */
	private boolean resultatDirty = false;

	public boolean isResultatDirty() {
		return resultatDirty;
	}

	public void setResultatDirty(boolean resultatDirty) {
		this.resultatDirty = resultatDirty;
	}

	// ----------------------------------------------------------------------------------------------
	private EUnit backlogUnit;

	/**
	 * Integer mean over all port backlogs. Each value is truncated before summing, so 1.9 and 2.9
	 * give (1+2)/2 = 1. Backup values count only when the project has redundancy, and 0 is
	 * returned when there are no values.
	 */
	public long getAvgBacklog() {
		int nb = 0;
		long res = 0;
		Results resMain = getResults(ERedundancyMode.MAIN);
		for (HashMap<Integer, Double> v : resMain.getQueue().values()) {
			for (Double s : v.values()) {
				res = res + s.longValue();
				nb++;
			}
		}
		if (project.hasRedundancy()) {
			Results resBackup = getResults(ERedundancyMode.BACKUP);
			for (HashMap<Integer, Double> v : resBackup.getQueue().values()) {
				for (Double s : v.values()) {
					res = res + s.longValue();
					nb++;
				}
			}
		}
		return (nb == 0) ? 0 : res / nb;
	}

	/**
	 * Median taken as the element at index size/2 of the sorted list, with no averaging: [1,2,3,4]
	 * gives index 2, so 3. Backup values join only when the project has redundancy, and an empty
	 * set gives 0.
	 */
	public long getMedBacklog() {
		ArrayList<Double> logs = new ArrayList<>();
		Results resMain = getResults(ERedundancyMode.MAIN);
		for (HashMap<Integer, Double> v : resMain.getQueue().values()) {
			for (Double s : v.values()) {
				logs.add(s);
			}
		}
		if (project.hasRedundancy()) {
			Results resBackup = getResults(ERedundancyMode.BACKUP);
			for (HashMap<Integer, Double> v : resBackup.getQueue().values()) {
				for (Double s : v.values()) {
					logs.add(s);
				}
			}
		}
		if (logs.isEmpty()) {
			return 0;
		}
		logs.sort(new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				return Double.compare(d1, d2);
			}
		});
		int halfSize = logs.size() / 2;
		return logs.get(halfSize).longValue();
	}

	/**
	 * Smallest deadline minus delay over every flow and target, in the technology's delay unit.
	 * Both modes are scanned whether or not the project has redundancy. For example, a deadline of
	 * 10 with delays 4 and 7 gives 3. The result stays Float.MAX_VALUE when nothing is counted and
	 * is negative when a delay exceeds its deadline.
	 */
	public float getMinMarginDelay() {
		// Detect min delay margin
		delayUnit = WPNTechnoRequestFactory.getInstance().getDelaysUnit(project.getTechnology());
		float delayMarginMin = Float.MAX_VALUE;
		for (ERedundancyMode mode : new ERedundancyMode[] { ERedundancyMode.MAIN, ERedundancyMode.BACKUP }) {
			for (String flowName : project.getAnalysis().getResults(mode).getDelayDetailled().keySet()) {
				TechFlow flow = (TechFlow) project.getNetwork().getElementFromName(flowName);
				double deadline = EUnit.scaleValue(flow, "FLOW_DEADLINE", delayUnit);
				// Flows whose scaled deadline is above 1e15 are left out of the minimum.
				if (deadline > 1e15) {
					continue;
				}
				HashMap<String, Double> delays = project.getAnalysis().getResults(mode)
						.getDelayDetailled().get(flowName);
				float dm = Float.MAX_VALUE;
				for (Double val : delays.values()) {
					float d = (float) (deadline - val);
					if (d < dm) {
						dm = d;
					}
				}
				if (dm < delayMarginMin) {
					delayMarginMin = dm;
				}
			}
		}
		return delayMarginMin;
	}

	/**
	 * Smallest gap between a switch's output buffer and the sum of its port backlogs, across both
	 * modes. For example, a buffer of 100 with ports at 30 and 50 gives 20. The result is
	 * Float.MAX_VALUE when there are no queues.
	 */
	public float getMinMarginBacklog() {
		// Detect min backlog margin
		backlogUnit = WPNTechnoRequestFactory.getInstance().getBacklogsUnit(project.getTechnology());
		float backlogMarginMin = Float.MAX_VALUE;
		for (ERedundancyMode mode : new ERedundancyMode[] { ERedundancyMode.MAIN, ERedundancyMode.BACKUP }) {
			for (String swName : project.getAnalysis().getResults(mode).getQueue().keySet()) {
				TechNode sw = (TechNode) project.getNetwork().getElementFromName(swName);
				double bufferSize = EUnit.scaleValue(sw, Key.NODE_OUT_BUFFER.toString(), backlogUnit);
				HashMap<Integer, Double> queue = project.getAnalysis().getResults(mode)
						.getQueue().get(swName);
				double backlog = 0.0;
				for (Double val : queue.values()) {
					backlog = backlog + val.doubleValue();
				}
				float margin = (float) (bufferSize - backlog);
				if (margin < backlogMarginMin) {
					backlogMarginMin = margin;
				}
			}
		}
		return backlogMarginMin;
	}

	/**
	 * Float mean of all per-target delays, including backup delays only when the project has
	 * redundancy. Returns 0 when there are no values.
	 */
	public float getAvgDelay() {
		int nb = 0;
		float res = 0;
		Results resMain = getResults(ERedundancyMode.MAIN);
		for (HashMap<String, Double> v : resMain.getDelayDetailled().values()) {
			for (Double s : v.values()) {
				res = res + s.floatValue();
				nb++;
			}
		}
		if (project.hasRedundancy()) {
			Results resBackup = getResults(ERedundancyMode.BACKUP);
			for (HashMap<String, Double> v : resBackup.getDelayDetailled().values()) {
				for (Double s : v.values()) {
					res = res + s.floatValue();
					nb++;
				}
			}
		}
		return (nb == 0) ? 0 : res / nb;
	}

	/**
	 * Same upper-middle median rule as getMedBacklog, applied to delays.
	 */
	public float getMedDelay() {
		Results resMain = getResults(ERedundancyMode.MAIN);
		ArrayList<Double> delays = new ArrayList<>();
		for (HashMap<String, Double> v : resMain.getDelayDetailled().values()) {
			for (Double s : v.values()) {
				delays.add(s);
			}
		}
		if (project.hasRedundancy()) {
			Results resBackup = getResults(ERedundancyMode.BACKUP);
			for (HashMap<String, Double> v : resBackup.getDelayDetailled().values()) {
				for (Double s : v.values()) {
					delays.add(s);
				}
			}
		}
		if (delays.isEmpty()) {
			return 0;
		}
		delays.sort(new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				return Double.compare(d1, d2);
			}
		});
		int halfSize = delays.size() / 2;
		return delays.get(halfSize).floatValue();
	}

	public float getCalculationRuntime() {
		return calculationRuntime;
	}

	public void setCalculationRuntime(float calculationRuntime) {
		this.calculationRuntime = calculationRuntime;
	}

	/**
	 * True if either mode is assigned; read through getResults, so it reflects the combined set
	 * when that is active.
	 */
	public boolean hasResults() {
		if (!getResults(ERedundancyMode.MAIN).isAssigned() && !getResults(ERedundancyMode.BACKUP).isAssigned()) {
			return false;
		}
		return true;
	}

	public String getPreferedEngine() {
		return preferedEngine;
	}

	public void setPreferedEngine(String preferedEngine) {
		this.preferedEngine = preferedEngine;
	}

	public String getPreferedEngineOption() {
		return preferedEngineOption;
	}

	public void setPreferedEngineOption(String preferedEngineOption) {
		this.preferedEngineOption = preferedEngineOption;
	}

	/**
	 * Returns switches whose summed port backlog exceeds their output buffer scaled to the backlog
	 * unit. Names that do not resolve to an element are skipped. The name-ordered TreeSet sorts
	 * the result and holds each switch once.
	 */
	public Set<TechNode> getProblematicSwitches(ERedundancyMode mode) {
		backlogUnit = WPNTechnoRequestFactory.getInstance().getBacklogsUnit(project.getTechnology());
		TreeSet<TechNode> res = new TreeSet<>(VRMisc.compareNames);
		HashMap<String, HashMap<Integer, Double>> map = project.getAnalysis().getResults(mode).getQueue();

		for (String swName : map.keySet()) {
			TechNode sw = (TechNode) project.getNetwork().getElementFromName(swName);
			if (sw == null) {
				continue;
			}
			double size = EUnit.scaleValue(sw, Key.NODE_OUT_BUFFER.toString(), backlogUnit);
			double backlog = 0.0;
			for (Double bl : map.get(swName).values()) {
				backlog = backlog + bl.doubleValue();
			}
			if (backlog > size) {
				res.add(sw);
			}
		}
		return res;
	}

	/**
	 * Union of main and backup overflows; backup is checked only when the project has redundancy.
	 */
	public Set<TechNode> getProblematicSwitches() {
		TreeSet<TechNode> res = new TreeSet<>(VRMisc.compareNames);
		res.addAll(getProblematicSwitches(ERedundancyMode.MAIN));
		if (project.hasRedundancy() == true) {
			res.addAll(getProblematicSwitches(ERedundancyMode.BACKUP));
		}
		return res;
	}

	/**
	 * Returns the set of problematic {@link TechFlow} with a jitter value greater
	 * than the allowed jitter value ({@code FLOW_JITTER_TOLERANCE}).
	 * 
	 * @param mode ERedundancyMode
	 * @return Set<TechFlow>
	 */
	private Set<TechFlow> getProblematicJittersFlows(ERedundancyMode mode) {
		delayUnit = WPNTechnoRequestFactory.getInstance().getDelaysUnit(project.getTechnology());
		TreeSet<TechFlow> res = new TreeSet<>(VRMisc.compareNames);
		HashMap<String, HashMap<String, Double>> mapJitters = project.getAnalysis().getResults(mode).getSinkJitters();
		for (String flowName : mapJitters.keySet()) {
			TechFlow flow = (TechFlow) project.getNetwork().getElementFromName(flowName);
			if (flow == null) {
				continue;
			}
			double jitterMax = EUnit.scaleValue(flow, "FLOW_JITTER_TOLERANCE", delayUnit);
			HashMap<String, Double> jitters = mapJitters.get(flowName);
			for (String targetNodeName : jitters.keySet()) {
				double jitter = jitters.get(targetNodeName).doubleValue();
				// A flow is added when any one target exceeds the tolerance. The set keeps it once
				// even if several targets do.
				if (jitter > jitterMax) {
					res.add(flow);
				}
			}
		}
		return res;
	}

	/**
	 * Returns flows where any target's delay exceeds the flow deadline, scaled to the technology's
	 * delay unit. Unresolved names are skipped.
	 */
	private Set<TechFlow> getProblematicDelaysFlows(ERedundancyMode mode) {
		delayUnit = WPNTechnoRequestFactory.getInstance().getDelaysUnit(project.getTechnology());
		TreeSet<TechFlow> res = new TreeSet<>(VRMisc.compareNames);
		HashMap<String, HashMap<String, Double>> mapDelays = project.getAnalysis().getResults(mode).getDelayDetailled();
		for (String flowName : mapDelays.keySet()) {
			TechFlow flow = (TechFlow) project.getNetwork().getElementFromName(flowName);
			if (flow == null) {
				continue;
			}
			double deadline = EUnit.scaleValue(flow, "FLOW_DEADLINE", delayUnit);
			HashMap<String, Double> delays = mapDelays.get(flowName);
			for (String targetNodeName : delays.keySet()) {
				double delay = delays.get(targetNodeName).doubleValue();
				if (delay > deadline) {
					res.add(flow);
				}
			}
		}
		return res;
	}

	/**
	 * Covers deadline violations only; jitter violations are not included here.
	 */
	public Set<TechFlow> getProblematicFlows() {
		TreeSet<TechFlow> res = new TreeSet<>(VRMisc.compareNames);
		res.addAll(getProblematicDelaysFlows(ERedundancyMode.MAIN));
		if (project.hasRedundancy() == true) {
			res.addAll(getProblematicDelaysFlows(ERedundancyMode.BACKUP));
		}
		return res;
	}

	/**
	 * Builds one FlowMargin per flow, shared across both modes. Its margin starts at +infinity and
	 * takes the minimum of deadline minus delay over every target in either mode. For example, a
	 * deadline of 10 with a main delay of 6 and a backup delay of 9 gives 1. The list is then
	 * sorted so the tightest flows come first.
	 */
	public ArrayList<FlowMargin> getTopLowMarginFlows() {
		delayUnit = WPNTechnoRequestFactory.getInstance().getDelaysUnit(project.getTechnology());
		ArrayList<FlowMargin> res = new ArrayList<>();
		HashMap<TechFlow, FlowMargin> mapFlowMargin = new HashMap<>();
		for (ERedundancyMode mode : new ERedundancyMode[] { ERedundancyMode.MAIN, ERedundancyMode.BACKUP }) {
			Results ress = project.getAnalysis().getResults(mode);
			if (ress == null) {
				continue;
			}
			HashMap<String, HashMap<String, Double>> mapDelays = ress.getDelayDetailled();
			for (String flowName : mapDelays.keySet()) {
				TechFlow flow = (TechFlow) project.getNetwork().getElementFromName(flowName);
				if (flow == null) {
					continue;
				}
				double deadline = EUnit.scaleValue(flow, "FLOW_DEADLINE", delayUnit);
				FlowMargin fm = mapFlowMargin.get(flow);
				if (fm == null) {
					fm = new FlowMargin(flow, Double.POSITIVE_INFINITY, deadline);
					res.add(fm);
					mapFlowMargin.put(flow, fm);
				}
				HashMap<String, Double> delays = mapDelays.get(flowName);
				for (String targetNodeName : delays.keySet()) {
					double delay = delays.get(targetNodeName).doubleValue();
					double dMin0 = deadline - delay;
					if (dMin0 < fm.getMargin()) {
						fm.setMargin(dMin0);
					}
				}
			}
		}

		res.sort(new Comparator<FlowMargin>() {
			@Override
			public int compare(final FlowMargin o1, final FlowMargin o2) {
				// Math.signum reduces the difference to -1, 0 or 1 before the int cast, so
				// fractional differences are not truncated to 0. Two margins left at +infinity
				// give NaN, which casts to 0 and compares as equal.
				return (int) Math.signum(o1.getMargin() - o2.getMargin());
			}
		});

		return res;
	}

	// ===========================================================================
	private boolean useCombined = false;
	private Results combinedMain = new Results();
	private Results combinedBackup = new Results();
	/**
	 * Maps a key from getCombinedKey to the engine option that supplied the value currently kept
	 * in the combined results.
	 */
	private HashMap<String, CalculOption> combinedAssocs = new HashMap<>();

	public Results getCombined(ERedundancyMode mode) {
		if (mode.equals(ERedundancyMode.BACKUP)) {
			return (combinedBackup);
		} else {
			return (combinedMain);
		}
	}

	/**
	 * Switches readers to combined results first, so the problem checks below run on the combined
	 * data. The loss rate is two strings. The first is the share of targets with delay or jitter
	 * problems, rounded up: 2 delay flows and 1 jitter flow over 8 targets give ceil(37.5) = 38.
	 * The second is "yes" or "no" for any overflowing switch. A flow failing both checks is
	 * counted twice. The loss rate is skipped when there are no targets, which avoids dividing by
	 * zero.
	 */
	public void nowCombined(long duration, ERedundancyMode mode) {
		useCombined = true;
		Results combined = getCombined(mode);
		if (combined.isAssigned()) {
			// ends combination:
			combined.setResultStatus("Ok (" + getDuration(duration) + ")");
			combined.setCode(Analysis.CODE_COMBINED);
			boolean pbBacklog = !getProblematicSwitches(mode).isEmpty();
			int nbPbDelays = getProblematicDelaysFlows(mode).size();
			int nbPbJitters = getProblematicJittersFlows(mode).size();
			int nbFlowsTarget = project.getNetwork().getNbTargets();
			if (nbFlowsTarget > 0) {
				String[] lossRate = new String[] {
						String.format("%.0f",
								Math.ceil(100.0 * (nbPbDelays + nbPbJitters) / nbFlowsTarget)),
						pbBacklog ? "yes" : "no" };
				combined.setLossRate(lossRate);
			}
		}
	}

	/**
	 * Durations above 2000 ms are shown in seconds with one decimal, so 2500 gives "2.5 s" while
	 * 2000 gives "2000 ms". The decimal separator follows the default locale.
	 */
	public static String getDuration(long l) {
		if (l > 2000L) {
			// sec
			float f = l / 1000.0f;
			return String.format("%.1f s", f);
		}
		// ms
		return l + " ms";
	}

	public boolean hasCombined() {
		return useCombined;
	}

	/**
	 * Empties both combined result sets and the engine tags and turns combined mode off, so
	 * getResults returns per-mode results again for the next round of combine calls.
	 */
	public void initCombined() {
		combinedAssocs.clear();
		combinedMain.clear();
		combinedBackup.clear();
		useCombined = false;
		combinedMain.setAssigned(false);
		combinedBackup.setAssigned(false);
	}

	/**
	 * Plain concatenation with no separators: mode symbol, then type, name and target. Type "D",
	 * flow "f1" and target "n2" give the symbol followed by "Df1n2".
	 */
	public String getCombinedKey(ERedundancyMode mode, String type, String name, String target) {
		return "" + mode.getSymbol() + type + name + target;
	}

	public void tagCombined(ERedundancyMode mode, String type, String name, String target,
			CalculOption preferedEngineOption) {
		combinedAssocs.put(getCombinedKey(mode, type, name, target), preferedEngineOption);
	}

	public CalculOption getTagCombined(ERedundancyMode mode, String type, String name, String target) {
		return combinedAssocs.get(getCombinedKey(mode, type, name, target));
	}

	/**
	 * Merges the current results for a mode into the combined set and does nothing when they are
	 * unassigned. It keeps the smallest delay for each flow and target and the smallest backlog
	 * for each switch and port, and tags the engine option that supplied each kept value.
	 */
	public void combine(ERedundancyMode mode, CalculOption engineOption) {
		Results results = getResults(mode);
		if (!results.isAssigned()) {
			return;
		}
		Results combined = getCombined(mode);
		// Jitters and link loads are copied only from the first assigned results merged into an
		// empty combined set; later calls do not update them.
		if (!combined.isAssigned()) {
			combined.setAssigned(true);
			combined.getSinkJitters().putAll(results.getSinkJitters());
			combined.getLinkLoad().putAll(results.getLinkLoad());
		}
		combined.setResultStatus("Ok");
		for (String flowName : results.getDelayDetailled().keySet()) {
			HashMap<String, Double> mFlow = results.getDelayDetailled().get(flowName);
			HashMap<String, Double> mComb = combined.getDelayDetailled().get(flowName);
			if (mComb == null) {
				mComb = new HashMap<>();
				combined.getDelayDetailled().put(flowName, mComb);
			}
			for (String targetName : mFlow.keySet()) {
				Double delay = mFlow.get(targetName);
				Double comb = mComb.get(targetName);
				// The comparison is strict, so on a tie the earlier engine keeps both the value
				// and its tag.
				if (delay != null && (comb == null || comb > delay)) {
					// keep only the smallest value
					mComb.put(targetName, delay);
					tagCombined(mode, "D", flowName, targetName, engineOption);
				}
			}
		}

		for (String swName : results.getQueue().keySet()) {
			HashMap<Integer, Double> mFlow = results.getQueue().get(swName);
			HashMap<Integer, Double> mComb = combined.getQueue().get(swName);
			if (mComb == null) {
				mComb = new HashMap<>();
				combined.getQueue().put(swName, mComb);
			}
			for (Integer port : mFlow.keySet()) {
				Double backlog = mFlow.get(port);
				Double comb = mComb.get(port);
				if (backlog != null && (comb == null || comb > backlog)) {
					// keep only the smallest value
					mComb.put(port, backlog);
					// Backlog tags are always stored under BOTH, whatever mode is being merged.
					tagCombined(ERedundancyMode.BOTH, "B", swName, String.valueOf(port), engineOption);
				}
			}
		}

	}

}
