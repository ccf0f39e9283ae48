/*
 * Lazily created singleton that finds import/export plugins among the OSGi bundles, wraps each in
 * a Guice-built client and routes calls to it by plugin name. The first getInstance call scans
 * every bundle for a WoPANets-InOut header and loads the class WPNInOut from a package derived
 * from that header. It records the client and its bundle under the plugin's reported name. Each
 * other method looks the name up and forwards the call, returning false, null, an empty string or
 * nothing when the name is unknown.
 */
package fr.belsarel.wpn.io.services;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import fr.belsarel.wpnbasic.util.Activator;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.TreeMap;

import org.osgi.framework.Bundle;

public class WPNInOutRequestFactory {
	
	private static WPNInOutRequestFactory INSTANCE = null;
	
	private WPNInOutRequestFactory() {}
	
	/**
	 * The bundle scan runs once, on the first call, before the instance is returned.
	 */
	public static WPNInOutRequestFactory getInstance() {
		if (INSTANCE==null) {
			INSTANCE=new WPNInOutRequestFactory();
			INSTANCE.initIOPlugins();
		}
		return INSTANCE;
	}
		
	
	public boolean isLoadSupported(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.isLoadSupported();
	}
	
	public boolean isSaveSupported(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.isSaveSupported();
	}
	
	/**
	 * Exact, case-sensitive match against the plugin's technology list; an unknown plugin gives
	 * false.
	 */
	public boolean isSupportedTechnology(String ioName, String techno) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		for (String t: cl.getSupportedTechnologies()) {
			if (t.equals(techno)) return true;
		}
		return false;
	}
	
	public void prologImport(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return;
		}
		cl.prologImport();
	}

	/**
	 * Gives null for an unknown plugin, so a null log can also mean a wrong name.
	 */
	public String getImportLog(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return null;
		}
		return cl.getImportLog();
	}

	public boolean reorganizeAfterImport(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.reorganizeAfterImport();
	}

	public boolean calculAfterImport(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.calculAfterImport();
	}

	public boolean load(String ioName, Project prj, String modelPath) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.load(prj, modelPath);
	}
	
	public boolean save(String ioName, Project prj, String modelPath) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return false;
		}
		return cl.save(prj, modelPath);
	}
	
	/**
	 * Gives an empty string, not null, for an unknown plugin.
	 */
	public String getPattern(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return "";
		}
		return cl.getPattern();
	}
	
	public String[] getAdditionalHelps(String ioName) {
		WPNInOutRequestClient cl=ios.get(ioName);
		if (cl==null) {
			return null;
		}
		return cl.getAdditionalHelps();
	}


	
	/**
	 * Copies the map keys, so names come sorted and the caller can change the list freely.
	 */
	public List<String> getImportersExporters() {
		List<String> res=new ArrayList<String>();
		res.addAll(ios.keySet());
		return res;
	}
	
	
	/**
	 * Keyed by the plugin's getName result, which may differ from the header; a later plugin with
	 * the same name replaces the earlier one.
	 */
	private TreeMap<String, WPNInOutRequestClient> ios=new TreeMap<String, WPNInOutRequestClient>();
	private TreeMap<String, Bundle> bundles=new TreeMap<String, Bundle>();
	
	/**
	 * A field, not a local, so the anonymous module can read it and clear it on failure.
	 */
	private String ioName=null;
	
	public void initIOPlugins() {
		Bundle[] chbundles = Activator.getDefault().getBundle().getBundleContext().getBundles();
		for (Bundle bundle : chbundles) {
			Dictionary<String, String> headers = bundle.getHeaders();
		    ioName = headers.get("WoPANets-InOut");
		    if (ioName!=null) {
		    	Injector injector = Guice.createInjector(new AbstractModule() {
		    		protected void configure() {
		    			try {
		    				// The header value is lower-cased to form the package: a header CSV
		    				// gives the class fr.belsarel.wpn.io.csv.WPNInOut.
		    				String packageName="fr.belsarel.wpn.io."+ioName.toLowerCase();
			    			String className = "WPNInOut";
							@SuppressWarnings("unchecked")
							Class<IWPNInOut> cl = (Class<IWPNInOut>)bundle.loadClass(packageName+"."+className);
			    			bind(IWPNInOut.class).to(cl);
						} catch (Exception e) {
							System.err.println("Can't connect Import/Export plugin:"+ioName);
							// Null here makes the check after createInjector skip this bundle,
							// since configure runs before createInjector returns.
							ioName=null;
						}
		    		}
		    	});
		    	if (ioName!=null) {
		    		// The plugin's reported name, not the header value, keys both maps.
		    		WPNInOutRequestClient cl=injector.getInstance(WPNInOutRequestClient.class);
		    		ios.put(cl.getName(), cl);
		    		bundles.put(cl.getName(), bundle);
		    	}
		    }
		}
	}
	
	/**
	 * Returns the bundle recorded under the plugin's reported name, or null when the name is
	 * unknown.
	 */
	public Bundle getBundle(String ioName) {
		return bundles.get(ioName);
	}


}
