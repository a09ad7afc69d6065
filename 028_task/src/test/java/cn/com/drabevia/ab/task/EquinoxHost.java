package cn.com.drabevia.ab.task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * The Eclipse runtime as the product's host gives it, for tests: an Equinox
 * framework whose bundles are the Eclipse jars of the test class path (OSGi
 * Connect: their classes are the class path's, so the test sees the same
 * Platform), plus the parts' own bundles given by name and activator.
 * (Public: 033_impl and 034_local tests use it through this module's test-jar.)
 */
public final class EquinoxHost {

	private static final String OWN = "own:";

	/** The running host, for {@link ClassPathBundles}. */
	static volatile EquinoxHost current;

	/** Code source (jar or class folder) of each own bundle. */
	final Map<String, Bundle> ownBySource = new HashMap<String, Bundle>();

	private final Framework framework;

	private final Map<String, Map<String, String>> ownHeaders = new HashMap<String, Map<String, String>>();

	private final Map<String, File> ownSources = new HashMap<String, File>();

	/**
	 * @param area folder for the framework's storage, configuration area
	 *            (config/) and workspace (workspace/)
	 */
	public EquinoxHost(File area) throws Exception {
		this(area, new HashMap<String, String>());
	}

	/** @param settings further framework properties, e.g. eclipse.pluginCustomization */
	public EquinoxHost(File area, Map<String, String> settings) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.clean", "true");
		config.put("osgi.configuration.area", new File(area, "config").toURI().toString());
		config.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		config.put("osgi.user.area", new File(area, "user").toURI().toString());
		config.put("eclipse.ignoreApp", "true");
		config.put("osgi.noShutdown", "true");
		config.put("eclipse.consoleLog", "true");
		config.putAll(settings);
		ConnectFrameworkFactory factory = ServiceLoader.load(ConnectFrameworkFactory.class,
				getClass().getClassLoader()).iterator().next();
		framework = factory.newFramework(config, new Connector());
		framework.init();
		framework.start();
		current = this;
	}

	BundleContext context() {
		return framework.getBundleContext();
	}

	/** Installs the bundle of every Eclipse jar on the class path, and of what they need: OSGi services, Felix SCR, JNA. */
	public void installPlatform() throws Exception {
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!path.endsWith(".jar")) {
				continue;
			}
			String bsn = symbolicName(new File(path));
			if (bsn != null && !bsn.equals("org.eclipse.osgi") && (bsn.startsWith("org.eclipse.")
					|| bsn.startsWith("org.osgi.") || bsn.equals("org.apache.felix.scr") || bsn.startsWith("com.sun.jna"))) {
				context().installBundle(path);
			}
		}
	}

	/** Starts the installed bundles of these names, in this order. */
	public void start(String... symbolicNames) throws Exception {
		for (String name : symbolicNames) {
			bundle(name).start();
		}
	}

	/** Installs and starts one of the parts' bundles: its classes come from the class path. */
	public Bundle startOwn(String symbolicName, Class<? extends BundleActivator> activator) throws Exception {
		Bundle b = installOwn(symbolicName, activator, activator.getName());
		b.start();
		return b;
	}

	/**
	 * Installs one of the parts' bundles (its plugin.xml read from the jar or folder that holds
	 * the given class), with an activator or none (null).
	 */
	public Bundle installOwn(String symbolicName, Class<?> member, String activator) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Bundle-ManifestVersion", "2");
		headers.put("Bundle-SymbolicName", symbolicName + ";singleton:=true");
		headers.put("Bundle-Version", "1.0.0");
		if (activator != null) {
			headers.put("Bundle-Activator", activator);
		}
		ownHeaders.put(OWN + symbolicName, headers);
		ownSources.put(OWN + symbolicName, new File(ClassPathBundles.source(member)));
		Bundle b = context().installBundle(OWN + symbolicName);
		ownBySource.put(ClassPathBundles.source(member), b);
		return b;
	}

	Bundle bundle(String symbolicName) {
		for (Bundle b : context().getBundles()) {
			if (symbolicName.equals(b.getSymbolicName())) {
				return b;
			}
		}
		throw new IllegalStateException("no bundle " + symbolicName);
	}

	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
		current = null;
	}

	private static String symbolicName(File jar) {
		try (JarFile jf = new JarFile(jar)) {
			if (jf.getManifest() == null) {
				return null;
			}
			String bsn = jf.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			return bsn == null ? null : bsn.split(";")[0].trim();
		} catch (IOException e) {
			return null;
		}
	}

	private class Connector implements ModuleConnector {

		public void initialize(File storage, Map<String, String> configuration) {
		}

		public Optional<ConnectModule> connect(final String location) {
			if (location.startsWith(OWN)) {
				final Map<String, String> headers = ownHeaders.get(location);
				final File source = ownSources.get(location);
				return Optional.of(() -> new Content(source, headers));
			}
			if (location.endsWith(".jar") && new File(location).isFile()) {
				return Optional.of(() -> new Content(new File(location), null));
			}
			return Optional.empty();
		}

		public Optional<BundleActivator> newBundleActivator() {
			return Optional.empty();
		}
	}

	/** A bundle's content: the entries of a jar or class folder; classes from the class path. */
	private static class Content implements ConnectContent {
		private final File file;
		private final Map<String, String> headers;
		private JarFile jar;

		Content(File file, Map<String, String> headers) {
			this.file = file;
			this.headers = headers;
		}

		public Optional<Map<String, String>> getHeaders() {
			return Optional.ofNullable(headers);
		}

		public Iterable<String> getEntries() {
			List<String> names = new ArrayList<String>();
			if (file.isDirectory()) {
				list(file, "", names);
			} else if (jar != null) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					names.add(e.nextElement().getName());
				}
			}
			return names;
		}

		public Optional<ConnectEntry> getEntry(String path) {
			if (file.isDirectory()) {
				final File f = new File(file, path);
				if (!f.isFile()) {
					return Optional.empty();
				}
				return Optional.of(new ConnectEntry() {
					public String getName() {
						return path;
					}

					public long getContentLength() {
						return f.length();
					}

					public long getLastModified() {
						return f.lastModified();
					}

					public InputStream getInputStream() throws IOException {
						return new java.io.FileInputStream(f);
					}
				});
			}
			if (jar == null) {
				return Optional.empty();
			}
			final JarEntry entry = jar.getJarEntry(path);
			if (entry == null) {
				return Optional.empty();
			}
			return Optional.of(new ConnectEntry() {
				public String getName() {
					return entry.getName();
				}

				public long getContentLength() {
					return entry.getSize();
				}

				public long getLastModified() {
					return entry.getTime();
				}

				public InputStream getInputStream() throws IOException {
					return jar.getInputStream(entry);
				}
			});
		}

		public Optional<ClassLoader> getClassLoader() {
			return Optional.of(EquinoxHost.class.getClassLoader());
		}

		public void open() throws IOException {
			if (file.isFile() && jar == null) {
				jar = new JarFile(file);
			}
		}

		private static void list(File dir, String prefix, List<String> names) {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					names.add(prefix + f.getName() + "/");
					list(f, prefix + f.getName() + "/", names);
				} else {
					names.add(prefix + f.getName());
				}
			}
		}

		public void close() throws IOException {
			if (jar != null) {
				jar.close();
				jar = null;
			}
		}
	}

}
