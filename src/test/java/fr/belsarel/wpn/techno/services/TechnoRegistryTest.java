/*
 * Checks the technology registry after Host.boot(). The factory singleton must list AFDX as its
 * only technology and give its bundle, palette and settings. A name it does not know must give
 * null, NONE or false answers. A bundle rebuilt from the AFDX jar with an extra interface must
 * still yield its element classes. The third test puts an entry into the factory's private bundles
 * map by reflection, so its finally block removes that entry and uninstalls the bundle, leaving
 * the factory as it was for the other tests.
 */
package fr.belsarel.wpn.techno.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnbasic.util.Activator;
import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.TechnoElementGui;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

public class TechnoRegistryTest {

	@Test
	void startsAndListsTheTechnologyOfThePluginsFolder() throws Exception {
		Host.boot();
		// The core plug-in must be ACTIVE after boot before the factory is queried, otherwise the
		// lookups below run against an unstarted host.
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		assertEquals(List.of("AFDX"), factory.getTechnologies());
		assertEquals("fr.belsarel.wpn.techno.afdx", factory.getBundle("AFDX").getSymbolicName());

		// palette: one element per kind, ordered by kind, each with its image
		List<TechnoElementGui> palette = factory.getTechnosElements("AFDX");
		// Four elements, one per kind, matched in order against the kinds array below.
		assertEquals(4, palette.size());
		ElementType[] kinds = { ElementType.STATION, ElementType.SWITCH, ElementType.EDGE, ElementType.FLOW };
		for (int i = 0; i < kinds.length; i++) {
			TechnoElementGui element = palette.get(i);
			assertEquals(kinds[i], element.getType());
			// Every palette element has index 1 here, which suggests one variant per kind in this
			// bundle.
			assertEquals(1, element.getIndex());
			assertNotNull(element.getImageDescriptor());
			assertEquals("fr.belsarel.wpn.techno.afdx", element.getPluginName());
			// Each element's name must be the default type the factory reports for its kind, so
			// palette order and defaults agree.
			assertEquals(element.getName(), factory.getDefaultType(kinds[i], "AFDX"));
		}
		// Only the station entry is checked to carry widget parameters; the edge entry at index 2
		// must have none.
		assertNotNull(palette.get(0).getWidgetParameters());
		assertNull(palette.get(2).getWidgetParameters());

		assertEquals(EUnit.MICRO_SECOND, factory.getDelaysUnit("AFDX"));
		assertEquals(EUnit.DATA, factory.getBacklogsUnit("AFDX"));
		assertArrayEquals(new String[] { "High", "Low" }, factory.getPriorityClasses("AFDX"));
		assertEquals(EShortestPathPolicy.DIJKSTRA, factory.getShortestPathPolicy("AFDX"));
		assertTrue(factory.isMulticastAvailable("AFDX"));
		assertTrue(factory.isSafetyNetworkAvailable("AFDX"));
		// AFDX declares neither a help string nor skipped views, so both come back null rather
		// than empty.
		assertNull(factory.getHelpString("AFDX"));
		assertNull(factory.getSkippedViews("AFDX"));
	}

	@Test
	void anUnknownTechnologyGivesNeutralAnswers() throws Exception {
		Host.boot();
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		// "TSN" is not registered: lookups give null, units and the path policy NONE, and flags
		// false.
		assertNull(factory.getTechnosElements("TSN"));
		assertNull(factory.getDefaultType(ElementType.SWITCH, "TSN"));
		assertEquals(EUnit.NONE, factory.getDelaysUnit("TSN"));
		assertEquals(EShortestPathPolicy.NONE, factory.getShortestPathPolicy("TSN"));
		assertFalse(factory.isMulticastAvailable("TSN"));
		// Creation for an unknown technology returns null instead of throwing.
		assertNull(factory.createStation("TSN", "1", "1", 0, 0, "100Mbps", null));
		assertNull(factory.getNCNodeName("TSN", null, "out", 1));
	}

	/**
	 * JUnit gives each test a fresh directory, where the source, the class file and the rebuilt
	 * jar are written.
	 */
	@TempDir
	Path tmp;

	@Test
	@SuppressWarnings("unchecked")
	void theElementsOfABundleHoldingAnInterfaceAreListed() throws Exception {
		Host.boot();
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		// the AFDX bundle with an interface of its own package beside the element classes
		Path source = Files.writeString(Files.createDirectories(tmp.resolve("fr/belsarel/wpn/techno")).resolve("Marker.java"),
				"package fr.belsarel.wpn.techno; public interface Marker {}");
		// The system compiler returns 0 on success and writes Marker.class beside the source,
		// where it is read back further down.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
		File jar = tmp.resolve("fr.belsarel.wpn.techno.marker_1.0.0.jar").toFile();
		// The bundle location is a "file:" URL, so stripping that prefix leaves a path JarFile can
		// open.
		try (JarFile afdx = new JarFile(factory.getBundle("AFDX").getLocation().substring("file:".length()))) {
			Manifest manifest = afdx.getManifest();
			// A new symbolic name lets the copy be installed beside the AFDX bundle without
			// clashing with it.
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", "fr.belsarel.wpn.techno.marker");
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
				for (JarEntry entry : Collections.list(afdx.entries())) {
					// META-INF is skipped because the JarOutputStream constructor already writes
					// the changed manifest; copying the old one would add a second manifest entry.
					if (!entry.getName().startsWith("META-INF")) {
						out.putNextEntry(new JarEntry(entry.getName()));
						out.write(afdx.getInputStream(entry).readAllBytes());
					}
				}
				out.putNextEntry(new JarEntry("fr/belsarel/wpn/techno/Marker.class"));
				out.write(Files.readAllBytes(tmp.resolve("fr/belsarel/wpn/techno/Marker.class")));
			}
		}
		// The bundle is installed from the rebuilt jar under the symbolic name and version given
		// in its file name.
		Bundle bundle = WPNTechnoRequestFactory.loadAndActivateBundle("fr.belsarel.wpn.techno.marker", "1.0.0", jar.getPath());
		Field field = WPNTechnoRequestFactory.class.getDeclaredField("bundles");
		field.setAccessible(true);
		// TechnoUtil finds bundles through this map, so a "Marker" key is the only way to reach
		// the new bundle by technology name.
		Map<String, Bundle> bundles = (Map<String, Bundle>) field.get(factory);
		bundles.put("Marker", bundle);
		try {
			List<TechnoElementGui> elements = new TechnoUtil("Marker").getTechnoElements();
			// The interface is not listed: the names are exactly the four element classes, in
			// palette order.
			assertEquals(List.of("EndSystem", "Switch", "Edge", "Flow"), elements.stream().map(TechnoElementGui::getName).toList());
		} finally {
			bundles.remove("Marker");
			factory.unsinstall(bundle);
		}
	}
}
