package cn.com.drabevia.ab.key;

/**
 * 交易相关的常量定义。
 *
 */
public interface ITradeConstants {

    /**
     * 根交易节点的父交易节点ID，值=rootParentTradeId。
     */
    public static final String ROOT_PARENT_TRADEID = "rootParentTradeId";

    /**
     * <PRE>
     * 控件命令 addMethod
     * </PRE>
     */
    public static final String COMMAND_ADD_METHOD = "addMethod";

    /**
     * 控件命令 closeClient
     */
    public static final String COMMAND_CLOSE_CLIENT = "closeClient";

    /**
     * <PRE>
     * 控件命令 setLang
     * </PRE>
     */
    public static final String COMMAND_SET_LANG = "setLang";

    /**
     * <PRE>
     * 控件命令 - addFocusGreedyComponents
     * </PRE>
     */
    public static final String COMMAND_ADD_FOCUS_GREEDY_COMPONENTS = "addFocusGreedyComponents";

    /**
     * <PRE>
     * 控件命令 removeFocusGreedyComponents
     * </PRE>
     */
    public static final String COMMAND_REMOVE_FOCUS_GREEDY_COMPONENTS = "removeFocusGreedyComponents";

    /**
     * <PRE>
     * 控件命令 setAlwaysOnBlur
     * </PRE>
     */
    public static final String COMMAND_SET_ALWAYS_ON_BLUR = "setAlwaysOnBlur";

    /**
     * 控件命令 setFullScreen
     */
    public static final String COMMAND_SET_FULL_SCREEN = "setFullScreen";

    /**
     * <PRE>
     * 控件命令 timerExecute
     * </PRE>
     */
    public static final String COMMAND_TIMER_EXECUTE = "timerExecute";

    /**
     * 控件命令 timerIdleExecute
     */
    public static final String COMMAND_TIMER_IDLE_EXECUTE = "timerIdleExecute";

    /**
     * 信息提示框类型，错误框。
     */
    public static final String PROMPT_ERROR = "error";

    /**
     * 信息提示框类型，消息框。
     */
    public static final String PROMPT_INFO = "info";

    /**
     * 信息提示框类型，询问框。
     */
    public static final String PROMPT_QUESTION = "question";

    /**
     * 信息提示框类型，不带按钮的消息框。
     */
    public static final String PROMPT_INFO_WITHOUT_BUTTON = "infoWithoutButton";

    /**
     * 信息提示框类型，警告框。
     */
    public static final String PROMPT_WARN = "warn";

    /**
     * 信息提示框属性，透明度，激活和未激活状态。
     *
     * <PRE>
     * 值类型：JSON Array Object。
     * 参数alpha，值类型为Double。
     *  [activeAlpha,unactiveAlpha]
     * </PRE>
     */
    public static final String PROMPTPROPERTY_ALPHA = "alpha";

    /**
     * 信息提示框属性，显示位置。
     *
     * <PRE>
     * 值类型：JSON Object。
     * 参数dockLocation，值类型为String 和 JSON Array Object。
     * </PRE>
     */
    public static final String PROMPTPROPERTY_DOCKLOCATION = "dockLocation";

    /**
     * 信息提示框属性，高。
     *
     * <PRE>
     * 值类型：JSON Object。
     * 参数height，值类型为int。
     * </PRE>
     */
    public static final String PROMPTPROPERTY_HEIGHT = "height";

    /**
     * 信息提示框属性，宽。
     *
     * <PRE>
     * 值类型：JSON Object。
     * 参数width，值类型为int。
     * </PRE>
     */
    public static final String PROMPTPROPERTY_WIDTH = "width";

    /**
     * 信息提示框属性，X轴偏移。
     *
     * <PRE>
     * 值类型：JSON Object。
     * 参数x，值类型为int。
     * </PRE>
     */
    public static final String PROMPTPROPERTY_X = "x";

    /**
     * 信息提示框属性，Y轴偏移。
     *
     * <PRE>
     * 值类型：JSON Object。
     * 参数y，值类型为int。
     * </PRE>
     */
    public static final String PROMPTPROPERTY_Y = "y";

    /**
     * 区域。
     */
    public static final String STATUS_AREA = "area";

    /**
     * 机构。
     */
    public static final String STATUS_BRANCH = "branch";

    /**
     * 机构名称。
     */
    public static final String STATUS_BRANCH_NAME = "branch_name";

    /**
     * 信息提示。
     *
     * <PRE>
     * 欢迎语。
     * 值类型：String。
     * </PRE>
     */
    public static final String STATUS_INFO = "info";

    /**
     * 登录信息。
     */
    public static final String STATUS_LOGIN = "login";

    /**
     * 柜员。
     */
    public static final String STATUS_TELLER = "teller";

    /**
     * 柜员名称。
     */
    public static final String STATUS_TELLER_NAME = "teller_name";

}
