package cn.com.drabevia.ab.a4.pub.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The client's extension registry: every "plugin.xml" that the class loader sees, read once, its
 * &lt;extension point="..."&gt; elements grouped by extension point. Classes named in them are
 * loaded by the same class loader.
 */
public class ExtensionRegistryFactory {

	private static final Log logger = LogFactory.getLog(ExtensionRegistryFactory.class);

	private static volatile Registry registry;

	public static IABExtensionRegistry getRegistry() {
		if (registry == null) {
			synchronized (ExtensionRegistryFactory.class) {
				if (registry == null) {
					registry = new Registry(ExtensionRegistryFactory.class.getClassLoader());
				}
			}
		}
		return registry;
	}

	static class Registry implements IABExtensionRegistry {

		private final ClassLoader loader;
		private final Map<String, List<IABExtension>> extensions = new LinkedHashMap<String, List<IABExtension>>();

		Registry(ClassLoader loader) {
			this.loader = loader;
			try {
				Enumeration<URL> urls = loader.getResources("plugin.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				while (urls.hasMoreElements()) {
					read(factory, urls.nextElement());
				}
			} catch (Exception e) {
				logger.error("读取plugin.xml失败：" + e.getMessage(), e);
			}
		}

		private void read(DocumentBuilderFactory factory, URL url) {
			InputStream in = null;
			try {
				in = url.openStream();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(in);
				NodeList nodes = doc.getDocumentElement().getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node instanceof Element && "extension".equals(((Element) node).getTagName())) {
						Element ext = (Element) node;
						String point = ext.getAttribute("point");
						List<IABExtension> list = extensions.get(point);
						if (list == null) {
							list = new ArrayList<IABExtension>();
							extensions.put(point, list);
						}
						list.add(new Extension(children(ext)));
					}
				}
			} catch (Exception e) {
				logger.error("读取" + url + "失败：" + e.getMessage(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		private IABConfigurationElement[] children(Element element) {
			List<IABConfigurationElement> list = new ArrayList<IABConfigurationElement>();
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					list.add(new ConfigurationElement((Element) nodes.item(i)));
				}
			}
			return list.toArray(new IABConfigurationElement[list.size()]);
		}

		@Override
		public IABExtensionPoint getExtensionPoint(String namespace, String name) {
			return getExtensionPoint(namespace + "." + name);
		}

		@Override
		public IABExtensionPoint getExtensionPoint(final String id) {
			List<IABExtension> list = extensions.get(id);
			final IABExtension[] exts = list == null ? new IABExtension[0] : list.toArray(new IABExtension[list.size()]);
			return new IABExtensionPoint() {
				@Override
				public IABExtension[] getExtensions() {
					return exts;
				}
			};
		}

		class Extension implements IABExtension {
			private final IABConfigurationElement[] elements;

			Extension(IABConfigurationElement[] elements) {
				this.elements = elements;
			}

			@Override
			public IABConfigurationElement[] getConfigurationElements() {
				return elements;
			}
		}

		class ConfigurationElement implements IABConfigurationElement {
			private final String name;
			private final Map<String, String> attributes = new LinkedHashMap<String, String>();
			private final IABConfigurationElement[] children;

			ConfigurationElement(Element element) {
				name = element.getTagName();
				NamedNodeMap attrs = element.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
				children = Registry.this.children(element);
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getAttribute(String attr) {
				return attributes.get(attr);
			}

			@Override
			public IABConfigurationElement[] getChildren() {
				return children;
			}

			@Override
			public IABConfigurationElement[] getChildren(String childName) {
				List<IABConfigurationElement> list = new ArrayList<IABConfigurationElement>();
				for (IABConfigurationElement child : children) {
					if (child.getName().equals(childName)) {
						list.add(child);
					}
				}
				return list.toArray(new IABConfigurationElement[list.size()]);
			}

			@Override
			public Object createExecutableExtension(String propertyName) {
				String className = attributes.get(propertyName);
				if (className == null) {
					throw new IllegalStateException("<" + name + "> has no attribute " + propertyName);
				}
				try {
					return Class.forName(className.trim(), true, loader).newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("cannot create " + className + ": " + e, e);
				} catch (LinkageError e) {
					throw new IllegalStateException("cannot create " + className + ": " + e, e);
				}
			}
		}
	}
}
