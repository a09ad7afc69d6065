/*
 * Wraps a chat widget as a view, and keeps on the Java side the contact list and the ids of open
 * chat and history panes so callers can query them. Most methods forward to the widget. Those that
 * change many entries call setBatch(true) first and chatToolBatchJs last, which flushes the widget
 * and refreshes its parent. The constructor reads the send-key choice from widgetConfig.properties
 * in the platform configuration directory, writing it when needed, and registers two listeners.
 * These feed widget events back into the unread count, the open-pane sets, a file chooser, the
 * font list and that same file. Contact maps are keyed by "id", and addMan rebuilds the whole
 * widget contact list on each call, refusing input whose ids repeat.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.jnChatTool.JnChatTool;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class JnChatToolView extends AbstractView {
	/**
	 * The widget that the public methods delegate to; built once in the constructor.
	 */
	private JnChatTool chatTool;
	/**
	 * Last value given to isShowTime; setUserId pushes it to the widget again.
	 */
	private boolean isShow = false;

	/**
	 * Read only by addMan, so it changes how contacts added afterwards are named, not those
	 * already loaded.
	 */
	private boolean isShowId = false;

	/**
	 * Copy of the value last passed to setChatToolFold; getChatToolFold returns this copy without
	 * asking the widget.
	 */
	private boolean isFold = false;

	/**
	 * Updated only by the listener registered under 39 in the constructor.
	 */
	private int unReadMessages = 0;

	// 保存当前加载全部联系人的数据，isShowId属性和修改数据接口使用
	private Set<Map<String, String>> linkManData = new HashSet<Map<String, String>>();

	// 当前打开的聊天框联系人ID
	private Set<String> activeChatContent = new HashSet<String>();

	// 当前打开的历史信息记录框联系人ID
	private Set<String> activeHistoryContent = new HashSet<String>();

	private static final Log logger = LogFactory
			.getLog(ChatToolView.class);


	public JnChatToolView(IController controller, Container parent) {
		// The widget is created on the container returned here rather than directly on the given
		// parent.
		Container parentPane = findIntegrationFrame(controller, parent);
		File configurationDir = new File(Platform.getConfigurationLocation()
				.getURL().getFile());
		final File widgetConfigFile = new File(configurationDir,
				"widgetConfig.properties");
		// A missing file is created empty so that loading and later saves have a file to work
		// with; a failure is only logged, and construction goes on with empty properties.
		if (!widgetConfigFile.exists()) {
			try {
				// 创建文件
				Boolean creatFileResult = widgetConfigFile.createNewFile();
				if (creatFileResult) {
					logger.debug("创建" + "widgetConfig.properties" + "成功");
				} else {
					logger.debug("创建" + "widgetConfig.properties" + "失败");
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}

		}
		final Properties properties = loadProperties(widgetConfigFile);
		String chatStyle = (String) properties.get("ChatTool/setSendKey");
		// Only the exact value "CTRLENTER" selects 17. A missing or any other value selects 0 and
		// is rewritten as "ENTER" and saved, so afterwards the file holds a send key unless saving
		// fails.
		if (chatStyle != null && chatStyle.equals("CTRLENTER")) {
			chatTool = new JnChatTool(parentPane, 17);
		} else {
			chatTool = new JnChatTool(parentPane, 0);
			properties.put("ChatTool/setSendKey", "ENTER");
			saveProperties(widgetConfigFile, properties);
		}

		// The event's unReadMessages value is cast to Integer and unboxed, so getUnreadMessages
		// reports whatever count this listener last received.
		chatTool.addListener(39,
				new IEventListener() {
					@Override
					public void handleEvent(Event event) {
						unReadMessages = (Integer) event
								.getValue("unReadMessages");
					}

				});

		// Dispatches on the event's "type": record and contact add the targetId to the history or
		// chat set, fileDialog, fontFamily and setSendKey are handled below, and any other type is
		// ignored. The properties and file captured here are the ones loaded above, so a new send
		// key is written with all other stored keys.
		chatTool.addListener(38,
				new IEventListener() {
					@Override
					public void handleEvent(Event event) {
						String type = (String) event.getValue("type");
						if(type.equals("record")){
							String targetId = (String)event.getValue("targetId");
							activeHistoryContent.add(targetId);
						}else if(type.equals("contact")){
							String targetId = (String)event.getValue("targetId");
							activeChatContent.add(targetId);
						}else if(type.equals("fileDialog")){
							List<String> fileList = new ArrayList<String>();
							// openFileDialog blocks until the dialog closes; only the first path
							// is passed back to the widget.
							fileList = openFileDialog();
							// 取消选择时不设置文件路径
							if (!fileList.isEmpty()) {
								setSendFilePath(fileList.get(0));
							}
						}else if(type.equals("fontFamily")){
							// Every font family name available in the local graphics environment
							// is sent, unfiltered.
							GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
							String[] fontName = env.getAvailableFontFamilyNames();
							setFontFamily(fontName);
						}else if(type.equals("setSendKey")){
							String sendKey = (String) event.getValue("sendKey");
							properties.put("ChatTool/setSendKey", sendKey);
							saveProperties(widgetConfigFile,properties);
						}
					}
				});
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return chatTool;
	}

	@MethodInfo(caption = "设置用户名id(唯一)", returnCaption = "返回值类型为void")
	public void setUserId(String userId) {
		chatTool.setUserName(userId);
		// Also re-sends the last isShowTime value to the widget.
		chatTool.isShowTime(isShow);
	}

	@MethodInfo(caption = "是否显示Id", returnCaption = "返回值类型为void")
	public void isShowId(@ArgsInfo(name = "isShowId", caption = "是否显示Id") boolean show) {
		isShowId = show;
	}
	
	@MethodInfo(caption = "设置聊天工具的状态,true是挂起状态,false是激活状态", returnCaption = "返回值类型为void")
	public void setChatToolFold(@ArgsInfo(name = "isFold", caption = "设置聊天工具的状态") boolean isFold) {
		this.isFold = isFold;
		chatTool.setChatToolFold(this.isFold);
	}
	
	@MethodInfo(caption = "获取聊天工具组件的状态", returnCaption = "返回值类型为boolean")
	public boolean getChatToolFold(){
		return this.isFold;
	}

	@MethodInfo(caption = "不清空后批量添加联系人", returnCaption = "返回值类型为void")
	public void addLinkMan(
			@ArgsInfo(name = "items", caption = "items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String, String>> items) {
		addMan(items, false);
	}

	@MethodInfo(caption = "清空后再批量添加联系人", returnCaption = "返回值类型为void")
	public void fullAddLinkMan(
			@ArgsInfo(name = "items", caption = "items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String, String>> items) {
		addMan(items, true);
	}

	@MethodInfo(caption = "通过id批量删除联系人", returnCaption = "返回值类型为void")
	public void removeLinkMan(List<String> items) {
		// Matches are collected and removed after the loop, because removing from linkManData
		// while iterating it would throw ConcurrentModificationException.
		List<Map<String, String>> moveData = new ArrayList<Map<String, String>>();
		if (items != null) {
			chatTool.setBatch(true);
			for (String item : items) {
				for (Map<String, String> linkManItem : linkManData) {
					if (Objects.equals(item, linkManItem.get("id"))) {
						moveData.add(linkManItem);
					}
				}
				// The widget is told to remove each id even when no stored contact has it.
				chatTool.removeLinkMan(item);
			}
			chatToolBatchJs();
		}
		// With null items moveData is empty, so nothing changes.
		linkManData.removeAll(moveData);
	}

	@MethodInfo(caption = "批量添加会话列", returnCaption = "返回值类型为void")
	public void addChatContent(
			@ArgsInfo(name = "items", caption = "items的数据结构为[[{id:\"\",title:\"\"},...]]") List<Map<String, String>> items) {
		// Null items skip the widget entirely. Each item's id is recorded, so getActiveChatId
		// reflects panes opened here as well as those reported by widget events.
		if (items != null) {
			chatTool.setBatch(true);
			for (Map<String, String> item : items) {
				activeChatContent.add(item.get("id"));
				chatTool.addChatContent(item);
			}

			chatToolBatchJs();
		}
	}

	@MethodInfo(caption = "通过id批量删除会话列", returnCaption = "返回值类型为void")
	public void removeChatContent(List<String> items) {
		if (items != null) {
			chatTool.setBatch(true);
			for (String item : items) {
				// An id that was never added is simply absent from the set, and is still passed to
				// the widget.
				activeChatContent.remove(item);
				chatTool.removeChatContent(item);
			}
			chatToolBatchJs();
		}
	}

	@MethodInfo(caption = "批量添加历史会话列", returnCaption = "返回值类型为void")
	public void addHistoryContent(
			@ArgsInfo(name = "items", caption = "items的数据结构为[[{id:\"\",title:\"\"},...]]") List<Map<String, String>> items) {
		if (items != null) {
			chatTool.setBatch(true);
			for (Map<String, String> item : items) {
				activeHistoryContent.add(item.get("id"));
				chatTool.addHistoryContent(item);
			}
			chatToolBatchJs();
		}
	}

	@MethodInfo(caption = "通过id批量删除历史会话列", returnCaption = "返回值类型为void")
	public void removeHistoryContent(List<String> items) {
		if (items != null) {
			chatTool.setBatch(true);
			for (String item : items) {

				activeHistoryContent.remove(item);
				chatTool.removeHistoryContent(item);
			}
			chatToolBatchJs();
		}
	}

	@MethodInfo(caption = "获取当前打开历史记录的联系人id数组", returnCaption = "返回值类型为List<String>")
	public Set<String> getActiveHistoryId() {
		return activeHistoryContent;
	}

	@MethodInfo(caption = "获取当前打开聊天窗口的联系人id数组", returnCaption = "返回值类型为List<String>")
	public Set<String> getActiveChatId() {
		return activeChatContent;
	}

	@MethodInfo(caption = "是否显示时间", returnCaption = "返回值类型为void")
	public void isShowTime(@ArgsInfo(name = "isShow", caption = "是否显示时间") boolean show) {
		isShow = show;
		chatTool.isShowTime(isShow);
	}

	@MethodInfo(caption = "设置发送的信息内容", returnCaption = "返回值类型为void")
	public void sendMessages(
			@ArgsInfo(name = "messages", caption = "入参是个list<map<>>,map的key值为：id(唯一)|source|target|time|type|message|filePath|fileName,type两种格式(text和image和file)") List<Map<String, String>> messages) {
		// Messages pass straight through; ids and keys are not checked here.
		chatTool.sendMessages(messages);
	}
	
	@MethodInfo(caption = "设置单一消息的状态", returnCaption = "返回值类型为void")
	public void setMessagesFail(String messageId , boolean isFail ){
		chatTool.setMessagesFail(messageId, isFail);
	}

	@MethodInfo(caption = "设置发送的信息内容", returnCaption = "返回值类型为void")
	public void sendHistoryMessages(
			@ArgsInfo(name = "messages", caption = "格式为：source|target|time|type|message,type两种格式(text和image),例：A|B|12:00|text|你好") List<String> messages) {
		chatTool.sendHistoryMessages(messages);
	}

	@MethodInfo(caption = "清理所有的信息内容，不移除聊天窗口", returnCaption = "返回类型为void")
	public void clearMessages() {
		chatTool.clearMessages();
	}

	@MethodInfo(caption = "清空聊天记录，移除聊天窗口", returnCaption = "返回值类型为void")
	public void clear() {
		chatTool.clear();
	}

	@MethodInfo(caption = "设置某个联系人的发消息按钮是否可用", returnCaption = "返回值类型为void")
	public void setSendButtonEnabled(
			@ArgsInfo(name = "btnFlagList", caption = "items的数据结构为[[id,isEnabled],[]...]],例：[[\"id_x\",\"true\"],[\"id_y\",\"true\"]]") List<List<String>> items)
			throws Exception {
		chatTool.setBatch(true);
		// Each inner list must hold exactly an id and a flag. Other sizes are logged and skipped
		// while the rest still apply, and the flush runs after the loop either way.
		for (List<String> item : items) {
			if (item.size() == 2) {
				chatTool.setSendButtonState(item.get(0), item.get(1));
			} else {
				logger.error("setSendButtonState的入参-" + items.toString()
						+ "不正确");
			}
		}
		chatToolBatchJs();
	}

	@MethodInfo(caption = "全局设置联系人的发消息按钮是否可见", returnCaption = "返回值类型为void")
	public void setAllSendButtonVisible(@ArgsInfo() boolean isVisible) {
		chatTool.setAllSendButtonVisible(isVisible);
	}

	@MethodInfo(caption = "获取组件当前的未读信息条数", returnCaption = "返回值类型为int")
	public int getUnreadMessages() {
		return unReadMessages;
	}

	@MethodInfo(caption = "获取所有联系人的data", returnCaption = "返回值类型为List<Map<String,String>>")
	public Set<Map<String, String>> getAllLinkManData() {
		return linkManData;
	}

	@MethodInfo(caption = "通过id值获取指定联系人的data", returnCaption = "返回值类型为Map<String,String>")
	public Map<String, String> getLinkManDataById(String id) {
		if (linkManData != null) {
			for (Map<String, String> oneItem : linkManData) {
				if (oneItem.get("id").equals(id)) {
					return oneItem;
				}
			}
		}
		return null;
	}

	@MethodInfo(caption = "通过id值批量修改联系人的data", returnCaption = "返回值类型为void")
	public void modifyLinkManDataById(
			@ArgsInfo(name = "items", caption = "items的数据结构为[[{id:\"\",name:\"\"\"\"},...]]") List<Map<String, String>> items) {
		// For each stored contact, the first item with the same id replaces it, and items whose id
		// is not stored are ignored. Old and new maps are gathered in lists and swapped after the
		// loop, because changing the set during iteration would throw.
		List<Map<String, String>> refreshData = new LinkedList<Map<String, String>>();
		List<Map<String, String>> oldData = new LinkedList<Map<String, String>>();
		if (linkManData != null) {
			chatTool.setBatch(true);
			for (Map<String, String> oneItem : linkManData) {
				for (Map<String, String> item : items) {
					if (item.get("id").equals(oneItem.get("id"))) {
						refreshData.add(item);
						oldData.add(oneItem);
						chatTool.modifyLinkManData(item);
						break;
					}
				}
			}
			chatToolBatchJs();
			linkManData.removeAll(oldData);
			linkManData.addAll(refreshData);
		}
	}

	private void addMan(List<Map<String, String>> items, boolean isFullAdd) {
		List<String> idCollection = new ArrayList<String>();
		// 清空
		// The contacts are gathered in a copy, so linkManData changes only once their ids are
		// known to be unique.
		Set<Map<String, String>> data = new HashSet<Map<String, String>>();
		// For an adding call the current contacts are copied in first; because data is a set, an
		// item equal to a stored map collapses into it and causes no id clash.
		if (!isFullAdd) {
			data.addAll(linkManData);
		}
		// 新增联系人数据
		for (Map<String, String> item : items) {
			if (isShowId) {
				// 重新定义显示的联系人名称
				// Only the new items are named, on a copy made before it enters the set, so
				// stored maps are never changed in place and callers' maps stay as they were.
				Map<String, String> shown = new HashMap<String, String>(item);
				shown.put("name", "(" + item.get("id") + ")" + item.get("name"));
				data.add(shown);
			} else {
				data.add(item);
			}
		}

		// 重加载所有的联系人
		if (linkManData != null) {
			// Every id of the merged set is gathered, old and new alike.
			for (Map<String, String> item : data) {
				idCollection.add(item.get("id"));
			}
			// When ids repeat, nothing is sent to the widget and linkManData stays as it was.
			if (!hasSame(idCollection)) {
				logger.error("联系人id值不唯一");
				return;
			} else {
				// The widget contact list is cleared and refilled from the whole set, not just
				// from the new items.
				linkManData.clear();
				linkManData.addAll(data);
				chatTool.setBatch(true);
				chatTool.clearAllLinkMan();
				for (Map<String, String> item : linkManData) {
					chatTool.addLinkMan(item);
				}
				chatToolBatchJs();
			}
		}

	}

	/**
	 * Ends a batch opened with setBatch(true): it flushes the widget, then refreshes the widget's
	 * parent container.
	 */
	private void chatToolBatchJs() {
		chatTool.flush();
		chatTool.getParent().refresh();
	}

	// 列表中没有重复元素时返回true
	private boolean hasSame(List<? extends Object> list) {
		// Worked example: ["a","b","a"] gives a set of 2 against a list of 3, so false; null also
		// gives false.
		if (list == null) {
			return false;
		}
		Set<? extends Object> testSet = new HashSet<Object>(list);
		return testSet.size() == list.size() ? true : false;
	}

	/**
	 * These message-list methods pass the id on unchanged and, unlike the batch methods, neither
	 * start a batch nor flush.
	 */
	public void addMessageList(String id) {
		chatTool.addMessageList(id);
	}

	public void removeMessageList(String id) {
		chatTool.removeMessageList(id);
	}

	public void clearMessageList(String id) {
		chatTool.clearMessageList(id);
	}

	public void showMessageList(String id) {
		chatTool.showMessageList(id);
	}

	private void setSendFilePath(String filePath) {
		chatTool.setSendFilePath(filePath);
	}

	private void setFontFamily(String[] fontFamily) {
		chatTool.setFontFamily(fontFamily);
	}

	private List<String> openFileDialog() {
		final List<String> fileList = new ArrayList<String>();

		// syncExec runs the dialog on the SWT UI thread and waits, so fileList is complete when
		// returned; a cancelled dialog, where open returns null, leaves it empty.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell(16384);
				Shell parentShell = Display.getDefault().getActiveShell();
				FileDialog filedlg = new FileDialog(shell, 36864);
				filedlg.setFilterNames(new String[] { "所有文件*.*" });
				filedlg.setFilterExtensions(new String[] { "*.*" });
				filedlg.setText("选择文件(单选)");
				filedlg.setFilterPath("SystemRoot");
				String open = filedlg.open();
				if (open != null) {
					String[] allFile = filedlg.getFileNames();
					// Each chosen name is joined to the dialog's final filter path to give an
					// absolute path.
					File parentFile = new File(filedlg.getFilterPath());
					for (String child : allFile) {
						File file = new File(parentFile, child);
						fileList.add(file.getAbsolutePath());
					}
				}
				// Re-activates the shell that was active before the dialog opened.
				parentShell.setActive();
			}
		});

		return fileList;
	}

	/**
	 * 加载属性文件
	 * 
	 * @param file
	 *            文件对象
	 */
	private Properties loadProperties(File file) {
		// Any failure, including a missing file, is logged, and the returned Properties holds
		// whatever was read, possibly nothing; the stream is closed in finally.
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (Exception e) {
			logger.error("加载" + file.getName() + "文件失败," + e.getMessage(), e);
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (Exception e) {
				logger.error("关闭输入流失败," + e.getMessage(), e);
			}
		}
		return properties;
	}

	/**
	 * 保存属性文件对象到配置文件
	 * 
	 * @param file
	 *            配置文件对象
	 * @param properties
	 *            属性文件对象
	 */
	private void saveProperties(File file, Properties properties) {
		// Replaces the whole file with the current properties, using the file name as the header
		// comment; failures are logged, not thrown.
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			properties.store(out, file.getName());
		} catch (Exception e) {
			logger.error("保存" + file.getName() + "文件失败," + e.getMessage(), e);
		} finally {
			try {
				if (null != out) {
					out.close();
				}
			} catch (Exception e) {
				logger.error("关闭输出流失败," + e.getMessage(), e);
			}
		}
	}

}
