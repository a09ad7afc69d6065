package cn.com.drabevia.ab.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A jar of a project's lib folder: its classes are loaded and its resources
 * are found as jar: URLs that open.
 */
class JarClassLoaderCustomTest {

	@Test
	void loadsClassesAndResourcesOfTheJar(@TempDir Path dir) throws Exception {
		Path src = dir.resolve("src/lib/Hello.java");
		Files.createDirectories(src.getParent());
		Files.write(src, ("package lib; public class Hello implements java.util.concurrent.Callable<String> {"
				+ " public String call() { return \"hello from jar\"; } }").getBytes(StandardCharsets.UTF_8));
		Path classes = dir.resolve("classes");
		Files.createDirectories(classes);
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, "-d", classes.toString(), src.toString()));

		File jar = dir.resolve("lib with space.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("lib/Hello.class"));
			out.write(Files.readAllBytes(classes.resolve("lib/Hello.class")));
			out.putNextEntry(new JarEntry("lib/data.txt"));
			out.write("data in jar".getBytes(StandardCharsets.UTF_8));
		}

		JarClassLoaderCustom loader = new JarClassLoaderCustom(jar);
		Class<?> hello = loader.loadClass("lib.Hello");
		assertSame(loader, hello.getClassLoader());
		assertEquals("hello from jar", ((Callable<?>) hello.getDeclaredConstructor().newInstance()).call());

		URL url = loader.getResource("lib/data.txt");
		try (InputStream in = url.openStream()) {
			byte[] b = new byte[64];
			int n = in.read(b);
			assertEquals("data in jar", new String(b, 0, n, StandardCharsets.UTF_8));
		}
	}

	@Test
	void findsNoResourceThatTheJarLacks(@TempDir Path dir) throws Exception {
		File jar = dir.resolve("lib.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("lib/data.txt"));
			out.write("data in jar".getBytes(StandardCharsets.UTF_8));
		}

		assertNull(new JarClassLoaderCustom(jar).getResource("lib/missing.txt"));
	}
}
