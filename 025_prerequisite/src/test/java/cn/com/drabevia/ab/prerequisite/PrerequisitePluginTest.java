package cn.com.drabevia.ab.prerequisite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.junit.jupiter.api.Test;

/**
 * Prerequisites declared in the extension registry (as bundles would) are
 * started in dependency order and stopped in reverse; cycles and missing
 * dependencies are left out, failures are reported.
 */
class PrerequisitePluginTest {

	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Records its start and stop; "fail" answers start with an error. */
	public static class Recorder implements IPrerequisite, IExecutableExtension {
		private String name;

		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			name = config.getAttribute("name");
		}

		public IStatus start(IProgressMonitor monitor) {
			events.add("start " + name);
			return "fail".equals(name) ? new Status(IStatus.ERROR, "test", "fail failed") : Status.OK_STATUS;
		}

		public IStatus stop(IProgressMonitor monitor) {
			events.add("stop " + name);
			return Status.OK_STATUS;
		}
	}

	private static String prerequisite(String name, String... depends) {
		StringBuilder sb = new StringBuilder("<prerequisite name=\"" + name + "\" class=\"" + Recorder.class.getName() + "\">");
		for (String d : depends) {
			sb.append("<depend name=\"").append(d).append("\"/>");
		}
		return sb.append("</prerequisite>").toString();
	}

	/** A registry of this plug-in's extension point and the given prerequisites of the bundle, as the default one. */
	private void useRegistry(String bundle, String prerequisites) throws Exception {
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		registry.addContribution(getClass().getClassLoader().getResourceAsStream("plugin.xml"),
				ContributorFactorySimple.createContributor("cn.com.drabevia.ab.prerequisite"), false,
				"cn.com.drabevia.ab.prerequisite", null, token);
		String xml = "<?xml version=\"1.0\"?><plugin><extension point=\"cn.com.drabevia.ab.prerequisite.run\">"
				+ prerequisites + "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				ContributorFactorySimple.createContributor(bundle), false, bundle, null, token);
		RegistryProviderFactory.releaseDefault(); // the registry of the other test, if it ran first
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	void startsInDependencyOrderAndStopsInReverse() throws Exception {
		useRegistry("test.bundle", prerequisite("c", "b") + prerequisite("b", "a") + prerequisite("a")
				+ prerequisite("loop1", "loop2") + prerequisite("loop2", "loop1")
				+ prerequisite("orphan", "missing") + prerequisite("fail"));

		PrerequisitePlugin plugin = new PrerequisitePlugin();
		IStatus[] failed = PrerequisitePlugin.getDefault().load(null);

		assertEquals(1, failed.length);
		assertEquals("fail failed", failed[0].getMessage());
		assertTrue(events.indexOf("start a") < events.indexOf("start b"));
		assertTrue(events.indexOf("start b") < events.indexOf("start c"));
		assertFalse(events.contains("start loop1") || events.contains("start loop2"));
		assertFalse(events.contains("start orphan"));
		assertNull(plugin.load(null), "second load");

		events.clear();
		assertEquals(0, plugin.unload(null).length);
		assertTrue(events.indexOf("stop c") < events.indexOf("stop b"));
		assertTrue(events.indexOf("stop b") < events.indexOf("stop a"));
	}

	@Test
	void skippedAndDroppedPrerequisitesNeitherStartDependentsNorBlockStops() throws Exception {
		useRegistry("test.bundle2", prerequisite("base") + prerequisite("ring1", "base", "ring2") + prerequisite("ring2", "ring1")
				+ prerequisite("lost", "gone") + prerequisite("child", "lost"));
		try {
			PrerequisitePlugin plugin = new PrerequisitePlugin();
			plugin.load(null);
			assertTrue(events.contains("start base"));
			assertFalse(events.contains("start child"), "a prerequisite on a skipped one is skipped too");

			plugin.unload(null);
			assertTrue(events.contains("stop base"), "a dependent dropped for a cycle does not block the stop");
			assertFalse(events.contains("stop lost") || events.contains("stop child"), "skipped ones were never started");
		} finally {
			events.clear();
			RegistryProviderFactory.releaseDefault();
		}
	}

	@Test
	void aCancelWhileTheStartsAreScheduledLeavesNothingThatUnloadDoesNotStop() throws Exception {
		useRegistry("test.bundle3", prerequisite("one") + prerequisite("two"));
		events.clear();
		try {
			PrerequisitePlugin plugin = new PrerequisitePlugin();
			// the user presses cancel just after the first start job is scheduled
			plugin.load(new NullProgressMonitor() {
				private int asked;

				public boolean isCanceled() {
					return ++asked > 4;
				}
			});
			long end = System.currentTimeMillis() + 5000;
			while (events.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertFalse(events.isEmpty(), "a start job was scheduled");

			plugin.unload(null);
			for (String event : new ArrayList<String>(events)) {
				if (event.startsWith("start ")) {
					assertTrue(events.contains("stop " + event.substring(6)), "started but not stopped: " + event);
				}
			}
		} finally {
			events.clear();
			RegistryProviderFactory.releaseDefault();
		}
	}
}
