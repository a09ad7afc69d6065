/*
 * Reads an atomic data entry definition from JSON: first its scalar attributes, then an ordered
 * list of methods, each with a class name, a function name and ordered string parameters. The
 * resulting AtomicDataEntry holds the methods in the order they appear in the document.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.ade.ADEMethod;
import cn.com.drabevia.ab.a5.runtime.ade.AtomicDataEntry;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析ADE
 */
@Parser(documentClass = AtomicDataEntry.class, type = ParserType.JSON)
public class JsonADEParse implements IDocumentParser<AtomicDataEntry> {

  @Override
  public AtomicDataEntry parse(String name, InputStream in) throws IOException {

    // 读Inputstream为JsonString
    String jsonString = FileStreamUtil.readJsonString(in);

    // 解析JsonString为JsonObject
    JSONObject adeObject = JSON.parseObject(jsonString);

    // 解析JsonObject为AtomicDataEntry
    AtomicDataEntry ade = new AtomicDataEntry();
    ade.setCaption(adeObject.getString("caption"));  // 设置ade别名
    ade.setDescription(adeObject.getString("description"));  // 设置ade描述
    ade.setParent(adeObject.getString("extend"));  // 设置ade继承关系
    ade.setDefaultValue(adeObject.getString("defaultValue"));  // 设置ade默认值
    // getBooleanValue gives false when requisite is absent or null, so entries are optional unless
    // marked.
    ade.setRequisite(adeObject.getBooleanValue("requisite"));  // 设置ade是否必须

    // 遍历按顺序保存ade的Method
    JSONArray array = adeObject.getJSONArray("Method");
    // With no Method array the entry simply has no methods; otherwise forEach visits elements in
    // list order, which keeps method order.
    if (array != null) {
    array.stream().forEach(sub -> {
      // Elements that are not JSON objects, such as plain strings or nulls, are skipped without
      // error.
      if (sub instanceof JSONObject) {
        JSONObject methodObject = (JSONObject) sub;
        ADEMethod method = new ADEMethod();
        method.setClassName(methodObject.getString("className"));  // 设置method类名
        method.setFuncName(methodObject.getString("funcName"));  // 设置method函数名
        // 遍历按顺序保存method的参数
        JSONArray paraArray = methodObject.getJSONArray("Parameter");
        if (paraArray != null) {
          // Null parameters become empty strings and the rest their String.valueOf text, so [1,
          // null, "a"] gives "1", "", "a".
          paraArray.stream().forEach(para -> method.addParameter(para == null ? "" : String.valueOf(para)));  // 设置method参数
        }
        ade.addMethod(method);  // 保存method
      }
    });
    }

    return ade;
  }

}
