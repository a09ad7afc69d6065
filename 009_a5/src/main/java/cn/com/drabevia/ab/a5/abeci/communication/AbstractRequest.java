/*
 * Keeps the state shared by requests: the node name, a stored exception and the socket error flag.
 * Subclasses supply the adaptor, the type and the time-start flag.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

public abstract class AbstractRequest implements IRequest {

	private String nodeName;
	
	private Exception exception;
	/**
	 * socket连接出错标志
	 */
	private boolean errorOccurd;
	
	/**
	 * @return the nodeName
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * The error flag is a plain stored value; setting it does not touch exception.
	 */
	@Override
	public void setErrorFlag(boolean errorFlag) {
		this.errorOccurd = errorFlag;
	}

	@Override
	public boolean isErrorOcurred() {
		return errorOccurd;
	}
}
