package cn.com.drabevia.ab.a4.client.gui.adore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * The server runtime (011) that the client's tests run against, started once in this JVM, the way
 * its tests start it: AgreeRuntimeApplication by SpringApplication.run, behind the licence check of
 * its main (which refuses without a licence), on a free port of 127.0.0.1. Its classes are those
 * of 011's exec jar (a test dependency of this part), unpacked under target/, in a class loader of
 * their own: the client's classes share names and statics with the server's (Context.getBase(),
 * the logic realms, the logging). Its application folder is the tests' working directory
 * (target/test-home, see the pom), where 011's sample config/ and workspace/ are copied.
 */
public final class RuntimeServer {

	private static int port;

	private RuntimeServer() {
	}

	/** The port of the running server; starts it the first time. */
	public static synchronized int port() throws Exception {
		if (port != 0) {
			return port;
		}
		File home = new File("").getAbsoluteFile();
		FileUtils.deleteDirectory(new File(home, "workspace"));
		FileUtils.copyDirectory(new File(System.getProperty("basedir"), "../011_runtime/src/main/app"), home);
		URLClassLoader loader = new URLClassLoader(unpack(serverJar(), new File(home, "../server")),
				ClassLoader.getSystemClassLoader().getParent());
		int free;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			free = socket.getLocalPort();
		}
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// the server's threads (made while it starts) and Spring look up classes there
		thread.setContextClassLoader(loader);
		try {
			loader.loadClass("org.springframework.boot.SpringApplication").getMethod("run", Class.class, String[].class).invoke(null,
					loader.loadClass("cn.com.drabevia.ab.a5.runtime.AgreeRuntimeApplication"), new String[] { "--server.port=" + free });
		} finally {
			thread.setContextClassLoader(old);
		}
		port = free;
		return port;
	}

	/** 011's exec jar, a test dependency of this part. */
	private static File serverJar() {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.contains("011_runtime") && entry.endsWith("-exec.jar")) {
				return new File(entry);
			}
		}
		throw new IllegalStateException("011_runtime's exec jar is not on the test class path");
	}

	/** The exec jar's classes and libraries written to dir, as the class path they make. */
	private static URL[] unpack(File jar, File dir) throws IOException {
		FileUtils.deleteDirectory(dir);
		List<URL> classPath = new ArrayList<URL>();
		try (ZipFile zip = new ZipFile(jar)) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith("BOOT-INF/")) {
					continue;
				}
				File file = new File(dir, entry.getName());
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, file.toPath());
				}
				if (entry.getName().startsWith("BOOT-INF/lib/")) {
					classPath.add(file.toURI().toURL());
				}
			}
		}
		// (a folder's URL ends in "/" once the folder is there)
		classPath.add(0, new File(dir, "BOOT-INF/classes").toURI().toURL());
		return classPath.toArray(new URL[0]);
	}
}
