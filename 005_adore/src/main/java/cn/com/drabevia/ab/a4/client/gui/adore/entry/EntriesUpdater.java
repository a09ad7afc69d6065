/*
 * Turns the Entry elements of one bean into values on a UIModel. updateModelEntries makes two
 * passes. The first pass sets "id" at once, registers HotKey entries with the DomainPanel, and
 * files every other key in a map, either as its Element or as a group of "main#sub" values. The
 * second pass writes each grouped map to the model as it is. Each stored Element goes to
 * updateModelEntry, which converts the value according to its "type" attribute, for example into
 * an Integer, a Boolean, an array, a FlowValue, a FlowEndValue or an EndValue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.entry;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.XmlUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntriesUpdater {
	private static final Log logger = LogFactory.getLog(EntriesUpdater.class);
	/**
	 * Key of a Boolean entry; when its value is true, updateModelEntry registers the component's
	 * id with the panel as focus-greedy.
	 */
	private static final String FOCUS_GREEDY = "focusGreedy";

	/**
	 * 将XML中的描述信息按照名字空间组织在Map中
	 * 
	 * @param domainPanel
	 * @param model
	 * @param entries
	 */
	public static void updateModelEntries(DomainPanel domainPanel,
			UIModel model, Element[] entries) {
		// Maps a plain key to its Element, and a main key to a LinkedHashMap of sub-key values;
		// nothing reaches the model until the second pass below.
		Map<String, Object> keyValueMap = new HashMap<String, Object>();
		for (int i = 0; i < entries.length; i++) {
			String key = entries[i].getAttribute("key");
			// Setting id in the first pass means the focusGreedy registration in the second pass
			// sees it, wherever the id entry sits in the XML.
			if ("id".equals(key)) {
				model.setValue("id", entries[i].getAttribute("value"));
			} else {
				int sharpIndex = key.indexOf('#');
				// Only a '#' after at least one character splits the key; "#x" is a plain key and
				// falls through to the else branch.
				if (sharpIndex > 0) {
					String mainKey = key.substring(0, sharpIndex);
					String subKey = key.substring(sharpIndex + 1);
					Object mainValue = keyValueMap.get(mainKey);
					// If mainKey already holds an Element from a plain entry of the same name,
					// this "#" entry is skipped.
					if (mainValue == null || mainValue instanceof Map) {
						if (mainKey.equals("HotKey")) {
							// The part after '#' lists the key strokes; e.g. "HotKey#ctrl+s, f5"
							// gives "CTRL+S, F5" here.
							String keyStrokes = subKey;
							keyStrokes = keyStrokes.toUpperCase();
							String flow = null;
							String end = null;
							String flowEnd = null;
							Map<String, String> mapping = new HashMap<String, String>();
							String type = entries[i].getAttribute("type");
							NodeList children = entries[i].getChildNodes();
							// Gathers a target-to-source mapping from every element grandchild of
							// the entry; the element names at either level are not checked.
							if (children != null) {
								for (int j = 0; j < children.getLength(); j++) {
									if ((children.item(j) != null)
											&& (children.item(j) instanceof Element)) {
										Element element = (Element) children
												.item(j);
										NodeList mappingsChildren = element
												.getChildNodes();
										if (mappingsChildren != null) {
											for (int k = 0; k < mappingsChildren
													.getLength(); k++) {
												if ((mappingsChildren.item(k) != null)
														&& (mappingsChildren
																.item(k) instanceof Element)) {
													Element mappingsElement = (Element) mappingsChildren
															.item(k);
													String source = mappingsElement
															.getAttribute("source");
													String target = mappingsElement
															.getAttribute("target");
													mapping.put(target, source);
												}
											}
										}
									}
								}
							}
							// For any type other than those listed here, flow, end and flowEnd all
							// stay null and are still passed to registerHotKey.
							if (type.equals("Flow")) {
								flow = entries[i].getAttribute("value");
							} else if (type.equals("End") || type.equals("Close")
									|| type.equals("CheckClose")) {
								end = entries[i].getAttribute("value");
							} else if (type.equals("FlowEnd")
									|| type.equals("FlowClose")) {
								// Expects "flow,flowEnd:end"; e.g. "a.lfc, ok:done" gives flow
								// "a.lfc", flowEnd "ok", end "done". If there is not exactly one
								// comma and one colon, some of the three fields stay null.
								String temp = entries[i].getAttribute("value");
								String[] temps = temp.split(",");
								if (temps.length == 2) {
									flow = temps[0].trim();
									temps = temps[1].split(":");
									if (temps.length == 2) {
										flowEnd = temps[0].trim();
										end = temps[1].trim();

									}
								}
							}
							// 添加热键映射信息
							for (String eachKey : keyStrokes.split(",")) {
								// Removes every space, so "CTRL +S" registers as "CTRL+S"; each
								// comma-separated stroke gets its own registration with the same
								// flow data.
								String eachkeyWithNoBlank = eachKey
										.replaceAll(" ", "");
								domainPanel.registerHotKey(eachkeyWithNoBlank,
										"", type, flow, flowEnd, end, mapping);
							}
						} else {
							// Groups sub-keys under the main key in insertion order; e.g.
							// "Color#bg" and "Color#fg" become one map {bg, fg} stored under
							// "Color".
							@SuppressWarnings("unchecked")
							Map<String, Object> map = (Map<String, Object>) mainValue;
							if (map == null) {
								map = new LinkedHashMap<String, Object>();
								keyValueMap.put(mainKey, map);
							}
							map.put(subKey, entries[i].getAttribute("value"));
						}
					}
				} else {
					// A later plain entry with the same key replaces the earlier one, including a
					// map grouped under that name.
					keyValueMap.put(key, entries[i]);
				}
			}
		}

		// update model by entry or entry list
		Iterator<Map.Entry<String, Object>> it = keyValueMap.entrySet().iterator();
		// keyValueMap is a HashMap, so entries reach the model in no fixed order; grouped maps are
		// stored raw, and each Element is converted by updateModelEntry.
		while (it.hasNext()) {
			Map.Entry<String, Object> mapEntry = it.next();
			String key = mapEntry.getKey();
			Object value = mapEntry.getValue();
			if (value instanceof Element) {
				updateModelEntry(domainPanel, model, (Element) value);
			} else {
				model.setValue(key, value);
			}
		}
	}

	/**
	 * 用XML中的描述信息更新模型，这些信息对应组件上的一个属性
	 * 
	 * @param domainPanel
	 * @param model
	 * @param entry
	 */
	@SuppressWarnings("unchecked")
	private static void updateModelEntry(DomainPanel domainPanel,
			UIModel model, Element entry) {
		// Converts the raw "value" attribute according to "type" and stores the result under
		// "key"; focusGreedy is its one side effect on the panel.
		String value = entry.getAttribute("value");
		String key = entry.getAttribute("key");
		String type = entry.getAttribute("type");
		if ("String".equals(type)) {
			model.setValue(key, value);

		} else if ("Integer".equals(type)) {
			// A value that is not a decimal integer throws NumberFormatException, which ends the
			// whole updateModelEntries call.
			Integer integer = new Integer(value);
			model.setValue(key, integer);

		} else if ("Boolean".equals(type)) {
			// Only "true", in any letter case, gives true; any other text, including an empty
			// value, gives false.
			Boolean bool = new Boolean(value);

			// focusGreedy为true时登记该组件
			if (FOCUS_GREEDY.equals(key) && bool) {
				domainPanel.addFocusGreedyComponents(String.valueOf(model
						.getValue("id")));
			}
			model.setValue(key, bool);

		} else if ("String[]".equals(type)) {
			String[] stringArray = CsvUtil.csvToStringArray(value);
			model.setValue(key, stringArray);

		} else if ("Map".equals(type)) {
			Map map = CsvUtil.csvToMap(value);
			model.setValue(key, map);

		} else if ("TreeNode".equals(type)) {
			// TreeNode类型的属性不写入模型

		} else if ("Flow".equals(type) || "flow".equals(type)) {
			// Collects InArg and OutArg children, keyed by their name attribute, and the Mapping
			// elements found under Mappings into the FlowValue.
			FlowValue flowValue = new FlowValue();
			flowValue.setPath(value);
			for (Element element : XmlUtils
					.getChildrenElements(entry, "InArg")) {
				ArgElement argElement = new ArgElement();
				argElement.setCaption(element.getAttribute("caption"));
				argElement.setName(element.getAttribute("name"));
				argElement.setContent(element.getTextContent());
				flowValue.addInArg(argElement);
			}
			for (Element element : XmlUtils
					.getChildrenElements(entry, "OutArg")) {
				ArgElement argElement = new ArgElement();
				argElement.setCaption(element.getAttribute("caption"));
				argElement.setName(element.getAttribute("name"));
				argElement.setContent(element.getTextContent());
				flowValue.addOutArg(argElement);
			}
			for (Element mappings : XmlUtils.getChildrenElements(entry,
					"Mappings")) {
				for (Element mappingElement : XmlUtils.getChildrenElements(
						mappings, "Mapping")) {
					String source = mappingElement.getAttribute("source");
					String target = mappingElement.getAttribute("target");
					// A mapping is kept only when both source and target are non-empty; otherwise
					// it is dropped without a warning.
					if (source != null && source.length() != 0) {
						if (target != null && target.length() != 0) {
							flowValue.addMapping(target, source);
						}
					}
				}
			}
			model.setValue(key, flowValue);

		} else if ("FlowEnd".equals(type) || "FlowClose".equals(type)) {
			FlowEndValue flowEndValue = new FlowEndValue();
			// Expects "path,exit:end[,exit:end...]"; with no comma the whole value is the path and
			// the flowEnd map is empty.
			String[] vs = value.split(",");
			// E.g. "a.lfc,true:ok,f:no" gives path "a.lfc" and flowEnd {true=ok, f=no}. The path
			// is not trimmed, but both sides of each pair are.
			if (vs.length > 1) {
				String path = vs[0];
				Map<String, String> flowEnd = new HashMap<String, String>();
				String remaining = value.substring(value.indexOf(",") + 1);
				String[] pairs = remaining.split(",");
				for (int j = 0; j < pairs.length; j++) {
					String[] kv = pairs[j].split(":");
					// Each pair must contain ':'; a pair without one throws
					// ArrayIndexOutOfBoundsException, and anything after a second colon is
					// dropped.
					flowEnd.put(kv[0].trim(), kv[1].trim());
				}
				flowEndValue.setPath(path);
				flowEndValue.setFlowEnd(flowEnd);
				// Removes the leading "Flow", so "FlowEnd" becomes "End" and "FlowClose" becomes
				// "Close".
				flowEndValue.setType(type.substring(4));
			} else {
				flowEndValue.setPath(value);
				flowEndValue.setFlowEnd(new HashMap<String, String>());
				flowEndValue.setType(type.substring(4));
			}

			for (Element mappings : XmlUtils.getChildrenElements(entry,
					"Mappings")) {
				for (Element mappingElement : XmlUtils.getChildrenElements(
						mappings, "Mapping")) {
					String source = mappingElement.getAttribute("source");
					String target = mappingElement.getAttribute("target");
					if (source != null && source.length() != 0) {
						if (target != null && target.length() != 0) {
							flowEndValue.addMapping(target, source);
						}
					}
				}
			}
			for (Element element : XmlUtils
					.getChildrenElements(entry, "InArg")) {
				ArgElement argElement = new ArgElement();
				argElement.setCaption(element.getAttribute("caption"));
				argElement.setName(element.getAttribute("name"));
				argElement.setContent(element.getTextContent());
				flowEndValue.addInArg(argElement);
			}
			for (Element element : XmlUtils
					.getChildrenElements(entry, "OutArg")) {
				ArgElement argElement = new ArgElement();
				argElement.setCaption(element.getAttribute("caption"));
				argElement.setName(element.getAttribute("name"));
				argElement.setContent(element.getTextContent());
				flowEndValue.addOutArg(argElement);
			}
			model.setValue(key, flowEndValue);
		} else if ("End".equals(type) || "ends".equals(type)
				|| "end".equals(type) || "Close".equals(type)
				|| "CheckClose".equals(type)) {
			// The EndValue keeps the type exactly as written, so its tag can be any of the five
			// spellings listed.
			model.setValue(key, new EndValue(value, type));
		} else {
			// An unknown type is logged with the panel's UI path and the component id, then stored
			// as the raw string, so loading goes on.
			logger.warn("交易'" + domainPanel.getUIPath() + "'中, 组件'"
					+ model.getId() + "'的'" + key + "'属性的类型无法识别:" + type);
			model.setValue(key, value);
		}
	}

	public static void main(String[] args) {
		// Runs the same split as the FlowEnd branch on a sample value and prints the remaining
		// text and the resulting map; unlike that branch, it does not trim.
		String value = "/AppFramework_2013B/trade/test/bug0001/Signincheck1.lfc,true:正常出口,f:zheng";

		int i = value.indexOf(",");
		String remaining = value.substring(i + 1);
		System.out.println(remaining);

		String[] vs = remaining.split(",");

		Map<String, String> map = new HashMap<String, String>();

		for (int j = 0; j < vs.length; j++) {
			String[] kv = vs[j].split(":");
			map.put(kv[0], kv[1]);
		}

		System.out.println(map.toString());
	}

}
