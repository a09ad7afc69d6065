package cn.com.drabevia.ab.a4.client.device;

/**
 * One configured device type: the address of its device agent (ADS) and the read and write
 * timeouts of a call, in milliseconds.
 */
public class DeviceTypeEntry {

	private String type;

	private String address;

	private int readTimeout;

	private int writeTimeout;

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getWriteTimeout() {
		return writeTimeout;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}
}
