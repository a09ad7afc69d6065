package cn.com.drabevia.ab.key;

/**
 * 柜员信息暂存对象
 *
 */
public interface ITellerInfoKeys {

    /**
     * 柜员所属机构
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_BRANCH = "G_BRANCH";

    /**
     * 所属区域
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_ZONE = "G_ZONE";

    /**
     * 柜员号
     *
     * <PRE>
     * 值类型：String
     * </PRE>
     */
    public static final String G_TELLER = "G_TELLER";
}
