/*
 * Takes a photo through a PhotoTake widget, writes the decoded image to a timestamped JPEG beside
 * the configuration location, and returns its path. handleCommand builds the widget synchronously
 * on the UI thread, then blocks the calling thread on a one-count latch handed to PhotoTake until
 * that latch is counted down. The photo, latch and path are instance fields, so each call
 * overwrites what the previous call left; setImageBytesBase64 sets cameraImg, which the success
 * runnable then reads.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.other.PhotoTake;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 相机指令处理类
 * 
 */
public class CameraCommandHandler implements ICommandHandler {
	
	private static Log logger = LogFactory.getLog(CameraCommandHandler.class);
	
	/**
	 * 摄像头截屏对象
	 */
	private PhotoTake photoTake;
	
	/**
	 * 截屏图片路径
	 */
	private String cameraImg;
	
	private CountDownLatch latch;

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		final Container parent = domainPanel.getPanelComposite();
		
		domainPanel.getPanelComposite().getDisplay().syncExec(new Runnable() {
		
				@Override
				public void run() {
					// A fresh latch is needed on each call because a CountDownLatch cannot be
					// reset once it reaches zero.
					latch = new CountDownLatch(1);
					photoTake = new PhotoTake(parent, latch);
					photoTake.getScreen();
				}
			
		});
		
		try {
            // An interrupt ends the wait early; the flag is restored and the code still goes on to
            // read photoTake's state.
            latch.await();
        } catch (final InterruptedException e) {
            logger.warn("await interrupt");
            Thread.currentThread().interrupt();
        }

		if (photoTake.getState()) {
			setImageBytesBase64(photoTake.getImgData());
			AdoreDisplay.getCurrent().syncExec(new Runnable() {
				@Override
				public void run() {
					final CommandResult result = new CommandResult("success");
					result.addMore("path", cameraImg);
					callback.call(result);
				}
			});
		} else {
			// A capture whose state is false is still reported as success, with path set to the
			// empty string.
			final CommandResult result = new CommandResult("success");
			result.addMore("path", "");
			callback.call(result);
		}
	}
	
	public void setImageBytesBase64(String base64Str) {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
		String abcFile = ABPlatform.getConfigurationLocation().getParentFile().getAbsolutePath();
        // The separator follows the platform, giving e.g. <parent>/cameraImg/<yyyyMMdd_HHmmss>.jpg
        // on mobile and backslashes elsewhere.
        if(ABPlatform.isMobile()) {
        	cameraImg = abcFile+"/cameraImg/"+timeStamp+".jpg";
        } else {
        	cameraImg = abcFile+"\\cameraImg\\"+timeStamp+".jpg";
        }
        // 去掉 base64字符串的头部信息 例如 data:image/png;base64，（22个字节）
        base64Str = base64Str.substring(22);
        byte[] bytes = Base64Util.decodeBase64(base64Str.getBytes());
        FileOutputStream fos = null;
        OutputStream os = null;
        try {
			File f = new File(cameraImg);
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}
			// Append is false, so an existing file with the same timestamp name is replaced.
			fos = new FileOutputStream(f,false);
            os = new BufferedOutputStream(fos);
            os.write(bytes);
            os.flush();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Clearing the path on failure makes handleCommand report an empty path.
			cameraImg = "";
		} finally {
			try {
				if (os != null)	os.close(); 
			} catch (IOException e) {}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {}
		}
		
	}
}
