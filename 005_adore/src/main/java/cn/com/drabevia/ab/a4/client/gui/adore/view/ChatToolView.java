/*
 * Wraps a ChatTool widget as a scriptable view and keeps local copies of contact data, open chat
 * ids and open history ids next to the widget's own state. Methods that change lists put their
 * widget calls between setBatch(true) and chatToolBatchJs, so each method flushes once after all
 * of its changes. Widget events come back through the listeners set up in the constructor. One
 * updates the unread count; the other records which contact or history was opened, or starts a
 * screen capture whose image is routed to a ChatToolView by controller id. The contact cache
 * linkManData is kept in step with the widget by addMan, removeLinkMan and modifyLinkManDataById.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.screen.catchScreen.CatchScreen;
import cn.com.drabevia.ab.a4.client.gui.adore.screen.edit.IClickListener;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.ChatTool;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChatToolView extends AbstractView  {
 private ChatTool chatTool;
 
 /**
  * Cached so that setUserId can push the current time-display choice to the widget.
  */
 private boolean isShow = false; //接收到sendmessage时，是否显示时间框; 
 private boolean isShowId = false; //是否需要显示id
 /**
  * Holds the last value given to setChatToolFold; getChatToolFold reads this field and does not
  * ask the widget.
  */
 private boolean isFold = false; //现在有两种模式，一、悬挂，窗口未打开，根据未读信息数显示红圈，数字；二激活，聊天窗口已打开
 /**
  * Overwritten by the event 39 listener, so it holds whatever count the widget last reported.
  */
 private int unReadMessages = 0;// 无数字不显示红圈
 
 /**
  * Contact cache with one map per contact, matched by its "id" value; addMan refuses input that
  * would put two entries with the same id here.
  */
 private Set<Map<String,String>> linkManData = new HashSet<>();
 /**
  * Ids of contacts with an open chat. It is filled by the "contact" event, addChatContent and
  * openAloneChatWindow, and getActiveChatId returns it directly.
  */
 private Set<String> activeChatContent = new HashSet<>();
 /**
  * Ids with an open history view, filled by the "record" event and addHistoryContent.
  */
 private Set<String> activeHistoryContent = new HashSet<>();
 
 /**
  * Set by openAloneChatWindow and cleared by switchToWhole; while it is set, sendMessages uses
  * "half" mode.
  */
 private boolean isAloneChatWindow = false;
 private static final Log logger = LogFactory.getLog(ChatToolView.class);  
    
 public ChatToolView(IController controller, Container parent, int style) {   
   super();   
   Container parentPanel;
   parentPanel = findIntegrationFrame(controller,parent);
   chatTool = new ChatTool(parentPanel, style);
   //监听为接收到message的数目
   chatTool.addListener(39, new IEventListener(){
    // Runs for widget event 39 and copies the count carried by the event into unReadMessages.
    public void handleEvent(Event event) {         
     unReadMessages = (Integer)(event.getValue("unReadMessages")); //此时值必为数字，未读信息数
          }
       });   
   //监听图标点击
   chatTool.addListener(38, new IEventListener(){
    // Handles event 38: "record" and "contact" record the target id as open, "screenCut" starts a
    // capture, and any other type does nothing.
    public void handleEvent(Event event) {         
          // 类型为 record  contact screenCut，其余类型直接返回
          String type=(String)(event.getValue("type"));
          if(type.equals("record")){
           String targetId = (String)event.getValue("targetId");
           activeHistoryContent.add(targetId);
          }else if(type.equals("contact")){
           String targetId = (String)event.getValue("targetId");
           activeChatContent.add(targetId);
          }else if(type.equals("screenCut")){
        //截图操作
           getParentComposite(chatTool);
           // Starts a capture for this controller's id and registers a listener for the result;
           // the listener finds its target view by the id it gets back, not by this instance.
           CatchScreen.getInstance().catchScn(controller.getId(),null, null);
           CatchScreen.getInstance().addClickListener(new IClickListener(){
       public void active(final String base64Str) {
        // syncExec runs the routing on the display thread and waits for it to finish, because it
        // touches controllers and widgets.
        AdoreDisplay.getDefault().syncExec(new Runnable(){
         public void run(){
          //前面为controller的id
          String controllerId = base64Str.substring(1,base64Str.indexOf(")"));   
          IController controller=null;
          GuiView gui=Context.getCurrent().get(GuiView.class);
          List<DomainPanel> panelList=gui.getDomainPanelList();
          // Searches every domain panel of the current GuiView and stops at the first one that
          // knows the id; if none does, nothing is shown.
          for (DomainPanel panel : panelList) { 
                  controller=panel.findControllerById(controllerId);
                  if(controller!=null)break;    
             }
          ChatToolView target = null;
          if(controller!=null){
           target = (ChatToolView)controller.getView();
           // For a result "(c1)ABC", controllerId is "c1" and the image part is "ABC", which is
           // sent as "data:image/jpeg;base64,ABC"; an empty image part is passed on as "" with no
           // prefix.
           if("".equals(base64Str.substring(1+base64Str.indexOf(")")))){
            target.handleScreenImageShow("");
           }else{
            target.handleScreenImageShow("data:image/jpeg;base64,"+base64Str.substring(1+base64Str.indexOf(")")));  
           }
          }
         }         
        });
       }
      });
          }    
       }
      });
   //为Description赋值
   chatTool.setDescription(controller.getId());
 }
 
 /**
  * Climbs the parent chain recursively until it reaches a Composite; a widget that is already a
  * Composite is returned as is.
  */
 public Composite getParentComposite(Widget widget) {
  Composite composite;
  if(widget instanceof Composite) {
   composite = (Composite)widget;
  } else {
   composite = getParentComposite(widget.getParent());
  }
  return composite;
 }


 
 @Override
 public Container getContentPane() {
  return null;
 }
 
 @Override
 public Widget getControl() {
  return this.chatTool;
 }

 /***
  * 设置用户名id(必须唯一)
  * @param userName
  * @returntype void
  */
 @MethodInfo(caption="设置用户名id(唯一)",returnCaption="返回值类型为void")
 public void setUserId(String userName){   
   chatTool.setUserName(userName);
   // Reapplies the cached isShow flag, which is false unless isShowTime ran earlier, each time the
   // user id is set.
   chatTool.isShowTime(isShow);//添加前给默认值
 }

 @MethodInfo(caption="是否显示Id",returnCaption="返回值类型为void")
 public void isShowId(@ArgsInfo(name ="isShowId",caption="是否显示Id") boolean isShowId){
  // Only stored here; addMan reads it when it builds names, so it affects contacts added after
  // this call.
  this.isShowId = isShowId;  
 }
 
 /***
  * 设置聊天工具的状态,true是挂起状态,false是激活状态
  * @param isFold-状态(true,false)
  */
 @MethodInfo(caption = "设置聊天工具的状态,true是挂起状态,false是激活状态", returnCaption = "返回值类型为void")
 public void setChatToolFold(@ArgsInfo(name ="isFold",caption="设置聊天工具的状态") boolean isFold){
  this.isFold = isFold;
  chatTool.setChatToolFold(isFold);
 }
 

 public void handleScreenImageShow(String imgData) {
  chatTool.handleScreenImageShow(imgData);
 }

 /***
  * 获取聊天工具组件的状态
  * @return boolean - 状态(true,false)
  */
 @MethodInfo(caption = "获取聊天工具组件的状态", returnCaption = "返回值类型为boolean")
 public boolean getChatToolFold() {
  return isFold;
 }

 
 @MethodInfo(caption="不清空后批量添加联系人",returnCaption="返回值类型为void")
 public void addLinkMan(@ArgsInfo(name = "items",caption="items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String,String>> items){
   //添加不需要清空
   addMan(items,false);
 }
 
 
 @MethodInfo(caption="清空后再批量添加联系人",returnCaption="返回值类型为void")
 public void fullAddLinkMan(@ArgsInfo(name = "items",caption="items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String,String>> items){
  //添加需要清空
  addMan(items,true);
 }
 

 
 @MethodInfo(caption = "通过id批量删除联系人", returnCaption = "返回值类型为void")
 public void removeLinkMan(List<String> items){
    // Collects the contacts whose id is not in items; this set replaces linkManData at the end.
    Set<Map<String,String>> tempLinkMan = new HashSet<Map<String,String>>();
  //删除
  if(items != null){
   chatTool.setBatch(true);
   for (String item : items) {
    chatTool.removeLinkMan(item);
   }
   // Filters into a new set instead of removing during iteration, so the HashSet is not changed
   // while it is walked.
   for (Map<String, String> linkManItem : linkManData) {
    if(!items.contains(linkManItem.get("id"))){
     tempLinkMan.add(linkManItem);
    }
   }
   //需要调用js
   chatToolBatchJs();
  }
  linkManData = tempLinkMan;
    
 }
 
 @MethodInfo(caption = "批量添加会话列", returnCaption = "返回值类型为void")
 public void addChatContent(@ArgsInfo(name = "items",caption="items的数据结构为[[{id:\"\",title:\"\"},...]]") List<Map<String,String>> items){
  if(items != null){
     chatTool.setBatch(true);
   for (Map<String, String> item : items) {
    activeChatContent.add(item.get("id"));
    chatTool.addChatContent(item);
   }
   chatToolBatchJs();
  } 
 }
 

 @MethodInfo(caption = "通过id批量删除会话列", returnCaption = "返回值类型为void")
 public void removeChatContent(List<String> items){
  //删除
  if(items != null ){
   chatTool.setBatch(true);
   for (String item : items) {
    activeChatContent.remove(item);
    chatTool.removeChatContent(item);
   }
   chatToolBatchJs();
  }
 }
 
 @MethodInfo(caption = "批量添加历史会话列", returnCaption = "返回值类型为void")
 public void addHistoryContent(@ArgsInfo(name = "items",caption="items的数据结构为[[{id:\"\",title:\"\"},...]]") List<Map<String,String>> items){
  if(items != null){
     chatTool.setBatch(true);
   for (Map<String, String> item : items) {
    activeHistoryContent.add(item.get("id"));
    chatTool.addHistoryContent(item);
   }
   chatToolBatchJs();
  }
 }
 
 @MethodInfo(caption = "通过id批量删除历史会话列", returnCaption = "返回值类型为void")
 public void removeHistoryContent(List<String> items){
  //删除
  if(items != null){
   chatTool.setBatch(true);
   for (String item : items) {
    activeHistoryContent.remove(item);
    chatTool.removeHistoryContent(item);
   } 
   chatToolBatchJs();
  }
 }
 
 @MethodInfo(caption = "获取当前打开历史记录的联系人id数组", returnCaption = "返回值类型为List<String>")
 public Set<String> getActiveHistoryId(){
  // Returns the live set, so callers see later changes, and anything they change alters this
  // view's state.
  return activeHistoryContent;
 }
 
 @MethodInfo(caption = "获取当前打开聊天窗口的联系人id数组", returnCaption = "返回值类型为List<String>")
 public Set<String> getActiveChatId(){
  return activeChatContent;
 }
 
 
 @MethodInfo(caption = "是否显示时间", returnCaption = "返回值类型为void")
 public void isShowTime(@ArgsInfo(name = "isShow",caption="是否显示时间") boolean isShow){
   this.isShow = isShow;
   chatTool.isShowTime(isShow);
 }
 
 @MethodInfo(caption = "设置发送的信息内容", returnCaption = "返回值类型为void")
 public void sendMessages(@ArgsInfo(name = "messages",caption="格式为：source|target|time|type|message,type两种格式(text和image),例：A|B|12:00|text|你好") List<String> messages){
  // While an alone window is open, messages go in "half" mode, otherwise in "normal" mode.
  if(isAloneChatWindow){//判断是否是独立发起的窗口 发消息也用half
   chatTool.sendMessages(messages,"half");
   return;
  }
  chatTool.sendMessages(messages,"normal");//发送不用批处理
 }
 
 @MethodInfo(caption = "设置发送的信息内容", returnCaption = "返回值类型为void")
 public void sendHistoryMessages(@ArgsInfo(name = "messages",caption="格式为：source|target|time|type|message,type两种格式(text和image),例：A|B|12:00|text|你好") List<String> messages){
  chatTool.sendMessages(messages,"history");//发送不用批处理
 }
 
 
 @MethodInfo(caption = "清理所有的信息内容，不移除聊天窗口", returnCaption = "返回类型为void")
 public void clearMessages(){
  chatTool.clearMessages();
 }
 
 @MethodInfo(caption = "清空聊天记录，移除聊天窗口", returnCaption = "返回值类型为void")
 public void clear(){
  chatTool.clear();
 }
 
 @MethodInfo(caption = "设置某个联系人的发消息按钮是否可用", returnCaption = "返回值类型为void")
 public void setSendButtonEnabled(@ArgsInfo(name = "btnFlagList",caption="items的数据结构为[[id,isEnabled],[]...]],例：[[\"id_x\",\"true\"],[\"id_y\",\"true\"]]")List<List<String>> items) throws Exception{
  chatTool.setBatch(true);
  // Each entry must be [id, flag]; an entry of any other size is logged together with the whole
  // list and skipped, and the remaining entries still apply.
  for (List<String> item : items) {
   if(item.size()==2){
    chatTool.setSendButtonState(item.get(0), item.get(1));
   }else{
    logger.error(new StringBuilder("setSendButtonState的入参-").append(items.toString()).append("不正确").toString());
   }
  }
  chatToolBatchJs();
 }
 
 @MethodInfo(caption = "全局设置联系人的发消息按钮是否可见", returnCaption = "返回值类型为void")
 public void setAllSendButtonVisible(@ArgsInfo boolean isVisible) {
  chatTool.setAllSendButtonVisible(isVisible);
 }
 
 @MethodInfo(caption = "获取组件当前的未读信息条数", returnCaption = "返回值类型为int")
 public int getUnreadMessages(){
  return this.unReadMessages;
 }
 
 @MethodInfo(caption = "获取所有联系人的data", returnCaption = "返回值类型为List<Map<String,String>>")
 public Set<Map<String,String>> getAllLinkManData(){
  return linkManData;
 }
 
 @MethodInfo(caption = "通过id值获取指定联系人的data", returnCaption = "返回值类型为Map<String,String>")
 public Map<String,String> getLinkManDataById(String id){
  if(linkManData != null){
   for (Map<String, String> oneItem : linkManData) {
    // Returns the first cached map whose id equals the argument, or null if none does.
    if(oneItem.get("id").equals(id)){
     return oneItem;
    }
   }
   return null;
  }else{
   return null;
  }
 }
 
 
 @MethodInfo(caption = "通过id值批量修改联系人的data", returnCaption = "返回值类型为void")
 public void modifyLinkManDataById(@ArgsInfo(name ="items",caption="items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String,String>> items){
   List<Map<String,String>> refreshData = new LinkedList<Map<String,String>>();
   List<Map<String,String>> oldData = new LinkedList<Map<String,String>>();
   if(linkManData != null){
    chatTool.setBatch(true);
    // For each cached contact, the first input item with the same id wins; input items that match
    // no cached contact are ignored.
    for (Map<String, String> oneItem : linkManData) {
     for (Map<String, String> item : items) {
      if(item.get("id").equals(oneItem.get("id"))){
       refreshData.add(item);
       oldData.add(oneItem);
       chatTool.modifyLinkManData(item);//会改变值
       break;
      }
     }
    }
    chatToolBatchJs();
    // Replacements are applied after the loop because the set cannot change while it is iterated,
    // and old maps are removed rather than edited because they are HashSet elements.
    linkManData.removeAll(oldData);
    linkManData.addAll(refreshData);
   }else{
    return ;
   }
 }
 
 /** open另开独立的对话窗口
  * @param targetId
  * 
  */
 public void openAloneChatWindow(@ArgsInfo(name = "targetId",caption="发起和指定id的单独聊天窗口") String targetId){
  isAloneChatWindow = true;
  // receiveData is null when targetId is not among the cached contacts, and it is passed to the
  // widget as is.
  Map<String,String> receiveData = getLinkManDataById(targetId);
  activeChatContent.add(targetId);
  //需要半窗口
  chatTool.halfSetReceiveData(receiveData);
 }
 
 /**
  * switch将半独立窗口切到原有的对话窗口
  * 
  */
 public void switchToWhole(){
  isAloneChatWindow = false; 
  // The flag is reset so that sendMessages goes back to "normal" mode.
  this.chatTool.removeClass("ChatTool_ChatMessageShow");
 }
 
 /**
  * Copies the items, checks that the ids are distinct, then updates the cache and rebuilds the
  * widget's whole contact list from it; isFullAdd decides whether the old contacts take part in
  * the check and survive.
  */
 private void addMan(List<Map<String,String>> items,boolean isFullAdd ){
  
  List<String> idCollection = new ArrayList<String>();
  List<Map<String,String>> newItems = new ArrayList<Map<String,String>>();
  for (Map<String, String> item : items) {
   Map<String,String> newItem = new HashMap<String,String>(item);
   if(isShowId){
    // The name is set on a copy before it enters the HashSet, so the caller's map is left as is.
    // For example, name "Tom", id "7" becomes "Tom(7)".
    newItem.put("name", new StringBuilder(String.valueOf(item.get("name"))).append("(").append(item.get("id")).append(")").toString());
   }
   newItems.add(newItem);
  }
  // Ids are checked before anything is cached. If the check fails, the cache stays as it was.
  Set<Map<String,String>> checkData = new HashSet<Map<String,String>>(newItems);
  if(!isFullAdd){
   checkData.addAll(linkManData);
  }
  // Because checkData is a set of maps, an item equal in every key to a cached one merges with it
  // and is not a duplicate; only the same id with different data fails. For example, cached
  // {id:"1",name:"A"} plus new {id:"1",name:"B"} gives ids ["1","1"], so the call logs an error
  // and returns.
  for (Map<String, String> item : checkData) {
   idCollection.add(item.get("id"));
  }
  if(!hasSame(idCollection)){
   logger.error("联系人id值不唯一");
   return;
  }
  //添加需要清空
  if(isFullAdd){
   linkManData.clear();
  }
  linkManData.addAll(newItems);
   if(linkManData != null){
    chatTool.setBatch(true);
    // The widget list is cleared and refilled from the whole cache, so it ends up in the set's
    // iteration order, not in input order.
    chatTool.clearAllLinkMan();
    for (Map<String, String> item : linkManData) {
     chatTool.addLinkMan(item);
    }
    chatToolBatchJs();
   }
 }
 

 
 /**
  * Sends the batched widget changes, then refreshes the parent container; each batch method calls
  * it once after its loop.
  */
 private void chatToolBatchJs() {
  chatTool.flush();
  chatTool.getParent().refresh();
 }
 
 /**
  * Returns true when the list has no duplicates by equals and false for null, by comparing the
  * list's size with that of a HashSet built from it; addMan stops when it returns false.
  */
 private boolean hasSame(List<? extends Object> list) {
  if (list == null)
   return false;
  HashSet<? extends Object> set = new HashSet<Object>(list);
  if (list.size() == set.size())
   return true;
  return false;
 }
 
 @MethodInfo(caption="添加系统公告",returnCaption="返回值为void")
 public void addSystemAnnouncement(@ArgsInfo(name = "message",caption="公告内容,格式为{\"title\":\"标题\",\"content\":\"内容\",\"source\":\"消息来源用户id\",\"time\":\"发送时间\"}") Map<String,Object> message){
  // Passed straight to the widget, with no batch or flush.
  this.chatTool.addSystemAnnouncement(message);
 }
}
