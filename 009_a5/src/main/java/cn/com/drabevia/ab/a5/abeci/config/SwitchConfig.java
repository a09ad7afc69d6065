/*
 * Reads a Switch node. After the base fields it stores the ConditionExp attribute, then adds one
 * CaseConfig per Case child in document order. When there is exactly one Default child, it adds a
 * CaseConfig flagged as default after all of them.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

public class SwitchConfig extends MessageBaseConfig {

	@Override
	public int getType() {
		return SWITCH_TYPE;
	}

	private String ConditionExp;
	@Override
	public void loadDefine(XmlTool xtl, String sBasePath)
			throws XmlToolException, ConfigException {
		super.loadDefine(xtl, sBasePath);
		setConditionExp(xtl.xmlQueryElementAttr(sBasePath+"/@ConditionExp"));
		
		int nSize = xtl.xmlCountElement(sBasePath+"/Case");
		int nDefault = xtl.xmlCountElement(sBasePath+"/Default");
		for (int i = 0; i < nSize; i++) {
			CaseConfig c = new CaseConfig();
			c.loadDefine(xtl, sBasePath+"/Case["+(i+1)+"]");
			addConfig(c);
		}
		// With zero Default children, or two or more, no default case is added.
		if(nDefault == 1){
			CaseConfig c = new CaseConfig();
			c.setDefault(true);
			c.loadDefine(xtl, sBasePath+"/Default");
			addConfig(c);
		}
	}
	public String getConditionExp() {
		return ConditionExp;
	}
	public void setConditionExp(String string) {
		ConditionExp = string;
	}
}
