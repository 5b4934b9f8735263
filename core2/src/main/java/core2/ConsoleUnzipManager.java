/*
 * Extracts every entry of the zip at ConsoleCore.UPDATE_LOCALPATHNAME into the current directory,
 * creating folders as needed and overwriting files of the same name.
 */
package core2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Descomprime la actualización (UPDATE_LOCALPATHNAME) en la carpeta de trabajo.
 */
public class ConsoleUnzipManager {

	public static void main(String[] args) {
		try {
			unzip(ConsoleCore.UPDATE_LOCALPATHNAME, new File("."));
		} catch (Exception e) {
			System.err.println("ConsoleUnzipManager: " + e);
		}
	}

	static void unzip(String zipFile, File folder) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buffer = new byte[4096];
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			File file = new File(folder, entry.getName());
			System.out.println("unzip: " + file);
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Creates the parent folders because a file entry may come before its directory entry,
			// or without one.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// Reads only the current entry; read returns -1 at its end, which stops the copy.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			out.close();
		}
		in.close();
	}
}
