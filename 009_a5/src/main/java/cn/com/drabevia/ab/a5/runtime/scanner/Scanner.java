package cn.com.drabevia.ab.a5.runtime.scanner;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;

/**
 * Finds class names: those of a package on the class path (directories and jars), or those of the
 * .class files under a directory.
 */
public class Scanner {

	private static final String CLASS = ".class";

	/**
	 * Adds the names of all classes in packageName and its subpackages, as seen by the class
	 * loader of anchor.
	 */
	public static void doScan(Class<?> anchor, String packageName, Set<String> classNames) {
		ClassLoader loader = anchor.getClassLoader();
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(loader);
		SimpleMetadataReaderFactory readerFactory = new SimpleMetadataReaderFactory(loader);
		String pattern = "classpath*:" + packageName.replace('.', '/') + "/**/*" + CLASS;
		try {
			for (Resource resource : resolver.getResources(pattern)) {
				MetadataReader reader = readerFactory.getMetadataReader(resource);
				classNames.add(reader.getClassMetadata().getClassName());
			}
		} catch (IOException e) {
			throw new IllegalStateException("扫描包失败: " + packageName, e);
		}
	}

	/**
	 * Adds the names of the .class files under dir, named relative to root.
	 */
	public static void doScanDir(File root, File dir, Set<String> classNames) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		String rootPath = root.getAbsolutePath();
		for (File file : files) {
			if (file.isDirectory()) {
				doScanDir(root, file, classNames);
			} else if (file.getName().endsWith(CLASS)) {
				String path = file.getAbsolutePath().substring(rootPath.length() + 1);
				classNames.add(path.substring(0, path.length() - CLASS.length()).replace(File.separatorChar, '.'));
			}
		}
	}

	/**
	 * The class whose main method started this thread's call chain, or null.
	 */
	public static Class<?> deduceMainApplicationClass() {
		for (StackTraceElement element : new RuntimeException().getStackTrace()) {
			if ("main".equals(element.getMethodName())) {
				try {
					return Class.forName(element.getClassName());
				} catch (ClassNotFoundException e) {
					return null;
				}
			}
		}
		return null;
	}
}
