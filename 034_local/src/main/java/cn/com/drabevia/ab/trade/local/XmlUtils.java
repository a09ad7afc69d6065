package cn.com.drabevia.ab.trade.local;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for reading trade layout (.abf) files.
 */
public class XmlUtils {

	/**
	 * The direct child elements of parent with the given tag name, in document order.
	 */
	public static Element[] getChildrenElements(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result.toArray(new Element[result.size()]);
	}

	/**
	 * Parses the stream and returns the document's root element; the stream is closed.
	 */
	public static Element getElementFromStream(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}
}
