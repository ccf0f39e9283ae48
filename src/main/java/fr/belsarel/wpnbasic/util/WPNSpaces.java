package fr.belsarel.wpnbasic.util;

import java.io.File;
import java.util.ArrayList;

/**
 * Folders of WoPANets, all under one home folder: the system property
 * "wopanets.home" names it, else ".wopanets" in the user's home
 */
public class WPNSpaces {

	public static final String HOME_PROPERTY = "wopanets.home";

	private static WPNSpaces INSTANCE = null;

	private String home;

	private WPNSpaces() {
		// The property is read once, at the first getINSTANCE call; later changes to it are not
		// seen.
		home = System.getProperty(HOME_PROPERTY, System.getProperty("user.home") + File.separator + ".wopanets");
	}

	public static WPNSpaces getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new WPNSpaces();
		}
		return INSTANCE;
	}

	private String getFolder(String name) {
		File folder = new File(home, name);
		// Every getter creates its folder as a side effect. The path is returned whatever mkdirs
		// reports.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public String getWorkPath() {
		return getFolder("work");
	}

	public String getWorkPath2() {
		return getFolder("work2");
	}

	/**
	 * @return the instance area of the host (preferences)
	 */
	public String getWorkspacePath() {
		return getFolder("workspace");
	}

	/**
	 * @return the paths of the plugin jars (named symbolicName_version.jar)
	 */
	public ArrayList<String> getAllPlugins() {
		ArrayList<String> res = new ArrayList<String>();
		File[] files = new File(getFolder("plugins")).listFiles();
		// listFiles returns null when the folder cannot be listed, which gives an empty list.
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".jar")) {
					res.add(file.getAbsolutePath());
				}
			}
		}
		// Sorted by path, because listFiles gives no guaranteed order.
		res.sort(null);
		return res;
	}
}
