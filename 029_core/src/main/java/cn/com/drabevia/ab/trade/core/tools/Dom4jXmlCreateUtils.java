/*
 * Builds dom4j documents and elements and serializes them with pretty-print formatting, either to
 * a file or to a string. The element builders return null for a null or blank name and also for a
 * null value. They add text only when the value is non-empty. The append and attribute helpers do
 * nothing, rather than throw, when a required argument is null.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class Dom4jXmlCreateUtils {
	public static Document createDocument() {
		return DocumentHelper.createDocument();
	}

	public static Element createRootElement(final Document document, final String name) {
		Element root = null;
		// Blank means only whitespace after trimming; the document is left untouched in that case.
		if (name == null || (name != null && name.trim().length() == 0))
			return root;
		root =  document.addElement(name);
		return root;
	}

	
	public static Element createElement(final Document document, final String name,
			final String value, final String[] attNames, final String[] attValues) {
		Element element = null;
		if (name == null || (name != null && name.trim().length() == 0))
			{ return element; }
		// The element is created detached; callers attach it with appendChild.
		element = DocumentHelper.createElement(name);
		// A null value discards the element just created and returns null, while an empty string
		// yields an element without text.
		if (value == null) return null;
		if (value.length() > 0) element.addText(value);
		// Missing or mismatched name and value arrays skip all attributes instead of failing; two
		// names with one value return the element with no attributes.
		if (attNames == null || attValues == null || attNames.length != attValues.length) return element;
		for (int i = 0; i < attValues.length; i++) {
			element.addAttribute(attNames[i], attValues[i]);
		}
		return element;
	}

	public static Element createElement(final Document document, final String name,
			final String value, final Map attributes) {
		Element element = null;
		if ((name == null) || (name.trim().length() == 0))
			return element;
		element = DocumentHelper.createElement(name);
		if (value == null)
			return null;
		if (value.length() > 0)
			element.addText(value);
		if (attributes != null) {
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// Keys and values must be Strings, or the casts throw ClassCastException.
				element.addAttribute((String) entry.getKey(),
						(String) entry.getValue());
			}
		}
		return element;
	}
	public static Element createElement(final Document document, final String name,
			final String value, final List attributes) {
		Element element = null;
		if ((name == null) || (name.trim().length() == 0))
			return element;
		element = DocumentHelper.createElement(name);
		if (value == null)
			return null;
		if (value.length() > 0)
			element.addText(value);
		if (attributes != null) {
		 // The list goes to dom4j's setAttributes, so it is expected to hold Attribute objects.
		 element.setAttributes(attributes);
		}
		return element;
	}

	public static void addAttribute(final Element element, final String name,
			final String value) {
		// A null name or value leaves the element unchanged, but a null element is not checked.
		if ((name == null) || (value == null))
			return;
		element.addAttribute(name, value);
	}

	public static void appendChild(final Element parent, final Element child) {
		if ((parent == null) || (child == null))
			return;
		parent.add(child);
	}

	public static void writeDocument(final Document document, final String fileName,String encoding)
			throws IOException {
		if ((document == null) | (fileName == null))
		{
			return;
		}
		// The writer uses the given encoding, which also sets the XML declaration; without one, both
		// are UTF-8, the declaration's default.
		Writer out = new OutputStreamWriter(new FileOutputStream(fileName), encoding == null ? "UTF-8" : encoding);
		OutputFormat format=OutputFormat.createPrettyPrint();
		format.setEncoding(encoding);
		XMLWriter writer = new XMLWriter(out, format );
		writer.write(document);
		// The XMLWriter is closed first so its buffered output is flushed before the underlying
		// stream is closed.
		writer.close();
		out.close();
	}
	
	public static String writeDocument(final Document document,String encoding)
			throws IOException{
		if (document == null ) {
			return null;
		}
		StringWriter out = new StringWriter();
		OutputFormat format=OutputFormat.createPrettyPrint();
		// The encoding affects only the XML declaration here, because a StringWriter holds
		// characters rather than bytes.
		format.setEncoding(encoding);
		XMLWriter writer = new XMLWriter(out, format );
		writer.write(document);
		// Flushing before toString moves any output still buffered in the XMLWriter into the
		// StringWriter.
		writer.flush();
		String xmlString=out.toString();
		writer.close();
		out.close();
		return xmlString;
		}
	}
