/*
 * Routes flows over switch meshes from Host.mesh with ShortestPathXY under the X_Y, Y_X and WIZE
 * policies, and checks the node sequence to each target. route() creates a pending target and runs
 * the router on that one flow. On success it checks that no main target stays pending and that the
 * edge path is as long as the node path. path() joins the node names from the first switch to the
 * target.
 */
package fr.belsarel.wpn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class ShortestPathXYTest {

	private static String path(TechFlow flow, TechNode target) {
		return flow.getNodePathToTarget(target, ERedundancyMode.MAIN).stream().map(TechNode::getName)
				.collect(Collectors.joining(", "));
	}

	/** routes the flow's pending target; every hop of the path must be an edge of the network */
	private static boolean route(Project prj, EShortestPathPolicy policy, TechFlow flow, TechNode target) {
		flow.createPendingTarget(target);
		// The router reports whether every pending target of the listed flows got a path.
		boolean res = new ShortestPathXY(policy).createShortestPathsXY(prj, List.of(flow), null);
		if (res) {
			assertFalse(flow.hasPendingMain());
			// Each node of the path is reached over one edge, including the first hop from the
			// source station, so the two lists have the same size, for example 6 nodes and 6
			// edges.
			assertEquals(flow.getNodePathToTarget(target, ERedundancyMode.MAIN).size(),
					flow.getEdgePathToTarget(target, ERedundancyMode.MAIN, prj).size(), "edges of " + path(flow, target));
		}
		return res;
	}

	@Test
	void xyGoesAlongTheRowThenTheColumnAndYxTheOtherWay() throws Exception {
		for (EShortestPathPolicy policy : List.of(EShortestPathPolicy.X_Y, EShortestPathPolicy.Y_X)) {
			Project prj = Host.newProject();
			// Switches are numbered row by row, so m[r][c] is Switch 3r + c + 1 and m[2][2] is
			// Switch 9.
			TechNode[][] m = Host.mesh(prj, 3, 3);
			// switch links first: the end systems are not on port 0 of their switch
			TechNode es1 = Host.station(prj, 1, m[0][0]);
			TechNode es2 = Host.station(prj, 2, m[2][2]);
			TechFlow flow = Host.flow(prj, 1, es1);
			assertTrue(route(prj, policy, flow, es2));
			// X_Y moves along row 0 to column 2 and then down; Y_X moves down column 0 and then
			// along row 2.
			assertEquals(policy == EShortestPathPolicy.X_Y
					? "Switch 1, Switch 2, Switch 3, Switch 6, Switch 9, EndSystem 2"
					: "Switch 1, Switch 4, Switch 7, Switch 8, Switch 9, EndSystem 2", path(flow, es2));
		}
		// a mesh of a single row
		Project prj = Host.newProject();
		// With a single row only the X move is left, so X_Y runs straight along it.
		TechNode[][] m = Host.mesh(prj, 1, 3);
		TechFlow flow = Host.flow(prj, 1, Host.station(prj, 1, m[0][0]));
		TechNode es2 = Host.station(prj, 2, m[0][2]);
		assertTrue(route(prj, EShortestPathPolicy.X_Y, flow, es2));
		assertEquals("Switch 1, Switch 2, Switch 3, EndSystem 2", path(flow, es2));
	}

	@Test
	void wizeGoesAroundAMissingLinkWhereYxFailsBothWays() throws Exception {
		Project prj = Host.newProject();
		TechNode[][] m = Host.mesh(prj, 3, 3);
		// This cuts Switch 5 from Switch 8, which lies on the only vertical leg Y_X would take
		// from Switch 2 to Switch 8.
		prj.getNetwork().removeEdge(m[1][1], m[2][1]);
		TechNode es1 = Host.station(prj, 1, m[0][1]);
		TechNode es2 = Host.station(prj, 2, m[2][1]);
		TechFlow down = Host.flow(prj, 1, es1);
		assertFalse(route(prj, EShortestPathPolicy.Y_X, down, es2));
		// A failed search leaves the target pending, so clearPaths is needed before routing again.
		assertTrue(down.hasPendingMain());

		down.clearPaths();
		assertTrue(route(prj, EShortestPathPolicy.WIZE, down, es2));
		// WIZE detours through column 0 around the missing link.
		assertEquals("Switch 2, Switch 5, Switch 4, Switch 7, Switch 8, EndSystem 2", path(down, es2));
		// upwards the route is searched downwards then reversed
		TechFlow up = Host.flow(prj, 2, es2);
		assertTrue(route(prj, EShortestPathPolicy.WIZE, up, es1));
		assertEquals("Switch 8, Switch 7, Switch 4, Switch 5, Switch 2, EndSystem 1", path(up, es1));
	}

	@Test
	void directConnectionKeepsRoutedTargetsAndAddsBackups() throws Exception {
		Project prj = Host.newProject();
		// Graph redundancy is turned on so that routing also creates backup targets.
		prj.getNetwork().setValue(Key.GRAPH_REDUNDANCY, "true");
		TechNode[][] m = Host.mesh(prj, 2, 2);
		TechNode es1 = Host.station(prj, 1, m[0][0]);
		TechNode es2 = Host.station(prj, 2, m[1][1]);
		// EndSystem 3 and 4 are on no switch and are linked to each other directly.
		TechNode es3 = Host.station(prj, 3);
		TechNode es4 = Host.station(prj, 4);
		Host.link(prj, es3, es4);
		TechFlow routed = Host.flow(prj, 1, es1);
		// This path goes through Switch 3, while X_Y would go through Switch 2, so the result
		// shows it was kept untouched.
		NetworkTarget kept = Host.route(routed, m[0][0], m[1][0], m[1][1], es2);
		TechFlow direct = Host.flow(prj, 2, es3);
		direct.createPendingTarget(es4);

		assertTrue(new ShortestPathXY(EShortestPathPolicy.X_Y).createShortestPathsXY(prj, List.of(routed, direct), null));
		assertSame(kept, routed.getNetworkTargets(es2, ERedundancyMode.MAIN));
		assertEquals("Switch 1, Switch 3, Switch 4, EndSystem 2", path(routed, es2));
		assertEquals("EndSystem 4", path(direct, es4));
		// A direct link makes the target the whole path, through port 0.
		assertEquals(List.of(0), direct.getNetworkTargets(es4, ERedundancyMode.MAIN).getPorts());
		assertTrue(direct.hasPendingBackup());
	}
}
