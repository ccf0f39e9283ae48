package fr.belsarel.wpnrcp.prefs;

import fr.belsarel.wpnbasic.util.Activator;

import org.eclipse.core.runtime.Platform;

/**
 * Global preferences of the core plug-in
 */
public class PreferencePageGlobal {

	public static final String REPORT_FREQ_NB = "REPORT_FREQ_NB";
	public static final String USE_EDGE_CAPACITY = "USE_EDGE_CAPACITY";

	/**
	 * @return number of classes of the result histograms
	 */
	public static int getReportFreqNb() {
		// Keyed under the plugin id. Null contexts use the service's default lookup order, with 10
		// when unset.
		return Platform.getPreferencesService().getInt(Activator.PLUGIN_ID, REPORT_FREQ_NB, 10, null);
	}

	/**
	 * @return whether the edge capacity gives the transmission factor
	 */
	public static boolean useEdgeCapacity() {
		// False when unset.
		return Platform.getPreferencesService().getBoolean(Activator.PLUGIN_ID, USE_EDGE_CAPACITY, false, null);
	}
}
