/*
 * An AFDX link between two nodes, created by WPNTechno for every edge type; TechEdge holds its
 * ends, ports and capacity, and this class supplies only its name pattern, image, tooltip and EDGE
 * element type.
 */
package fr.belsarel.wpn.techno;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.EStdK;
import fr.belsarel.wpnrcp.model.Project;

/**
 * AFDX full duplex link
 */
public class Edge extends TechEdge {

	public Edge() {
	}

	public Edge(String id, String lid, TechNode source, TechNode target, String portSource, String portTarget,
			String transCapacity, Project project) {
		super(id, lid, source, target, portSource, portTarget, transCapacity, project);
	}

	@Override
	public String getNamePattern() {
		return EStdK.PREFIX_EDGE + "%s";
	}

	@Override
	public String[] getImages() {
		return new String[] { "edge.png" };
	}

	@Override
	public ElementType getType() {
		return ElementType.EDGE;
	}

	@Override
	public String getToolTip() {
		return "AFDX full duplex link";
	}
}
