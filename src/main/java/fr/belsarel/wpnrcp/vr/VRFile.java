package fr.belsarel.wpnrcp.vr;

import java.io.File;

public class VRFile {

	/**
	 * @return the file name of a path
	 */
	public static String getName(String path) {
		return new File(path).getName();
	}

	/**
	 * @return the file name without its extension
	 */
	public static String getShortName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps ".hidden" whole; "a.b.xml" gives "a.b".
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	public static boolean exists(String path) {
		// Null gives false instead of throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * Removes everything inside a folder, the folder itself stays
	 */
	public static void removeDirectoryContents(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents go first, because File.delete does not remove a non-empty folder.
				// Delete results are ignored.
				removeDirectoryContents(file.getPath());
			}
			file.delete();
		}
	}
}
