/*
 * Reads a package description stream as JSON with field order kept, and copies name, author,
 * version, type and a dependency map into a new PackageJson, which the Parser annotation ties to
 * PackageJson documents of JSON type.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.packagejson.PackageJson;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * 解析Package.json
 */
@Parser(documentClass = PackageJson.class, type = ParserType.JSON)
public class JsonABXPackage implements IDocumentParser<PackageJson> {

	@Override
	public PackageJson parse(String path, InputStream in) throws IOException {
		String jsonString = FileStreamUtil.readJsonString(in);

		// OrderedField keeps keys in document order, so the moduleDependencies entries converted
		// below come out in the order they were written.
		JSONObject packageObject = JSON.parseObject(jsonString, Feature.OrderedField);

		PackageJson packageJson = new PackageJson();
		// Each missing key leaves the matching field null.
		packageJson.setName(packageObject.getString("name"));
		packageJson.setAuthor(packageObject.getString("author"));
		packageJson.setVersion(packageObject.getString("version"));
		packageJson.setType(packageObject.getString("type"));

		// An absent or null moduleDependencies key yields an empty map rather than null, so
		// callers can iterate dependencies without a null check.
		if(packageObject.getJSONObject("moduleDependencies") != null) {
			packageJson.setModuleDependencies(packageObject.getObject("moduleDependencies", LinkedHashMap.class));
		} else {
			packageJson.setModuleDependencies(new LinkedHashMap<String, String>());
		}

		return packageJson;
	}

}
