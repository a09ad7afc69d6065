/*
 * Builds a CloudServiceDefinition from JSON in four steps: caption and description, service
 * metadata, the request, then the response. Body entries of request and response are either ade
 * references, reduced to bare names in a DataNameCollection, or model references resolved as
 * XModel documents through the ResourceDocumentTable of the current Context, so parsing needs a
 * current Context holding that table. Inline request bean entries become AtomicDataEntry objects
 * built much as JsonADEParse does. For the response, three name maps on the definition get an
 * empty string per ade and, per model, a one-element list holding the nested map from
 * saveRespModel.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.ade.ADEMethod;
import cn.com.drabevia.ab.a5.runtime.ade.AtomicDataEntry;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csd.CSDRequest;
import cn.com.drabevia.ab.a5.runtime.csd.CSDResponse;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.csd.RequestHeader;
import cn.com.drabevia.ab.a5.runtime.csd.ServiceMetadata;
import cn.com.drabevia.ab.a5.runtime.csd.XModel;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Json字符串转化为CloudServiceDefinition
 */
@Parser(documentClass = CloudServiceDefinition.class, type = ParserType.JSON)
public class JsonCSDParser implements IDocumentParser<CloudServiceDefinition> {

  /**
   * Marks a body entry or bean key as an ade reference; it is also stripped to get the bare ade
   * name.
   */
  public static final String ADE_SUFFIX = ".ade";

  @Override
  public CloudServiceDefinition parse(String path, InputStream in) throws IOException {

    // 读Inputstream为JsonString
    String jsonString = FileStreamUtil.readJsonString(in);

    // 解析JsonString为JsonObject
    JSONObject csdObject = JSON.parseObject(jsonString);

    CloudServiceDefinition csd = new CloudServiceDefinition();
    csd.setPath(path);
    csd.setCaption(csdObject.getString("caption"));
    csd.setDescripsion(csdObject.getString("description"));

    ServiceMetadata sm = new ServiceMetadata();
    // serviceMetadata, request with its header, response and both body arrays must be present,
    // since their values are used without null checks.
    JSONObject smObject = csdObject.getJSONObject("serviceMetadata");
    sm.setUrlPattern(smObject.getString("urlPattern"));
    sm.setServiceName(smObject.getString("serviceName"));
    sm.setMethod(smObject.getString("method"));
    sm.setPermission(smObject.getString("permissions"));
    // The document's implement key supplies the lfc path, and permissions the permission string.
    sm.setLfcPath(smObject.getString("implement"));
    csd.setServiceMetadata(sm);

    CSDRequest request = new CSDRequest();
    JSONObject requestObject = csdObject.getJSONObject("request");
    request.setContentType(requestObject.getString("contentType"));
    JSONObject headerObject = requestObject.getJSONObject("header");
    RequestHeader requestHeader = new RequestHeader();
    requestHeader.setAcceptEncoding(headerObject.getString("Accept-Encoding"));
    request.setRequestHeader(requestHeader);

        DataNameCollection dncReq = new DataNameCollection();
        JSONArray reqBodyArray = requestObject.getJSONArray("body");
        for (int i = 0; i < reqBodyArray.size(); i++) {
            String data = reqBodyArray.get(i).toString();
            // Ade entries keep only the text after the last slash, minus the suffix:
            // "dir/sub/amount.ade" gives "amount".
            if (data != null && data.endsWith(ADE_SUFFIX)) {
                data = data.substring(data.lastIndexOf("/") + 1);
                String ade = data.replace(ADE_SUFFIX, "");
                dncReq.getAdeNameList().add(ade);
            } else {
                // Other entries are model paths cut just after the last "//", keeping one leading
                // slash: "proj//models/a" gives "/models/a"; with no "//", lastIndexOf is -1 and
                // the whole string is kept.
                data = data.substring(data.lastIndexOf("//") + 1);
                // The model is looked up by that trimmed path as an XModel document and added to
                // the request in body order.
                XModel xm = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(data, XModel.class);
                request.getXModels().add(xm);
            }
        }

        JSONObject reqBeanObject = requestObject.getJSONObject("bean");
        if (reqBeanObject != null) {
            // Each bean key names an ade and its value must be a JSON object, otherwise the cast
            // throws ClassCastException.
            for (Entry<String, Object> entry : reqBeanObject.entrySet()) {
                String key = entry.getKey();
                JSONObject adeObject = (JSONObject) entry.getValue();

                // Only default value, requisite flag and methods are read here; caption,
                // description and extend are not taken from bean entries.
                AtomicDataEntry ade = new AtomicDataEntry();
                ade.setDefaultValue(adeObject.getString("defaultValue"));  // 设置ade默认值
                ade.setRequisite(adeObject.getBooleanValue("requisite"));  // 设置ade是否必须

                // 遍历按顺序保存ade的Method
                JSONArray array = adeObject.getJSONArray("Method");
                if (array != null) {
                array.stream().forEach(sub -> {
                  if (sub instanceof JSONObject) {
                    JSONObject methodObject = (JSONObject) sub;
                    ADEMethod method = new ADEMethod();
                    method.setClassName(methodObject.getString("className"));  // 设置method类名
                    method.setFuncName(methodObject.getString("funcName"));  // 设置method函数名
                    // 遍历按顺序保存method的参数
                    JSONArray paraArray = methodObject.getJSONArray("Parameter");
                    if (paraArray != null) {
                      paraArray.stream().forEach(para -> method.addParameter(para == null ? "" : String.valueOf(para)));  // 设置method参数
                    }
                    ade.addMethod(method);  // 保存method
                  }
                });
                }

                // The key minus the suffix is both the ade's name and its mapping key, e.g.
                // "amount.ade" gives "amount".
                String name = key.replace(ADE_SUFFIX, "");
                ade.setName(name);
                request.addAdeMappping(name, ade);
            }
        }
        // Set after the loop so the collection holds every ade name from the request body.
        request.setDnc(dncReq);
        csd.setRequest(request);

    CSDResponse response = new CSDResponse();
    JSONObject responseObject = csdObject.getJSONObject("response");
    response.setContentType(responseObject.getString("contentType"));

    DataNameCollection dncResp = new DataNameCollection();
    JSONArray respBodyArray = responseObject.getJSONArray("body");
        for (int i = 0; i < respBodyArray.size(); i++) {
            String data = respBodyArray.get(i).toString();
            // Response ades go under their bare name with an empty string into all three response
            // maps, as well as into the response dnc.
            if (respBodyArray.get(i).toString().endsWith(ADE_SUFFIX)) {
                data = data.substring(data.lastIndexOf("/") + 1);
                String ade = data.replace(ADE_SUFFIX, "");
                csd.getRespDmMapXM().put(ade, "");
                csd.getRespDmMapAde().put(ade, "");
                csd.getRespDmMap().put(ade, "");

                dncResp.getAdeNameList().add(ade);
            } else {
                // Same trimming and lookup as for request models.
                data = data.substring(data.lastIndexOf("//") + 1);
                XModel xm = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(data, XModel.class);
                response.getXModels().add(xm);
            }
        }
        response.setDnc(dncResp);

        // Runs after the whole body is read, so every resolved model gets a map from
        // saveRespModel, stored in a one-element list under the model's name; a model named like
        // an ade replaces that ade's empty-string entry.
        for (int i = 0; i < response.getXModels().size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            XModel xModel = response.getXModels().get(i);
            saveRespModel(xModel, map);

            List<Map<String, Object>> element = new ArrayList<Map<String, Object>>();
            element.add(map);
            csd.getRespDmMapXM().put(xModel.getName(), element);
            // The same list instance is put into all three maps, so a change made through one map
            // shows in the others.
            csd.getRespDmMapAde().put(xModel.getName(), element);
            csd.getRespDmMap().put(xModel.getName(), element);
        }
        csd.setResponse(response);

        return csd;
    }

    /**
     * Recursively flattens a model into map: its own ade names map to empty strings, and each
     * child model's name maps to a one-element list holding the child's map. Example: model M with
     * ades a, b and child C with ade c yields {a:"", b:"", C:[{c:""}]}.
     */
    public void saveRespModel(XModel xModel, Map<String, Object> map) {

        List<String> adeNameList = xModel.getDnc().getAdeNameList();

        // 1、保存该模型中直接相关的所有ade
        for (int i = 0; i < adeNameList.size(); i++) {

            map.put(adeNameList.get(i), "");
        }

        // A null child list stops the recursion at this level.
        if (xModel.getXmList() != null) {// 2、遍历该模型所包含的子模型

            List<XModel> xmList = xModel.getXmList();

            for (int j = 0; j < xmList.size(); j++) {

                List<Map<String, Object>> element = new ArrayList<Map<String, Object>>();
                Map<String, Object> subModelMap = new HashMap<String, Object>();
                element.add(subModelMap);
                saveRespModel(xmList.get(j), subModelMap);
                // A later child with an existing name overwrites the earlier entry.
                map.put(xmList.get(j).getName(), element);
            }

        }

    }

}
