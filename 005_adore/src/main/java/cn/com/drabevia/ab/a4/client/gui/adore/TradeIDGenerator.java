package cn.com.drabevia.ab.a4.client.gui.adore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of started trades: the start time to the millisecond and a sequence number, unique within
 * the client.
 */
public class TradeIDGenerator {

	private static final AtomicInteger sequence = new AtomicInteger();

	public static String next() {
		int n = sequence.incrementAndGet() % 10000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%04d", n);
	}
}
