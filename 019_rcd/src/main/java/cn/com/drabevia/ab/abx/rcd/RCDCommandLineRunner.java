/*
 * Runs once at Spring Boot startup to load the compiled classes of the workspace rcd project and
 * register them for the rest of the runtime. It first configures MybatisManager, then reads the
 * project's .classpath file to find its output folder. It walks that folder for top-level class
 * files and loads each one through a child class loader. Each loaded class goes into the class map
 * and, depending on its annotations, into the handler maps or the MyBatis mapper list. The maps
 * are published even when nothing was loaded, so readers find empty maps rather than none.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.mybatis.MybatisManager;
import cn.com.drabevia.ab.a5.runtime.mybatis.annotation.Mapper;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This value is nine below Integer.MAX_VALUE. Spring runs CommandLineRunners in ascending order,
 * so this one runs after any runner with a smaller order value.
 */
@Order(2147483638)
@Component
public class RCDCommandLineRunner implements CommandLineRunner {

	private static final Log logger = LogFactory.getLog(RCDCommandLineRunner.class);

	private static final String CLASSPATH = ".classpath";

	private static final String CLASS = ".class";

	private static final String RCD = "rcd";

	private static final String WORKSPACE = "/workspace";

	/**
	 * Loads the classes of the workspace's rcd project (the output folder named in its
	 * .classpath) and publishes, keyed by class name, the {@link Communication} classes as
	 * "afa_DataHandlerMap", the {@link CustomComm} classes as "esb_customCommDataMap" and all of
	 * them as "workspace_classMap" in the base context; the {@link Mapper} classes go to the
	 * MybatisManager, whose configuration is config/mybatis-config.xml.
	 */
	@Override
	public void run(String... args) throws Exception {
		Map<String, Class<?>> afaDataHandlerMap = new ConcurrentHashMap<String, Class<?>>();
		Map<String, Class<?>> customCommDataMap = new ConcurrentHashMap<String, Class<?>>();
		Map<String, Class<?>> classMap = new ConcurrentHashMap<String, Class<?>>();
		MybatisManager.getInstance().setMybatisConfig(new MybatisManager.MybatisConfig(CommonUtils.getResourcePath("config/" + MybatisManager.DEFAULT_CONFIG_LOCATION)));
		File project = new File(CommonUtils.getResourcePath(WORKSPACE), RCD);
		String output = getOutputPath(new File(project, CLASSPATH));
		if (output != null) {
			File classes = new File(project, output);
			// The parent is this class's own loader, so annotation types such as Communication and
			// Mapper resolve to the same Class objects that the isAnnotationPresent checks compare
			// against.
			URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, RCDCommandLineRunner.class.getClassLoader());
			List<String> classNames = new ArrayList<String>();
			scan(classes, "", classNames);
			for (String className : classNames) {
				try {
					// loadClass does not run static initializers. The checks below are not
					// exclusive, so one class can enter several maps.
					Class<?> clazz = loader.loadClass(className);
					classMap.put(className, clazz);
					if (clazz.isAnnotationPresent(Mapper.class)) {
						MybatisManager.getInstance().addMapperClass(clazz);
					}
					if (clazz.isAnnotationPresent(Communication.class)) {
						afaDataHandlerMap.put(className, clazz);
					}
					if (clazz.isAnnotationPresent(CustomComm.class)) {
						customCommDataMap.put(className, clazz);
					}
				} catch (ClassNotFoundException | LinkageError e) {
					logger.error("加载rcd工程类出错: " + className, e);
				}
			}
		}
		Context.getBase().set("afa_DataHandlerMap", afaDataHandlerMap);
		Context.getBase().set("esb_customCommDataMap", customCommDataMap);
		Context.getBase().set("workspace_classMap", classMap);
		logger.info("rcd工程通讯类加载完毕, afa: " + afaDataHandlerMap.keySet() + ", customComm: " + customCommDataMap.keySet());
	}

	/**
	 * Builds class names from folder paths: classes/com/x/Foo.class under the root gives
	 * "com.x.Foo". Files whose name contains '$' are left out, and an unreadable folder adds
	 * nothing.
	 */
	private static void scan(File dir, String packagePrefix, List<String> classNames) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				scan(file, packagePrefix + name + ".", classNames);
			} else if (name.endsWith(CLASS) && name.indexOf('$') < 0) {
				classNames.add(packagePrefix + name.substring(0, name.length() - CLASS.length()));
			}
		}
	}

	/**
	 * The path of the first classpathentry of kind "output", or null when there is none.
	 */
	private static String getOutputPath(File classpathFile) throws Exception {
		if (!classpathFile.isFile()) {
			logger.warn("rcd工程不存在" + CLASSPATH + "文件: " + classpathFile);
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Only direct children of the root element are examined, and a parse error propagates out
		// of run.
		NodeList children = factory.newDocumentBuilder().parse(classpathFile).getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && "classpathentry".equals(((Element) child).getTagName())
					&& "output".equals(((Element) child).getAttribute("kind"))) {
				return ((Element) child).getAttribute("path");
			}
		}
		return null;
	}
}
