/*
 * Checks the XML importer-exporter through its factory. One test builds a small AFDX star with a
 * multicast flow, saves it, loads it into a fresh Project and compares every node, every edge and
 * the flow by id. The other test writes a file with an unknown property and an edge to a missing
 * node, then checks that both appear in the import log while load still succeeds. Each load comes
 * after prologImport, and the factory is used only after Host has booted the framework.
 */
package fr.belsarel.wpn.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpn.io.services.WPNInOutRequestFactory;
import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML import/export plugin, through WPNInOutRequestFactory
 */
public class XmlInOutTest {

	private static final String IO = "XML";

	/**
	 * JUnit gives each test its own temporary folder, so the saved files never clash.
	 */
	@TempDir
	File dir;

	@Test
	void saveThenLoadGivesTheSameModel() throws Exception {
		Project prj = Host.newProject();
		WPNTechnoRequestFactory techno = WPNTechnoRequestFactory.getInstance();
		// Each node has its own position, so the copied positions checked below cannot match by
		// chance.
		TechNode es1 = techno.createStation("AFDX", "1", "1", 10, 20, "100Mbps", prj);
		TechNode es2 = techno.createStation("AFDX", "2", "2", 30, 40, "100Mbps", prj);
		TechNode es3 = techno.createStation("AFDX", "3", "3", 50, 60, "100Mbps", prj);
		TechNode sw = techno.createSwitch("AFDX", "4", "1", 70, 80, "100Mbps", prj);
		for (TechNode node : List.of(es1, es2, es3, sw)) {
			prj.getNetwork().addNode(node);
		}
		// The switch uses ports 1, 2 and 3, one per edge, and each station uses port 1.
		prj.getNetwork().addEdge(techno.createEdge("AFDX", "5", "1", es1, sw, "1", "1", "100Mbps", prj));
		prj.getNetwork().addEdge(techno.createEdge("AFDX", "6", "2", sw, es2, "2", "1", "100Mbps", prj));
		prj.getNetwork().addEdge(techno.createEdge("AFDX", "7", "3", sw, es3, "3", "1", "100Mbps", prj));
		// multicast flow es1 -> es2, es3
		TechFlow flow = techno.createFlow("AFDX", "8", "1", es1, prj);
		// Each port list holds, for every node of the path, that node's port on the edge entering
		// it: port 1 on the switch from edge 5, then port 1 on es2 or es3.
		flow.createTarget(new ArrayList<TechNode>(List.of(sw, es2)), new ArrayList<Integer>(List.of(1, 1)), ERedundancyMode.MAIN);
		flow.createTarget(new ArrayList<TechNode>(List.of(sw, es3)), new ArrayList<Integer>(List.of(1, 1)), ERedundancyMode.MAIN);
		flow.setValue(Key.FLOW_PERIOD, "4");
		prj.getNetwork().addFlow(flow);

		WPNInOutRequestFactory io = WPNInOutRequestFactory.getInstance();
		assertTrue(io.getImportersExporters().contains(IO));
		assertTrue(io.isSupportedTechnology(IO, "AFDX"));
		String path = new File(dir, "model.xml").getPath();
		assertTrue(io.save(IO, prj, path));

		Project loaded = new Project();
		io.prologImport(IO);
		assertTrue(io.load(IO, loaded, path));
		// An empty import log means nothing was skipped.
		assertEquals("", io.getImportLog(IO));
		assertEquals("AFDX", loaded.getTechnology());
		assertEquals(4, loaded.getNetwork().getNodes().size());
		assertEquals(3, loaded.getNetwork().getEdges().size());
		assertEquals(1, loaded.getNetwork().getFlows().size());
		for (TechNode node : prj.getNetwork().getNodes()) {
			TechNode copy = (TechNode) assertSameElement(node, loaded);
			assertEquals(node.getPosX(), copy.getPosX());
			assertEquals(node.getPosY(), copy.getPosY());
		}
		for (TechEdge edge : prj.getNetwork().getEdges()) {
			TechEdge copy = (TechEdge) assertSameElement(edge, loaded);
			assertEquals(edge.getSource().getId(), copy.getSource().getId());
			assertEquals(edge.getTarget().getId(), copy.getTarget().getId());
			// Only the sum of the two ports is compared, so a copy whose source and target ports
			// are swapped, such as 2+1 for 1+2, still passes.
			assertEquals(edge.getPortSource() + edge.getPortTarget(), copy.getPortSource() + copy.getPortTarget());
		}
		TechFlow copy = (TechFlow) assertSameElement(flow, loaded);
		assertEquals("4", copy.getValue(Key.FLOW_PERIOD));
		assertEquals(es1.getId(), copy.getSource().getId());
		// Targets are compared as ordered strings of mode, pending flag, node ids and ports.
		assertEquals(paths(flow), paths(copy));
	}

	@Test
	void unreadablePartsShowInTheImportLog() throws Exception {
		Host.boot();
		File file = new File(dir, "bad.xml");
		Files.writeString(file.toPath(), """
				<model><network>
					<property key="TECHNOLOGY" value="AFDX"/>
					<station id="1" lid="1" class="EndSystem" x="0" y="0"><property key="NO_SUCH_KEY" value="1"/></station>
					<edge id="2" lid="1" class="Edge" source="1" target="9" portSource="1" portTarget="1"/>
				</network></model>
				""");
		WPNInOutRequestFactory io = WPNInOutRequestFactory.getInstance();
		io.prologImport(IO);
		// load returns true even though parts of the file are unreadable; the problems are
		// reported only in the log.
		assertTrue(io.load(IO, new Project(), file.getPath()));
		String log = io.getImportLog(IO);
		assertTrue(log.contains("unknown property NO_SUCH_KEY"), log);
		assertTrue(log.contains("Node not found: 9"), log);
	}

	/**
	 * Checks the element of the same id in prj has the same class and properties
	 */
	private static NetworkElement assertSameElement(NetworkElement expected, Project prj) {
		NetworkElement actual = prj.getNetwork().getElementFromId(expected.getId());
		// Classes are compared by name, and then the lid and the full map of values are compared.
		assertEquals(expected.getClass().getName(), actual.getClass().getName());
		assertEquals(expected.getLid(), actual.getLid());
		assertEquals(expected.getAllValues(), actual.getAllValues());
		return actual;
	}

	private static List<String> paths(TechFlow flow) {
		List<String> res = new ArrayList<String>();
		for (NetworkTarget target : flow.getNetworkTargets()) {
			List<String> nodes = new ArrayList<String>();
			for (TechNode node : target.getNodes()) {
				nodes.add(node.getId());
			}
			res.add(target.getRedMode() + " " + target.isPending() + " " + nodes + " " + target.getPorts());
		}
		return res;
	}
}
