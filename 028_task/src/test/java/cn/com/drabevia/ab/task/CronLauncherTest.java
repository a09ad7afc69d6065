package cn.com.drabevia.ab.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.task.scheduling.CronLauncher;

/**
 * In the Eclipse runtime with a workspace holding a project whose classes
 * folder has a job class, CronLauncher schedules the jobs listed in the
 * configuration area's cron4j.properties, loading them through the project's
 * class loader; a class that is not there is left out. The Eclipse runtime
 * keeps some state per JVM (the job manager, the platform: URL handler), so
 * the host with core.resources runs first.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CronLauncherTest {

	@Test
	void schedulesJobClassesFromCron4jProperties(@TempDir File area) throws Exception {
		File src = new File(area, "src/demo/PingJob.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "package demo; public class PingJob implements Runnable { public void run() { } }"
				.getBytes(StandardCharsets.UTF_8));
		File classes = new File(area, "workspace/demo/classes");
		classes.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", classes.getPath(), src.getPath()));
		File config = new File(area, "config");
		config.mkdirs();
		Files.write(new File(config, "cron4j.properties").toPath(),
				"demo.PingJob=*/5 * * * *\ndemo.NoSuchJob=* * * * *\n".getBytes(StandardCharsets.UTF_8));

		EquinoxHost host = new EquinoxHost(area);
		try {
			host.installPlatform();
			host.start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
					"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
					"org.eclipse.core.runtime", "org.eclipse.core.filesystem", "org.eclipse.core.resources");
			host.startOwn("cn.com.drabevia.ab.resource", ResourcePlugin.class);
			// as the trade bundle does when it starts
			ResourcePlugin.getDefault().getDefaultProjectClassLoaders();

			CronLauncher launcher = new CronLauncher();
			IStatus status = launcher.start(null);
			try {
				assertTrue(status.isOK());
				assertEquals(1, launcher.idList.size(), "only the job class found in the project is scheduled");
				assertEquals("demo.PingJob", ResourcePlugin.getDefault().loadClass("demo.PingJob").getName());
			} finally {
				launcher.stop(null);
			}
		} finally {
			host.stop();
		}
	}

	@Test
	void stopsWhenCronIsDisabled(@TempDir File area) throws Exception {
		EquinoxHost host = new EquinoxHost(area);
		try {
			host.installPlatform();
			host.start("org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
					"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
					"org.eclipse.core.runtime");
			InstanceScope.INSTANCE.getNode("cn.com.drabevia.ab.task").putBoolean("EnabledCron", false);

			CronLauncher launcher = new CronLauncher();
			assertTrue(launcher.start(null).isOK());
			assertTrue(launcher.stop(null).isOK());
		} finally {
			host.stop();
		}
	}
}
