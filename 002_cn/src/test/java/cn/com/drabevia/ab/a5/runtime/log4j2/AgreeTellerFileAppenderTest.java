package cn.com.drabevia.ab.a5.runtime.log4j2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.AbstractManager;
import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.impl.ContextDataFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.StringMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.a5.runtime.context.Context;

/**
 * The teller file appender: each request context writes to its own teller file.
 */
class AgreeTellerFileAppenderTest {

	@BeforeAll
	static void threadContextMode() {
		System.setProperty("agree.logLevelControlLookupFromAgreeContext", "false");
	}

	@Test
	void tellerFileIsReleasedWhenItsContextIsDisposed(@TempDir Path dir) throws Exception {
		DefaultConfiguration config = new DefaultConfiguration();
		String fileName = dir.resolve("%X{ab.teller}.log").toString();
		AgreeTellerFileAppender appender = AgreeTellerFileAppender.newBuilder().setName("TellerFile")
				.setConfiguration(config).withUserNumFileName(fileName).withApiFileName(fileName)
				.withUserNumFilePattern(dir.resolve("teller-%i.log").toString())
				.withApiFilePattern(dir.resolve("teller-%i.log").toString())
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy("100 MB"))
				.setLayout(PatternLayout.newBuilder().withPattern("%m%n").withConfiguration(config).build())
				.setFilter(AgreeTellerFileFilter.createFilter(null, null)).build();
		appender.start();
		StringMap data = ContextDataFactory.createContextData();
		data.putValue("ab.teller", "T001");
		Context context = Context.getBase().createChild("tellerFile");
		Context.setCurrent(context);
		try {
			appender.append(Log4jLogEvent.newBuilder().setLoggerName("trade").setLevel(Level.INFO)
					.setMessage(new SimpleMessage("hello")).setContextData(data).build());
		} finally {
			Context.setCurrent(null);
		}
		String file = context.get(RollingRandomAccessFileManager.class).getFileName();
		assertTrue(AbstractManager.hasManager(file));

		context.dispose();
		// The file is closed once its context ends, and what was written stays in it.
		assertFalse(AbstractManager.hasManager(file));
		assertTrue(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).contains("hello"));
		appender.stop();
	}
}
