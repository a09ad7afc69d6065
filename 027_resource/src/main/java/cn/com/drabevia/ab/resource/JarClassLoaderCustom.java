package cn.com.drabevia.ab.resource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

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
		try {
			// Builds the jar URL from the jar's absolute path plus the entry name; the entry's
			// existence is never checked.
			jarUrl = new URL("jar:" + getFile().toURI() + "!/" + name);
		} catch (MalformedURLException e) {
			return null;
		}
		return jarUrl;
	}
	
	
}
