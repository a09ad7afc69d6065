package cn.com.drabevia.ab.a4.pub.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a resource document into its object; the stream is the parser's to close.
 */
public interface IDocumentParser<T> {

	T parse(String path, InputStream in) throws IOException;
}
