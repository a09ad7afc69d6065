package cn.com.drabevia.ab.testscripts;

/**
 * 提供默认管道创建。规定必须有的配置：服务器地址，用户及密码。
 */
public interface IMQChannelFactory {

	/**
	 * 创建一发送与接收通道
	 *  
	 * @param userName
	 *            authorized user name
	 * @param password
	 *            authorized user password
	 * @param urlArray
	 *            host list
	 * @param vmFlag
	 *            whether an in-VM connection is wanted
	 * @return the channel, not yet started
	 */
	IMQChannel createMQChannel(String userName, String password, String[] urlArray, boolean vmFlag);
}
