package cn.com.drabevia.ab.a4.client.gui.adore;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Child-element lookups over W3C DOM elements of the face documents.
 */
public class XmlUtils {

	/**
	 * The direct child elements of element whose tag name is name, in document order.
	 */
	public static Element[] getChildrenElements(Element element, String name) {
		return children(element, name, false);
	}

	/**
	 * As getChildrenElements, with the tag name compared ignoring case.
	 */
	public static Element[] getChildrenElementsIgnoreCase(Element element, String name) {
		return children(element, name, true);
	}

	private static Element[] children(Element element, String name, boolean ignoreCase) {
		List<Element> result = new ArrayList<Element>();
		if (element != null) {
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					String tag = ((Element) node).getTagName();
					if (name == null || (ignoreCase ? name.equalsIgnoreCase(tag) : name.equals(tag))) {
						result.add((Element) node);
					}
				}
			}
		}
		return result.toArray(new Element[result.size()]);
	}
}
