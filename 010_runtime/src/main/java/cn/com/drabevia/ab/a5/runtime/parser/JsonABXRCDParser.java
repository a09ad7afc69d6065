/*
 * Builds an ABXRCD from a JSON stream, keeping the caller's path and the document's type, configID
 * and meta. It also offers saveRespModel, which walks an XModel tree into a nested name map, the
 * same walk JsonCSDParser uses for response models.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.csd.XModel;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;
import cn.com.drabevia.ab.abx.rcd.ABXRCD;
import cn.com.drabevia.ab.abx.rcd.Meta;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json字符串转化为ABXRCD
 */
@Parser(documentClass = ABXRCD.class, type = ParserType.JSON)
public class JsonABXRCDParser implements IDocumentParser<ABXRCD> {

  @Override
  public ABXRCD parse(String path, InputStream in) throws IOException {

    // 读Inputstream为JsonString
    String jsonString = FileStreamUtil.readJsonString(in);

    // 解析JsonString为JsonObject
    JSONObject rcdObject = JSON.parseObject(jsonString);

    // 解析JsonObject为ABXRCD
    ABXRCD rcd = new ABXRCD();
    // The path comes from the caller, not from the JSON, so the record remembers where it was
    // loaded from.
    rcd.setPath(path);
    rcd.setType(rcdObject.getString("type"));
    rcd.setConfigID(rcdObject.getString("configID"));
    // meta is bound to Meta by field names; a missing meta key leaves it null.
    rcd.setMeta(rcdObject.getObject("meta", Meta.class));

    return rcd;
  }

  /**
   * Fills map with one empty-string entry per ade name of the model, then one entry per child
   * model whose value is a one-element list holding the child's own map, built recursively.
   * Example: model A with ades x, y and child B with ade z gives {x:"", y:"", B:[{z:""}]}.
   */
  public void saveRespModel(XModel xModel, Map<String, Object> map) {

    List<String> adeNameList = xModel.getDnc().getAdeNameList();

    // 1、保存该模型中直接相关的所有ade
    for (int i = 0; i < adeNameList.size(); i++) {

      map.put(adeNameList.get(i), "");
    }

    // A null child list ends the recursion at this level.
    if (xModel.getXmList() != null) {// 2、遍历该模型所包含的子模型

      List<XModel> xmList = xModel.getXmList();

      for (int j = 0; j < xmList.size(); j++) {

        List<Map<String, Object>> element = new ArrayList<Map<String, Object>>();
        Map<String, Object> subModelMap = new HashMap<String, Object>();
        element.add(subModelMap);
        saveRespModel(xmList.get(j), subModelMap);
        // Children sharing a name overwrite each other's entry, as do a child and an ade with the
        // same name.
        map.put(xmList.get(j).getName(), element);
      }

    }

  }


}
