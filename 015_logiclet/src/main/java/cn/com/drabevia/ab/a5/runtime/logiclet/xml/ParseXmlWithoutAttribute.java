/*
 * Converts an XML string into nested HashMaps, ArrayLists and Strings while ignoring attributes,
 * and returns the result under "result". The call method checks the input and parses it with
 * dom4j. It then either stores a childless root's text directly, or hands the root's children to
 * the recursive parse, which fills a map with one list per element name. Input errors go to
 * callback.handleException. Parse errors are instead stored on the ProcessResult through
 * setThrowable, and that result is still passed to callback.call with no end set.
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

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@Logiclet(caption = "将不包含Attribute的XML解析成Map和List以及String嵌套的对象"
        , group = "Xml解析类组件/将不包含Attribute的XML解析成Map和List以及String嵌套的对象"
        , name = "ParseXmlWithoutAttribute"
        , level = Level.PLATFORM
        , inArgs = @Parameter(caption = "XML", name = "xml", required = false, description = "类型:String，其中若XML中带有\"\"号，则须转译。")
        , outArgs = @Parameter(caption = "结果", name = "result", required = false, description = "类型:Map和List以及String嵌套的对象")
        , out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class ParseXmlWithoutAttribute implements ILogiclet {

    /**
     * Fills result in place. Each child name maps to a list that holds a String for a childless
     * child, or a nested map for a child that has elements. For example, children
     * <a>x</a><a>y</a><b><c>z</c></b> give {a=[x, y], b=[{c=[z]}]}.
     */
    private void parse(Map<String, Object> result, List children) {
        for (Object eleObj : children) {
            Element ele = (Element) eleObj;
            String name = ele.getName();
            List values = (List) result.get(name);
            if (values == null) {
                values = new ArrayList<Object>();
                result.put(name, values);
            }
            List subChildren = ele.elements();
            // The text of an element that has child elements is dropped, as are all attributes.
            if (subChildren.isEmpty()) {
                String value = ele.getText();
                values.add(value);
            } else {
                Map<String, Object> subResult = new HashMap<String, Object>();
                parse(subResult, subChildren);
                values.add(subResult);
            }
        }
    }

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        ProcessResult pr = new ProcessResult();
        try {
            Object xmlObj = inArgMap.get("xml");
            // The null and type checks throw IllegalArgumentException, so both reach the
            // handleException clause below rather than the parse-error clause.
            if (xmlObj == null) {
                throw new IllegalArgumentException("ParseXmlWithoutAttribute组件入参xml不能为null");
            }
            if (!(xmlObj instanceof String)) {
                throw new IllegalArgumentException("ParseXmlWithoutAttribute组件入参xml的类型必须是字符串");
            }
            String xml = (String) xmlObj;

            SAXReader reader = new SAXReader();
            // external entities and DTDs are not loaded
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(xml));
            Element root = doc.getRootElement();

            Map<String, Object> result = new HashMap<String, Object>();
            List children = root.elements();
            // Unlike nested elements, a root without child elements maps straight to its text
            // rather than to a list: <r>x</r> gives {r=x}.
            if(children.isEmpty()){
                result.put(root.getName(), root.getText());
            }else{
                Map<String, Object> subResult = new HashMap<String, Object>();
                parse(subResult, children);
                result.put(root.getName(), subResult);
            }


            Map<String, Object> outArgMap = new HashMap<String, Object>();
            outArgMap.put("result", result);
            pr.setOutArgMap(outArgMap);
            pr.setEnd("success");

        } catch (DocumentException | SAXException e) {
            // A parse error is reported on the result rather than through handleException.
            // Execution then falls through to callback.call with no out-arg map and no end.
            pr.setThrowable(e);
        } catch (IllegalArgumentException e) {
            callback.handleException(e);
            return;
        }
        // Reached after a success or a parse error; the IllegalArgumentException path has already
        // returned.
        callback.call(pr);
    }
}
