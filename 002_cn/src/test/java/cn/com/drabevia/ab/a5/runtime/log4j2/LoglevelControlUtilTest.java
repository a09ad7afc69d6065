package cn.com.drabevia.ab.a5.runtime.log4j2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The log level state of a request in ThreadContext mode (chosen by the system property), kept by
 * both LoglevelControlUtil classes.
 */
class LoglevelControlUtilTest {

	@BeforeAll
	static void threadContextMode() {
		System.setProperty("agree.logLevelControlLookupFromAgreeContext", "false");
	}

	@Test
	void ignoredLogSwitchIsKeptUntilTheLevelIsCleaned() {
		LoglevelControlUtil.markLoglevel(new ProcessLogInfo("ERROR", "true"));
		LoglevelControlUtil.ignoreLogSwitch();
		ProcessLogInfo info = LoglevelControlUtil.getProcessLogInfo();
		assertTrue(info.isIgnoreSwitch());
		assertEquals("ERROR", info.getLogLevel());
		LoglevelControlUtil.cleanLoglevel();
		assertFalse(LoglevelControlUtil.getProcessLogInfo().isIgnoreSwitch());

		cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil.ignoreLogSwitch();
		assertTrue(cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil.getProcessLogInfo().isIgnoreSwitch());
		cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil.cleanLoglevel();
		assertFalse(cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil.getProcessLogInfo().isIgnoreSwitch());
	}
}
