/*
 * Creates an unstarted CsvClientMQChannel over the given server URLs; the caller must start it
 * before sending.
 */
package cn.com.drabevia.ab.testscripts;

/**
 * 此类用来在autobahn自动化测试中方便应用一客户端协议通信。
 */
public class CsvMQChannelFactory implements IMQChannelFactory {
	public IMQChannel createMQChannel(String connectionUser, String connectionPassword, String[] connectionUrls, boolean isVmConnection) {
		return new CsvClientMQChannel(connectionUrls);
	}

}
