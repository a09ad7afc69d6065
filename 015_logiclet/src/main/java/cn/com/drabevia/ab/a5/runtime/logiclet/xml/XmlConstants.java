/*
 * Holds shared string keys for XML logiclet arguments: node name, XML text, XPath and content.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

public class XmlConstants {

	public static final String NODE_NAME = "nodeName";

	public static final String XML = "xml";

	public static final String XPATH = "xPath";
	
	public static final String CONTENT = "content";

}
