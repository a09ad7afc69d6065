package cn.com.drabevia.ab.a5.runtime.packagejson;

import java.util.LinkedHashMap;

/**
 * A module's package.json: name, author, version, type and the modules it depends on (name to
 * version, in file order).
 */
public class PackageJson {

	private String name;

	private String author;

	private String version;

	private String type;

	private LinkedHashMap<String, String> moduleDependencies;

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LinkedHashMap<String, String> getModuleDependencies() {
		return moduleDependencies;
	}

	public void setModuleDependencies(LinkedHashMap<String, String> moduleDependencies) {
		this.moduleDependencies = moduleDependencies;
	}
}
