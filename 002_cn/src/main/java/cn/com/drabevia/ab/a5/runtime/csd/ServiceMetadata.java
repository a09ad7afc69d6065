/*
 * Describes one service: its name, URL pattern, method, LfcPath string, a single permission kept
 * beside a list of permissions, and a string-to-string mappings table. The list and the map start
 * empty and are returned live, so addPermission and callers of getMappings change the stored
 * state. setMappings replaces the map outright.
 */
package cn.com.drabevia.ab.a5.runtime.csd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceMetadata {
	private String serviceName;
	private String UrlPattern;
	private String Method;
	private String LfcPath;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	private List<String> permissions = new ArrayList<String>();
	private String permission;
	/**
	 * The default ConcurrentHashMap rejects null keys and values.
	 */
	private Map<String, String> mappings = new ConcurrentHashMap<>();

	public String getUrlPattern() {
		return UrlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		UrlPattern = urlPattern;
	}

	public String getMethod() {
		return Method;
	}

	public void setMethod(String method) {
		Method = method;
	}

	public String getLfcPath() {
		return LfcPath;
	}

	public void setLfcPath(String lfcPath) {
		LfcPath = lfcPath;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
	
	public void addPermission(String s) {
		this.permissions.add(s);
	}

	public Map<String, String> getMappings() {
		return mappings;
	}

	public void setMappings(Map<String, String> parameterMapping) {
		this.mappings = parameterMapping;
	}
}
