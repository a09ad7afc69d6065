package cn.com.drabevia.ab.trade.core.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Collections;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlUtilsTest {

	@Test
	void dom4jFileIsWrittenInTheEncodingItDeclares(@TempDir File dir) throws Exception {
		Document doc = Dom4jXmlCreateUtils.createDocument();
		Dom4jXmlCreateUtils.createRootElement(doc, "trade").addText("账号");
		File gbk = new File(dir, "gbk.xml");
		Dom4jXmlCreateUtils.writeDocument(doc, gbk.getPath(), "GBK");
		assertEquals("账号", new SAXReader().read(gbk).getRootElement().getText());
		File plain = new File(dir, "plain.xml");
		Dom4jXmlCreateUtils.writeDocument(doc, plain.getPath(), null);
		assertEquals("账号", new SAXReader().read(plain).getRootElement().getText());
	}

	@Test
	void createdElementsKeepTheirText() throws Exception {
		org.w3c.dom.Document doc = XmlCreateUtils.createDocument();
		org.w3c.dom.Element root = XmlCreateUtils.createRootElement(doc, "trade");
		XmlCreateUtils.appendChild(root, XmlCreateUtils.createElement(doc, "amount", "12.50", null, null));
		XmlCreateUtils.appendChild(root, XmlCreateUtils.createElement(doc, "name", "Ann", Collections.singletonMap("id", "7")));
		String xml = XmlCreateUtils.writeDocument(doc, "UTF-8");
		assertEquals("12.50", XmlResolveUtils.getField("/trade/amount", XmlResolveUtils.resolvXML(xml)));
		assertEquals("Ann", XmlResolveUtils.getField("/trade/name", XmlResolveUtils.resolvXML(xml)));
	}
}
