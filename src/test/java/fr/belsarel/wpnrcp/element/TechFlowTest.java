/*
 * Tests TechFlow target handling on a fresh project with one switch and three stations. It covers
 * serialising and reading back paths, backup targets, replacing and removing targets, and the CSV
 * export.
 */
package fr.belsarel.wpnrcp.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TechFlowTest {

	private Project prj;
	private TechNode sw1, es1, es2, es3;

	/** EndSystem 1, 2 and 3 on Switch 1 */
	@BeforeEach
	void build() throws Exception {
		prj = Host.newProject();
		sw1 = Host.sw(prj, 1, 0, 0);
		es1 = Host.station(prj, 1, sw1);
		es2 = Host.station(prj, 2, sw1);
		es3 = Host.station(prj, 3, sw1);
	}

	@Test
	void pathIsSerializedAndReadBack() {
		TechFlow flow = Host.flow(prj, 1, es1);
		Host.route(flow, sw1, es2);
		String s = flow.flowPath2string();
		// Worked form: 1 target, its name, the mode, 2 nodes, their ids, then one port per node.
		assertEquals("1;EndSystem 2;MAIN;2;" + sw1.getId() + ";" + es2.getId() + ";0;0;", s);

		TechFlow copy = Host.flow(prj, 2, es1);
		copy.createPendingTarget(es2);
		// The string is read into a flow whose pending target has the same name, which then gets
		// the serialised nodes and ports.
		copy.string2flowPath(s);
		assertFalse(copy.hasPendingMain());
		assertEquals(List.of(sw1, es2), copy.getNodePathToTarget(es2, ERedundancyMode.MAIN));
		assertEquals(List.of(0, 0), copy.getNetworkTargets(es2, ERedundancyMode.MAIN).getPorts());
		assertEquals(List.of("Edge 1", "Edge 2"), copy.getEdgePathToTarget(es2, ERedundancyMode.MAIN, prj).stream()
				.map(TechEdge::getName).toList());
		// EndSystem 3 is not a target of the copy, so its edge path is empty.
		assertTrue(copy.getEdgePathToTarget(es3, ERedundancyMode.MAIN, prj).isEmpty());

		// another number of targets or nothing: the paths are kept
		TechFlow other = Host.flow(prj, 3, es1);
		other.createPendingTarget(es2);
		other.createPendingTarget(es3);
		// The string holds one target while the flow has two, so nothing is read; null is ignored
		// as well.
		other.string2flowPath(s);
		other.string2flowPath(null);
		assertEquals(List.of(es2, es3), other.getPendingTargets());
		// a path through a node no longer in the project is not read
		TechFlow lost = Host.flow(prj, 4, es1);
		lost.createPendingTarget(es2);
		// An unknown node id means the path is not read, and the target stays pending.
		lost.string2flowPath("1;EndSystem 2;MAIN;2;" + sw1.getId() + ";gone;0;0;");
		assertEquals(List.of(es2), lost.getPendingTargets());
	}

	@Test
	void backupTargetsAreAddedOncePerMainTarget() {
		TechFlow flow = Host.flow(prj, 1, es1);
		NetworkTarget main = Host.route(flow, sw1, es2);
		Host.route(flow, sw1, es3);
		// A null main target gives false, and a second backup for the same main also gives false.
		assertFalse(flow.createBackupTarget(null));
		assertTrue(flow.createBackupTarget(main));
		assertFalse(flow.createBackupTarget(main));
		NetworkTarget backup = flow.getNetworkTargets(es2, ERedundancyMode.BACKUP);
		assertEquals("Path to EndSystem 2(B)", backup.getId());
		// A new backup holds only the target through port 0 and is pending, while the main targets
		// stay routed.
		assertEquals(List.of(es2), backup.getNodes());
		assertEquals(List.of(0), backup.getPorts());
		assertTrue(flow.hasPendingBackup());
		assertFalse(flow.hasPendingMain());

		// Only EndSystem 3 lacks a backup, so one is added; a second call finds none missing. That
		// leaves two backups and four targets in BOTH.
		assertEquals(1, flow.addRedondantTargets());
		assertEquals(0, flow.addRedondantTargets());
		assertEquals(2, flow.getNetworkTargets(ERedundancyMode.BACKUP).size());
		assertEquals(4, flow.getNetworkTargets(ERedundancyMode.BOTH).size());
	}

	@Test
	void targetsAreReplacedOnlyWithAMatchingPathAndRemovedWithTheirBackup() {
		TechFlow flow = Host.flow(prj, 1, es1);
		ArrayList<TechNode> nodes = new ArrayList<TechNode>(List.of(sw1, es3));
		// An empty path, or one whose port count differs from its node count, gives no target.
		assertNull(flow.createTarget(new ArrayList<TechNode>(), new ArrayList<Integer>(), ERedundancyMode.MAIN));
		assertNull(flow.createTarget(nodes, new ArrayList<Integer>(List.of(0)), ERedundancyMode.MAIN));
		// Replacing a target the flow does not have yet returns null.
		assertNull(flow.replaceTarget(es3, nodes, new ArrayList<Integer>(List.of(0)), ERedundancyMode.MAIN));

		NetworkTarget routed = Host.route(flow, sw1, es2);
		NetworkTarget pending = flow.createPendingTarget(es3);
		assertEquals(List.of(es3), flow.getPendingTargets());
		assertEquals(List.of(es2), flow.getNonPendingTargets());
		// A replacement must match the mode of the existing target: BACKUP fails, while MAIN
		// updates the pending object in place.
		assertNull(flow.replaceTarget(es3, nodes, new ArrayList<Integer>(List.of(2, 0)), ERedundancyMode.BACKUP));
		assertSame(pending, flow.replaceTarget(es3, nodes, new ArrayList<Integer>(List.of(2, 0)), ERedundancyMode.MAIN));
		assertEquals(nodes, pending.getNodes());
		assertEquals(List.of(2, 0), pending.getPorts());

		flow.createBackupTarget(routed);
		// Removing the routed target also removes its backup, leaving only EndSystem 3.
		flow.removeTarget(routed);
		assertEquals(List.of(es3), flow.getTargets());
		flow.makeAllTargetsPending();
		assertTrue(flow.hasPendingMain());
	}

	@Test
	void csvListsEachTargetOnce() {
		TechFlow flow = Host.flow(prj, 1, es1);
		Host.route(flow, sw1, es2);
		flow.createPendingTarget(es3);
		String[] lines = flow.toCSV().split("\n");
		String header = flow.toCSVHeader();
		// The flow line has as many fields as the header and ends with the target count and the
		// source name.
		assertTrue(header.endsWith(";targets number;source"), header);
		assertEquals(header.split(";").length, lines[0].split(";").length);
		assertTrue(lines[0].endsWith(";2;EndSystem 1"), lines[0]);
		// each property under its own key id, with its own value
		List<Property> props = flow.getProperties();
		assertEquals(props.stream().map(Property::getKey_id).toList(), List.of(header.split(";")).subList(0, props.size()));
		assertEquals(props.stream().map(Property::getValue).toList(), List.of(lines[0].split(";", -1)).subList(0, props.size()));
		// Each target line holds a two-digit number, the first switch of its path or ??? while
		// pending, and the target name.
		assertEquals(List.of("01;Switch 1;EndSystem 2", "02;???;EndSystem 3"), List.of(lines).subList(1, lines.length));
	}
}
