package cn.com.drabevia.ab.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The task bundle started in the Eclipse runtime: its pool runs submitted
 * work, sized by the preferences; once stopped it refuses work.
 */
class TaskPluginTest {

	@Test
	void poolRunsTasksUntilTheBundleStops(@TempDir File area) throws Exception {
		EquinoxHost host = new EquinoxHost(area);
		try {
			host.installPlatform();
			host.start("org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
					"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
					"org.eclipse.core.runtime");
			assertNotNull(Platform.getPreferencesService());
			InstanceScope.INSTANCE.getNode("cn.com.drabevia.ab.task").putInt("TaskCorePoolSize", 1);

			Bundle bundle = host.startOwn("cn.com.drabevia.ab.task", TaskPlugin.class);
			String thread = TaskPlugin.getDefault().submit(() -> Thread.currentThread().getName()).get(10, TimeUnit.SECONDS);
			assertEquals("TaskExecutor1", thread);
			// a second task goes to the same single core thread
			assertEquals("TaskExecutor1", TaskPlugin.getDefault()
					.submit(() -> Thread.currentThread().getName()).get(10, TimeUnit.SECONDS));

			TaskPlugin plugin = TaskPlugin.getDefault();
			bundle.stop();
			assertThrows(TaskRejectedException.class, () -> plugin.execute(() -> { }));
		} finally {
			host.stop();
		}
	}
}
