/*
 * Runs external commands either through a local request server or through a trade's registered
 * "run" device. The server path writes the command and any environment entries as a GBK-encoded
 * CSV map over a loopback socket, half-closes it, and then reads the reply to end of stream. The
 * shorter overloads pass an empty environment.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.device.IRun;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Runtime工具类。
 * 
 */
public class RuntimeUtil {	

	/**
	 * Blocks until the server closes its side. A reply starting with "Exception: " becomes an
	 * IOException carrying the text after that 11-character prefix, so "Exception: busy" gives
	 * "busy".
	 */
	public static byte[] run(String[] command, String[] envParams) throws IOException {
		// Runtime Request Server监听端口，默认为50000
		int port = Platform.getPreferencesService().getInt(
				"cn.com.drabevia.commons.runtime", "port", 50000, null);
		Socket s = null;
		try {
			// A null host connects to the loopback address.
			s = new Socket((String)null, port);
			OutputStream out = s.getOutputStream();
			
			boolean async = false;
			
			Map<String,String> cmdAndParams = new HashMap<String,String>();
			cmdAndParams.put("command", CsvUtil.stringArrayToCsv(command));
			
			if (envParams != null && envParams.length > 0) {
				String envParamsString = CsvUtil.stringArrayToCsv(envParams);
				cmdAndParams.put("env", envParamsString);
				
				List<String> envList = new ArrayList<String>(Arrays.asList(envParams));
				// The env CSV was already built above, so "async" is still sent to the server; it
				// only stops this method from waiting for a reply.
				if (envList.contains("async")) {
					envList.remove("async");
					async = true;
				}
			}
			out.write(CsvUtil.mapToCsv(cmdAndParams).getBytes("GBK"));
			out.flush();
			// Half-closing marks the request as complete while the input side stays open for the
			// reply.
			s.shutdownOutput();
			
			if (async) {
				return new byte[0];
			}
			
			ByteArrayOutputStream result = new ByteArrayOutputStream(64);
			InputStream is = s.getInputStream();
			byte[] buf = new byte[32];
			int length;
			
			while((length = is.read(buf)) >= 0) {
				result.write(buf, 0, length);
			}
			
			byte[] retBytes = result.toByteArray();
			String ret = new String(retBytes, "GBK");
			if (ret.startsWith("Exception: ")) {
				throw new IOException(ret.substring(11));
			}
			
			return retBytes;
		} catch (ConnectException e) {
			throw new IOException("与Runtime Request Server连接异常，RuntimeUtil无法调起其他程序。");
		} finally {
			if (s!= null) {
				s.close();
			}
		}
	}
	
	public static byte[] run(String command) throws IOException {
		return run(new String[]{command}, new String[0]);
	}

	public static byte[] run(String[] command) throws IOException {
		return run(command, new String[0]);
	}
	
	public static byte[] runAtClientSide(Trade trade, String command) throws IOException {
		return runAtClientSide(trade, new String[]{command}, new String[0]);
	}
	
	public static byte[] runAtClientSide(Trade trade, String[] command) throws IOException {
		return runAtClientSide(trade, command, new String[0]);
	}
	
	/**
	 * Throws when the trade's device manager has no device under "run".
	 */
	public static byte[] runAtClientSide(Trade trade, String[] command, String[] envParams) throws IOException {
		IRun run = (IRun)trade.getDeviceManager().getDevice("run");
		if (run == null) {
			throw new IOException("0026 设备管理器未注册'run'类型设备");
		}
		
		return run.run(command, envParams);
	}
}
