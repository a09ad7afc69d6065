package cn.com.drabevia.ab.a4.pub.data.ade;

import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The atomic data entries of the workspace. An ADE "x" is defined by the resource "ade/x.ade":
 * &lt;ADE name="x" caption="..."&gt;&lt;Category name="UI"&gt;&lt;Attribute key="..." value="..."/&gt;
 * ...&lt;/Category&gt;...&lt;/ADE&gt;. A trade's data model holds the attributes in force under
 * "$ADE.x" (category -&gt; key -&gt; value), written from the definition and changed at run time.
 */
public class ADERegistry {

	public static final String DATA_MODEL_PREFIX = "$ADE.";

	private static final Pattern ARRAY = Pattern.compile(".+\\[\\d+\\]");

	private final ConcurrentHashMap<String, AtomicDataEntry> entries = new ConcurrentHashMap<String, AtomicDataEntry>();

	/**
	 * The ADE name without an index: "x[2]" gives "x".
	 */
	public static String getRealAdeName(String adeName) {
		if (adeName == null) {
			return null;
		}
		int index = adeName.indexOf('[');
		return index == -1 ? adeName : adeName.substring(0, index);
	}

	/**
	 * Whether the name is an indexed ADE, "x[index]".
	 */
	public boolean isArray(String adeName) {
		return adeName != null && ARRAY.matcher(adeName).matches();
	}

	public AtomicDataEntry getADE(String adeName) throws IOException {
		String name = getRealAdeName(adeName);
		AtomicDataEntry ade = entries.get(name);
		if (ade == null) {
			ade = load(name);
			AtomicDataEntry old = entries.putIfAbsent(name, ade);
			if (old != null) {
				ade = old;
			}
		}
		return ade;
	}

	private AtomicDataEntry load(String name) throws IOException {
		InputStream in = ResourceManager.getDefault().getResourceStream("ade/" + name + ".ade");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			AtomicDataEntry ade = new AtomicDataEntry(name, root.getAttribute("caption"));
			for (Element c : children(root, "Category")) {
				Category category = new Category(c.getAttribute("name"));
				for (Element a : children(c, "Attribute")) {
					category.setAttribute(a.getAttribute("key"), a.getAttribute("value"));
				}
				ade.getCategoryMap().put(category.getName(), category);
			}
			return ade;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("ADE " + name + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	private static java.util.List<Element> children(Element e, String tag) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> attributesIn(DataModel dataModel, String adeName) {
		Object o = dataModel.get(DATA_MODEL_PREFIX + getRealAdeName(adeName));
		return o instanceof Map ? (Map<String, Map<String, String>>) o : null;
	}

	/**
	 * Puts the defined attributes of an ADE into the data model.
	 */
	public void writeAttributes(DataModel dataModel, String adeName) throws IOException {
		AtomicDataEntry ade = getADE(adeName);
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Category category : ade.getCategoryMap().values()) {
			map.put(category.getName(), new HashMap<String, String>(category.getAttributeMap()));
		}
		dataModel.set(DATA_MODEL_PREFIX + ade.getName(), map);
	}

	/**
	 * Sets one attribute of an ADE in the data model.
	 */
	public void writeAttribute(DataModel dataModel, String attribute, String adeName, String category, String value) {
		Map<String, Map<String, String>> old = attributesIn(dataModel, adeName);
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		if (old != null) {
			for (Map.Entry<String, Map<String, String>> e : old.entrySet()) {
				map.put(e.getKey(), new HashMap<String, String>(e.getValue()));
			}
		}
		Map<String, String> attrs = map.get(category);
		if (attrs == null) {
			attrs = new HashMap<String, String>();
			map.put(category, attrs);
		}
		attrs.put(attribute, value);
		dataModel.set(DATA_MODEL_PREFIX + getRealAdeName(adeName), map);
	}

	/**
	 * An attribute in force for the task's trade: from its data model, else from the definition;
	 * null when neither has it.
	 */
	public String getAttribute(LogicRealmTask task, String adeName, String category, String attribute) {
		DataModel dataModel = task == null ? null : task.getRealm().getContext().get(DataModel.class);
		Map<String, Map<String, String>> map = dataModel == null ? null : attributesIn(dataModel, adeName);
		if (map != null) {
			Map<String, String> attrs = map.get(category);
			if (attrs != null && attrs.containsKey(attribute)) {
				return attrs.get(attribute);
			}
		}
		try {
			Category c = getADE(adeName).getCategoryMap().get(category);
			return c == null ? null : c.getAttribute(attribute);
		} catch (IOException e) {
			return null;
		}
	}
}
