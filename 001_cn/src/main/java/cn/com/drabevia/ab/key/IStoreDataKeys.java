/*
 * String keys for stored client and session values; the comments on the plain keys give the
 * formats of their values. The last three wrap a name in FLAG on both sides, so MONITOR_SIZE
 * evaluates to "#monitorSize#". That matches the "#name#" form that IComponentKeys.STOREDATAID
 * also uses.
 */
package cn.com.drabevia.ab.key;

public interface IStoreDataKeys {

	/**
	 * Added before and after the names below to mark those keys; changing it changes all three
	 * derived values.
	 */
	public static final String FLAG = "#";

	/**
	 * AbbClient的IP地址：G_ABC_IP=xxx.xxx.xxx.xxx
	 */
	public static final String G_ABC_IP = "G_ABC_IP";

	/**
	 * 取AbcClient本机的程序绝对路径：
	 * G_ABC_PATH=程序绝对路径(url加密后的字符串)
	 */
	public static final String G_ABC_PATH = "G_ABC_PATH";

	/**
	 * 获得AbcClient本机的name：G_ABC_OID=xxxx
	 */
	public static final String G_ABC_OID = "G_ABC_OID";
	/**
	 * 获得Client的当前语言 zh_CN（中文）或 en_US（英文）：G_ABC_LANG=zh_CN或G_ABC_LANG=en_US
	 */
	public static final String G_ABC_LANG = "G_ABC_LANG";

	/**
	 * 获得Peoson Info的name： G_TELLER_INFO= usercode$$$usename$$$branch
	 */
	public static final String G_TELLER_INFO = "G_TELLER_INFO";
	/**
	 * 业务编码
	 **/
	public static final String G_TELLER_ID = "G_TELLER_ID";

	/**
	 * 获得当前焦点position：T_FOCUS_NAME =$$totalNumbers$$positionNO
	 * refresh改变焦点位置
	 **/
	public static final String T_FOCUS_NAME = "T_FOCUS_NAME";

	/**
	 * 获得Client的标题：T_TITLE=xxxxxxxx
	 */
	public static final String T_TITLE = "T_TITLE";

	/**
	 * 获取ABC_ViewPostion
	 */
	public static final String G_ABC_VIEWID = "ABC_VIEWID";

	/**
	 * 获得当前客户信息 G_CUSTOMER_INFO= customerId$$$customerName$$$clientTag
	 */
	public static final String G_CUSTOMER_INFO = "G_CUSTOMER_INFO";

	/**
	 * 获得Client的分辨率：width/height
	 */
	public static final String MONITOR_SIZE = FLAG + "monitorSize" + FLAG;

	/**
	 * Wrapped the same way, giving "#monitorClientArea#".
	 */
	public static final String MONITOR_CLIENTAREA = FLAG + "monitorClientArea" + FLAG;
	
	/**
	 * Evaluates to "#appName#".
	 */
	public static final String APP_NAME = FLAG + "appName" + FLAG;

}
