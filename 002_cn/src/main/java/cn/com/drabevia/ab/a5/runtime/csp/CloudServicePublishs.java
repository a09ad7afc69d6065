/*
 * Collects CloudServicePublish entries in insertion order for callers to append to and read by
 * index; getCSPs hands out the live list, so changes made through it show up here.
 */
package cn.com.drabevia.ab.a5.runtime.csp;

import java.util.ArrayList;
import java.util.List;

public class CloudServicePublishs {

	private List<CloudServicePublish> csps = new ArrayList<CloudServicePublish>();

	public void add(CloudServicePublish csp) {
		csps.add(csp);
	}

	public void addAll(List<CloudServicePublish> cspList) {
		csps.addAll(cspList);
	}

	public CloudServicePublish get(int i) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException.
		return csps.get(i);
	}

	public List<CloudServicePublish> getCSPs() {
		return csps;
	}

}
