/*
 * A lazily built singleton registry that maps a technology name to its plugin. On the first
 * getInstance it installs and starts the plugin jars that WPNSpaces lists. It then scans every
 * framework bundle for a "WoPANets-Techno" header and binds that bundle's WPNTechno class to
 * IWPNTechno with Guice. For each such bundle it keeps a client, the bundle, its element
 * descriptors and the loaded help files, all in maps keyed by the header value. Public methods
 * look up the client by technology name and forward to it, returning false, NONE or null for an
 * unknown name. Overloads without a type use the default type for the matching ElementType.
 */
package fr.belsarel.wpn.techno.services;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import fr.belsarel.wpnbasic.util.Activator;
import fr.belsarel.wpnbasic.util.WPNSpaces;
import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.TechPort;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.EWPNResultViewType;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.TechnoElementGui;
import fr.belsarel.wpnrcp.vr.VRFile;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class WPNTechnoRequestFactory {
	
	private static WPNTechnoRequestFactory INSTANCE=null;
	
	private WPNTechnoRequestFactory() {}
	
	/**
	 * INSTANCE is assigned before initTechnoPlugins runs, so calls back into getInstance during
	 * initialisation (from TechnoUtil) get this same, partly filled instance instead of starting a
	 * second one.
	 */
	public static WPNTechnoRequestFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new WPNTechnoRequestFactory();
			INSTANCE.initTechnoPlugins();
		}
		return INSTANCE;
	}

	/**
	 * Values come in ascending order of the header names used as keys, but each entry is the name
	 * the plugin itself reports.
	 */
	public ArrayList<String> getTechnologies() {
		ArrayList<String> res = new ArrayList<String>();
		for (WPNTechnoRequestClient cl:technos.values()){
			res.add(cl.getName());
		}
		return res;
	}
	public Bundle getBundle(String techno){
		return bundles.get(techno);
	}
	
	public List<TechnoElementGui> getTechnosElements(String technology) {
		return technosElements.get(technology);
	}


	/**
	 * Returns the first descriptor of that type, which after TechnoUtil's sort is the one with
	 * index 1. It returns null for an unknown technology or when no element has that type, and
	 * that null is then passed on as the type by the create overloads.
	 */
	public String getDefaultType(ElementType type, String technology) {
		List<TechnoElementGui> elements = technosElements.get(technology);
		if (elements == null) return null;
		for (TechnoElementGui e:elements){
			if (e.getType() == type) return e.getName();
		}
		return null;
	}


	
	public boolean postCreateProject(String techno, Project prj) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return false;
		return cl.postCreateProject(prj);		
	}

	public boolean isMulticastAvailable(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return false;
		return cl.isMulticastAvailable();
	}
	public boolean isSafetyNetworkAvailable(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return false;
		return cl.isSafetyNetworkAvailable();
	}

	public EUnit getDelaysUnit(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return EUnit.NONE;
		return cl.getDelaysUnit();
	}

	public EUnit getBacklogsUnit(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return EUnit.NONE;
		return cl.getBacklogsUnit();
	}
	public EShortestPathPolicy getShortestPathPolicy(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return EShortestPathPolicy.NONE;
		return cl.getShortestPathPolicy();
	}
	/**
	 * The technology name is passed on, but the client forwards only parent, type and number to
	 * the plugin.
	 */
	public String getNCNodeName(String techno, TechNode parent, String type, int portNumber) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getNCNodeName(techno,parent,type,portNumber);
	}
	
	public String[] getPriorityClasses(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getPriorityClasses();
	}

	public EWPNResultViewType[] getSkippedViews(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getSkippedViews();
	}

	/**
	 * Uses the technology's default STATION type, then delegates to the typed overload.
	 */
	public TechNode createStation(String techno, String gid, String lid, double posX, double posY, String transCapacity, Project project) {
		String type = getDefaultType(ElementType.STATION,techno);
		return createStation(type, techno, gid, lid, posX, posY,	transCapacity,project);
		
	}
	public TechNode createStation(String type, String techno, String gid, String lid, double posX, double posY, String transCapacity, Project project) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.createStation(type, gid, lid, posX, posY,	transCapacity,project);
	}
	public TechNode createSwitch(String techno, String gid, String lid, double posX, double posY, String transCapacity, Project project) {
		String type = getDefaultType(ElementType.SWITCH,techno);
		return createSwitch(type, techno, gid, lid, posX, posY,	transCapacity,project);		
	}
	public TechNode createSwitch(String type, String techno, String gid, String lid, double posX, double posY, String transCapacity, Project project) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.createSwitch(type, gid, lid, posX, posY,	transCapacity,project);
	}
	public TechPort createPort(String type, String techno, String gid, String lid, String transCapacity, Project project) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.createPort(type, gid, lid, transCapacity,	 project);		
	}
	public TechEdge createEdge(String techno, String gid, String lid, TechNode source, TechNode target, String portSourceId, String portTargetId, String transCapacity, Project project) {
		String type = getDefaultType(ElementType.EDGE,techno);
		return createEdge(type, techno, gid, lid, source, target, portSourceId,  portTargetId, transCapacity, project);
		
	}
	public TechEdge createEdge(String type, String techno, String gid, String lid, TechNode source, TechNode target, String portSourceId, String portTargetId, String transCapacity, Project project) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.createEdge(type, gid, lid, source, target, portSourceId,  portTargetId, transCapacity, project);
		
	}
	public TechFlow createFlow(String techno, String gid, String lid, TechNode source, Project project) {
		String type = getDefaultType(ElementType.FLOW,techno);
		return createFlow(type, techno, gid, lid, source, project);
	}
	public TechFlow createFlow(String type, String techno, String gid, String lid, TechNode source, Project project) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.createFlow(type, gid, lid, source,	project);
	}
	/**
	 * Return specific techno technology help
	 * @param techno technology 
	 * returns help file as string
	 */
	public String getHelpString(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getHelpString();
	}
	public String getImage(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getImage();
	}
	public String[] getAdditionalHelps(String techno) {
		WPNTechnoRequestClient cl = technos.get(techno);
		if (cl == null) return null;
		return cl.getAdditionalHelps();
	}

	//*******************************************************************************/
	private TreeMap<String, WPNTechnoRequestClient> technos = new TreeMap<String, WPNTechnoRequestClient>();
	/**
	 * Bundle per technology name; TechnoUtil reads it through getBundle, so it must be filled
	 * before descriptors are built.
	 */
	private TreeMap<String, Bundle> bundles = new TreeMap<String, Bundle>();
	private TreeMap<String, List<TechnoElementGui>> technosElements = new TreeMap<String, List<TechnoElementGui>>();
	/**
	 * Shared with the anonymous Guice module: configure runs inside createInjector and sets this
	 * to null when the plugin class can't be loaded, and the check right after createInjector
	 * reads that flag.
	 */
	private String technoName = null;
	/**
	 * Also read from inside configure, so it must be set for the current bundle before
	 * createInjector is called.
	 */
	private String packageName;
	
	public void initTechnoPlugins(){
    	//load WPN jar
		for (String pluginFile : WPNSpaces.getINSTANCE().getAllPlugins()) {
			String fileName = VRFile.getName(pluginFile);
			String pluginId = VRFile.getShortName(fileName);
			String pluginVersion = "";
			// Splits the short name at the last underscore, e.g. "abc_1.2.0" gives id "abc" and
			// version "1.2.0"; with no underscore, or one at position 0, the version stays empty.
			int sep = pluginId.lastIndexOf('_');
			if (sep >0){
				pluginVersion = pluginId.substring(sep+1);
				pluginId = pluginId.substring(0,sep);
			}
			// A plugin that fails to load is only logged, and the scan goes on.
			Bundle extBundle = loadAndActivateBundle(pluginId, pluginVersion, pluginFile);
			if (extBundle==null) {
				System.err.println("Can't load plugin:" + pluginId);
			}
			else {
				System.out.println("Load plugin:" + pluginId);
				
			}

		} // for		
		// This bundle list includes the plugins installed just above.
		Bundle[] bundles = Activator.getDefault().getBundle().getBundleContext().getBundles();
		for (Bundle bundle : bundles) {
			// Assigns and tests in one step; bundles without the header are ignored.
			if ((technoName = bundle.getHeaders().get("WoPANets-Techno")) != null) {
				
				packageName =  bundle.getHeaders().get("WoPANets-Techno-Package");
				if (packageName == null){
					packageName = "fr.belsarel.wpn.techno";
				}
			
				Injector injector = Guice.createInjector(new AbstractModule() {

	                @SuppressWarnings("unchecked")
	                @Override
	                protected void configure() {
	                	try {
	                		// The implementation class is always named WPNTechno inside the
	                		// package from the header or the default package.
	                		Class<? extends IWPNTechno> cl = (Class<? extends IWPNTechno>) bundle.loadClass(packageName+".WPNTechno");
	                		bind(IWPNTechno.class).to(cl);
	                	} catch (ClassNotFoundException e) {
	    					System.err.println("Can't connect technoly:"+technoName);
	    					technoName = null;
	    				}
	                }
	            });
	            
				if (technoName != null) { 
					// A later bundle with the same header value replaces the earlier one in every
					// map.
					technos.put(technoName, injector.getInstance(WPNTechnoRequestClient.class));
					this.bundles.put(technoName, bundle);
					
					TechnoUtil tu = new TechnoUtil (technoName);
					// Must run after the bundle is stored, since TechnoUtil fetches it through
					// getBundle.
					technosElements.put(technoName, tu.getTechnoElements());
					
					// Must come after technosElements is filled, since cacheHelpFiles iterates
					// that list.
					cacheHelpFiles(technoName, bundle);
				}
			}
		}
		 
	}

	/**
	 * Loads each element's help path and every direct entry under /help/ through
	 * FileLocator.toFileURL; the returned URLs are not kept.
	 */
	private void cacheHelpFiles(String techName, Bundle bundle) {
		
			for (TechnoElementGui elt : technosElements.get(techName)) {
				if (elt.getHelp() != null) {
					loadFile(elt.getHelp(), bundle);
				}
			}

			// Bundle.getEntryPaths returns null when the folder has no entries, hence the early
			// return.
			Enumeration<String> helpPaths = bundle.getEntryPaths("/help/");
			if (helpPaths == null)
				return;
			while (helpPaths.hasMoreElements()) {
				loadFile(helpPaths.nextElement(), bundle);
			}
	}
	/**
	 * Returns the file URL of the bundle entry, or null after printing the stack trace when
	 * FileLocator raises an IOException.
	 */
	private URL loadFile(String relativeFilePath, Bundle bundle) {

		URL entryUrl = bundle.getEntry(relativeFilePath);
		try {
			return FileLocator.toFileURL(entryUrl);
		} catch (IOException e) {
			e.printStackTrace();
			return null;

		}

	}

	/**
	 * Reuses a bundle already present with the same symbolic name and version; otherwise it
	 * installs the jar from a "file:" location. It starts the bundle if it is not active, and
	 * returns null after any BundleException; a bundle that installs but fails to start stays
	 * installed.
	 */
	public static Bundle loadAndActivateBundle(String id, String version, String path2jar) {
		Bundle res = getBundle(id,version);
		if (res == null) {
			try {
				Bundle activatorBundle = Activator.getDefault().getBundle();

				BundleContext bundleContext = activatorBundle.getBundleContext();
				String location = "file:" + path2jar;
				res = bundleContext.installBundle(location);
			} catch (BundleException e) {
				e.printStackTrace();
				res = null;
			}
		}

		try {
			if (res != null && (res.getState() != Bundle.ACTIVE)) {
				res.start();
			}
		} catch (BundleException e) {
			e.printStackTrace();
			res = null;
		}

		return res;
	}

	public static Bundle getBundle(String module, String version) {
		for (Bundle bundle : Activator.getDefault().getBundle().getBundleContext().getBundles()) {
			// Needs exact string equality with Version.toString, e.g. a version taken as "1.0"
			// does not equal "1.0.0", and an empty version never matches, so the jar is installed
			// instead.
			if (bundle.getSymbolicName().equals(module) && bundle.getVersion().toString().equals(version))
				return bundle;
		}
		return null;
	}

	/**
	 * Returns true once uninstall succeeds and false on BundleException; the technology maps are
	 * left unchanged.
	 */
	public boolean unsinstall(Bundle bundle) {
		try {
			bundle.uninstall();
			return true;
		} catch (BundleException e) {
			return false;
		}
	}

}
