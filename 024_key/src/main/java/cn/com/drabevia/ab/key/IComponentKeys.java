package cn.com.drabevia.ab.key;

/**
 *
 * UI组件的描述信息的属性键定义。
 *
 */
public interface IComponentKeys {

    /**
     *  单例类型
     */
    public static final String SINGLETON_TYPE = "singletonType";

    /**
     *  是否单例
     */
    public static final String SINGLETON = "singleton";

    /**
     * 导出VO实体
     */
    public static final String EXPORT_VARS = "exportVars";

    /**
     * 导入VO实体
     */
    public static final String IMPORT_VARS = "importVars";

    /**
     * 表明是一个标记类型的属性，排除在请求和响应服务器的报文之外。
     */
    public static final String MARK = "mark";

    /**
     * 放大镜
     */
    public static final String MAGNIFIER = "magnifier";

    /**
     * 导出变量的名称
     */
    public static final String EXPORT_VAR_NAMES = "exportVarNames";

    /**
     * 存储数据的标识
     */
    public static final String STOREDATAID = "#storeData#";

    /**
     * 尺寸调整类型
     */
    public static final String RESIZE_TYPE = "resizeType";
    /**
     * 是否随分辨率调整大小
     */
    public static final String RESIZE_WITH_ESOLUTION = "resize_with_resolution";

    /**
     * 角度
     */
    public static final String ANGLE = "angle";

    /**
     * 自动转换S语言
     *
     * <PRE>
     * 缺省值：true
     * 允许的值：true、false
     * </PRE>
     */
    public static final String AUTO_TRANSLATE = "autotranslate";

    /**
     * 水平对齐方式。
     *
     * <PRE>
     * 缺省值：N/A
     * 允许的值：0, 1, 2, 104
     * 0: 左对齐
     * 1: 居中
     * 2: 右对齐
     * 104: 带缩进的左对齐。
     * </PRE>
     */
    public static final String ALIGNMENT = "alignment";

    /**
     * 垂直对齐方式。
     *
     * <PRE>
     * 缺省值：N/A
     * 允许的值：0, 1, 2
     * 0：顶部对齐
     * 1: 居中
     * 2: 底部对齐
     * </PRE>
     */
    public static final String VERTICAL_ALIGNMENT = "vertical_alignment";

    /**
     * 在组件面板中是否显示为扁平按钮
     */
    public static final String FLAT = "flat";

    /**
     * 主菜单
     */
    public static final String AS_MENU_BAR = "as_menu_bar";

    /**
     * 背景色。
     *
     * <PRE>
     * 缺省值：Display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
     * 色值表示。
     * </PRE>
     */
    public static final String BACKGROUND = "background";

    /**
     * 背景图片地址。
     *
     * <PRE>
     * 缺省值：N/A
     * 构件标识符或路径表示。
     * </PRE>
     */
    public static final String BACKGROUND_IMAGE = "backgroundImage";

    /**
     * 背景图片类型。
     *
     * <PRE>
     * 缺省值：2
     * 允许的值：0, 2, 6
     * 0：居中显示。
     * 2：自动铺排。
     * 6：自动拉伸。
     * </PRE>
     */
    public static final String BACKGROUND_IMAGE_TYPE = "backgroundImageType";

    /**
     * 鼠标悬停时的背景图片
     */
    public static final String HOVER_BACKGROUND_IMAGE = "hoverBackgroundImage";

    /**
     * 标题文字
     */
    public static final String CAPTION = "caption";

    /**
     * 是否选中
     */
    public static final String CHECKED = "checked";

    /**
     * CodeComboItem/CodeTableCellEditor中的编码
     */
    public static final String CODE = "code";
    /**
     * Property key for a dictionary reference. The string value is the contract: descriptions and
     * server messages match on "dictionary_key" exactly, so renaming the constant is safe but
     * changing the text breaks stored data.
     */
    public static final String DICTIONARY_KEY = "dictionary_key";
    /**
     * Key for code/text pairs. Unlike most keys in this interface, its value is camelCase
     * ("codeTextPairs"), so new keys cannot be guessed from the constant name and must be copied
     * exactly.
     */
    public static final String CODE_TEXT_PAIRS = "codeTextPairs";

    /**
     * 列数。
     *
     * <PRE>
     * 缺省值：0
     * 大于0的整数。
     * </PRE>
     */
    public static final String COLUMN_COUNT = "column_count";

    /**
     * 下拉框的选项集合
     */
    public static final String COMBO_ITEMS = "combo_items";

    /**
     * 下拉框需要远程加载的选项列表的name
     */
    public static final String COMBO_ITEMS_LIST_NAME = "combo_items_list_name";

    /**
     * 下拉框选项对应的请求范本文件
     */
    public static final String COMBO_ITEMS_PARA_FILE = "combo_items_para_file";

    /**
     * 下拉框选项提供者的名称
     */
    public static final String COMBO_ITEMS_PROVIDER_NAME = "combo_items_provider_name";

    /**
     * 下拉框选项提供者的参数
     */
    public static final String COMBO_ITEMS_PROVIDER_PARAM = "combo_items_provider_param";

    /**
     * 下拉框选项的分隔符
     */
    public static final String COMBO_ITEMS_SPLITOR = "combo_items_splitor";

    /**
     * 下拉框是否只读
     */
    public static final String COMBO_READ_ONLY = "combo_read_only";

    /**
     * 工具栏节点ID
     */
    public static final String COOL_BAR_ROOT_NODE = "cool_bar_root_node";

    /**
     * 工具栏选择列表ID
     */
    public static final String COOL_BAR_SELECTED_NODE = "cool_bar_selected_node";

    /**
     * 布局约束。
     */
    public static final String CONSTRAINTS = "constraints";

    /**
     * 构件附加数据。
     *
     * <PRE>
     * 缺省值：N/A
     * 构件附加的数据对象。
     * </PRE>
     */
    public static final String DATA = "data";

    /**
     * 日期。
     */
    public static final String DATE = "date";

    /**
     * 日期格式。
     *
     * <PRE>
     * 缺省值：N/A
     * 类似于"YYYYMMDD"的文本表示或正则表达式表示。
     * </PRE>
     */
    public static final String DATE_FORMAT = "date_format";

    /**
     *  双输入组件的数据状态
     */
    public static final String DOUBLE_INPUT_TEXT_STATUS = "double_input_text_status";

    /**
     * 布尔类型。
     *
     * <PRE>
     * 缺省值：true
     * 允许的值：true、false
     * </PRE>
     */
    public static final String EDITABLE = "editable";

    /**
     * parent trade id
     */
    public static final String PARENT_TRADE_ID = "parent_trade_id";

    /**
     * <code>DD键</code><br>
     * 用来存储DD回复内容的标签键。
     */
    public static final String DD = "dd";

    /**
     * 调用emacscript封装所需的Flag
     */
    public static final String EMACSCRIPT_RESULT = "emacscript_result";

    /**
     * 启用与禁用状态。
     *
     * <PRE>
     * 缺省值：true
     * 允许的值：true、false
     * </PRE>
     */
    public static final String ENABLE = "enable";

    /**
     * 期望值。
     */
    public static final String EXPECTATION = "expectation";

    /**
     * 过滤器
     */
    public static final String FILTER = "filter";

    /**
     * 焦点
     */
    public static final String FOCUS = "focus";

    /**
     * 字体。
     *
     * <PRE>
     * 缺省值：N/A
     * 字符串表示，类似于 Arial-bold-italic-17, 由字体名称、字体样式（bold、italic）、字体高度构成。
     * </PRE>
     */
    public static final String FONT = "font";

    /**
     * 前景色。
     *
     * <PRE>
     * 缺省值：Display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
     * 色值表示。
     * </PRE>
     */
    public static final String FOREGROUND = "foreground";

    /**
     * CSS样式类
     */
    public static final String CSSCLASS = "cls";

    /**
     * 格式。
     */
    public static final String FORMAT = "format";

    /**
     * 水平对齐方式。
     *
     * <PRE>
     * 缺省值：N/A
     * 允许的值：1，2
     * 1：左对齐。
     * 2：右对齐。
     * </PRE>
     */
    public static final String HORIZONTAL_ALIGNMENT = "horizontal_alignment";

    /**
     * 构件图标。
     *
     * <PRE>
     * 缺省值：N/A
     * 图片路径或图片名。
     * </PRE>
     */
    public static final String IMAGE = "image";

    /**
     * load2Image的图片
     */
    public static final String LOAD2IMAGE = "load2Image";

    /**
     * 是否可导航
     */
    public static final String NAVIGATABLE = "navigatable";

    /**
     * 动作集合
     */
    public static final String ACTIONS = "actions";

    /**
     * 保存路径
     */
    public static final String SAVEDPATH = "savedPath";

    /**
     * Flash
     */
    public static final String FLASH = "flash";

    /**
     * 图片。
     *
     * <PRE>
     * 缺省值：N/A
     * 图片路径或图片名。
     * </PRE>
     */
    public static final String IMAGES = "images";

    /**
     * 标签宽度。
     */
    public static final String LABELWIDTH = "label_width";

    /**
     * 构件链接，设置超链接
     */
    public static final String LINK = "link";

    /**
     * 构件链接
     */
    public static final String LINKED_TEXT = "linked_text";

    /**
     * 列表数据集。
     *
     * <PRE>
     * 缺省值：N/A
     * 布尔、列表、数值、字串、表、树。
     * </PRE>
     */
    public static final String LIST_ITEMS = "listItems";

    /**
     * 列表已选项。
     *
     * <PRE>
     * 缺省值：N/A
     * 布尔、列表、数值、字串、表、树。
     * </PRE>
     */
    public static final String LIST_SELECTED_ITEMS = "list_selected_items";

    /**
     * 最大长度。
     *
     * <PRE>
     * 缺省值：N/A
     * 0或大于0的整数。
     * </PRE>
     */
    public static final String MAX_LENGTH = "maxLength";

    /**
     * 菜单节点ID
     */
    public static final String MENU_ROOT_NODE = "menu_root_node";

    /**
     * 菜单选择列表ID
     */
    public static final String MENU_SELECTED_NODE = "menu_selected_node";

    /**
     * 必输项。
     *
     * <PRE>
     * 缺省值：false
     * 允许的输入：true、false
     * </PRE>
     */
    public static final String MUSTFILL = "text_must_fill";

    /**
     * 图片路径。
     *
     * <PRE>
     * 缺省值：N/A
     * 路径表示，字符串类型。
     * </PRE>
     */
    public static final String PICTURE = "picture";

    /**
     * 键值对
     */
    public static final String PAIRS = "pairs";

    /**
     * 调色板选择列表ID
     */
    public static final String PALETTE_SELECTED_ITEMS = "palette_selected_items";

    /**
     * 调色板项目
     */
    public static final String PALETTE_ITEMS = "paletteItems";

    /**
     * 进度条最大值
     */
    public static final String PROGRESSBAR_MAX = "progressbar_max";

    /**
     * 进度条最小值
     */
    public static final String PROGRESSBAR_MIN = "progressbar_min";

    /**
     * 进度条当前滑动位置
     */
    public static final String PROGRESSBAR_SELECTION = "progressbar_selection";

    /**
     * 进度条是否自动播放
     */
    public static final String PROGRESSBAR_AUTO = "progressbar_auto";

    /**
     * 必输项。
     *
     * <PRE>
     * 缺省值：false
     * 允许的输入：true、false
     * </PRE>
     */
    public static final String REQUISITE = "requisite";

    /**
     * tooltip提示的控件，用来定位显示提示信息的坐标位置
     */
    public static final String TOOLTIP_CONTROLID = "tooltip_controlId";

    /**
     * tooltip内容
     */
    public static final String TOOLTIP_CONTENT = "tooltip_content";

    /**
     * tooltip x偏移量
     */
    public static final String TOOLTIP_XINDENT = "tooltip_xindent";

    /**
     * tooltip y偏移量
     */
    public static final String TOOLTIP_YINDENT = "tooltip_yindent";

    /**
     * 必输项标识控件
     */
    public static final String TOOLTIP_MARKER_OBJ = "tooltip_marker_obj";

    /**
     * 无tooltip样式
     */
    public static final int TOOLTIP_STYlE_NONE = 0;

    /**
     * tooltip样式，必输项格式
     */
    public static final int TOOLTIP_STYLE_REQUIRED = 1;

    /**
     * 资源路径
     */
    public static final String RESOURCE_PATH = "resource_path";

    /**
     * 脚本命令
     */
    public static final String SCRIPT_CMD = "script_cmd";

    /**
     * 滚动条位置。
     */
    public static final String SCROLL_ORIGIN = "scroll_origin";

    /**
     * 选择项索引值。
     *
     * <PRE>
     * 缺省值：N/A
     * 大于等于0的整数
     * </PRE>
     */
    public static final String SEL_INDEX = "sel_index";

    /**
     * 选择项背景色。
     *
     * <PRE>
     * 缺省值：Display.getSystemColor(SWT.COLOR_LIST_SELECTION)。
     * 色值表示。
     * </PRE>
     */
    public static final String SELBACKGROUND = "selbackground";

    /**
     * 选择项前景色。
     *
     * <PRE>
     * 缺省值：Display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)。
     * 色值表示。
     * </PRE>
     */
    public static final String SELFOREGROUND = "selforeground";

    /**
     * 选择项顶部背景色。
     *
     * <PRE>
     * 缺省值：N/A。
     * 色值表示。
     * </PRE>
     */
    public static final String SELTOPBACKGROUND = "seltopbackground";

    /**
     * 选中节点的路径
     */
    public static final String SELECTED_NODE_PATH = "selected_node_path";

    /**
     * 选择项的行索引。
     *
     * <PRE>
     * 缺省值：N/A
     * 类似于[1 2]，由大于等于0的整数构成。
     * </PRE>
     */
    public static final String SELECTED_ROW_INDEXES = "selected_row_indexes";

    /**
     * 货架根节点ID
     */
    public static final String SHELF_ROOT_NODE = "shelf_root_node";

    /**
     * 是否可排序
     */
    public static final String SORTABLE = "sortable";
    /**
     * Sort type key, kept next to SORTABLE because the two describe the same feature. The value is
     * the lowercase run-together "sorttype" with no underscore; keep it exact.
     */
    public static final String SORTTYPE = "sorttype";

    /**
     * 子交易消息
     */
    public static final String SUBTRADE_MESSAGE = "subtrade_message";

    /**
     * 表格编辑器（是否自动调整单元格大小）
     */
    public static final String TABLE_CELL_EXPAND = "table_cell_expand";

    /**
     * 该列的ComboItem是否可重用
     */
    public static final String TABLE_COMBO_ITEM_REUSABLE = "table_combo_item_reusable";

    /**
     * 该列的ComboItem集合
     */
    public static final String TABLE_COMBO_ITEMS = "table_combo_items";

    /**
     * 该列需要远程加载的ComboItem List的name
     */
    public static final String TABLE_COMBO_LIST_NAME = "table_combo_list_name";

    /**
     * 与TABLE_COMBO_LIST_NAME对应的请求范本文件的key
     */
    public static final String TABLE_COMBO_PARA_FILE = "table_combo_para_file";

    /**
     * 用于table数据填充。
     *
     * <PRE>
     * 缺省值：N/A
     * Json数组（布尔、数值、空值、对象、数组等信息合法的Json格式）。
     * </PRE>
     */
    public static final String TABLE_DATA = "table_data";

    /**
     * 表格显示列的索引。
     */
    public static final String TABLE_DISPLAY_COL_INDEXES = "table_display_col_indexes";

    /**
     * 表格序号列宽度
     */
    public static final String TABLE_INDEX_COLUMN_WIDTH = "table_index_column_width";

    /**
     * 表格图片
     */
    public static final String TABLE_PICTURE = "table_picture";

    /**
     * Key for a table's property data. It is distinct from DEFAULT_TABLE_PROP_DATA
     * ("default_table_prop_data"), so reading one never returns what was stored under the other.
     */
    public static final String TABLE_PROP_DATA = "table_prop_data";
    /**
     * Key for the indexes of the cell being edited, in snake_case like the other table keys.
     * Because constants in an interface are compile-time constants, classes that use this one copy
     * the string when they compile and must be recompiled if it changes.
     */
    public static final String EDITING_CELL_INDEXES = "editing_cell_indexes";


    /**
     * 文本内容。
     *
     * <PRE>
     * 缺省值：N/A
     * 字符串。
     * </PRE>
     */
    public static final String TEXT = "text";

    /**
     * 主题
     */
    public static final String THEME_STYLE = "themeStyle";

    /**
     * 标题。
     *
     * <PRE>
     * 缺省值：N/A
     * 类似于"族团健康保险金限额新增申请"的文本。
     * </PRE>
     */
    public static final String TITLE = "title";

    /**
     * 提示信息
     */
    public static final String TOOLTIP = "tooltip";

    /**
     * 顶部标题
     */
    public static final String TOP_TITLE = "top_title";

    /**
     * 底部标题
     */
    public static final String BOTTOM_TITLE = "bottom_title";

    /**
     * 左侧标题
     */
    public static final String LEFT_TITLE = "left_title";

    /**
     * 右侧标题
     */
    public static final String RIGHT_TITLE = "right_title";

    /**
     * 交易号。
     *
     * <PRE>
     * 缺省值：N/A
     * 类似于"70002"的字符串。
     * </PRE>
     */
    public static final String TRADE_CODE = "trade_code";

    /**
     * 交易数据。
     *
     * <PRE>
     * 缺省值：N/A
     * JSON格式数据。
     * </PRE>
     */
    public static final String TRADE_DATA = "trade_data";

    /**
     * 默认表属性
     */
    public static final String DEFAULT_TABLE_PROP_DATA = "default_table_prop_data";

    /**
     * TreeCheckBox，勾选的所有节点
     */
    public static final String TREE_CHECKED_NODE = "tree_check_node";

    /**
     * 树根节点的id
     */
    public static final String TREE_ROOT_NODE = "tree_root_node";

    /**
     * TreeCheckBox，勾选的叶子节点
     */
    public static final String TREE_CHECKED_LEAF_NODE = "tree_check_leaf_node";

    /**
     * 树是否高亮显示选中项
     */
    public static final String TREE_HIGHLIGHT_SELECTION = "tree_highlight_selection";

    /**
     * 展开树层级
     */
    public static final String TREE_EXPAND_LEVEL = "tree_expand_level";

    /**
     * 是否可见。
     *
     * <PRE>
     * 缺省值：true
     * 允许的值：true、false
     * </PRE>
     */
    public static final String VISIBLE = "visible";

    /**
     * 组合框中下拉可视项的数量。
     *
     * <PRE>
     * 缺省值：N/A
     * 允许的值：大于0的整数
     * </PRE>
     */
    public static final String VISIBLE_ITEM_COUNT = "visible_item_count";

    /**
     * 布局权重。
     *
     * <PRE>
     * 缺省值：N/A
     * 表达式中应包含数值 0、1、2、3... 例如：[0 1] 或者 [1 2]。
     * 数字仅代表权重比例，并不代表像素大小。
     * </PRE>
     */
    public static final String WEIGHT = "weight";

    /**
     * 方法是否带有UC操作的标记。
     *
     * <PRE>
     * 缺省值：N/A
     * true: 是带有UC操作的方法
     * false: 不是带有UC操作的方法
     * </PRE>
     */
    public static final String WITH_DIALOG = "withDialog";

    /**
     * 缩放
     */
    public static final String ZOOM = "zoom";

    /**
     * 命令属性的后缀
     */
    public static final String COMMAND = ".command";

    /**
     * 控件丢失焦点时调用的方法
     */
    public static final String BLURVERIFY = "blurVerify";
    /**
     * 控件获得焦点时调用的方法
     */
    public static final String FOCUSVERIFY = "focusVerify";

    /**
     * 向上回溯父节点（控件）的最大深度。
     */
    public static final int MAX_CHILD_DEPTH = 10;

}
