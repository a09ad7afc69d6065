/*
 * Loads one field definition: its Parameter children into the parameter map, then its name
 * (optionally prefixed by a catalog and '#'), type, data, default value, FieldDictGroup,
 * validation and subtle flags, and an optional pack expression. A field then has either exactly
 * one nested Message, loaded into a MessageConfig, or a list of Method name/parameter pairs plus
 * an optional PostScript script. The two branches exclude each other. needExecuteMethod lets
 * callers skip methods for empty data when MethodExeVerifyWhenNull is set.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述: 字段配置项
 */
public class FieldConfig extends MessageBaseConfig{
    /**
     * @功能：构造函数
     */
    public FieldConfig() {
        super();
    }

    /**
     * @功能：获得配置类型码
     * @返回：int 配置类型码
     */
    public int getType() {
        return FIELD_TYPE;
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

        String sValue = "";
        String sParaPath = "";
        String sName = "";
        if (xtl == null) {
            throw new ConfigException("XML定义文件为空");
        }

        // 装载参数
        sParaPath = sBasePath + "/Parameter";
        // Parameter elements are addressed 1-based, so loop index i reads "Parameter[i+1]". A
        // repeated Name overwrites the earlier value in the map.
        int nSize = xtl.xmlCountElement(sParaPath);
        for (int i = 0; i < nSize; i++) {
            sName = xtl.xmlQueryElementAttr(sParaPath + "[" + (i + 1) +
                                            "]/@Name");
            sValue = xtl.xmlQueryElementAttr(sParaPath + "[" + (i + 1) +
                                             "]/@Value");
            setParameter(sName, sValue);
        }


        // 装载基本属性
        String FieldName = xtl.xmlQueryElementAttr(sBasePath +
                    "/@FieldName");
        // Splits at the first '#': "acct#balance" gives catalog "acct" and name "balance". Without
        // '#' the name is kept whole and fieldCatalog keeps its previous value. A FieldName value
        // must be present, since indexOf runs on it.
        int deli=FieldName.indexOf('#');
        if(deli>=0){
            fieldCatalog=FieldName.substring(0,deli);
            FieldName=FieldName.substring(deli+1);
        }
        this.setName(FieldName);
        FieldType = xtl.xmlQueryElementAttr(sBasePath + "/@FieldType");
        data = xtl.xmlQueryElementAttr(sBasePath + "/@data");
        FieldDefaultValue = xtl.xmlQueryElementAttr(sBasePath + "/@FieldDefaultValue");
        GroupName = xtl.xmlQueryElementAttr(sBasePath + "/@FieldDictGroup");
        // Boolean's String constructor gives true only for "true" in any letter case; any other or
        // missing value gives false. The same applies to subtle below.
        Verify = new Boolean(xtl.xmlQueryElementAttr(sBasePath + "/@FieldValidation")).booleanValue();
        subtle = new Boolean(xtl.xmlQueryElementAttr(sBasePath + "/@FieldSubtle")).booleanValue();


        // The expression is read only when exactly one PackExpr element exists; with zero or
        // several, expr stays unset.
        if (xtl.xmlCountElement(sBasePath + "/PackExpr") == 1) {
            this.setExpr( xtl.xmlQueryElementAttr(sBasePath + "/PackExpr/@Expr"));

        }

        // 装载子报文
        nSize = xtl.xmlCountElement(sBasePath + "/Message");
        // Exactly one Message child makes this a sub-message field. Two or more are treated like
        // none and fall through to the method branch.
        SubMessaging = (nSize == 1);
        if (SubMessaging) {
            SubMessage = new MessageConfig();
            SubMessage.loadDefine(xtl, sBasePath + "/Message");
        }
        else { // 装载方法与脚本，子报文与其互斥
            // 装载方法
            Methods = new ArrayList();
            // Both lists are recreated on each load of the method branch. The sub-message branch
            // does not create them, so there getMethods and getMethodParameters return what they
            // held before, which is null for a new instance.
            MethodParameters = new ArrayList();

            nSize = xtl.xmlCountElement(sBasePath + "/Method");
            if (nSize > 0) {
                for (int i = 0; i < nSize; i++) {
                    String sMethodName = xtl.
                                         xmlQueryElementAttr(sBasePath +
                            "/Method[" + (i + 1)
                            + "]/@Name");
                    String sParameter = xtl.xmlQueryElementAttr(sBasePath +
                            "/Method[" +
                            (i + 1) + "]/@Parameter");
                    // Names and parameters are added in step, so index i of both lists belongs to
                    // the same Method element.
                    Methods.add(sMethodName);
                    MethodParameters.add(sParameter);

                }
            }

            // 装载脚本
            nSize = xtl.xmlCountElement(sBasePath + "/PostScript");
            if (nSize > 0) {
                // Only whether PostScript exists is counted; the script itself is read from the
                // unindexed path "/PostScript/@Script".
                String sScript = xtl.xmlQueryElementAttr(sBasePath + "/PostScript/@Script");
                this.setScript(sScript);

            }

        }
    }


    /**
     * @功能：设置是否有子报文
     * @参数：boolean submessaging
     */
    public void setSubMessaging(boolean submessaging) {
        this.SubMessaging = submessaging;
    }

    /**
     * @功能：判断是否有子报文
     * @返回：boolean
     */
    public boolean hasSubMessage() {
        return SubMessaging;
    }


    /**
     * @功能：获得字段类型
     * @返回：String
     */
    public String getFieldType() {
        return FieldType;
    }

    /**
     * @功能：获得data属性值
     * @返回：String
     */
    public String getData(){
        return data;
    }


    /**
     * @功能：获得子报文
     * @返回：MessageConfig
     */
    public MessageConfig getSubMessage() {
        return SubMessage;
    }

    /**
     * @功能：设置字段类型
     * @参数：String fieldType
     */
    public void setFieldType(String fieldType) {
        this.FieldType = fieldType;
    }

    /**
     * @功能：设置子报文
     * @参数：MessageConfig subMessage
     */
    public void setSubMessage(MessageConfig subMessage) {
        this.SubMessage = subMessage;
    }

    /**
     * @功能：获得解析字段时的脚本
     * @返回：String	脚本名称
     */
    public String getScript() {
        return Script;
    }

    /**
     * @功能：设置脚本名称
     * @参数：String script
     */
    public void setScript(String script) {
        this.Script = script;
    }

    /**
     * @功能：获得方法的参数
     * @返回：List 参数链表
     */
    public List getMethodParameters() {
        return MethodParameters;
    }

    /**
     * @功能：获得方法名列表
     * @返回：List 名列表
     */
    public List getMethods() {
        return Methods;
    }

    /**
     * @功能：返回是否检测
     */
    public boolean isVerify() {
        return Verify;
    }

    /**
     * @功能：设置是否检测
     * @参数：boolean b
     */
    public void setVerify(boolean b) {
        this.Verify = b;
    }

    public boolean isSubtle() {
        return subtle;
    }

    public void setSubtle(boolean subtle) {
        this.subtle = subtle;
    }

    private String GroupName;
    private String FieldType;
    private boolean subtle;
    private String Script;
    private boolean Verify;
    /**
     * Set from the Message count by loadDefine, or by setSubMessaging. It decides whether
     * SubMessage or the Methods and Script values apply.
     */
    private boolean SubMessaging;
    private MessageConfig SubMessage;
    private List Methods;
    private List MethodParameters;

    public String getFieldCatalog() {
        return fieldCatalog;
    }

    public void setFieldCatalog(String fieldCatalog) {
        this.fieldCatalog = fieldCatalog;
    }

    public void setFieldDefaultValue(String fieldDefaultValue) {
        FieldDefaultValue = fieldDefaultValue;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public void setMethods(List methods) {
        Methods = methods;
    }

    public void setMethodParameters(List methodParameters) {
        MethodParameters = methodParameters;
    }


    private String fieldCatalog;

    /**
     * Defaults to false, which makes needExecuteMethod return true for every input.
     */
    private boolean MethodExeVerifyWhenNull=false;

    public void setMethodExeVerifyWhenNull(boolean methodExeVerifyWhenNull) {
        MethodExeVerifyWhenNull = methodExeVerifyWhenNull;
    }


    /**
     * Returns false only when the flag is on and data is null or empty. With the flag on, a
     * zero-length array gives false and a one-byte array gives true.
     */
    public boolean needExecuteMethod(byte[] data)
    {
        if (MethodExeVerifyWhenNull)
        {
            if (data == null || data.length==0)
            {
                return false;
            }
        }
        return true;
    }


}
