package cn.com.drabevia.ab.a5.abeci.parser;

import cn.com.drabevia.ab.a5.abeci.config.ConfigException;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * RCD报文树解析类
 *
 */
@Parser(documentClass = MessageConfig.class, type = ParserType.XML)
public class RcdDocumentParser implements IDocumentParser {

	@Override
	public Object parse(String path, InputStream in) throws IOException {
		XmlTool xtl = new XmlTool();
		try {
			// A parse failure is reported as an IOException, and the stream is always closed
			// before loading starts.
			xtl.xmlDocumentCreate(in);
		} catch (XmlToolException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}

		MessageConfig messageConfig = new MessageConfig();
		try {
			// Load errors are reported as an IOException, so callers never receive a partially
			// filled or empty MessageConfig.
			messageConfig.loadDefine(xtl, "/MessageMap/Message");
		} catch (XmlToolException e) {
			throw new IOException(e);
		} catch (ConfigException e) {
			throw new IOException(e);
		}

		return messageConfig;
	}
}
