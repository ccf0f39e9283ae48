/*
 * Thin wrapper that Guice builds with the engine's IWPNCalcul implementation injected. Every call
 * forwards to that service; only the option list changes shape, from an array to a new list.
 */
package fr.belsarel.wpn.calcul.services;

import com.google.inject.Inject;

import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WPNCalculRequestClient {
	
	 private final IWPNCalcul service;

	  /**
	   * Guice calls this constructor with the implementation class that the factory's module bound
	   * to IWPNCalcul.
	   */
	  @Inject
	  public WPNCalculRequestClient(IWPNCalcul service) {
	    this.service=service;
	  }
	  
	  public boolean launchAnalysis(Project prj, int type, boolean backup, IProgressMonitor monitor, double maxDelay) {
		  return service.launchAnalysis(prj, type, backup, monitor, maxDelay);
	  }
	  
	  public String getName() {
		  return service.getName();
	  }
	  
	  public String getDescription() {
		  return service.getDescription();
	  }
	  
	  public String getPossibleCompatibilityIssue(Project prj) {
		  return service.getPossibleCompatibilityIssue(prj);
	  }
	  
	  public String[] getSupportedTechnologies() {
		  return service.getSupportedTechnologies();
	  }	  
	
	  public Collection<String> getCalculusErrors() {
		  return service.getCalculusErrors();
	  }

	public String[] getAdditionalHelps() {
		return service.getAdditionalHelps();
	}

	/**
	 * Copies into a fresh ArrayList, so adding or removing entries never touches the engine's
	 * array; a null array from the engine throws NullPointerException in the loop.
	 */
	public List<CalculOption> getAvailableOptions() {
		List<CalculOption> res = new ArrayList<CalculOption>();
		for (CalculOption co: service.getAvailableOptions()) {
			res.add(co);
		}
		return res;
	}
}
