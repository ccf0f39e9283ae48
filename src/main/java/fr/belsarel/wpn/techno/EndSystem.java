/*
 * An AFDX end system node, which WPNTechno creates for every station type.
 */
package fr.belsarel.wpn.techno;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.WidgetParameters;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.Project;

/**
 * AFDX end system
 */
public class EndSystem extends TechNode {

	public EndSystem() {
	}

	public EndSystem(String id, String lid, double posX, double posY, String transCapacity, Project project) {
		super(id, lid, posX, posY, transCapacity, project);
	}

	@Override
	public boolean isEndSystem() {
		return true;
	}

	/**
	 * Returning false keeps the node out of switch handling: WPNInOut saves it under the station
	 * tag, and in the native calculus its output ports have no technological latency and report no
	 * per-port delay or backlog.
	 */
	@Override
	public boolean isSwitch() {
		return false;
	}

	@Override
	public WidgetParameters getWidgetParameters() {
		return new WidgetParameters(40, 40, false);
	}

	@Override
	public String getNamePattern() {
		return EStdK.PREFIX_STATION + "%s";
	}

	@Override
	public String[] getImages() {
		return new String[] { "endsystem.png" };
	}

	@Override
	public ElementType getType() {
		return ElementType.STATION;
	}

	@Override
	public String getToolTip() {
		return "AFDX end system";
	}
}
