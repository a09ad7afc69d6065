/*
 * Builds an XModel from a JSON document. It reads the caption, description and list flag, and
 * names the model after the last path segment. It then walks the dataBasket array: entries ending
 * in .ade add a bare ADE name to the model's own DataNameCollection. Every other entry is looked
 * up as an XModel in the current Context's ResourceDocumentTable, linked back to this model as its
 * parent, and has its collection gathered as an included one.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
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
import java.util.List;

/**
 * json格式的xm文件解析
 *
 */
@Parser(documentClass = XModel.class, type = ParserType.JSON)
public class JsonXmParser implements IDocumentParser<XModel> {

	public XModel parse(String path, InputStream in) throws IOException {
		String jsonString = FileStreamUtil.readJsonString(in);
		JSONObject xmObject = JSON.parseObject(jsonString);

		XModel xModel = new XModel();
		List<DataNameCollection> includedDncList = new ArrayList<>();

		xModel.setPath(path);
		xModel.setDescription(xmObject.getString("description"));
		xModel.setCaption(xmObject.getString("xmCaption"));

		String isList = xmObject.getString("isList");
		// A missing or empty isList defaults to true; any other text goes through
		// Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false.
		if (isList == null || isList.length() <= 0) {
			isList = "true";
		}
		xModel.setList(Boolean.parseBoolean(isList));

		// "a/b/main.xm" gives "main.xm"; a path with no slash is used whole, since lastIndexOf
		// returns -1 and -1 + 1 is 0.
		String name = path.substring(path.lastIndexOf("/") + 1);
		xModel.setName(name);
		
		// 取dataBasket和ade文件数据进行判断是否包含
		JSONArray jsonDB = xmObject.getJSONArray("dataBasket");
		DataNameCollection dnc = new DataNameCollection();
		for (int i = 0; i < jsonDB.size(); i++) {
			String data = jsonDB.get(i).toString();
			if (data.endsWith(".ade")) {
				data = data.substring(data.lastIndexOf("/") + 1); // 获取ade文件名
				// "x/y/Cust.ade" becomes "Cust.ade" on the line above and "Cust" here.
				String ade = data.replace(".ade", ""); // 获取ade名
				dnc.getAdeNameList().add(ade);
			} else {
				data = data.substring(data.lastIndexOf("//") + 1); // 获取xm文件名
				XModel subXModel = Context.getCurrent().get(ResourceDocumentTable.class).
						getDocument(data, XModel.class); // 获取包括的xm实例
				
				subXModel.setParent(xModel);
				includedDncList.add(subXModel.getDnc()); // dnc.includedDncList为subXModel.dnc
				xModel.addXmList(subXModel); // xModel.xmList等于本级json文件下包括的所有xm
			}
		}
		// 若dnc有包括下级xm，则需将下级dnc添加到includedDncList中
		if (includedDncList.size() != 0) {
			// With no sub-models found, the collection keeps whatever included list
			// DataNameCollection starts with.
			dnc.setIncludedDncList(includedDncList);
		}
		xModel.setDnc(dnc);
		return xModel;
	}
}
