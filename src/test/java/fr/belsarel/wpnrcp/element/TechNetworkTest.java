/*
 * Builds small networks on a Project through the Host helpers and checks how TechNetwork edits and
 * answers queries about them. The first test is one long scenario: each block relies on the nodes,
 * edges, flows and values left by the blocks before it, so reordering steps changes the expected
 * results. The second test covers removal with confirmation. A real SWT Display runs a timer that
 * answers every open shell, either closing it to cancel or pressing its default button to accept,
 * while the blocking remove call waits.
 */
package fr.belsarel.wpnrcp.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Ids;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

public class TechNetworkTest {

	@Test
	void editsAndQueriesANetworkBuiltThroughTheTechnology() throws Exception {
		Project prj = Host.newProject();
		TechNetwork network = prj.getNetwork();
		TechNode es1 = Host.station(prj, 1);
		TechNode es2 = Host.station(prj, 2);
		TechNode es3 = Host.station(prj, 3);
		TechNode sw1 = Host.sw(prj, 1, 0, 0);
		TechNode sw2 = Host.sw(prj, 2, 0, 0);
		Host.link(prj, es1, sw1);
		Host.link(prj, sw1, sw2);
		Host.link(prj, sw2, es2);
		Host.link(prj, es3, sw2);
		assertEquals("EndSystem 1", es1.getName());
		assertEquals("Switch 2", sw2.getName());
		// These ids are checked only after all five nodes and four links exist, so adding or
		// dropping a Host call above shifts the expected values.
		Ids ids = network.getUniqueId(ElementType.EDGE);
		assertEquals("10", ids.getGid());
		assertEquals("5", ids.getLid());

		// edges on free ports; an end system has one port only
		TechEdge sw2es3 = network.getEdgeBi(sw2, es3);
		assertEquals("2", sw2es3.getPortTarget());
		// es1's single port is already taken by its link to sw1, so no edge is created and null
		// comes back.
		assertNull(network.createEdge(es1, sw2));
		// Asking again for an existing pair returns the edge already there instead of a duplicate.
		assertSame(sw2es3, network.createEdge(sw2, es3));
		assertEquals("3", network.getNextFreePort(sw2, ERedundancyMode.MAIN));
		assertNull(network.getNextFreePort(es1, ERedundancyMode.MAIN));

		// f1 goes from es1 through sw1 and sw2 to es2, f2 from es3 through sw2 to es2, and flow 3
		// from es2 back to es3.
		TechFlow f1 = Host.flow(prj, 1, es1);
		Host.route(f1, sw1, sw2, es2);
		TechFlow f2 = Host.flow(prj, 2, es3);
		Host.route(f2, sw2, es2);
		Host.route(Host.flow(prj, 3, es2), sw2, es3);

		// look-ups
		assertSame(sw1, network.getElementFromId(sw1.getId()));
		assertSame(f2, network.getElementFromName("Flow 2", TechFlow.class));
		// Name look-up is filtered by class, so the same name asked as a TechNode finds nothing.
		assertNull(network.getElementFromName("Flow 2", TechNode.class));
		// The compact string carries the edge direction, so after reverse() only the swapped form
		// matches. The second reverse() restores the direction for the steps below.
		assertSame(sw2es3, network.getElementFromCompactString("Edge 4 (EndSystem 3->Switch 2)"));
		sw2es3.reverse();
		assertSame(sw2es3, network.getElementFromCompactString("Edge 4 (Switch 2->EndSystem 3)"));
		sw2es3.reverse();
		// es1 is not a neighbour of sw2 but is reached through sw1, so connected stations cover
		// the whole switched part.
		assertEquals(Set.of(es1, es2, es3), network.getConnectedStations(sw2));
		assertSame(sw2, network.getSwitchForNode(es3));
		// f1 and f2 both leave sw2 towards es2. Flow 3 crosses that link the other way and is not
		// counted.
		assertEquals(Set.of(f2), network.getContentionFlows(f1));
		// With the default capacity the edge gives 100000000. Lowering sw2 to 10Mbps brings the
		// edge's worst capacity down to 10000000.
		assertEquals(100000000L, sw2es3.getWorstCapacity(prj));
		sw2.setValue(Key.TRANS_CAPACITY, "10Mbps");
		assertEquals(10000000L, sw2es3.getWorstCapacity(prj));

		// clone, change, restore
		sw1.setValue("NODE_TECH_LATENCY", "20");
		TechNetwork copy = network.clone();
		// Index 3 is sw1, the fourth node created, and the clone carries its custom latency.
		assertEquals("20", copy.getNodes().get(3).getValue("NODE_TECH_LATENCY"));
		assertEquals(network.getNodes().size(), copy.getNodes().size());
		assertEquals(f1.getNetworkTargets().get(0).getNodes(), copy.getFlows().get(0).getNetworkTargets().get(0).getNodes());
		f1.setValue(Key.FLOW_PERIOD, "8");
		es1.setName("Renamed");
		sw1.setValue("NODE_TECH_LATENCY", "99");
		// restValues brings back the values held when the clone was taken: latency 20, period 1
		// and the original name all come back.
		network.restValues();
		assertEquals("20", sw1.getValue("NODE_TECH_LATENCY"));
		assertEquals("1", f1.getValue(Key.FLOW_PERIOD));
		assertEquals("EndSystem 1", es1.getName());

		// removing a node removes its edges, then the flows left without target
		assertTrue(network.removeNode(sw1, false));
		assertEquals(2, network.getEdges().size());
		assertEquals(List.of(f2, network.getFlows().get(1)), network.getFlows());
		assertFalse(network.removeNode(sw1, false));
		assertTrue(network.removeFlow(f2));
		assertFalse(network.removeFlow(f2));
	}

	@Test
	void removingWithConfirmationShowsTheDialogAndCancelAborts() throws Exception {
		Project prj = Host.newProject();
		TechNode sw = Host.sw(prj, 1, 0, 0);
		TechNode es1 = Host.station(prj, 1, sw);
		TechNode es2 = Host.station(prj, 2, sw);
		Host.route(Host.flow(prj, 1, es1), sw, es2);
		Display display = new Display();
		try {
			// Single-element arrays let the anonymous timer task update the count and the answer
			// mode.
			int[] dialogs = { 0 };
			boolean[] ok = { false };
			Runnable answerDialogs = new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						dialogs[0]++;
						if (ok[0]) {
							shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						} else {
							shell.close();
						}
					}
					// The task re-arms itself every 100 ms, so each dialog opened while a remove
					// call blocks gets answered.
					display.timerExec(100, this);
				}
			};
			display.timerExec(100, answerDialogs);
			TechNetwork network = prj.getNetwork();
			TechEdge edge = network.getEdgeBi(sw, es2);
			// Cancel keeps the edge and the flow on it, then the node and its edges
			assertFalse(network.removeEdge(edge, true));
			assertFalse(network.removeNode(sw, true));
			assertEquals(2, network.getEdges().size());
			assertEquals(1, network.getFlows().size());
			ok[0] = true;
			// Once confirmed, removing the edge also removes the flow routed over it.
			assertTrue(network.removeEdge(edge, true));
			assertTrue(network.getFlows().isEmpty());
			assertTrue(network.removeNode(sw, true));
			assertTrue(network.getEdges().isEmpty());
			// Four remove calls asked for confirmation, so four dialogs were answered.
			assertEquals(4, dialogs[0]);
		} finally {
			// Disposing in finally frees the display even when an assertion fails.
			display.dispose();
		}
	}
}
