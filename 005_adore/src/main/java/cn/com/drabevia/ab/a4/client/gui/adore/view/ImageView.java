package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Image;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageView extends AbstractView {

	private Image image;

	private Log logger = LogFactory.getLog(ImageView.class);

	public ImageView(IController controller, Container parent, int style) {
		image = new Image(parent, style | 0x80000000);
		// The widget's description carries the controller id, linking the widget back to its
		// controller.
		image.setDescription(controller.getId());
	}

	public Container getContentPane() {
		// Returns null because this view holds no child container.
		return null;
	}

	public Widget getControl() {
		return image;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		// A null key means a full refresh, so every handled key is reapplied; a named key
		// reapplies only that property.
		if (key == null || "image".equals(key)) {
			String s = (String) model.getValue("image");
			setImage(s);
		}
		if (key == null || "isAllowZeroToShow".equals(key)) {
			Boolean isAllowZeroToShow = (Boolean) model.getValue("isAllowZeroToShow");
			// Only a true value reaches the widget; null or false leaves its current setting
			// unchanged.
			if (isAllowZeroToShow != null && isAllowZeroToShow) {
				image.setIsAllowZeroToShow(isAllowZeroToShow);
			}
		}
	}

	/**
	 * 设置图片的资源引用地址(图片路径)
	 * 
	 * @param imagePath
	 *            图片路径
	 */
	@MethodInfo(caption = "设置图片的资源引用地址(图片路径)")
	public void setImage(@ArgsInfo(name = "imagePath", caption = "图片路径") String imagePath) {
		// Null or blank paths are ignored, so neither the model nor the widget changes.
		if (imagePath == null || imagePath.trim().length() == 0) {
			return;
		}
		UIModel model = getModel();
		// Writing only on change leaves the model untouched when refresh passes back the value it
		// just read.
		if (!imagePath.equals(model.getValue("image"))) {
			model.setValue("image", imagePath);
		}
		if (imagePath == null || imagePath.trim().length() == 0) {
			return;
		}
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			image.setPath(imagePath);
		} else {
			String prefex = "file://";
			String path = imagePath;
			if (imagePath.startsWith(prefex)) {
				path = imagePath.replace(prefex, "");
			}
			try {
				path = InternationizeUtils.getTranslateResourcePath(path);
				// If the resource is not found (null URL) or its URL is not a file URI, the
				// conversion throws and the catch block takes over.
				URL url = ResourceManager.getDefault().getResourceURL(path);

				File f = new File(url.toURI());
				image.setPath(prefex + f.getAbsolutePath());
			} catch (Throwable e) {
				// The fallback treats the path as a file on disk, relative to the working
				// directory. Only an existing regular file is shown; otherwise the original
				// failure is logged.
				File f = new File(path);
				if (f.isFile()) {
					image.setPath(prefex + f.getAbsolutePath());
				} else {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 展现base64字符串图片并生成对应路径的图片
	 * 
	 * @param base64Str
	 *            图片字符
	 * @param path
	 *            图片生成路径
	 */
	@MethodInfo(caption = "展现base64字符串图片并生成对应路径的图片", returnCaption = "返回类型为void")
	public void setImageBytesBase64(@ArgsInfo(name = "base64Str", caption = "图片字符") String base64Str,
			@ArgsInfo(name = "path", caption = "图片生成路径") String path) {
		// Decoding runs before the try, so only file errors are caught and logged here.
		byte[] bs = Base64Util.decodeBase64(base64Str.getBytes());
		try {
			File file = new File(path);
			File parentFile = file.getParentFile();
			// Parent directories are created only when the target file does not exist yet.
			if (!file.exists() && parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			// CREATE with TRUNCATE_EXISTING overwrites any earlier content; setImage then shows
			// the file and stores its path in the model.
			Files.write(Paths.get(path), bs, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			setImage(path);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 展现base64字符串图片
	 * 
	 * @param path
	 *            base64文件路径
	 */
	@MethodInfo(caption = "展现base64字符串图片", returnCaption = "返回类型为void")
	public void setBase64Image(@ArgsInfo(name = "path", caption = "base64文件路径") String path) {
		byte[] bs;
		try {
			bs = Files.readAllBytes(Paths.get(path));
			String fileStr = new String(bs);
			// Text without a "data:image" prefix is taken as raw PNG Base64, e.g. "abc" becomes
			// "data:image/png;base64,abc". Unlike setImage, this does not update the model.
			fileStr = fileStr.startsWith("data:image") ? fileStr : new StringBuilder("data:image/png;base64,").append(fileStr).toString();
			image.setPath(fileStr);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 设置显示数字
	 * 
	 * @param number
	 *            所要显示的数字
	 */
	@MethodInfo(caption = "设置显示数字", returnCaption = "返回值类型为void")
	public void setNumber(@ArgsInfo(name = "number", caption = "所要显示的数字") int number) {
		image.setNumber(number);
	}

	/**
	 * 获取显示数字
	 * 
	 * @return 返回值类型为int
	 */
	@MethodInfo(caption = "获取显示数字", returnCaption = "返回值类型为int")
	public int getNumber() {
		return image.getNumber();
	}

	/**
	 * 设置图标是否闪烁
	 * 
	 * @param isBlinking
	 *            是否闪烁
	 */
	@MethodInfo(caption = "设置图标是否闪烁", returnCaption = "返回值类型为void")
	public void setBlinking(@ArgsInfo(name = "isBlinking", caption = "是否闪烁") boolean isBlinking) {
		// Forwarded straight to the widget; the model is not updated, so refresh never reapplies
		// it.
		image.setBlinking(isBlinking);
	}
}
