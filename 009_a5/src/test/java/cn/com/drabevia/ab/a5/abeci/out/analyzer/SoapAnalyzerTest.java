package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.a5.abeci.base.ObjectDatagram;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;

/**
 * SOAP analyzer: unpacking configured fields from the parsed element tree.
 */
class SoapAnalyzerTest {

	private static FieldConfig field(String name, String type, String path, String expr) {
		FieldConfig field = new FieldConfig();
		field.setName(name);
		field.setFieldType("String");
		field.setExpr(expr);
		field.setParameter("路径", path);
		field.setParameter("类型", type);
		return field;
	}

	@Test
	void elementWithAttributeAndTextKeepsBoth() throws Exception {
		MessageConfig message = new MessageConfig();
		message.setParameter(SoapAnalyzer.PARA_DEF_VALUE_NAME, "是");
		message.addConfig(field("ccy", "属性", "/Envelope/Body/amt/ccy", "currency"));
		message.addConfig(field("amount", "值", "/Envelope/Body/amt", "amount"));

		SoapAnalyzer analyzer = new SoapAnalyzer();
		ObjectDatagram datagram = new ObjectDatagram();
		analyzer.setConfig(message);
		analyzer.setContext(datagram);
		analyzer.init();
		analyzer.setData("<Envelope><Body><amt ccy=\"CNY\">12.50</amt></Body></Envelope>".getBytes(StandardCharsets.UTF_8));
		analyzer.parse();

		assertEquals("CNY", datagram.getNodeMap().get("request().currency"));
		assertEquals("12.50", datagram.getNodeMap().get("request().amount"));
	}
}
