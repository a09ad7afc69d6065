package cn.com.drabevia.ab.trade.core.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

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
}
