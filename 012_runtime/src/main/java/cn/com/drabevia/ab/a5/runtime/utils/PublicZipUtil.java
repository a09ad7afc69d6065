package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the zip, 7z, tar and cpio utilities. */
public class PublicZipUtil {

	/**
	 * The path itself and, for a directory, every file and directory under it: each directory
	 * before its content, the content in name order.
	 */
	public static List<String> getFiles(String path) {
		List<String> result = new ArrayList<String>();
		collect(new File(path), result);
		return result;
	}

	private static void collect(File file, List<String> result) {
		result.add(file.getPath());
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				java.util.Arrays.sort(children);
				for (File child : children) {
					collect(child, result);
				}
			}
		}
	}

	/**
	 * The archive entry name of file: its path relative to rootPath with "/" separators, ending
	 * with "/" for a directory.
	 */
	public static String getEntryName(File file, String rootPath) {
		String path = file.getAbsolutePath();
		String root = rootPath == null ? "" : new File(rootPath).getAbsolutePath();
		String name = path.startsWith(root) ? path.substring(root.length()) : path;
		name = name.replace(File.separatorChar, '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (file.isDirectory() && !name.endsWith("/")) {
			name += "/";
		}
		return name;
	}

	/** Makes the parent directories of file when they are missing. */
	public static void fileProber(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
