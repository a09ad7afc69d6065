package cn.com.drabevia.ab.a4.pub.lfc.guilin.bank.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StringFillRightByByteTest {

	private ProcessResult result;
	private Throwable error;

	private void run(Object target, Object expectLength, Object fillChar, Object encoding) {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("target", target);
		in.put("expectLength", expectLength);
		in.put("fillChar", fillChar);
		in.put("encoding", encoding);
		new StringFillRightByByte().call(in, new Callback<ProcessResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable throwable) {
				error = throwable;
			}
		}) {
			@Override
			public void call(ProcessResult r) {
				result = r;
			}
		});
	}

	@Test
	void padsToTheByteLengthOfTheEncoding() {
		// "中" is 2 bytes in GBK: 2 + 4 spaces = 6 bytes
		run("中", 6, " ", "GBK");
		assertNull(error);
		assertEquals("success", result.getEnd());
		assertEquals("中    ", result.getOutArgMap().get("result"));
	}

	@Test
	void longerTargetIsCutAndMissingEncodingIsUtf8() {
		run("abcdef", 4, "0", null);
		assertEquals("abcd", result.getOutArgMap().get("result"));
	}

	@Test
	void gapThatTheFillCannotCoverIsAnError() {
		// gap of 3 bytes cannot be filled by the 2-byte GBK "中"
		run("a", 4, "中", "GBK");
		assertNull(result);
		assertTrue(error instanceof IllegalArgumentException);
	}

	@Test
	void missingExpectLengthGoesToTheExceptionHandler() {
		run("abc", null, "0", null);
		assertNull(result);
		assertNotNull(error);
	}

	@Test
	void wrongArgumentTypeGoesToTheExceptionHandler() {
		run(123, 4, "0", null);
		assertNull(result);
		assertTrue(error instanceof ClassCastException);
	}
}
