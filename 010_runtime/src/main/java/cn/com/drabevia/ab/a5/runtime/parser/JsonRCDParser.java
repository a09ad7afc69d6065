/*
 * Parses a JSON message configuration into a tree of config objects rooted in a MessageConfig.
 * parse reads the stream into a string, and loadMessage sets the message type and parameters.
 * loopMessage then walks the "children" array and hands each node to a load method chosen by its
 * nodeType; that method fills a new config, which is added to the parent. Loop, Category and Case
 * nodes recurse through loopMessage, and a Field with a "Message" attribute recurses through
 * loadMessage, so the config tree mirrors the JSON nesting.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.abeci.config.BaseConfig;
import cn.com.drabevia.ab.a5.abeci.config.CaseConfig;
import cn.com.drabevia.ab.a5.abeci.config.CategoryConfig;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.ImportConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.config.SwitchConfig;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * json格式的消息配置文件解析类
 *
 */
@Parser(documentClass = MessageConfig.class, type = ParserType.JSON)
public class JsonRCDParser implements IDocumentParser<MessageConfig> {

    /**
     * logger
     */
    private static final Log logger = LogFactory.getLog(JsonRCDParser.class);

    /**
     * @param path rcd uri
     * @param in   rcd输入流
     * @return MessageConfig rcd解析后的对象
     * @throws IOException
     * @see cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser#parse(java.lang.String, java.io.InputStream)
     */
    @Override
    public MessageConfig parse(String path, InputStream in) throws IOException {
        String jsonString = FileStreamUtil.readJsonString(in);
        JSONObject rcdObject = JSON.parseObject(jsonString);
        MessageConfig config = new MessageConfig();
        logger.debug("JsonRCDParser 开始解析文件，文件路径：" + path);
        loadMessage(config, rcdObject);
        return config;
    }


    /**
     * 遍历rcd配置节点，根据nodeType调用对应的加载方法
     *
     * @param config    用于存储rcd节点配置信息的config
     * @param nodeArray rcd配置视图
     */
    private void loopMessage(BaseConfig config, JSONArray nodeArray) {
        // A missing children array leaves the parent with no child configs.
        if (nodeArray == null) {
            return;
        }
        for (int i = 0; i < nodeArray.size(); i++) {
            // Each child is cast to JSONObject, so every array entry must be an object; children
            // are added in array order.
            JSONObject messageObject = (JSONObject) nodeArray.get(i);
            // nodeType is compared case-insensitively, and entries with an unknown or missing
            // nodeType are skipped without being added.
            if ("Field".equalsIgnoreCase(messageObject.getString("nodeType"))) {
                FieldConfig fieldConfig = new FieldConfig();
                loadField(fieldConfig, messageObject);
                config.addConfig(fieldConfig);
            } else if ("Loop".equalsIgnoreCase(messageObject.getString("nodeType"))) {
                LoopConfig loopConfig = new LoopConfig();
                loadLoop(loopConfig, messageObject);
                config.addConfig(loopConfig);
            } else if ("Switch".equalsIgnoreCase(messageObject.getString("nodeType"))) {
                SwitchConfig switchConfig = new SwitchConfig();
                loadSwitch(switchConfig, messageObject);
                config.addConfig(switchConfig);
            } else if ("Import".equalsIgnoreCase(messageObject.getString("nodeType"))) {
                ImportConfig importConfig = new ImportConfig();
                loadImport(importConfig, messageObject);
                config.addConfig(importConfig);
            } else if ("Category".equalsIgnoreCase(messageObject.getString("nodeType"))) {
                CategoryConfig category = new CategoryConfig();
                loadCategory(category, messageObject);
                config.addConfig(category);
            }
        }
    }


    /**
     * 将rcd配置文件的详细信息加载到messageConfig对象中
     *
     * @param config
     * @param rcdObject
     */
    private void loadMessage(MessageConfig config, JSONObject rcdObject) {
        // ClassName becomes the message type; the optional Parameter array supplies Name/Value
        // pairs.
        config.setMessageType(rcdObject.getString("ClassName"));
        if (rcdObject.containsKey("Parameter")) {
            JSONArray parameter = rcdObject.getJSONArray("Parameter");
            for (int i = 0; i < parameter.size(); i++) {
                JSONObject paraObject = (JSONObject) parameter.get(i);
                config.setParameter(paraObject.getString("Name"), paraObject.getString("Value"));
            }
        }
        // Both the root message and nested sub-messages read their children from this key.
        JSONArray nodeArray = rcdObject.getJSONArray("children");
        loopMessage(config, nodeArray);
    }

    /**
     * 将分组信息加载到CategoryConfig对象中
     *
     * @param config        存储分组信息的config
     * @param messageObject rcd json视图中的分组配置节点
     */
    private void loadCategory(CategoryConfig config, JSONObject messageObject) {
        // Every node type reads its settings from attribute.data, so both objects must be present.
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");
        config.setName(data.getString("Name"));
        config.setData(data.getString("data"));
        config.setExpr(data.getString("Expr"));

        JSONArray nodeArray = messageObject.getJSONArray("children");
        loopMessage(config, nodeArray);
    }

    /**
     * 将跳转配置文件的配置加载到ImportConfig对象中
     *
     * @param config        存储引用文件信息的config
     * @param messageObject rcd json视图中的import配置节点
     */
    private void loadImport(ImportConfig config, JSONObject messageObject) {
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");
        // Import nodes record only the referenced file and a name, and no children are read for
        // them.
        config.setImportFile(data.getString("ImportFileName"));
        config.setName(data.getString("ImportName"));
    }

    /**
     * 加载switch节点
     *
     * @param config        存储动态配置信息的对象
     * @param messageObject rcd json视图的动态配置节点
     */
    private void loadSwitch(SwitchConfig config, JSONObject messageObject) {
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");
        // Each entry in the optional Case array becomes a CaseConfig with a condition value. The
        // optional Default is added after all cases, so it is always last among the switch's
        // children.
        config.setConditionExp(data.getString("ConditionExp"));
        if (data.containsKey("Case")) {
            JSONArray caseArray = data.getJSONArray("Case");
            for(int i=0;i<caseArray.size();i++){
                CaseConfig caseConfig = new CaseConfig();
                loadCase(caseConfig, caseArray.getJSONObject(i), false);
                config.addConfig(caseConfig);
            }
        }
        if (data.containsKey("Default")) {
            CaseConfig caseConfig = new CaseConfig();
            loadCase(caseConfig, data.getJSONObject("Default"), true);
            config.addConfig(caseConfig);
        }
    }

    /**
     * 将单个case的配置加载到CaseConfig对象
     *
     * @param config        存储case配置的对象
     * @param messageObject 配置视图中单个case配置节点的信息
     * @param isDefault     该case是否为switch节点下的默认配置
     */
    private void loadCase(CaseConfig config, JSONObject messageObject, boolean isDefault) {
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");
        // Default cases get no condition value, but their children are parsed the same way as
        // other cases.
        if (!isDefault) {
            config.setConditionValue(data.getString("Value"));
        }
        JSONArray nodeArray = messageObject.getJSONArray("children");
        loopMessage(config, nodeArray);
    }

    /**
     * 将循环节点的配置信息加载到LoopConfig对象中
     *
     * @param loop          用于存储循环配置的对象
     * @param messageObject json视图的循环节点配置
     */
    private void loadLoop(LoopConfig loop, JSONObject messageObject) {
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");
        loop.setName(data.getString("Name"));
        // Count is stored as an expression string together with the loop variable name.
        loop.setCountExp(data.getString("Count"));
        loop.setLoopVarName(data.getString("LoopVarName"));
        loop.setExpr(data.getString("Expr"));
        loop.setData(data.getString("data"));

        JSONArray nodeArray = messageObject.getJSONArray("children");

        loopMessage(loop, nodeArray);
    }

    /**
     * 将字段节点配置信息加载到FieldConfig对象中
     *
     * @param field         用于存储字段节点配置信息的对象
     * @param messageObject json视图中的字段节点配置节点
     */
    private void loadField(FieldConfig field, JSONObject messageObject) {
        JSONObject attribute = messageObject.getJSONObject("attribute");
        JSONObject data = attribute.getJSONObject("data");

        // A FieldName of the form "catalog#name" is split, e.g. "head#code" gives catalog "head"
        // and name "code". Only the first two parts are used, so "a#b#c" gives name "b". A null
        // name or one without '#' is stored unchanged, and the catalog is not set.
        String fieldName = data.getString("FieldName");
        if (null != fieldName && fieldName.contains("#")) {
            field.setFieldCatalog(fieldName.split("#")[0]);
            field.setName(fieldName.split("#")[1]);
        } else {
            field.setName(fieldName);
        }

        field.setExpr(data.getString("Expr"));
        field.setFieldType(data.getString("FieldType"));
        field.setFieldDefaultValue(data.getString("FieldDefaultValue"));
        field.setData(data.getString("data"));
        field.setGroupName(data.getString("FieldDictGroup"));
        // getBooleanValue returns false for absent keys, so validation, subtle and
        // verify-when-null default to off.
        field.setVerify(data.getBooleanValue("FieldValidation"));
        field.setSubtle(data.getBooleanValue("FieldSubtle"));
        field.setMethodExeVerifyWhenNull(data.getBooleanValue("MethodExeVerifyWhenNull"));

        // Field parameters are read from the attribute object, not from data as the other field
        // settings are.
        if(attribute.containsKey("Parameter")){
            JSONArray parameter = attribute.getJSONArray("Parameter");
            for(int i = 0;i<parameter.size();i++){
                JSONObject paraObject = (JSONObject) parameter.get(i);
                field.setParameter(paraObject.getString("Name"), paraObject.getString("Value"));
            }
        }
        // A nested Message takes precedence: when both Message and Method are present, only the
        // sub-message is loaded, parsed recursively as a full message.
        if (attribute.containsKey("Message")) {
            field.setSubMessaging(true);
            JSONObject subObject = attribute.getJSONObject("Message");
            MessageConfig sub = new MessageConfig();
            loadMessage(sub, subObject);
            field.setSubMessage(sub);

        } else if (attribute.containsKey("Method")) {
            List<String> methods = new ArrayList<String>();
            List<String> methodParameters = new ArrayList<String>();
            JSONArray method = attribute.getJSONArray("Method");
            for (int i = 0; i < method.size(); i++) {
                JSONObject paraObject = (JSONObject) method.get(i);
                String className = paraObject.getString("ClassName");
                String funcName = paraObject.getString("FuncName");
                // Each method is identified as "ClassName.FuncName", and methods and
                // methodParameters stay index-aligned with one entry per method.
                methods.add(className + "." + funcName);
                String methodPara = "";
                JSONArray paraArray = paraObject.getJSONArray("ParameterValue");
                // Values are joined with a leading comma, which replaceFirst then removes, e.g.
                // "x" and "y" give ",x,y" and then "x,y". A method without ParameterValue gets an
                // empty string.
                for (int j = 0; paraArray != null && j < paraArray.size(); j++) {
                    JSONObject subPara = (JSONObject) paraArray.get(j);
                    String value = subPara.getString("Value");
                    methodPara = methodPara + "," + value;
                }
                methodParameters.add(methodPara.replaceFirst(",", ""));
            }
            field.setMethods(methods);
            field.setMethodParameters(methodParameters);
        }
    }


}
