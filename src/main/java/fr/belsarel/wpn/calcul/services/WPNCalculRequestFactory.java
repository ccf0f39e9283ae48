/*
 * Lazily created singleton that finds calculation engines among the OSGi bundles and routes calls
 * to them by engine name. On the first getInstance call it reads every bundle's manifest headers,
 * loads each declared engine class, binds it with Guice and keeps the resulting client and its
 * bundle in name-keyed maps. Each other method looks the engine up by name and forwards the call,
 * falling back to false, null, "?" or an error message when the name is unknown.
 */
package fr.belsarel.wpn.calcul.services;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import fr.belsarel.wpnbasic.util.Activator;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;

public class WPNCalculRequestFactory {
	
	private static WPNCalculRequestFactory INSTANCE = null;
	
	private WPNCalculRequestFactory() {}
	
	/**
	 * The scan runs once, on the first call, before the instance is returned; later calls reuse
	 * the same maps.
	 */
	public static WPNCalculRequestFactory getInstance() {
		if (INSTANCE==null) {
			INSTANCE=new WPNCalculRequestFactory();
			INSTANCE.initEnginePlugins();
		}
		return INSTANCE;
	}
	
	/**
	 * Values come in the map's sorted key order, and "Native" is moved to the front: keys Alpha,
	 * Native, Zeta give Native, Alpha, Zeta.
	 */
	public ArrayList<String> getCalculationEngines() {
		ArrayList<String> res = new ArrayList<>();
		for (WPNCalculRequestClient cl : engines.values()) {
			String engineName = cl.getName();
			if (engineName.equals("Native")) {
				res.add(0, engineName);
			} else {
				res.add(engineName);
			}
		}
		return res;
	}
	
	/**
	 * Uses the same ordering, filtered to engines that list the technology; technology must not be
	 * null.
	 */
	public ArrayList<String> getCalculationEngines(String technology) {
		ArrayList<String> res = new ArrayList<>();
		for (WPNCalculRequestClient cl : engines.values()) {
			for (String supported : cl.getSupportedTechnologies()) {
				String engineName = cl.getName();
				if (technology.equals(supported)) {
					if (engineName.equals("Native")) {
						res.add(0, engineName);
					} else {
						res.add(engineName);
					}
					// Stops at the first match, so an engine that lists the technology twice is
					// still added only once.
					break;					
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns false both for an unknown engine and for a failed analysis, so this result alone
	 * doesn't tell the two apart.
	 */
	public boolean launchAnalysis(String engineName, Project prj, int type, boolean backup, IProgressMonitor monitor, double maxDelay) {
		WPNCalculRequestClient cl=engines.get(engineName);
		if (cl==null) {
			return false;
		}
		return cl.launchAnalysis(prj, type, backup, monitor, maxDelay);
	}
	
	public String getPossibleCompatibilityIssue(String engineName, Project prj) {
		WPNCalculRequestClient cl=engines.get(engineName);
		if (cl==null) {
			return "Impossible to found an engine: "+engineName;
		}
		return cl.getPossibleCompatibilityIssue(prj);
	}
	  
	
	public Collection<String> getCalculusErrors(String engineName) {
		WPNCalculRequestClient cl=engines.get(engineName);
		if (cl==null) {
			ArrayList<String> res = new ArrayList<String>();
			res.add("Impossible to found this engine: "+engineName);
			return res;
		}
		return cl.getCalculusErrors();
	}

	/**
	 * Gives null, not an empty list, for an unknown engine.
	 */
	public List<CalculOption> getAvailableOptions(String engineName) {
		WPNCalculRequestClient cl=engines.get(engineName);
		if (cl==null) {
			return null;
		}
		return cl.getAvailableOptions();
	}

	/**
	 * Gives "?" for an unknown engine and "??" when no option has the code; if several options
	 * share a code, the first in the engine's order wins.
	 */
	public String getCalculTitle(String engineName, int code) {
		List<CalculOption> opts = getAvailableOptions(engineName);
		if (opts==null) return "?";
		for (CalculOption co: opts) {
			if (co.getCode()==code) return co.getName();
		}
		return "??";
	}
	

	public String[] getAdditionalHelps(String engineName) {
		WPNCalculRequestClient cl=engines.get(engineName);
		if (cl==null) {
			return null;
		}
		return cl.getAdditionalHelps();
	}

	
	/**
	 * Keyed by the name the engine reports through getName, not the manifest header, so lookups
	 * must use that name; a later engine with the same name replaces the earlier one.
	 */
	private TreeMap<String, WPNCalculRequestClient> engines=new TreeMap<String, WPNCalculRequestClient>();
	private TreeMap<String, Bundle> bundles=new TreeMap<String, Bundle>();
	
	/**
	 * These are fields rather than locals because the anonymous module's configure both reads and
	 * reassigns them; they hold state only for the bundle being scanned.
	 */
	private String engineName=null;
	private String packageName=null;
	
	public void initEnginePlugins() {
		Bundle[] chbundles = Activator.getDefault().getBundle().getBundleContext().getBundles();
		for (Bundle bundle : chbundles) {
			Dictionary<String, String> headers = bundle.getHeaders();
		    // Bundles without the WoPANets-Engine header are skipped.
		    engineName = headers.get("WoPANets-Engine");
		    if (engineName!=null) {
		    	// Guice.createInjector runs configure before it returns, so the check below
		    	// already sees any reset made on failure.
		    	Injector injector = Guice.createInjector(new AbstractModule() {
		    		protected void configure() {
		    			try {
		    				// the engine's main class is <package>.WPNCalcul, the package defaulting to fr.belsarel.wpn.<engine>
			    			packageName = headers.get("WoPANets-Engine-Package");
			    			if (packageName==null) {
			    				packageName="fr.belsarel.wpn."+engineName;
			    			}
			    			String className = "WPNCalcul";
							// loadClass resolves through the plugin bundle, so the class need not
							// be visible to this bundle; a ClassNotFoundException lands in the
							// catch.
							@SuppressWarnings("unchecked")
							Class<IWPNCalcul> cl = (Class<IWPNCalcul>)bundle.loadClass(packageName+"."+className);
			    			bind(IWPNCalcul.class).to(cl);
						} catch (Exception e) {
							System.err.println("Can't connect engine:"+engineName);
							// Clearing the name makes the check after createInjector skip
							// registering this bundle.
							engineName=null;
						}
		    		}
		    	});
		    	if (engineName!=null) {
		    		// Creating the client also builds the engine instance, and the engine's
		    		// getName result becomes the map key.
		    		WPNCalculRequestClient cl=injector.getInstance(WPNCalculRequestClient.class);
		    		engines.put(cl.getName(), cl);
		    		bundles.put(cl.getName(), bundle);
		    	}
		    }
		}
	}
	
	/**
	 * Returns the bundle recorded under the engine's reported name, or null when the name is
	 * unknown.
	 */
	public Bundle getBundle(String engineName) {
		return bundles.get(engineName);
	}

}
