package cn.com.drabevia.ab.resource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;

import org.sapia.clazzy.JarClassLoader;

/**
 * 重写findResource方法，返回jar包内资源的URL
 */
public class JarClassLoaderCustom extends JarClassLoader {

	public JarClassLoaderCustom(File jar) {
		super(jar);
	}
	
	@Override
	protected URL findResource(String name) {
		URL jarUrl = null;
		try (JarFile jarFile = new JarFile(getFile())) {
			if (jarFile.getEntry(name) == null) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		try {
			// Builds the jar URL from the jar's absolute path plus the entry name; the entry's
			// existence is checked above.
			jarUrl = new URL("jar:" + getFile().toURI() + "!/" + name);
		} catch (MalformedURLException e) {
			return null;
		}
		return jarUrl;
	}
	
	
}
