/*
 * An AFDX switch node that WPNTechno creates for every switch type. Its full constructor sets 24
 * ports and appends an output buffer property, a technological latency property in micro-seconds
 * and a service policy property; the no-argument constructor appends none of them.
 */
package fr.belsarel.wpn.techno;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.WidgetParameters;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;

/**
 * AFDX switch: output buffer per port, technological latency (in
 * micro-seconds) and service policy
 */
public class Switch extends TechNode {

	/**
	 * Same key string as WPNCalcul.NODE_TECH_LATENCY, which OutputPort reads and scales to seconds
	 * for the latency of every switch output port.
	 */
	public static final String NODE_TECH_LATENCY = "NODE_TECH_LATENCY";
	public static final String PORT_NUMBER = "24";

	public Switch() {
	}

	public Switch(String id, String lid, double posX, double posY, String transCapacity, Project project) {
		super(id, lid, posX, posY, transCapacity, project);
		setValue(Key.NODE_PORT_NUMBER, PORT_NUMBER);
		// The output buffer value is what WPNCalcul compares with the summed backlog of all the
		// switch's ports; the latency is a long value built with bounds 0 and Long.MAX_VALUE.
		appendProperties(new Property(Key.NODE_OUT_BUFFER, true, false, true, EStdK.DEF_VALUE_SW_BUFFER),
				new Property(NODE_TECH_LATENCY, ElementType.SWITCH, "Technological latency",
						"Time for a frame to cross the switch fabric", EUnit.MICRO_SECOND,
						TypeValue.createLong(Long.parseLong(EStdK.DEF_VALUE_SW_LATENCY), 0, Long.MAX_VALUE), false, false, true, true, true, 2,
						EStdK.DEF_VALUE_SW_LATENCY),
				new Property(EStdP.NODE_SERVICE_POLICY.toString()));
	}

	@Override
	public boolean isEndSystem() {
		return false;
	}

	@Override
	public boolean isSwitch() {
		return true;
	}

	@Override
	public WidgetParameters getWidgetParameters() {
		return new WidgetParameters(60, 40, true);
	}

	@Override
	public String getNamePattern() {
		return EStdK.PREFIX_SWITCH + "%s";
	}

	@Override
	public String[] getImages() {
		return new String[] { "switch.png" };
	}

	@Override
	public ElementType getType() {
		return ElementType.SWITCH;
	}

	@Override
	public String getToolTip() {
		return "AFDX switch";
	}
}
