package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

/**
 * @功能描述: 文件导入配置项
 */
public class ImportConfig extends MessageBaseConfig {
    /**
     * @功能：构造函数
     */
    public ImportConfig() {
        super();
    }

    /**
     * @功能：获得配置类型码
     * @返回：int 配置类型码
     */
    public int getType() {
        return IMPORT_TYPE;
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

        // These use xmlQuery rather than xmlQueryElementAttr, unlike the other loaders.
        name = xtl.xmlQuery(sBasePath + "/@ImportName");
        importFile = xtl.xmlQuery(sBasePath + "/@ImportFileName");
    }


    /**
     * @功能：获得导入的文件名
     * @返回：String
     */
    public String getImportFile() {
        return importFile;
    }

    /**
     * @功能：设置要导入的文件名称
     * @参数：String file
     */
    public void setImportFile(String file) {
        this.importFile = file;
    }



    /**
     * Gets the name attribute of the ImportConfig object
     *
     * @return The name value
     */
    public String getName() {
        return this.name;
    }


    /**
     * Sets the name attribute of the ImportConfig object
     *
     * @param name The new name value
     */
    public void setName(String name) {
        this.name=name;
    }



    private String importFile;
    /**
     * This field hides BaseConfig.name, so the base getName and this class's getName read
     * different fields.
     */
    private String name;


}
