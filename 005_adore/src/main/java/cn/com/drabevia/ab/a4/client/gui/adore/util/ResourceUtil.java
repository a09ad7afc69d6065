package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;

import java.io.File;
import java.net.URL;

public class ResourceUtil {

	public static String getResourceAbsolutePath(String originPath) {
		if (originPath == null) {
			return null;
		}
		String prefex = "file://";
		String path = originPath;
		if (path.startsWith(prefex)) {
			path = path.replace(prefex, "");
		}
		// Any failure, such as a null resource URL or a URI that is not a file, falls through to
		// the local-file check; "" is returned when that also finds no file.
		try {
	        path=InternationizeUtils.getTranslateResourcePath(path);
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			return prefex + f.getAbsolutePath();
		} catch (Throwable e) {
			File f = new File(path);
			if (f.isFile()) {
				return prefex + f.getAbsolutePath();
			}
		}
		return "";
	}

}
