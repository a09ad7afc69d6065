/*
 * Loads one message definition from an XML document through XmlTool. The base class reads its
 * shared part first. This class then records the ClassName attribute as the message type and
 * stores each Parameter child's Name/Value pair. A second pass walks every child element in
 * document order and builds a Field, Category, Loop, Switch or Import config for each one, giving
 * it a path and adding it to this node. That pass skips Parameter children, and any other element
 * name aborts loading with a ConfigException.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.Iterator;
import java.util.List;

public class MessageConfig extends MessageBaseConfig {

	private String sMessageType;
	
	@Override
	public int getType() {
		return MESSAGE_TYPE;
	}

	@Override
	public void loadDefine(XmlTool xtl,String sBasePath)  throws XmlToolException, ConfigException {
		super.loadDefine(xtl,sBasePath);

		// super.loadDefine has already received xtl before this check, so the check only guards
		// the XmlTool calls below.
		if(xtl == null){
			throw new ConfigException("XML定义文件为空");
		}
		setMessageType(xtl.xmlQueryElementAttr(sBasePath+"/@ClassName"));
		//加载参数配置
		String sParaPath = sBasePath+"/Parameter";
		String sName = "";//参数名
		String sValue = "";//参数值
		int nSize = xtl.xmlCountElement(sParaPath);
		for (int i = 0; i < nSize; i++) {
			sName = xtl.xmlQueryElementAttr(sParaPath+"["+(i+1)+"]/@Name");
			sValue = xtl.xmlQueryElementAttr(sParaPath+"["+(i+1)+"]/@Value");
			setParameter(sName, sValue);
		}
		// The list holds child element names, which is why each entry is cast to String and
		// compared ignoring case.
		List ele = xtl.xmlQueryElement(sBasePath+"/*");
		nSize = ele.size();
		int nIndex = 1;
		for(Iterator iter = ele.iterator();iter.hasNext();){
			String element = (String)iter.next();
			if(element.equalsIgnoreCase("Field")){
				FieldConfig field = new FieldConfig();
				field.setPath(getPath()+"/"+element+"["+nIndex+"]");
				field.loadDefine(xtl, sBasePath+"/*["+nIndex+"]");
				addConfig(field);
			}else if(element.equalsIgnoreCase("Category")){
				CategoryConfig category = new CategoryConfig();
				category.setPath(getPath()+"/"+element+"["+nIndex+"]");
				category.loadDefine(xtl, sBasePath+"/*["+nIndex+"]");
				addConfig(category);
			}else if(element.equalsIgnoreCase("Loop")){
				LoopConfig loop = new LoopConfig();
				loop.setPath(getPath()+"/"+element+"["+nIndex+"]");
				loop.loadDefine(xtl, sBasePath+"/*["+nIndex+"]");
				addConfig(loop);
			}
			else if(element.equalsIgnoreCase("Switch")){
				SwitchConfig swit = new SwitchConfig();
				swit.setPath(getPath()+"/"+element+"["+nIndex+"]");
				swit.loadDefine(xtl, sBasePath+"/*["+nIndex+"]");
				addConfig(swit);
			}
			else if(element.equalsIgnoreCase("Import")){
				ImportConfig imp = new ImportConfig();
				imp.setPath(getPath()+"/"+element+"["+nIndex+"]");
				imp.loadDefine(xtl, sBasePath+"/*["+nIndex+"]");
				addConfig(imp);
			}
			//Parameter节点已在上面加载，其余类型非法
			else if(!element.equalsIgnoreCase("Parameter")){
				throw new ConfigException("XML定义文件所在路径'"+getPath()+"/"+element+"["+nIndex+"]'节点类型非法");
			}
			nIndex++;
		}
	}

	public void setMessageType(String sMessageType) {
		this.sMessageType = sMessageType;
	}

	public String getMessageType() {
		return sMessageType;
	}

}
