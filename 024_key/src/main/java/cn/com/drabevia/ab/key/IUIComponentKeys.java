package cn.com.drabevia.ab.key;

/**
 * UI组件的描述信息的属性键定义。
 *
 */
public interface IUIComponentKeys extends IComponentKeys {

	/**
	 * 行高。
	 */
	public static final String ROW_HEIGHT = "row_height";

	/**
	 * 标识。
	 */
	public static final String ID = "id";

	/**
	 * 名称。
	 */
	public static final String NAME = "name";

	/**
	 * 父交易。
	 */
	public static final String PARENT_TRADE = "parent_trade";

	/**
	 * is use cookie(是否使用cookie)
	 * 
	 * <PRE>
	 * true/false
	 * </PRE>
	 */
	public static final String USE_COOKIE = "use_cookie";

	/**
	 * 密码。
	 */
	public static final String PASSWORD = "password";

	/**
	 * 是否添加行号。
	 */
	public static final String ADD_ROW_NUMBER = "add_row_number";

	/**
	 * 勾选。
	 */
	public static final String CHECK = "check";

	/**
	 * 包含的子控件。
	 * 
	 * <PRE>
	 * 缺省值：N/A
	 * 子控件定义键值对的列表。
	 * </PRE>
	 */
	public static final String CHILDREN = "children";

	/**
	 * 表的列集。
	 * 
	 * <PRE>
	 * 缺省值：N/A
	 * 列表结构。
	 * </PRE>
	 */
	public static final String COLUMNS_INFO = "columns_info";

	/**
	 * 编辑器。
	 */
	public static final String EDITOR = "editor";

	/**
	 * 固定的列集。
	 * 
	 * <PRE>
	 * 缺省值：N/A
	 * 列表结构。 
	 * </PRE>
	 */
	public static final String FIXED_COLUMNS = "fixed_columns";

	/**
	 * 界面对应的help节点
	 * 
	 * <PRE>
	 * 缺省值：empty；
	 * 类似"navigation/xxx/xxx.xml"，字符串类型
	 * </PRE>
	 */
	public static final String HELP = "help";

	/**
	 * 是否允许横向滚动条。
	 */
	public static final String H_SCROLL = "h_scroll";

	/**
	 * 布局信息。
	 */
	public static final String LAYOUT = "layout";

	/**
	 * HorizontalLayout。
	 */
	public static final String LAYOUT_HORIZONTAL = "layout_horizontal";

	/**
	 * 方法集。
	 */
	public static final String METHODS = "methods";

	/**
	 * 多选。
	 */
	public static final String MULTI = "multi";

	/**
	 * 分隔条权重。
	 */
	public static final String SASH_WEIGHTS = "sash_weights";

	/**
	 * 允许滚动条。
	 */
	public static final String SCROLLABLE = "scrollable";

	/**
	 * 构件变形属性。
	 * 
	 * <PRE>
	 * N/A
	 * </PRE>
	 */
	public static final String TRANSFORMABLE = "transformable";

	/**
	 * 页签名称。
	 */
	public static final String TAB_NAME = "tab_name";

	/**
	 * 表模型中的对齐方式。
	 *
	 * <PRE>
	 * 缺省值: N/A
	 * 允许的值：1, 2, 3
	 * 1: 左对齐
	 * 2: 中央对齐
	 * 3: 右对齐
	 * </PRE>
	 */
	public static final String TABLE_ALIGNMENT = "table_alignment";

	/**
	 * 是否允许纵向滚动条。
	 * 
	 * <PRE>
	 * 缺省值：N/A；
	 * true/false。 
	 * </PRE>
	 */
	public static final String V_SCROLL = "v_scroll";

	/**
	 * 构件自动换行标识。
	 * 
	 * <PRE>
	 * 缺省值：false
	 * 允许的值：true、false
	 * </PRE>
	 */
	public static final String WRAP = "wrap";

	/**
	 * 分隔符
	 * 
	 * <PRE>
	 * _
	 * </PRE>
	 */
	public static final String NODE_ID_DELIMITER = "_";
}
