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

import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class TechnoRegistryTest {

	@Test
	void startsAndListsTheTechnologyOfThePluginsFolder() throws Exception {
		Host.boot();
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		assertEquals(List.of("AFDX"), factory.getTechnologies());
		assertEquals("fr.belsarel.wpn.techno.afdx", factory.getBundle("AFDX").getSymbolicName());

		// palette: one element per kind, ordered by kind, each with its image
		List<TechnoElementGui> palette = factory.getTechnosElements("AFDX");
		assertEquals(4, palette.size());
		ElementType[] kinds = { ElementType.STATION, ElementType.SWITCH, ElementType.EDGE, ElementType.FLOW };
		for (int i = 0; i < kinds.length; i++) {
			TechnoElementGui element = palette.get(i);
			assertEquals(kinds[i], element.getType());
			assertEquals(1, element.getIndex());
			assertNotNull(element.getImageDescriptor());
			assertEquals("fr.belsarel.wpn.techno.afdx", element.getPluginName());
			assertEquals(element.getName(), factory.getDefaultType(kinds[i], "AFDX"));
		}
		assertNotNull(palette.get(0).getWidgetParameters());
		assertNull(palette.get(2).getWidgetParameters());

		assertEquals(EUnit.MICRO_SECOND, factory.getDelaysUnit("AFDX"));
		assertEquals(EUnit.DATA, factory.getBacklogsUnit("AFDX"));
		assertArrayEquals(new String[] { "High", "Low" }, factory.getPriorityClasses("AFDX"));
		assertEquals(EShortestPathPolicy.DIJKSTRA, factory.getShortestPathPolicy("AFDX"));
		assertTrue(factory.isMulticastAvailable("AFDX"));
		assertTrue(factory.isSafetyNetworkAvailable("AFDX"));
		assertNull(factory.getHelpString("AFDX"));
		assertNull(factory.getSkippedViews("AFDX"));
	}

	@Test
	void anUnknownTechnologyGivesNeutralAnswers() throws Exception {
		Host.boot();
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		assertNull(factory.getTechnosElements("TSN"));
		assertNull(factory.getDefaultType(ElementType.SWITCH, "TSN"));
		assertEquals(EUnit.NONE, factory.getDelaysUnit("TSN"));
		assertEquals(EShortestPathPolicy.NONE, factory.getShortestPathPolicy("TSN"));
		assertFalse(factory.isMulticastAvailable("TSN"));
		assertNull(factory.createStation("TSN", "1", "1", 0, 0, "100Mbps", null));
		assertNull(factory.getNCNodeName("TSN", null, "out", 1));
	}
}
