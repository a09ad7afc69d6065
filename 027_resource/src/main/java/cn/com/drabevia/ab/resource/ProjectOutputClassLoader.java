/*
 * Loads a project's compiled classes from its output folder and watches them, so the owning
 * ProjectClassLoader can swap in a fresh loader after changes. Each instance installs itself in
 * the wrapper when constructed and schedules a check every second on the wrapper's timer. The
 * check compares recorded class file modification times and the stamps of dependency projects'
 * loaders; on a difference it builds a new instance and cancels itself. A load tries, in order:
 * loaded classes, bundles named after package prefixes, the parent, dependent projects, bundles
 * from preferences, lib jars, and finally the output folder.
 */
package cn.com.drabevia.ab.resource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ProjectOutputClassLoader extends URLClassLoader {
	public ProjectOutputClassLoader(ProjectClassLoader wrapper,
			URL projectOutputURL, String projectOutputPath, ClassLoader parent,
			IProject project) {
		super(new URL[] { projectOutputURL }, parent);
		this.wrapper = wrapper;
		this.projectOutputPath = projectOutputPath;
		this.project = project;
		// The creation time serves as a stamp, which loaders of dependent projects compare to
		// notice a replacement.
		this.stamp = System.currentTimeMillis();
		// Registering before scheduling makes the new instance current, so the previous loader's
		// task sees it is no longer current and cancels.
		wrapper.setOutputClassLoader(this);
		wrapper.timer.schedule(new CheckFileStampTask(), 0, checkPeriod);
	}

	public long getStamp() {
		return this.stamp;
	}

	public IProject getProject() {
		return this.project;
	}

	public String getProjectOutputPath() {
		return this.projectOutputPath;
	}

	private class CheckFileStampTask extends TimerTask {
		/**
		 * Returns false when this loader has been replaced, or when the file's modification time
		 * differs from the value recorded at load.
		 */
		private boolean check(File file, long stamp) {
			if (wrapper.getOutputClassLoader() != ProjectOutputClassLoader.this)
				return false;
			if (file.lastModified() != stamp) {
				logger.info("监测到文件发生改变，更新ClassLoader，文件："
						+ file.getAbsolutePath());
				return false;
			}
			return true;
		}

		@Override
		public void run() {
			// Checks are skipped while any load is in progress and are tried again at the next
			// period.
			if (loadingCount.get() > 0)
				return;
			// 检查期间阻塞类加载
			checkingLock = new CountDownLatch(1);
			try {
				if (wrapper.getOutputClassLoader() != ProjectOutputClassLoader.this) {
					cancel();
					return;
				}

				for (String depProject : wrapper.getDependProjects()) {
					ProjectClassLoader depLoader = ResourcePlugin.getDefault()
							.getProjectClassLoader(depProject);
					if (depLoader == null)
						continue;
					long newStamp = depLoader.getOutputClassLoader().getStamp();
					Long oldStamp = checkDependProjects.get(depProject);
					// The first sighting only records the dependency's stamp. A later, different
					// stamp means its output loader was replaced, so this loader is rebuilt too.
					if (oldStamp == null) {
						checkDependProjects.put(depProject, newStamp);
					} else if (oldStamp != newStamp) {
						new ProjectOutputClassLoader(wrapper, getURLs()[0],
								projectOutputPath, getParent(), project);
						cancel();
						return;
					}
				}

				for (Map.Entry<File, Long> entry : checkFiles.entrySet()) {
					File file = entry.getKey();
					long stamp = entry.getValue();
					if (!check(file, stamp)) {
						new ProjectOutputClassLoader(wrapper, getURLs()[0],
								projectOutputPath, getParent(), project);
						cancel();
						return;
					}
				}

				if (wrapper.getOutputClassLoader() != ProjectOutputClassLoader.this) {
					cancel();
					return;
				}
			} finally {
				// Releases loads waiting in loadClass, however the check ends.
				checkingLock.countDown();
			}

		}
	}

	private Class loadClass(String name, int retry)
			throws ClassNotFoundException {
		// Retries 0, 1 and 2 are allowed, so at most three loaders are tried before giving up.
		if (retry >= 3) {
			logger.error("3次更换加载器用于加载类 " + name + " 均失败");
			throw new ClassNotFoundException("3次更换加载器用于加载类 " + name + " 均失败");
		}

		try {
			// Blocks while a check runs; the initial latch has count zero, so waits return at
			// once. An interruption is ignored and the load goes on.
			checkingLock.await();
		} catch (InterruptedException e) {
		}

		loadingCount.incrementAndGet();
		try {

			Class retval = findLoadedClass(name);
			if (retval != null) {
				// 如果该类已被装载，直接返回
				return retval;
			}

			// 按包名逐级查找同名插件
			String curName = name;
			// For example, a.b.c.Foo tries bundles a.b.c, then a.b, then a. A bundle that fails to
			// load the class is passed over.
			while (true) {
				int index = curName.lastIndexOf('.');
				if (index < 0)
					break;
				curName = curName.substring(0, index);
				Bundle bundle = Platform.getBundle(curName);
				try {
					if (bundle != null) {
						return bundle.loadClass(name);
					}
				} catch (Exception ex) {
				}
			}

			try {
				// 由父装载器装载
				return getParent().loadClass(name);
			} catch (Exception ex) {
			}

			// 由依赖项目装载
			for (String depProject : wrapper.getDependProjects()) {
				// The first dependent project with a loader decides the result. If it throws, the
				// next project is tried; a project without a loader ends this step.
				try {
					ProjectClassLoader depProjectLoader = ResourcePlugin
							.getDefault().getProjectClassLoader(depProject);
					if (depProjectLoader != null)
						return depProjectLoader.loadClass(name);
				} catch (Exception e) {
					continue;
				}
				break;
			}

			// 由首选项中配置的依赖插件装载
			String dependencies = Platform.getPreferencesService().getString(
					"Trade", "dependencies", "", null);
			String[] bundleIds = dependencies.split("[,]");
			for (int i = 0; i < bundleIds.length; i++) {
				Bundle bundle = Platform.getBundle(bundleIds[i]);
				if (bundle == null) {
					continue;
				}
				try {
					Class clazz = null;

					clazz = bundle.loadClass(name);

					if (clazz != null) {
						return clazz;
					}
				} catch (ClassNotFoundException ex) {
				}
			}

			// 加载外部资源jar文件
			IFolder folder = getProject().getFolder("lib");
			if (folder.exists()) {
				// The lib jar loaders are built once, on the first load that reaches this step,
				// from the .jar files present in lib at that time.
				if (null == this.jarClassLoaders) {
					File libDir = new File(folder.getRawLocationURI());
					int index = 0;
					if (libDir.isDirectory()) {
						File[] files = libDir.listFiles();
						List<File> jarFiles = new ArrayList<File>();
						for (File item : files) {
							if (item.getName().endsWith(".jar"))
								jarFiles.add(item);
						}
						this.jarClassLoaders = new JarClassLoaderCustom[jarFiles
								.size()];
						for (File item : jarFiles) {
							logger.info("加载交易lib目录中的资源，路径："
									+ item.getAbsolutePath());
							this.jarClassLoaders[index++] = new JarClassLoaderCustom(
									item);
						}
					}
				}
				Class clazz = null;
				for (JarClassLoaderCustom jcl : this.jarClassLoaders) {

					try {
						clazz = jcl.loadClass(name);
					} catch (Exception e) {
					}
					if (clazz != null)
						return clazz;
				}

			}

			// Only an Error raised while defining the class leads to a retry on a new loader. A
			// ClassNotFoundException from findClass propagates unchanged.
			try {
				synchronized (this) {
					// Checked again under the lock because another thread may have defined the
					// class meanwhile, and defining it twice fails.
					Class loaded = findLoadedClass(name);
					if (loaded != null)
						return loaded;
					// 装载项目内部类
					Class result = findClass(name);
					// 记录类文件以便检测修改
					recordClass(name);
					return result;
				}
			} catch (Error ex) {
				// 加载出错时更换加载器重试
				ProjectOutputClassLoader newLoader = new ProjectOutputClassLoader(
						wrapper, getURLs()[0], projectOutputPath, getParent(),
						project);
				logger.warn("加载器加载过程中发现ERROR，更换加载器", ex);
				wrapper.setOutputClassLoader(newLoader);
				return newLoader.loadClass(name, retry + 1);
			}

		} finally {
			loadingCount.decrementAndGet();
		}
	}

	@Override
	public Class loadClass(String name) throws ClassNotFoundException {
		return loadClass(name, 0);
	}

	private void recordClass(String className) {
		try {
			File file = wrapper.getClassFile(className);
			// Classes whose file does not exist are not watched for changes.
			if (file.exists()) {
				checkFiles.put(file, file.lastModified());
			}
		} catch (IOException e) {
		}
	}

	private static final Log logger = LogFactory
			.getLog(ProjectOutputClassLoader.class);

	private ConcurrentHashMap<File, Long> checkFiles = new ConcurrentHashMap<File, Long>();
	private ConcurrentHashMap<String, Long> checkDependProjects = new ConcurrentHashMap<String, Long>();
	private volatile CountDownLatch checkingLock = new CountDownLatch(0);
	private long checkPeriod = 1000;
	/**
	 * Counts loads in progress; checks run only while it is zero.
	 */
	private AtomicLong loadingCount = new AtomicLong(0);

	private JarClassLoaderCustom jarClassLoaders[];
	private IProject project;
	private String projectOutputPath;
	private long stamp;
	private ProjectClassLoader wrapper;
}
