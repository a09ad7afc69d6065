package cn.com.drabevia.ab.a4.pub.extension;

/**
 * The extensions of the client's plugins, by extension point.
 */
public interface IABExtensionRegistry {

	/** The extension point "namespace.name". */
	IABExtensionPoint getExtensionPoint(String namespace, String name);

	/** The extension point of a full id; one that nothing extends has no extensions. */
	IABExtensionPoint getExtensionPoint(String id);
}
