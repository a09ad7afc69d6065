package cn.com.drabevia.ab.trade.ext.ftable.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * Test support: starts the Eclipse runtime (Equinox through OSGi Connect, with core.runtime and
 * the bundles it requires taken from the test class path) so that Platform's services, such as
 * preferences, answer for the classes of the class path. Each bundle's classes stay the class
 * path's; this class, registered as FrameworkUtilHelper, tells the framework which bundle a class
 * belongs to by its jar. Configuration area and workspace are in a temporary directory.
 */
public class EclipseRuntime implements FrameworkUtilHelper {

	private static final List<String> BUNDLES = Arrays.asList("org.eclipse.equinox.common", "org.eclipse.core.jobs",
			"org.eclipse.equinox.registry", "org.osgi.service.prefs", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime");

	private static final Map<String, Bundle> BUNDLE_BY_JAR = new HashMap<String, Bundle>();

	private static Framework framework;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
		if (source == null) {
			return Optional.empty();
		}
		synchronized (BUNDLE_BY_JAR) {
			return Optional.ofNullable(BUNDLE_BY_JAR.get(source.getLocation().toString()));
		}
	}

	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		final Map<String, File> jars = new LinkedHashMap<String, File>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			if (!file.isFile()) {
				continue;
			}
			try (JarFile jar = new JarFile(file)) {
				Manifest manifest = jar.getManifest();
				String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				if (name != null && BUNDLES.contains(name.split(";")[0].trim())) {
					jars.put(name.split(";")[0].trim(), file);
				}
			}
		}
		Path tmp = Files.createTempDirectory("eclipse-runtime");
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, tmp.resolve("configuration").toString());
		config.put("osgi.instance.area", tmp.resolve("workspace").toUri().toString());
		ModuleConnector connector = new ModuleConnector() {
			public void initialize(File storage, Map<String, String> configuration) {
			}

			public Optional<BundleActivator> newBundleActivator() {
				return Optional.empty();
			}

			public Optional<ConnectModule> connect(String location) {
				final File file = new File(location);
				if (!jars.containsValue(file)) {
					return Optional.empty();
				}
				return Optional.of(() -> new JarContent(file));
			}
		};
		ConnectFrameworkFactory factory = ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next();
		framework = factory.newFramework(config, connector);
		framework.start();
		List<Bundle> installed = new ArrayList<Bundle>();
		for (String name : BUNDLES) {
			File file = jars.get(name);
			Bundle bundle = framework.getBundleContext().installBundle(file.getPath());
			synchronized (BUNDLE_BY_JAR) {
				BUNDLE_BY_JAR.put(file.toURI().toURL().toString(), bundle);
			}
			installed.add(bundle);
		}
		for (Bundle bundle : installed) {
			bundle.start(Bundle.START_TRANSIENT);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				framework.stop();
				framework.waitForStop(10000);
			} catch (Exception e) {
				// the JVM is going down anyway
			}
		}));
	}

	private static final class JarContent implements ConnectContent {

		private final File file;

		private JarFile jar;

		JarContent(File file) {
			this.file = file;
		}

		public Optional<Map<String, String>> getHeaders() {
			return Optional.empty();
		}

		public Iterable<String> getEntries() throws IOException {
			List<String> names = new ArrayList<String>();
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				names.add(e.nextElement().getName());
			}
			return names;
		}

		public Optional<ConnectEntry> getEntry(String path) {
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
			return Optional.of(EclipseRuntime.class.getClassLoader());
		}

		public void open() throws IOException {
			if (jar == null) {
				jar = new JarFile(file);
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
