/*
 * Wraps a Composite container as a view, configuring it once at construction from the controller's
 * model: tab placement, transparency, row CSS and an optional embedded HTML page in an
 * IntegrationIFrame. refresh(key) re-applies the background image, its z-index, the icon image,
 * mouse disabling and scrolling, either for one model key or for all of them when the key is null.
 * The remaining public methods pass header/footer commands to the composite as small maps, and
 * they require a HeaderFooterLayout. The header and footer visibility flags are cached from
 * composite events. response and execute work only when an import page created the iframe.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.util.IntegrationResourceUtil;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.layout.HeaderFooterLayout;
import cn.com.drabevia.adore.layout.Layout;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.IntegrationIFrame;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeView extends AbstractView {

	private Composite composite;

	/**
	 * Stays null unless the model's "import" value is non-blank, and response and execute check
	 * for exactly that.
	 */
	private IntegrationIFrame integrationIFrame;

	private static final Log logger = LogFactory.getLog(CompositeView.class);

	/* 标志头部header是否显示 */
	private boolean isHeaderVisible;

	/* 标志尾部Footer是否显示 */
	private boolean isFooterVisible;

	public CompositeView(IController controller, Container parent, int style) {
		composite = new Composite(parent, style);

		/* 如果父容器是tabFolder，那么将自己本身添加到tabItem中 */
		if (parent instanceof TabFolder) {
			final TabItem item = new TabItem((TabFolder) parent, style);
			item.setControl(composite);
			String tabName = (String) controller.getModel().getValue("tabName");
			// The fallback tab name uses the parent's child count at this moment; with two
			// children already present the text is "tab-2", and it is passed through translation
			// like a configured name.
			if (tabName == null) tabName = "tab-" + parent.getChildren().size();
			item.setText(InternationizeUtils.getTranslateValue(tabName));
			// 容器销毁时同时销毁tabItem
			composite.addListener(
					12,
					new IEventListener() {

						public void handleEvent(Event event) {
							// The guard makes the dispose listener harmless if the tab item has
							// already been disposed by another path.
							if (item.isDisposed()) return;
							item.dispose();
						}
					});
			// The description is only set for tab-hosted composites.
			composite.setDescription(controller.getId());
		}

		// 处理透明
		Boolean transparent = (Boolean) controller.getModel().getValue("transparent");
		// A null "transparent" value counts as not transparent; only Boolean.TRUE clears the
		// background.
		if (transparent != null && transparent) {
			composite.setBackgroundColor("rgba(0,0,0,0)");
		}

		// 刷新行样式
		RefreshDelegator.refreshRowCss(composite, controller.getModel(), "rowCSS");

		String importHtmlPath = (String) controller.getModel().getValue("import");
		if (importHtmlPath != null && importHtmlPath.trim().length() != 0) {
			IntegrationResourceUtil.loadResources(importHtmlPath);
			// Only the file name after the last "/" is kept; with no "/" the index is -1 and the
			// whole string is used. For example "pages/demo/index.html" becomes "index.html",
			// resolved under "interface/www/" beside the configuration location's parent folder.
			int index = importHtmlPath.lastIndexOf("/");

			String srcPath = importHtmlPath.substring(index + 1);
			File indexHtml = new File(ABPlatform.getConfigurationLocation().getParent(), "interface/www/" + srcPath);
			integrationIFrame = new IntegrationIFrame(composite, 0);
			integrationIFrame.setURL("file://" + indexHtml.getAbsolutePath());
			
			// Publishes the iframe on the domain panel's composite under the key
			// "integrationIFrame", so code that only holds the panel can reach it.
			controller.getDomainPanel().getPanelComposite().setData("integrationIFrame", integrationIFrame);

			// 将一体化页面的事件转交给容器处理
			integrationIFrame.addListener(
					67,
					new IEventListener() {

						public void handleEvent(Event event) {
							composite.handleEvent(event);
						}
					});
		}
		/* 记录header和footer的显示状态 */
		composite.addListener(
				40,
				new IEventListener() {

					public void handleEvent(Event event) {
						// A missing value in the event reads as false rather than failing on
						// unboxing.
						isHeaderVisible = (event.getValue("isHeaderVisible") == null) ? false : (Boolean) event
								.getValue("isHeaderVisible");
						isFooterVisible = (event.getValue("isFooterVisible") == null) ? false : (Boolean) event
								.getValue("isFooterVisible");

					}
				});
	}

	public Container getContentPane() {
		return composite;
	}

	public Widget getControl() {
		return composite;
	}

	public void refresh(String key) {
		super.refresh(key);

		// 处理背景图
		if (key == null || "backgroundImage".equals(key)) {
			String imagePath = (String) getModel().getValue("backgroundImage");
			if (imagePath != null && imagePath.trim().length() != 0) {
				String targetPath = null;
				try {
					if (imagePath.matches("/.+")) { // 处理形式为"/style/img/test.png"的路径
						URL url = ResourceManager.getDefault().getResourceURL(imagePath);
						File f = new File(url.toURI());
						targetPath = "file://" + f.getAbsolutePath().replace("\\", "/");
					} else if (imagePath.matches("\\w:.+")) { // 处理形式为"C:\test.png"的路径
						targetPath = "file://" + imagePath.replace("\\", "/");
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				if (targetPath == null) targetPath = imagePath.replace("\\", "/");

				composite.setImageInDiv(targetPath);
			}
		}

		// 处理背景图的层次
		if (key == null || "imageZIndex".equals(key)) {
			Integer imageZIndex = (Integer) getModel().getValue("imageZIndex");
			if (imageZIndex != null) {
				composite.setBackgroundImageZIndex(imageZIndex);
			}

		}

		// 处理图标
		if (key == null || "Image".equals(key)) {
			String imagePath = (String) getModel().getValue("Image");
			if (imagePath != null && imagePath.trim().length() != 0) {
				if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
					composite.setBackgroundImage(imagePath);
				} else {
					String prefex = "file://";
					String path = imagePath;
					if (imagePath.startsWith(prefex)) {
						path = imagePath.replace(prefex, "");
					}
					try {
						URL url = ResourceManager.getDefault().getResourceURL(path);
						File f = new File(url.toURI());
						composite.setBackgroundImage(prefex + f.getAbsolutePath());
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
		RefreshDelegator.refreshDisableMouse(composite, controller.getModel(), key);

		// A null "scrollable" leaves the composite's current scrolling setting untouched.
		if (key == null || "scrollable".equals(key)) {
			Boolean scrollable = (Boolean) getModel().getValue("scrollable");
			if (scrollable != null) {
				composite.setScrollable(scrollable);
			}
		}
	}

	@MethodInfo(caption = "给一体化页面的事件请求返回responseText", returnCaption = "返回值为void")
	public void response(
			@ArgsInfo(name = "requestId", caption = "请求id,通过inArgMap().requestId获得") String requestId,
			@ArgsInfo(name = "responseText", caption = "回应文本") String responseText) {
		// Routes a reply back to the embedded page for the request identified by requestId; it
		// fails with an exception when the view has no import page.
		if (integrationIFrame != null) {
			integrationIFrame.response(requestId, responseText);
		} else {
			throw new RuntimeException("无法在非一体化页面中调用response方法");
		}
	}

	@MethodInfo(caption = "执行js脚本", returnCaption = "返回值类型为void")
	public void execute(@ArgsInfo(name = "script", caption = "执行脚本") String script) {
		if (integrationIFrame != null) {
			integrationIFrame.execute(script);
		} else {
			throw new RuntimeException("无法在非一体化页面中调用execute方法");
		}

	}

	public IntegrationIFrame getIntegrationIFrame() {
		return integrationIFrame;
	}

	@MethodInfo(caption = "是否支持footer拖拽改变大小", returnCaption = "返回值类型为void")
	public void setDragFooter(
			@ArgsInfo(name = "dargFooter", caption = "是否支持footer拖拽改变大小") boolean dragFooter) {
		// Every header/footer command checks the layout first, so on any other layout it throws
		// before the composite is touched.
		assertHeaderFooterLayout("setDragFooter");
		composite.setHeaderFooterData(createHeaderFooterData("setDragFooter", "hiddenFooter", dragFooter));
	}

	@MethodInfo(caption = "是否支持header拖拽改变大小", returnCaption = "返回值类型为void")
	public void setDragHeader(
			@ArgsInfo(name = "dragHeader", caption = "是否支持header拖拽改变大小") boolean dragHeader) {
		assertHeaderFooterLayout("setDragHeader");
		composite.setHeaderFooterData(createHeaderFooterData("setDragHeader", "hiddenHeader", dragHeader));
	}

	@MethodInfo(caption = "设置是否支持隐藏footer", returnCaption = "返回值类型为void")
	public void setHiddenFooter(
			@ArgsInfo(name = "hiddenFooter", caption = "是否支持隐藏footer") boolean hiddenFooter) {
		assertHeaderFooterLayout("setHiddenFooter");
		composite.setHeaderFooterData(createHeaderFooterData("setHiddenFooter", "hiddenFooter", hiddenFooter));
	}

	@MethodInfo(caption = "设置是否支持隐藏header", returnCaption = "返回值类型为void")
	public void setHiddenHeader(
			@ArgsInfo(name = "hiddenHeader", caption = "是否支持隐藏header") boolean hiddenHeader) {
		assertHeaderFooterLayout("setHiddenHeader");
		composite.setHeaderFooterData(createHeaderFooterData("setHiddenHeader", "hiddenHeader", hiddenHeader));
	}

	@MethodInfo(caption = "显示或隐藏footer", returnCaption = "返回值类型为void")
	public void showFooter(
			@ArgsInfo(name = "show", caption = "true时显示footer，false时隐藏footer") boolean show) {
		assertHeaderFooterLayout("showFooter");
		composite.setHeaderFooterData(createHeaderFooterData("showFooter", "show", show));
	}

	@MethodInfo(caption = "显示或隐藏header", returnCaption = "返回值类型为void")
	public void showHeader(
			@ArgsInfo(name = "show", caption = "true时显示header，false时隐藏header") boolean show) {
		assertHeaderFooterLayout("showHeader");
		composite.setHeaderFooterData(createHeaderFooterData("showHeader", "show", show));
	}

	/**
	 * Builds the message the composite receives: "type" holds the command name and dataKey holds
	 * its argument, e.g. showHeader(true) sends {type=showHeader, show=true}.
	 */
	private Map<String, Object> createHeaderFooterData(String type, String dataKey, Object dataValue) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", type);
		data.put(dataKey, dataValue);
		return data;
	}

	private void assertHeaderFooterLayout(String methodName) {
		Layout layout = composite.getLayout();
		if (!(layout instanceof HeaderFooterLayout)) {
			throw new RuntimeException("容器不是headerfooter布局，不允许调用此接口:" + methodName);
		}
	}

	@MethodInfo(
			caption = "是否显示Header,ture表示header显示,false表示header不存在或者没有显示",
			returnCaption = "返回类型为boolean")
	public boolean isHeaderVisible() {
		// Returns the cached flag, not a live query of the layout.
		assertHeaderFooterLayout("isHeaderVisible");
		return this.isHeaderVisible;
	}

	@MethodInfo(
			caption = "是否显示Footer,ture表示Footer显示,false表示Footer不存在或者没有显示",
			returnCaption = "返回类型为boolean")
	public boolean isFooterVisible() {
		assertHeaderFooterLayout("isFooterVisible");
		return this.isFooterVisible;
	}

	@MethodInfo(caption = "移除header", returnCaption = "返回类型为void")
	public void removeHeader() {
		assertHeaderFooterLayout("removeHeader");
		// The remove commands carry no argument, so the map holds an empty-string key with a null
		// value next to "type".
		composite.setHeaderFooterData(createHeaderFooterData("removeHeader", "", null));
	}

	@MethodInfo(caption = "移除footer", returnCaption = "返回类型为void")
	public void removeFooter() {
		assertHeaderFooterLayout("removeFooter");
		composite.setHeaderFooterData(createHeaderFooterData("removeFooter", "", null));
	}

	@MethodInfo(caption = "设置容器的背景图片")
	public void setBackgroundImage(
			@ArgsInfo(name = "path", caption = "String 图片路径,可以为ide中资源的相对路径也可为绝对路径") String path) {
		// Only stores the path in the model; the image itself is applied by refresh's
		// "backgroundImage" branch.
		this.getModel().setValue("backgroundImage", path);
	}
}
