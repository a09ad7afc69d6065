/*
 * Reports the pixel width and height and the size in kilobytes of the image file named by the
 * filepath parameter, and sends them to the callback as a success result with keys width, height
 * and size. A wrongly typed or missing parameter, or a path that does not exist, goes to
 * handleException and no result is sent.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.ImageData;

/**
 * </p>获取图片属性信息</p>
 */

public class GetClientImageProperties implements ICommandHandler {
	private static final Log logger = LogFactory
			.getLog(GetClientImageProperties.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String filepath = null;
		try {
			filepath = command.stringParameter("filepath");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (filepath == null) {
			callback.handleException(new NullPointerException("入参为空!"));
			return;
		}
		File file = new File(filepath);
		if (!file.exists()) {
			callback.handleException(new NullPointerException("传入图片路径不存在!"));
			return;
		}
		// SWT decodes the whole image from the path. If it cannot be decoded, the exception leaves
		// handleCommand and the callback gets neither call.
		ImageData imageData = new ImageData(filepath);
		Integer width = imageData.width;
		Integer height = imageData.height;
		logger.debug("图片的像素=" + width + "×" + height);

		// Division happens on the long before widening, so the size is whole kilobytes rounded
		// down: 1536 bytes gives 1.0.
		double size = file.length() / 1024;
		logger.debug("获取文件的大小 " + size);
		CommandResult cr = new CommandResult("success");
		cr.addMore("width", width);
		cr.addMore("height", height);
		cr.addMore("size", size);
		callback.call(cr);

	}
}
