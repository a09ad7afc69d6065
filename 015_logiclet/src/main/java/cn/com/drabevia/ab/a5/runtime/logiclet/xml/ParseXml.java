/*
 * Parses an XML string with dom4j and converts it into nested HashMaps, ArrayLists and Strings,
 * returned under "result". The call method checks the input and parses it. It then wraps the
 * recursive conversion of the root element in a one-entry map keyed by the root's name. Attributes
 * become String entries, child elements are grouped into lists by element name, and the text of an
 * element without child elements is kept under the key "_text_". Input and parse errors go to
 * callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@Logiclet(caption = "将XML解析成Map和List以及String嵌套的对象"
        , group = "Xml解析类组件/将XML解析成Map和List以及String嵌套的对象"
        , name = "ParseXml"
        , level = Level.PLATFORM
        , inArgs = @Parameter(caption = "XML", name = "xml", required = false, description = "类型:String，其中若XML中带有\"\"号，则须转译。")
        , outArgs = @Parameter(caption = "结果", name = "result", required = false, description = "类型:Map和List以及String嵌套的对象")
        , out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class ParseXml implements ILogiclet {

    /**
     * Recursion depth equals the element nesting depth. For example, <r
     * id="1"><a>x</a><a>y</a></r> gives {id=1, a=[{_text_=x}, {_text_=y}]}.
     */
    private static Object parse(Element currentEle) {
        Map<String, Object> currentResult = new HashMap<String, Object>();

        List attrs = currentEle.attributes();
        for (Object attrObj : attrs) {
            Attribute attr = (Attribute) attrObj;
            currentResult.put(attr.getName(), attr.getValue());
        }

        List children = currentEle.elements();
        // An element with no child elements keeps its text alongside any attributes. An element
        // with children has its own text dropped, because getText is not read in that branch.
        if (children.isEmpty()) {
            currentResult.put("_text_", currentEle.getText());
        } else {
            for (Object eleObj : children) {
                Element ele = (Element) eleObj;
                String key = ele.getName();
                Object value = parse(ele);

                // A list is created the first time a name is seen, so a name that occurs only once
                // still maps to a one-element list.
                List elements = (List) currentResult.get(key);
                if (elements == null) {
                    elements = new ArrayList<Object>();
                    currentResult.put(key, elements);
                }

                elements.add(value);
            }
        }

        return currentResult;
    }

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String xml = null;
        try {
            xml = (String) inArgMap.get("xml");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // An empty string passes this check and is left to the parser.
        if (xml == null) {
            callback.handleException(new NullPointerException("入参位空!"));
            return;
        }

        Document doc = null;
        try {
            SAXReader reader = new SAXReader();
            // external entities and DTDs are not loaded
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = reader.read(new StringReader(xml));
        } catch (DocumentException | SAXException e) {
            callback.handleException(e);
            return;
        }

        Element root = doc.getRootElement();
        Map<String, Object> result = new HashMap<String, Object>();
        // The root name is the only top-level key. With the example above, the result is {r={id=1,
        // a=[...]}}.
        result.put(root.getName(), parse(root));

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", result);
        ProcessResult pr = new ProcessResult();
        pr.setOutArgMap(outArgMap);
        pr.setEnd("success");
        callback.call(pr);
    }
}
