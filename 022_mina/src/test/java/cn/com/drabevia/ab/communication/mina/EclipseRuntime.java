package cn.com.drabevia.ab.communication.mina;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Test host: Equinox with the Eclipse runtime bundles, as the product starts them, and each part as
 * a bundle with its plugin.xml. Classes come from the test class path (boot delegation), so the
 * test and the bundles share one Platform. Preferences come from a plugin_customization.ini and
 * the configuration area is {@code area/configuration}.
 */
final class EclipseRuntime {

	/**
	 * Tells FrameworkUtil (through META-INF/services) which bundle a class of the class path
	 * belongs to: the one made from the jar or folder that holds it.
	 */
	public static final class BundleOfClass implements FrameworkUtilHelper {
		private static final Map<String, Bundle> byCodeSource = new ConcurrentHashMap<String, Bundle>();

		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			java.security.CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
			return Optional.ofNullable(source == null ? null : byCodeSource.get(source.getLocation().toString()));
		}
	}

	static final String PRODUCT_ID = "cn.com.drabevia.ab.test.product.product";

	private static final String[] RUNTIME = { "org.eclipse.core.internal.runtime.Activator",
			"org.eclipse.core.internal.registry.osgi.Activator", "org.osgi.service.prefs.Preferences",
			"org.eclipse.core.internal.preferences.Activator", "org.eclipse.core.internal.jobs.JobActivator",
			"org.eclipse.core.internal.content.ContentTypeManager", "org.eclipse.equinox.internal.app.Activator",
			"org.eclipse.core.internal.runtime.PlatformActivator" };

	private final Framework framework;

	private final List<Bundle> bundles = new ArrayList<Bundle>();

	EclipseRuntime(Path area, String pluginCustomization) throws Exception {
		Path ini = area.resolve("plugin_customization.ini");
		Files.write(ini, pluginCustomization.getBytes(StandardCharsets.ISO_8859_1));
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
		config.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
		config.put("osgi.install.area", area.resolve("install").toUri().toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.parentClassloader", "app");
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("eclipse.pluginCustomization", ini.toString());
		config.put("eclipse.product", PRODUCT_ID);
		Files.createDirectories(area.resolve("configuration"));
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		for (String className : RUNTIME) {
			URL jar = Class.forName(className).getProtectionDomain().getCodeSource().getLocation();
			Bundle bundle = context().installBundle("reference:" + jar);
			BundleOfClass.byCodeSource.put(jar.toString(), bundle);
			bundles.add(bundle);
		}
		// the product the host defines; MonitorPlugin takes its MBean domain from the name
		part("cn.com.drabevia.ab.test.product", "<plugin><extension id=\"product\" point=\"org.eclipse.core.runtime.products\">"
				+ "<product name=\"AB Server\" application=\"none\"/></extension></plugin>");
	}

	BundleContext context() {
		return framework.getBundleContext();
	}

	/**
	 * Installs a part as a bundle: its plugin.xml (found beside {@code partClass}, if it has one) and a manifest.
	 */
	void part(String symbolicName, String activator, Class<?> partClass) throws Exception {
		String cls = partClass.getName().replace('.', '/') + ".class";
		String url = partClass.getResource("/" + cls).toString();
		URL pluginXml = new URL(url.substring(0, url.length() - cls.length()) + "plugin.xml");
		InputStream in;
		try {
			in = pluginXml.openStream();
		} catch (java.io.FileNotFoundException e) {
			in = null; // a part without plugin.xml
		}
		try {
			Bundle bundle = part(symbolicName, activator, in, in == null ? "<plugin/>" : null);
			BundleOfClass.byCodeSource.put(partClass.getProtectionDomain().getCodeSource().getLocation().toString(),
					bundle);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/** Installs a bundle made of the given plugin.xml only. */
	void part(String symbolicName, String pluginXml) throws Exception {
		part(symbolicName, null, null, pluginXml);
	}

	private Bundle part(String symbolicName, String activator, InputStream pluginXml, String pluginXmlText)
			throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", symbolicName + ";singleton:=true");
		main.putValue("Bundle-Version", "1.0.0");
		main.putValue("Require-Bundle", "org.eclipse.core.runtime");
		if (activator != null) {
			main.putValue("Bundle-Activator", activator);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes, manifest);
		jar.putNextEntry(new JarEntry("plugin.xml"));
		if (pluginXml != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = pluginXml.read(buf)) > 0;) {
				jar.write(buf, 0, n);
			}
		} else {
			jar.write(pluginXmlText.getBytes(StandardCharsets.UTF_8));
		}
		jar.close();
		Bundle bundle = context().installBundle("part:" + symbolicName, new ByteArrayInputStream(bytes.toByteArray()));
		bundles.add(bundle);
		return bundle;
	}

	/** Starts every installed bundle in install order. */
	void start() throws Exception {
		for (Bundle bundle : bundles) {
			bundle.start();
		}
	}

	void stop() throws Exception {
		BundleOfClass.byCodeSource.clear();
		framework.stop();
		framework.waitForStop(10000);
	}
}
