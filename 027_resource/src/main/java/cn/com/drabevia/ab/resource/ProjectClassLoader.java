/*
 * Gives one workspace project a class loader that hands the real loading to a replaceable
 * ProjectOutputClassLoader over the project's output folder. At construction it reads the output
 * folder and project dependencies from .classpath, adds existing workspace projects named in
 * Require-Bundle of META-INF/MANIFEST.MF, then builds the first output loader. Loads pass through
 * a per-name class cache and a shared stack from ResourcePlugin that stops this loader re-entering
 * the same class name. Replacing the output loader through setOutputClassLoader empties the cache
 * and notifies listeners with the project name.
 */
package cn.com.drabevia.ab.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProjectClassLoader extends ClassLoader {
	/**
	 * 构造方法
	 * 
	 * @param project
	 *            所属项目
	 */
	public ProjectClassLoader(IProject project) {
		super(ProjectClassLoader.class.getClassLoader());
		this.project = project;
		// One timer thread per project, named after it; it must exist before init, because
		// building the output loader schedules that loader's file check on this timer.
		timer = new Timer("CheckFileTimer:".concat(project.getName()));
		init();
	}

	/**
	 * Caches the resolved File per class name, so repeated change-detection lookups skip workspace
	 * path resolution.
	 */
	File getClassFile(String clazzName) throws FileNotFoundException {
		File result = classFileMap.get(clazzName);
		if (result == null) {
			result = getClassResourceFile(clazzName).getLocation().toFile();
			classFileMap.put(clazzName, result);
		}
		return result;
	}

	/**
	 * 由于类名与文件相对路径刚好互相转换，这里提供了基于类名取得类文件的工具方法
	 * 
	 * @param name
	 *            类的全名
	 * @throws FileNotFoundException
	 */
	public IFile getClassResourceFile(String name) throws FileNotFoundException {
		// For example, project demo with output folder bin and class a.b.C gives
		// /demo/bin/a/b/C.class.
		IPath filePath = new Path("/").append(project.getName())
				.append(projectOutputPath).append(name.replace('.', '/'))
				.addFileExtension("class");

		return ResourcePlugin.getDefault()
				.getResourceFile(filePath.toString());
	}

	/**
	 * 取得所依赖项目Collection
	 * 
	 * @return 依赖的项目工程名列表
	 */
	public Collection<String> getDependProjects() {
		return dependentProjects;
	}

	/**
	 * 取得项目资源装载器
	 * 
	 * @return 项目资源装载器
	 */
	public ProjectOutputClassLoader getOutputClassLoader() {
		// Created lazily, with this class's loader as the fallback parent. The
		// ProjectOutputClassLoader constructor already registers itself through
		// setOutputClassLoader, so this assignment stores the same instance.
		if (outputClassLoader == null) {
			ClassLoader parentResourceClassLoader = ResourcePlugin
					.getDefault().getParentResourceClassLoader();
			if (parentResourceClassLoader == null) {
				parentResourceClassLoader = ProjectClassLoader.class
						.getClassLoader();
			}
			outputClassLoader = new ProjectOutputClassLoader(this,
					getProjectOutputURL(), projectOutputPath,
					parentResourceClassLoader, project);
		}
		return outputClassLoader;
	}

	/**
	 * 取得当前项目
	 * 
	 * @return 项目
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * 取得项目输出的URL
	 * 
	 * @return 项目输出URL
	 */
	protected URL getProjectOutputURL() {
		if (projectOutputURL == null) {
			IFolder folder = project.getFolder(projectOutputPath);
			try {
				// URLClassLoader treats a URL as a directory only when it ends in "/", which is
				// why the slash is added. On a malformed URL the error is logged and null is
				// returned.
				projectOutputURL = new URL(folder.getLocationURI().toString()
						.concat("/"));
			} catch (MalformedURLException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return projectOutputURL;
	}

	/**
	 * 初始化.classpath
	 */
	private void init() {
		dependentProjects = new HashSet<String>();
		IFile file = project.getFile(".classpath");
		String filePath = file.getFullPath().toString();
		// An unreadable or unparsable .classpath is ignored. The output folder then falls back to
		// its default and no dependencies come from it; parser setup failures reach here too,
		// wrapped as SAXException.
		try {
			// 取得.classpath的文件流
			InputStream is = ResourcePlugin.getDefault().getResourceStream(
					filePath);
			Reader reader = new InputStreamReader(is, "utf-8");
			Document doc = buildDocument(reader);
			// 得到所有的classpathentry
			NodeList nodeList = doc.getElementsByTagName("classpathentry");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				// 如果是output节点
				if ("output".equals(element.getAttribute("kind"))) {
					// When several output entries appear, the last one wins.
					projectOutputPath = element.getAttribute("path");
				} else if ("src".equals(element.getAttribute("kind"))
						&& "false".equals(element
								.getAttribute("combineaccessrules"))) {
					// A src entry with combineaccessrules="false" is taken as a reference to
					// another project. Its leading slash is removed, so "/core" gives core, and
					// the project is kept only if it exists in the workspace.
					String path = element.getAttribute("path");
					// 取得依赖的项目名
					String projectName = path.substring(1);
					IProject project = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(projectName);
					if (project.exists())
						dependentProjects.add(projectName);
				}
			}
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		// 如果输出目录为空，那么缺省就是classes
		if (projectOutputPath == null)
			projectOutputPath = "classes";

		// 获取META-INF/MANIFEST.MF 中的bundle依赖关系
		IFile manifest = project.getFile("META-INF/MANIFEST.MF");
		String manifestPath = manifest.getFullPath().toString();
		// Manifest read failures are ignored, which leaves only the dependencies taken from
		// .classpath.
		try {
			// 获取文件流
			InputStream is = ResourcePlugin.getDefault().getResourceStream(
					manifestPath);
			// 获取mainfest
			Manifest m = new Manifest(is);
			// 获取Main节点
			String requireBundle = m.getMainAttributes().getValue(
					"Require-Bundle");
			if (requireBundle != null) {
				String[] dependentProject = requireBundle
						.split(",");
				// Each item is trimmed and cut at its first ';', so "a.b;bundle-version=1.0"
				// becomes a.b. The item counts only when a workspace project of that name exists.
				for (String bundle : dependentProject) {
					bundle = bundle.trim();
					int semiColonIndex = bundle.indexOf(';');
					if (semiColonIndex > 0)
						bundle = bundle.substring(0, semiColonIndex);
					IProject bundleProject = project.getWorkspace().getRoot()
							.getProject(bundle);
					if (bundleProject.exists()) {
						dependentProjects.add(bundle);
					}
				}
			}
		} catch (IOException e) {

		}
		// 就是为了构建自己而已
		getOutputClassLoader();
	}

	/**
	 * 是否进入调试模式
	 * 
	 * @return 是/否 调试模式
	 */
	public boolean isDebugMode() {
		// Read once from qualifier Platform, key debugMode, then cached. Only the text "true",
		// after trimming, turns it on.
		if (debugMode == null) {
			String debugModeStr = Platform.getPreferencesService().getString(
					DEBUGQUALIFIER, DEBUGMODE, "false", null);
			debugMode = new Boolean("true".equals(debugModeStr.trim()));
		}
		return debugMode;
	}

	/**
	 * 装载资源
	 */
	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		Stack<Object[]> projectClassLoaderUsedStack = ResourcePlugin
				.getDefault().getProjectClassLoaderUsedStack();
		// 防止递归
		for (Object[] projectClassLoaderUsed : projectClassLoaderUsedStack) {
			// Both the loader identity and the class name must match. When this loader is already
			// loading the same name further up the stack, null is returned instead of recursing.
			if (projectClassLoaderUsed[0] == this
					&& name.equals(projectClassLoaderUsed[1])) {
				return null;
			}
		}
		Object[] newProjectClassLoaderUsed = { this, name };
		// Pushed before loading and popped in finally, so the stack stays balanced even when
		// loading throws.
		projectClassLoaderUsedStack.push(newProjectClassLoaderUsed);
		try {
			Class<?> result = null;

			// A cache hit skips the output loader. The cache is cleared on every replacement, so
			// after a replacement classes are loaded again from the new loader.
			result = classCache.get(name);
			if (result == null) {
				result = getOutputClassLoader().loadClass(name);
				classCache.put(name, result);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("成功加载class: '" + name + "'. hashCode:"
						+ result.hashCode());
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw e;
		} finally {
			projectClassLoaderUsedStack.pop();
		}
	}

	/**
	 * 打印当前ClassLoader的信息
	 */
	@Override
	public String toString() {
		return getClass().getName() + ":/" + project.getName();
	}

	/**
	 * 设置新的projectOutputClassLoader
	 * 
	 * @param replacement
	 *            新的ProjectOutputClassLoader
	 */
	public void setOutputClassLoader(ProjectOutputClassLoader replacement) {
		// The class cache and the adapter lookup cache are cleared first, so later loads and
		// adapter lookups go to the replacement. Listeners are notified last, once the new loader
		// is in place.
		classCache.clear();
		AdapterManager.getDefault().flushLookup();
		this.outputClassLoader = replacement;
		ResourcePlugin.getDefault().notifyProjectClassLoaderChanged(
				this.project.getName());
	}

	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
			.newInstance();

	// 禁止DOCTYPE声明，防止解析外部实体
	static {
		try {
			// Forbidding DOCTYPE keeps the parser from resolving external entities. If the parser
			// lacks that feature, entity expansion is turned off instead.
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			documentBuilderFactory.setExpandEntityReferences(false);
		}
	}

	private static Document buildDocument(Reader reader) throws SAXException,
			IOException {
		DocumentBuilder parser;
		try {
			// A configuration failure is rethrown as SAXException, so callers handle only SAX and
			// IO errors. The reader is closed after a successful parse.
			parser = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new SAXException(e.getMessage(), e);
		}
		Document doc = parser.parse(new InputSource(reader));
		reader.close();
		return doc;
	}

	private static final Log logger = LogFactory
			.getLog(ProjectClassLoader.class);

	private IProject project;
	private Collection<String> dependentProjects;
	private Map<String, File> classFileMap = new ConcurrentHashMap<String, File>();
	private String projectOutputPath;
	private URL projectOutputURL;
	/**
	 * Package-visible so each ProjectOutputClassLoader can schedule its change check on this
	 * project's timer.
	 */
	Timer timer;
	/**
	 * Volatile because the timer thread and loading threads both replace and read the current
	 * output loader.
	 */
	private volatile ProjectOutputClassLoader outputClassLoader;

	private ConcurrentHashMap<String, Class> classCache = new ConcurrentHashMap<String, Class>();
	private Boolean debugMode;
	private static final String DEBUGMODE = "debugMode";
	private static final String DEBUGQUALIFIER = "Platform";
}
