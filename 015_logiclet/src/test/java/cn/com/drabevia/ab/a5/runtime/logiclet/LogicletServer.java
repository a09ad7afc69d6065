package cn.com.drabevia.ab.a5.runtime.logiclet;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.AgreeLogicletScan;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.AgreeDocumentParserScan;
import cn.com.drabevia.ab.a5.runtime.annotation.process.AgreeProcessDefinitionAdapterScan;
import cn.com.drabevia.ab.a5.runtime.boot.RuntimeInitializer;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.util.DefaultCallback;
import cn.com.drabevia.ab.a5.runtime.logiclet.util.LogicletUtil;
import cn.com.drabevia.ab.a5.runtime.service.executor.ServiceControlExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the runtime as the server does, with this part's logiclets: the Spring beans the
 * logiclets reach (ApplicationContextProvider, the LogicletUtil behind the static facade, the
 * ServiceControlExecutor, a RestTemplate), then the runtime's initializer, which loads every
 * logiclet of the scanned package into the LogicletRegistry of the base Context and the
 * workspace's documents.
 */
@AgreeLogicletScan(basePackages = "cn.com.drabevia.ab.a5.runtime.logiclet")
@AgreeDocumentParserScan(basePackages = "cn.com.drabevia.ab.a5.runtime.parser")
@AgreeProcessDefinitionAdapterScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process")
public class LogicletServer {

	private static boolean started;

	/** The start runs the initializer from its main method, where the parsers find their scans. */
	public static void main(String[] args) throws Exception {
		new AnnotationConfigApplicationContext(ApplicationContextProvider.class, LogicletUtil.class, ServiceControlExecutor.class,
				RestTemplate.class);
		RuntimeInitializer.init(LogicletServer.class, new File(LogicletServer.class.getResource("/workspace").toURI()));
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			main(new String[0]);
			started = true;
		}
	}

	public static LogicletRegistry registry() {
		return Context.getBase().get(LogicletRegistry.class);
	}

	/** A logiclet by name through the runtime's LogicletUtil: arguments by position, out args back. */
	public static Map<String, Object> invoke(String name, Object... args) throws Throwable {
		return cn.com.drabevia.ab.a5.runtime.utils.logiclet.LogicletUtil.invoke(name, args);
	}

	/** A logiclet by name from the registry; the end it took (or its exception, thrown). */
	public static String end(String name, Object... keysAndValues) throws Throwable {
		return call(name, keysAndValues).getEnd();
	}

	public static ProcessResult call(String name, Object... keysAndValues) throws Throwable {
		Map<String, Object> in = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			in.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		DefaultCallback<ProcessResult> callback = new DefaultCallback<ProcessResult>(null);
		registry().getInstance(name).call(in, callback);
		if (callback.getThrowable() != null) {
			throw callback.getThrowable();
		}
		return callback.getT();
	}

	/** The exception a logiclet from the registry gave its callback; one thrown out of call is thrown. */
	public static Throwable reported(String name, Object... keysAndValues) {
		Map<String, Object> in = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			in.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		DefaultCallback<ProcessResult> callback = new DefaultCallback<ProcessResult>(null);
		registry().getInstance(name).call(in, callback);
		return callback.getThrowable();
	}
}
