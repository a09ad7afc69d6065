/*
 * Single operation that restarts ADS, reporting a boolean outcome.
 */
package cn.com.drabevia.ab.a4.client.device;

public interface IRestart {
	
	/**
	 * 重启ADS
	 */
	public boolean reStartAds();
}
