/*
 * Declares resource access for trades: resolving a project name and a path, reading, appending to
 * or replacing named resources as streams, reading a modification stamp, and loading classes by
 * name.
 */
package cn.com.drabevia.ab.trade.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface IResourceManager {
	public String getProjectName(String viewId);

	public String resolvePath(String oid, String localFileName);

	public InputStream getResourceStream(String resourceName) throws IOException;

	public void appendResourceContent(String resourceName, InputStream content)
			throws IOException;

	public void setResourceContent(String resourceName, InputStream content)
			throws IOException;

	public long getResourceModificationStamp(String resourceName)
			throws FileNotFoundException;

	public Class<?> loadClass(String className) throws ClassNotFoundException;
}
