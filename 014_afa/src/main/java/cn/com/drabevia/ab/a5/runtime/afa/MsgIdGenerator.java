/*
 * Builds message ids from a process-wide counter in base 36 plus current milliseconds; the first
 * call gives "2_" followed by the time.
 */
package cn.com.drabevia.ab.a5.runtime.afa;

import java.util.concurrent.atomic.AtomicInteger;

public class MsgIdGenerator {

	private static final AtomicInteger increment = new AtomicInteger(1);

	public static String next() {
		return Integer.toString(MsgIdGenerator.increment.incrementAndGet(), 36) + "_" + System.currentTimeMillis();
	}
}
