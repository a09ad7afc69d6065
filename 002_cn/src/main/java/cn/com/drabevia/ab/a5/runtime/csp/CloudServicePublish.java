package cn.com.drabevia.ab.a5.runtime.csp;

import java.util.ArrayList;
import java.util.List;

/** One published cloud service (an entry of a .csps document) with its APIs. */
public class CloudServicePublish {

	private String projectName;
	private String serviceName;
	private String version;
	private String path;
	private List<CloudServiceAPI> apis = new ArrayList<CloudServiceAPI>();

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void add(CloudServiceAPI api) {
		apis.add(api);
	}

	public List<CloudServiceAPI> getAPIs() {
		return apis;
	}
}
