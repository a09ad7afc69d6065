/*
 * Paces callers to a bit rate: each granted call reserves length*8000/bps ms, and later callers
 * wait until then. For example, 1000 bytes at 8000 bps reserve 1000 ms; bps ≤ 0 disables pacing.
 */
package cn.com.drabevia.ab.testscripts;

public class Throttle {
	private volatile long wait;
	private Object lock = new Object();

	private long bps;

	public Throttle(long bps) {
		this.bps = bps;
	}

	public void throttle(int length) {
		if (bps <= 0) {
			return;
		}
		boolean ok;

		do {
			ok = true;

			synchronized (lock) {
				long now = System.currentTimeMillis();
				if (now < wait) {
					ok = false;
					try {
						lock.wait(wait - now);
					} catch (InterruptedException e) {
					}
				} else {
					wait = now + (length * 8000L) / bps;
				}
			}

		} while (!ok);
	}
}
