package fr.belsarel.wpn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.Px;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNetwork;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CoreImportTest {

	private static final String SAMPLE = "examples/sample.zip";

	@TempDir
	Path tmp;

	@Test
	void opensTheSampleWithAllItsElementsPathsAndPositions() throws Exception {
		Host.boot();
		CoreImport ci = new CoreImport();
		// Extracts into the given directory. Returns true only when both the graph and the flows
		// load.
		assertTrue(ci.load(SAMPLE, tmp.toString()));
		assertTrue(ci.isGraph() && ci.isFlows() && ci.isPosition());
		Project prj = ci.getProject();
		TechNetwork network = prj.getNetwork();
		assertEquals("AFDX", prj.getTechnology());
		assertEquals(4, network.getStations().size());
		assertEquals(2, network.getSwitches().size());
		assertEquals(5, network.getEdges().size());
		assertEquals(3, network.getFlows().size());

		// properties, the older capacity key included
		TechNode sw1 = (TechNode) network.getElementFromName("Switch 1");
		assertEquals("16", sw1.getValue("NODE_TECH_LATENCY"));
		assertEquals("1Gbps", network.getElementFromName("Edge 3").getValue("TRANS_CAPACITY"));
		TechFlow flow2 = (TechFlow) network.getElementFromName("Flow 2");
		assertEquals("1471", flow2.getValue("FLOW_PAY_LOAD_SIZE_MAX"));
		assertEquals("Low", flow2.getValue("FLOW_PRIORITY"));

		// multicast paths with their ports
		assertEquals(2, flow2.getNetworkTargets().size());
		NetworkTarget toEs4 = flow2.getNetworkTargets().get(1);
		assertEquals("EndSystem 4", toEs4.getTarget().getName());
		assertEquals(List.of(sw1, network.getElementFromName("Switch 2"), toEs4.getTarget()), toEs4.getNodes());
		// One port per hop, the first being the port of Switch 1.
		assertEquals(List.of(1, 0, 0), toEs4.getPorts());
		// One edge per node reached, the edge from the source station included.
		assertEquals(3, toEs4.getEdges(prj).size());

		// positions and bend points come from the archive's own files
		TechNode es1 = (TechNode) network.getElementFromName("EndSystem 1");
		assertEquals(60, es1.getPosY());
		// 4 stations and 2 switches.
		assertEquals(6, prj.getPositionNodes().size());
		assertEquals(List.of("250,100"), Px.getPointsXY(sw1, (TechNode) network.getElementFromName("Switch 2")));
		// Bend points are held statically, so they are cleared before other tests run.
		Px.clearPointsXY();
	}

	/**
	 * Arguments alternate entry name and content, so an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void zip(File file, String... namesAndContents) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				out.write(namesAndContents[i + 1].getBytes());
			}
		}
	}

	@Test
	void opensAnArchiveWithPendingTargetsAndWithoutPositions() throws Exception {
		Host.boot();
		File archive = tmp.resolve("own.zip").toFile();
		// The switch uses the older vertTransCap key, which is read as TRANS_CAPACITY.
		zip(archive, "graphTopology.xml", "<network><property key=\"TECHNOLOGY\" value=\"AFDX\"/>"
				+ "<station id=\"1\" lid=\"1\" class=\"EndSystem\" x=\"0\" y=\"0\"/>"
				+ "<station id=\"2\" lid=\"2\" class=\"EndSystem\" x=\"0\" y=\"0\"/>"
				+ "<switch id=\"3\" lid=\"1\" class=\"Switch\" x=\"7\" y=\"9\"><property key=\"vertTransCap\" value=\"1Gbps\"/></switch>"
				+ "<edge id=\"4\" lid=\"1\" class=\"Edge\" source=\"1\" target=\"3\" portSource=\"0\" portTarget=\"0\"/>"
				+ "<edge id=\"5\" lid=\"2\" class=\"Edge\" source=\"3\" target=\"2\" portSource=\"1\" portTarget=\"0\"/></network>",
				"flows.xml", "<flows><flow id=\"6\" lid=\"1\" class=\"Flow\" source=\"1\">"
				+ "<target mode=\"MAIN\" pending=\"false\"><step node=\"3\" port=\"0\"/><step node=\"2\" port=\"0\"/></target>"
				+ "<target mode=\"BACKUP\" pending=\"true\"><step node=\"2\" port=\"0\"/></target></flow></flows>");
		CoreImport ci = new CoreImport();
		assertTrue(ci.load(archive.getPath(), Files.createDirectory(tmp.resolve("own")).toString()));
		// Without position files, nodes keep the x and y attributes of the graph, as the Y of 9
		// shows.
		assertFalse(ci.isPosition());
		TechNetwork network = ci.getProject().getNetwork();
		TechNode sw = (TechNode) network.getElementFromName("Switch 1");
		assertEquals("1Gbps", sw.getValue("TRANS_CAPACITY"));
		assertEquals(9, sw.getPosY());
		TechFlow flow = network.getFlows().get(0);
		// The name is built from the class and lid.
		assertEquals("Flow 1", flow.getName());
		assertEquals(2, flow.getEdgePathToTarget(network.getStations().get(1), ERedundancyMode.MAIN, ci.getProject()).size());
		// The pending flag is read per target and redundancy mode.
		assertTrue(flow.hasPendingBackup() && !flow.hasPendingMain());
	}

	@Test
	void refusesAMissingArchiveAndAnArchiveWithoutFlows() throws Exception {
		Host.boot();
		// A missing archive makes the constructor throw.
		assertThrows(WoPANetsException.class, () -> new Analysis(tmp.resolve("none.zip").toString()));

		String graph;
		try (ZipFile sample = new ZipFile(SAMPLE)) {
			graph = new String(sample.getInputStream(sample.getEntry("graphTopology.xml")).readAllBytes());
		}
		File noFlows = tmp.resolve("noFlows.zip").toFile();
		zip(noFlows, "graphTopology.xml", graph);
		CoreImport ci = new CoreImport();
		assertFalse(ci.load(noFlows.getPath(), Files.createDirectory(tmp.resolve("out")).toString()));
		assertTrue(ci.isGraph());
		// The graph loads but the flows don't, so load fails and no project is built.
		assertNull(ci.getProject());
		assertThrows(WoPANetsException.class, () -> new Analysis(noFlows.getPath()));

		// a graph or flows file that can't be read is not loaded
		File badGraph = tmp.resolve("badGraph.zip").toFile();
		zip(badGraph, "graphTopology.xml", "<network>", "flows.xml", "<flows/>");
		// The same CoreImport is reused, and each load sets its flags again.
		assertFalse(ci.load(badGraph.getPath(), tmp.resolve("out").toString()));
		assertFalse(ci.isGraph());
		File badFlows = tmp.resolve("badFlows.zip").toFile();
		zip(badFlows, "graphTopology.xml", graph, "flows.xml", "<flows>");
		assertFalse(ci.load(badFlows.getPath(), tmp.resolve("out").toString()));
		assertTrue(ci.isGraph() && !ci.isFlows());

		// nor an archive that can't be extracted whole or whose positions aren't numbers
		File unwritable = tmp.resolve("unwritable.zip").toFile();
		// "flows.xml/more" needs a directory named flows.xml where a file of that name is already
		// extracted, so extraction fails.
		zip(unwritable, "graphTopology.xml", graph, "flows.xml", "<flows/>", "flows.xml/more", "");
		assertFalse(ci.load(unwritable.getPath(), tmp.resolve("out").toString()));
		File badPositions = tmp.resolve("badPositions.zip").toFile();
		// A count of 1 followed by coordinates that are not numbers.
		zip(badPositions, "graphTopology.xml", graph, "flows.xml", "<flows/>", "px.txt", "", "positionNodes.txt", "1\nx\ny\n");
		assertFalse(ci.load(badPositions.getPath(), tmp.resolve("out").toString()));
	}
}
