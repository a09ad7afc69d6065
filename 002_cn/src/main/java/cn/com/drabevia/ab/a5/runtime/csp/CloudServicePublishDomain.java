/*
 * Keeps one shared registry, created when the class loads, that maps a cspPath string to a
 * CloudServiceAPI, so any caller reaches the same cache through getInstance.
 */
package cn.com.drabevia.ab.a5.runtime.csp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用Domain按cspPath缓存并管理CloudServiceAPI实例
 */
public class CloudServicePublishDomain {

	private static CloudServicePublishDomain cspd = new CloudServicePublishDomain();
	private CloudServicePublishDomain() {
	}
	
	public static CloudServicePublishDomain getInstance(){
		return cspd;
	}
	
	private Map<String, CloudServiceAPI> apis = new ConcurrentHashMap<String, CloudServiceAPI>();

	public void put(String cspPath, CloudServiceAPI api) {
		// ConcurrentHashMap rejects nulls, so a null cspPath or api throws NullPointerException,
		// and a second put for the same path replaces the first API.
		apis.put(cspPath, api);
	}

	public CloudServiceAPI get(String cspPath) {
		return apis.get(cspPath);
	}

	public void clearCache() {
		apis.clear();
	}

}
