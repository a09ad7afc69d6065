/*
 * Wraps an HTMLFragment widget so a controller can fill it with HTML, run JavaScript in it, and
 * set sub-fragments, images, texts and stylesheets by element id. Path-based setters either read
 * resources as UTF-8 text through getFileContent or resolve them through the inherited
 * getImagePath, then hand the result to the widget. Single-item setters check their arguments,
 * pack them with createList into a one-map list and forward it to the batch setter, which filters
 * entries in parseList before calling the widget. The single-value setters return early on blank
 * input, which leaves the current content unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.HTMLFragment;
import cn.com.drabevia.adore.widget.Widget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTML片段
 */
public class HTMLFragmentView extends AbstractView {

	/**
	 * The only widget this view owns. It is created once in the constructor and returned by
	 * getControl, so every setter acts on it.
	 */
	private HTMLFragment htmlFragment;
	private static Log logger = LogFactory.getLog(HTMLFragmentView.class);

	public HTMLFragmentView(IController controller, Container parent, int style) {
		htmlFragment = new HTMLFragment(parent, style);
		// The controller's id is stored as the widget description, so the widget carries the id of
		// the controller that created the view.
		htmlFragment.setDescription(controller.getId());
	}

	@MethodInfo(caption = "设置HTML片段", returnCaption = "返回值类型为void")
	public void setHTML(@ArgsInfo(name = "html", caption = "html片段") String html) {
		// Null, empty or whitespace-only HTML returns without touching the widget, so a blank
		// value keeps the previous content instead of clearing it.
		if (null == html || html.trim().length() == 0) {
			return;
		}
		htmlFragment.setHTML(html);
	}

	@MethodInfo(caption = "设置HTML片段文件路径", returnCaption = "返回值类型为void")
	public void setHTMLPath(@ArgsInfo(name = "htmlPath", caption = "html片段路径") String htmlPath) throws IOException {
		// A blank path makes getFileContent return null, which setHTML then ignores. A resource
		// that cannot be read instead surfaces as the exception that getFileContent logs and
		// rethrows.
		setHTML(getFileContent(htmlPath));
	}

	@MethodInfo(caption = "执行js脚本", returnCaption = "返回值类型为void")
	public void executeJS(@ArgsInfo(name = "js", caption = "js片段") String js) {

		if (null == js || js.trim().length() == 0) {
			return;
		}
		// The script runs inside a strict-mode function that receives jQuery as $, deferred by a
		// 10 ms timer. For example, js "show()" becomes setTimeout(function () {(function ($)
		// {"use strict";show()}(jQuery));}, 10);, so jQuery must be defined in the page when the
		// timer fires.
		String temp = new StringBuilder(
				"setTimeout(function () {(function ($) {\"use strict\";").append(js).append("}(jQuery));")
				.append("}, 10);").toString();

		htmlFragment.executeJS(temp);
	}

	@MethodInfo(caption = "执行js文件", returnCaption = "返回值类型为void")
	public void executeJSPath(@ArgsInfo(name = "jsPath", caption = "js片段路径") String jsPath) throws IOException {
		// The file is read as text and passed through executeJS, so it gets the same wrapper and
		// the same handling of blank input.
		executeJS(getFileContent(jsPath));
	}

	/**
	 * 使用HTML片段元素id去设置对应的html片段，参数参考setHtmlFragments
	 *
	 * @param fragmentID
	 * @param htmlFragmentPath
	 * @throws IOException
	 */
	@MethodInfo(caption = "设置片段元素ID对应的片段路径", returnCaption = "返回值类型为void")
	public void setHtmlFragment(
			@ArgsInfo(name = "fragmentID", caption = "片段元素ID") String fragmentID,
			@ArgsInfo(name = "htmlPath", caption = "片段路径") String htmlFragmentPath)
			throws IOException {
		// Both the id and the path must be non-blank. Otherwise nothing is read and the widget is
		// not called.
		if (null == fragmentID || fragmentID.trim().length() == 0 || null == htmlFragmentPath
				|| htmlFragmentPath.trim().length() == 0) {
			return;
		}
		// Packs the pair under the keys that parseList looks for. For example, ("header",
		// "a/h.html") becomes [{fragmentID=header, htmlPath=a/h.html}].
		setHtmlFragments(createList("fragmentID", fragmentID, "htmlPath", htmlFragmentPath));
	}

	/**
	 * 创建list对象
	 *
	 * @param keyValues
	 * @return
	 */
	private List<Map<String, String>> createList(String... keyValues) {
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		// An odd count would leave a key without a value, so the result is an empty list rather
		// than a partial map.
		if (keyValues.length % 2 != 0) {
			return mapList;
		}
		// All pairs go into one map. With an even count, including zero, the list holds exactly
		// one map, and a repeated key keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		mapList.add(map);
		return mapList;
	}

	/**
	 * 对map中的路径去读取对应的内容
	 * 
	 * @param mapList
	 * @param id
	 * @param path
	 * @param fileContentKey
	 * @param isImage
	 * @return
	 * @throws IOException
	 */
	private List<Map<String, String>> parseList(List<Map<String, String>> mapList, String id, String path,
			String fileContentKey, boolean isImage) throws IOException {
		// The returned list reuses the caller's map objects. Each kept map gains fileContentKey in
		// place, so the input maps are changed too.
		List<Map<String, String>> tempMapList = new ArrayList<Map<String, String>>();
		if (null == mapList || mapList.isEmpty()) {
			return tempMapList;
		}
		for (Map<String, String> map : mapList) {
			// The id and path parameters name the keys to read, which lets html and image batches
			// share this loop.
			String idValue = map.get(id);
			String pathValue = map.get(path);
			// 跳过id或路径为空的项
			if (null == idValue || idValue.trim().length() == 0 || null == pathValue
					|| pathValue.trim().length() == 0) {
				// An entry with a blank id or path is left out of the result but stays untouched
				// in the caller's list.
				continue;
			}
			if (isImage) {
				// For images the resolved location is stored. setFragmentImages passes imagePath
				// as both the path key and fileContentKey, so the original path is overwritten in
				// the same map.
				map.put(fileContentKey, getImagePath(pathValue));
			} else {
				// For html the file text is stored under the new key. Blank paths were skipped
				// above, so getFileContent always reads the resource here, and a read failure
				// propagates out of the whole batch.
				map.put(fileContentKey, getFileContent(pathValue));
			}
			tempMapList.add(map);
		}
		return tempMapList;
	}

	/**
	 * 设置多个HTML片段,其中List<Map<String,String>> 中String有两种取值 HTML片段元素ID对应的值为 'fragmentID',对应的路径为
	 * 'htmlPath'
	 *
	 * @param htmlFragments
	 * @throws IOException
	 */
	@MethodInfo(caption = "批量设置HTML片段,入参为List<Map<String,String>>,格式为:[{'fragmentID':'xxx','htmlPath':'*.html'},...]", returnCaption = "返回值类型为void")
	public void setHtmlFragments(
			@ArgsInfo(name = "htmlFragments", caption = "批量设置片段,List<Map<String,String>>,格式为:[{'fragmentID':'xxx','htmlPath':'*.html'},...]") List<Map<String, String>> htmlFragments)
			throws IOException {
		// Each kept entry ends up as {fragmentID, htmlPath, html}. The widget is called even when
		// filtering leaves the list empty.
		List<Map<String, String>> tempHtmlFragments = parseList(htmlFragments, "fragmentID", "htmlPath", "html", false);
		htmlFragment.setHtmlFragments(tempHtmlFragments);
	}

	@MethodInfo(caption = "设置片段image元素ID对应的图片路径", returnCaption = "返回值类型为void")
	public void setFragmentImage(
			@ArgsInfo(name = "imageID", caption = "图片元素ID") String imageID,
			@ArgsInfo(name = "imagePath", caption = "图片路径") String imagePath)
			throws IOException {
		if (null == imageID || imageID.trim().length() == 0 || null == imagePath || imagePath.trim().length() == 0) {
			return;
		}
		setFragmentImages(createList("imageID", imageID, "imagePath", imagePath));
	}

	@MethodInfo(caption = "批量设置片段image元素ID对应的图片路径,入参List<Map<String,String>>,格式为:[{'imageID':'xxx','imagePath':'*.*'},...]", returnCaption = "返回值类型为void")
	public void setFragmentImages(
			@ArgsInfo(name = "images", caption = "批量设置图片,List<Map<String,String>>,格式为:[{'imageID':'xxx','imagePath':'*.*'},...]") List<Map<String, String>> images)
			throws IOException {
		List<Map<String, String>> tempImages = parseList(images, "imageID", "imagePath", "imagePath", true);
		htmlFragment.setImages(tempImages);
	}

	@MethodInfo(caption = "设置片段中文本元素ID对应的text", returnCaption = "返回值类型为void")
	public void setFragmentText(
			@ArgsInfo(name = "textID", caption = "文本元素ID") String textID,
			@ArgsInfo(name = "text", caption = "文本") String text) {
		if (null == textID || textID.trim().length() == 0) {
			return;
		}
		// A null text is sent as an empty string, so only the id decides whether anything is sent.
		setFragmentTexts(createList("textID", textID, "text", text == null ? "" : text));
	}

	@MethodInfo(caption = "批量设置片段中文本元素ID对应的text,入参List<Map<String,String>>,格式为:[{'textID':'xxx','text':'*'},...]", returnCaption = "返回值类型为void")
	public void setFragmentTexts(
			@ArgsInfo(name = "texts", caption = "批量设置文本,List<Map<String,String>>,格式为:[{'textID':'xxx','text':'*'},...]") List<Map<String, String>> texts) {
		// Unlike the html and image batches, the list goes to the widget as given, with no
		// filtering of blank ids or null values.
		htmlFragment.setTexts(texts);
	}

	@MethodInfo(caption = "设置样式文件路径,List<String>,格式:['*.css',...]", returnCaption = "返回值类型为void")
	public void setCssPaths(
			@ArgsInfo(name = "cssPaths", caption = "样式文件路径,List<String>,格式:['*.css',...]") List<String> cssPaths) {
		if (null == cssPaths || cssPaths.isEmpty()) {
			return;
		}
		List<Map<String, String>> tempCssPaths = new ArrayList<Map<String, String>>();
		String temp;
		for (String cssPath : cssPaths) {
			// Stylesheet paths are resolved the same way as images, and a null result drops that
			// path from the batch.
			temp = getImagePath(cssPath);
			if (null != temp) {
				Map<String, String> map = new HashMap<String, String>();
				// The id is derived from the original path by turning slashes and dots into
				// underscores. For example, css/main.css gives css_main_css.
				map.put("cssID", cssPath.replace("/", "_").replace(".", "_"));
				map.put("cssPath", temp);
				tempCssPaths.add(map);
			}
		}
		// If every path resolved to null, the widget still receives an empty list.
		htmlFragment.setCssPaths(tempCssPaths);
	}

	/**
	 * 读取资源文件内容，路径为空时返回null
	 */
	private String getFileContent(final String path) throws IOException {
		// A blank path yields null instead of a read attempt. The callers pass that null on to
		// setHTML or executeJS, which ignore it.
		if (null == path || path.trim().length() == 0) {
			return null;
		}
		InputStream is = null;
		try {
			is = ResourceManager.getDefault().getResourceStream(path);
			// The stream is read to its end and decoded as UTF-8, the charset of the workspace's
			// resources.
			return IOUtils.toString(is, "UTF-8");
		} catch (Exception e) {
			// The path is logged before the exception is rethrown, so the failing resource can be
			// identified.
			logger.error(new StringBuilder("getFileContent error,path[").append(path).append("]").toString(), e);
			throw e;
		} finally {
			if (is != null) {
				// A failure on close is ignored, so it cannot replace the content being returned
				// or the exception already in flight.
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public Container getContentPane() {
		// Returns null because this view exposes no content pane. Its only widget is the fragment
		// returned by getControl.
		return null;
	}

	@Override
	public Widget getControl() {
		return htmlFragment;
	}
}
