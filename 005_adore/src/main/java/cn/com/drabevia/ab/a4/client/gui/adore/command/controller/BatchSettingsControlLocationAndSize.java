/*
 * Writes new location and size values into the bean elements of the panel's UI document for the
 * listed control ids, then expands the panel's UI model again. The scan walks each bean's children
 * and reads the attributes of the node after each child. A node whose "key" ends with "location"
 * or "size" is remembered. A node whose key is "id" triggers the write into that remembered pair
 * when its "value" is one of the requested ids, so a control's location and size nodes must be met
 * before its id node.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.AgreeBrowserFace;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.UIModelUpdater;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 描述:根据接受的参数集合设置元素的位置和大小
 * 命令名: BatchSettingsControlLocationAndSize
 * 入参:（controlId和sizeAndLocation表示一一对应关系）
 * List<String> controlId -  控件的id属性值
 * List<String> sizeAndLocation -  包含位置和大小，中间以;分割，前为位置，后为大小
 *
 */
public class BatchSettingsControlLocationAndSize implements ICommandHandler {

	/**
	 * These are attribute names and parameter keys; the local key declared inside setNode hides
	 * the field of the same name.
	 */
	private String key = "key";
	private String location = "location";
	private String size = "size";
	private String id = "id";
	private String nodeValue = "value";
	private String splitStr = ";";
	private String controlId = "controlId";
	private String sizeAndLocation = "sizeAndLocation";

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// Any failure is passed to callback.handleException, including a list size mismatch, a
		// missing location or size node, or an entry without ';'.
		try {
			List controlIdList = (List) command.getParameter(controlId);
			List sizeAndLocationList = (List) command.getParameter(sizeAndLocation);
			if (controlIdList.size() != sizeAndLocationList.size()) {
				throw new IllegalArgumentException("参数异常，控件ID与位置、大小参数不对应。");
			}

			DomainPanel domainPanel=LogicRealmTask.getCurrent().get(DomainPanel.class);
			setNode(domainPanel,controlIdList,sizeAndLocationList);
			UIModelUpdater.expand(domainPanel, domainPanel.getContentModel(), domainPanel.getUIPath());
			callback.call(new CommandResult("success"));
		} catch (Exception e) {
			callback.handleException(e);
		}
	}

	private void setNode(DomainPanel domainPanel,List<String> controlId, List<String> sizeAndLocation) throws IOException {
		ResourceDocumentTable resourceDocumentTable = domainPanel.getContext().get(ResourceDocumentTable.class);
		AgreeBrowserFace agreeBrowserFace = resourceDocumentTable.getDocument(domainPanel.getUIPath(), AgreeBrowserFace.class);
		Element[] element = agreeBrowserFace.getBeans();
		Node node;
		NodeList nodeList;
		NamedNodeMap locationMap = null;
		// These are declared outside both loops, so the last location and size maps seen carry
		// over from one bean to the next.
		NamedNodeMap sizeMap = null;
		for (int i = 0; i < element.length; i++) {
			nodeList = element[i].getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				node = nodeList.item(j);
				Node n = node.getNextSibling();
				if (n != null) {
					NamedNodeMap nodeMap = n.getAttributes();
					if (nodeMap != null) {
						Node keyNode = nodeMap.getNamedItem(key);
						if (keyNode != null) {
							String key = keyNode.getNodeValue();
							if (key.endsWith(location)) {
								locationMap = nodeMap;
							}
							if (key.endsWith(size)) {
								sizeMap = nodeMap;
							}
							if (key.equals(id)) {
								String value = nodeMap.getNamedItem(nodeValue).getNodeValue();
								// With duplicate ids, indexOf picks the first matching entry.
								// Example: "10,20;100,30" writes "10,20" to location and "100,30"
								// to size.
								if (controlId.contains(value)) {
									int index = controlId.indexOf(value);
									String[] locationSize = sizeAndLocation.get(index).split(splitStr);
									locationMap.getNamedItem(nodeValue).setNodeValue(locationSize[0]);
									sizeMap.getNamedItem(nodeValue).setNodeValue(locationSize[1]);
								}
							}
						}
					}
				}
			}

		}
	}
}
