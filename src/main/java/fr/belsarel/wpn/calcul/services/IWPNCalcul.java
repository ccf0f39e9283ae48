/*
 * Contract that each calculation engine plugin implements; the factory loads one implementation
 * per bundle and wraps it in a request client.
 */
package fr.belsarel.wpn.calcul.services;

import fr.belsarel.wpnrcp.model.Project;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWPNCalcul {
	public boolean launchAnalysis(Project prj, int type, boolean backup, IProgressMonitor monitor, double maxDelay);
	public String getName();
	public String getDescription();
	public String getPossibleCompatibilityIssue(Project prj);
	public String[] getSupportedTechnologies();
	public Collection<String> getCalculusErrors();
	/**
	 * The default returns null rather than an empty array, so callers must check before iterating.
	 */
	public default String[] getAdditionalHelps() {
		return null;
	}
	public CalculOption[] getAvailableOptions();
}
