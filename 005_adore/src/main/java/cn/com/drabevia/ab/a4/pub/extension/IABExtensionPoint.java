package cn.com.drabevia.ab.a4.pub.extension;

/**
 * An extension point, with every extension contributed to it.
 */
public interface IABExtensionPoint {

	IABExtension[] getExtensions();
}
