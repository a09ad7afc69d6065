/*
 * Abstract layer that adds the type codes for message-structure configs (100 to 106), a range
 * separate from BaseConfig's 0 to 22, so a single getType value identifies a kind across both
 * sets.
 */
package cn.com.drabevia.ab.a5.abeci.config;

/**
 * @功能描述: 报文配置抽象基类
 */
public abstract class MessageBaseConfig extends BaseConfig
{

    /**
     * @功能：构造函数
     */
    public MessageBaseConfig()
    {
        super();
    }

    /**
     * @功能：字段配置类型码
     */
    public static final int FIELD_TYPE = 100;

    /**
     * @功能：循环体配置类型码
     */
    public static final int LOOP_TYPE = 103;

    /**
     * @功能：报文配置类型码
     */
    public static final int MESSAGE_TYPE = 104;

    /**
     * @功能：导入配置类型码
     */
    public static final int IMPORT_TYPE = 105;

    /**
     * @功能：类别配置类型码
     */
    public static final int CATEGORY_TYPE = 106;

}
