/*
 * Parses an XML resource into an AgreeBrowserFace. One shared DocumentBuilderFactory is configured
 * once with external entity and DTD loading turned off, and it supplies a fresh builder for each
 * parse call. parse walks the root's direct children with listChildElements. It turns
 * DataRule/Lfc/Mappings/Mapping into data rule entries and keeps the Entry and Bean elements as
 * raw DOM nodes. The name collection for the same path comes from the current context's resource
 * table.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRuleEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ABFDocumentParser implements IDocumentParser<AgreeBrowserFace> {

	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	// 禁止加载外部实体
	static {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
		// This sits outside the try, so XInclude is still turned off when one of the setFeature
		// calls throws.
		factory.setXIncludeAware(false);
	}

	/**
	 * Returns only the direct child elements of element, in document order, whose tag equals
	 * nameFilter, or all of them when nameFilter is null; text and comment nodes are dropped. For
	 * <Lfc><Mappings><Mapping/></Mappings></Lfc>, asking the Lfc for "Mapping" gives an empty
	 * array, since Mapping is a grandchild.
	 */
	private static Element[] listChildElements(final Element element, final String nameFilter) {
		List<Element> result = new ArrayList<Element>();
		NodeList properties = element.getChildNodes();
		for (int i = 0; i < properties.getLength(); ++i) {
			Node currency = properties.item(i);
			if (currency.getParentNode().equals(element) == false)
				continue;
			if (currency instanceof Element == false)
				continue;
			if (nameFilter != null && nameFilter.equals(((Element) currency).getTagName()) == false)
				continue;
			result.add((Element) currency);
		}
		return result.toArray(new Element[result.size()]);
	}

	public AgreeBrowserFace parse(final String path, final InputStream in) throws IOException {
		DocumentBuilder builder;
		try {
			// A new builder is made per call, since a DocumentBuilder instance is not meant to be
			// shared across threads.
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
		Document doc;
		try {
			doc = builder.parse(in);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			// The stream is closed here both on success and on parse failure, so callers must not
			// reuse it.
			in.close();
		}
		AgreeBrowserFace abf = new AgreeBrowserFace();
		abf.setPath(path);
		Element root = doc.getDocumentElement();

		ResourceDocumentTable rdt = Context.getCurrent().get(ResourceDocumentTable.class);
		DataNameCollection dnc = rdt.getDocument(path, DataNameCollection.class);
		abf.setDnc(dnc);
		for (Element dataRuleElement : listChildElements(root, "DataRule")) {
			for (Element lfcElement : listChildElements(dataRuleElement, "Lfc")) {
				// Each Lfc element becomes one entry; a missing path, target or source attribute
				// reads as an empty string under DOM getAttribute.
				DataRuleEntry entry = new DataRuleEntry();
				entry.setPath(lfcElement.getAttribute("path"));
				for (Element mappingsElement : listChildElements(lfcElement, "Mappings")) {
					for (Element mappingElement : listChildElements(mappingsElement, "Mapping")) {
						String target = mappingElement.getAttribute("target");
						String source = mappingElement.getAttribute("source");
						entry.addMapping(target, source);
					}
				}
				abf.addDataRuleEntry(entry);
			}
		}
		Element[] entries = listChildElements(root, "Entry");
		abf.setEntries(entries);

		Element[] beanDefinitions = listChildElements(root, "Bean");
		abf.setBeans(beanDefinitions);

		return abf;
	}
}
