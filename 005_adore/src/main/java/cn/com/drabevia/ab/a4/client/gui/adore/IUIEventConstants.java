/*
 * String constants naming GUI events: focus and blur, clicks and double clicks, cell and list
 * events, expand, init, resume, close and dispose, slide gestures, and the message, send, contact,
 * record, file, map and other clicks. Each value is the event's name as a string, mostly the
 * constant's own name in camel case with an On prefix. Since callers get the strings through these
 * names, code matching on the string values depends on them exactly as written here. EVENT_TYPE
 * and EVENT_NONE sit apart from the event names as a key and a value.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

/**
 * GUI事件常量.
 * 
 */
public interface IUIEventConstants {
  // onBlur
  public static final String ON_BLUR = "OnBlur";
  // onCellChanged
  public static final String ON_CELL_CHANGED = "OnCellChanged";
  // onChange
  public static final String ON_CHANGE = "OnChange";
  // onCellFocus
  public static final String ON_CELL_FOCUS = "OnCellFocus";
  // onCellBlur
  public static final String ON_CELL_BLUR = "OnCellBlur";
  // onCellDoubleRightClick
  public static final String ON_DOUBLE_RIGHT_CLICK = "OnDoubleRigthClick";
  // onCellDoubleLeftClick
  public static final String ON_DOUBLE_LEFT_CLICK = "OnDoubleLeftClick";
  // onClick
  public static final String ON_CLICK = "OnClick";
  // onDataReceive
  public static final String ON_DATA_RECEIVE = "OnDataReceive";
  // onDoubleclick
  public static final String ON_DOUBLE_CLICK = "OnDoubleClick";
  // onDispose
  public static final String ON_DISPOSE = "OnDispose";
  // onEditorShow
  public static final String ON_EDITOR_SHOW = "OnEditorShow";
  // onEscape
  public static final String ON_ESCAPE = "OnEscape";
  // onInit
  public static final String ON_INIT = "OnInit";
  // onResume
  public static final String ON_RESUME = "OnResume";
  // onClose
  public static final String ON_CLOSE = "OnClose";
  // onExpand
  public static final String ON_EXPAND = "OnExpand";
  // onFinish
  public static final String ON_FINISH = "OnFinish";
  // onFocus
  public static final String ON_FOCUS = "OnFocus";
  // onRightClick
  public static final String ON_RIGHT_CLICK = "OnRightClick";
  // onListSelectionChanged
  public static final String ON_SELECTION_CHANGED = "OnSelectionChanged";
  // onListHeadDoubleClick
  public static final String ON_HEAD_DOUBLE_CLICK = "OnHeadDoubleClick";
  // onListBodyDoubleClick
  public static final String ON_BODY_DOUBLE_CLICK = "OnBodyDoubleClick";
  // onListBodyClick
  public static final String ON_BODY_CLICK = "OnBodyClick";
  // onListHeadClick
  public static final String ON_HEAD_CLICK = "OnHeadClick";
  // onListButtonCellClick
  public static final String ON_BUTTON_CELL_CLICK = "OnButtonCellClick";
  
  //事件处理类型
  public static final String EVENT_TYPE = "eventType";
  /**
   * The string None, declared beside the EVENT_TYPE key.
   */
  public static final String EVENT_NONE = "None";
  
  /**
   * Name for browser events; unlike most entries it has no comment of its own.
   */
  public static final String ON_BROWSER_EVENT = "OnBrowserEvent";
  
  //OnTabAddClick
  public static final String ON_TAB_ADD_CLICK = "OnTabAddClick";  
  //OnSlideLeft
  public static final String ON_SLIDE_LEFT = "OnSlideLeft";  
  //OnSlideRight
  public static final String ON_SLIDE_RIGHT = "OnSlideRight";  
  //OnSlideUp
  public static final String ON_SLIDE_UP = "OnSlideUp";  
  //OnSlideDown
  public static final String ON_SLIDE_DOWN = "OnSlideDown";  
  //OnSlideClick
  public static final String ON_SLIDE_CLICK = "OnSlideClick";  
  //OnSendClick  
  public static final String ON_SEND_CLICK = "OnSendClick";  
  //OnContactClick  
  public static final String ON_CONTACT_CLICK = "OnContactClick";
  //OnRecordClick  
  public static final String ON_RECORD_CLICK = "OnRecordClick";
  //OnRefreshClick  
  public static final String ON_REFRESH_CLICK = "OnRefreshClick";
  //OnCheckboxClick  
  public static final String ON_CHECKBOX_CLICK = "OnCheckboxClick";
  //OnVideoClick  
  public static final String ON_VIDEO_CLICK = "OnVideoClick";
  //onMessage
  public static final String ON_MESSAGE = "OnMessage";
  //onMenuClick
  public static final String ON_MENU_CLICK = "OnMenuClick";
  //OnLocationClick  
  public static final String ON_LOCATION_CLICK = "OnLocationClick";
  //OnMapShowClick  
  public static final String ON_MAP_SHOW_CLICK = "OnMapShowClick";
  //OnFileClick  
  public static final String ON_FILE_CLICK = "OnFileClick";
  
  
}
