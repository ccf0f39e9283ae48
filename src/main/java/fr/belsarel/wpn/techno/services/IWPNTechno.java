package fr.belsarel.wpn.techno.services;

import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.TechPort;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.EWPNResultViewType;
import fr.belsarel.wpnrcp.model.Project;

/**
 * Contract a technology plugin implements. The factory binds each plugin's WPNTechno class to this
 * interface through Guice and reaches it only through WPNTechnoRequestClient.
 */
public interface IWPNTechno {
	public String getName();

	public String getDescription();	

	public TechNode createStation(String stationType, String gid, String lid, double posX,
			double posY, String transCapacity, Project project);

	public TechNode createSwitch(String switchType, String gid, String lid, double posX,
			double posY, String transCapacity, Project project);	

	public TechEdge createEdge(String edgeType, String gid, String lid, TechNode source,
			TechNode target, String portSource, String portTarget, String transCapacity, Project project);

	/**
	 * The default returns null, so a technology that does not override it creates no ports.
	 * Callers must accept a null port.
	 */
	default public TechPort creatPort(String type, String gid, String lid, String transCapacity,
			Project project) {
		return null;
	}

	public TechFlow createFlow(String flowType, String gid, String lid, TechNode source,
			Project project);

	public boolean postCreateProject(Project prj);

	public boolean isMulticastAvailable();

	public boolean isSafetyNetworkAvailable();

	/**
	 * Returns the policy following which one node is chosen in case of multiple
	 * path with the same weight cost
	 *
	 * @return shortest path policy
	 */
	public EShortestPathPolicy getShortestPathPolicy();

	
	public String getNCNodeName(TechNode parent, String type, int nc_id);

	/**
	 * Returns unit used for delay parameters (latencies or deadlines)
	 *
	 * @return delay unit
	 */
	public EUnit getDelaysUnit();

	/**
	 * Returns unit used for backlog parameters
	 *
	 * @return backlog unit
	 */
	public EUnit getBacklogsUnit();

	/**
	 * Return an array that contains supported flow priorities
	 * 
	 * @return array of string which each one matches a flow priority
	 */
	public String[] getPriorityClasses();

	/**
	 * Return specific techno technology help Must be implemented in specific
	 * tools if we want to add specific technologies help
	 * 
	 * @return help as String
	 */
	default public String getHelpString() {
		return null;
	}

	/**
	 * Like the other defaults below, this returns null rather than an empty value. Callers must
	 * test for null before using the result.
	 */
	default public String getImage() {
		return null;
	}
	/**
	 * Returns list of additional helps provided to 
	 * indicate how to use techno functionalities to issue 
	 * queries or ensure network deployment 
	 */
	default public String[] getAdditionalHelps() {
		return null;
	}
	/**
	 * Returns list of views that must not be considered when inmposed NC result
	 */
	default public EWPNResultViewType[] getSkippedViews() {
		return null;
	}

}
