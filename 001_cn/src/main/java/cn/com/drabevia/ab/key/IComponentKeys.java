/*
 * String keys for component properties, plus int constants for tooltip styles and a child-depth
 * limit of 20. Every field of an interface is implicitly public, static and final, so the written
 * modifiers and the single explicit "public" change nothing. Lookups must use the string value
 * rather than the constant name, and several values differ from their names.
 */
package cn.com.drabevia.ab.key;

/*
 * 组件信息关键字常量接口
 */
public interface IComponentKeys {

	// 布局
	static final String ALIGNMENT = "alignment";
	// 是否平铺
	static final String FLAT = "flat";
	// 文件内容翻译类型
	static final String AUTO_TRANSLATE = "autotranslate";
	static final String ANGLE = "angle";
	// 菜单是否显示为菜单条
	static final String AS_MENU_BAR = "as_menu_bar";
	// 背景颜色
	static final String BACKGROUND = "background";
	// 背景图片
	static final String BACKGROUND_IMAGE = "backgroundImage";

	/**
	 * Keeps the same camelCase form as BACKGROUND_IMAGE, while most neighbouring keys use
	 * underscores.
	 */
	static final String BACKGROUND_IMAGE_TYPE = "backgroundImageType";
	// 标题
	static final String BOTTOM_TITLE = "bottom_title";
	// 标题
	static final String CAPTION = "caption";
	// 货架checked property
	static final String CHECKED = "checked";
	// 代码
	static final String CODE = "code";
	// 自定义控件显示和值的对应关系
	static final String CODE_TEXT_PAIRS = "codeTextPairs";

	// 列数
	static final String COLUMN_COUNT = "column_count";
	// Combo 项
	static final String COMBO_ITEMS = "combo_items";
	// Combo项中引用数组数据源引用的内存中的数组名
	static final String COMBO_ITEMS_LIST_NAME = "combo_items_list_name";
	// Combo项参数文件名
	static final String COMBO_ITEMS_PARA_FILE = "combo_items_para_file";
	// combo列表中的动态数据提供类类名
	static final String COMBO_ITEMS_PROVIDER_NAME = "combo_items_provider_name";
	// combo列表中的动态数据提供类用于初始化数据的输入参数
	static final String COMBO_ITEMS_PROVIDER_PARAM = "combo_items_provider_param";

	// combo项数据分割符
	static final String COMBO_ITEMS_SPLITOR = "combo_items_splitor";
	// combo是否只读
	static final String COMBO_READ_ONLY = "combo_read_only";
	// 该选项的约束
	static final String CONSTRAINTS = "constraints";
	// 工具条节点
	static final String COOL_BAR_ROOT_NODE = "cool_bar_root_node";
	// 工具条分支的节点
	static final String COOL_BAR_SELECTED_NODE = "cool_bar_selected_node";
	// 将要监听日期的数据项
	static final String DATA = "data";
	/**
	 * The name and its value are spelled differently; the key actually used is
	 * "resize_with_resolution".
	 */
	public static final String RESIZE_WITH_ESOLUTION = "resize_with_resolution";
	// 赋值在缺省的TextControl中
	static final String DATE = "date";
	// 日期格式
	static final String DATE_FORMAT = "date_format";
	static final String DICTIONARY_KEY = "dictionary_key";
	/**
	 * Underscore form like DICTIONARY_KEY above it; only the value string identifies the property.
	 */
	static final String DOUBLE_INPUT_TEXT_STATUS = "double_input_text_status";

	// can be modified or not
	static final String EDITABLE = "editable";
	static final String DD = "dd";
	static final String EMACSCRIPT_RESULT = "emacscript_result";
	// 是否可用
	static final String ENABLE = "enable";
	static final String EXPECTATION = "expectation";
	// 页面导出变量
	static final String EXPORT_VARS = "exportVars";
	// 过滤器
	static final String FILTER = "filter";

	static final String FOCUS = "focus";
	// Font of control
	static final String FONT = "font";

	// 前景颜色
	static final String FOREGROUND = "foreground";

	/**
	 * The stored key is the short "cls", not a word derived from the constant name.
	 */
	static final String CSSCLASS = "cls";
	// 格式
	static final String FORMAT = "format";

	// Horizontal alignment
	static final String HORIZONTAL_ALIGNMENT = "horizontal_alignment";
	// 图片控件鼠标放置在上面时显示的图片
	static final String HOVER_BACKGROUND_IMAGE = "hoverBackgroundImage";
	// 图像路径
	static final String IMAGE = "image";
	// shelf中些文件夹下面的图标的图标数据
	static final String IMAGES = "images";
	// label是否要load出来图片
	static final String LOAD2IMAGE = "load2Image";
	// ScrollableComposite是否为可翻页的
	static final String NAVIGATABLE = "navigatable";

	/**
	 * These three keys use plain or camelCase values, with no underscores.
	 */
	static final String ACTIONS = "actions";
	static final String SAVEDPATH = "savedPath";
	static final String FLASH = "flash";

	// label的宽度
	static final String LABELWIDTH = "label_width";

	// 左边标题
	static final String LEFT_TITLE = "left_title";

	static final String LINK = "link";
	// 赋值在缺省的TextControl中的引用索引
	static final String LINKED_TEXT = "linked_text";
	// LIST的选项
	static final String LIST_ITEMS = "listItems";

	static final String LIST_SELECTED_ITEMS = "list_selected_items";
	// 技术支持显示放大镜
	static final String MAGNIFIER = "magnifier";

	// 标识
	static final String MARK = "mark";
	// 最大长度
	static final String MAX_LENGTH = "maxLength";
	// 菜单树的根节点
	static final String MENU_ROOT_NODE = "menu_root_node";
	// 菜单树展开时选中的节点
	static final String MENU_SELECTED_NODE = "menu_selected_node";

	/**
	 * The value carries a "text_" prefix that the constant name lacks.
	 */
	static final String MUSTFILL = "text_must_fill";
	// idx值集合
	static final String PAIRS = "pairs";

	// 调色板选项
	static final String PALETTE_ITEMS = "paletteItems";
	/**
	 * Uses underscores, while the related PALETTE_ITEMS uses camelCase "paletteItems", so both
	 * spellings occur among these keys.
	 */
	static final String PALETTE_SELECTED_ITEMS = "palette_selected_items";
	// 引用它的触发父交易
	static final String PARENT_TRADE_ID = "parent_trade_id";
	static final String PICTURE = "picture";

	// 进度条最大值
	static final String PROGRESSBAR_MAX = "progressbar_max";

	// 进度条最小值
	static final String PROGRESSBAR_MIN = "progressbar_min";

	// 进度条当前大小
	static final String PROGRESSBAR_SELECTION = "progressbar_selection";

	/**
	 * Shares the "progressbar_" prefix with the min, max and selection keys above.
	 */
	static final String PROGRESSBAR_AUTO = "progressbar_auto";
	// 是否强制输入
	static final String REQUISITE = "requisite";

	/**
	 * The value mixes underscore and camelCase ("tooltip_controlId"), unlike the other tooltip
	 * keys.
	 */
	static final String TOOLTIP_CONTROLID = "tooltip_controlId";

	// tooltip内容
	static final String TOOLTIP_CONTENT = "tooltip_content";
	// tooltip的xindent
	static final String TOOLTIP_XINDENT = "tooltip_xindent";
	// tooltip的yindent
	static final String TOOLTIP_YINDENT = "tooltip_yindent";
	// 绑定的标记对象
	static final String TOOLTIP_MARKER_OBJ = "tooltip_marker_obj";
	// tooltip类型为显示空对象
	static final int TOOLTIP_STYlE_NONE = 0;

	// tooltip类型为必须输入类型
	static final int TOOLTIP_STYLE_REQUIRED = 1;

	static final String RESIZE_TYPE = "resizeType";
	// 标准图片标识
	static final String RESOURCE_PATH = "resource_path";
	// 右边标题
	static final String RIGHT_TITLE = "right_title";
	// Shell Command
	static final String SCRIPT_CMD = "script_cmd";
	// Scrollable Composite的默认起始点
	static final String SCROLL_ORIGIN = "scroll_origin";
	// 键盘触发时快捷按钮的序号
	static final String SEL_INDEX = "sel_index";
	// 背景颜色
	static final String SELBACKGROUND = "selbackground";
	// 将要修改值的资源路径
	static final String SELECTED_NODE_PATH = "selected_node_path";
	// Table选中的行数索引
	static final String SELECTED_ROW_INDEXES = "selected_row_indexes";
	// 前景颜色
	static final String SELFOREGROUND = "selforeground";

	static final String SELTOPBACKGROUND = "seltopbackground";
	// shelf顶层的项目
	static final String SHELF_ROOT_NODE = "shelf_root_node";

	// Singleton的名称
	static final String SINGLETON = "singleton";
	/**
	 * A separate key from SINGLETON, written in camelCase where SINGLETON is lowercase.
	 */
	static final String SINGLETON_TYPE = "singletonType";
	// 对TableControl中的一列启用排序特性
	static final String SORTABLE = "sortable";

	static final String SORTTYPE = "sorttype";
	// 页面导入数据
	static final String IMPORT_VARS = "importVars";
	// 页面参数变量名
	static final String EXPORT_VAR_NAMES = "exportVarNames";
	// 当前界面数据存在标志
	static final String STOREDATAID = "#storeData#";
	// trade相关
	static final String SUBTRADE_MESSAGE = "subtrade_message";

	static final String TABLE_CELL_EXPAND = "table_cell_expand";

	/**
	 * Distinct from TABLE_COMBO_ITEMS; the two values differ only in the "_reusable" suffix.
	 */
	static final String TABLE_COMBO_ITEM_REUSABLE = "table_combo_item_reusable";
	// Table中的组合框选项内容
	static final String TABLE_COMBO_ITEMS = "table_combo_items";

	// Table中的组合框选项引用的内存中数组名
	static final String TABLE_COMBO_LIST_NAME = "table_combo_list_name";

	// Table中的组合框选项的参数文件
	static final String TABLE_COMBO_PARA_FILE = "table_combo_para_file";

	static final String TABLE_DATA = "table_data";
	// 表格中要显示的列的索引
	static final String TABLE_DISPLAY_COL_INDEXES = "table_display_col_indexes";
	// 表格的索引列的宽度(显示序号的列宽)
	static final String TABLE_INDEX_COLUMN_WIDTH = "table_index_column_width";
	// 表格中要显示的动态图片
	static final String TABLE_PICTURE = "table_picture";
	// 表格的相关属性
	static final String TABLE_PROP_DATA = "table_prop_data";
	// 表格单击单元格时要触发的事物
	static final String TALBE_CELL_CLICK = "table_cell_click";

	/**
	 * The value begins "table_", while the constant name begins "TALBE"; lookups match on
	 * "table_cell_double_click".
	 */
	static final String TALBE_CELL_DOUBLE_CLICK = "table_cell_double_click";
	// 正在编辑的单元格索引
	static final String EDITING_CELL_INDEXES = "editing_cell_indexes";
	// 文本
	static final String TEXT = "text";

	static final String THEME_STYLE = "themeStyle";
	// 标题
	static final String TITLE = "title";

	// 工具提示
	static final String TOOLTIP = "tooltip";

	// 帮助提示语
	static final String HELPTOOLTIP = "helptooltip";

	// 顶部标题
	static final String TOP_TITLE = "top_title";

	// 代码
	static final String TRADE_CODE = "trade_code";

	// 事务数据
	static final String TRADE_DATA = "trade_data";

	/**
	 * A separate key from TABLE_PROP_DATA; the two values differ only in the "default_" prefix.
	 */
	static final String DEFAULT_TABLE_PROP_DATA = "default_table_prop_data";
	// Tree选中的叶子节点
	static final String TREE_CHECKED_LEAF_NODE = "tree_check_leaf_node";
	// Tree选中的节点
	static final String TREE_CHECKED_NODE = "tree_check_node";

	// Tree展开级别
	static final String TREE_EXPAND_LEVEL = "tree_expand_level";

	// Tree的高亮模式
	static final String TREE_HIGHLIGHT_SELECTION = "tree_highlight_selection";
	// 树型根节点
	static final String TREE_ROOT_NODE = "tree_root_node";

	// Vertical alignment
	static final String VERTICAL_ALIGNMENT = "vertical_alignment";
	// 是否可见
	static final String VISIBLE = "visible";
	// 是否可见
	static final String VISIBILY = "visibily";
	// 有多少个可视项
	static final String VISIBLE_ITEM_COUNT = "visible_item_count";
	// Weight in a SashControl
	static final String WEIGHT = "weight";
	// 有模式窗口
	static final String WITH_DIALOG = "withDialog";

	// 缩放比率
	static final String ZOOM = "zoom";

	// 桌面命令
	static final String COMMAND = ".command";

	/**
	 * Paired with FOCUSVERIFY below; both values are camelCase.
	 */
	static final String BLURVERIFY = "blurVerify";

	static final String FOCUSVERIFY = "focusVerify";
	// shelf，tree和tab的最大子节点深度
	static final int MAX_CHILD_DEPTH = 20;

	/**
	 * Paired with TREE_NODE_VALUE; the values differ only in their last word.
	 */
	static final String TREE_NODE_TEXT = "tree_node_text";

	static final String TREE_NODE_VALUE = "tree_node_value";
	
	static final String BORDER = "border";

	// 添加标记
	static final String ADDMARKER = "add_marker";
	// 删除添加的标记
	static final String REMOTEMARKER = "remove_marker";

	static final String AUTO_FILL_TYPE = "auto_fill_type";
	// 表格上的点击单元格索引
	static final String CLICK_CELL_INDEXES = "click_cell_indexes";
	/**
	 * A separate key from CLICK_CELL_INDEXES above, although both hold cell indexes by name.
	 */
	static final String BUTTON_CELL_INDEXES = "button_cell_indexes";

}
