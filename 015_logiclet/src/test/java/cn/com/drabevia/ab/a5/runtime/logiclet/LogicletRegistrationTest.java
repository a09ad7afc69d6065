package cn.com.drabevia.ab.a5.runtime.logiclet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.logiclet.async.AsyncExecuteLFC;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every @Logiclet class of this part is registered at start under its name, with its info (the
 * list that /config/exportLogiclet gives out).
 */
class LogicletRegistrationTest {

	@Test
	void everyLogicletOfThePartIsRegisteredAtStart() throws Throwable {
		LogicletServer.start();
		LogicletRegistry registry = LogicletServer.registry();
		File classes = new File(AsyncExecuteLFC.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path root = classes.toPath();
		List<String> classNames;
		try (Stream<Path> files = Files.walk(root.resolve("cn/com/drabevia/ab/a5/runtime/logiclet"))) {
			classNames = files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
					.filter(n -> n.endsWith(".class") && !n.contains("$"))
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.')).collect(Collectors.toList());
		}
		int logiclets = 0;
		for (String className : classNames) {
			Class<?> cls = Class.forName(className);
			Logiclet annotation = cls.getAnnotation(Logiclet.class);
			if (annotation == null) {
				continue;
			}
			logiclets++;
			ILogiclet instance = registry.getInstance(annotation.name());
			assertNotNull(instance, className);
			assertEquals(cls, instance.getClass());
			assertTrue(registry.getInfoList().stream().anyMatch(
					(LogicletInfo info) -> annotation.name().equals(info.getName()) && className.equals(info.getClassName())), className);
		}
		assertTrue(logiclets >= 248, "logiclets found: " + logiclets);
	}
}
