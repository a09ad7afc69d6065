/*
 * Shows an OFD document in an embedded browser frame. The constructor points the frame at a local
 * viewer page next to the workspace. setPath resolves a resource path to a file, Base64-encodes
 * its bytes and hands them to the page as a small JSON string through frame.execute.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.IFrame;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OfdReaderView extends AbstractView {
	private static final Log logger = LogFactory.getLog(OfdReaderView.class);
	
	private IFrame frame;
	private String htmlpath;
	public OfdReaderView(IController controller, Container parent) {
		super();
		frame = new IFrame(parent, 0);
		// HighDpi is applied only when the model holds a Boolean; otherwise the frame keeps its
		// default.
		Object highDpi = controller.getModel().getValue("HighDpi");
		if (highDpi instanceof Boolean) {
			frame.setHighDpi(((Boolean) highDpi).booleanValue());
		}
		frame.setDescription(controller.getId());

		String workspacePath = ABPlatform.getInstanceLocation().getAbsolutePath();
		System.out.println("workspacePath:" + workspacePath);
		// The viewer page sits in a sibling folder of the workspace (the workspace's parent folder,
		// with the platform's separators); the frame loads it, and setPath sends the file to it.
		htmlpath = "file://" + new File(new File(workspacePath).getParentFile(), "interface/www/lib/OFDLib/ofdview.html").getPath();
		frame.setURL(htmlpath);
	}
	
	/* (non Javadoc)
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView#getContentPane()
	 */
	@Override
	public Container getContentPane() {
		return null;
	}

	/* (non Javadoc)
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView#getControl()
	 */
	@Override
	public Widget getControl() {
		return frame;
	}
	
	@MethodInfo(caption = "设置pdf文件路径(workspace的相对路径)", returnCaption = "返回类型为void")
	public void setPath(@ArgsInfo(name = "path", caption = "pdf文件路径") String path) {
		File f = null;
		try {
			// The path is first resolved as a resource through ResourceManager. If any step
			// throws, including a null URL, it is treated as a plain file path instead.
			path = InternationizeUtils.getTranslateResourcePath(path);
			URL url = ResourceManager.getDefault().getResourceURL(path);
			f = new File(url.toURI());
		} catch (Throwable e) {
			f = new File(path);

		}

		// When the file is missing or is a directory, the error is logged and the frame is left
		// unchanged.
		if (f == null || !f.isFile()) {
			logger.error(String.format("Error in PdfReader invoking setPath(%s),specified file isn't existed or  is directory", path));
			return;
		}
		String base64Text;
		try {
			// The whole file is read into memory before it is encoded.
			base64Text = new String(Base64Util.encodeBase64(FileUtils.readFileToByteArray(f)));
		} catch (IOException e) {
			logger.error("Error in getting file base64 text", e);
			return;
		}


		// Base64 text contains no quote or backslash characters, so it is placed in the JSON
		// string without escaping.
		frame.execute("{\"OFDbase64\":\"" + base64Text + "\"}");
	}

	@MethodInfo(caption = "设置工具栏是否可见", returnCaption = "返回值为void")
	public void setToolbarVisibile(@ArgsInfo(name = "isVisibile", caption = "是否可见") boolean isVisibile) {

	}

}
