/*
 * Reads raw bytes from the file at filePath, optionally skipping offset bytes first and stopping
 * after size bytes. The bytes go to the callback under readContent. Parameter type errors, an
 * empty path, an offset that cannot be skipped in full and any I/O failure are all sent to
 * handleException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * </p>读取client文件内容</p>
 *
 */
public class ReadClientFile implements ICommandHandler {
	private static final Log logger = LogFactory.getLog(ReadClientFile.class);

	/*
	 * 
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#
	 * handleCommand(cn.com.drabevia.ab.a5.runtime.trade.Command,
	 * cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String filePath = null;
		int offset = 0;// 0、不做偏移
		int size = -1;// -1、读取文件内所有数据
		try {
			filePath = command.stringParameter("filePath");
			Object offsetObj = command.getParameter("offset");
			if (offsetObj != null) {
				// A non-Integer offset or size throws ClassCastException, which is caught below
				// and reported through the callback.
				offset = (Integer) offsetObj;
			}
			Object sizeObj = command.getParameter("size");
			if (sizeObj != null) {
				size = (Integer) sizeObj;
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (filePath == null || filePath.equals("")) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}

		byte[] resultArray = null;
		// Try-with-resources closes the stream on every exit. A missing file throws
		// FileNotFoundException here, and the catch below reports it.
		try (InputStream is = new FileInputStream(filePath);) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 要求跳过的字节数与offset相同
                        if (offset != 0 && is.skip(offset) != offset) {
                            throw new IOException("读取文件实际偏移量少于" + offset);
                        }
			byte[] buff = new byte[4096];
			int length = -1;
			while ((length = is.read(buff)) >= 0) {
				// 要读取文件总内容size ,直到读取内容等于size即结束本次读取,后续再读取下一段
				if (size > -1 && length >= (size - baos.size())) {// 总待读取文件的下一批内容可以读完buff
					baos.write(buff, 0, size - baos.size());// 保证读取一次可以读完size长度的内容;
					break;
				} else {
					baos.write(buff, 0, length);
				}
			}
			resultArray = baos.toByteArray();
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		CommandResult result = new CommandResult("success");
		result.addMore("readContent", resultArray);
		callback.call(result);
	}
}
