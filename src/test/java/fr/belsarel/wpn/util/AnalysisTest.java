/*
 * Runs the Native engine on the sample archive and checks what Analysis derives from the results:
 * averages and medians, margins against deadlines and buffers, the combination of several runs,
 * and the frequency tables of Results. analysed() boots the host, loads the archive with the
 * test's temp directory, optionally changes one property of one element and launches the main
 * analysis. The helpers delays() and assertClasses() recompute the expected values from the raw
 * results, so the checks do not depend on fixed numbers from the engine.
 */
package fr.belsarel.wpn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpn.calcul.services.CalculOption;
import fr.belsarel.wpn.calcul.services.WPNCalculRequestFactory;
import fr.belsarel.wpnbasic.results.Results;
import fr.belsarel.wpnbasic.util.Activator;
import fr.belsarel.wpnbasic.util.Pair;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNetwork;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.prefs.PreferencePageGlobal;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.prefs.Preferences;

/**
 * Summary, combination and distributions of the results of the Native engine
 * on the sample project
 */
public class AnalysisTest {

	private static final String SAMPLE = "examples/sample.zip";

	@TempDir
	Path tmp;

	/**
	 * The first option listed for "Native"; its code drives each launch, and the same object is
	 * passed to combine.
	 */
	private static CalculOption option() {
		return WPNCalculRequestFactory.getInstance().getAvailableOptions("Native").get(0);
	}

	/**
	 * With a null element name the project is analysed as loaded; key and value are passed
	 * unchanged to setValue.
	 */
	private Project analysed(String elementName, String key, String value) throws Exception {
		Host.boot();
		CoreImport ci = new CoreImport();
		assertTrue(ci.load(SAMPLE, tmp.toString()));
		Project prj = ci.getProject();
		if (elementName != null) {
			prj.getNetwork().getElementFromName(elementName).setValue(key, value);
		}
		assertTrue(prj.getAnalysis().launchSimpleMainAnalysis("Native", option().getCode()));
		return prj;
	}

	/**
	 * Flattens the delays of every flow and target into one ascending list; the sample gives four
	 * values.
	 */
	private static ArrayList<Double> delays(Results results) {
		ArrayList<Double> res = new ArrayList<Double>();
		for (HashMap<String, Double> perTarget : results.getDelayDetailled().values()) {
			res.addAll(perTarget.values());
		}
		// A null comparator sorts in natural order.
		res.sort(null);
		return res;
	}

	@Test
	void summarizesTheAnalysisOfAnArchive() throws Exception {
		Host.boot();
		Analysis analysis = new Analysis(SAMPLE);
		assertFalse(analysis.hasResults());
		assertTrue(analysis.launchSimpleMainAnalysis("Native", option().getCode()));
		assertTrue(analysis.hasResults());
		ArrayList<Double> delays = delays(analysis.getResults(ERedundancyMode.MAIN));
		assertEquals(4, delays.size());
		assertEquals(delays.stream().mapToDouble(d -> d).average().getAsDouble(), analysis.getAvgDelay(), 1e-3);
		// With four sorted delays the median is the one at index 2, the upper of the two middle
		// values: for [1, 2, 3, 4] it is 3.
		assertEquals(delays.get(2), analysis.getMedDelay(), 1e-3);
		assertTrue(analysis.getAvgBacklog() > 0 && analysis.getMedBacklog() > 0);
		assertTrue(analysis.getProblematicFlows().isEmpty());
		assertTrue(analysis.getProblematicSwitches().isEmpty());
		// The smallest backlog margin on the sample must stay under 65536.
		assertTrue(analysis.getMinMarginBacklog() < 65536);
	}

	@Test
	void marginsTellTheFlowsPastTheirDeadlineAndTheSwitchesPastTheirBuffer() throws Exception {
		// the multicast Flow 2: a deadline of 0.5 ms is missed on one target only
		Project prj = analysed("Flow 2", "FLOW_DEADLINE", "0.5");
		Analysis analysis = prj.getAnalysis();
		TechNetwork network = prj.getNetwork();
		Map<String, Double> flow2 = analysis.getResults(ERedundancyMode.MAIN).getDelayDetailled().get("Flow 2");
		// The deadline is set in ms while delays are in µs, so 0.5 ms is compared against 500.
		double worst = Math.max(flow2.get("EndSystem 3"), flow2.get("EndSystem 4"));
		assertTrue(Math.min(flow2.get("EndSystem 3"), flow2.get("EndSystem 4")) < 500 && worst > 500);
		// The margin is deadline minus delay: a worst delay of 520 gives −20.
		assertEquals(500 - worst, analysis.getMinMarginDelay(), 1e-3);
		assertEquals(Set.of(network.getElementFromName("Flow 2")), analysis.getProblematicFlows());
		List<FlowMargin> margins = analysis.getTopLowMarginFlows();
		// Three flows of lowest margin, the smallest first, with the others in ascending order.
		assertEquals(3, margins.size());
		assertEquals("Flow 2", margins.get(0).getFlow().getName());
		assertEquals(500 - worst, margins.get(0).getMargin(), 1e-3);
		assertTrue(margins.get(1).getMargin() <= margins.get(2).getMargin());


		// An output buffer of 100 on Switch 2 is below its backlog, so it becomes problematic and
		// the minimal backlog margin goes negative.
		prj = analysed("Switch 2", "NODE_OUT_BUFFER", "100");
		assertEquals(Set.of(prj.getNetwork().getElementFromName("Switch 2")), prj.getAnalysis().getProblematicSwitches());
		assertTrue(prj.getAnalysis().getMinMarginBacklog() < 0);
	}

	@Test
	void combinesTheSmallestResultsOfSeveralRuns() throws Exception {
		// A maximal payload of 1471 makes Flow 2 large, so Flow 1 waits longer behind it in this
		// first run.
		Project prj = analysed("Flow 2", "FLOW_PAY_LOAD_SIZE_MAX", "1471");
		Analysis analysis = prj.getAnalysis();
		CalculOption option = option();
		// initCombined must run before the first combine so that the combined results start empty.
		analysis.initCombined();
		analysis.combine(ERedundancyMode.MAIN, option);
		double large = analysis.getResults(ERedundancyMode.MAIN).getDelayDetailled().get("Flow 1").get("EndSystem 3");

		// a second run with a smaller Flow 2: Flow 1 waits less
		TechFlow flow2 = (TechFlow) prj.getNetwork().getElementFromName("Flow 2");
		flow2.setValue("FLOW_PAY_LOAD_SIZE_MAX", "100");
		// A deadline of 0.01 ms, that is 10 µs, which the second run is meant to miss for Flow 2.
		flow2.setValue("FLOW_DEADLINE", "0.01");
		assertTrue(analysis.launchSimpleMainAnalysis("Native", option().getCode()));
		double small = analysis.getResults(ERedundancyMode.MAIN).getDelayDetailled().get("Flow 1").get("EndSystem 3");
		assertTrue(small < large);
		analysis.combine(ERedundancyMode.MAIN, option);
		// 2500 is shown as "2.5 s" in the result status of the combined results.
		analysis.nowCombined(2500, ERedundancyMode.MAIN);

		assertTrue(analysis.hasCombined());
		Results combined = analysis.getResults(ERedundancyMode.MAIN);
		assertSame(analysis.getCombined(ERedundancyMode.MAIN), combined);
		// Combining keeps the smaller of the two delays, here the one from the second run.
		assertEquals(small, combined.getDelayDetailled().get("Flow 1").get("EndSystem 3"));
		// The tag records which option gave the kept value; "D" is used as the kind for delays.
		assertSame(option, analysis.getTagCombined(ERedundancyMode.MAIN, "D", "Flow 1", "EndSystem 3"));
		assertEquals(Analysis.CODE_COMBINED, combined.getCode());
		assertEquals("Ok (2.5 s)", combined.getResultStatus());
		// flows past their deadline (Flow 2) over the 4 targets
		assertEquals(25.0, combined.getLossRateValue());
		assertEquals("no", combined.getLossRateText());

		// Calling initCombined again discards the combination: no combined results remain and the
		// MAIN slot is unassigned.
		analysis.initCombined();
		assertFalse(analysis.hasCombined());
		assertFalse(analysis.getCombined(ERedundancyMode.MAIN).isAssigned());
	}

	/**
	 * Sum of the counts over all classes, which must equal the number of values distributed.
	 */
	private static int total(TreeMap<?, Integer> freqs) {
		return freqs.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** each class counts the values above the limit of the class before, up to its own limit */
	private static void assertClasses(TreeMap<Double, Integer> freqs, List<Double> values) {
		// The first class has no lower bound, so the smallest value is counted in it.
		double low = Double.NEGATIVE_INFINITY;
		for (Map.Entry<Double, Integer> freq : freqs.entrySet()) {
			double from = low, to = freq.getKey();
			// The 1e-9 slack keeps a value equal to a computed limit inside its class: with limits
			// 10 and 20, the class 20 counts values in (10, 20].
			assertEquals(values.stream().filter(v -> v > from && v <= to + 1e-9).count(), (long) freq.getValue());
			low = to;
		}
	}

	@Test
	void distributesTheResults() throws Exception {
		Project prj = analysed(null, null, null);
		Results results = prj.getAnalysis().getResults(ERedundancyMode.MAIN);
		TreeMap<Double, Integer> delays = results.getDelaysFrequencies();
		// Ten classes by default; the four delays are all counted, and the last class, whose limit
		// is the largest delay, holds two of them.
		assertEquals(10, delays.size());
		assertEquals(4, total(delays));
		assertEquals(2, delays.lastEntry().getValue());
		assertEquals(delays(results).get(3), delays.lastKey(), 1e-6);
		assertClasses(delays, delays(results));
		assertEquals(4, total(results.getJittersFrequencies()));
		// 5 edges, both directions
		assertEquals(10, total(results.getUsageFrequencies(prj)));
		ArrayList<Double> usages = new ArrayList<Double>();
		for (Map.Entry<String, Pair<Double>> load : results.getLinkLoad().entrySet()) {
			// Edge 3 runs at 1Gbps, the others at 100Mbps
			double capacity = load.getKey().equals("Edge 3") ? 1e9 : 1e8;
			// Load as a percentage of the edge capacity: 5e6 on a 100Mbps edge gives 5.
			usages.add(100 * load.getValue().getFirst() / capacity);
			usages.add(100 * load.getValue().getSecond() / capacity);
		}
		// Usage classes are checked against the loads in both directions of every edge, 10 values
		// in all.
		assertClasses(results.getUsageFrequencies(prj), usages);
		// switch ports used: Switch 1 towards Switch 2 and EndSystem 1, Switch 2 towards EndSystems 3, 4 and Switch 1
		assertEquals(5, total(results.getBacklogFrequencies(prj)));
		ArrayList<Double> backlogs = new ArrayList<Double>();
		for (HashMap<Integer, Double> perPort : results.getQueue().values()) {
			backlogs.addAll(perPort.values());
		}
		assertClasses(results.getBacklogFrequencies(prj), backlogs);
		// Counts are keyed by the priority class names declared for AFDX.
		assertEquals(Map.of("High", 1, "Low", 2), results.getPriorityFrequencies(prj));

		// delay per port, consolidated over priorities
		double port = results.getDelayPerPort("Switch 1", 2);
		assertTrue(port > 16);
		// The two-argument form equals the OUT direction with priority −1, the consolidated value.
		assertEquals(port, results.getDelayPerPort("Switch 1", 2, Results.OUT, -1));
		// Port 1 of Switch 1 has no delay, which is reported as NaN rather than 0.
		assertTrue(Double.isNaN(results.getDelayPerPort("Switch 1", 1)));
		assertEquals(0.0, results.getLossRateValue());
		assertEquals("no", results.getLossRateText());

		// the number of classes is a preference of the core plug-in
		Preferences prefs = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		// The preference is removed in finally, so other tests see the default of ten classes
		// again.
		prefs.putInt(PreferencePageGlobal.REPORT_FREQ_NB, 4);
		try {
			assertEquals(4, results.getDelaysFrequencies().size());
		} finally {
			prefs.remove(PreferencePageGlobal.REPORT_FREQ_NB);
		}
	}
}
