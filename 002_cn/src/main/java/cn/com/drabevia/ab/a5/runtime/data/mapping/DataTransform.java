/*
 * Holds a target path, a source path and a map from target names to source names, which DataView
 * reads to build its mapping.
 */
package cn.com.drabevia.ab.a5.runtime.data.mapping;

import java.util.HashMap;
import java.util.Map;

public class DataTransform {

	private Map<String, String> transformMap;

	private String targetPath;

	private String sourcePath;
	
	public DataTransform(String targetPath, String sourcePath, Map<String, String> map) {
		
		this.targetPath = targetPath;
		this.sourcePath = sourcePath;
		
		// A null map becomes an empty one, so getTransformMap returns a map even when none was
		// given.
		if (map == null) {
			this.transformMap = new HashMap<String, String>();
		} else {
			this.transformMap = map;
		}
	}
	
	public String getTargetPath() {
		return targetPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}
	
	public Map<String, String> getTransformMap() {
		return transformMap;
	}
}
