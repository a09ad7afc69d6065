package cn.com.drabevia.ab.testscripts;

/**
 * implement this interface to receive mq exceptions
 */
public interface IExceptionListener {
	/**
	 * The CSV channel also calls this with an EOFException whenever its session closes.
	 */
	public void onException(Throwable exception);
}
