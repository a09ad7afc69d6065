/*
 * Loads a named grouping node: the base attributes, its Name, then Field, Loop, Switch, nested
 * Category and Import children in document order, each loaded recursively and appended with
 * addConfig. Its string parameters are kept apart from the base class. setParameter and
 * getParameter use extendedParameters, while the inherited getParameters, getIntParameter and
 * getBoolParameter read the base map, which this class's setParameter does not fill. The type code
 * is CATEGORY_TYPE.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @功能描述: 类别配置
 */
public class CategoryConfig extends MessageBaseConfig
{
	/**
	 * Created with each instance and never null, so the overriding getParameter needs no guard and
	 * returns null for an unknown name.
	 */
	private Map extendedParameters=new HashMap();

	/**
	 * @功能：构造函数
	 */
	public CategoryConfig()
	{
	}

	/**
	 * @功能：从XML文件装载
	 * @参数：XmlTool xtl, String sBasePath
	 */
	public void loadDefine(XmlTool xtl, String sBasePath)
			throws XmlToolException, ConfigException
	{
		super.loadDefine(xtl, sBasePath);

		// Written straight to the inherited package-private name field that getName returns.
		name = xtl.xmlQueryElementAttr(sBasePath + "/@Name");

		// 装载字段、循环及类别定义
		List ele = xtl.xmlQueryElement(sBasePath + "/*");
		String element;
		int nIndex = 1;

		for (Iterator iter = ele.iterator(); iter.hasNext(); nIndex++)
		{
			element = (String) iter.next();

			// 加入子节点到列表中
			if (element.equalsIgnoreCase("Field"))
			{
				FieldConfig field = new FieldConfig();
				field.setPath(getPath() + "/" + element + "[" + nIndex + "]");
				field.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(field);
			}
			else if (element.equalsIgnoreCase("Loop"))
			{
				LoopConfig loop = new LoopConfig();
				loop.setPath(getPath() + "/" + element + "[" + nIndex + "]");
				loop.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(loop);
			}
			else if (element.equalsIgnoreCase("Switch"))
			{
				SwitchConfig swit = new SwitchConfig();
				swit.setPath(getPath() + "/" + element + "[" + nIndex + "]");
				swit.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(swit);
			}
			else if (element.equalsIgnoreCase("Category"))
			{
				CategoryConfig cConfig = new CategoryConfig();
				cConfig.setPath(getPath() + "/" + element + "[" + nIndex
						+ "]");
				cConfig.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(cConfig);
			}
			else if (element.equalsIgnoreCase("Import"))
			{
				ImportConfig imp = new ImportConfig();
				imp.setPath(getPath() + "/" + element + "[" + nIndex + "]");
				imp.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(imp);
			}
			else if (element.equalsIgnoreCase("FormatParameter"))
			{
				// 默认不做装载
			}
			else
			{
				// Names are compared ignoring case, and an unknown element aborts the load,
				// propagating out through each enclosing loadDefine.
				throw new ConfigException("XML定义文件所在路径'" + sBasePath
						+ "/Message/*[" + nIndex + "]'节点类型非法");
			}

		}

	}

	/**
	 * @功能：获得配置类型码
	 * @返回：int 配置类型码
	 */
	public int getType()
	{
		return CATEGORY_TYPE;
	}
	/**
	 * 根据参数名，获取参数值
	 * @param name String
	 * @return String
	 */
	public String getParameter(String name)
	{
		return (String)extendedParameters.get(name);
	}
	public void setParameter(String name,String value)
	{
		extendedParameters.put(name,value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



}
