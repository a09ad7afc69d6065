package cn.com.drabevia.ab.a5.runtime.watchservice;

import java.io.File;
import java.util.Set;

/** Told the files that changed (and passed the filter) under a watched directory. */
public interface IWatchServiceListener {

	void handle(Set<File> files);
}
