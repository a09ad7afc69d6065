/*
 * Builds a binary request from nested maps, sends it over a socket obtained for a server group,
 * and parses the reply into a map from field name to a list of values. Call init, then pack one or
 * more times (each call appends to the same buffer), then exchange, then read getResult; close
 * resets the buffer for the next request. pack writes each string entry as a short length plus GBK
 * bytes for the name, then the same for the value, and exchange decodes the reply in that same
 * layout. The trade count for the server is raised before sending and lowered in the finally
 * block.
 */
package cn.com.drabevia.ab.a5.abeci.bean;

import cn.com.drabevia.ab.a5.abeci.util.natp.impl.DataTransfer;
import cn.com.drabevia.ab.a5.abeci.util.natp.impl.ServerFinder;
import cn.com.drabevia.ab.a5.abeci.util.natp.impl.TimeFactory;
import cn.com.drabevia.ab.a5.abeci.util.natp.tools.ServerCurrentTradeCountTableTool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用到的通讯构件
 */

public class NatpComponent {

	private static final Log logger = LogFactory
			.getLog(NatpComponent.class);

	private DataTransfer dataTransfer = new DataTransfer();

	/**
	 * Holds the packed request with a fixed capacity of 4096 bytes; a put past that throws
	 * BufferOverflowException. exchange does not reset it, only close does.
	 */
	private ByteBuffer buf = ByteBuffer.allocate(1024 * 4);

	/**
	 * Maps each reply field name to the list of its values in arrival order; exchange clears it
	 * before receiving.
	 */
	private Map result = new LinkedHashMap();

	/**
	 * <pre>
	 * 发送信息
	 * </pre>
	 */
	private StringBuffer sendLog = new StringBuffer();

	/**
	 * <pre>
	 * 接收信息
	 * </pre>
	 */
	private StringBuffer receiveLog = new StringBuffer();

	private static final String ENCODING = "GBK";


	/**
	 * Stores the header values on the shared DataTransfer used by exchange; they stay in place for
	 * later exchanges until init is called again.
	 */
	public  void init(int natpVersion,String transCode,String templateCode,String reservedCode)
	{
		dataTransfer.setNatpVersion(natpVersion);
		dataTransfer.setTradeCode(transCode);
		dataTransfer.setTemplateCode(templateCode);
		dataTransfer.setReserve(reservedCode);
	}

	/**
	 * 打包
	 * 
	 * @param transInfo
	 * @throws Exception
	 */
	public void pack(Map<String, Object> transInfo) throws Exception {
		if (transInfo == null) {
			if (logger.isErrorEnabled())
				logger.error("transInfo must not be empty"); 
			throw new Exception("transInfo must not be empty"); 
		}
		// Fields go out in the map's own iteration order, so a LinkedHashMap keeps them in
		// insertion order.
		for (String name : transInfo.keySet()) {
			Object value = transInfo.get(name);
			// A null name or value rejects the call, but entries already written stay in buf until
			// close.
			if (name == null || value == null) {
				logger.error("打包数据不能为null");
				throw new Exception("打包数据不能为null");
			}
			
			if (value instanceof String) {
				// Example: name "ab" with value "xyz" writes 00 02 'a' 'b' 00 03 'x' 'y' 'z', nine
				// bytes in ByteBuffer's default big-endian order. Lengths above 32767 do not fit
				// the short.
				buf.putShort((short) name.getBytes(ENCODING).length);
				buf.put(name.getBytes(ENCODING));
				buf.putShort((short) value.toString().getBytes(ENCODING).length);
				buf.put(value.toString().getBytes(ENCODING));
				// 添加交易信息到sendLog中
				sendLog.append("\t\t");
				sendLog.append(name).append(":").append(value).append("\n");
			}
			// Nested map entries are written flat at the same level with no nesting marker. Values
			// that are not a String, Map or List are skipped.
			if (value instanceof Map) {
				pack((Map) value);
			}
			// Every list element must be a Map, whose entries are flattened in list order; any
			// other element aborts with an exception.
			if (value instanceof List) {
				for (int i = 0; i < ((List) value).size(); i++) {
					Object obj = ((List) value).get(i);
					if (!(obj instanceof Map))
						throw new Exception("报文数据结构异常"); 
					
					pack((Map) obj);
				}
			}
		}
	}

	/**
	 * 交换
	 * 
	 */
	public void exchange(String groupName) throws Exception {

		Socket socket = null;
		Object[] objArr = null;
		DataInputStream din = null;

		try {
			// Element 0 is the socket and element 1 is the string key passed to the trade count
			// table.
			objArr = ServerFinder.createSocket(groupName);
			socket = (Socket) objArr[0];
			ServerCurrentTradeCountTableTool.increaseTradeCount(groupName,
					(String) objArr[1]);

			dataTransfer.setOutputStream(socket.getOutputStream());

			dataTransfer.setInputStream(socket.getInputStream());

			// position() is the number of bytes packed so far. The absolute get(i) leaves the
			// position unchanged, so without close a later exchange resends these bytes.
			byte[] sendData = new byte[buf.position()];

			for (int i = 0; i < sendData.length; i++) {
				sendData[i] = buf.get(i);
			}

			long tSend = System.currentTimeMillis();
			// sendData is decoded here with the platform default charset, not GBK.
			logger.info("\n\t" + TimeFactory.getCurrentTime()
					+ "发送出的信息：" + "\n\t\t[发送序列号："+tSend+"]"
					+ "\n\t\tNatpVersion:"+dataTransfer.getNatpVersion()
					+ "\n\t\tTradeCode:"+dataTransfer.getTradeCode()
					+ "\n\t\tTemplateCode:"+dataTransfer.getTemplateCode()
					+ "\n\t\tReserve:"+dataTransfer.getReserve() + "\n"
					+ sendLog + "\n\t\tsendData:" + new String(sendData));

			// 清除发送信息
			sendLog.setLength(0);
			// 清空接收信息存储MAP
			result.clear();
			// 发送信息
			dataTransfer.natpSendDatas(sendData);
			// 接收返回信息
			byte[] retData = dataTransfer.natpRecv();
			// The reply uses the pack layout: a signed big-endian short length, then that many GBK
			// bytes, first for the name and then for the value.
			ByteArrayInputStream bin = new ByteArrayInputStream(retData);
			din = new DataInputStream(bin);

			byte[] byName = null;
			byte[] byValue = null;
			// available() on a byte array stream is the count of unread bytes, so the loop stops
			// at the end of the reply. A truncated length makes readShort throw EOFException.
			while (din.available() > 0) {
				int nLen = din.readShort();
				byName = new byte[nLen];
				din.read(byName);
				String sName = new String(byName, ENCODING);
				nLen = din.readShort();
				byValue = new byte[nLen];
				din.read(byValue);
				String sValue = new String(byValue, ENCODING);
				// A repeated name adds another value to that name's list.
				addResult(sName, sValue);
				// 添加交易信息到receiveLog中
				receiveLog.append("\t\t");
				receiveLog.append(sName).append(":").append(sValue).append("\n");
			}

			long tReceive = System.currentTimeMillis();
			logger.info("\n\t" + TimeFactory.getCurrentTime()
					+ "接收的信息：" + "\n\t\t[发送序列号："+tSend+"]"
					+ "\n\t\t[通讯用时："+(tReceive-tSend)+"]\n" + receiveLog);

			// 清除接收信息
			receiveLog.setLength(0);

		} catch (Exception e) {
			// The exception is logged and rethrown unchanged; finally still runs.
			logger.error(e.getMessage(),e);
			throw e;
		} finally {
			// A non-null objArr means createSocket returned, so the count raised after it is
			// lowered again.
			if (objArr != null)
				ServerCurrentTradeCountTableTool.decreaseTradeCount(groupName,
						(String) objArr[1]);
			if (din != null)
				din.close();
			if (socket != null)
				socket.close();
		}

	}

	private void addResult(String name, String value) {
		List list = (List) result.get(name);
		if (list == null) {
			list = new ArrayList();
			result.put(name, list);
		}
		list.add(value);
	}

	/**
	 * Returns the live map, which the next exchange clears.
	 */
	public Map getResult() {
		return result;
	}

	/**
	 * <pre>
	 * 清除缓存信息
	 * </pre>
	 */
	public void close() {
		// Resetting the position makes the next pack start at byte zero; result and the logs are
		// left as they are.
		if (buf != null)
			buf.clear();
	}

}
