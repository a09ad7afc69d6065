package cn.com.drabevia.ab.a4.pub.resource;

/**
 * Rewrites a resource path before it is resolved.
 */
public interface IResourcePathHandler {

	String handle(String path);
}
