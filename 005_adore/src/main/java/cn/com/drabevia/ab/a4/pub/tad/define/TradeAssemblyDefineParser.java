package cn.com.drabevia.ab.a4.pub.tad.define;

import cn.com.drabevia.ab.a4.pub.resource.IDocumentParser;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads a .tad document: &lt;TradeAssemblyDefine mpt="..." canEditSdb="true|false"/&gt;. Its data
 * name collection is the one the current context's document table holds for the same path.
 */
public class TradeAssemblyDefineParser implements IDocumentParser<TradeAssemblyDefine> {

	@Override
	public TradeAssemblyDefine parse(String path, InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(path + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
		TradeAssemblyDefine tad = new TradeAssemblyDefine();
		tad.setPath(path);
		tad.setMPTPath(root.getAttribute("mpt"));
		tad.setCanEditSdb(root.getAttribute("canEditSdb"));
		ResourceDocumentTable rdt = Context.getCurrent().get(ResourceDocumentTable.class);
		tad.setDnc(rdt.getDocument(path, DataNameCollection.class));
		return tad;
	}
}
