package cn.com.drabevia.ab.task;

import java.io.File;
import java.security.CodeSource;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Tells FrameworkUtil.getBundle(Class) which bundle of the running
 * {@link EquinoxHost} a class path class belongs to: the bundle installed
 * from the class's jar, or the own bundle of its class folder or jar.
 */
public class ClassPathBundles implements FrameworkUtilHelper {

	static String source(Class<?> c) {
		CodeSource cs = c.getProtectionDomain().getCodeSource();
		if (cs == null || cs.getLocation() == null) {
			return null;
		}
		try {
			return new File(cs.getLocation().toURI()).getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		EquinoxHost host = EquinoxHost.current;
		String source = source(classFromBundle);
		if (host == null || source == null) {
			return Optional.empty();
		}
		Bundle b = host.ownBySource.get(source);
		if (b == null) {
			b = host.context().getBundle(source);
		}
		return Optional.ofNullable(b);
	}
}
