/*
 * Converts XML text into nested LinkedHashMap data, and builds XML text back from such maps, using
 * dom4j. Parsing runs parseXml (SAX reading with external entities and external DTD loading
 * switched off), then findElementByPath to find the start element. It then runs getElementData,
 * which recurses through getChildrenData: an element with children becomes a map, a leaf becomes
 * its text, and repeated sibling names become a list. Building runs buildOneRecord to turn
 * slash-separated keys into nested maps, then parseDataToXml and the recursive addElements to
 * write elements. In both directions attributes live in a separate map stored under the element
 * name plus ".attribute".
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 该工具类用于解析Xml到Map对象，或由Map对象生成Xml文档
 *
 */
public class XmlUtils {
    /**
     * 用于Map返回对象中放置报文的根节点名称
     */
    public static final String KEY_ROOT_NAME = "rootName";

    /**
     * 用于Map返回对象放置报文头的编码名称
     */
    public static final String KEY_ENCODING = "encoding";

    /**
     * Suffix that joins an element name to its attribute map key, for example "BRANCH.attribute";
     * addElements skips any key containing it when writing children.
     */
    private static final String ATTRIBUTE = ".attribute";

    /**
     * 解析XML报文内容到java Map对象。
     * <p>
     * 如：
     * </p>
     * <p>
     * XML:
     * </p>
     * <code>
     * &lt;BRANCHES&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0000&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;0&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0001&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;1&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0002&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;2&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * &lt;/BRANCHES&gt;
     * </code>
     * <p>
     * Map:
     * </p>
     * <code>
     * { 
     * 	"BRANCHES":{
     * 		"BRANCH":[
     * 			{"BRANCH_RANGE":"0000","BRANCH_NO":"0"},
     * 			{"BRANCH_RANGE":"0001","BRANCH_NO":"1"},
     * 			{"BRANCH_RANGE":"0002","BRANCH_NO":"2"}
     * 		]
     * 	}
     * }	
     * </code>
     * <p>
     * Map中：
     * <ul>
     * <li>当节点有子节点时，子节点的值为Map对象，Map的值为子节点名称的节点值键值对。</li>
     * <li>
     * 当节点无子节点时，节点有属性时，会添加key-name属性为
     * “节点名.attribute”的属性值对象，节点值为此节点的值。节点无子节点，且无属性时，节点的值为节点的节点值。
     * </li>
     * <li>当一个节点属于list时，其值为List，每一个子节点组成其一个Map。</li>
     * </ul>
     * </p>
     *
     * @param xml 被解析XML报文内容
     * @param xmlInfo 用于存放报文头信息的map，将解析xml-报文头信息分别存入到key:encoding value:{编码名称}，key:rootName
     *            value:{根节点名字}的信息
     * @return 去除报文头节点之后，子报文的Map对象
     * @throws DocumentException
     */
    public static Map<String, Object> parseXmlToData(String xml, Map<String, String> xmlInfo)
            throws DocumentException {
        Document doc = parseXml(xml);
        if (doc == null) {
            throw new DocumentException("解析xml出错。");
        }
        String encoding = doc.getXMLEncoding();
        Element root = doc.getRootElement();
        // xmlInfo must be non-null and mutable; it is filled in place, so the caller can pass the
        // encoding back to buildXml later.
        xmlInfo.put(KEY_ENCODING, encoding);
        xmlInfo.put(KEY_ROOT_NAME, root.getName());
        // Using the root's own name as the path makes findElementByPath return the root itself, so
        // the result is keyed by the root name, e.g. {"BRANCHES": {...}}, with
        // "BRANCHES.attribute" added only when the root has attributes.
        return getElementDataByPath(doc, root.getName());
    }

    /**
     * 解析XML报文内容到java Map对象。
     * <p>
     * 如：
     * </p>
     * <p>
     * XML:
     * </p>
     * <code>
     * &lt;BRANCHES&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0000&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;0&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0001&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;1&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * 	&lt;BRANCH&gt;
     * 		&lt;BRANCH_RANGE&gt;0002&lt;/BRANCH_RANGE&gt;
     * 		&lt;BRANCH_NO&gt;2&lt;/BRANCH_NO&gt;
     * 	&lt;/BRANCH&gt;
     * &lt;/BRANCHES&gt;
     * </code>
     * <p>
     * Map:
     * </p>
     * <code>
     * { 
     * 	"BRANCHES":{
     * 		"BRANCH":[
     * 			{"BRANCH_RANGE":"0000","BRANCH_NO":"0"},
     * 			{"BRANCH_RANGE":"0001","BRANCH_NO":"1"},
     * 			{"BRANCH_RANGE":"0002","BRANCH_NO":"2"}
     * 		]
     * 	}
     * }	
     * </code>
     * <p>
     * Map中：
     * <ul>
     * <li>当节点有子节点时，子节点的值为Map对象，Map的值为子节点名称的节点值键值对。</li>
     * <li>
     * 当节点无子节点时，节点有属性时，会添加key-name属性为
     * “节点名.attribute”的属性值对象，节点值为此节点的值。节点无子节点，且无属性时，节点的值为节点的节点值。
     * </li>
     * <li>当一个节点属于list时，其值为List，每一个子节点组成其一个Map。</li>
     * </ul>
     * </p>
     *
     * @param xml 被解析XML报文内容
     * @return 去除报文头节点之后，子报文的Map对象
     * @throws DocumentException
     */
    public static Map<String, Object> parseXmlToData(String xml) throws DocumentException {
        Document doc = parseXml(xml);
        if (doc == null) {
            throw new DocumentException("解析xml出错。");
        }
        Element root = doc.getRootElement();
        // Gives the same result as the two-argument form but reports neither encoding nor root
        // name.
        return getElementDataByPath(doc, root.getName());
    }

    /**
     * 解析Map信息到xml报文信息
     * 
     * @param data xml数据
     * @param encoding xml编码
     * @return xml字符串
     * @throws Exception
     */
    public static String buildXml(Map<String, Object> data, String encoding) throws Exception {
        // Starts null so buildOneRecord creates the ordered root map on the first entry; with an
        // empty data map it stays null, and parseDataToXml then returns null.
        Map<String, Object> xmlData = null;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each key is a slash path: "ROOT/HEAD/ID" -> "1" and "ROOT/BODY/NAME" -> "x" nest
            // into {ROOT:{HEAD:{ID:1},BODY:{NAME:x}}}, written as
            // <ROOT><HEAD><ID>1</ID></HEAD><BODY><NAME>x</NAME></BODY></ROOT>. Null values become
            // "" so that addElements writes an empty element rather than sending null into its
            // list branch.
            xmlData = buildOneRecord(xmlData, entry.getKey(),
                    entry.getValue() == null ? "" : entry.getValue());
        }
        return parseDataToXml(xmlData, encoding);
    }

    /**
     * 根据xml类型的映射数据的map，来构造xml字符串 一般来说，只有构造好的映射关系数据map的才能被解析为xml字符串
     * 
     * @param xmlData 来描述xml语义的映射关系的map结构数据
     * @param encoding xml文档的编码方式
     * @return 生成的xml字符串
     * @throws Exception
     * 
     */
    @SuppressWarnings("unchecked")
    public static String parseDataToXml(Map<String, Object> xmlData, String encoding) throws Exception {
        String root = null;
        Map<String, Object> childrenData = null;
        if (xmlData == null) {
            return null;
        }
        // Only one root is written: the first key that is not exactly ".attribute" becomes the
        // root, and its value must be a Map or the cast throws ClassCastException. Later top-level
        // keys are not written, apart from the root's attribute entry.
        for (Map.Entry<String, Object> entry : xmlData.entrySet()) {
            String key = entry.getKey();
            if (!key.equals(XmlUtils.ATTRIBUTE)) {
                root = key;
                childrenData = (Map<String, Object>) entry.getValue();
                break;
            }
        }

        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding(encoding);
        Element rootEl = doc.addElement(root);
        // A root key mapped to null throws NullPointerException here rather than producing an
        // empty document.
        if (rootEl == null || childrenData == null) {
            throw new NullPointerException();
        }
        addElements(rootEl, childrenData);
        // Root attributes come from the top-level key root + ".attribute", e.g. "ROOT.attribute";
        // when that entry is absent the root gets no attributes.
        setAttr(rootEl, (Map<String, String>) xmlData.get(root + XmlUtils.ATTRIBUTE));
        // asXML writes the declaration with the encoding set above, followed by the tree.
        return doc.asXML();
    }

    /**
     * 
     * 按照相对路径，获取在此结构中标示中相对路径下的节点数据值
     * 
     * @param path 如 BRANCHES/BRANCH/BRANCH_NO 注意，相对路径一定是以/作为分隔符
     * @param data 被查询的结构数据
     * @return 路径下的节点数据，路径中间节点不存在时为null
     */
    @SuppressWarnings("unchecked")
    public static Object getNodeDataByPath(String path, Map<String, Object> data) {
        // For example, "BRANCHES/BRANCH/BRANCH_NO" steps into BRANCHES, then BRANCH, and reads
        // BRANCH_NO there. A step whose value is missing, a String or a List (repeated elements)
        // returns null, so values inside repeated elements have to be reached through
        // getLoopDataByPath.
        String[] arr = path.split("/");
        String key = arr[arr.length - 1];
        for (int i = 0; i < arr.length - 1; i++) {
            if (data == null || !(data.get(arr[i]) instanceof Map)) {
                return null;
            }
            data = (Map<String, Object>) data.get(arr[i]);
        }
        // The last segment is read with no type check, so the result may be a String, a Map, a
        // List or null.
        return data.get(key);
    }

    /**
     * 
     * 按照相对路径，获取在此结构中标示中相对路径下的节点为循环条目时数据
     * 
     * @param path 如 BRANCHES/BRANCH 注意，相对路径一定是以/作为分隔符
     * @param data 被查询的结构数据
     * @return List<Map<String, Object>>
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getLoopDataByPath(String path, Map<String, Object> data) {
        Object obj = getNodeDataByPath(path, data);
        if (obj == null) {
            return null;
        }
        List<Map<String, Object>> result = null;
        // A repeated element is already a List and is returned as the very list held in data, so
        // changes to it change data. A single occurrence is a Map and is wrapped in a new
        // one-element list. A leaf text value fails the Map cast with ClassCastException.
        if (obj instanceof List) {
            result = (List<Map<String, Object>>) obj;
        } else {
            result = new ArrayList<Map<String, Object>>();
            result.add((Map<String, Object>) obj);
        }
        return result;
    }

    /**
     * 根据key（也就是xml文档的相对标签路径）和value（也就是其需要存入的值），来构建xml的语义映射的结构化的map对象
     * 
     * @param xmlData 用于描述xml语义的映射关系的map结构数据
     * @param resourceKey 业务交易字段名称
     * @param value 相对路径下应该所对应的值
     * @return 可以用于解析为xml字符串的方法来解析出来的map的类型的数据
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> buildOneRecord(Map<String, Object> xmlData, String resourceKey, Object value)
            throws Exception {
        // Missing intermediate maps are created as LinkedHashMaps, so elements are later written
        // in the order their keys were first added; an existing intermediate value that is not a
        // Map fails the cast.
        String[] arr = resourceKey.split("/");
        String key = arr[arr.length - 1];
        if (xmlData == null) {
            xmlData = new LinkedHashMap<String, Object>();
        }
        Map<String, Object> temp = xmlData;
        for (int i = 0; i < arr.length - 1; i++) {
            if (temp.get(arr[i]) == null) {
                temp.put(arr[i], new LinkedHashMap<String, Object>());
            }
            temp = (Map<String, Object>) temp.get(arr[i]);
        }
        // A repeated path replaces the earlier value, so the last entry for a key wins.
        temp.put(key, value);
        return xmlData;
    }

    /**
     * 往当前的节点添加节节点的xml,如果节点数据描述为非字符串还需要往下层递归的情况，则需要调用此方法继续往下查找以及递归调用
     * 
     * @param parent 当前待操作的xml标签节点
     * @param dataMap 该xml标签节点所对应的描述图
     * 
     */
    @SuppressWarnings("unchecked")
    private static void addElements(Element parent, Map<String, Object> dataMap) {
        Element child;
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            // Attribute maps are applied by setAttr to their element below, never written as child
            // elements; because contains is used, any key holding ".attribute" anywhere is
            // skipped.
            if (key.contains(ATTRIBUTE)) {
                continue;
            }
            Object value = entry.getValue();
            // Strings, numbers and booleans become element text through toString; for example, 5
            // under AMOUNT gives <AMOUNT>5</AMOUNT>.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                child = parent.addElement(key);
                child.setText(value.toString());
                // A key's attributes come from the sibling entry key + ".attribute" in the same
                // map.
                if (dataMap.containsKey(key + XmlUtils.ATTRIBUTE)) {
                    XmlUtils.setAttr(child, (Map<String, String>) dataMap.get(key + XmlUtils.ATTRIBUTE));
                }
            } else if (value instanceof Map) {
                child = parent.addElement(key);
                // Nested maps recurse, producing one element per level of nesting.
                addElements(child, (Map<String, Object>) value);
                if (dataMap.containsKey(key + XmlUtils.ATTRIBUTE)) {
                    XmlUtils.setAttr(child, (Map<String, String>) dataMap.get(key + XmlUtils.ATTRIBUTE));
                }
            } else {
                // Any other value is cast to a list of maps, which produces one sibling element
                // per map. Attributes are not applied to these list entries.
                List<Map<String, Object>> childList = (List<Map<String, Object>>) value;
                for (Map<String, Object> childData : childList) {
                    child = parent.addElement(key);
                    addElements(child, childData);
                }
            }
        }

    }

    /**
     * 为一个element设置属性
     * 
     * @param element 待设置属性的element
     */
    private static void setAttr(Element element, Map<String, String> map) {
        // A null or empty map means no attributes; entries with a null or empty name are skipped,
        // and values are used as given.
        if (map == null || map.isEmpty()) {
            return;
        }
        Set<String> set = map.keySet();
        for (Iterator<String> it = set.iterator(); it.hasNext();) {
            String s = it.next();
            if (s != null && !s.equals("")) {
                element.addAttribute(s, map.get(s));
            }
        }
    }

    /**
     * 根据path路径得出其path下的数据作为一个Map返回
     * 
     * @param doc xml文档
     * @param path 相对路径，如果是范围节点，请加数字标识,以0起始
     * @return path下节点的结构化数据
     * @throws NullPointerException
     */
    private static Map<String, Object> getElementDataByPath(Document doc, String path)
            throws NullPointerException {
        // Throws NullPointerException with a message when a path step is not found.
        Element el = findElementByPath(doc, path);
        return getElementData(el);
    }

    /**
     * 根据path路径得出其path下的节点数据最后生成结构化的可以用于解析xml的映射结构数据
     * 
     * @param doc xml文档
     * @param path 相对路径
     * @return 操作在path相对路径下的节点
     * @throws NullPointerException
     */
    private static Element findElementByPath(Document doc, String path) throws NullPointerException {
        // The first segment must equal the root name. Each later segment steps to the first child
        // of that name, or, when written as NAME[n], to the nth child of that name counting from
        // 0; for example, "BRANCHES/BRANCH[1]/BRANCH_NO" picks the second BRANCH.
        String[] paths = path.split("/");
        Element root = doc.getRootElement();
        if (!root.getName().equals(paths[0])) {
            throw new NullPointerException(path + "的" + paths[0] + "节点未找到");
        }
        Element el = root;
        String tempPath;
        for (int i = 1; i < paths.length; i++) {
            tempPath = paths[i];
            if (tempPath.contains("[")) {
                int start = tempPath.lastIndexOf("[");
                int end = tempPath.lastIndexOf("]");
                Integer index = Integer.parseInt(tempPath.substring(start + 1, end));
                List<Element> tempList = el.elements(tempPath.substring(0, start));
                // An index past the end throws IndexOutOfBoundsException from List.get, and a
                // non-numeric index throws NumberFormatException, rather than the
                // NullPointerException below.
                el = tempList.get(index);
            } else {
                el = el.element(tempPath);
            }
            if (el == null) {
                throw new NullPointerException(path + "的" + tempPath + "节点未找到");
            }
        }
        return el;
    }

    /**
     * 解析xml文本内容转化为文档对象
     * 
     * @param xml 待解析的xml文本
     * @return 解析的xml文档对象
     * @throws DocumentException
     */
    private static Document parseXml(String xml) throws DocumentException {
        // Trimming lets getDeclaredEncoding find a declaration preceded by whitespace, since it
        // only looks at the very start of the text.
        String text = xml.trim();
        SAXReader reader = new SAXReader();
        try {
            // These features stop the parser from reading external general and parameter entities
            // and from loading an external DTD. A parser that rejects one of them reports a
            // SAXException, which is rethrown as DocumentException, so parsing does not go ahead
            // without them.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        String encoding = getDeclaredEncoding(text);
        InputSource source = new InputSource(new StringReader(text));
        source.setEncoding(encoding);
        Document doc = reader.read(source);
        // Fills in the encoding only when the parsed document carries none, using the declared
        // one, which may itself be null.
        if (doc != null && doc.getXMLEncoding() == null) {
            doc.setXMLEncoding(encoding);
        }
        return doc;
    }

    /**
     * 读取xml声明中的编码名称
     * 
     * @param xml xml文本
     * @return 编码名称，未声明时为null
     */
    private static String getDeclaredEncoding(String xml) {
        // For example, <?xml version="1.0" encoding="UTF-8"?> is cut before ?> and split on
        // spaces, '=' and quotes into <?xml, version, 1.0, encoding, UTF-8, so the token after
        // encoding, UTF-8, is returned.
        if (!xml.startsWith("<?xml")) {
            return null;
        }
        // With no closing ?>, no encoding token, or nothing after that token, the result is null.
        int end = xml.indexOf("?>");
        if (end < 0) {
            return null;
        }
        StringTokenizer tokens = new StringTokenizer(xml.substring(0, end), " =\"'");
        while (tokens.hasMoreTokens()) {
            if ("encoding".equals(tokens.nextToken())) {
                return tokens.hasMoreTokens() ? tokens.nextToken() : null;
            }
        }
        return null;
    }

    /**
     * 根据一个element节点拿到此节点下的类似数据结构
     * 
     * @param el element节点
     * @return 此节点的结构化的数据图
     */
    private static Map<String, Object> getElementData(Element el) {

        // The element is wrapped under its own name, so callers get a one-key map plus an optional
        // name.attribute entry.
        Map<String, Object> result = new LinkedHashMap<String, Object>();

        // An element with children stores only its child map; its own text is not kept.
        if (el.elements().size() > 0) {
            result.put(el.getName(), getChildrenData(el));
        } else {
            result.put(el.getName(), el.getText());
        }
        if (el.attributes() != null && el.attributes().size() > 0) {
            result.put(el.getName() + XmlUtils.ATTRIBUTE, parseAttributes(el.attributes()));
        }
        return result;
    }

    /**
     * 往当前的节点判断其节点的类型，非字符串需要往下层递归，则继续调用此方法继续往下查找以及递归
     * 
     * @param el 当前节点
     * @return 当前节点的数据对象的解析图
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getChildrenData(Element el) {

        // 用于存储当前节点的子节点的信息
        Map<String, Object> childrenData = new LinkedHashMap<String, Object>();
        List<Element> children = el.elements();

        String name;
        for (Element child : children) {
            name = child.getName();
            // Attribute maps are keyed by name alone, so among repeated siblings the last one that
            // has attributes decides the stored attribute map.
            if (child.attributes().size() > 0) {
                childrenData.put(name + XmlUtils.ATTRIBUTE, parseAttributes(child.attributes()));
            }
            // The first occurrence of a name stores a child map, or the text for a leaf; a second
            // occurrence turns the entry into a list [first, second], and later ones are appended.
            // For example, three BRANCH children give BRANCH -> a list of three maps.
            Object obj = childrenData.get(name);
            if (obj == null) {
                if (child.elements().size() > 0) {
                    childrenData.put(name, getChildrenData(child));
                } else {
                    childrenData.put(name, child.getText());
                }
            } else if (obj != null) {
                if (obj instanceof List) {
                    ((List<Map<String, Object>>) obj).add(getChildrenData(child));
                } else {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    list.add((Map<String, Object>) obj);
                    list.add(getChildrenData(child));
                    childrenData.put(name, list);
                }
            }
        }
        return childrenData;
    }

    /**
     * 解析属性内容
     * 
     * @param list 待解析的属性列表
     * @return 解析后的属性的map
     */
    private static Map<String, String> parseAttributes(List<Attribute> list) {
        // A HashMap, so the document's attribute order is not kept when the map is written back
        // out.
        Map<String, String> ats = new HashMap<String, String>();
        for (int i = 0; i < list.size(); i++) {
            ats.put(list.get(i).getName(), list.get(i).getText());
        }
        return ats;
    }
}
