/*
 * Implements IResourceManager by delegating each call to the ResourcePlugin singleton. It adds
 * only a workspace refresh before a timestamp is read and a fallback in path resolution.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.core.IResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class ResourceManager implements IResourceManager {

	public void appendResourceContent(String resourcePath,
			InputStream contentStream) throws IOException {
		ResourcePlugin.getDefault().appendResourceContent(resourcePath,
				contentStream);
	}

	public String getProjectName(String className) {
		return ResourcePlugin.getDefault().getProjectName(className);
	}

	public long getResourceModificationStamp(String resourcePath)
			throws FileNotFoundException {
		IFile file = ResourcePlugin.getDefault().getResourceFile(resourcePath);
		// A file out of sync with disk is refreshed at depth 0 first so the stamp matches the
		// disk; a failed refresh is ignored and the workspace's current stamp is returned.
		if (!file.isSynchronized(0)) {
			try {
				file.refreshLocal(0, null);
			} catch (CoreException e) {
			}
		}
		return file.getLocalTimeStamp();
	}

	public InputStream getResourceStream(String resourcePath) throws IOException {
		return ResourcePlugin.getDefault().getResourceStream(resourcePath);
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return ResourcePlugin.getDefault().loadClass(className);
	}

	public String resolvePath(String tradeCode, String fileName) {
		try {
			// A leading '/' selects evaluatePath; any other name, including an empty one, goes to
			// resolveClassResouce.
			if (fileName.length() > 0 && fileName.charAt(0) == '/')
				return ResourcePlugin.getDefault()
						.evaluatePath(tradeCode, fileName);
			return ResourcePlugin.getDefault().resolveClassResouce(tradeCode,
					fileName);
		} catch (FileNotFoundException e) {
			// An unresolvable path yields an empty string instead of an exception.
			return "";
		}
	}

	public void setResourceContent(String resourcePath,
			InputStream contentStream) throws IOException {
		ResourcePlugin.getDefault().setResourceContent(resourcePath,
				contentStream);
	}

}
