/*
 * Loads a repeating block: the Count attribute kept as unevaluated expression text, the
 * LoopVarName and Name attributes, then each child element in document order. Field, Loop,
 * Category, Switch and Import children are built as configs, loaded recursively and appended with
 * addConfig. Because nested loops recurse through this same method, one call on the outer loop
 * loads its whole subtree. FormatParameter children are passed over, and any other element name
 * raises ConfigException. The type code is LOOP_TYPE.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.Iterator;
import java.util.List;

/**
 * @功能描述: 循环体配置
 */
public class LoopConfig extends MessageBaseConfig{
    /**
     * @功能：构造函数
     */
    public LoopConfig() {
        super();
    }

    /**
     * @功能：获得配置类型码
     * @返回：int 配置类型码
     */
    public int getType() {
        return LOOP_TYPE;
    }

    /**
     * @功能：从XML文件装载
     * @参数：XmlTool xtl
     *        String sBasePath 
     */
    public void loadDefine(XmlTool xtl,
                           String sBasePath) throws XmlToolException,
            ConfigException {

        super.loadDefine(xtl, sBasePath);

        // Stored as written; nothing here parses or checks the expression.
        sCountExp = xtl.xmlQueryElementAttr(sBasePath + "/@Count");
        sLoopVarName = xtl.xmlQueryElementAttr(sBasePath + "/@LoopVarName");
        this.setName(xtl.xmlQueryElementAttr(sBasePath + "/@Name"));

        // 装载字段、循环及类别定义
        List ele = xtl.xmlQueryElement(sBasePath + "/*");
        String element;
        int nIndex = 1;

        for (Iterator iter = ele.iterator(); iter.hasNext(); nIndex++) {
            element = (String) iter.next();
			
            //加入子节点到列表中
            if (element.equalsIgnoreCase("Field")) {
                FieldConfig field = new FieldConfig();
                // The child's path joins this loop's path with the overall position. A loop with
                // path "M/Loop[2]" and a Field at position 3 gives "M/Loop[2]/Field[3]". setPath
                // must run on this loop first, or the prefix becomes the text "null".
                field.setPath(this.getPath() + "/" + element + "[" + nIndex +
                              "]");
                field.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
                addConfig(field);
            }
            else if (element.equalsIgnoreCase("Loop")) {
                LoopConfig loop = new LoopConfig();
                loop.setPath(this.getPath() + "/" + element + "[" + nIndex +
                             "]");
                loop.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
                addConfig(loop);
            }
            else if (element.equalsIgnoreCase("Category")) {
                CategoryConfig category = new CategoryConfig();
                category.setPath(this.getPath() + "/" + element + "[" + nIndex +
                                 "]");
                category.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
                addConfig(category);
            }
            else if (element.equalsIgnoreCase("Switch")) {
                SwitchConfig swit = new SwitchConfig();
                swit.setPath(this.getPath() + "/" + element + "[" + nIndex +
                             "]");
                swit.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
                addConfig(swit);
            }
            else if (element.equalsIgnoreCase("Import")) {
                ImportConfig imp = new ImportConfig();
                imp.setPath(this.getPath() + "/" + element + "[" + nIndex +
                            "]");
                imp.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
                addConfig(imp);
            }
            else if (element.equalsIgnoreCase("FormatParameter")) {
                // 默认不做装载
            }
            else {
                // Element names are compared ignoring case, and an unknown one aborts loading,
                // passing up through every enclosing loader.
                throw new ConfigException("XML定义文件所在路径'" + sBasePath +
                                          "/Message/*[" + nIndex +
                                          "]'节点类型非法");
            }

        }
    }



    /**
     * @功能：获得循环次数表达式
     * @返回：String 循环次数表达式
     */
    public String getCountExp() {
        return sCountExp;
    }

    /**
     * @功能：获得循环变量名
     * @返回：String
     */
    public String getLoopVarName() {
        return sLoopVarName;
    }

	/**
	  * @功能：设置循环次数表达式
	  * @参数：String sExp
	  */
	public void setCountExp(String sExp) {
		this.sCountExp = sExp;
	}

	/**
	  * @功能：设置循环变量名
	  * @参数：String loopVarName
	  */
	public void setLoopVarName(String loopVarName) {
		this.sLoopVarName = loopVarName;
	}

    private String sCountExp;
    private String sLoopVarName;



}
