/*
 * Shows a PDF in a PdfReader widget. The constructor applies the model's height constraint as a
 * pixel CSS height and tags the widget with the controller id. setPath resolves a
 * workspace-relative path through the resource manager and falls back to a plain file path, and
 * the toolbar setter forwards to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.PdfReader;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PdfReaderView extends AbstractView {
	
	private static final Log logger = LogFactory.getLog(PdfReaderView.class);

	private PdfReader pdfReader;

	public PdfReaderView(IController controller, Container parent) {
		pdfReader = new PdfReader(parent, 0);
		String height = "";
		@SuppressWarnings("unchecked")
		Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		if (constraints != null) {
			height = constraints.get("height");
			// A missing or empty height leaves the widget's default sizing; "300" becomes "300px".
			if (height != null && height.length() != 0) {
				Map<String, String> css = new HashMap<String, String>();
				css.put("height", height + "px");
				pdfReader.setCss(css);
			}
		}
		
		pdfReader.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return pdfReader;
	}
	
	@MethodInfo(caption = "设置pdf文件路径(workspace的相对路径)", returnCaption = "返回类型为void")
	public void setPath(@ArgsInfo(name = "path", caption = "pdf文件路径") String path) {
		try {
			path =InternationizeUtils.getTranslateResourcePath(path);
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			pdfReader.setPath(f.getAbsolutePath());
		} catch (Throwable e) {
			// Any failure ends up here, such as a null URL from the resource manager or a URL that
			// is not a file URI. The path, already translated if that step succeeded, is used
			// as-is when it names an existing file. Otherwise the error is logged and setPath is
			// not called.
			File f = new File(path);
			if (f.isFile()){
				pdfReader.setPath(path);
			}else{
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	@MethodInfo(caption = "设置工具栏是否可见", returnCaption = "返回值为void")
	public void setToolbarVisibile(@ArgsInfo(name = "isVisibile", caption = "是否可见") boolean isVisibile) {
		pdfReader.setToolbarVisibile(isVisibile);
	}
}
