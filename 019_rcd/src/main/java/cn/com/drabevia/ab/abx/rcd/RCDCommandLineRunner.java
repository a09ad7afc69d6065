package cn.com.drabevia.ab.abx.rcd;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * A high order value, so under Spring's ordering this runner runs after runners with lower values.
 */
@Order(2147483638)
@Component
public class RCDCommandLineRunner implements CommandLineRunner {

	private static final Log logger = LogFactory.getLog(RCDCommandLineRunner.class);

	private static final String CLASSPATH = ".classpath";

	private static final String CLASS = ".class";

	private static final String RCD = "rcd";

	private static final String WORKSPACE = "/workspace";

	/**
	 * Does nothing at startup; the constants above are not used by it.
	 */
	@Override
	public void run(String... args) throws Exception {
	}
}
