/*
 * Runs the native calculation engine on a three-node AFDX network. The tests check the engine's
 * registration, hand-worked worst-case delay, backlog and jitter, the failure on an overloaded
 * port, the exceptions for a bad engine or option code, and the link loads in each direction. Each
 * test builds its own project through network(), which boots the host once through Host. The
 * option code is always the first one the engine offers.
 */
package fr.belsarel.wpn.nc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpn.calcul.services.CalculOption;
import fr.belsarel.wpn.calcul.services.WPNCalculRequestFactory;
import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpn.util.ComputeLinkLoad;
import fr.belsarel.wpn.util.WoPANetsException;
import fr.belsarel.wpnbasic.results.Results;
import fr.belsarel.wpnbasic.util.Pair;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The native engine through the host: one flow EndSystem 1 -> Switch 1 ->
 * EndSystem 2 at 100Mbps, the second edge drawn from EndSystem 2 to the switch
 */
public class NativeEngineTest {

	private static final String AFDX = "AFDX";

	private static Project network() throws Exception {
		Project prj = Host.newProject();
		WPNTechnoRequestFactory f = WPNTechnoRequestFactory.getInstance();
		TechNode es1 = f.createStation(AFDX, "1", "1", 0, 0, "100Mbps", prj);
		TechNode sw = f.createSwitch(AFDX, "2", "1", 100, 0, "100Mbps", prj);
		TechNode es2 = f.createStation(AFDX, "3", "2", 200, 0, "100Mbps", prj);
		// Edge 2 runs from EndSystem 2 to the switch, so the flow crosses it in reverse and its
		// load appears as the second value of the pair.
		TechEdge e1 = f.createEdge(AFDX, "4", "1", es1, sw, "0", "0", "100Mbps", prj);
		TechEdge e2 = f.createEdge(AFDX, "5", "2", es2, sw, "0", "1", "100Mbps", prj);
		TechFlow flow = f.createFlow(AFDX, "6", "1", es1, prj);
		// Only the minimum payload changes. The maximum keeps its default of 1000, which gives the
		// 1067-byte and 167-byte frames below, each 67 bytes over its payload.
		flow.setValue(Key.FLOW_PAY_LOAD_SIZE_MIN.toString(), "100");
		prj.getNetwork().addNode(es1);
		prj.getNetwork().addNode(sw);
		prj.getNetwork().addNode(es2);
		prj.getNetwork().addEdge(e1);
		prj.getNetwork().addEdge(e2);
		prj.getNetwork().addFlow(flow);
		// The two 0 ports are the switch's port on edge 4 and EndSystem 2's port on edge 5.
		flow.createTarget(new ArrayList<TechNode>(List.of(sw, es2)), new ArrayList<Integer>(List.of(0, 0)),
				ERedundancyMode.MAIN);
		return prj;
	}

	private static int code() {
		return WPNCalculRequestFactory.getInstance().getAvailableOptions("Native").get(0).getCode();
	}

	@Test
	void calculationEngines() throws Exception {
		Project prj = network();
		WPNCalculRequestFactory f = WPNCalculRequestFactory.getInstance();
		assertEquals("Native", f.getCalculationEngines().get(0));
		assertTrue(f.getCalculationEngines(AFDX).contains("Native"));
		CalculOption option = f.getAvailableOptions("Native").get(0);
		assertEquals(option.getName(), f.getCalculTitle("Native", option.getCode()));
		// null means there is no compatibility issue; setting the other project's technology to
		// TSN must produce one.
		assertNull(f.getPossibleCompatibilityIssue("Native", prj));
		Project other = Host.newProject();
		other.getNetwork().setValue(Key.TECHNOLOGY, "TSN");
		assertNotNull(f.getPossibleCompatibilityIssue("Native", other));
		assertTrue(prj.getAnalysis().launchSimpleMainAnalysis("Native", option.getCode()));
		assertTrue(f.getCalculusErrors("Native").isEmpty());
	}

	@Test
	void worstCaseAnalysis() throws Exception {
		Project prj = network();
		assertTrue(prj.getAnalysis().launchSimpleMainAnalysis("Native", code()));
		Results res = prj.getAnalysis().getResults(ERedundancyMode.MAIN);
		// frame 1067 bytes = 8536 bits every 1 ms: rate 8.536 Mb/s
		// end system port: 8536 / 100e6 s = 85.36 us
		// switch port: burst 8536 + 8.536e6 x 85.36e-6 = 9264.63296 bits,
		// delay 60 + 92.6463296 = 152.6463296 us, backlog 9264.63296 + 8.536e6 x 60e-6 = 9776.79296 bits
		double delay = 85.36 + 152.6463296;
		// 85.36 + 152.6463296 gives 238.0063296 us end to end.
		assertEquals(delay, res.getDelayDetailled().get("Flow 1").get("EndSystem 2"), 1E-3);
		// Port 1 is the switch's port on edge 5, the one leading to EndSystem 2.
		assertEquals(152.6463296, res.getDelayPerPort("Switch 1", 1, Results.OUT, -1), 1E-3);
		// The backlog is stored in bytes: 9776.79296 bits / 8 = 1222.09912.
		assertEquals(9776.79296 / 8, res.getQueue().get("Switch 1").get(1), 1E-3);
		// min frame 167 bytes = 1336 bits without queuing: 13.36 + 60 + 13.36 us
		assertEquals(delay - 86.72, res.getSinkJitters().get("Flow 1").get("EndSystem 2"), 1E-3);
		assertEquals("0", res.getLossRate()[0]);
		assertEquals("no", res.getLossRate()[1]);
		// An unknown engine or option code throws WoPANetsException instead of returning false.
		assertThrows(WoPANetsException.class, () -> prj.getAnalysis().launchSimpleMainAnalysis("Unknown", code()));
		assertThrows(WoPANetsException.class, () -> prj.getAnalysis().launchSimpleMainAnalysis("Native", -1));
	}

	@Test
	void overloadedPort() throws Exception {
		Project prj = network();
		// 8536 bits every 0.05 ms: 170.72 Mb/s on 100Mbps
		prj.getNetwork().getFlows().get(0).setValue(Key.FLOW_PERIOD.toString(), "0.05");
		// A load above the port's capacity makes the launch return false and leaves errors to
		// read.
		assertFalse(prj.getAnalysis().launchSimpleMainAnalysis("Native", code()));
		assertFalse(WPNCalculRequestFactory.getInstance().getCalculusErrors("Native").isEmpty());
	}

	@Test
	void linkLoads() throws Exception {
		Project prj = network();
		// 8536 bits every 1 ms (the period is scaled by a float factor)
		HashMap<String, Pair<Double>> loads = new ComputeLinkLoad(prj).doCompute(false);
		// The first value is the load in the edge's source-to-target direction, and the second is
		// the load in the reverse direction.
		assertEquals(8.536e6, loads.get("Edge 1").getFirst(), 1.0);
		assertEquals(0.0, loads.get("Edge 1").getSecond(), 1E-3);
		assertEquals(0.0, loads.get("Edge 2").getFirst(), 1E-3);
		assertEquals(8.536e6, loads.get("Edge 2").getSecond(), 1.0);
	}
}
