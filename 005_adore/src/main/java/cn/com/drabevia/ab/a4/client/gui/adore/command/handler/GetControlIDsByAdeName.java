/*
 * Answers a command naming an ade with the ids of the matching beans in the UI file of the last
 * panel in the current domain. handleCommand checks the "adeName" parameter, picks the last
 * DomainPanel, and passes that panel's UI path to getControlIdListByAbf. getControlIdListByAbf
 * resolves the file through ResourceManager, selects Bean elements with XPath, and keeps the id of
 * each bean whose "ade" entry equals the name. getAttribute reads those entries from a bean's
 * child elements by their key attribute. Errors are reported through callback.handleException
 * rather than thrown, and results go to callback.call under "resultList".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 通过adeName反查组件id
 */
public class GetControlIDsByAdeName implements ICommandHandler {

	@SuppressWarnings("all")
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String adeName = null;
		try {
			// stringParameter throws ClassCastException when the parameter is not a string; the
			// exception is reported through the callback and the handler stops.
			adeName = command.stringParameter("adeName");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// An empty name is rejected the same way as null, as a NullPointerException handed to the
		// callback, and no result is sent.
		if (adeName == null || adeName.length() == 0) {
			callback.handleException(new NullPointerException("入参为空!"));
		} else {
			Domain domain = Context.getCurrent().get(Domain.class);
			List<DomainPanel> domainPanels = domain.getDomainPanelList();
			// With no panels the reply is still "success" but resultList is null rather than an
			// empty list, so callers must handle both.
			if (domainPanels.size() == 0) {
				CommandResult cr = new CommandResult("success");
				cr.addMore("resultList", null);
				callback.call(cr);
				return;
			}
			List<String> resultList = new ArrayList<String>();
			// The last entry of the panel list is treated as the current screen; if it is null or
			// disposed, an empty list is sent.
			DomainPanel domainPanel = domainPanels.get(domainPanels.size() - 1);
			if (domainPanel != null && !domainPanel.isDisposed()) {// 取当前界面下的控件
				// 通过abf文件将id配置出来
				try {
					resultList = this.getControlIdListByAbf(domainPanel.getUIPath(), adeName);
				} catch (FileNotFoundException | XPathExpressionException | NullPointerException e) {
					callback.handleException(e);
					return;
				}
			}
			CommandResult cr = new CommandResult("success");
			cr.addMore("resultList", resultList);
			callback.call(cr);
		}
	}

	/**
	 * 根据abfPath获取ide下的control组件的id列表
	 */
	private List<String> getControlIdListByAbf(String abfPath, String adeName)
			throws FileNotFoundException, XPathExpressionException {
		// The check trims the path, so a path of only spaces is rejected as well.
		if (abfPath == null || "".equals(abfPath.trim())) {
			throw new NullPointerException("获取abfPath为空。");
		}
		InputSource inputSource = null;
		try {
			File abf4aFile = ResourceManager.getDefault().getResourceFile(abfPath);
			inputSource = new InputSource(new FileInputStream(abf4aFile));
			XPathFactory factory = XPathFactory.newInstance();
			XPath path = factory.newXPath();
			XPathExpression expression;
			// The expression is relative to the document, so it matches Bean elements at any depth
			// under a Content child element.
			expression = path.compile("Content//Bean");
			// Evaluating against the InputSource parses the file as part of this call, so parse
			// and read problems surface here.
			NodeList list = (NodeList) expression.evaluate(inputSource, XPathConstants.NODESET);
			List<String> resultList = new ArrayList<String>();
			for (int i = 0; i < list.getLength(); i++) {
				String ade = this.getAttribute(list.item(i), "ade");
				// Matching is exact and case-sensitive. A bean with no ade entry gets "" from
				// getAttribute and is skipped. Each match adds one id, so repeated ids are kept,
				// and a matching bean without an id entry adds "".
				if (ade != null && ade.length() != 0 && ade.equals(adeName)) {
					String id = this.getAttribute(list.item(i), "id");
					resultList.add(id);
				}
			}
			return resultList;
		} catch (FileNotFoundException e) {
			// A new exception is built here, and only the original's text survives, inside the
			// message.
			throw new FileNotFoundException("文件未找到。" + e);
		} catch (XPathExpressionException e) {
			throw new XPathExpressionException(e);
		}
	}

	/**
	 * 获取元素键值
	 */
	private String getAttribute(Node bean, String keyValue) {
		// The cast relies on the XPath selection returning only Bean elements.
		NodeList nodeList = ((Element) bean).getChildNodes();
		String result = "";
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Each child element is one entry with key and value attributes; for example, <x
				// key="id" value="btn1"/> yields "btn1" when keyValue is "id".
				String key = ((Element) node).getAttribute("key");
				((Element) node).getChildNodes();
				if (keyValue.equals(key)) {
					result = ((Element) node).getAttribute("value");
					// The search stops at the first matching entry with a non-empty value. A match
					// with an empty value does not stop it, so a later entry can still supply the
					// value, and "" is returned when none does.
					if (!"".equals(result)) {
						break;
					}
				}
			}
		}
		return result;
	}

}
