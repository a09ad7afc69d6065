/*
 * Declares an identity document reader where read takes and returns nothing, and ten getters each
 * return one String value.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

/** 
 * 身份证阅读设备
 */
public interface IIdr {
	String TYPE = "idr"; //$NON-NLS-1$

	/**
	 * read has no return value, so callers get the data only through the String getters below.
	 */
	void read() throws IOException;

	String getName() throws IOException;

	String getSex() throws IOException;

	String getFolk() throws IOException;

	String getBirth() throws IOException;

	String getAddress() throws IOException;

	String getIdNumber() throws IOException;

	String getSignatory() throws IOException;

	String getTimeLimit() throws IOException;

	String getBmpPath() throws IOException;

	String getNewAddress() throws IOException;
}
