package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublish;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishs;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The published services (.csp documents) of the workspace. */
public class CspUtil {

	private static final String CSP_SUFFIX = ".csp";

	/** Every service published by the workspace's .csp documents, read through the ResourceDocumentTable. */
	public static List<CloudServicePublish> getAllCSP() throws IOException {
		ResourceDocumentTable rdt = Context.getCurrent().get(ResourceDocumentTable.class);
		List<CloudServicePublish> result = new ArrayList<CloudServicePublish>();
		collect(rdt, rdt.getWorkspaceDir(), "", result);
		return result;
	}

	private static void collect(ResourceDocumentTable rdt, File dir, String path, List<CloudServicePublish> result) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String filePath = path + "/" + file.getName();
			if (file.isDirectory()) {
				collect(rdt, file, filePath, result);
			} else if (file.getName().endsWith(CSP_SUFFIX)) {
				result.addAll(rdt.getDocument(filePath, CloudServicePublishs.class).getCSPs());
			}
		}
	}
}
