package fr.belsarel.wpn.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a project archive into a folder
 */
public class Extract {

	private ArrayList<File> files = new ArrayList<File>();

	public Extract(String zipFile, String outputFolder) {
		// The archive is closed on every path, including a failure halfway.
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// Entry paths are checked against this normalized folder.
			Path folder = new File(outputFolder).toPath().normalize();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(outputFolder, entry.getName());
				// an entry whose path leads out of the output folder is skipped
				if (!file.toPath().normalize().startsWith(folder)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file without its
				// folders.
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); FileOutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
				files.add(file);
			}
		} catch (IOException e) {
			System.err.println("Can't extract " + zipFile + ": " + e.getMessage());
			// On any read or write failure no file is returned, even though those already written
			// stay on disk.
			files.clear();
		}
	}

	/**
	 * @return the files written, none when the archive can't be extracted whole
	 */
	public ArrayList<File> getAllFiles() {
		return files;
	}
}
