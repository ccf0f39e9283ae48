/*
 * Contract for import/export plugins: each says whether it can load and save a project at a model
 * path, gives its file pattern and technologies, and supplies flags and a log around an import.
 */
package fr.belsarel.wpn.io.services;

import fr.belsarel.wpnrcp.model.Project;

public interface IWPNInOut {
	public String getName();
	public String getDescription();

	public boolean isLoadSupported();
	public boolean load(Project prj, String modelPath);

	public boolean isSaveSupported();
	public boolean save(Project prj, String modelPath);

	public String getPattern();

	public String[] getSupportedTechnologies();
	
	public void prologImport();
	public boolean reorganizeAfterImport();
	public boolean calculAfterImport();
	
	/**
	 * The default returns null, not an empty array.
	 */
	default public String[] getAdditionalHelps() {
		return null;
	}
	public String getImportLog();

}
