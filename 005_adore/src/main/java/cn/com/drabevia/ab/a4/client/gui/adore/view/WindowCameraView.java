/*
 * Wraps a WindowCamera widget as a view. The constructor sets the widget height from the model's
 * "constraints" map. capture, openCamera and closeCamera pass straight to the widget.
 * getImageBase64Data does not ask the widget; it reads whatever the model holds under
 * "imageBase64Data".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.WindowCamera;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WindowCameraView extends AbstractView{

	private WindowCamera windowCamera;
	
	public WindowCameraView(IController controller, Container parent, int style) {
		this.windowCamera = new WindowCamera(parent, style | 0x80000000);
		// The constraints map is read in this constructor only. A height of "240" becomes the CSS
		// height "240px", and every other entry is ignored.
		Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		if(constraints!=null){
			String height = constraints.get("height");
			Map<String, String> css = new HashMap<String, String>();
			css.put("height", height+"px");
			this.windowCamera.setCss(css);
		}
		// The controller id is set as the widget description.
		windowCamera.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return windowCamera;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
	}

	@MethodInfo(caption = "拍照", returnCaption = "返回类型为void")
	public void capture() throws IOException{
		this.windowCamera.capture();
	}
	
	@MethodInfo(caption = "打开摄像头", returnCaption = "返回类型为void")
	public void openCamera() throws IOException{
		this.windowCamera.openCamera();
	}
	
	@MethodInfo(caption = "关闭摄像头", returnCaption = "返回类型为void")
	public void closeCamera() throws IOException{
		this.windowCamera.closeCamera();
	}
	
	@MethodInfo(caption = "获取图片的Base64字符串", returnCaption = "返回类型为String")
	public String getImageBase64Data() throws IOException{
		// Returns null until the model holds an image string.
		return (String)this.getModel().getValue("imageBase64Data");
	}
}
