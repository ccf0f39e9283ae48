/*
 * Describes the AFDX technology to the rest of the program: it creates its four element classes,
 * marks a new project with its name and answers fixed capability questions. Each create method
 * returns the same class whatever type string it receives.
 */
package fr.belsarel.wpn.techno;

import fr.belsarel.wpn.techno.services.IWPNTechno;
import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.PrioUtil;
import fr.belsarel.wpnrcp.model.Project;

/**
 * The AFDX technology: end systems, switches, full duplex edges and virtual
 * links (flows)
 */
public class WPNTechno implements IWPNTechno {

	public static final String NAME = "AFDX";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Avionics Full DupleX switched Ethernet";
	}

	@Override
	public TechNode createStation(String stationType, String gid, String lid, double posX, double posY,
			String transCapacity, Project project) {
		return new EndSystem(gid, lid, posX, posY, transCapacity, project);
	}

	@Override
	public TechNode createSwitch(String switchType, String gid, String lid, double posX, double posY,
			String transCapacity, Project project) {
		return new Switch(gid, lid, posX, posY, transCapacity, project);
	}

	@Override
	public TechEdge createEdge(String edgeType, String gid, String lid, TechNode source, TechNode target,
			String portSource, String portTarget, String transCapacity, Project project) {
		return new Edge(gid, lid, source, target, portSource, portTarget, transCapacity, project);
	}

	@Override
	public TechFlow createFlow(String flowType, String gid, String lid, TechNode source, Project project) {
		return new Flow(gid, lid, source, project);
	}

	/**
	 * The network's technology is set to NAME, the one value WPNCalcul accepts, before a PrioUtil
	 * is built on the project, in the same order ImportXML follows after reading a network.
	 */
	@Override
	public boolean postCreateProject(Project prj) {
		prj.getNetwork().setValue(Key.TECHNOLOGY, NAME);
		new PrioUtil(prj);
		return true;
	}

	@Override
	public boolean isMulticastAvailable() {
		return true;
	}

	@Override
	public boolean isSafetyNetworkAvailable() {
		return true;
	}

	@Override
	public EShortestPathPolicy getShortestPathPolicy() {
		return EShortestPathPolicy.DIJKSTRA;
	}

	/**
	 * Joins parent name, type and number with underscores: parent SW1, type in and id 3 give
	 * SW1_in_3.
	 */
	@Override
	public String getNCNodeName(TechNode parent, String type, int nc_id) {
		return String.format("%s_%s_%d", parent.getName(), type, nc_id);
	}

	@Override
	public EUnit getDelaysUnit() {
		return EUnit.MICRO_SECOND;
	}

	@Override
	public EUnit getBacklogsUnit() {
		return EUnit.DATA;
	}

	/**
	 * Two classes, listed High then Low.
	 */
	@Override
	public String[] getPriorityClasses() {
		return new String[] { "High", "Low" };
	}
}
