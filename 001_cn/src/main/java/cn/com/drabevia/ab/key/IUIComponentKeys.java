/*
 * Extends the component key set with keys for UI controls such as tables, trees and layouts, so
 * code that implements this type sees both sets as one. It redeclares HELPTOOLTIP with the same
 * value as the parent; this hides the inherited field, but lookups by value are unchanged. The
 * last three constants are ints, not string keys.
 */
package cn.com.drabevia.ab.key;

public interface IUIComponentKeys extends IComponentKeys {

	static final String ADD_ROW_NUMBER = "add_row_number";
	// Tree是否允许复选, Table是否开启复选框
	static final String CHECK = "check";
	// 平铺结构的孩子节点
	static final String CHILDREN = "children";

	static final String COLUMNS_INFO = "columns_info";
	// 是否可编辑
	static final String EDITOR = "editor";
	// 固定的列
	static final String FIXED_COLUMNS = "fixed_columns";

	/**
	 * Paired with V_SCROLL; the two values differ only in the first letter.
	 */
	static final String H_SCROLL = "h_scroll";
	// 帮助信息
	static final String HELP = "help";
	// 标识
	static final String ID = "id";

	// Layout of Composite Container
	static final String LAYOUT = "layout";
	// Layout of Composite Container
	static final String LAYOUT_HORIZONTAL = "layout_horizontal";

	// 事件的定义
	static final String METHODS = "methods";
	// 定义多行表格
	static final String MULTI = "multi";

	// 名称
	static final String NAME = "name";

	/**
	 * Written "final static" instead of "static final"; the order has no effect.
	 */
	final static String PARENT_TRADE = "parent_trade";

	static final String PASSWORD = "password";

	static final String ROW_HEIGHT = "row_height";
	// 分界线的对比权重
	static final String SASH_WEIGHTS = "sash_weights";
	// 有滚动条
	static final String SCROLLABLE = "scrollable";

	// 控件在删除或新增时是否整体移动
	static final String TRANSFORMABLE = "transformable";
	// Text control 的标示name
	static final String TAB_NAME = "tab_name";

	static final String TABLE_ALIGNMENT = "table_alignment";

	static final String V_SCROLL = "v_scroll";
	// 包裹文本属性
	static final String WRAP = "wrap";

	static final String NODE_ID_DELIMITER = "_";

	static final String USE_COOKIE = "use_cookie";

	// 分割 Text中文本
	static final String toolTipSplitText = "tool_tip_split_text";

	// 显示按钮的字符位
	static final String showDigit = "show_digit";

	// 帮助工具提示语
	static final String HELPTOOLTIP = "helptooltip";

	// tooltip的显示目标对象
	static final String showDigitObj = "show_digit_obj";

	/**
	 * The view constants take the values 0, 4 and 8, not consecutive numbers, so comparisons must
	 * use these exact values.
	 */
	static final int VISIBLE_VIEW = 0;

	static final int INVISIBLE_VIEW = 4;

	static final int GONE_VIEW = 8;
}
