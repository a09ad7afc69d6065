package cn.com.drabevia.ab.a5.runtime.watchservice;

import java.io.File;

/** Chooses the changed files that a watch listener is told about. */
public interface IWatchServiceFilter {

	boolean accept(File file, boolean isFile, boolean isDir);
}
