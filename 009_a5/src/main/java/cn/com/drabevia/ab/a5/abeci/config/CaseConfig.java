/*
 * Loads a branch node: the base attributes, then the Value attribute unless the node is marked
 * default, then each child element in document order. Field, Loop, Category, Switch and Import
 * children are created, loaded recursively and appended with addConfig. FormatParameter is skipped
 * and any other name aborts with ConfigException. The type code is CASE_TYPE.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.Iterator;
import java.util.List;

/**
 * @功能描述: 条件分支配置类
 */
public class CaseConfig extends MessageBaseConfig
{
	private String ConditionValue;
	private boolean isDefault;
	/**
	 * @功能：构造函数
	 */
	public CaseConfig()
	{
	}

	/**
	 * 获得类型码
	 */
	public int getType()
	{
		return CASE_TYPE;
	}

	/**
	 * 从XML文件装载
	 */
	public void loadDefine(XmlTool xtl, String sBasePath)
			throws XmlToolException, ConfigException
	{
		super.loadDefine(xtl, sBasePath);

		// isDefault is set only through setDefault, so it must be called before loadDefine if a
		// default branch is to skip reading @Value; otherwise ConditionValue keeps whatever it
		// held.
		if (!isDefault)
		{
			ConditionValue = xtl
					.xmlQueryElementAttr(sBasePath + "/@Value");
		}

		// 装载字段、循环及类别定义
		List ele = xtl.xmlQueryElement(sBasePath + "/*");
		String element;
		int nIndex = 1;

		for (Iterator iter = ele.iterator(); iter.hasNext(); nIndex++)
		{
			element = (String) iter.next();
			if (element.equalsIgnoreCase("Field"))
			{
				FieldConfig field = new FieldConfig();
				// The logical path uses the overall position, not the rank among same-named
				// siblings. A Field that is the third child becomes path + "/Field[3]" even when
				// it is the first Field.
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
			else if (element.equalsIgnoreCase("Category"))
			{
				CategoryConfig category = new CategoryConfig();
				category.setPath(getPath() + "/" + element + "[" + nIndex
						+ "]");
				category.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(category);
			}
			else if (element.equalsIgnoreCase("Switch"))
			{
				SwitchConfig swit = new SwitchConfig();
				swit.setPath(getPath() + "/" + element + "[" + nIndex + "]");
				swit.loadDefine(xtl, sBasePath + "/*[" + nIndex + "]");
				addConfig(swit);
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
				// Names are matched ignoring case, and any unknown element stops loading of the
				// whole tree, since no enclosing loader catches the exception.
				throw new ConfigException("XML定义文件所在路径'" + sBasePath
						+ "/Message/*[" + nIndex + "]'节点类型非法");
			}

		}

	}

	
	/**
	 * @功能：设置条件值
	 * @参数：String name 条件值
	 */
	public void setConditionValue(String name)
	{
		ConditionValue = name;
	}

	
	/**
	 * @功能：设置是否为Default
	 * @参数：boolean name
	 */
	public void setDefault(boolean name)
	{
		isDefault = name;
	}

	
	/**
	 * @功能：返回条件值
	 */
	public String getConditionValue()
	{
		return ConditionValue;
	}

	/**
	 * @功能：返回是否为Default
	 */
	public boolean isDefault()
	{
		return isDefault;
	}

}
