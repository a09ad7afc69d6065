package cn.com.drabevia.ab.a5.runtime.resource;

import java.io.IOException;
import java.io.InputStream;

/** Turns the content of a workspace document into its object. */
public interface IDocumentParser<T> {

	T parse(String path, InputStream in) throws IOException;
}
