package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.boot.system.ApplicationHome;

/**
 * Common checks and the application's directories (the jar's directory, its "config" and
 * "workspace" folders).
 */
public class CommonUtils {

	private static final String WORKSPACE = "workspace";

	/** True for null, an empty char sequence, collection, map or array. */
	public static boolean isEmpty(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof CharSequence)
			return ((CharSequence) obj).length() == 0;
		if (obj instanceof Collection)
			return ((Collection<?>) obj).isEmpty();
		if (obj instanceof Map)
			return ((Map<?, ?>) obj).isEmpty();
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		return false;
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	/** Throws IllegalArgumentException with the message when obj is null. */
	public static <T> T requireNonNull(T obj, String message) {
		if (obj == null)
			throw new IllegalArgumentException(message);
		return obj;
	}

	/** Throws IllegalArgumentException with the message when the expression is false. */
	public static void requireTrue(boolean expression, String message) {
		if (!expression)
			throw new IllegalArgumentException(message);
	}

	/** Throws the runtime exception that the supplier makes. */
	public static void rethrowRuntimeException(Supplier<? extends RuntimeException> supplier) {
		throw supplier.get();
	}

	/** The directory that holds the running jar (or the working directory outside a jar). */
	public static File getApplicationDirectory() {
		ApplicationHome home = new ApplicationHome();
		return home.getDir();
	}

	/** Absolute path of the application's directory. */
	public static String getBaseJarPath() {
		return getApplicationDirectory().getAbsolutePath();
	}

	/** Whether the file (a relative one taken from the working directory) lies inside the application's directory. */
	public static boolean isInApplicationDirectory(File file) {
		return file.toPath().toAbsolutePath().normalize().startsWith(getApplicationDirectory().toPath().toAbsolutePath().normalize());
	}

	/** Path of sub under the application's directory. */
	public static String getResourcePath(String sub) {
		Path path = Paths.get(getBaseJarPath(), sub);
		return path.toString();
	}

	/** The workspace directory under the application's directory. */
	public static File getWorkspaceDir() {
		return new File(getResourcePath(WORKSPACE));
	}

	/**
	 * Path of file relative to the workspace directory, starting with "/" and using "/" as
	 * separator (the form documents are looked up under).
	 */
	public static String getRelativePath(File file) {
		Path base = getWorkspaceDir().toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		String relative = base.relativize(target).toString().replace(File.separatorChar, '/');
		return relative.startsWith("/") ? relative : "/" + relative;
	}
}
