package cn.com.drabevia.ab.a5.abeci.communication;

import java.io.IOException;
import java.util.Map;

/**
 * <P>
 * 标题: 数据读取
 * </P>
 * <P>
 * 描述: 数据读取相关接口.
 * </P>
 * 
 */
public interface InputData {
	public void init() throws Exception;

	public void destroy() throws Exception;

	/**
	 * The context map goes along with every read so the implementation can use per-request state.
	 */
	public byte[] read(Map context) throws IOException;
}
