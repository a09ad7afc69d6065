package cn.com.drabevia.ab.a4.client.gui.adore.screen.catchScreen;

import cn.com.drabevia.ab.a4.client.gui.adore.screen.edit.IClickListener;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;


/**
 * Screen shots of the client's screen, as PNG: written to a file when one is named, handed (in
 * Base64, after "(controllerId)") to the click listeners when a controller asked for it, and
 * reported to the command's callback.
 */
public class CatchScreen {

	private static final CatchScreen INSTANCE = new CatchScreen();

	private final List<IClickListener> listeners = new CopyOnWriteArrayList<IClickListener>();

	public static CatchScreen getInstance() {
		return INSTANCE;
	}

	public void addClickListener(IClickListener listener) {
		listeners.add(listener);
	}

	public void catchScn(String controllerId, String filePath, Callback<CommandResult> callback) {
		try {
			if (GraphicsEnvironment.isHeadless()) {
				throw new IllegalStateException("没有可截取的屏幕");
			}
			Rectangle area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			BufferedImage image = new Robot().createScreenCapture(area);
			CommandResult result = new CommandResult("success");
			if (filePath != null && filePath.length() > 0) {
				File file = new File(filePath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				ImageIO.write(image, "png", file);
				result.addMore("filePath", file.getAbsolutePath());
			}
			if (controllerId != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				String base64 = "(" + controllerId + ")" + java.util.Base64.getEncoder().encodeToString(out.toByteArray());
				for (IClickListener listener : listeners) {
					listener.active(base64);
				}
			}
			if (callback != null) {
				callback.call(result);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.handleException(e);
			}
		}
	}
}
