/*
 * Loads each default project's /<project>/app.xml and turns its entries into extension beans and
 * string items, keeping three caches. A per-project cache holds each parsed app.xml Document. The
 * extension and item caches read those documents, one XPath query per key, and merge the matches
 * from every default project in project order. Each cache derives its condition from the app.xml
 * local timestamps, and the extension cache also uses the loaded class. The services hand out
 * fresh lists copied from the cached ones.
 */
package cn.com.drabevia.ab.trade.local.service;

import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.resource.ResourceUtil;
import cn.com.drabevia.ab.trade.core.service.IAppService;
import cn.com.drabevia.ab.trade.core.tools.CacheManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppService implements IAppService {

	/** 应用信息文档工厂 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	/** 应用信息模式路径 */
	private static final MessageFormat FORMAT_APP_INFO_PATH = new MessageFormat("/{0}/app.xml");

	/** 扩展配置路径 */
	private static final MessageFormat FORMAT_EXTENSION_XPATH = new MessageFormat("/app/extension[@point=''{0}'']/{1}");

	/** 数据项配置路径 */
	private static final MessageFormat FORMAT_ITEM_XPATH = new MessageFormat("/app/item[@point=''{0}'']/value");

	/** 单例 */
	private static AppService instance = new AppService();

	/** 日志 */
	private static final Log logger = LogFactory.getLog(AppService.class);

	/** 禁止解析外部实体 */
	static {
		// Turns off external general entities, external parameter entities and loading of external
		// DTDs for every builder made from this factory. If the parser rejects a feature, only a
		// warning is logged and the factory keeps its defaults for that feature.
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * 获得单例
	 */
	public static AppService getInstance() {
		return instance;
	}

	/** 扩展缓存 */
	private CacheManager<String, List<?>> extensionsCache = new CacheManager<String, List<?>>() {

		// The condition for a class name is the Class object's hash followed by one app.xml stamp
		// per default project. If the class cannot be loaded, the condition is an empty list.
		protected Object calculateCondition(String key) {
			List<Long> stamps = new ArrayList<Long>();
			Class<?> clazz;
			try {
				clazz = ResourcePlugin.getDefault().loadClass(key);
			} catch (ClassNotFoundException e) {
				return stamps;
			}
			stamps.add(new Long(clazz.hashCode()));
			for (IProject project : ResourcePlugin.getDefault().getDefaultProjects()) {
				String projectName = project.getName();
				stamps.add(AppService.this.getProjectAppStamp(projectName));
			}
			return stamps;
		};

		protected List<?> createValue(String key, Object condition, boolean firstTime) {
			List<Object> result = new ArrayList<Object>();
			String className = key;
			XPathExpression xpathExpression;
			try {
				// Takes the text after the last dot, so "a.b.Foo" gives "Foo" and the query
				// becomes /app/extension[@point='a.b.Foo']/Foo. With no dot, lastIndexOf gives -1,
				// so the whole name is used.
				String majorName = className.substring(className.lastIndexOf('.') + 1);
				String xpathStr = FORMAT_EXTENSION_XPATH.format(new Object[] { className, majorName });
				xpathExpression = xpath.compile(xpathStr);
			} catch (XPathExpressionException e) {
				logger.error(e.getMessage(), e);
				return result;
			}
			for (IProject project : ResourcePlugin.getDefault().getDefaultProjects()) {
				String projectName = project.getName();
				// Projects with no readable app.xml have a null document and add nothing.
				Document document = projectToDocumentCache.get(projectName);
				if (document != null) {
					try {
						NodeList nodeList = (NodeList) xpathExpression.evaluate(document, XPathConstants.NODESET);
						nodes:
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element child = (Element) nodeList.item(i);
							NodeList attributeNodes = child.getChildNodes();
							Object bean;
							try {
								// A new bean is made for each matching element. If instantiation
								// fails, the whole build stops and returns only the beans
								// collected so far.
								bean = ResourcePlugin.getDefault().loadClass(className).newInstance();
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
								return result;
							}
							Element configElement = null;
							for (int j = 0; j < attributeNodes.getLength(); j++) {
								Node node = attributeNodes.item(j);
								if (node instanceof Element) {
									Element attr = (Element) node;
									String attrName = attr.getTagName();
									// A CONFIG child is not set as a bean property but is passed
									// to config(). If there are several, the last one wins; if
									// there are none, config() gets null.
									if ("CONFIG".equals(attrName)) {
										configElement = attr;
									} else {
										String attrValue = attr.getTextContent();
										try {
											BeanUtils.setProperty(bean, attrName, attrValue);
										} catch (Exception e) {
											logger.error(e.getMessage(), e);
											// 属性设置失败时放弃该扩展对象
											continue nodes;
										}
									}
								}
							}
							if (bean instanceof IConfigurableExtension) {
								IConfigurableExtension configurable = (IConfigurableExtension) bean;
								configurable.config(projectName, configElement);
							}
							// Beans are appended in project order, then in document order within
							// each project.
							result.add(bean);
						}
					} catch (XPathExpressionException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			return result;
		}

	};

	/** 数据条目缓存 */
	private CacheManager<String, List<String>> itemsCache = new CacheManager<String, List<String>>() {

		@Override
		protected Object calculateCondition(String key) {
			List<Long> stamps = new ArrayList<Long>();
			for (IProject project : ResourcePlugin.getDefault().getDefaultProjects()) {
				String projectName = project.getName();
				// Item conditions depend only on the app.xml stamps, because items are plain
				// strings and involve no class.
				stamps.add(AppService.this.getProjectAppStamp(projectName));
			}
			return stamps;
		}

		@Override
		protected List<String> createValue(String key, Object condition, boolean firstTime) {
			List<String> result = new ArrayList<String>();
			String extensionPoint = key;
			XPathExpression xpathExpression;
			try {
				// For a key "k", this selects the text of every /app/item[@point='k']/value
				// element.
				String xpathStr = FORMAT_ITEM_XPATH.format(new Object[] { extensionPoint });
				xpathExpression = xpath.compile(xpathStr);
			} catch (XPathExpressionException e) {
				logger.error(e.getMessage(), e);
				return result;
			}
			for (IProject project : ResourcePlugin.getDefault().getDefaultProjects()) {
				String projectName = project.getName();
				Document document = projectToDocumentCache.get(projectName);
				if (document != null) {
					try {
						NodeList nodeList = (NodeList) xpathExpression.evaluate(document, XPathConstants.NODESET);
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element child = (Element) nodeList.item(i);
							result.add(child.getTextContent());
						}
					} catch (XPathExpressionException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			return result;
		}

	};

	/** 工程名称至应用信息文档缓存 */
	private CacheManager<String, Document> projectToDocumentCache = new CacheManager<String, Document>() {

		@Override
		protected Object calculateCondition(String key) {
			String projectName = key;
			// The stamp is 0 when the file is missing, so a missing app.xml still gives a stable
			// condition.
			return new Long(AppService.this.getProjectAppStamp(projectName));
		}

		@Override
		protected Document createValue(String key, Object condition, boolean firstTime) {
			String projectName = key;
			InputStream in = null;
			try {
				in = ResourcePlugin.getDefault().getResourceStream(FORMAT_APP_INFO_PATH.format(new Object[] { projectName }));
			} catch (FileNotFoundException e) {
				return null;
			}
			try {
				// The stream is read into a string before parsing. Any read or parse error is
				// logged and gives null, so that project is skipped by both other caches.
				String s = ResourceUtil.inputStreamToXmlString(in);
				DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
				Document result = builder.parse(new InputSource(new StringReader(s)));
				return result;
			} catch (Exception e) {
				logger
						.error("工程'" + projectName + "'应用信息读取错误:" + e.getMessage(),
								e);
				return null;
			}
		}

	};

	/** XPath对象 */
	private XPath xpath = XPathFactory.newInstance().newXPath();

	/**
	 * 构造一个应用服务对象
	 */
	private AppService() {
	}

	/**
	 * @see cn.com.drabevia.ab.trade.core.service.IAppService#checkExtensionsStamp(java.lang.Class)
	 */
	public Object checkExtensionsStamp(Class<?> extensionClass) {
		return extensionsCache.checkCondition(extensionClass.getName());
	}

	public Object checkItemsStamp(String key) {
		return itemsCache.checkCondition(key);
	}

	/**
	 * @see cn.com.drabevia.ab.trade.core.service.IAppService#getExtensions(java.lang.Class)
	 */
	public <T> List<T> getExtensions(Class<T> extensionClass) {
		// Copies into a new list so callers can change it without touching the cache. The
		// extension objects themselves are the cached instances.
		List<T> result = new ArrayList<T>();
		List<?> objects = extensionsCache.get(extensionClass.getName());
		for (Object o : objects) {
			result.add((T) o);
		}
		return result;
	}

	public List<String> getItems(String key) {
		List<String> result = new ArrayList<String>();
		List<String> objects = itemsCache.get(key);
		for (Object o : objects) {
			result.add((String) o);
		}
		return result;
	}

	/**
	 * 取得工程应用信息文件的最近修改日期戳
	 * 
	 * @param projectName
	 *            工程名称
	 * @return 最近修改日期戳
	 */
	private long getProjectAppStamp(String projectName) {
		// For project "demo" this gives "/demo/app.xml", the same path that the document cache
		// reads.
		String appFilePath = FORMAT_APP_INFO_PATH.format(new Object[] { projectName });
		IFile file;
		try {
			file = ResourcePlugin.getDefault().getResourceFile(appFilePath);
			return file.getLocalTimeStamp();
		} catch (FileNotFoundException e) {
			return 0;
		}
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return ResourcePlugin.getDefault().loadClass(className);
	}

}
