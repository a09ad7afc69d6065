package cn.com.drabevia.ab.a4.pub.resource;

import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parsed resource documents of a context, each read once per path and type. The parser of a
 * type is declared in a plugin.xml under the extension point
 * "cn.com.drabevia.ab.a4.pub.documentParser" as &lt;parser type="..." class="..."/&gt;.
 */
public class ResourceDocumentTable {

	public static final String PARSER_POINT = "cn.com.drabevia.ab.a4.pub.documentParser";

	private final ConcurrentHashMap<String, Object> documents = new ConcurrentHashMap<String, Object>();

	private final ResourceManager resourceManager;

	public ResourceDocumentTable() {
		this(ResourceManager.getDefault());
	}

	public ResourceDocumentTable(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@SuppressWarnings("unchecked")
	public <T> T getDocument(String path, Class<T> type) throws IOException {
		String key = type.getName() + ":" + path;
		Object doc = documents.get(key);
		if (doc == null) {
			IDocumentParser<T> parser = findParser(type);
			if (parser == null) {
				throw new IOException("no document parser for " + type.getName());
			}
			doc = parser.parse(path, resourceManager.getResourceStream(path));
			if (doc == null) {
				throw new IOException("document " + path + " gives no " + type.getName());
			}
			Object old = documents.putIfAbsent(key, doc);
			if (old != null) {
				doc = old;
			}
		}
		return (T) doc;
	}

	@SuppressWarnings("unchecked")
	private <T> IDocumentParser<T> findParser(Class<T> type) {
		for (IABExtension ext : ExtensionRegistryFactory.getRegistry().getExtensionPoint(PARSER_POINT).getExtensions()) {
			for (IABConfigurationElement element : ext.getConfigurationElements()) {
				if (type.getName().equals(element.getAttribute("type"))) {
					return (IDocumentParser<T>) element.createExecutableExtension("class");
				}
			}
		}
		return null;
	}
}
