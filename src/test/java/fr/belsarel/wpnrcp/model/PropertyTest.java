/*
 * Checks the property layer in two parts. The first test uses elements built in a Project to check
 * localized names, units, values scaled into the technology's units, the priority choices, and the
 * ports offered on each end of an edge. The second test works on TypeValue alone: it checks how
 * raw strings are clamped, rounded, normalized or rejected, and how link capacities convert
 * between bit counts and compact forms.
 */
package fr.belsarel.wpnrcp.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.i18n.Messages;

import org.junit.jupiter.api.Test;

public class PropertyTest {

	@Test
	void elementsHoldTypedPropertiesWithUnitsAndNames() throws Exception {
		Project prj = Host.newProject();
		TechNode es = Host.station(prj, 1);
		TechNode sw = Host.sw(prj, 1, 0, 0);
		TechEdge edge = Host.link(prj, es, sw);
		Host.station(prj, 2, sw);
		TechFlow flow = Host.flow(prj, 1, es);

		// names in the user's language, units, descriptions
		assertEquals("Deadline", flow.getProperty(Key.FLOW_DEADLINE).getName());
		assertEquals("Technological latency", Messages.getKeyMessage("NODE_TECH_LATENCY"));
		assertEquals("Service Policy", sw.getProperty("NODE_SERVICE_POLICY").getName());
		assertEquals(EUnit.MILLI_SECOND, Property.getUnit("FLOW_PERIOD"));

		// values scaled to the technology's units: 1 ms deadline, 64 KiB buffer, 60 us latency
		EUnit.initCaches();
		// The default 1 ms deadline becomes 1000 microseconds, compared with a small tolerance for
		// floating error.
		assertEquals(1000.0, EUnit.scaleValue(flow, "FLOW_DEADLINE", EUnit.MICRO_SECOND), 1e-3);
		assertEquals(65536.0, EUnit.scaleValue(sw, "NODE_OUT_BUFFER", EUnit.DATA));
		assertEquals(60e-6, EUnit.scaleValue(sw, "NODE_TECH_LATENCY", EUnit.SECOND), 1e-9);
		// The default jitter tolerance is unbounded, so it scales to infinity.
		assertEquals(Double.POSITIVE_INFINITY, EUnit.scaleValue(flow, "FLOW_JITTER_TOLERANCE", EUnit.MICRO_SECOND));

		// priorities of the technology, the lowest by default
		assertArrayEquals(new String[] { "High", "Low" }, flow.getProperty("FLOW_PRIORITY").getType().getPossibleValues());
		assertEquals("Low", flow.getValue("FLOW_PRIORITY"));

		// possible values: the ports left free on the switch
		assertEquals(23, edge.getPosibleValues(Key.PORT_TO).length);
		assertEquals("2", edge.getPosibleValues(Key.PORT_TO)[1]);
		assertEquals(1, edge.getPosibleValues(Key.PORT_FROM).length);
	}

	@Test
	void checkedValuesStayInTheirType() {
		TypeValue integer = TypeValue.createInteger(5, 1, 10);
		// Values out of range are clamped to the bounds 1 and 10, while Infinity passes through
		// unchanged.
		assertEquals("10", integer.getCheckedValue("42"));
		assertEquals("1", integer.getCheckedValue("-3"));
		assertEquals("Infinity", integer.getCheckedValue("Infinity"));
		// the largest color is #FFFFFF
		assertEquals("16777215", TypeValue.createColor(0).getCheckedValue("99999999"));
		TypeValue dbl = TypeValue.createDouble(1, 0, 100, 0.01);
		// The 0.01 step rounds 3.14159 to 3.14.
		assertEquals("3.14", dbl.getCheckedValue("3.14159"));
		// Case is normalized to 1Gbps. 10Gbps is not an accepted capacity and gives "?".
		assertEquals("1Gbps", TypeValue.TRANS_CAPACITY.getCheckedValue("1gbps"));
		assertEquals("?", TypeValue.TRANS_CAPACITY.getCheckedValue("10Gbps"));
		// Index 1 picks "Yes", the value that maps to true.
		assertEquals("true", TypeValue.createDiscreteToBoolean("Yes", new String[] { "No", "Yes" }).getXXXValue(1));
		// Compact capacities expand to plain bit counts, such as 10Mbps to 10000000, and
		// 1000000000 converts back to the 1Gbps constant.
		assertEquals("10000000", TypeValue.capacityCompact2Value("10Mbps"));
		assertEquals("2000000000", TypeValue.capacityCompact2Value("2Gbps"));
		assertEquals(TypeValue.CAPACITY_1Gbps, TypeValue.capacityValue2Compact("1000000000"));
		// A key with no definition gets the name "Undefined key".
		assertEquals("Undefined key", new Property("NO_SUCH_KEY").getName());
		// Scaling 1.0 into SECOND returns exactly SECOND's factor.
		assertEquals(EUnit.SECOND.getFaktor(), EUnit.scaleValue(1.0, EUnit.SECOND), 0);
	}
}
