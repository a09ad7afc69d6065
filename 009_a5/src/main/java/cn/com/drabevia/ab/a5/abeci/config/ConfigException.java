package cn.com.drabevia.ab.a5.abeci.config;

/**
 * @功能描述: 配置类异常
 */

public class ConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * 异常类的构造函数
	 * 
	 * @param sMessage
	 *            异常描述
	 */
	public ConfigException(String sMessage)
	{
		// The message carries the XML path and the cause, as built by the loaders.
		super(sMessage);
	}
}
