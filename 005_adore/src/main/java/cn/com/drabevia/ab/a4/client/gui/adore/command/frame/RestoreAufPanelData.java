/*
 * Restores saved screen data in one of two modes, chosen by the command payload: it rebuilds a
 * whole transaction from a list of saved panels, or it reopens a single panel under an existing
 * parent panel. Both paths reduce each saved component tree with handleUIDataMap, which removes
 * event handlers named in IUIEventConstants, blanks components listed in exceptAdeList and sets
 * each component's enable flag. The whole-transaction path stores the reduced panels and the UI
 * history in the current Context, then creates and starts a new Domain on the transaction
 * resource. The single-panel path schedules the open on a new logic-realm thread of the matched
 * panel's process. Both paths report success to the callback as soon as the work has been started.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.IUIEventConstants;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.util.SelectUtil;
import cn.com.drabevia.ab.a4.pub.auf.define.SaveAufButtonBean;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.engine.process.UIHistoryEntry;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 画面还原命令处理
 */
public class RestoreAufPanelData implements ICommandHandler {

	private static final Log logger = LogFactory.getLog(RestoreAufPanelData.class);

	/**
	 * Panels collected by the whole-transaction path. The list is cleared at the start of each
	 * such call, and this same list object is then stored in the Context under AufUiDataMap, so a
	 * later call on this handler clears and refills it.
	 */
	private List<Map<String, Object>> listUiDataMap = new ArrayList<Map<String, Object>>();

	/**
	 * Validates the parameters, then branches on whether the payload loads as a JSONData object.
	 * Bad parameter types, missing data or targetId, an unregistered target or a missing parent
	 * panel are passed to callback.handleException, but a missing transaction resource is thrown
	 * instead.
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		List<String> exceptAdeList = null, dataList = null;
		List<JSONObject> buttonList = null;
		String data = null, tadPath = null, target = null, parentPanelTarget = null;
		try {
			data = (String) command.getParameter("abfDataList");
			exceptAdeList = (List<String>) command.getParameter("exceptAdeList");
			target = (String) command.getParameter("targetId");
			parentPanelTarget = command.stringParameter("parentPanelTarget");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		// targetId must be present even for a whole-transaction restore, though it may be empty
		// there; an empty value falls back to the current domain's target below.
		if (data == null || target == null) {
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}
		// The payload may arrive as plain text or as Base64 of UTF-8 text; when all of its bytes
		// are Base64 characters, it is decoded before parsing.
		if (Base64Util.isArrayByteBase64(data.getBytes("UTF-8"))) {   // 判断data是否为base64编码
            data = new String(Base64Util.decodeBase64(data.getBytes("UTF-8")),"UTF-8");
        }
		JSONData jsonData = JSONData.fromString(data);
		if (jsonData.loadObject() == null) { // 按画面列表还原整个交易
			listUiDataMap.clear();
			Map<String, Object> resLoad = null;
			String dataBf = null;
			// The whole-transaction payload is read with fastjson: tadPath names the transaction
			// resource, AufUiDataMap holds one JSON string per panel, and saveAufButton, when
			// present, holds one button record for the panel at the same index.
			resLoad = (Map<String, Object>) JSONObject.parse(data);
			tadPath = (String) resLoad.get("tadPath");
			dataList = (List<String>) resLoad.get("AufUiDataMap");
			buttonList = (List<JSONObject>)resLoad.get("saveAufButton");
			SaveAufButtonBean sButton = null;
			for (int i = 0; i < dataList.size(); i++) {	
				// Button records are read by panel index, so when any exist there must be at least
				// as many as there are panels. A record with back equal to 1 drops the earliest
				// panel collected so far instead of adding one: for example, panels A and B
				// followed by a back record leave only B.
				if (buttonList != null && buttonList.size() > 0) {
					JSONObject object = buttonList.get(i);
					dataBf = object.toJSONString();
					sButton = JSONObject.parseObject(dataBf, SaveAufButtonBean.class);	
					if (sButton.getBack() == 1) {
						listUiDataMap.remove(0);
						continue;
					}
				}
				Map<String, Object> panelDataMap = (Map<String, Object>) JSONData.fromString(dataList.get(i))
						.loadObject();
				Map<String, Object> uiDataMap = (Map<String, Object>) panelDataMap.get("uiData");
				List<String> cacheList = new ArrayList<String>();
				// sButton is the current panel's button record, or null when there are no records,
				// in which case handleUIDataMap removes every handler.
				List<String> methodNameList = getMethodNameList();
				List<String> enableComponentList = getEnableComponent();
				handleUIDataMap(uiDataMap, exceptAdeList, methodNameList, enableComponentList, cacheList, sButton);
				listUiDataMap.add(panelDataMap);
			}
			Map<String, Object> importData = new HashMap<String, Object>();		
			// The saved UI history is required here and is converted entry by entry into
			// UIHistoryEntry beans, keeping its order.
			List<JSONObject> restoreAufUiHistoryList = (List<JSONObject>) resLoad.get("RestoreAufUiHistory");
			List<UIHistoryEntry> ret = new ArrayList<UIHistoryEntry>();
			for (int j = 0; j < restoreAufUiHistoryList.size(); j++) {
				JSONObject object = restoreAufUiHistoryList.get(j);
				String uiHistoryBf = object.toJSONString();
				UIHistoryEntry uiHistoryEntry = JSONObject.parseObject(uiHistoryBf, UIHistoryEntry.class);
				ret.add(uiHistoryEntry);
			}
			// Both lists are placed in the current Context before the new Domain is created and
			// started.
			Context.getCurrent().set("AufUiDataMap", listUiDataMap);
			Context.getCurrent().set("RestoreAufUiHistory", ret);
			final Domain currentDomain = Context.getCurrent().get(Domain.class);
			final String path = tadPath;
			File file = ResourceManager.getDefault().getResourceFile(path);
			if (file == null || !file.exists()) {
				throw new FileNotFoundException(path);
			}
			// A non-empty targetId must already be registered as a panel composite factory of the
			// current domain.
			if(target != null && target.length() != 0){  // 此处考虑复合画面场景
				// 判断taget是否已经存在
				if (currentDomain.getPanelCompositeFactoryRegistry().get(target) == null) {
					callback.handleException(new Exception("交易" + path + "传入targetId不存在:" + target));
					return;
				}
			}else{
				target = currentDomain.getTarget();
			}
			Domain owner = null;
			// If the target already has a context holding a Domain, that Domain becomes the owner
			// of the new one.
			Context ownerTargetContext = currentDomain.getHost().getTargetContext(target);
			if (ownerTargetContext != null) {
				owner = ownerTargetContext.get(Domain.class);
			}
			Domain domain = new Domain(currentDomain.getHost(), owner, path);
			domain.setTitle("画面还原");
			domain.configTarget(target, null);
			// Without an owner, the path is recorded as a sibling of the current domain; disposing
			// the new domain removes that record again, unless the current domain is already
			// disposed.
			if (owner == null) {
				currentDomain.addSiblingsTadPath(path);
				domain.getContext().notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
					@Override
					public void call(Context t) {
						if (!currentDomain.isDisposed()) {
							currentDomain.removeSiblingsTadPath(path);
						}
					}
				});
			}
			DataModel dm = domain.getDataModel();
			dm.getMember("tadVarMap.keep", true);
			dm.get("tadVarMap");
			// The result callback does nothing, and only failures other than ExitTradeException
			// are logged, so success is reported right after start returns.
			domain.start(importData, new Callback<ProcessResult>(new IExceptionHandler() {
				@Override
				public void handleException(Throwable t) {
					if (!(t instanceof ExitTradeException)) {
						logger.error("AsyncOpenTrade exception: " + t.getMessage(), t);
					}
				}
			}) {
				@Override
				public void call(final ProcessResult result) {
				}
			});
			CommandResult cr = new CommandResult("success");
			callback.call(cr);
		} else {
			if (parentPanelTarget == null) {
				callback.handleException(new NullPointerException("入参为空"));
				return;
			}
			// Single-panel payload: title, uiPath and uiData describe one panel. Handlers are
			// stripped without a button record, and the values of blanked components are collected
			// into cacheList.
			Map<String, Object> resLoad = (Map<String, Object>) JSONData.fromString(data).loadObject();
			String title = (String) resLoad.get("title");
			String uiPath = (String) resLoad.get("uiPath");
			final Domain domain = Context.getCurrent().get(Domain.class);
			final DataView dataView = LogicRealmTask.getCurrent().get(DataView.class);
			final String targetName = target;
			final Map<String, Object> dataMap = (Map<String, Object>) resLoad.get("uiData");
			List<String> cacheList = new ArrayList<String>();
			List<String> methodNameList = getMethodNameList();
			List<String> enableComponentList = getEnableComponent();
			handleUIDataMap(dataMap, exceptAdeList, methodNameList, enableComponentList, cacheList, null);
			// 面板数据
			List<DomainPanel> domainPanelList = domain.getDomainPanelList();
			// The panel is opened under the currently active panel; the panel matched by
			// parentPanelTarget below only supplies the process whose new thread runs the open.
			DomainPanel parentPanel = domain.getActiveDomainPanel();
			DomainPanel panel = null;
			// When no panel matches parentPanelTarget, nothing is opened and the callback receives
			// an error.
			if (parentPanelTarget != null && parentPanelTarget.length() > 0) {
				for (final DomainPanel dPanel : domainPanelList) {
					if (parentPanelTarget.equals(dPanel.getTargetId())) {
						panel = dPanel;
						break;
					}
				}
			}
			if (panel != null) {
				// 获取当前逻辑域逻辑域线程
				ProcessInstance pi = panel.getTask().getRealm().get(ProcessInstanceThread.class)
						.getProcessInstance();
				// 开辟一个新的逻辑域线程，用于打开还原的面板
				final ProcessInstanceThread pit = pi.openThread();
				LogicRealm lr = pit.getLogicRealm();
				// The new realm takes the matched panel's source task. Success is reported right
				// after scheduling, with the blanked values under adeVlaues in cacheList order.
				lr.setSourceTask(panel.getTask().getRealm().getSourceTask());
				final LogicRealmTask task = new LogicRealmTask(lr, "FrameDataRestore", new Runnable() {
					public void run() {
						domain.openDomainPanel(parentPanel, uiPath, dataView, title, targetName, null, dataMap,
								Callback.DEFAULT);
					}
				});
				task.schedule();
				CommandResult cr = new CommandResult("success");
				cr.addMore("adeVlaues", cacheList);
				callback.call(cr);
			} else {
				callback.handleException(new Exception("父面板不存在:" + parentPanelTarget));
			}
		}
	}

	/**
	 * Collects the values of all fields declared in IUIEventConstants to use as handler keys.
	 * Every field is cast to String, null values are skipped, and for static fields the argument
	 * passed to get is ignored.
	 */
	private List<String> getMethodNameList() throws IllegalArgumentException, IllegalAccessException {
		List<String> list = new ArrayList<String>();
		Field fields[] = IUIEventConstants.class.getDeclaredFields();
		for (Field f : fields) {
			String value = (String) f.get(IUIEventConstants.class);
			if (value != null) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Feature names of component types that are always enabled after restore.
	 */
	private List<String> getEnableComponent() {
		List<String> list = new ArrayList<String>();
		list.add("TabFolder");
		list.add("Group");
		list.add("Composite");
		list.add("BookComposite");
		list.add("Label");
		list.add("BookPage");
		return list;

	}

	/**
	 * Walks the tree children first, so cacheList receives descendants' values before their
	 * parent's. Every node is expected to carry featureName and finishes with enable set to true
	 * or false.
	 */
	private void handleUIDataMap(Map<String, Object> uiDataMap, List<String> exceptAdeList,
			List<String> methodNameList, List<String> enableComponentList, List<String> cacheList,
			SaveAufButtonBean sButton) {
		List<Map<String, Object>> childrenList = (List<Map<String, Object>>) uiDataMap.get("children");
		if (childrenList != null && childrenList.size() > 0) {
			for (Map<String, Object> child : childrenList) {
				handleUIDataMap(child, exceptAdeList, methodNameList, enableComponentList, cacheList, sButton);
			}
		}
		boolean enabled = false;
		for (String methodName : methodNameList) {
			// With no button record, every handler key present on the node is removed.
			if(sButton == null){  
				if (uiDataMap.containsKey(methodName)) {
					uiDataMap.remove(methodName);						
				}
			}else{
				if (uiDataMap.containsKey(methodName)) {
					// With a record, an OnClick holding an EndValue that ends in Back is kept and
					// enables the node, and any other handler is removed. A Button whose id
					// matches the record's buttonID then gets a new End exit as its OnClick if the
					// record is a jump. Example: {featureName Button, id b1, OnClick h} with
					// buttonID b1 and jump true ends with the End EndValue and enable true; with
					// jump false, OnClick is gone and enable stays false unless a later rule sets
					// it.
					if(methodName.equals("OnClick")){					
						if((uiDataMap.get("OnClick") instanceof EndValue) && ("Back".equals(((EndValue) uiDataMap.get("OnClick")).getEnd()))){
							enabled = true;
							continue;
						}
					}
					uiDataMap.remove(methodName);
					if(methodName.equals("OnClick")){
						if(uiDataMap.get("featureName").equals("Button") && 
								uiDataMap.get("id").equals(sButton.getButtonID())){
							if(sButton.isJump()){
								EndValue ev = new EndValue("正常出口","End");
								uiDataMap.put("OnClick", ev);
								enabled =true;
							}
						}
					}
				}	
			}
		}
		// A component whose ade appears in exceptAdeList has its prior value saved to cacheList,
		// then is emptied, made optional and enabled. expectation is read after text has been
		// cleared, so it becomes the empty string.
		if (uiDataMap.containsKey("ade") && exceptAdeList != null && exceptAdeList.contains(uiDataMap.get("ade"))) {
			cacheList.add(getValue(uiDataMap));
			uiDataMap.put("text", "");
			uiDataMap.put("expectation", (String) uiDataMap.get("text"));
			uiDataMap.put("requisite", false);
			enabled = true;
		}
		// Container and label types are always enabled; every other component stays disabled
		// unless a rule above enabled it.
		for (String ec : enableComponentList) {
			if (uiDataMap.get("featureName").equals(ec)) {
				enabled = true;
			}
		}
		uiDataMap.put("enable", enabled);
	}

	/**
	 * Text values are passed through PictureUtil.getValue and Combo values through
	 * SelectUtil.getPrefix; any other type returns the raw text, which may be null.
	 */
	private String getValue(Map<String, Object> uiDataMap) {
		String value = (String) uiDataMap.get("text");
		String featureName = (String) uiDataMap.get("featureName");
		if ("Text".equals(featureName)) {
			value = PictureUtil.getValue(uiDataMap, value);
			return value;
		}
		if ("Combo".equals(featureName)) {
			value = SelectUtil.getPrefix(uiDataMap, value);
			return value;
		}
		return value;
	}

}
