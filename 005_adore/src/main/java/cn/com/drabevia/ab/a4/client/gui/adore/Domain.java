/*
 * Runs one trade on the client and owns its lifetime. The constructor gives the trade a child
 * Context under its parent domain or host. start loads the TradeAssemblyDefine for tadPath, fills
 * the DataModel, creates the process instance, and runs its core task with a finish callback that
 * always disposes the domain. Panels opened through openDomainPanel are tracked in domainPanelList
 * and reused when a targetId matches. dispose tears down child domains, the core task, panels,
 * message boxes, disposal callbacks and finally the context, then fires close events. replace
 * swaps the trade definition and core task in place, and coreTask is null until start has run.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeActionRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.pub.communication.LogMasker;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitAndOpenTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitEventException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.engine.process.UIHistory;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a4.pub.exception.platform.process.ProcessException;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a4.pub.runtime.bean.TradeLogBean;
import cn.com.drabevia.ab.a5.runtime.debug.ContextRegistry;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log.cn.com.agree.ab.a4.pub.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Domain {
	private static final Log logger = LogFactory.getLog(Domain.class);
	/**
	 * Default target used until configTarget is called.
	 */
	public static final String TARGET_MAIN = "";
	/**
	 * Key looked up in targetArgMap by openDomainPanel to find an already open panel to restart
	 * instead of building a new one.
	 */
	public static final String TARGETARG_TARGETID = "targetId";
	/**
	 * Together with the next two keys, this is read and then removed from the context by
	 * exitOldTad; the flag must hold the String "true" for the callback to run.
	 */
	public static final String EXIT_AND_OPEN_TRADE_CALLBACK = "exitOldTadCallback";
	public static final String EXIT_AND_OPEN_TRADE_LRT = "exitOldTadLRT";
	public static final String EXIT_AND_OPEN_TRADE_FLAG = "exitOldTadFlag";
	/**
	 * Set to true on each panel's domain context just before dispose disposes that panel.
	 */
	public static final String PANEL_DIPOSE_CAUSE_BY_DOMAIN_DISPOSE="panelDisposeCauseByDomainDispose";
	private Context context;
	/**
	 * Null until start assigns it; replace swaps it for a new task and ends the old one.
	 */
	private LogicRealmTask coreTask;
	private DataModel dataModel = DataModel.create();
	/**
	 * openDomainPanel adds to both this list and domainPanelIdList, while removePanel removes only
	 * from this list.
	 */
	private List<DomainPanel> domainPanelList = new ArrayList<DomainPanel>();
	private List<String> domainPanelIdList= new ArrayList<String>();
	private Callback<ProcessResult> finishCallback;
	private Set<String> siblingsTadPathSet = new HashSet<String>();
	private GuiView host;
	private String id;
	private Map<String, Object> inArgMap = new HashMap<String, Object>();
	private  PanelCompositeFactoryRegistry panelCompositeFactoryRegistry;
	private Domain parentDomain;
	private String tadPath;
	private String target = TARGET_MAIN;
	private Map<String, Object> targetArgMap;
	private String title;
	private TradeActionRegistry tradeActionRegistry;
	/**
	 * LinkedHashMap keeps entries in the order they were inserted.
	 */
	private Map<String, Map<String, IPanelAction>> tradeComponentActionMap = new LinkedHashMap<String, Map<String, IPanelAction>>();
	/**
	 * addFocusGreedyComponents skips ids already present, so each id appears at most once.
	 */
	private List<String> focusGreedyComponents = new LinkedList<String>();
	private List<String> boxIdList = new ArrayList<String>();
	/**
	 * Both lists are synchronized wrappers with an initial capacity of one.
	 */
	private List<String> savedPanelIdList = Collections.synchronizedList(new ArrayList<String>(1));
	private List<String> savePanelDataList = Collections.synchronizedList(new ArrayList<String>(1));
	/**
	 * notifyOnDisposal adds to this set under its lock; dispose calls each callback once, in
	 * HashSet order.
	 */
	private Set<Callback<Context>> disposeCallbacks = new HashSet<Callback<Context>>();
	private List<String> domainPanelPathList = new ArrayList<String>();
	private List<String> savePanelDataFilterList = new ArrayList<String>();

	public List<String> getSavePanelDataFilterList() {
		return savePanelDataFilterList;
	}

	public void setSavePanelDataFilterList(List<String> savePanelDataFilterList) {
		this.savePanelDataFilterList = savePanelDataFilterList;
	}

	public List<String> getSavedPanelIdList() {
		return savedPanelIdList;
	}

	public List<String> getSavePanelDataList() {
		return savePanelDataList;
	}
	
	private Set<Domain> siblingsDomainSet = new HashSet<Domain>();

	/**
	 * Creates the domain's context as a child of the parent domain's context, or of the host's
	 * when there is no parent. dispose walks this tree of contexts to reach child domains.
	 */
	public Domain(GuiView host, Domain parentDomain, String tadPath) {
		id = IDGenerator.nextLocal();
		this.host = host;
		this.parentDomain = parentDomain;
		this.tadPath = tadPath;
		if (parentDomain == null) {
			context = host.getContext().createChild(id);
		} else {
			context = parentDomain.getContext().createChild(id);
		}

		// Debug mode is read from the thread's current context, not the new one; the tadPath
		// registration made here is undone in dispose.
		if (Context.getCurrent().get("debugMode") != null) {
			context.set("isExecutingHere", true);
			ContextRegistry.getInstance().registry(this.tadPath, context);
		}
		// Each domain gets its own trade log bean with an oid and trade path, plus a fresh
		// UIHistory and an empty saveAufButton list.
		TradeLogBean tradeBean = new TradeLogBean();
		tradeBean.setOid();
		tradeBean.setTradePath(this.tadPath);
		context.set(TradeLogBean.class, tradeBean);
		context.set("UIHistory", new UIHistory());
		context.set("saveAufButton", new ArrayList<Object>());
	}

	/**
	 * Disposes only the first panel whose targetId matches; a null targetId throws
	 * NullPointerException. The break ends the loop right after dispose, so the list is not walked
	 * again if disposal changes it.
	 */
	public void closeDomainPanel(final String targetId) {
		for (DomainPanel panel : domainPanelList) {
			if (targetId.equals(panel.getTargetId())) {
				panel.dispose();
				break;
			}
		}
	}

	public void configTarget(String target, Map<String, Object> targetArgMap) {
		this.target = target;
		this.targetArgMap = targetArgMap;
		// The target is also published in the context under "target".
		this.context.set("target", this.target);
	}

	/**
	 * Does nothing unless the flag holds the String "true". When it does, the callback and task it
	 * reads must be present.
	 */
	public void exitOldTad() {
		if ("true".equals(context.getLocal(Domain.EXIT_AND_OPEN_TRADE_FLAG))) {
			final Callback<CommandResult> callback = (Callback<CommandResult>) context
					.getLocal(Domain.EXIT_AND_OPEN_TRADE_CALLBACK);
			final LogicRealmTask lrt = (LogicRealmTask) context.getLocal(Domain.EXIT_AND_OPEN_TRADE_LRT);

			// Removing all three keys before scheduling means a second call, such as the one made
			// from dispose, finds no flag and does nothing.
			context.remove(Domain.EXIT_AND_OPEN_TRADE_FLAG);
			context.remove(Domain.EXIT_AND_OPEN_TRADE_CALLBACK);
			context.remove(Domain.EXIT_AND_OPEN_TRADE_LRT);

			// Reports success on a new task in the same realm as the stored task, named after it
			// with "_AfterExit".
			new LogicRealmTask(lrt.getRealm(), lrt.getName() + "_AfterExit", new Runnable() {
				public void run() {
					callback.call(new CommandResult("success"));
				}
			}).schedule();
		}
	}

	/**
	 * Makes dispose run once; the flag is never reset.
	 */
	private boolean disposing = false;
	private String theLastDisposedDomainPanelUIPath;
	public void dispose() {
		// The log line comes before the guard, so repeated calls still log.
		logger.info("[关闭交易] " + this.tadPath + "[" + this.id + "]");

		if (this.disposing) {
			return;
		}
		this.disposing = true;
		// Schedules the pending exit-and-open callback while the context that holds its keys is
		// still alive.
		this.exitOldTad();
		this.siblingsTadPathSet.clear();
		Set<Context> children = this.context.getChildren();

		// Any child context carrying a Domain is disposed recursively before this domain's own
		// task and panels.
		for (Iterator<Context> iterator = children.iterator(); iterator.hasNext();) {
			Context child = iterator.next();
			Domain childDomain = child.get(Domain.class);
			if (childDomain != null) {
				childDomain.dispose();
			}
		}

		// The null check covers a domain whose start never created a core task.
		if ((this.coreTask != null) && (!this.coreTask.isEnded())) {
			this.coreTask.end();
		}

		// Loops over a copy so panels may leave domainPanelList while they are disposed without
		// breaking the iteration.
		List<DomainPanel> copy = new ArrayList<DomainPanel>(this.domainPanelList);
		for (Iterator<DomainPanel> iterator = copy.iterator(); iterator.hasNext();) {
			DomainPanel domainPanel = iterator.next();
			domainPanel.getDomain().getContext().set(PANEL_DIPOSE_CAUSE_BY_DOMAIN_DISPOSE,true);
			domainPanel.dispose();
		}
		

		// Boxes are disposed through asyncExec on the display thread; boxes that are missing or
		// already disposed are skipped.
		List<String> copyBoxIdList = new ArrayList<String>(this.boxIdList);
		for (final String boxId : copyBoxIdList) {
			final PanelMessageBox box = PanelMessageBox.getMessageBox(boxId);
			if ((box != null) && (!box.isDisposed())) {
				AdoreDisplay.getDefault().asyncExec(new Runnable() {
					public void run() {
						box.dispose();
					}
				});
			}
		}

		// Callbacks run while the context is still live, before context.dispose below.
		for (Iterator<Callback<Context>> iterator = this.disposeCallbacks.iterator();iterator.hasNext();) {
			Callback<Context> callBack = iterator.next();
			callBack.call(getContext());
		}

		// The next steps read the context or the trade id, so disposing the context comes last.
		ContextRegistry.getInstance().unRegistry(this.tadPath);

		BrainMap.savePIHistory(context, tadPath);
		LogMasker.cleanTradeKey(this.getTradeId());
		this.context.dispose();

		// 监听交易关闭事件
		JSONObject params = new JSONObject();
		params.put("evtType", IAIMEvent.TRADE_END); // 关闭交易
		// The close event is sent only when a listener is registered in the base context.
		IAIMEvent listener = Context.getBase().get(IAIMEvent.class);
		if (listener != null) {
			listener.notify(IAIMEvent.AIM_EVENT, new Event(params, null));
		}

		// adore 自定义交易关闭事件
		JSONObject paramsDomain = new JSONObject();
		// The domainDispose event carries this domain and evtType -1.
		paramsDomain.put("domain", this);
		paramsDomain.put("evtType", -1);
		EventTriggerManager.getInstance().notify("domainDispose", new Event(paramsDomain, null),
				null);
	}

	public String getTradeId() {
		// String.valueOf turns a missing TradeID into the text "null" rather than a null
		// reference.
		return String.valueOf(this.getContext().get("TradeID"));
	}

	/**
	 * Needs start first. Returns null once the core task has ended; otherwise returns the
	 * DomainPanel attached to the realm's current task.
	 */
	public DomainPanel getActiveDomainPanel() {
		if (this.coreTask.isEnded()) {
			return null;
		}
		return this.coreTask.getRealm().getCurrentTask().get(DomainPanel.class);
	}

	public Context getContext() {
		return context;
	}

	public LogicRealmTask getCoreTask() {
		return coreTask;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public List<DomainPanel> getDomainPanelList() {
		return this.domainPanelList;
	}
	
	public List<String>  getDomainPanelIdList(){
		return this.domainPanelIdList;
	}
	
	public List<String> getDomainPanelPathList() { return this.domainPanelPathList; }

	public void addSiblingsTadPath(String tadPath) {
		// Null or blank paths are ignored, and the set drops duplicates.
		if ((tadPath == null) || (tadPath.trim().length() == 0))
			return;
		this.siblingsTadPathSet.add(tadPath);
	}

	public void removeSiblingsTadPath(String tadPath) {
		if ((tadPath == null) || (tadPath.trim().length() == 0))
			return;
		this.siblingsTadPathSet.remove(tadPath);
	}

	public List<String> getSiblingsTadPathList() {
		// Returns a copy in set order, so callers cannot change the set through it.
		return new ArrayList<String>(this.siblingsTadPathSet);
	}

	public Callback<ProcessResult> getFinishCallback() {
		return finishCallback;
	}

	public GuiView getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getInArgMap() {
		return inArgMap;
	}

	/**
	 * Looks for the registry first on this domain, then up the parent domains, and lastly on the
	 * host.
	 */
	public PanelCompositeFactoryRegistry getPanelCompositeFactoryRegistry() {
		if (this.panelCompositeFactoryRegistry != null)
			return this.panelCompositeFactoryRegistry;
		if (this.parentDomain != null) {
			return this.parentDomain.getPanelCompositeFactoryRegistry();
		}
		return this.host.getPanelCompositeFactoryRegistry();
	}

	public Domain getParentDomain() {
		return parentDomain;
	}

	public String getTadPath() {
		return tadPath;
	}

	public String getTarget() {
		return target;
	}

	public Map<String, Object> getTargetArgMap() {
		return targetArgMap;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDisposed() {
		// Based on the core task, not the disposing flag; it throws before start because coreTask
		// is null.
		return coreTask.isEnded();
	}

	public void openDomainPanel(DomainPanel parentDomainPanel, String sdbPath, DataView dataView, String title,
			String target, Map<String, Object> targetArgMap, Callback<CommandResult> callback) {
		// Delegates with no panel data and no lane data.
		openDomainPanel(parentDomainPanel, sdbPath, dataView, title, target, targetArgMap, null, callback);
	}
	
	public void openDomainPanel(DomainPanel parentDomainPanel, String sdbPath, DataView dataView, String title,
			String target, Map<String, Object> targetArgMap,Map panelData, Callback<CommandResult> callback) {
		openDomainPanel(parentDomainPanel, sdbPath, dataView, title, target, targetArgMap, panelData, null,callback);
	}

	/**
	 * A non-empty targetId that matches an open panel ends that panel's task and restarts it with
	 * the new dataView and callback; the other arguments are ignored and no panel is added.
	 * Otherwise a new panel is built, configured and recorded before it starts.
	 */
	@SuppressWarnings("rawtypes")
	public void openDomainPanel(DomainPanel parentDomainPanel, String sdbPath, DataView dataView, String title,
			String target, Map<String, Object> targetArgMap, Map panelData,List<Object> laneData, Callback<CommandResult> callback) {
		if (targetArgMap != null) {
			String targetId = (String) targetArgMap.get(TARGETARG_TARGETID);
			if (targetId != null && targetId.length() > 0) {
				DomainPanel existedPanel = null;
				for (DomainPanel panel : this.domainPanelList) {
					if (targetId.equals(panel.getTargetId())) {
						existedPanel = panel;
						break;
					}
				}
				if (existedPanel != null) {
					existedPanel.getTask().end();
					existedPanel.start(dataView, callback);
					return;
				}
			}
		}

		// A null or empty target takes the domain's own arg map.
		if (target == null || target.length() == 0) {
			targetArgMap = this.targetArgMap;
		}

		// A null target falls back to the domain's target; any non-null target, including an empty
		// one, must be known to the factory registry.
		if (target == null) {
			target = getTarget();
		} else {
			if (this.getPanelCompositeFactoryRegistry().get(target) == null) {
				// The error goes through the callback, so callback must not be null.
				callback.handleException(new Exception("画面" + sdbPath + "传入targetId不存在:" + target));
				return;
			}
		}

		DomainPanel panel = new DomainPanel.Builder(this, sdbPath).setParentDomainPanel(parentDomainPanel)
				.setUiDataMap(panelData).setLaneData(laneData).setTitle(title).build();
		panel.configTarget(target, targetArgMap);

		// The panel is registered in both lists before start, so it is already tracked while it
		// runs.
		this.domainPanelList.add(panel);
		this.domainPanelIdList.add(panel.getId());
		panel.start(dataView, callback);
	}

	public void removePanel(DomainPanel old) {
		this.domainPanelList.remove(old);
	}

	/**
	 * Switches this domain to another trade in place. It reloads the definition, resets the data
	 * model to importData, and moves to a process obtained on the existing realm rather than a
	 * newly created one. Unlike start, it leaves the new context current and does not restore the
	 * old one.
	 */
	public void replace(String tadPath, Map<String, Object> importData) throws Exception {
		this.tadPath = tadPath;
		ResourceDocumentTable rdt = context.get(ResourceDocumentTable.class);
		TradeAssemblyDefine tad = rdt.getDocument(tadPath, TradeAssemblyDefine.class);
		// 加入交易属性赋值
		boolean flag = "true".equals(tad.getCanEditSdb()) ? true : false;
		tadVarMap().set("CanEditSdb", flag);
		context.set(TradeAssemblyDefine.class, tad);
		Context.setCurrent(context);
		// Clearing first drops data from the previous trade, including tadVarMap, which is why
		// CanEditSdb above is written through tadVarMap().
		this.dataModel.clear();
		if (importData != null) {
			for (Map.Entry<String, Object> importEntry : importData.entrySet()) {
				dataModel.set(importEntry.getKey(), importEntry.getValue());
			}
		}

		LogicRealmTask oldCoreTask = this.coreTask;
		ProcessInstanceFactory pif = context.get(ProcessInstanceFactory.class);
		ProcessInstanceThreadSegment segment = pif.pitsByGettingPIT(coreTask.getRealm(), tadPath);
		coreTask = segment.getCoreTask();
		coreTask.set(Domain.class, this);
		// The old task is hooked to the new one before it is ended.
		oldCoreTask.hook(this.coreTask);
		oldCoreTask.end();
	}

	public DataModel tadVarMap() {
		// getMember is called on "tadVarMap.keep" with true before "tadVarMap" is read; the cast
		// fails if that node is not a DataModel.
		dataModel.getMember("tadVarMap.keep", true);
		return (DataModel) dataModel.get("tadVarMap");
	}

	public void setPanelCompositeFactoryRegistry(PanelCompositeFactoryRegistry panelCompositeFactoryRegistry) {
		this.panelCompositeFactoryRegistry = panelCompositeFactoryRegistry;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Makes this domain's context current for the whole setup and restores the previous one in
	 * finally. The unwrapped callback is stored in finishCallback. Any Throwable is wrapped in a
	 * ProcessException and handed to a wrapped callback, which disposes the domain.
	 */
	public void start(Map<String, Object> importData, Callback<ProcessResult> finishCallback) {
		this.finishCallback = finishCallback;

		Context old = Context.getCurrent();
		try {
			Context.setCurrent(this.context);
			context.set(Domain.class, this);

			if (importData != null) {
				for (Map.Entry<String, Object> importEntry : importData.entrySet()) {
					dataModel.set(importEntry.getKey(), importEntry.getValue());
				}
			}

			// A new trade id is assigned on each start; getTradeId and the TRADE_START event read
			// it.
			context.set("TradeID", TradeIDGenerator.next());

			context.set(DataModel.class, dataModel);
			ResourceDocumentTable rdt = context.get(ResourceDocumentTable.class);
			TradeAssemblyDefine tad = rdt.getDocument(tadPath, TradeAssemblyDefine.class);
			// 加入交易属性赋值
			boolean flag = "true".equals(tad.getCanEditSdb()) ? true : false;
			tadVarMap().set("CanEditSdb", flag);
			tadVarMap().set("mpt", tad.getMPTPath());
			context.set(TradeAssemblyDefine.class, tad);
			// Also written to the base context, which is shared, so the most recently started
			// domain's definition is the one kept there.
			Context.getBase().set(TradeAssemblyDefine.class, tad);

			ADERegistry adeRegistry = this.context.get(ADERegistry.class);
			// Writes the attributes of each merged ADE name into this domain's data model.
			for (String adeName : tad.getDnc().getMergedAdeNameList()) {
				adeRegistry.writeAttributes(this.dataModel, adeName);
			}

			ProcessInstanceFactory pif = context.get(ProcessInstanceFactory.class);
			ProcessInstanceThreadSegment segment = pif.pitsByCreatingPI(context, tadPath);
			coreTask = segment.getCoreTask();
			coreTask.set(Domain.class, this);

			// The DataView built from the definition's DNC is attached to the core task.
			DataView dataView = new DataView(tad.getDnc());
			coreTask.set(DataView.class, dataView);

			logger.info("[打开交易] " + this.tadPath + "[" + this.id + "]");

			// Starts the process with inArgMap, which stays empty unless a caller fills it through
			// getInArgMap.
			segment.start(inArgMap, wrapFinishCallback(finishCallback));

			// 监听交易打开事件
			JSONObject params = new JSONObject();
			params.put("evtType", IAIMEvent.TRADE_START); // 打开交易
			params.put("tadPath", this.tadPath);
			params.put("tradeId", this.context.get("TradeID"));
			IAIMEvent listener = Context.getBase().get(IAIMEvent.class);
			if (listener != null) {
				listener.notify(IAIMEvent.AIM_EVENT, new Event(params, null));
			}
		} catch (Throwable e) {
			wrapFinishCallback(finishCallback).handleException(
					new ProcessException(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION, e));
		} finally {
			Context.setCurrent(old);
		}
	}

	/**
	 * Both paths dispose the domain before notifying the original callback. Exit exceptions pass
	 * silently. Any other exception is shown in an error box, and the original callback then
	 * receives ProcessResult("success") rather than the exception.
	 */
	private Callback<ProcessResult> wrapFinishCallback(final Callback<ProcessResult> originFinishCallback) {
		return new Callback<ProcessResult>(new IExceptionHandler() {
			public void handleException(Throwable t) {
				if (!(t instanceof ExitAndOpenTradeException) && !(t instanceof ExitTradeException)
						&& !(t instanceof ExitEventException)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintWriter pw = new PrintWriter(baos);
					t.printStackTrace(pw);
					pw.flush();
					String showMessage = new String(baos.toByteArray());
					// A message containing "Error Code：5001" (full-width colon) is treated as a
					// server-side failure and shows only the simplified message. Anything else
					// shows the simplified stack trace.
					if (t.getMessage() != null && t.getMessage().contains("Error Code：5001")) {
						FlowLog.error("[执行服务端流程异常]\n", t);
						showMessage = "[执行服务端流程异常]\n" + getSimpleException(t.getMessage());
					} else {
						FlowLog.error("[执行客户端流程异常]\n", t);
						showMessage=exceptionToStr("[执行客户端流程异常]\n",t);
					}

					final String errMsg = "Domain Error:" + showMessage;
					// syncExec waits for the runnable that opens the box on the display thread to
					// finish before dispose runs.
					AdoreDisplay.getCurrent().syncExec(new Runnable() {
						public void run() {
							PanelMessageBox.openBox(null, 0, "error", errMsg, new String[] { "确定" }, null);
						}
					});
				}
				Domain.this.dispose();
				if (originFinishCallback != null)
					originFinishCallback.call(new ProcessResult("success"));
			}
		}) {
			public void call(ProcessResult t) {
				Domain.this.dispose();
				if (originFinishCallback != null)
					originFinishCallback.call(t);
			}
		};
	}

	public TradeActionRegistry getTradeActionRegistry() {
		// Created lazily on first use.
		if (this.tradeActionRegistry == null) {
			this.tradeActionRegistry = new TradeActionRegistry();
		}
		return this.tradeActionRegistry;
	}

	public Map<String, Map<String, IPanelAction>> getTradeComponentActionMap() {
		return this.tradeComponentActionMap;
	}

	public List<IPanelAction> getActions(List<String> keyStrokes) {
		return getTradeActionRegistry().getActions(keyStrokes);
	}

	public void addFocusGreedyComponents(String... componentIds) {
		for (String id : componentIds)
			if (!this.focusGreedyComponents.contains(id)) {
				this.focusGreedyComponents.add(id);
			}
	}

	public void removeFocusGreedyComponents(String... componentIds) {
		// List.remove drops one occurrence, which is enough because addFocusGreedyComponents never
		// stores duplicates.
		for (String id : componentIds)
			this.focusGreedyComponents.remove(id);
	}

	public boolean isFocusGreedyComponent(String componentId) {
		if (this.focusGreedyComponents.contains(componentId)) {
			return true;
		}
		return false;
	}
	
	public void setTheLastDisposedDomainPanelUIPath(String uiPath){
		this.theLastDisposedDomainPanelUIPath=uiPath;
	}
	
	public String getTheLastDisposedDomainPanelUIPath(){
		return this.theLastDisposedDomainPanelUIPath;
	}

	public void notifyOnDisposal(Callback<Context> callback) {
		// Adds under the set's lock.
		synchronized (disposeCallbacks) {
			disposeCallbacks.add(callback);
		}
	}

	public Set<Domain> getsiblingsDomainSet(){
		return this.siblingsDomainSet;
	}

	/**
	 * Builds the message followed by the full stack trace, then shortens it with
	 * getSimpleException. If writing the trace fails, the error is logged and only the message is
	 * kept.
	 */
	private String exceptionToStr(Object message, Throwable t) {
		StringBuffer buf = new StringBuffer();
		buf.append(String.valueOf(message));
		if (t != null) {
			try {
				try (StringWriter sw = new StringWriter()){
					try (PrintWriter pw = new PrintWriter(sw)){
						t.printStackTrace(pw);
						buf.append(sw.toString());
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return getSimpleException(buf.toString());
	}

	/**
	 * Text without "Caused by:" is returned unchanged. Only the first cause line is kept; its
	 * stack frames and any deeper causes are dropped.
	 */
	private String getSimpleException(String stack) {
		if (stack.contains("Caused by:")) {
			// Splitting on "\n" leaves a trailing "\r" on lines that used "\r\n" separators.
			String[] arr = stack.split("\n");
			String exception = "";
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].contains("Caused by:")) {
					exception = arr[i];
					break;
				}
			}
			// Cuts the text just before "Caused by:", then appends the whole first "Caused by:"
			// line. For example, "X\nCaused by: A\n\tat B" becomes "X\nCaused by: A".
			stack = stack.substring(0, stack.indexOf("Caused by:")) + exception.substring(exception.indexOf("Caused by:"));
		}
		return stack;
	}
	
	public List<String> getBoxIdList() {
		return this.boxIdList;
	}
	
	/**
	 * Passes visible straight to each box's setVisible; boxes that are missing or already disposed
	 * are skipped.
	 */
	public void hideBox(boolean visible) {
		for (final String boxId : boxIdList) {
			final PanelMessageBox box = PanelMessageBox.getMessageBox(boxId);
			if ((box != null) && (!box.isDisposed())) {
				box.setVisible(visible);
			}
		}
	}
	
	public void hideMessageBox(boolean visible) {
		// Applies the same visibility to each panel's child message boxes.
		for (DomainPanel panel : this.getDomainPanelList()) {
			panel.hideChildMessageBox(visible);;
		}
	}
}
