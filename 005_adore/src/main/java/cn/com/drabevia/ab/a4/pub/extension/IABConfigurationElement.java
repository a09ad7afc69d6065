package cn.com.drabevia.ab.a4.pub.extension;

/**
 * One element of an extension in a plugin.xml, with its attributes and child elements.
 */
public interface IABConfigurationElement {

	String getName();

	String getAttribute(String name);

	IABConfigurationElement[] getChildren();

	/** The child elements with the given name. */
	IABConfigurationElement[] getChildren(String name);

	/**
	 * A new instance of the class named by the attribute (created with its no-argument
	 * constructor); an instance that cannot be made throws IllegalStateException.
	 */
	Object createExecutableExtension(String propertyName);
}
