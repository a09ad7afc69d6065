/*
 * Limits throughput to bps bits per second: each throttle call waits until the time reserved by
 * the previous call has passed, then reserves its own. A bps of zero or less disables it.
 */
package cn.com.drabevia.ab.communication;

public class Throttle {
    
    private long bps = 0;
    private volatile long wait;
    
    private Object lock=new Object();
    
    public Throttle(long bps){
        this.bps = bps;
    }
    
    public void throttle(int length){
        if(bps<=0)return;
        while(true){
			synchronized(lock){
				long now = System.currentTimeMillis();
				if(now<wait)	{
				    try {
                        // Waking early or being interrupted just loops back and checks the time
                        // again.
                        lock.wait(wait-now);
                    } catch (InterruptedException e) {
                    }
				}else{
					// Reserves length*8*1000/bps ms; for example, 1000 bytes at 8000 bps reserves
					// 1000 ms.
					wait=now+(length*8L*1000/bps);
					break;
				}
			}
        }
    }
}
