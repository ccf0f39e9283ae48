package fr.belsarel.wpn.techno;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.Project;

/**
 * AFDX virtual link
 */
public class Flow extends TechFlow {

	// minimum payload of an Ethernet frame carrying UDP/IP (padding)
	public static final long MIN_PAYLOAD = 17;
	// Ethernet, IP and UDP headers, sequence number, preamble and inter frame gap
	public static final long OVERHEAD = 67;

	public Flow() {
	}

	public Flow(String id, String lid, TechNode source, Project project) {
		super(id, lid, source, project);
	}

	/**
	 * @return the frame size in bytes of a payload
	 */
	@Override
	public double payload2trame(long payloadSize) {
		// Frame size in bytes: padding up to 17, then 67 of overhead; a payload of 10 gives 84, a
		// payload of 100 gives 167.
		return Math.max(payloadSize, MIN_PAYLOAD) + OVERHEAD;
	}

	@Override
	public String getNamePattern() {
		return EStdK.PREFIX_FLOW + "%s";
	}

	@Override
	public String[] getImages() {
		return new String[] { "flow.png" };
	}

	@Override
	public ElementType getType() {
		return ElementType.FLOW;
	}

	@Override
	public String getToolTip() {
		return "AFDX virtual link";
	}
}
