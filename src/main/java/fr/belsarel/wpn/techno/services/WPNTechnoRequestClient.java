package fr.belsarel.wpn.techno.services;

import com.google.inject.Inject;

import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.TechPort;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.EWPNResultViewType;
import fr.belsarel.wpnrcp.model.Project;

/**
 * Guice builds one client per technology and injects the IWPNTechno bound to that plugin's
 * WPNTechno class. Every method delegates unchanged.
 */
public class WPNTechnoRequestClient {
	
    private final IWPNTechno service;
    
    /**
     * Guice needs this annotated constructor so that injector.getInstance can create the client.
     */
    @Inject
    public WPNTechnoRequestClient(IWPNTechno service) {
    	this.service= service;
		}

     
    public String getName() {    	
    		return service.getName();
    }
    
    public String getDescription(){
    	    	
    		return service.getDescription();
    }
    /**
     * Post job after creating the project e.g. save parameters or do specific initializations
     * @param: ongoing project
     * @return: operation status
     */
    public boolean postCreateProject(Project prj) {
    	
    		return service.postCreateProject(prj);
    }
    public boolean isMulticastAvailable() {
    	
        return service.isMulticastAvailable();
    }

	public boolean isSafetyNetworkAvailable() {
		return service.isSafetyNetworkAvailable();
	}
    public TechNode createStation(String stationType, String gid, String lid, double posX, double posY, String transCapacity, Project project) {
        
    	 return service.createStation(stationType, gid, lid, posX,posY,transCapacity,project);
    }
    public TechNode createSwitch(String switchType, String gid, String lid, double posX, double posY, String transCapacity,Project project) {

        return service.createSwitch(switchType, gid, lid, posX,posY,transCapacity,project);
    }
    public TechEdge createEdge(String edgeType, String gid, String lid,TechNode source, TechNode target, String portSourceId, String portTargetId, String transCapacity, Project project) {

    	return service.createEdge(edgeType, gid, lid, source, target, portSourceId,portTargetId,transCapacity,project);
    }
    public TechPort createPort(String type, String gid, String lid, String transCapacity,Project project) {

        // Maps to the interface's creatPort, which returns null unless the technology overrides
        // it.
        return service.creatPort(type, gid, lid,transCapacity,project);
    }
    public TechFlow createFlow(String flowType, String gid, String lid,TechNode source,Project project) {
    	
        return service.createFlow(flowType, gid, lid,source,project);
    }
    /**
     * The techno argument is not forwarded, because this client's service already belongs to one
     * technology.
     */
    public String getNCNodeName(String techno, TechNode parent, String type, int nc_id) {
		return service.getNCNodeName(parent,type,nc_id);
	}
    /**
	 * Returns unit used for delay parameters (latencies or deadlines)
	 *
	 * @return delay unit
	 */
	public EUnit getDelaysUnit() {        
       return service.getDelaysUnit();
    }

	/**
	 * Returns unit used for backlog parameters
	 *
	 * @return backlog unit
	 */
    public EUnit getBacklogsUnit() {
        return service.getBacklogsUnit();
    }
    /**
	 * Returns the shortest path policy of the technology
	 *
	 * @return shortest path policy
	 */
    public EShortestPathPolicy getShortestPathPolicy() {
        return service.getShortestPathPolicy();
    }
    /**
	 * Return an array that contains supported flow priorities
	 *
	 * @return array of string which each one matches a flow priority
	 */
    public String[] getPriorityClasses() {

        return service.getPriorityClasses();
    }
    /**
     * This and the methods below may return null through the interface defaults.
     */
    public String getHelpString() {
        return service.getHelpString();
    }
    public String getImage() {
        return service.getImage();
    }
	public String[] getAdditionalHelps() {
		return service.getAdditionalHelps();
	}

	public EWPNResultViewType[] getSkippedViews() {
		return service.getSkippedViews();
	}
}
