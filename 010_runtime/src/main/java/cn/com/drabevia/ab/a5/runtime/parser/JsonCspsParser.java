/*
 * Parses a JSON document whose result array lists published cloud services into a
 * CloudServicePublishs. Each result entry becomes one CloudServicePublish holding project name,
 * service name, version and the document path, and each element of its apis array becomes one
 * CloudServiceAPI added to it in array order.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublish;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishs;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Type JsonCspsParser
 * @Desc 针对Json格式的CSPS解析器
 */

@Parser(documentClass = CloudServicePublishs.class, type = ParserType.JSON)
public class JsonCspsParser implements IDocumentParser<CloudServicePublishs> {
	
	@Override
	public CloudServicePublishs parse(String path, InputStream in) throws IOException {
		// 读Inputstream为JsonString
		String jsonString = FileStreamUtil.readJsonString(in);
		// 解析JsonString为JsonObject
		JSONObject cspsObject = JSON.parseObject(jsonString);
		// 解析JsonObject为CloudServicePublishs
		CloudServicePublishs csps = new CloudServicePublishs();
		// The result array and each entry's apis array must be present, since size is called on
		// them without a null check.
		JSONArray jsonCsps = cspsObject.getJSONArray("result");
		for (int i = 0; i < jsonCsps.size(); i++) {
			CloudServicePublish csp = new CloudServicePublish();

			// Each element must be a JSON object, otherwise the cast throws ClassCastException.
			JSONObject jsonCsp = (JSONObject) jsonCsps.get(i);
			csp.setProjectName(jsonCsp.getString("projectName"));
			csp.setServiceName(jsonCsp.getString("serviceName"));
			csp.setVersion(jsonCsp.getString("version"));
			// Every publish entry gets the same path, because all of them come from this one
			// document.
			csp.setPath(path);

			JSONArray apis = jsonCsp.getJSONArray("apis");
			for (int j = 0; j < apis.size(); j++) {
				CloudServiceAPI api = new CloudServiceAPI();
				
				JSONObject jsonAPI = (JSONObject) apis.get(j);
				api.setCsdPath(jsonAPI.getString("csdPath"));
				api.setMethod(jsonAPI.getString("method"));
				// The JSON key style fills the request style, and service fills the API name.
				api.setRequestStyle(jsonAPI.getString("style"));
				api.setAPI(jsonAPI.getString("service"));
				api.setUrlPattern(jsonAPI.getString("urlPattern"));
				// The CSD content is kept as a raw string here and is not parsed by this class.
				api.setCsdContent(jsonAPI.getString("csdContent"));
				
				csp.add(api);
			}
			csps.add(csp);
		}

		return csps;
	}

}
