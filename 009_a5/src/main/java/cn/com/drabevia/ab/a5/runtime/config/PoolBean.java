package cn.com.drabevia.ab.a5.runtime.config;

/**
 * 线程池默认大小（agree.runtime.channel.out.pool），渠道未配置自己的线程数时使用.
 */
public class PoolBean {

	private int coreThread = 4;

	private int maxThread = 16;

	public int getCoreThread() {
		return coreThread;
	}

	public void setCoreThread(int coreThread) {
		this.coreThread = coreThread;
	}

	public int getMaxThread() {
		return maxThread;
	}

	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}
}
