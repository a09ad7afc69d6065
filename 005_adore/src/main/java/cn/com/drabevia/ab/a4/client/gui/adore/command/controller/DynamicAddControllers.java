/*
 * Inserts new UI elements, given as an XML fragment, under an existing container control in the
 * realm's current DomainPanel. handleCommand checks and casts the two parameters, then finds the
 * parent controller by id. It parses the fragment, sorts out its top-level Entry and Bean
 * elements, and passes them with the parent's UIModel to the panel's uiBuildModel. The parent's
 * widget is then laid out and refreshed on the display thread before the callback gets "success".
 * A failure in parsing, building or refresh is logged and passed to the callback.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* @Description: 动态添加控件
*/
public class DynamicAddControllers implements ICommandHandler {
	private static Log logger = LogFactory.getLog(DynamicAddControllers.class);
	private static final String PARAM_KEY_PARENT_COMPOSITE_ID = "parentCompositeId";
	private static final String PARAM_KEY_UI_DATA = "uiData";
	private static final String PARAM_IS_NULL = "参数不能为null";
	/**
	 * One factory serves every instance. The static block turns off external general and parameter
	 * entities, external DTD loading and XInclude, so parsing reads only the given text. A
	 * ParserConfigurationException there is logged instead of stopping class loading.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	static {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e);
		}
		factory.setXIncludeAware(false);
	}

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		Object parentCompositeIdObj = command.getParameter(PARAM_KEY_PARENT_COMPOSITE_ID);
		Object uiDataObj = command.getParameter(PARAM_KEY_UI_DATA);
		if (parentCompositeIdObj == null) {
			callback.handleException(new IllegalArgumentException(PARAM_KEY_PARENT_COMPOSITE_ID + PARAM_IS_NULL));
			return;
		}
		if (uiDataObj == null) {
			callback.handleException(new IllegalArgumentException(PARAM_KEY_UI_DATA + PARAM_IS_NULL));
			return;
		}

		String parentCompositeId = null;
		String uiData = null;

		try {
			// A non-String parameter throws ClassCastException here, and it is reported through
			// the callback instead of propagating.
			parentCompositeId = (String) parentCompositeIdObj;
			uiData = (String) uiDataObj;
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);

		IController controller = domainPanel.findControllerById(parentCompositeId);
		if (controller == null) {
			callback.handleException(new IllegalArgumentException("找不到控件[" + parentCompositeId + "]"));
			return;
		}

		try {
			UIModel model = controller.getModel();
			List<Element> entriesList = new ArrayList<Element>();
			List<Element> beansList = new ArrayList<Element>();

			Element root = getRootElement(uiData);
			// 遍历文档的节点
			NodeList childList = root.getChildNodes();
			// Only direct children of the wrapper are examined. Text and whitespace nodes and
			// elements other than Entry and Bean are ignored, and nested elements stay inside
			// their parent element.
			for (int i = 0; i < childList.getLength(); i++) {
				Node node = childList.item(i);
				if (node instanceof Element) {
					Element ele = (Element) node;
					String tagName = ele.getTagName();
					if ("Entry".equals(tagName)) {
						entriesList.add(ele);
					} else if ("Bean".equals(tagName)) {
						beansList.add(ele);
					}
				}
			}

			domainPanel.uiBuildModel(model, entriesList.toArray(new Element[0]), beansList.toArray(new Element[0]), false);

			// The refresh comes after building so the new children are shown. It uses syncExec, so
			// the success callback runs only after layout and refresh finish.
			refreshComposite(controller);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			callback.handleException(e);
			return;
		}

		callback.call(new CommandResult("success"));
	}

	/**
	* @Description: 将界面数据包装在Content节点中解析，返回根元素
	*/
	private Element getRootElement(String uiData)
		throws ParserConfigurationException, SAXException, IOException {
		// 构造成合法的xml格式
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Wrapping in a Content root lets uiData hold several top-level elements:
		// "<Entry/><Bean/>" becomes one document with two children. The bytes are encoded as UTF-8
		// to match the declaration.
		sb.append("<Content>").append(uiData).append("</Content>");
		// 内存中创建一个Document对象
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")));

		// 获取根元素
		Element root = doc.getDocumentElement();

		return root;
	}

	/**
	* @Description: 刷新容器
	*/
	private void refreshComposite(IController controller) {
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			public void run() {
				Widget control = controller.getView().getControl();
				// Only a Container is laid out and refreshed; any other widget is left as it is.
				if (control instanceof Container) {
					((Container) control).layout();
					((Container) control).refresh();
				}
			}
		});
	}
}
