package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.engine.process.RemoteProcessDefinitionAdapter;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.a4.pub.prerequisite.Status;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Start of the desktop client: the client platform's services in the base context (document
 * tables, ADE registry), the prerequisites the client's plugin.xml files register under
 * "cn.com.drabevia.ab.a4.pub.prerequisite" (GuiViewInitPrerequisite builds the GuiView), then
 * GuiView.createPartControl() on the toolkit's display, which opens the trade of the
 * "defaultTadPath" preference. Workspace and settings: the osgi.instance.area and
 * osgi.configuration.area properties, else workspace/ and configuration/ of the current folder.
 * Eclipse's Platform answers for the client's configuration area (see startPlatform).
 */
public class AdoreClient {
	private static final Log logger = LogFactory.getLog(AdoreClient.class);

	public static final String PREREQUISITE_POINT = "cn.com.drabevia.ab.a4.pub.prerequisite";

	public static void main(String[] args) throws Exception {
		start();
		// the display's thread is a daemon: the client lives as long as this thread
		Thread.currentThread().join();
	}

	public static GuiView start() throws Exception {
		logger.info("客户端启动, workspace: " + ABPlatform.getInstanceLocation());
		startPlatform();
		Context base = Context.getBase();
		base.set(ResourceDocumentTable.class, new ResourceDocumentTable());
		base.set(ADERegistry.class, new ADERegistry());
		cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable processTable = new cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable(
				ABPlatform.getInstanceLocation());
		processTable.registerParser(ProcessDefinition.class, new RemoteProcessDefinitionAdapter());
		base.set(cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable.class, processTable);
		// DataModelDelta (the trade's changes that TradeClient sends) reads its settings from a Spring
		// environment: the client's is the system's (properties, environment)
		DataModelDelta.setApplicationContext(new GenericApplicationContext());
		// the client's own logiclets, which its commands call by name (DomainUtils: DomainContextByPath)
		LogicletRegistry logiclets = new LogicletRegistry();
		logiclets.registerInstance("DomainContextByPath", new DomainContextByPath());
		base.set(LogicletRegistry.class, logiclets);

		for (IABExtension ext : ExtensionRegistryFactory.getRegistry().getExtensionPoint(PREREQUISITE_POINT).getExtensions()) {
			for (IABConfigurationElement element : ext.getConfigurationElements()) {
				IPrerequisite prerequisite = (IPrerequisite) element.createExecutableExtension("class");
				Status status = prerequisite.start(null);
				if (status != null && !status.isOK()) {
					throw new IllegalStateException(element.getAttribute("class") + ": " + status.getMessage(), status.getException());
				}
			}
		}
		// GuiViewInitPrerequisite builds the view on its own thread and says so in this property
		long deadline = System.currentTimeMillis() + 60000;
		while (!"true".equals(System.getProperty("GuiViewInited"))) {
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("GuiView not initialized");
			}
			Thread.sleep(50);
		}
		final GuiView view = GuiView.getInst();
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			public void run() {
				view.createPartControl();
			}
		});
		return view;
	}

	/**
	 * org.eclipse.core.runtime.Platform as Equinox sets it up for a plug-in, on the client's
	 * configuration area: the framework runs in this JVM, and the runtime's, the preferences' and the
	 * applications' services start on its system bundle. getConfigurationLocation() is the
	 * configuration folder, getPreferencesService() reads its .settings (configuration scope; the
	 * client's workspace holds no Eclipse instance scope), getExtensionRegistry() holds every
	 * plugin.xml on the class path, getProduct() is the product that the eclipse.product setting of
	 * the folder's config.ini names. Then the platform's plug-ins the client runs on start: 036's
	 * monitor (its JMX domain named after the product) and 020's communication (the client's cell).
	 */
	public static synchronized void startPlatform() throws Exception {
		if (EclipseStarter.isRunning()) {
			return;
		}
		Map<String, String> settings = new LinkedHashMap<String, String>();
		// first, so that the framework's settings stay out of the system properties ABPlatform reads
		settings.put("osgi.framework.useSystemProperties", "false");
		settings.put("osgi.framework.activeThreadType", "daemon");
		settings.put("osgi.configuration.area", ABPlatform.getConfigurationLocation().getPath());
		settings.put("osgi.instance.area", "@none");
		EclipseStarter.setInitialProperties(settings);
		EclipseStarter.startup(new String[0], null);
		BundleContext system = EclipseStarter.getSystemBundleContext();
		new org.eclipse.core.internal.preferences.Activator().start(system);
		// the files' classes are the class path's; their ids are qualified, so each file is a contributor of its own
		final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), system, null);
		for (URL xml : Collections.list(AdoreClient.class.getClassLoader().getResources("plugin.xml"))) {
			registry.addContribution(xml.openStream(), new RegistryContributor(xml.toString(), xml.toString(), null, null), false,
					xml.toString(), null, system);
		}
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		system.registerService(IExtensionRegistry.class, registry, null);
		new org.eclipse.equinox.internal.app.Activator().start(system);
		InternalPlatform.getDefault().start(system);
		new MonitorPlugin().start(bundle(system, MonitorPlugin.PLUGIN_ID));
		new CommunicationPlugin().start(bundle(system, CommunicationPlugin.PLUGIN_ID));
	}

	/** The started bundle of one of the platform's plug-ins, whose classes are on the class path: its name only. */
	private static BundleContext bundle(BundleContext system, String name) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, manifest).close();
		Bundle bundle = system.installBundle(name, new ByteArrayInputStream(jar.toByteArray()));
		bundle.start();
		return bundle.getBundleContext();
	}
}
