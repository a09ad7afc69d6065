/*
 * Runs delayed tasks on two independent timers, one per enum constant. Each timer has its own
 * queue, worker thread and checker thread, all of them daemons. timerRun queues an entry due at
 * now plus the delay and releases a semaphore permit. The worker runs every due entry in expiry
 * order, then blocks on the semaphore until the next expiry or a new entry arrives. The checker
 * schedules a probe task every 5.1 seconds and starts a fresh worker when the probe has not run;
 * the replaced worker exits once it sees that workerThread no longer points at itself.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public enum StableTimer {
	INSTANCE,
	ASYNC_TASK
	;
	public static class Entry {
		long expire;
		Runnable runnable;
		private Entry(long expire, Runnable runnable) {
			this.expire = expire;
			this.runnable = runnable;
		}
	}
	
	private PriorityBlockingQueue<Entry> queue;
	private boolean stopped;
	private Runnable workerLogic;
	private Semaphore flag;
	private volatile Thread workerThread;
	
	StableTimer() {
		// Earliest expiry comes first, so peek shows the next entry due; entries with equal expiry
		// run in no set order.
		queue = new PriorityBlockingQueue<>(11,new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return Long.valueOf(o1.expire).compareTo(o2.expire);
			}
		});
		stopped = false;
		workerLogic = new Runnable() {
			
			@Override
			public void run() {
				// a worker replaced by the checker stops as soon as it notices
				while(!stopped && workerThread == Thread.currentThread()) {
					Entry next = null;
					while((next = queue.peek()) != null
							&& next.expire <= System.currentTimeMillis()
							&& workerThread == Thread.currentThread()) {
						next = queue.poll();
						next.runnable.run();
					}
					
					if(workerThread != Thread.currentThread()) {
						return;
					}
						
					try {
						if(next == null) {
							flag.acquire();
						} else {
							// A non-positive timeout means the head became due meanwhile, so the
							// loop rescans without waiting.
							long timeout = next.expire - System.currentTimeMillis();
							if(timeout > 0) {
								flag.tryAcquire(1, timeout, TimeUnit.MILLISECONDS);
							}
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} 
			}
		};
		flag = new Semaphore(0);
		startWorker();
		startChecker();
	}
	
	private void startChecker() {
		Thread checker = new Thread(new Runnable() {						
			@Override
			public void run() {								
				while(!stopped) {
							
					final AtomicBoolean b = new AtomicBoolean(false);
					
					StableTimer.this.timerRun(5000, new Runnable() {							
						@Override
						public void run() {
							b.set(true);
						}
					});
					try {
						Thread.sleep(5100l);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					
					// probe task did not run in time: the worker is stuck or dead
					if(b.get() == false) {
						StableTimer.this.startWorker();
					}
				}
			}
		}, "Checker of StableTimer " + StableTimer.this.name());
		checker.setDaemon(true);
		checker.start();
	}
	
	private void startWorker() {
		workerThread = new Thread(workerLogic,"Worker of StableTimer " + StableTimer.this.name());
		workerThread.setDaemon(true);
		workerThread.start();
	}
	
	public void stop() {
		stopped = true;
		flag.release();
	}
	
	public Entry timerRun(long timeout,Runnable runnable) {
		// Example: a delay of 200 at time 1000 gives an expire of 1200.
		Entry entry = new Entry(timeout + System.currentTimeMillis(),runnable);
		queue.add(entry);
		flag.release();
		return entry;
	}
	
	public void cancelEntry(Entry entry) {
		queue.remove(entry);
	}
	
}
