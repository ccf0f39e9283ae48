/*
 * Checks the node positions computed by ReDrawNetwork on small projects built with Host. It covers
 * the spacing of linked switches, stations on rings around their switch, a matrix layout beyond
 * fifty switches, neighbours around a switch in a big network, and the final shift of the drawing
 * to (50, 50). dist is the Euclidean distance between two nodes.
 */
package fr.belsarel.wpn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.Project;

import java.util.List;

import org.junit.jupiter.api.Test;

public class ReDrawNetworkTest {

	private static double dist(TechNode a, TechNode b) {
		return Math.hypot(a.getPosX() - b.getPosX(), a.getPosY() - b.getPosY());
	}

	/** centering puts the upper-left corner of the drawing at (50, 50) */
	private static void assertCentered(Project prj) {
		List<TechNode> nodes = prj.getNetwork().getNodes();
		// Only the minima are checked, so a shift of the whole drawing would be caught while inner
		// spacing is left to the other asserts.
		assertEquals(50, nodes.stream().mapToDouble(TechNode::getPosX).min().getAsDouble(), 1e-9);
		assertEquals(50, nodes.stream().mapToDouble(TechNode::getPosY).min().getAsDouble(), 1e-9);
	}

	@Test
	void smallNetworkIsDrawnAroundItsSwitches() throws Exception {
		Project prj = Host.newProject();
		TechNode sw1 = Host.sw(prj, 1, 0, 0);
		TechNode sw2 = Host.sw(prj, 2, 0, 0);
		Host.link(prj, sw1, sw2);
		TechNode es1 = Host.station(prj, 1, sw1);
		TechNode es2 = Host.station(prj, 2, sw1);
		TechNode es3 = Host.station(prj, 3, sw2);
		TechNode alone = Host.station(prj, 4);
		ReDrawNetwork redraw = new ReDrawNetwork();
		redraw.reorganizeNetwork(prj);
		// Two linked switches are placed 240 apart.
		assertEquals(240, dist(sw1, sw2), 1e-9);
		for (TechNode es : List.of(es1, es2, es3)) {
			// Up to eight stations, the ring radius is 50, as the ring test below also shows.
			assertEquals(50, dist(es, prj.getNetwork().getSwitchForNode(es)), 1e-9);
		}
		// a node on no switch goes to (1000, 1000) of the switch grid
		TechNode origin = sw1.getPosX() < sw2.getPosX() ? sw1 : sw2;
		assertEquals(List.of(1000.0, 1000.0), List.of(alone.getPosX() - origin.getPosX(), alone.getPosY() - origin.getPosY()));
		assertCentered(prj);
		// the rings of the first layout don't change the grid of the next one
		redraw.reorganizeNetwork(prj);
		assertEquals(240, dist(sw1, sw2), 1e-9);
	}

	@Test
	void overFiftySwitchesAreDrawnAsAMatrixOfSixRows() throws Exception {
		Project prj = Host.newProject();
		// Index 0 is left unused so that sws[i] is Switch i for i from 1 to 51.
		TechNode[] sws = new TechNode[52];
		for (int i = 1; i <= 51; i++) {
			sws[i] = Host.sw(prj, i, 0, 0);
		}
		TechNode es = Host.station(prj, 1, sws[8]);
		new ReDrawNetwork().reorganizeNetwork(prj);
		// column by column, 90 apart; rows 120 apart; stations below right of their switch
		assertEquals(List.of(50.0, 50.0), List.of(sws[1].getPosX(), sws[1].getPosY()));
		assertEquals(List.of(140.0, 170.0), List.of(sws[8].getPosX(), sws[8].getPosY()));
		// With six rows, Switch 51 has index 50, so column 8 and row 2: x = 50 + 8 × 90 = 770 and
		// y = 50 + 2 × 120 = 290. The station of Switch 8 at (140, 170) lands 45 right and 60
		// below it.
		assertEquals(List.of(770.0, 290.0), List.of(sws[51].getPosX(), sws[51].getPosY()));
		assertEquals(List.of(185.0, 230.0), List.of(es.getPosX(), es.getPosY()));
	}

	@Test
	void stationsRingGrowsWithTheirNumber() throws Exception {
		Project prj = Host.newProject();
		// Eight, nine and seventeen stations must give rings of radius 50, 90 and 120; the
		// switches are 1000 apart so the rings do not meet.
		int[] counts = { 8, 9, 17 };
		double[] radius = { 50, 90, 120 };
		int lid = 0;
		for (int s = 0; s < counts.length; s++) {
			TechNode sw = Host.sw(prj, s + 1, 1000 * s, 0);
			for (int i = 0; i < counts[s]; i++) {
				Host.station(prj, ++lid, sw);
			}
		}
		new ReDrawNetwork().reorganizeStations(prj);
		for (TechNode es : prj.getNetwork().getStations()) {
			TechNode sw = prj.getNetwork().getSwitchForNode(es);
			// The lid of each switch, 1 to 3, minus one selects its expected radius.
			assertEquals(radius[Integer.parseInt(sw.getLid()) - 1], dist(es, sw), 1e-9, es.getName());
		}
	}

	@Test
	void bigNetworkPutsEveryNeighbourAroundItsSwitch() throws Exception {
		Project prj = Host.newProject();
		TechNode hub = Host.sw(prj, 1, 0, 0);
		for (int i = 2; i <= 10; i++) {
			Host.link(prj, hub, Host.sw(prj, i, 0, 0));
		}
		// A hub with nine linked switches; each one must end up 80 from the hub.
		new ReDrawNetwork().reorganizeBigNetwork(prj);
		for (TechNode sw : prj.getNetwork().getAdjacentsNodes(hub, true)) {
			assertEquals(80, dist(hub, sw), 1e-6, sw.getName());
		}
		assertCentered(prj);
		// no switch: nothing to place
		new ReDrawNetwork().reorganizeBigNetwork(Host.newProject());
	}
}
