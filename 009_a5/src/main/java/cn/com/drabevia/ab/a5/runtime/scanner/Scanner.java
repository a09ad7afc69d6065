package cn.com.drabevia.ab.a5.runtime.scanner;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;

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
	 * The application's start class: the @SpringBootApplication class on this thread's call chain
	 * (its @Bean methods run while its context starts) or of the running context (the start class
	 * need not be where the start began: SpringApplication.run may be called from anywhere); else
	 * the class whose main method started this thread's call chain, or null.
	 */
	public static Class<?> deduceMainApplicationClass() {
		StackTraceElement[] stack = new RuntimeException().getStackTrace();
		for (StackTraceElement element : stack) {
			Class<?> type = load(element.getClassName());
			if (type != null && type.isAnnotationPresent(SpringBootApplication.class)) {
				return type;
			}
		}
		ApplicationContext context = ApplicationContextProvider.getApplicationContext();
		if (context instanceof ConfigurableApplicationContext && ((ConfigurableApplicationContext) context).isActive()) {
			for (String name : context.getBeanNamesForAnnotation(SpringBootApplication.class)) {
				return ClassUtils.getUserClass(context.getType(name));
			}
		}
		for (StackTraceElement element : stack) {
			if ("main".equals(element.getMethodName())) {
				return load(element.getClassName());
			}
		}
		return null;
	}

	private static Class<?> load(String className) {
		try {
			return Class.forName(className, false, Scanner.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
