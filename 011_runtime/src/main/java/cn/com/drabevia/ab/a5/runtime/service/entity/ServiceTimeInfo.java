package cn.com.drabevia.ab.a5.runtime.service.entity;

/**
 * Time stamps (System.nanoTime) of one request: when Jetty accepted it and when the
 * CloudRequestFilter took it.
 */
public class ServiceTimeInfo {

	private long start;

	private long filter;

	public ServiceTimeInfo(long start) {
		this.start = start;
	}

	public ServiceTimeInfo(long start, long filter) {
		this.start = start;
		this.filter = filter;
	}

	public void setFilter(long filter) {
		this.filter = filter;
	}
}
