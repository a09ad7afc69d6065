package cn.com.drabevia.ab.a4.client.gui.adore;

/**
 * GUI偏好属性.
 * 
 */
public interface IPrefKeys {
  // adjustResolution: 是否在窗口打开时自动调整窗口导航栏的以适应控件分辨率变化
  public static final String ADJUST_RESOLUTION = "adjustResolution";
  // defaultFontHeight: 默认字体高度
  public static final String DEFAULT_FONT_HEIGHT = "defaultFontHeight";
  // defaultFontName: 默认字体名称
  public static final String DEFAULT_FONT_NAME = "defaultFontName";
  // defaultTadPath: 默认的TAD文件启动路径
  public static final String DEFAULT_TAD_PATH = "defaultTadPath";
  // mainTadPath:  核心进程启动后，设置TAD文件启动路径
  public static final String MAIN_TAD_PATH = "mainTadPath";
  // startFilePath
  public static final String STARTFILEPATH = "startFilePath";
  // dragAndDrop: 是否启用控件的拖拽功能
  public static final String DRAG_AND_DROP = "dragAndDrop";
  // highLightColor: 组件获得焦点后的亮显颜色
  public static final String HIGH_LIGHT_COLOR = "highLightColor";
  //middleXYLayout: 中间XY绝对布局
  public static final String MIDDLE_LAYOUT = "middleXYLayout";
  // promptDockLocation
  public static final String PROMPT_DOCK_LOCATION = "promptDockLocation";
  // pureDigitOnEdit: 是否限制仅可输入数字
  public static final String PURE_DIGIT_ON_EDIT = "pureDigitOnEdit";
  // selectOnFocus: 是否默认全选处于获得焦点Text控件内的上的文本内容
  public static final String SELECT_ON_FOCUS = "selectOnFocus";
  // theme: GUI主题
  public static final String THEME = "theme";
  //effectiveThemes： 动态换肤后的主题或主题组的名字
  public static final String EFFECTIVE_THEMES = "effectiveThemes";
  // traverseOnClick
  public static final String TRAVERSE_ON_CLICK = "traverseOnClick";
  // traverseOnFill
  public static final String TRAVERSE_ON_FILL = "traverseOnFill";
  // useRequisiteSign: 是否在显示控件结构时显示*号代表非空检查
  public static final String USE_REQUISITE_SIGN = "useRequisiteSign";
  // showRequisiteDialog: 是否在显示dialog控件时显示*号代表非空检查
  public static final String SHOW_REQUISITE_DIALOG = "showRequisiteDialog";
  // tooltipShowError
  public static final String TOOLTIP_SHOW_ERROR = "tooltipShowError";
  // useMatrixLayout: 窗口显示时是否启用Maxtrix布局
  public static final String USE_MATRIX_LAYOUT = "useMatrixLayout";
  //是否支持多语言
  public static final String USE_INTERNATIONIZE = "useIn18";
  //设置加载页面默认出现时间
  public static final String LOADINGPAGE_TIME = "loadingPageDefaultTime";
  //设置加载页面是否出现
  public static final String SHOW_LOADINGPAGE = "showLoadingPage";
  // 启动播放信号的延时
  public static final String SHELL_PLAY_APPEAR = "shellPlayAppear";

  //是否配置交易可以重复发起
  public static final String CAN_REPEAT_OPEN_TRADE = "canRepeatOpenTrade";
  //交易可重复发起的交易号区间
  public static final String REPEATABLE_TRADES = "repeatableTrades";
  //交易可重复发起的交易次数
  public static final String CAN_OPEN_TRADE_NUM = "canOpenTradeNum";
  //交易可重复发起的交易达到最大次数时给出的提示语
  public static final String INFOMATION_OF_REACH_MAX_TRADE_NUM = "infomationOfReachMaxTradeNum";
   
  // firstFocusTriggerEvent: 第一次获取焦点时是否触发OnFocus/OnClick事件
  public static final String FIRST_FOCUS_TRIGGER_EVENT = "firstFocusTriggerEvent";

}
