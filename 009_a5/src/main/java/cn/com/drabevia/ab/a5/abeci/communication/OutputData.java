/*
 * Contract for data sinks: init before use and destroy afterwards, writing either a byte array or
 * an input stream's contents along with a context map.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * <P>
 * 标题: 数据输出
 * </P>
 * <P>
 * 描述: 数据输出相关接口.
 * </P>
 * 
 */
public interface OutputData {
	public void init() throws Exception;

	public void destroy() throws Exception;

	public void write(Map context, byte[] data) throws IOException;

	public void write(Map contextMap, InputStream inStream) throws IOException;
}
