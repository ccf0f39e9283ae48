package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;

/**
 * The current priority classes (highest first): those of the technology of
 * the last project given
 */
public class PrioUtil {

	/**
	 * Before any project has been given, the only class is "0".
	 */
	private static PrioUtil current = new PrioUtil(new String[] { "0" });

	private String[] values;

	private PrioUtil(String[] values) {
		this.values = values;
	}

	public PrioUtil(Project prj) {
		String[] classes = WPNTechnoRequestFactory.getInstance().getPriorityClasses(prj.getTechnology());
		// An empty or missing list falls back to the current classes, those of the previous
		// project or "0", so values is never empty.
		values = (classes == null || classes.length == 0) ? getDefault().values : classes;
		// Building one replaces the global current, so the last project built wins.
		current = this;
	}

	public static PrioUtil getDefault() {
		return current;
	}

	public String[] getValues() {
		return values;
	}

	public String getLowestPrio() {
		// The last entry, since classes are ordered highest first.
		return values[values.length - 1];
	}
}
