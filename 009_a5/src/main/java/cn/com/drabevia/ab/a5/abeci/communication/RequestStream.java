/*
 * A request bound to raw input and output streams and an in-adaptor, of type STREAM_TYPE. Its
 * other fields are bookkeeping for reuse: a key, the last-used time, a returned flag, a closed
 * flag, a time-start flag and a byte key. Every method only stores or returns a field.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <P>
 * 标题: 处理流程
 * </P>
 * <P>
 * 描述: 处理流程相关接口.
 * </P>
 * 
 */
public class RequestStream extends AbstractRequest {
	/**
	 * 数据源
	 */
	private Object dataSource;
	/**
	 * 输入流
	 */
	private InputStream inputStream;
	/**
	 * 输出流
	 */
	private OutputStream outputStream;
	/**
	 * 交易适配器
	 */
	private IInAdaptor adaptor;

	private boolean _isClosed;

	/**
	 * Starts as true, so isTimeStart reports true until setTimeStart(false) is called.
	 */
	private boolean timeStart = true;

	private String key;

	/**
	 * 上一次使用 时间
	 */
	private long lastUsedTime;

	/**
	 * 资源是否已回收
	 */
	private boolean isReturn;

	/**
	 * Null until set. The setter keeps the caller's array itself, so later changes to that array
	 * are seen through getCommKey.
	 */
	private byte[] commKey = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getDataSource() {
		return dataSource;
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public IInAdaptor getAdaptor() {
		return adaptor;
	}

	public void setAdaptor(IInAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public int getType() {
		return STREAM_TYPE;
	}

	public boolean isClosed() {
		return _isClosed;
	}

	/**
	 * The only way to set the closed flag; it does not close the streams.
	 */
	public void setCloseFlag(boolean isClosed) {
		this._isClosed = isClosed;
	}

	public boolean isTimeStart() {
		return timeStart;
	}

	public void setTimeStart(boolean timeStart) {
		this.timeStart = timeStart;
	}

	public long getLastUsedTime() {
		return lastUsedTime;
	}

	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	public boolean isReturn() {
		return isReturn;
	}

	public void setReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

	public byte[] getCommKey() {
		return commKey;
	}

	public void setCommKey(byte[] commKey) {
		this.commKey = commKey;
	}
}
