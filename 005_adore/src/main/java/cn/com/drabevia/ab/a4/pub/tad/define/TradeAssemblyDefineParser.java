package cn.com.drabevia.ab.a4.pub.tad.define;

import cn.com.drabevia.ab.a4.pub.data.dnc.DataNameCollectionParser;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads a .tad document: &lt;TradeAssemblyDefine mpt="..." canEditSdb="true|false"/&gt;. Its data
 * name collection is the one the current context's document table holds for the same path.
 */
public class TradeAssemblyDefineParser implements IDocumentParser<TradeAssemblyDefine> {

	@Override
	public TradeAssemblyDefine parse(String path, InputStream in) throws IOException {
		Element root = DataNameCollectionParser.readRoot(path, in);
		TradeAssemblyDefine tad = new TradeAssemblyDefine();
		tad.setPath(path);
		tad.setMPTPath(root.getAttribute("mpt"));
		tad.setCanEditSdb(root.getAttribute("canEditSdb"));
		ResourceDocumentTable rdt = Context.getCurrent().get(ResourceDocumentTable.class);
		tad.setDnc(rdt.getDocument(path, DataNameCollection.class));
		return tad;
	}
}
