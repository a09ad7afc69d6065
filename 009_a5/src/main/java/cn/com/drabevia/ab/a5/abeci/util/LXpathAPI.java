/*
 * Declares XPath-style node selection, recursive flattening of XML elements into a list, and
 * parsing of a file or directory, with failures reported as XmlToolException.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.util.List;

public interface LXpathAPI {
	public abstract List selectNodes(Object contextNode, String str) throws XmlToolException;
	
	public abstract Object selectSingleNode(Object contextNode, String str) throws XmlToolException;
	
	
	/**
	 * 递归分解xml内容到list中
	 */
	public abstract List parseElements(List root, List nodes, int deep);

	public abstract List parseDir(String fileOrDir) throws XmlToolException;
}
