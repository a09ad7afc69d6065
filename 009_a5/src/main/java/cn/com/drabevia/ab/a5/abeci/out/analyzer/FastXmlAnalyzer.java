/*
 * Maps XML messages to and from the analyzer's nested context maps, using a StAX reader for
 * parsing and an Axiom element tree held by XmlAnalyzerHelper for building. init reads the
 * configuration and creates the helper, so it must run before setData, parse or build. Automatic
 * mode streams the whole document into maps keyed by element name. Manual mode positions the
 * helper on the document element and reads each category, field and loop from it, tracking nesting
 * in depth and the loop flag. Building opens the root element, emits text, attributes and
 * namespaces into it, and exportMessageData serializes the result.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.config.CategoryConfig;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.out.analyzer.ext.LoopSizeList;
import cn.com.drabevia.ab.a5.abeci.out.analyzer.ext.LoopSizeMap;
import cn.com.drabevia.ab.a5.abeci.util.OgnlHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML快速报文解析器
 */
public class FastXmlAnalyzer extends BaseAnalyzer {
    private static final Log logger = LogFactory.getLog(FastXmlAnalyzer.class);

    /**
     * 快速解析XML构建器
     */
    static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    static {
        // 禁止解析外部实体
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }
    /**
     * 快速构建XML构建器
     */
    static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
    public static byte[] header = { 0x3c, 0x3f, 0x78, 0x6d, 0x6c, 0x20, 0x76, 0x65, 0x72, 0x73, 0x69, 0x6f, 0x6e,
            0x3d, 0x22, 0x31, 0x2e, 0x30, 0x22, 0x20, 0x65, 0x6e, 0x63, 0x6f, 0x64, 0x69, 0x6e, 0x67, 0x3d, 0x22, 0x55,
            0x54, 0x46, 0x2d, 0x38, 0x22, 0x3f, 0x3e };

    /**
     * Accepted values of a field's "类型" parameter; parseField and buildField compare them with
     * equals, so the config text must match exactly.
     */
    private static final String XML_TYPE_VALUE = "值";
    private static final String XML_TYPE_ATTRIBUTE = "属性";
    private static final String XML_TYPE_NAMESPACE = "名空间";
    private static final String XML_TYPE_CDATA = "CDATA";

    // 这两个是临时缓存节点信息用的，在解析过程后这两个不存在
    private static final String G_PARENT_MAP = "T_SOAP_ANALYZER_PARENT_MAP";
    private static final String G_XML_PATH = "T_SOAP_XML_PATH";

    /**
     * The config default is "/Envelope". build strips one leading slash to get the element name,
     * and debug logging in parseReader rewrites this field to the text after its first slash.
     */
    private String rootPath = "Envelope"; // 根路径
    private String fieldValueVar = "value"; // 字段值变量名
    private String encoding = "UTF-8"; // 编码
    /**
     * Only "自动拆包" and "手动拆包" do anything in parse; any other value makes parse a no-op. A missing
     * or empty parameter falls back to "手动拆包".
     */
    private String parseMethod = "手动拆包"; // 拆包方式
    /**
     * Dotted element paths from the root, such as Envelope.Body.Item, whose maps parseReader
     * stores inside a list even when the element appears once. Each path is removed at its first
     * match, so it takes effect once per instance.
     */
    private List loopPaths = new ArrayList(); // 待循环结点

    /**
     * Attributes, namespaces and cached text of the element currently read in manual mode, as
     * returned by the helper; parseField looks its values up here.
     */
    private Map XMLElementContext; // XMLElement缓存

    private XmlAnalyzerHelper helper;
    /**
     * Current nesting level in manual parsing, passed to the helper and raised only while a
     * category's children are parsed.
     */
    private int depth;
    /**
     * Set by parseLoop while its children are parsed; parseCategory then appends a new map per
     * iteration instead of storing one nested map.
     */
    private boolean loop;

    /**
     * Reads each parameter, replacing a missing or empty one with its default, then creates the
     * helper that every later call depends on.
     */
    public void init() {
        encoding = this.getConfig().getParameter("编码");
        if (encoding == null || encoding.equals("")) {
            encoding = "UTF-8";
        }

        rootPath = this.getConfig().getParameter("根路径");
        if (rootPath == null || rootPath.equals("")) {
            rootPath = "/Envelope";
        }

        fieldValueVar = this.getConfig().getParameter("字段值变量");
        if (fieldValueVar == null || fieldValueVar.equals("")) {
            fieldValueVar = "value";
        }

        String loopVar = this.getConfig().getParameter("循环结点");
        if (loopVar != null && !loopVar.equals("")) {
            // Entries are split on commas without trimming, so in "a.b, a.c" the second path keeps
            // a leading space and will not equal any built path.
            String[] paths = loopVar.split(",");
            for (int i = 0; i < paths.length; i++) {
                loopPaths.add(paths[i]);
            }
        }

        parseMethod = this.getConfig().getParameter("拆包方式");
        if (parseMethod == null || parseMethod.equals("")) {
            parseMethod = "手动拆包";
        }

        if (logger.isDebugEnabled()) {
            logger.debug("XML快速报文解析器 @ 编码:" + encoding);
            logger.debug("XML快速报文解析器 @ 根路径:" + rootPath);
            logger.debug("XML快速报文解析器 @ 字段值变量:" + fieldValueVar);
            logger.debug("XML快速报文解析器 @ 循环结点:" + loopVar);
            logger.debug("XML快速报文解析器 @ 拆包方式:" + parseMethod);
        }

        // The helper stores element text under the same variable name that parseField and
        // parseReader use.
        helper = new XmlAnalyzerHelper();
        helper.setValueVarName(fieldValueVar);

    }

    /**
     * Automatic mode reads the bytes given to setData. Manual mode installs the document element's
     * map as the element context and then runs the base parse against it.
     */
    public void parse() throws Exception {
        if ("自动拆包".equals(parseMethod)) {
            parseAutoly(helper.getData());
        }
        if ("手动拆包".equals(parseMethod)) {
            helper.initReader(encoding);
            try {
                Map rootCache = helper.tryReadDocumentElement();
                this.setXMLElementContext(rootCache);
                super.parse();
            } catch (Exception e) {
                throw e;
            } finally {
                // Closing in finally releases the reader even when a missing element or field
                // makes an exception escape.
                helper.close();
            }
        }

    }

    /**
     * Descends into the child element with the category's name, gives it its own map in the node
     * context and parses the children there. Afterwards it restores both the node map and the
     * element context. depth is raised only around the children, so nested helper calls see the
     * deeper level and rollToParentElement sees the original one.
     */
    public void parseCategory(CategoryConfig config) throws Exception {
        String name = config.getName();

        Map oldXmlMap = this.XMLElementContext;
        Map oldContext = context.getNodeMap();

        if (!loop) {
            // Index 0 asks the helper for the element of that name at the current depth. A null
            // result means it is absent, which is an error in manual mode.
            Map context = helper.rollToElement(name, 0, depth);
            if (context == null) {
                throw new Exception("XML快速解析器@ 解析出错，元素[" + name + "]不存在");
            }
            Map newContext = new HashMap();
            oldContext.put(name, newContext);
            this.setXMLElementContext(context);
            this.context.setNodeMap(newContext);
            this.setContext(this.context);

            depth++;
            parseConfigs(config.getConfigs());
            depth--;

            helper.rollToParentElement(depth);
            this.context.setNodeMap(oldContext);
            this.setContext(this.context);
            this.setXMLElementContext(oldXmlMap);
        } else {
            // In loop mode every iteration appends a map to one list stored under the category
            // name. Nested categories reached while the flag is still set also take this branch.
            List list = (List) oldContext.get(name);
            if (list == null) {
                list = new ArrayList();
                oldContext.put(name, list);
            }

            Map newCtx = new HashMap();
            list.add(newCtx);
            context.setNodeMap(newCtx);
            this.setContext(context);

            // The index is the list size after the add: 1 in the first iteration and 2 in the
            // second, so it grows by one per iteration.
            Map xmlCtx = helper.rollToElement(name, list.size(), depth);
            if (xmlCtx == null) {
                throw new Exception("XML快速解析器@ 循环元素 " + name + "[" + list.size() + "]不存在");
            }

            this.setXMLElementContext(xmlCtx);

            depth++;
            parseConfigs(config.getConfigs());
            depth--;

            helper.rollToParentElement(depth);
            context.setNodeMap(oldContext);
            this.setContext(context);
            this.setXMLElementContext(oldXmlMap);
        }
    }

    /**
     * Takes one value from the current element according to the field's type and runs the field's
     * processing methods on its bytes. It then converts and stores the value in the node context,
     * verifies it, and analyses any sub-message from the processed bytes.
     */
    public void parseField(FieldConfig field) throws Exception {

        String cacheValue = (String) this.XMLElementContext.get(fieldValueVar);
        String type = field.getParameter("类型");
        String value = null;
        String varName = field.getName();

        // Text and CDATA fields use the text cached in the element context and read from the
        // helper only when none is cached. They are stored under the value variable name, not the
        // field name, so an element holds a single text value.
        if (XML_TYPE_VALUE.equals(type)) {
            value = cacheValue != null ? cacheValue : helper.tryReadElementText(false, depth);
            if (value == null) {
                throw new Exception("XML快速解析器@ 解析出错，元素值[" + field.getName() + "]不存在");
            }
            varName = this.fieldValueVar;
        }

        // Attributes and namespaces are looked up by field name in the element context; for
        // example, a field named id reads the id attribute.
        if (XML_TYPE_ATTRIBUTE.equals(type)) {
            value = (String) this.XMLElementContext.get(field.getName());
            if (value == null) {
                throw new Exception("XML快速解析器@ 解析出错，元素属性[" + field.getName() + "]不存在");
            }
        }

        if (XML_TYPE_CDATA.equals(type)) {
            value = cacheValue != null ? cacheValue : helper.tryReadElementText(true, depth);
            if (value == null) {
                throw new Exception("XML快速解析器@ 解析出错，元素CDATA[" + field.getName() + "]不存在");
            }
            varName = this.fieldValueVar;
        }

        if (XML_TYPE_NAMESPACE.equals(type)) {
            value = (String) this.XMLElementContext.get(field.getName());
            if (value == null) {
                throw new Exception("XML快速解析器@ 解析出错，元素命名空间[" + field.getName() + "]不存在");
            }
        }

        byte[] byField = value.getBytes(getEncoding());
        String dataType = field.getFieldType(); // 数据类型
        String catalog = field.getFieldCatalog(); // 数据类别

        // 重置上下文环境-实现字段分类存储
        Map ctx = null;
        // Fields with no catalog, or with "default", go straight into the node map. Any other
        // catalog, such as head, gets a sub-map under that key, created on first use and shared by
        // later fields with the same catalog.
        if (catalog == null || catalog.equals("") || catalog.equals("default")) {
            ctx = this.context.getNodeMap();
        } else {
            ctx = (Map) this.context.getNodeMap().get(catalog);
            if (ctx == null) {
                ctx = new HashMap();
                this.context.getNodeMap().put(catalog, ctx);
            }
        }

        // 处理字段
        byField = invokeMethods(field, byField, 0);
        log(logger, field, field.getName(), byField, false);

        // 提取字段值
        try {
            ctx.put(varName, convertDataType(dataType, byField, this.getEncoding()));
        } catch (Exception e) {
            throw new Exception("转换字段'" + field.getName() + "'值[" + new String(byField) + "]类型异常", e);
        }

        // 字段校验
        invokeVerify(field, byField);

        // 分析子报文
        if (field.hasSubMessage()) {
            analyseMessage(byField, field.getSubMessage());
        }
    }

    /**
     * Evaluates the count expression against the global context and parses the loop's children
     * that many times. Before each pass it publishes the index 0 to n-1 under the loop variable. A
     * count of zero or less runs no pass and creates no list.
     */
    public void parseLoop(LoopConfig loop) throws Exception {
        String loopTime = loop.getCountExp(); // 获取循环次数
        if (logger.isDebugEnabled()) {
            logger.debug("循环报文 @ 拆包,循环次数: " + loopTime);
        }

        int nLoopTime; // 循环次数
        Object result = OgnlHelper.parseExpressionResult(globalContext, loopTime); // 取循环次数

        // A string or byte array must hold a decimal integer; for example, "3" gives three passes.
        // Any other text makes parseInt throw NumberFormatException.
        if (result instanceof String) {
            nLoopTime = Integer.parseInt((String) result);
        } else if (result instanceof Integer) {
            nLoopTime = ((Integer) result).intValue();
        } else if (result instanceof byte[]) {
            nLoopTime = Integer.parseInt(new String((byte[]) result));
        } else {
            throw new IllegalArgumentException("循环次数必须是数字, 目前=" + result);
        }

        String sLoopVarName = loop.getLoopVarName(); // 获取变量名
        if (logger.isDebugEnabled()) {
            logger.debug("循环报文 @ 拆包,循环变量名: " + sLoopVarName);
        }
        for (int i = 0; i < nLoopTime; i++) {
            globalContext.put(sLoopVarName, new Integer(i)); // 记录index
            this.loop = true; // 是循环解析
            parseConfigs(loop.getConfigs()); // 调用子标签解析
            this.loop = false; // 非循环解析
        }
    }

    /**
     * Dropping a leading slash makes "/Envelope" and "Envelope" both build a root element named
     * Envelope; an empty rootPath is passed through unchanged.
     */
    public void build() throws Exception {
        String docElementName = rootPath.length() > 0 && rootPath.charAt(0) == '/' ? rootPath.substring(1) : rootPath;
        helper.buildDocElement(docElementName);
        super.build();
    }

    public void buildCategory(CategoryConfig config) throws Exception {

        String name = config.getName();
        // Opening the element before the base call and rolling back after it puts the category's
        // fields inside this element and later siblings beside it.
        helper.buildElement(name); // 构建元素
        super.buildCategory(config);
        helper.rollToBuildParent(); // 合并子元素
    }

    /**
     * Evaluates the field's expression, or builds its sub-message, then processes and verifies the
     * bytes. It writes the decoded string as element text, an attribute or a namespace, depending
     * on the field's type.
     */
    public void buildField(FieldConfig field) throws Exception {

        // 数据拼包类型
        String packType = field.getParameter("数据拼包类型");
        // In "选送" mode a null or empty value skips the field without error. Otherwise only null is
        // rejected, and an empty string is written.
        boolean ignoreNull = false;
        if ("选送".equals(packType))
            ignoreNull = true;

        // 要处理的表达式
        String packExpr = field.getExpr();

        byte[] byData = null;

        // Sub-message bytes bypass the null and empty checks.
        if (field.hasSubMessage()) {
            byData = buildMessage(field.getSubMessage()); // 构建子报文
        } else {

            Object exprValue = getExpressValue(packExpr, field);

            if (ignoreNull) {
                // 选送模式可忽略null的支持
                String strValue = getString(exprValue, getEncoding()); // 转换为字串-判空
                if (strValue == null || strValue.length() == 0) {
                    if (ignoreNull) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("拼包 @ " + field.getName() + "值为空，忽略");
                        }
                        return;
                    } else {
                        throw new Exception("SOAP报文组件 @ 拼包异常,字段" + field.getName() + "的值为null");
                    }
                }
            } else {
                if (exprValue == null)
                    throw new Exception("SOAP报文组件 @ 拼包异常,字段" + field.getName() + "的值为null");
            }

            // 转字节数组
            byData = getBytes(exprValue, this.getEncoding());
        }

        // 处理字段
        byData = invokeMethods(field, byData, 0);

        // 字段校验
        invokeVerify(field, byData);

        // 日志
        String ret = new String(byData, this.getEncoding());
        log(logger, field, field.getName(), ret, true);

        // 获取字段配置
        String type = field.getParameter("类型");

        // A missing or empty type is handled like a value field, so plain fields become element
        // text.
        if (XML_TYPE_VALUE.equals(type) || XML_TYPE_CDATA.equals(type) || type == null || type.equals("")) {
            boolean isCDATA = XML_TYPE_CDATA.equals(type);
            String nmspace = field.getParameter("名空间");
            helper.buildText(ret, isCDATA, nmspace);
        } else if (XML_TYPE_ATTRIBUTE.equals(type)) {
            String nmspace = field.getParameter("名空间");
            helper.buildAttribute(field.getName(), ret, nmspace);
        } else if (XML_TYPE_NAMESPACE.equals(type)) {
            helper.buildNamespace(ret, field.getName());
        } else {
            throw new Exception("XML快速报文解析组件 @ 字段'" + field.getName() + "'的类型:[" + type + "]不支持");
        }

    }

    /**
     * Both parse modes read these bytes back from the helper, so init must have run first.
     */
    public void setData(byte[] data) throws Exception {
        helper.setData(data);
    }

    /**
     * 自动拆包
     * 
     * @param data
     * @throws Exception
     */
    public void parseAutoly(byte[] data) throws Exception {
        // The reader decodes with the configured encoding. Only the byte stream is closed here;
        // parseReader closes the reader itself.
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        try {
            XMLStreamReader reader = inputFactory.createXMLStreamReader(input, encoding);
            parseReader(reader);
        } finally {
            input.close();
        }
    }

    /**
     * 解析读取器
     * 
     * @param reader
     * @throws Exception
     */
    public void parseReader(XMLStreamReader reader) throws Exception {

        // parentMap starts at the context node map and is where the next start element is stored;
        // currentMap receives attributes and text. Both move down on START_ELEMENT and back up on
        // END_ELEMENT.
        Map parentMap;
        Map currentMap = null;

        int event;
        StringBuffer textBuf = new StringBuffer();
        try {
            event = reader.getEventType();
            parentMap = this.getContext().getNodeMap();
            // The root element always gets a fresh entry, replacing any map already stored under
            // that name.
            boolean isFrist = true;

            while (true) {
                // Clearing on every non-text event means only consecutive text and CDATA events
                // are joined.
                if (event != XMLStreamConstants.CHARACTERS && event != XMLStreamConstants.CDATA)
                    textBuf.setLength(0);
                switch (event) {
                    case XMLStreamConstants.START_ELEMENT: {
                        String name = reader.getName().getLocalPart();

                        // 构建当前元素
                        currentMap = new LoopSizeMap();
                        currentMap.put(G_PARENT_MAP, parentMap);
                        Object oldContext = parentMap.get(name);

                        // A repeated name under the same parent turns the earlier map into a
                        // two-element list, and later repeats are appended to it. The new map then
                        // becomes the parent for its own children.
                        if (oldContext != null && !isFrist) {
                            // 同名元素重复出现时转为列表保存
                            if (oldContext instanceof Map) {
                                List list = new LoopSizeList();
                                list.add(0, oldContext);
                                list.add(1, currentMap);
                                parentMap.put(name, list);
                                parentMap = currentMap;
                            } else {
                                List list = (List) oldContext;
                                list.add(list.size(), currentMap);
                                parentMap = currentMap;
                            }

                        } else {
                            // Paths are dotted from the root name, for example Envelope, then
                            // Envelope.Body, then Envelope.Body.Item.
                            String path = "";
                            if (isFrist) {
                                path = name;
                                currentMap.put(G_XML_PATH, path);
                            } else {
                                path = parentMap.get(G_XML_PATH) + "." + name;
                                currentMap.put(G_XML_PATH, path);
                            }

                            // A configured loop path is stored as a one-element list, so callers
                            // get list form even when the element appears only once.
                            boolean isloop = loopPaths.contains(path);
                            if (isloop) {
                                loopPaths.remove(path);
                                List list = new LoopSizeList();
                                list.add(0, currentMap);
                                parentMap.put(name, list);
                                parentMap = currentMap;

                            } else {
                                parentMap.put(name, currentMap);
                                parentMap = currentMap;
                            }
                        }

                        isFrist = false;

                        // 填充属性
                        int attrCount = reader.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            String attrName = reader.getAttributeName(i).getLocalPart();
                            String attrValue = reader.getAttributeValue(i);
                            currentMap.put(attrName, attrValue);
                        }

                        // 填充名空间
                        int nsCount = reader.getNamespaceCount();
                        for (int i = 0; i < nsCount; i++) {
                            String nmprefix = reader.getNamespacePrefix(i);
                            String nmValue = reader.getNamespaceURI(i);
                            // A null prefix is the default namespace and is stored under xmlns.
                            if (nmprefix == null)
                                nmprefix = "xmlns";
                            currentMap.put(nmprefix, nmValue);
                        }

                        // 初始化值
                        currentMap.put(this.fieldValueVar, "");

                        break;
                    }
                    // Removing the parent link makes the parent the target for the next element
                    // and leaves no back-reference in the finished tree.
                    case XMLStreamConstants.END_ELEMENT: {

                        parentMap = (Map) currentMap.remove(G_PARENT_MAP);

                        currentMap.remove(G_XML_PATH);
                        currentMap = parentMap;
                        break;
                    }
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.CHARACTERS: {
                        String text = reader.getText();
                        if (text != null)
                            textBuf.append(text);
                        text = textBuf.toString().trim();

                        // Adjacent text events are joined; text split by child elements keeps
                        // only its last trimmed piece.
                        currentMap.put(this.fieldValueVar, text);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // hasNext is checked before next because StAX's next throws once the document has
                // ended.
                if (!reader.hasNext()) {
                    // 结束
                    break;
                }

                event = reader.next();
            }// end while
        } finally {
            // The reader is closed even on failure. The debug dump below then starts from the root
            // entry of the node map.
            reader.close();
            if (logger.isDebugEnabled()) {
                int index = rootPath.indexOf("/");
                // This rewrites the rootPath field, so "/Envelope" becomes "Envelope", and it
                // happens only when debug logging is on.
                if (index >= 0)
                    rootPath = rootPath.substring(index + 1);
                Object map = this.getContext().getNodeMap().get(rootPath);
                logmap(map, rootPath);
            }
        }
    }

    /**
     * Recursively logs each leaf entry as path.key=value, indexing list items as path[i]. Each
     * value is first passed through pwd, keyed by the element path for the text value and by the
     * entry's own key otherwise.
     */
    private void logmap(Object map, String path) {
        if (map instanceof Map) {
            Map current = (Map) map;
            // Dropping any leftover parent link keeps the recursion from climbing back up the
            // tree.
            current.remove(G_PARENT_MAP);

            Iterator iter = current.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry element = (Map.Entry) iter.next();
                if (element.getValue() instanceof Map) {
                    logmap(element.getValue(), path + "." + element.getKey());
                } else if (element.getValue() instanceof List) {
                    logmap(element.getValue(), path + "." + element.getKey());
                } else {
                    String sValue = null;
                    if (element.getKey().equals(this.fieldValueVar)) {
                        sValue = pwd(path, (String) element.getValue());
                    } else {
                        sValue = pwd((String) element.getKey(), (String) element.getValue());
                    }

                    StringBuffer buffer = new StringBuffer();
                    buffer.append("拆包 @ ").append(path).append(".").append(element.getKey()).append("=")
                            .append(sValue);
                    logger.debug(buffer.toString());
                }
            }

        } else if (map instanceof List) {
            List list = (List) map;
            for (int i = 0; i < list.size(); i++) {
                logmap(list.get(i), path + "[" + i + "]");
            }
        }
    }

    /**
     * Serializes the built root element with the configured encoding. The root element is null
     * unless build has run with a root path that matches the message config.
     */
    @Override
    public byte[] exportMessageData() throws Exception {

        OMElement element = helper.getDocElement();

        if (element == null)
            throw new Exception(
                    "SOAP报文解析器 @ 根路径配置可能不正确(以“/”开头)或与报文配置不匹配,根路径:" + rootPath);

        byte[] bt = null;
        ByteArrayOutputStream out = null;
        XMLStreamWriter writer = null;

        try {
            out = new ByteArrayOutputStream();
            writer = outputFactory.createXMLStreamWriter(out, encoding);
            // The declaration names the encoding used for the bytes.
            writer.writeStartDocument(encoding, "1.0");
            element.serialize(writer);
            // The flush pushes buffered output into the byte stream before toByteArray copies it.
            writer.flush();
            bt = out.toByteArray();
        } finally {

            // The writer is closed before the stream it writes to.
            if (writer != null)
                writer.close();

            if (out != null)
                out.close();
        }

        return bt;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getFieldValueVar() {
        return fieldValueVar;
    }

    public void setFieldValueVar(String fieldValueVar) {
        this.fieldValueVar = fieldValueVar;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getParseMethod() {
        return parseMethod;
    }

    public void setParseMethod(String parseMethod) {
        this.parseMethod = parseMethod;
    }

    public Map getXMLElementContext() {
        return XMLElementContext;
    }

    public void setXMLElementContext(Map elementContext) {
        XMLElementContext = elementContext;
    }

}
