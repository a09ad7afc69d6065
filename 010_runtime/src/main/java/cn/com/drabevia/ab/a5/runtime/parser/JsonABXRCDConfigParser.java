/*
 * Turns a JSON stream into an ABXRCDConfig by binding the three top-level sections
 * (afaServiceConfigs, dbServiceConfigs, commonServiceConfigs) to their nested config types. Each
 * section is read with fastjson's typed getObject and set on the result independently of the
 * others.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.afa.ABXRCDConfig;
import cn.com.drabevia.ab.a5.runtime.afa.ABXRCDConfig.AFAServiceConfigs;
import cn.com.drabevia.ab.a5.runtime.afa.ABXRCDConfig.CommonServiceConfigs;
import cn.com.drabevia.ab.a5.runtime.afa.ABXRCDConfig.DBServiceConfigs;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Json字符串转化为ABXRCDConfig
 */
@Parser(documentClass = ABXRCDConfig.class, type = ParserType.JSON)
public class JsonABXRCDConfigParser implements IDocumentParser<ABXRCDConfig> {

  @Override
  public ABXRCDConfig parse(String path, InputStream in) throws IOException {

    // 读Inputstream为JsonString
    String jsonString = FileStreamUtil.readJsonString(in);

    // 解析JsonString为JsonObject
    JSONObject rcdConfig = JSON.parseObject(jsonString);

    // 解析JsonObject为ABXRCDConfig
    ABXRCDConfig abxRCDConfig = new ABXRCDConfig();
    // getObject maps the section's JSON fields onto AFAServiceConfigs by name; a missing section
    // key leaves this part null.
    AFAServiceConfigs afaServiceConfigs =
        rcdConfig.getObject("afaServiceConfigs", AFAServiceConfigs.class);
    abxRCDConfig.setAfaServiceConfigs(afaServiceConfigs);

    // Read the same way as the AFA section, so a config may carry any subset of the three
    // sections, with the rest null.
    DBServiceConfigs dbServiceConfigs =
        rcdConfig.getObject("dbServiceConfigs", DBServiceConfigs.class);
    abxRCDConfig.setDbServiceConfigs(dbServiceConfigs);

    // Last section; the returned config is fully assembled once this setter runs.
    CommonServiceConfigs commonServiceConfigs =
        rcdConfig.getObject("commonServiceConfigs", CommonServiceConfigs.class);
    abxRCDConfig.setCommonServiceConfigs(commonServiceConfigs);

    return abxRCDConfig;
  }

}
