package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.a5.abeci.base.ObjectDatagram;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.util.BcdTool;

/**
 * ISO8583 analyzer: reading the message header.
 */
class Iso8583AnalyzerTest {

	@Test
	void oddBcdHeaderIsReadAsPacked() throws Exception {
		MessageConfig message = new MessageConfig();
		message.setParameter(Iso8583Analyzer.HEAD_DATA_LEN, "3");
		message.setParameter(Iso8583Analyzer.HEAD_TYPE, Iso8583Analyzer.DATA_TYPE_VALUE_BCD);
		message.setParameter(Iso8583Analyzer.HEAD_VAR_NAME, "head");
		Iso8583Analyzer analyzer = new Iso8583Analyzer();
		ObjectDatagram datagram = new ObjectDatagram();
		analyzer.setConfig(message);
		analyzer.setContext(datagram);
		analyzer.init();

		// The header as packing writes it, then an empty binary bitmap.
		byte[] head = BcdTool.ascToBcd("123".getBytes(StandardCharsets.US_ASCII), 0, true);
		byte[] data = new byte[head.length + 8];
		System.arraycopy(head, 0, data, 0, head.length);
		analyzer.setData(data);

		assertEquals("123", datagram.getNodeMap().get("head"));
	}
}
