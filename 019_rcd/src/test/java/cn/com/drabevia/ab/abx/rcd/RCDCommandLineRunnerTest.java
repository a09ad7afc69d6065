package cn.com.drabevia.ab.abx.rcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.a5.runtime.context.Context;

/**
 * At start the runner loads the compiled classes of the workspace's rcd project and publishes the
 * @Communication and @CustomComm ones under their class names (the rcdx path with dots).
 */
class RCDCommandLineRunnerTest {

	@Test
	@SuppressWarnings("unchecked")
	void handlerClassesOfRcdProjectArePublished(@TempDir Path dir) throws Exception {
		Path project = Files.createDirectories(dir.resolve("workspace/rcd"));
		Files.write(project.resolve(".classpath"), Arrays.asList("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<classpath>",
				"\t<classpathentry kind=\"src\" path=\"src\"/>", "\t<classpathentry kind=\"output\" path=\"bin\"/>", "</classpath>"),
				StandardCharsets.UTF_8);
		Path src = Files.createDirectories(project.resolve("src/demo"));
		Files.write(src.resolve("query.java"),
				"package demo; @cn.com.drabevia.ab.abx.rcd.Communication public class query {}".getBytes(StandardCharsets.UTF_8));
		Files.write(src.resolve("notify.java"),
				"package demo; @cn.com.drabevia.ab.abx.rcd.CustomComm public class notify {}".getBytes(StandardCharsets.UTF_8));
		Files.write(src.resolve("plain.java"), "package demo; public class plain {}".getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(project.resolve("bin"));
		String annotations = new File(Communication.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, "-d", project.resolve("bin").toString(), "-cp", annotations,
				src.resolve("query.java").toString(), src.resolve("notify.java").toString(), src.resolve("plain.java").toString()));

		// The workspace is looked up under the application directory, the working directory here.
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			new RCDCommandLineRunner().run();
		} finally {
			System.setProperty("user.dir", userDir);
		}

		try {
			Map<String, Class<?>> afa = (Map<String, Class<?>>) Context.getBase().get("afa_DataHandlerMap");
			Map<String, Class<?>> custom = (Map<String, Class<?>>) Context.getBase().get("esb_customCommDataMap");
			assertEquals("[demo.query]", afa.keySet().toString());
			assertEquals("demo.query", afa.get("demo.query").getName());
			assertEquals("[demo.notify]", custom.keySet().toString());
		} finally {
			Context.getBase().remove("afa_DataHandlerMap");
			Context.getBase().remove("esb_customCommDataMap");
		}
	}
}
