package cn.com.drabevia.ab.key;

/**
 * 环境变量扩展点对象。
 *
 */
public interface IStoreDataKeys {

    /**
     * #
     */
    public static final String FLAG = "#";

    /**
     * getABC IP地址
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_ABC_IP = "G_ABC_IP";

    /**
     * getABC 操作ID
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_ABC_OID = "G_ABC_OID";

    /**
     * getABC 语言
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_ABC_LANG = "G_ABC_LANG";

    /**
     * 柜员信息
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_TELLER_INFO = "G_TELLER_INFO";

    /**
     * 柜员号
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_TELLER_ID = "G_TELLER_ID";

    /**
     * 当前焦点控件的名称
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String T_FOCUS_NAME = "T_FOCUS_NAME";

    /**
     * 当前窗口标题
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String T_TITLE = "T_TITLE";

    /**
     * 当前视图ID
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_ABC_VIEWID = "ABC_VIEWID";

    /**
     * 当前客户
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_CUSTOMER_INFO = "G_CUSTOMER_INFO";

}
