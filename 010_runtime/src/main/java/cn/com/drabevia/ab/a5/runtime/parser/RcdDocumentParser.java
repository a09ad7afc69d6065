/*
 * Loads an RCD message map: the stream is read into an XML document through XmlTool, then
 * MessageConfig loads its definitions from that document's /MessageMap/Message nodes.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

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
 * 关于RCD文件类的解析
 *
 */
@Parser(documentClass = MessageConfig.class, type = ParserType.XML)
public class RcdDocumentParser implements IDocumentParser {

	/**
	 * XML and config errors are reported as an IOException; no partly loaded MessageConfig is
	 * returned.
	 */
	@Override
	public Object parse(String path, InputStream in) throws IOException {
		
		XmlTool xtl = new XmlTool();
		try {
			xtl.xmlDocumentCreate(in);
		} catch (XmlToolException e) {			
			throw new IOException(e);
		}finally{
			// The stream is closed as soon as the document is built or fails, before any
			// definitions load, so loadDefine works only from the in-memory document.
			in.close();
		}
		MessageConfig messageConfig = new MessageConfig();
		
		try {
			//加载Message节点定义
			messageConfig.loadDefine(xtl, "/MessageMap/Message");
		} catch (XmlToolException e) {			
			throw new IOException(e);
		} catch (ConfigException e) {
			
			throw new IOException(e);
		}
			return messageConfig;
	}

}
