/*
 * Contract for each node of the configuration tree. A node knows its logical path, loads itself
 * from a location in an XML document, holds ordered child configs and named string parameters, and
 * reports an integer type code for its kind.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.List;
import java.util.Map;

/**
 * @功能描述: 类配置接口
 */
public interface Config {

    /**
     * The loaders in this package set a child's path before calling its loadDefine, and the child
     * builds the paths of its own children from it.
     */
    void setPath(String path);

    String getPath();

    /**
     * 初始化配置
     */
    void init();

    /**
     * @功能：从XML文件装载
     */
    void loadDefine(XmlTool xtl, String sBasePath)
            throws XmlToolException, ConfigException;

    
    /**
     * 加入配置
     */
    void addConfig(Config con);

    
    /**
     * 取得配置
     */
    Config getConfig(int index);

    /**
     * 返回配置项的数组
     */
    List getConfigs();

    /**
     * 配置项数目
     */
    int getConfigSize();

    /**
     * @功能：设置私有参数
     */
    void setParameter(String sName, String sValue);

    /**
     * @功能：返回私有参数
     */
    String getParameter(String sName);

    /**
     * @功能：返回私有整参数
     */
    int getIntParameter(String sName);

    /**
     * @功能：返回私有布尔型参数
     */
    boolean getBoolParameter(String sName);

    /**
     * @功能：返回所有参数
     */
    Map getParameters();

    /**
     * @功能：返回配置类型码
     */
    int getType();
}
