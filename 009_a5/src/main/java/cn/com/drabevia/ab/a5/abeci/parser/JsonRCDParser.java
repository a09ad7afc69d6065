/*
 * Turns a JSON message definition into a MessageConfig tree. parse reads the stream into a string.
 * loadMessage then sets the message type and parameters and passes the children array to
 * loopMessage. loopMessage dispatches each node by nodeType to a loader for Field, Loop, Switch,
 * Import or Category. Loop, Category and each Switch case call loopMessage again, and a Field with
 * a Message attribute calls loadMessage, so the tree is as deep as the JSON nesting. Node
 * properties are mostly read from each node's attribute.data object.
 */
package cn.com.drabevia.ab.a5.abeci.parser;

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

@Parser(documentClass = MessageConfig.class, type = ParserType.JSON)
public class JsonRCDParser implements IDocumentParser<MessageConfig> {
	private static final Log logger = LogFactory.getLog(JsonRCDParser.class);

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
	 * A null children array marks a leaf. Each element must be a JSON object, and children are
	 * added to the parent in array order.
	 */
	private void loopMessage(BaseConfig config, JSONArray nodeArray) {
		if (nodeArray == null) {
			return;
		}
		for (int i = 0; i < nodeArray.size(); i++) {
			JSONObject messageObject = (JSONObject) nodeArray.get(i);
			// nodeType is matched ignoring case; a missing nodeType reads as null, fails every
			// comparison, and the node is skipped, as are unrecognized types.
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

	private void loadMessage(MessageConfig config, JSONObject rcdObject) {
		// ClassName becomes the message type; Parameter entries are applied as Name/Value pairs in
		// order.
		config.setMessageType(rcdObject.getString("ClassName"));
		if (rcdObject.containsKey("Parameter")) {
			JSONArray parameter = rcdObject.getJSONArray("Parameter");
			for (int i = 0; i < parameter.size(); i++) {
				JSONObject paraObject = (JSONObject) parameter.get(i);
				config.setParameter(paraObject.getString("Name"), paraObject.getString("Value"));
			}
		}
		JSONArray nodeArray = rcdObject.getJSONArray("children");
		this.loopMessage(config, nodeArray);
	}

	private void loadCategory(CategoryConfig config, JSONObject messageObject) {
		// Loaders expect attribute.data to exist; fastjson returns null for a missing key, and the
		// next getString call then throws NullPointerException.
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");
		config.setName(data.getString("Name"));
		config.setData(data.getString("data"));
		config.setExpr(data.getString("Expr"));

		JSONArray nodeArray = messageObject.getJSONArray("children");
		this.loopMessage(config, nodeArray);
	}

	private void loadImport(ImportConfig config, JSONObject messageObject) {
		// Import nodes carry no children; only the file and name are recorded.
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");
		config.setImportFile(data.getString("ImportFileName"));
		config.setName(data.getString("ImportName"));
	}

	private void loadSwitch(SwitchConfig config, JSONObject messageObject) {
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");

		config.setConditionExp(data.getString("ConditionExp"));

		// Each Case entry gets its own CaseConfig holding its condition value and children.
		if (data.containsKey("Case")) {
			JSONArray caseArray = data.getJSONArray("Case");
			for (int i = 0; i < caseArray.size(); i++) {
				CaseConfig caseConfig = new CaseConfig();
				this.loadCase(caseConfig, caseArray.getJSONObject(i), false);
				config.addConfig(caseConfig);
			}
		}

		if (data.containsKey("Default")) {
			CaseConfig caseConfig = new CaseConfig();
			this.loadCase(caseConfig, data.getJSONObject("Default"), true);
			config.addConfig(caseConfig);
		}
	}

	private void loadCase(CaseConfig config, JSONObject messageObject, boolean isDefault) {
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");
		// The default case keeps no condition value; every other case reads it from Value.
		if (!isDefault) {
			config.setConditionValue(data.getString("Value"));
		}

		JSONArray nodeArray = messageObject.getJSONArray("children");
		this.loopMessage(config, nodeArray);
	}

	private void loadLoop(LoopConfig loop, JSONObject messageObject) {
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");
		loop.setName(data.getString("Name"));
		// Count holds an expression string and LoopVarName the variable name; both are stored
		// unevaluated.
		loop.setCountExp(data.getString("Count"));
		loop.setLoopVarName(data.getString("LoopVarName"));
		loop.setExpr(data.getString("Expr"));
		loop.setData(data.getString("data"));

		JSONArray nodeArray = messageObject.getJSONArray("children");
		this.loopMessage(loop, nodeArray);
	}

	private void loadField(FieldConfig field, JSONObject messageObject) {
		JSONObject attribute = messageObject.getJSONObject("attribute");
		JSONObject data = attribute.getJSONObject("data");
		String fieldName = data.getString("FieldName");
		// "head#amount" gives catalog "head" and name "amount"; with more than one '#', as in
		// "a#b#c", only "b" becomes the name.
		if (fieldName != null && fieldName.contains("#")) {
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
		// getBooleanValue yields false when the key is absent, so these flags default to off.
		field.setVerify(data.getBooleanValue("FieldValidation"));
		field.setSubtle(data.getBooleanValue("FieldSubtle"));
		field.setMethodExeVerifyWhenNull(data.getBooleanValue("MethodExeVerifyWhenNull"));

		// Field parameters come from attribute.Parameter, not from attribute.data.
		if (attribute.containsKey("Parameter")) {
			JSONArray parameter = attribute.getJSONArray("Parameter");
			for (int i = 0; i < parameter.size(); i++) {
				JSONObject paraObject = (JSONObject) parameter.get(i);
				field.setParameter(paraObject.getString("Name"), paraObject.getString("Value"));
			}
		}

		// Message takes precedence: when both Message and Method are present, Method is ignored.
		if (attribute.containsKey("Message")) {
			field.setSubMessaging(true);
			JSONObject subObject = attribute.getJSONObject("Message");
			MessageConfig sub = new MessageConfig();
			this.loadMessage(sub, subObject);
			field.setSubMessage(sub);
		} else if (attribute.containsKey("Method")) {
			List<String> methods = new ArrayList<>();
			List<String> methodParameters = new ArrayList<>();
			JSONArray method = attribute.getJSONArray("Method");
			// methods and methodParameters are filled in step, so index i of one matches index i
			// of the other.
			for (int i = 0; i < method.size(); i++) {
				JSONObject paraObject = (JSONObject) method.get(i);
				String className = paraObject.getString("typeClass");
				String funcName = paraObject.getString("funcClass");
				// For example, typeClass "Fmt" and funcClass "pad" give "Fmt.pad".
				methods.add(className + "." + funcName);
				String methodPara = "";
				JSONArray paraArray = paraObject.getJSONArray("ParameterValue");
				// A missing ParameterValue array leaves methodPara empty; a null Value is appended
				// as the text "null".
				for (int j = 0; paraArray != null && j < paraArray.size(); j++) {
					JSONObject subPara = (JSONObject) paraArray.get(j);
					String value = subPara.getString("Value");
					methodPara = methodPara + "," + value;
				}
				// Values "8" and "0" first build ",8,0", and removing the first comma gives "8,0".
				methodParameters.add(methodPara.replaceFirst(",", ""));
			}
			field.setMethods(methods);
			field.setMethodParameters(methodParameters);
		}
	}

}
