/*
 * Checks that VRMisc.compareNames orders elements by the plain string order of their names. So
 * "EndSystem" comes before "Switch", and "Switch 10" comes before "Switch 2" because '1' sorts
 * before '2'.
 */
package fr.belsarel.wpnbasic.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class VRMiscTest {

	@Test
	void elementsAreOrderedByName() throws Exception {
		Project prj = Host.newProject();
		ArrayList<NetworkElement> elts = new ArrayList<NetworkElement>(List.of(Host.sw(prj, 2, 0, 0),
				Host.station(prj, 1), Host.sw(prj, 10, 0, 0)));
		elts.sort(VRMisc.compareNames);
		assertEquals(List.of("EndSystem 1", "Switch 10", "Switch 2"), elts.stream().map(NetworkElement::getName).toList());
	}
}
