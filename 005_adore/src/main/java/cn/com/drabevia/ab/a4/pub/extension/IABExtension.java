package cn.com.drabevia.ab.a4.pub.extension;

/**
 * One extension element of a plugin.xml, contributed to an extension point.
 */
public interface IABExtension {

	IABConfigurationElement[] getConfigurationElements();
}
