/*
 * Builds tree-shaped XML from flat rows, where each String[] row holds an id at index 0, a name at
 * 1, a parent id at 2, and optionally a code at 3 and a value at 4. initDocument makes a CHILDS
 * element under ROOT for each row whose parent id is null or blank. appendChild then repeatedly
 * scans the whole list for rows whose parent id equals the current id and nests them as CHILD
 * elements. call creates the DOM document, has those methods fill it, and serialises it with a
 * Transformer into a UTF-8 string returned under "xml".
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p/><b>功能：</b>
 * <p>将指定Collection中的节点按照父子结构组成xml格式数据<p/>
 * <p>适合前台树控件调用</p>
 *
 */
@Logiclet(caption = "转换为树可直接调用的xml形式", 
          group = "Xml解析类组件/转换为树可直接调用的xml形式", 
          name = "ConvertToTreeXml", 
          level = Level.PLATFORM, 
          inArgs = {  
            @Parameter(caption = "转换后的arrayList", 
                       name = "arrayList",
                       required = false, 
                       description = "类型:List<String[]>"),
            @Parameter(caption = "是否显示id", 
                       name = "showId", 
                       editor = Editor.COMBO, 
                       editorArgs = "true,false",
                       required = false, 
                       description = "类型:String，可选\"true\",\"false\"")
          }, 
          outArgs = @Parameter(caption = "输出的xml字符串", 
                               name = "xml",
                               required = false,
                               description = "类型:String，返回的结果"),
          out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class ConvertToTreeXml implements ILogiclet {
    
    // Argument keys read from the input map and written to the output map.
    private static final String ARRAY_LIST = "arrayList";
    
    private static final String SHOWID = "showId";
    
    private static final String XML = "xml";
    
    // Element names: ROOT is the document element, CHILDS marks a top-level node and CHILD marks
    // any nested node.
    private static final String ROOT = "ROOT";
    
    private static final String CHILDS = "CHILDS";
    
    private static final String CHILD = "CHILD";
    
    // Attribute names set on every CHILDS and CHILD element.
    private static final String ID = "ID";
    
    private static final String CODE = "CODE";
    
    private static final String NAME = "NAME";
    
    private static final String VALUE = "VALUE";
    
    // Text used as the NAME prefix when showId is on and a row has no code.
    private static final String NULL = "null";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        
        List<String[]> arrayList = null;
        
        boolean showId = false;
        
        try {
            arrayList = (List<String[]>) inArgMap.get(ARRAY_LIST);
            // Only the String "true" turns the flag on; a Boolean TRUE or any other value leaves
            // it false.
            showId = "true".equals(inArgMap.get(SHOWID));
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // An empty list is rejected just like a missing one, so initDocument always has at least
        // one row to place.
        if (arrayList == null || arrayList.isEmpty()) {
            callback.handleException(new NullPointerException("arrayList为空"));
            return;
        }
        String xml = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        // 创建xml文档构造器
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            callback.handleException(e);
            return;
        }
        Document document = builder.newDocument();
        // 通过数据构建document
        initDocument(document, arrayList, showId);
        // 创建对xml文档的改变器
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
            callback.handleException(e);
            return;
        }
        // Declares UTF-8 in the output header; the bytes are decoded with the same charset below,
        // so the string matches its declaration.
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            transformer.transform(new DOMSource(document), new StreamResult(bos));
            xml = bos.toString("UTF-8");
        } catch (TransformerException | UnsupportedEncodingException e) {
            callback.handleException(e);
            return;
        }
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(XML, xml);
        ProcessResult pr = new ProcessResult("success",outArgMap);
        callback.call(pr);
    }
    
    private void initDocument(Document document,List<String[]> arrayList, boolean showId) {
        Element rootElement = document.createElement(ROOT);
        rootElement.setAttribute("caption", "");
        document.appendChild(rootElement);
        for (int i = 0; i < arrayList.size(); i++) {
            String[] current = arrayList.get(i);
            int length = current.length;
            // Index 2 is read unconditionally, so every row must have at least three elements.
            String parentId = current[2];
         // 存储当前节点
            String currentId = current[0];
            // 只有无父节点的记录作为顶层节点
            if (parentId != null && isEnable(parentId.trim())) {
                // Rows with a non-blank parent id are left for appendChild; if no row carries that
                // id, they never appear in the output.
                continue;
            }
            Element childElement = document.createElement(CHILDS);
            childElement.setAttribute(ID, currentId);
            // As in the child branch, CODE is skipped when current[3] is null.
            if (length > 3 && current[3] != null) {
                childElement.setAttribute(CODE, current[3]);
            }
            if (showId) {
                String prefix = NULL;
                if (length > 3 && current[3] != null) {
                    prefix = current[3];
                }
                if (current[1] == null) {
                    // Writes "null" back into the caller's row, so the input list is changed when
                    // showId is on.
                    current[1] = NULL;
                }
                // For example, the row {"1", "Sales", "", "A01"} gives NAME "A01-Sales", and the
                // same row without a code gives "null-Sales".
                childElement.setAttribute(NAME, prefix + "-" + current[1]);
            }else {
                childElement.setAttribute(NAME, current[1]);
            }
            if (length > 4) {
                childElement.setAttribute(VALUE, current[4]);
            }
            rootElement.appendChild(childElement);
            // 剩下的记录
            appendChild(document, childElement, currentId, arrayList, showId);
        }
    }

    // True only for a non-null string that is not blank after trimming.
    private boolean isEnable(String str) {
        return (str != null && !("".equals(str.trim())));
    }
    
    // Each call scans the whole list, so there is one full pass per node. Ids must not form a
    // cycle reachable from a top-level row, or the recursion never ends. A row is nested under
    // every element whose id matches its parent id.
    private void appendChild(Document document, Element parentElement, String currentId, List<String[]> arrayList,boolean showId) {
        for (int i = 0; i < arrayList.size(); i++) {
            String[] current = arrayList.get(i);
            int length = current.length;
            String parentCode = current[2];
            // Unlike the top-level check, the parent id is compared exactly without trimming, so a
            // parent id of " 1" is neither top-level nor matched to the row with id "1".
            if (parentCode == null || !parentCode.equals(currentId)) {
                continue;
            }
            Element childElement = document.createElement(CHILD);
            childElement.setAttribute(ID, current[0]);
            if (length > 3 && current[3] != null) {
                childElement.setAttribute(CODE, current[3]);
            }
            if (showId) {
                String prefix = NULL;
                if (length > 3 && current[3] != null) {
                    prefix = current[3];
                }
                // A null name becomes "null" here through string concatenation, without changing
                // the row.
                childElement.setAttribute(NAME, prefix + "-" + current[1]);
                //检查父元素的枚举名是否需要更新
                String parentName = parentElement.getAttribute(NAME);
                // Once a node gets a child, a "null-" or "-" prefix is stripped from its NAME:
                // "null-Sales" becomes "Sales", while "A01-Sales" is kept. Leaf nodes without a
                // code keep their "null-" prefix.
                int index = parentName.indexOf("-");
                if(index > -1){
                    String front = parentName.substring(0, index);
                    if(front == null || "".equals(front) || NULL.equals(front)){
                        parentElement.setAttribute(NAME, parentName.substring(index+1));
                    }
                }
            }else {
                childElement.setAttribute(NAME, current[1]);
            }
            if (length > 4) {
                childElement.setAttribute(VALUE, current[4]);
            }
            parentElement.appendChild(childElement);
            // 剩下的记录
            appendChild(document, childElement, current[0], arrayList, showId);
        }
    }
}
