package cn.com.drabevia.ab.product.bec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Copies the files (not the folders) directly in src into dest. */
	public static void copyFilesOnly(File src, File dest) throws IOException {
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		dest.mkdirs();
		for (File file : files) {
			if (file.isFile()) {
				copyFile(file, new File(dest, file.getName()));
			}
		}
	}

	/** Copies src and everything under it to dest. */
	public static void copyDirectory(File src, File dest) throws IOException {
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		dest.mkdirs();
		for (File file : files) {
			File target = new File(dest, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, target);
			} else {
				copyFile(file, target);
			}
		}
	}

	/** Deletes a file, or a folder and everything under it. */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	private static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		dest.setLastModified(src.lastModified());
	}
}
