/*
 * Wrapper that Guice builds around one injected IWPNInOut plugin; every method forwards to it, and
 * load alone does extra work first.
 */
package fr.belsarel.wpn.io.services;

import com.google.inject.Inject;

import fr.belsarel.wpnrcp.model.PrioUtil;
import fr.belsarel.wpnrcp.model.Project;

public class WPNInOutRequestClient {
	
	 private final IWPNInOut service;

	  /**
	   * Guice supplies the plugin class that the factory bound to IWPNInOut.
	   */
	  @Inject
	  public WPNInOutRequestClient(IWPNInOut service) {
	    this.service=service;
	  }
	  
	  public boolean load(Project prj, String modelPath) {
		  // A PrioUtil is created for the project before the plugin loads and is then discarded,
		  // so its effect comes only from what its constructor does with prj.
		  new PrioUtil(prj);
		  return service.load(prj, modelPath);
	  }
	  
	  public boolean save(Project prj, String modelPath) {
		  return service.save(prj, modelPath);
	  }
	  
	  
	  public String getName() {
		  return service.getName();
	  }
	  
	  public String getDescription() {
		  return service.getDescription();
	  }
	  
	  public String getPattern() {
		  return service.getPattern();
	  }
	  
	  
	  public String[] getSupportedTechnologies() {
		  return service.getSupportedTechnologies();
	  }	  
	  
	  public boolean isLoadSupported() {
		  return service.isLoadSupported();
	  }
	  
	  public boolean isSaveSupported() {
		  return service.isSaveSupported();
	  }
	  
	  public void prologImport() {
		  service.prologImport();
	  }
	  
	  public boolean reorganizeAfterImport() {
		  return service.reorganizeAfterImport();
	  }

	  public boolean calculAfterImport() {
		  return service.calculAfterImport();
	  }

	  public String getImportLog() {
	    return service.getImportLog();
	  }

	public String[] getAdditionalHelps() {
		return service.getAdditionalHelps();
	}
}
