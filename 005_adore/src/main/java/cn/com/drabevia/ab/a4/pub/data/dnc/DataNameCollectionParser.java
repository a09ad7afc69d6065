package cn.com.drabevia.ab.a4.pub.data.dnc;

import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data name collection of a client document (.tad, .abf): its callers (TradeAssemblyDefine-,
 * ABFDocumentParser, OpenPanel) ask for it under the document's own path, so it is read from that
 * document: for an XML document the ADE names of the root's direct &lt;Ade name="..."/&gt; children,
 * in order; for a flow (.lfc, JSON) the names of its "dataBasket" ADEs, the form the runtime's
 * JsonLFCDocumentParser reads. The XML form is not known; this is its plainest form.
 */
public class DataNameCollectionParser implements IDocumentParser<DataNameCollection> {

	@Override
	public DataNameCollection parse(String path, InputStream in) throws IOException {
		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
		DataNameCollection dnc = new DataNameCollection();
		dnc.setPath(path);
		String text = new String(bytes, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JSONObject basket = JSON.parseObject(text).getJSONObject("dataBasket");
			JSONArray ades = basket == null ? null : basket.getJSONArray("ade");
			for (int i = 0; ades != null && i < ades.size(); i++) {
				dnc.getAdeNameList().add(ades.getJSONObject(i).getString("name"));
			}
			return dnc;
		}
		Element root = readRoot(path, new ByteArrayInputStream(bytes));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Ade".equals(((Element) n).getTagName())) {
				dnc.getAdeNameList().add(((Element) n).getAttribute("name"));
			}
		}
		return dnc;
	}

	/**
	 * The root element of a client XML document (no external DTD, no entity expansion); closes in.
	 */
	public static Element readRoot(String path, InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(path + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}
}
