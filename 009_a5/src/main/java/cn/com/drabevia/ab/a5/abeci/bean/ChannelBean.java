package cn.com.drabevia.ab.a5.abeci.bean;

import java.util.Map;

/**
 * 一个 ECI 出口渠道的配置（agree.runtime.channel.out.channels[n]）：名称、适配器类型、适配器参数和线程池大小.
 */
public class ChannelBean {

	private String name;

	private String type;

	private Map<String, String> config;

	/**
	 * 0 or less takes the pool's value.
	 */
	private int maxThread;

	/**
	 * Less than 0 takes the pool's value.
	 */
	private int coreThread = -1;

	private int queueCapacity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}

	public int getMaxThread() {
		return maxThread;
	}

	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}

	public int getCoreThread() {
		return coreThread;
	}

	public void setCoreThread(int coreThread) {
		this.coreThread = coreThread;
	}

	public int getQueueCapacity() {
		return queueCapacity;
	}

	public void setQueueCapacity(int queueCapacity) {
		this.queueCapacity = queueCapacity;
	}

	@Override
	public String toString() {
		return "ChannelBean{name=" + name + ", type=" + type + ", config=" + config + ", maxThread=" + maxThread + ", coreThread=" + coreThread
				+ ", queueCapacity=" + queueCapacity + "}";
	}
}
