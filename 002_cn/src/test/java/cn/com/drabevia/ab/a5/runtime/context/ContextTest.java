package cn.com.drabevia.ab.a5.runtime.context;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.debug.ContextRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class ContextTest {

	/** With platform.debugMode set, an expired session context leaves the debug registry as it is disposed. */
	@Test
	void anExpiredContextLeavesTheDebugRegistryInDebugMode() throws Exception {
		System.setProperty("platform.debugMode", "true");
		try (GenericApplicationContext spring = new GenericApplicationContext()) {
			spring.refresh();
			new ApplicationContextProvider().setApplicationContext(spring);
			Context session = Context.getBase().createChild("debug-session");
			session.set(ContextRegistry.KEY, "oid-1");
			ContextRegistry.getInstance().registry("oid-1", session);
			session.clean(1);
			long end = System.currentTimeMillis() + 10000;
			while (!session.isDisposed() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(session.isDisposed());
			assertFalse(ContextRegistry.getInstance().containsKey("oid-1"));
		} finally {
			System.clearProperty("platform.debugMode");
		}
	}
}
