/*
 * Represents one opened screen inside a Domain. It loads a document for uiPath, or rebuilds from a
 * saved uiDataMap, into a UIModel tree and wraps that tree in controllers under a root controller.
 * The result is shown in a container opened by the factory that the target window group selects.
 * start() creates a suspended sub task of the current LogicRealmTask; that task's completion
 * callback reports an end, back, error and targetId to the caller. Close, slide, init, hot-key and
 * timer events all become missions queued on the TaskPackQueue, and most UI work runs through
 * AdoreDisplay.syncExec. Controllers are indexed by id, model and widget until the UI is disposed,
 * and dispose() saves panel data, unlinks the panel, closes the composite and cancels timers.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.MissionAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeActionRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.model.IModelBeansUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.view.IChildFocusUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.command.focus.BackwardOnBlurComponentInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.context.registerable.PanelInitEventManager;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IRootController;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.RootController;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EntriesUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.UIModelUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.rule.DataRuleChecker;
import cn.com.drabevia.ab.a4.client.gui.adore.task.BusyPhase;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FirstFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MultiMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPackQueue;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SinglePanelCompositeView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRule;
import cn.com.drabevia.ab.a4.pub.trade.protocol.ITradeConstants;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.AdoreLoading;
import cn.com.drabevia.adore.widget.AdoreProgressing;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.pattern.annotation.Field;
import cn.com.drabevia.commons.pattern.builder.BuilderAnalyser;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * <p>Title: DomainPanel</p>
 * <p>Description: 抽象的画面实体. 按照Window Group的不同,
 * 有不同的位置,参见PanelCompositeFactory.</p>
 * 
 * @see PanelCompositeFactory
 *  
 */

public class DomainPanel implements IUIEventConstants, IUIComponentKeys,ITradeConstants {
	/**
	 * Never stored: getState derives it each time from the panel task and the realm's current
	 * task.
	 */
	private enum State {
		BUSY, ENDED, IDLE,
		PREPARING
	}

	private static final Log logger = LogFactory.getLog(DomainPanel.class);

	//是否开启埋点监控交易路径
	String OpenTracking = PreferencesServiceFactory
			.getService()
			.getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking",
					"OpenTracking", "false");

	/** 是否需要设置画面组件的enable状态 */
	private static final boolean needEnableState = PreferencesServiceFactory
			.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.domain",
					"needEnableState", false);
	/** 是否需要初始化UI时进行批量刷新 **/
	private static final boolean needInitBatchJs = PreferencesServiceFactory
			.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.domain",
					"needInitBatchJs", true);
	/** 主Tad是否显示loading**/
	private static final boolean mainTadShowLoading = PreferencesServiceFactory
			.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.domain",
					"mainTadShowLoading", true);
	/** 只读配置项.loading延迟显示时间，单位:毫秒 **/
	private static final int loadingShowDelay = PreferencesServiceFactory
			.getService().getInt("cn.com.drabevia.ab.a4.client.gui.adore.domain",
					"loadingShowDelay", 100);
	/** 只读配置项.使用progress显示loading **/
	private static final boolean useProgressShowloading = PreferencesServiceFactory
			.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.domain",
					"useProgressShowloading", false);
	/** loading时是否允许通过控件关闭交易，默认允许 **/
	private static final boolean canClosePanelWhenLoading = PreferencesServiceFactory
			.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.domain", "canClosePanelWhenLoading",
					true);
	/**
	 * Read once when the class loads, and only on Windows or mobile platforms; elsewhere it stays
	 * null, so isShowLoading then never suppresses the loading indicator.
	 */
	private static String mainTadPath;
	static {
		if (ABPlatform.isWindows()) {
			//主Tad路径
			mainTadPath = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.windows", "mainTadPath", null);
		}else if(ABPlatform.isMobile()){
    		//主Tad路径
    		mainTadPath = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.mobile", "mainTadPath", null);
    	}
	}

	/**
	 * Created by start(); getState, getTask, the timers and doListReadyADENames all dereference
	 * it, so they may only run after start().
	 */
	private LogicRealmTask domainPanelTask;

	private String title;
	/**
	 * Set through setTargetId. It is assigned to the content model's targetId expression in
	 * startUI and added to the completion result under "targetId".
	 */
	private String targetId;//出参：targetId
	private String focusedId; // 当前focus Controller的ID
	/**
	 * Holds ids registered at panel level; addFocusGreedyComponents keeps it free of duplicates.
	 */
	private List<String> focusGreedyComponents = new ArrayList<String>(1);//焦点贪婪组件.在切换焦点时会允许可以贪婪焦点
	/**
	 * Keyed by component id, so adding an info whose id is already present replaces the earlier
	 * one.
	 */
	private HashMap<String, BackwardOnBlurComponentInfo> backwardOnBlurComponentInfoMap = new HashMap<String, BackwardOnBlurComponentInfo>();
	private String focusingId;
	// 打开时的目标窗口组
	private String target;
	/**
	 * configTarget replaces this map only with a non-null argument, so the empty default survives
	 * a null.
	 */
	private Map<String, Object> targetArgMap = new HashMap<String, Object>();
	private Domain domain;
	private String lastFocusedId;// 最后成功获得用户焦点的组件ID

	private String uiPath;

	/**
	 * Built in start(); it is null before start() and is also used as the task name.
	 */
	private String simpleName;// 该DomainPanel的短名, 包含最后一个/之后部分,且包含参数部分

	/**
	 * Loaded in start() only when uiDataMap is null; a panel rebuilt from saved data keeps it
	 * null.
	 */
	private AgreeBrowserFace abf;

	//---- UI相关 ---- 
	private Container panelComposite; // UI容器级组件
	/**
	 * Chosen in startUI from the target; dispose and handleUIDispose test it for null because it
	 * is unset before the UI is built.
	 */
	private IPanelCompositeFactory factory; // PanelComposite的Factory

	/**
	 * Created in startUI before the model tree is built; getContentModel and the mission-queuing
	 * listeners need it to exist.
	 */
	private IRootController rootController;

	/**
	 * The three registries below are kept in step by registerController and unregisterController,
	 * and all three are cleared in handleUIDispose. As Hashtables they reject null keys and
	 * values.
	 */
	private Map<String, IController> idControllerRegistry = new Hashtable<String, IController>();

	private Map<UIModel, IController> modelControllerRegistry = new Hashtable<UIModel, IController>();

	private Map<Widget, IController> viewControlControllerRegistry = new Hashtable<Widget, IController>();

	/**
	 * When true, registerController retires an existing controller with the same id and moves its
	 * children onto the new one, instead of only logging the clash.
	 */
	private boolean removeSameIdComponent = false;

	/**
	 * Every mission and task pack of this panel goes through this queue, via queueTaskPack.
	 */
	private TaskPackQueue taskPackQueue = new TaskPackQueue(this);

	/**
	 * Both registries are taken from the host in startUI and used by registerHotKey and
	 * unRegisterHotKey.
	 */
	private TradeActionRegistry tradeActionRegistry; // Trade(熟)级注册的Actions;

	private TradeActionRegistry dialogTradeActionRegistry;

	/**
	 * Read by setControlEnabled: while true, enabling a widget that is already enabled is skipped.
	 */
	private boolean optimizeForMonitorTrade = true;

	/**
	 * Widgets added through addDisposingWidget; handleUIDispose disposes each of them.
	 */
	private List<Widget> disposindWidgets = new ArrayList<Widget>();

	private IController oldContent;

	/**
	 * Key in the panel composite's data for its enclosing shell; a null value means the panel sits
	 * in a parent container.
	 */
	public static final String PANE_DATAKEY_SHELL = "shell"; // PanelComposite data中shell的key

	public static final String PANE_DATAKEY_PANELCOMPOSITE = "panelComposite";

	public static final String PANE_DATAKEY_PANELCOMPOSITEVIEW = "panelCompositeView"; // PanelComposite data中panelCompositeView的key

    /**
     * Unique across the application. It is the key this panel uses in the domain's saved-panel and
     * panel-id lists.
     */
    private String id = IDGenerator.nextGlobal();

	/**
	 * Attached to the shell or the parent container by addOnCloseListener. Each event queues an
	 * OnClose mission from the content controller with QueueType.ALWAYS.
	 */
	private IEventListener onCloseListener = new IEventListener() {
		public void handleEvent(Event e) {
			// When closing during loading is disabled by configuration and the loading flag is
			// set, the close request is logged and dropped.
			if (!canClosePanelWhenLoading && loadingFlag.get()) {
				logger.warn("画面[" + getUIPath() + "]处于loading状态，不允许关闭");
				return;
			}
			IMission mission = getRootController().getContent().createDomainPanelMission("OnClose");
			queueTaskPack(new MissionTaskPack(DomainPanel.this, mission), QueueType.ALWAYS);
		}
	};

	/**
	 * Queues an OnSlideLeft mission on each event, in the same way as the close listener.
	 */
	private IEventListener onSlideLeftListener = new IEventListener() {
		public void handleEvent(Event e) {
			IMission mission = getRootController().getContent().createDomainPanelMission("OnSlideLeft");
			queueTaskPack(new MissionTaskPack(DomainPanel.this, mission), QueueType.ALWAYS);
		}
	};

	/**
	 * Queues an OnSlideRight mission on each event.
	 */
	private IEventListener onSlideRightListener = new IEventListener() {
		public void handleEvent(Event e) {
			IMission mission = getRootController().getContent().createDomainPanelMission("OnSlideRight");
			queueTaskPack(new MissionTaskPack(DomainPanel.this, mission), QueueType.ALWAYS);
		}
	};
	/**
	 * When non-null, the model is built from this map instead of the document. In that case
	 * savePanelData does nothing and the before, override and after init flows are skipped.
	 */
	private Map<String, Map> uiDataMap = null;
	/**
	 * Set by dispose(). While it is true, the composite's dispose handler no longer queues
	 * OnClose, and end() also destroys the loading indicator.
	 */
	private boolean haveExecuteClose = false;

	//表格子回路和弹出同时存在时，父域显示的轮显数据
	private List<Object> laneData = new LinkedList<Object>();

	// 父子DomainPanel关系
	private DomainPanel parentDomainPanel;

	/**
	 * Synchronized, because handleUIDispose copies it before iterating while other code may add or
	 * remove children.
	 */
	private List<DomainPanel> childrenDomainPanelList = Collections
			.synchronizedList(new ArrayList<DomainPanel>());

	// 逻辑上父子关系，单纯用于交易关闭，没有js层面关系
	private DomainPanel logicParentDomainPanel;

	/**
	 * Logical children are panels opened in the same domain without an explicit parent; they are
	 * closed together with this panel in handleUIDispose.
	 */
	private List<DomainPanel> logicChildrenDomainPanelList = Collections
			.synchronizedList(new ArrayList<DomainPanel>());

	/**
	 * Defaults to true and is changed only through setCheckRequisite.
	 */
	private boolean isCheckRequisite= true; //检测组件元数据项"必输项业务"和"校验项业务"

	/**
	 * Same as the four-argument constructor with no saved UI data, so the model is built from the
	 * document.
	 */
	public DomainPanel(Domain domain, DomainPanel parentDomainPanel,
			String uiPath) {
		this(domain, parentDomainPanel, uiPath, null);
	}

	/**
	 * The fields are assigned before validation, but the checks run before anything is registered.
	 * An invalid domain or uiPath therefore throws without touching the host or any parent.
	 */
	public DomainPanel(Domain domain, DomainPanel parentDomainPanel,
			String uiPath, Map<String, Map> uiDataMap) {
		this.domain = domain;
		this.parentDomainPanel = parentDomainPanel;
		this.uiPath = uiPath;
		this.uiDataMap = uiDataMap;

		if (domain == null) {
			throw new IllegalArgumentException("Null domain");
		}
		if (uiPath == null || uiPath.length() == 0) {
			throw new IllegalArgumentException("Null uiPath");
		}

		// Registration with the host happens before linking to a parent, so the host knows the
		// panel even if linking has side effects.
		getHost().registerDomainPanel(this);

		// With an explicit parent, only the layout parent/child link is made. Otherwise the panel
		// currently last in the domain's panel list becomes the logical parent; for a list [A, B],
		// B adopts this panel.
		if (parentDomainPanel != null) {
			parentDomainPanel.addChildDomainPanel(this);
		} else {
			if(domain.getDomainPanelList().size()>0) {
				logicParentDomainPanel = domain.getDomainPanelList().get(domain.getDomainPanelList().size() - 1);
				logicParentDomainPanel.addLogicChildDomainPanel(this);
			}
		}
	}

	/**
	 * Only build() calls this, after the required-field check, so there is no null or empty
	 * validation here. laneData is taken as given, so a builder without setLaneData leaves it null
	 * instead of an empty list.
	 */
	@SuppressWarnings("unchecked")
	private DomainPanel(Builder builder) {
		this.domain = builder.domain;
		this.uiPath = builder.uiPath;
		this.parentDomainPanel = builder.parentDomainPanel;
		this.uiDataMap = builder.uiDataMap;
		this.laneData = builder.laneData;
		this.title = builder.title;

		getHost().registerDomainPanel(this);

		if (parentDomainPanel != null) {
			parentDomainPanel.addChildDomainPanel(this);
		} else {
			if(domain.getDomainPanelList().size()>0) {
				logicParentDomainPanel = domain.getDomainPanelList().get(domain.getDomainPanelList().size() - 1);
				logicParentDomainPanel.addLogicChildDomainPanel(this);
			}
		}
	}

	/**
	 * Adding the same child twice is a no-op.
	 */
	private void addChildDomainPanel(DomainPanel child) {
		if (childrenDomainPanelList.contains(child)) {
			return;
		}
		childrenDomainPanelList.add(child);
	}

	/**
	 * Returns the live synchronized list, not a copy.
	 */
	public List<DomainPanel> getChildrenDomainPanelList() {
		return childrenDomainPanelList;
	}

	private void removeChildDomainPanel(DomainPanel child) {
		childrenDomainPanelList.remove(child);
	}

	public DomainPanel getParentDomainPanel() {
		return parentDomainPanel;
	}

	/**
	 * 
	 *（组件）添加焦点贪婪组件,如蜂蜜罐,在切换焦点时会允许可以贪婪焦点
	 * @param componentIds
	 */
	public void addFocusGreedyComponents(String... componentIds) {
		// Keeps the insertion order and skips ids already present.
		for (String id : componentIds) {
			if (!focusGreedyComponents.contains(id)) {
				focusGreedyComponents.add(id);
			}
		}
	}

	/**
	 * 
	 * 删除（组件）焦点贪婪组件,如蜂蜜罐,在切换焦点时会允许可以贪婪焦点
	 * @param componentIds
	 */
	public void removeFocusGreedyComponents(String... componentIds) {
		for (String id : componentIds) {
			focusGreedyComponents.remove(id);
		}
	}

	/**
	 * 
	 * 判断指定组件是否为焦点贪婪组件
	 * @param componentId
	 * @return
	 */
	public boolean isFocusGreedyComponent(String componentId) {
		if (componentId == null) {
			return false;
		}
		if (focusGreedyComponents.contains(componentId)) {
			return true;
		}
		if (getDomain().isFocusGreedyComponent(componentId)) {
			return true;
		}
		IController controller = findControllerById(componentId);
		if (controller == null) {
			return false;
		}
		// "eventType" holds the name of another model key. If the value under that key is an
		// EndValue of type "Close", the component ends the panel and may take focus.
		Object object = controller.getModel().getValue("eventType");
		if (object != null) {
			Object value = controller.getModel().getValue(object.toString());
			if (value instanceof EndValue) {
				EndValue endValue = (EndValue) value;
				if ("Close".equals(endValue.getType())) {
					return true;
				}
			}

		}
		// A component whose id ends with either of these two fixed suffixes is also treated as
		// greedy.
		if (componentId.endsWith("退出") 
				|| componentId.endsWith("取消")) {
			return true;
		}
		return false;
	}

	/**
	 * Later entries with the same id overwrite earlier ones.
	 */
	public void addBackwardOnBlurComponents(Collection<BackwardOnBlurComponentInfo> components) {
		for (BackwardOnBlurComponentInfo component : components) {
			backwardOnBlurComponentInfoMap.put(component.getId(), component);
		}
	}

	public void removeBackwardOnBlurComponents(String... componentIds) {
		for (String id : componentIds) {
			backwardOnBlurComponentInfoMap.remove(id);
		}
	}

	/**
	 * Returns the live map, so callers' changes affect blur handling directly.
	 */
	public Map<String, BackwardOnBlurComponentInfo> getBackwardOnBlurComponentInfoMap() {
		return backwardOnBlurComponentInfoMap;
	}

	/**
	 * Keyed by timer id. A timer is added in its constructor and removed in clean(), so the map
	 * only holds timers that have neither fired nor been cancelled.
	 */
	private ConcurrentHashMap<String, TimerIdleExecutor> timerManagers = new ConcurrentHashMap<String, TimerIdleExecutor>();

	/**
	 * One runnable serves both timer kinds. With waitIdle 0 it fires on its first run; otherwise
	 * it fires only after the user has been idle longer than waitIdle, and the listeners reset the
	 * idle clock on user events.
	 */
	private class TimerIdleExecutor implements Runnable, IEventListener {
		private String flowName;
		private long lastActive;
		private Map<String, String> mapping;
		private Map<String, String> inArgMap;
		private int waitIdle;
		private String timerID;
		private AtomicBoolean isCancel = new AtomicBoolean(false);

		public TimerIdleExecutor(int schedule, int waitIdle, String flowName,
				Map<String, String> mapping, Map<String, String> inArgMap) {
			this.waitIdle = waitIdle;
			this.flowName = flowName;
			lastActive = System.currentTimeMillis();
			this.mapping = mapping;
			this.inArgMap = inArgMap;
			// The id combines the class's simple name with its identity hash. The timer is
			// published in timerManagers before init schedules it, so cancelTimer can find it at
			// once.
			this.timerID = this.getClass().getSimpleName() + "_" + hashCode();
			timerManagers.put(this.timerID, this);
			init(schedule);
		}

		public String getTimerID() {
			return this.timerID;
		}

		/**
		 * Forgets the timer and detaches it from the same five display event types that init
		 * registered. The removal runs on the UI thread, as the registration did.
		 */
		public void clean() {
			timerManagers.remove(this.timerID);
			AdoreDisplay.getCurrent().syncExec(new Runnable() {
				@Override
				public void run() {
					AdoreDisplay.getCurrent().removeListener(37, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().removeListener(51, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().removeListener(46, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().removeListener(44, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().removeListener(43, TimerIdleExecutor.this);
				}
			});
		}

		@Override
		public void handleEvent(Event event) {
			this.lastActive = System.currentTimeMillis();
		}

		/**
		 * Registers the activity listeners and the first timer run together on the UI thread. The
		 * first run comes after the given schedule delay.
		 */
		private void init(final int schedule) {

			AdoreDisplay.getCurrent().syncExec(new Runnable() {
				@Override
				public void run() {
					// 监听用户操作事件以刷新最后活动时间
					AdoreDisplay.getCurrent().addListener(37, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().addListener(51, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().addListener(46, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().addListener(44, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().addListener(43, TimerIdleExecutor.this);
					AdoreDisplay.getCurrent().timerExec(schedule, TimerIdleExecutor.this);
				}
			});

		}

		@Override
		public void run() {
			if (isCancel.get()) {
				clean();
				return;
			} else if (domainPanelTask.isEnded()) {
				clean();
				return;
			}
			// Example: scheduled at 5000 ms with waitIdle 5000, and the last activity at 3000 ms,
			// the first run sees idle 2000, which is not over 5000, and re-arms for 3000 ms. The
			// flow fires on a later run once idle exceeds 5000.
			int idleTime = (int) (System.currentTimeMillis() - lastActive);
			if (idleTime > waitIdle) {
				// The timer is one-shot: it cleans itself up before queueing the flow, so it is
				// out of timerManagers when the flow runs.
				clean();
				logger.debug("执行TimerExcute：" + timerID);
				queueFlow(flowName, mapping, inArgMap);
			} else {
				AdoreDisplay.getCurrent().timerExec(waitIdle - idleTime, this);
			}
		}

		/**
		 * Only sets the flag. A pending run sees it and cleans up, and cancelTimer also calls
		 * clean() at once.
		 */
		public void cancel() {
			isCancel.set(true);
		}
	}

	public void setFocusedId(String focusedId) {
		this.focusedId = focusedId;
	}

	public void setFocusingId(String focusingId) {
		this.focusingId = focusingId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetId() {
		return targetId;
	}
	
	public String getTarget() {
		return target;
	}

	private boolean disposing = false;

	/**
	 * The disposing flag makes repeated calls no-ops. haveExecuteClose is set before the composite
	 * is closed, so the composite's dispose handler does not queue another OnClose. Panel data is
	 * saved while the content model is still reachable.
	 */
	public void dispose() {
		if (disposing) {
			return;
		}
		disposing = true;
		getDomain().setTheLastDisposedDomainPanelUIPath(getUIPath());
		
		haveExecuteClose = true;
		// 关闭之前保存画面数据
		savePanelData();
		
		getHost().unregisterDomainPanel(this);

		// Unlinks from the layout parent and the logical parent so that neither closes this panel
		// again in its own handleUIDispose.
		if (parentDomainPanel != null) {
			parentDomainPanel.removeChildDomainPanel(this);
		}

		if (logicParentDomainPanel != null) {
			logicParentDomainPanel.removeChildDomainPanel(this);
		}

		if (logicParentDomainPanel != null) {
			logicParentDomainPanel.removeLogicChildDomainPanel(this);
		}

		// Listeners are removed before the factory closes the composite, while isDisposed() is
		// still false and the shell or parent can still be reached.
		removeOnCloseListener();
		
		removeSlideListener();
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				if (factory != null) {
					factory.closePanelComposite(DomainPanel.this);
				}
			}
		});

		// Notifies any IAIMEvent listener in the base context that the panel ended; nothing is
		// sent when no listener is registered.
		JSONObject params = new JSONObject();
		params.put("evtType", IAIMEvent.ABF_END);
		IAIMEvent listener = Context.getBase().get(IAIMEvent.class);
		if (listener != null) {
			listener.notify(IAIMEvent.AIM_EVENT, new Event(params, null));
		}
		
		// Timers are cancelled last, so none of them queues a flow on a closed panel.
		cancelAllTimer();
	}

	
	/**
	 * 保存画面数据
	 */
	public void savePanelData() {
		
		// Panels rebuilt from saved data are never saved again.
		if (uiDataMap != null) {
			return;
		}
		UIModel contentModel = getContentModel();
		if (contentModel == null) {
			return;
		}
		//获取跳过处理的画面的filterList和是否需要过滤本画面(abf4a标签)
		Boolean abf4aFilter = (Boolean)contentModel.getValue("abf4aFilter");
		List<String> savePanelDataFilterList = getDomain().getSavePanelDataFilterList();
		if (abf4aFilter != null && abf4aFilter) {
			savePanelDataFilterList.add(uiPath);
		}
		
		// This list is mutated in step with the saved data and id lists, index by index.
		List<String> panelPathList = domain.getDomainPanelPathList();
		
		if (savePanelDataFilterList.contains(uiPath)) {
			//跳过被过滤的画面，不保存数据
			return;
		}
		
		List<String> savedPanelIdList = getDomain().getSavedPanelIdList();
		List<String> savedPanelDataList = getDomain().getSavePanelDataList();
		
		// The insertion index is the first saved entry whose panel position is at or after the
		// current one. A panel already saved is found at its own slot, removed, and reinserted
		// there. A panel missing from the id list (position -1) goes to the front when anything is
		// saved.
		int curr = getDomain().getDomainPanelIdList().indexOf(getId());
		int inserIndex = -1;
		for (int i=0; i<savedPanelIdList.size(); i++) {
			int index = getDomain().getDomainPanelIdList().indexOf(savedPanelIdList.get(i));
			if (curr<=index) {
				inserIndex = i;
				break;
			}
		}
		
		//如果重复保存的数据，把老旧数据删除，保存最新数据
		if (savedPanelIdList.contains(getId())) {
			int index = savedPanelIdList.indexOf(getId());
			savedPanelDataList.remove(index);
			panelPathList.remove(index);
			savedPanelIdList.remove(index);
		}
		
		// The result is null only when there is no content model, which was already ruled out
		// above.
		String panelData = getSavePanelData();
		if (panelData == null) {
			return;
		}
		if (inserIndex > -1) {
			savedPanelDataList.add(inserIndex, panelData);
			panelPathList.add(inserIndex, uiPath);
			savedPanelIdList.add(inserIndex, getId());
		} else {		
			savedPanelDataList.add(panelData);		
			panelPathList.add(uiPath);
			savedPanelIdList.add(getId());
		}
		
	}
	
	/**
	 * 获取要保存的画面数据
	 * @return
	 */
	public String getSavePanelData() {
		
		UIModel contentModel = getContentModel();
		if (contentModel == null) {
			return null;
		}
		Map uiMap = copyToMap(contentModel);
		Map panelDataMap = new HashMap();
		panelDataMap.put("title", getTitle()==null ? "" : getTitle());
		panelDataMap.put("uiPath", getUIPath());
		panelDataMap.put("uiData", uiMap);
		return new JSONData(panelDataMap).toString();
	}

	/**
	 * The map shape written here is the one uiBuildModel(UIModel, Map, boolean) reads back. Each
	 * node has its values plus "featureName" and a "children" list of maps in child order. The
	 * top-level copy is shallow, so nested values are shared with the live model.
	 */
	private Map copyToMap(UIModel uiModel) {
		Map dataMap = new HashMap(uiModel.getDataMap());
		dataMap.put("featureName", uiModel.getFeatureName());
		// The saved "constraints" come from "constraintsBak", not from the live constraints; when
		// that key is absent, "constraints" maps to null.
		dataMap.put("constraints", uiModel.getValue("constraintsBak"));
		dataMap.remove("constraintsBak");
		dataMap.remove("children");
		// For a Combo whose data map lacks items, the items are read through getValue so they
		// still get saved.
		if ("Combo".equals(uiModel.getFeatureName()) && dataMap.get("comboItems") == null) {
			Object items = uiModel.getValue("comboItems");
			if (items != null) {
				dataMap.put("comboItems", items);
			}
		}
		if (uiModel.getChildren().size() > 0) {
			List<UIModel> childList = uiModel.getChildren();
			List<Map> childDataList = new ArrayList<Map>();
			for (UIModel childUIModel : childList) {
				Map childDataMap = copyToMap(childUIModel);
				childDataList.add(childDataMap);
			}
			dataMap.put("children", childDataList);
			return dataMap;
		}
		return dataMap;
	}
	
	/**
	 * Dereferences panelComposite, which exists only after startUI has opened it.
	 */
	public boolean isDisposed() {
		return panelComposite.isDisposed();
	}

	/**
	 * Each of these state checks calls getState, so each needs the panel task from start().
	 */
	public boolean isIdle() {
		if (getState() == State.IDLE) {
			return true;
		}
		return false;
	}

	public boolean isPreparing() {
		if (getState() == State.PREPARING) {
			return true;
		}
		return false;
	}

	public boolean isOptimizeForMonitorTrade() {
		return optimizeForMonitorTrade;
	}

	public boolean isBusy() {
		if (getState() == State.BUSY) {
			return true;
		}
		return false;
	}

	public boolean isEnded() {
		if (getState() == State.ENDED) {
			return true;
		}
		return false;
	}

	public LogicRealmTask getTask() {
		return domainPanelTask;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		// Falls back to the domain's title when none was set on the panel.
		return title == null ? domain.getTitle() : title;
	}

	public GuiView getHost() {
		return domain.getHost();
	}

	public String getSimpleName() {
		return simpleName;
	}

	public Map<String, IController> getIdControllerRegistry() {
		return idControllerRegistry;
	}

	public Container getPanelComposite() {
		return panelComposite;
	}

	public String getFocusedId() {
		return focusedId;
	}

	public String getFocusingId() {
		return focusingId;
	}

	public String getLastFocusedId() {
		return lastFocusedId;
	}

	/**
	 * Ended task gives ENDED. If the realm is running this panel's task, a suspended realm means
	 * IDLE and otherwise BUSY. If another task is current, it is BUSY only when that task carries
	 * a BusyPhase whose content task belongs to this panel; anything else is PREPARING.
	 */
	public State getState() {
		if (domainPanelTask.isEnded()) {
			return State.ENDED;
		}

		LogicRealmTask current = domainPanelTask.getRealm().getCurrentTask();
		if (domainPanelTask == current) {
			if (domainPanelTask.getRealm().isSuspended()) {
				return State.IDLE;
			}
			return State.BUSY;
		} else {
			BusyPhase busyPhase = current.get(BusyPhase.class);
			if (busyPhase != null && busyPhase.getContentTask() != null
					&& busyPhase.getContentTask().get(DomainPanel.class) == this) {
				return State.BUSY;
			} else {
				return State.PREPARING;
			}

		}
	}

	public IPanelCompositeFactory getPanelCompositeFacotry() {
		return factory;
	}

	public String getId() {
		return id;
	}

	/**
	 * The walk starts at the display's focus widget and goes up the parent chain to the first
	 * registered widget, so focus inside a composite control resolves to its owning controller. If
	 * nothing matches, the recorded focusedId is used.
	 */
	public IController getActiveController() {
		// 从当前焦点控件向上查找已注册的Controller
		
		for (Widget control = AdoreDisplay.getCurrent().getFocusControl(); control != null; control = control.getParent()) {
			IController controller = viewControlControllerRegistry.get(control);
			if (controller != null) {
				return controller;
			}
		}

		if (getFocusedId() != null) {
			return idControllerRegistry.get(getFocusedId());
		}
		return null;
	}

	public TradeActionRegistry getActionRegistry() {
		return tradeActionRegistry;
	}

	public List<IPanelAction> getActions(List<String> keyStrokes) {
		return tradeActionRegistry.getActions(keyStrokes);
	}

	/**
	 * Returns a snapshot: later registrations do not appear, and the list cannot be modified.
	 */
	public List<String> getComponentIdList() {
		return Collections.unmodifiableList(new ArrayList<String>(idControllerRegistry.keySet()));
	}

	public IRootController getRootController() {
		return rootController;
	}

	/**
	 * Null until a content controller has been set by uiSetContentModel; it needs rootController
	 * to exist.
	 */
	public UIModel getContentModel() {
		if (getRootController().getContent() == null)
			return null;
		return getRootController().getContent().getModel();
	}

	public Context getContext() {
		return getDomain().getContext();
	}

	public String getUIPath() {
		return uiPath;
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * Must be called before start() to take effect: the target selects the composite factory in
	 * startUI and appears in simpleName.
	 */
	public void configTarget(String target, Map<String, Object> targetArgMap) {
		this.target = target;
		if (targetArgMap != null) {
			this.targetArgMap = targetArgMap;
		}
	}

	public Map<String, Object> getTargetArgMap() {
		return targetArgMap;
	}

	/**
	 * Builds the name, creates the suspended sub task with its result callback, prepares the
	 * DataRuleChecker, builds the UI on the display thread and then sends tracking data. A failure
	 * while loading the document or building the UI ends the task instead of throwing.
	 */
	public void start(DataView dataView, final Callback<CommandResult> callback) {
		// Example: uiPath "a/b/Main.abf", target "w1" and domain id "7" give
		// "Panel(Main.abf(w1)@CTX7)". With no target, the inner "(w1)" part is omitted.
		this.simpleName = new StringBuilder("Panel").append("(")
				.append(uiPath.substring(uiPath.lastIndexOf('/') + 1))
				.append(target != null && target.length() > 0 ? "(" + target + ")" : "").append("@CTX")
				.append(domain.getId()).append(")").toString();

		// A checker from an earlier start() of this panel is carried over to the new task instead
		// of being rebuilt.
		DataRuleChecker existedDataRuleChecker = null;
		if (domainPanelTask != null) {
			existedDataRuleChecker = domainPanelTask.get(DataRuleChecker.class);
		}
		domainPanelTask = LogicRealmTask.getCurrent().startSub(new Runnable() {
			public void run() {
				CommandResult result = new CommandResult("success");
				// A selected end of "back" (in any letter case) is reported under "back" so
				// callers can tell it apart from other ends. An error is reported only when no end
				// was selected.
				if (domainPanelTask.getSelectedEnd() != null) {
					//selectedEnd为back时单独返回，以便调用方区分关闭和后退事件
					if("back".equalsIgnoreCase(domainPanelTask.getSelectedEnd())){
						result.addMore("back", domainPanelTask.getSelectedEnd());
					}else {
						result.addMore("end", domainPanelTask.getSelectedEnd());
					}
				} else {
					Throwable throwable = domainPanelTask.get(Throwable.class);
					if (throwable != null) {
						result.addMore("error", throwable.getMessage());
					}
				}
				if (targetId != null) {
					//出参：targetId
					result.addMore("targetId", targetId);
				}
				callback.call(result);
			}
		});
		domainPanelTask.setName(getSimpleName());
		domainPanelTask.set(DomainPanel.class, this);
		domainPanelTask.set(DataView.class, dataView);
		domainPanelTask.suspend();

		// The document is loaded only when no saved UI data is supplied. A rebuilt panel gets an
		// empty DataRule unless an earlier checker is carried over.
		if (uiDataMap == null) {
			try {
				abf = getContext().get(ResourceDocumentTable.class).getDocument(uiPath,
						AgreeBrowserFace.class);
				if (existedDataRuleChecker != null) {
					domainPanelTask.set(DataRuleChecker.class, existedDataRuleChecker);
				} else {
					domainPanelTask.set(DataRuleChecker.class, new DataRuleChecker(abf.getDataRule()));
				}
			} catch (IOException e) {
				// Ending the task with the exception makes the callback report its message under
				// "error"; the UI is not built.
				domainPanelTask.end(e);
				return;
			}
		} else {
			if (existedDataRuleChecker != null) {
				domainPanelTask.set(DataRuleChecker.class, existedDataRuleChecker);
			} else {
				domainPanelTask.set(DataRuleChecker.class, new DataRuleChecker(new DataRule()));
			}
		}

		// startUI runs synchronously on the display thread, so the composite and controllers exist
		// when start() continues.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				logger.info("[打开画面] " + uiPath + "[" + id + "]");
				startUI(abf);
			}
		});
		
		//为埋点采集设置画面路径、标题相关信息
		if(OpenTracking.equals("true")){
			JSONObject json=new JSONObject();
			json.put("evtType", IAIMEvent.ABF_START);
    		json.put("abfPath", uiPath);
    		IAIMEvent listener = Context.getBase().get(IAIMEvent.class);
			if (listener != null) {
				listener.notify(IAIMEvent.AIM_EVENT, new Event(json, null));
			}
			json.put("event_type","trace_ab_trade_win");
			json.put("tradeid",Context.getCurrent().get("TradeID"));//当前交易ID
			json.put("tradepath",getDomain().getTadPath());//当前tad路径
			json.put("trancode",getDomain().getDataModel().get("TrackTradeCode"));//交易码
			json.put("tranname", getTitle());//交易名称 “不要传递domain的title”
			json.put("parentid", getDomain().getId());//父交易id
			// Without a parent domain, a fixed text is sent in place of the parent trade id.
			json.put("parenttradeid", getDomain().getParentDomain() != null ? getDomain().getParentDomain().getContext().get("TradeID") : "domain为空");//父交易tradeID
			json.put("action", "open");
			//所有时间精确到毫秒
			json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			//推送埋点消息
			TrackingManager.getInstance().exec(json);
		}

	}

	public IController findControllerById(String id) {
		return idControllerRegistry.get(id);
	}

	private IController findFirstFocusController() {
		return TraverseUtils.findFirstFocusController(rootController);
	}

	/**
	 * Rebuilds a model from a copyToMap-shaped map. Every key except "children" and "featureName"
	 * becomes a model value, and each child map becomes a child model of its named feature. An
	 * unknown feature raises an exception with code "0010" and the child's id.
	 */
	@SuppressWarnings("unchecked")
	private void uiBuildModel(UIModel model, Map uiDataMap, boolean clear) throws Exception {
		Iterator<String> it = uiDataMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (!"children".equals(key) && !"featureName".equals(key)) {
				model.setValue(key, uiDataMap.get(key));
			}
		}

		Object obj = uiDataMap.get("children");
		if (obj != null && ((List) obj).size() > 0) {
			for (Map childUIDataMap : (List<Map>) obj) {
				String childId = (String) childUIDataMap.get("id");
				String featureName = (String) childUIDataMap.get("featureName");
				IFeature feature = getFeature(featureName, childId);
				if (feature == null) {
					throw new Exception("0010 未知的组件类型: " + featureName + " ,当前组件ID: " + childId);
				}
				UIModel childModel = new UIModel(this, featureName, feature);
				childModel.setValue("id", childId);

				uiBuildModel(childModel, childUIDataMap, clear);
				model.addChild(childModel);
			}
			return;
		}
	}

	/**
	 * Finds the panel registered on the composite's parent widget through UIContextUtil; null when
	 * the composite has no parent.
	 */
	public DomainPanel uiGetParentPanel() {
		Widget parentControl = panelComposite.getParent();
		if (parentControl == null) {
			return null;
		}
		return UIContextUtil.get(parentControl, DomainPanel.class);
	}

	/**
	 * 根据abf和一个空的contentModel,生成UIModel树,
	 * 并创建对应的Controller.
	 */
	private void uiBuild(AgreeBrowserFace abf) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("updateContent begin");
		}

		String contentFeatureName = "Composite";
		// create 虚拟的Content
		IFeature contentFeature = getFeature(contentFeatureName, "CONTENT");

		UIModel contentModel = new UIModel(this, contentFeatureName, contentFeature);
		contentModel.getChildren().clear();
		contentModel.setValue("id", "CONTENT");
		if (uiDataMap != null) {
			uiBuildModel(contentModel, uiDataMap, false);
		} else {
			uiBuildModel(contentModel, abf);
		}

		uiSetContentModel(contentModel);

		if (logger.isDebugEnabled()) {
			logger.debug("updateConent end");
		}
		AdoreShell shell = (AdoreShell) this.panelComposite.getData("shell");
		if (shell != null) {
			// parse content model's xy_size
			if (shell.getData("xySize") == null) {
				Object constraints = contentModel.getValue("constraints");
				if (constraints != null) {
					String size = (String) ((Map) constraints).get("xy_size");
					if (size != null) {
						String[] strArr = size.split(",");
						if (strArr.length == 2) {
							Map<String, String> cssStyle = new HashMap<String, String>();
							cssStyle.put("width", strArr[0] + "px");
							cssStyle.put("height", strArr[1] + "px");
							shell.setCss(cssStyle);
						}
					}
				}
			}
			// end parse
			shell.show();// 将最外层的shell最后show
		}

	}

	/**
	 * Wraps the finished model in a controller, installs it as the root's content, orders rowgrid
	 * children, and then records which controller holds the current focus.
	 */
	private void uiSetContentModel(UIModel contentModel) {
		IController contentController = new Controller(contentModel);
		getRootController().setContent(contentController);
		sortRowGridLayoutChildren(contentController);
		recordFocusedId();
	}

	protected void uiBuildModel(UIModel contentModel, AgreeBrowserFace abf) throws Exception {
		Element[] entries = abf.getEntries();
		Element[] beans = abf.getBeans();
		uiBuildModel(contentModel, entries, beans, false);
	}

	/**
	 * 根据entries和beans递归构建UIModel树. 其中entries为组件自身的属性声明，beans为其子组件. 
	 */
	public void uiBuildModel(UIModel model, Element[] entries, Element[] beans, boolean clear) throws Exception {
		EntriesUpdater.updateModelEntries(this, model, entries);
		
		//如果当前组件是EmbedComposite，表明存在复用公共ABF,嵌套展开该ABF
		if(model.getFeatureName().equals("EmbedComposite")) {
			//对嵌套公共ABF的组件进行展开
			UIModelUpdater.expand(this,model,(String)model.getValue("path"));
		}

		IModelBeansUpdater modelBeansUpdater = (IModelBeansUpdater) model.getFeature().getAdapter(IModelBeansUpdater.class);
		if (modelBeansUpdater != null) {
			modelBeansUpdater.updateModelBeans(this, model, beans);
			return;
		}
		if (clear)
			model.getChildren().clear();
		for (int i = 0; i < beans.length; i++) {
			Element childBean = beans[i];
			
			// Some beans are first wrapped into a book page bean, and the returned bean is used
			// from here on.
			if (UIModelUpdater.needAddBookPage(childBean)) {
				childBean = UIModelUpdater.addBookPageBean(this, model, childBean);
			}
			String featureName = childBean.getAttribute("feature");

			// "Embed" beans load a separate document into this model; every other bean becomes one
			// child model.
			if (!"Embed".equals(featureName)) {
				String childId = null;
				Element[] childEntries = XmlUtils.getChildrenElementsIgnoreCase(childBean, "Entry");
				for (Element childEntry : childEntries) {
					// If several entries have key "id", the last one wins.
					if ("id".equals(childEntry.getAttribute("key"))) {
						childId = childEntry.getAttribute("value");
					}
				}

				IFeature feature = getFeature(featureName, childId);
				if (feature == null) {
					throw new Exception("0010 未知的组件类型: " + featureName);
				}
				UIModel childModel = new UIModel(this, featureName, feature);

				uiBuildModel(childModel, childEntries, XmlUtils.getChildrenElementsIgnoreCase(childBean, "Bean"), clear);
				model.addChild(childModel);
			} else {
				UIModelUpdater.loadEmbedAbf(this, childBean, model, clear);
			}
		}
		sortHeaderFooterChildren(model);
	}

	/**
	 * Under a "rowgrid" layout, children are ordered by their constraints' "row" number; for
	 * example rows "2","0","1" become 0,1,2. Pairs missing constraints, and rows that fail to
	 * parse (which are logged), compare as equal, and Collections.sort is stable, so those keep
	 * their order. Every child with children is visited, whatever its layout.
	 */
	private void sortRowGridLayoutChildren(final IController parent) {
		// 进行接口判断（排除工具组件以及弹窗嵌套普通组件问题:BookCompositeView的情况）
		@SuppressWarnings("unchecked")
		Map<String, String> layoutMap = (Map<String, String>) parent.getModel().getValue("layout");
		if (layoutMap != null && "rowgrid".equals(layoutMap.get("layout"))) {
			if (!(parent.getView() instanceof BookCompositeView)) {
				Collections.sort(parent.getChildren(), new Comparator<IController>() {
					@Override
					public int compare(IController o1, IController o2) {
						try {
							@SuppressWarnings("unchecked")
							Map<String, String> constraints1 = (Map<String, String>) o1.getModel()
									.getValue("constraints");
							@SuppressWarnings("unchecked")
							Map<String, String> constraints2 = (Map<String, String>) o2.getModel()
									.getValue("constraints");
							if (constraints1 == null || constraints2 == null) {
								return 0;
							}
							int row1 = Integer.parseInt(constraints1.get("row"));
							int row2 = Integer.parseInt(constraints2.get("row"));
							return Integer.compare(row1, row2);
						} catch (Exception e) {
							logger.error("控件" + o1.getId() + "或控件" + o2.getId() + "布局错误：" + e.getMessage(), e);
							return 0;
						}
					}
				});
			}
		}
		for (IController child : parent.getChildren()) {
			if (!(child.getChildren().isEmpty())) {
				sortRowGridLayoutChildren(child);
			}
		}
	}

	/**
	 * Under a "headerfooter" layout, moves body after header and footer after body, leaving other
	 * children in place. Example: [footer, body, header] becomes [footer, header, body] and then
	 * [header, body, footer]. With several children at the same location, the last one found is
	 * used.
	 */
	private void sortHeaderFooterChildren(UIModel model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> layout = (Map<String, Object>) model.getValue("layout");
		if (layout != null && "headerfooter".equals(layout.get("layout"))) {
			List<UIModel> list = model.getChildren();
			UIModel header = null;
			UIModel body = null;
			UIModel footer = null;
			for (UIModel m : list) {
				@SuppressWarnings("unchecked")
				Map<String, Object> constTemp = (Map<String, Object>) m.getValue("constraints");
				if (constTemp != null) {
					String location = (String) constTemp.get("location");
					if ("body".equals(location)) {
						body = m;
					} else if ("header".equals(location)) {
						header = m;
					} else if ("footer".equals(location)) {
						footer = m;
					}
				}
			}
			if (body != null) {
				if (header != null) {
					list.remove(body);
					int index = list.indexOf(header);
					list.add(index + 1, body);
				}
				if (footer != null) {
					list.remove(footer);
					int index = list.indexOf(body);
					list.add(index + 1, footer);
				}
			} else {
				if (header != null && footer != null) {
					list.remove(footer);
					int index = list.indexOf(header);
					list.add(index + 1, footer);
				}
			}
		}
	}

	/**
	 * Looks up by feature name only, in the host's feature registry. A null result makes the model
	 * builders throw the "0010" exception.
	 */
	public IFeature getFeature(String featureName, String beanId) {
		return domain.getHost().getFeatureRegistry().get(featureName);
	}

	/**
	 * Does nothing unless needEnableState is configured, or once the composite is disposed.
	 * Otherwise every registered controller's widget is updated inside one batch, which is flushed
	 * and refreshed at the end.
	 */
	public void updateUIEnabled() {
		// 配置UI对象的enable状态.
		// 为了性能优化考虑,采用批量刷新机制.
		if (!needEnableState) {
			return;
		}
		if (panelComposite.isDisposed()) {
			return;
		}
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {

				Iterator<IController> it = idControllerRegistry.values().iterator();
				panelComposite.setBatch(true);
				while (it.hasNext()) {
					IController controller = it.next();
					Widget control = controller.getView().getControl();
					if (control == null || control.isDisposed()) {
						continue;
					}

					// A missing "enable" value means enabled. A non-Boolean value enables only
					// when its text is exactly "true", so "TRUE" disables.
					boolean modelEnabled = true;
					Object model = controller.getModel();

					if (model instanceof UIModel) {
						UIModel m = (UIModel) model;
						Object  value = m.getValue("enable");
						if (value != null) {
							if (value instanceof Boolean) {
								modelEnabled = ((Boolean) value).booleanValue();
							} else {
								modelEnabled = "true".equals(value.toString());
							}
						}
					}
					setControlEnabled(controller, modelEnabled);
				}
				panelComposite.flush();
				panelComposite.refresh();
			}
		});

	}

	/**
	 * The view may apply the state itself by returning true; otherwise the raw widget is set,
	 * skipping enables that would change nothing.
	 */
	protected void setControlEnabled(IController controller, boolean enabled) {
		if (!controller.getView().setEnabled(enabled)) {
			Widget control = controller.getView().getControl();
			if (isOptimizeForMonitorTrade() && enabled && control.isEnabled()) {
				return;
			}
			control.setEnabled(enabled);
		}
	}

	/**
	 * Clears focusingId first. It stops early when the panel is disposed or message boxes are open
	 * on it. When no component has focus yet, it queues a PointedFocusTaskPack for the first
	 * focusable controller (if the Platform "autoChangeFocus" setting allows) and returns, since
	 * that pack runs later.
	 */
	public void updateViewFocus() {
		if (logger.isDebugEnabled()) {
			logger.debug("updateViewFocus");
		}
		focusingId = null;
		if (isDisposed()) {
			return;
		}
		
		PanelMessageBoxRegister register = UIContextUtil.get(getPanelComposite(), PanelMessageBoxRegister.class);
		if (register != null && register.getPanelBoxList().size() > 0) {
			return;
		}

		final boolean[] isFocusDomain = new boolean[1];
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				Widget focus = AdoreDisplay.getCurrent().getFocusControl();
				if (focus == null) {
					return;
				}
				isFocusDomain[0] = contains(focus);
			}
		});

		final RootComposite[] composites = new RootComposite[1];
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
			}
		});

		if (getFocusedId() == null) {
			IController focusController = findFirstFocusController();
			if (focusController == null) {
				return;
			}
			if (PreferencesServiceFactory.getService().getBoolean("Platform", "autoChangeFocus", true)) {
				queueTaskPack(new PointedFocusTaskPack(this, focusController.getId()), QueueType.MAJOR);
			}
		}
		if (getFocusedId() == null) {
			return;
		}

		// A focused id with no registered controller is stale; it is logged and cleared.
		final IController current = idControllerRegistry.get(getFocusedId());
		if (current == null) {
			logger.warn("组件不存在的focusedId:" + getFocusedId());
			setFocusedId(null);
			return;
		}

		panelComposite.getDisplay().syncExec(new Runnable() {
			public void run() {
				//根据Container组件设定子组件的焦点
				IController walker = current;
				// Each ancestor that offers an IChildFocusUpdater gets a chance, from the nearest
				// one up, to adjust itself for the focused descendant before focus is set.
				while (walker.getParent() != null) {
					IChildFocusUpdater updater = (IChildFocusUpdater) walker.getParent()
							.getAdapter(IChildFocusUpdater.class);
					if (updater != null) {
						updater.updateFocusForChild(walker, current);
					}
					walker = walker.getParent();
				}

				Widget control = current.getView().getControl();
				// When the view does not handle focus itself, the widget is focused directly,
				// unless it already has focus or is disposed.
				if (!current.getView().setFocus()) {
					if (!control.isFocusControl() && !control.isDisposed()) {
						control.setFocus();
					}
				}
				// lastFocusedId only records ids whose widget really ended up holding focus.
				if (control.isFocusControl()) {
					if (!getFocusedId().equals(lastFocusedId)) {
						lastFocusedId = getFocusedId();
					}
				}
			}
		});
	}

	/**
	 * Uses the panel stored for the widget through UIContextUtil; returns false when none is found
	 * or it is another panel.
	 */
	private boolean contains(Widget control) {
		DomainPanel dp = UIContextUtil.get(control,
				DomainPanel.class);
		if (dp != null) {
			// 操作的domain是当前域
			if (dp == this) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	};
	
	
	/**
	 * Builds a MissionAction whose flow-end map holds the single pair flowEnd to end. The id
	 * chooses the scope: ".dialog" registers it in the dialog registry, a non-empty component id
	 * on that controller, and a null or empty id at panel (Domain) level. An unknown component id
	 * is logged and nothing is registered.
	 */
	public void registerHotKey(String key, String id, String type,
			String flowPath, String flowEnd, String end,
			Map<String, String> mapping) {

		IPanelAction action = null;
		Map<String, String> flowend = new HashMap<String, String>();
		flowend.put(flowEnd, end);
		action = new MissionAction(type, key, flowPath, flowend, end, mapping);

		if (".dialog".equals(id)) {
			((MissionAction) action).setLevel("Dialog");
			dialogTradeActionRegistry.registerAction(key, action);
		} else if (id != null && id.length() > 0) {
			IController controller = idControllerRegistry.get(id);
			if (controller == null) {
				logger.error("注册热键无法找到组件, 组件ID:" + id);
				return;
			}
			((MissionAction) action).setLevel("Component");
			controller.registerAction(key, action);
		} else {
			((MissionAction) action).setLevel("Domain");
			tradeActionRegistry.registerAction(key, action);
		}

	}

	/**
	 * Unregisters by registering null under the key, with the same scope rules as registerHotKey.
	 */
	public void unRegisterHotKey(String key, String id) {
		if (".dialog".equals(id)) {
			dialogTradeActionRegistry.registerAction(key, null);
		} else if (id != null && id.length() > 0) {
			IController controller = idControllerRegistry.get(id);
			if (controller == null) {
				logger.error("注册热键无法找到组件, 组件ID:" + id);
				return;
			}
			controller.registerAction(key, null);
		} else {
			tradeActionRegistry.registerAction(key, null);
		}
	}

	/**
	 * Matches only the exact focus widget, without the parent walk getActiveController uses; a
	 * nested inner widget therefore records no id.
	 */
	protected void recordFocusedId() {
		Widget focusControl = panelComposite.getDisplay().getFocusControl();
		if (focusControl == null) {
			setFocusedId(null);
			return;
		}
		IController controller = findControllerByViewControl(focusControl);
		if (controller != null) {
			setFocusedId(controller.getId());
		} else {
			setFocusedId(null);
		}
	}

	public IController findControllerByViewControl(Widget viewControl) {
		return viewControlControllerRegistry.get(viewControl);
	}

	/**
	 * With removeSameIdComponent, the old controller's child models move onto the new controller's
	 * model, and the old one is deactivated, its view disposed and it is removed from its parent.
	 * Otherwise a duplicate id only logs an error, and the old controller stays in the model and
	 * widget registries.
	 */
	public void registerController(IController controller) {
		if (removeSameIdComponent && idControllerRegistry.get(controller.getId()) != null) {
			IController oldController = idControllerRegistry.get(controller.getId());
			unregisterController(oldController);

			if (oldController.getChildren().size() > 0) {
				List<IController> children = oldController.getChildren();
				for (int i = 0; i < children.size(); i++) {
					controller.getModel().addChild(children.get(i).getModel());
				}
			}
			if (oldController.isActive()) {
				oldController.deactivate();
			}
			oldController.getView().dispose();

			oldController.getParent().getChildren().remove(oldController);

		}
		IController oldController = idControllerRegistry.put(controller.getId(), controller);
		if (oldController != null) {
			logger.error(getUIPath() + "控件ID重复: " + oldController.getId());
		}
		modelControllerRegistry.put(controller.getModel(), controller);
		viewControlControllerRegistry.put(controller.getView().getControl(), controller);
	}

	/**
	 * Each entry is removed only while it still points to this controller, so removing a replaced
	 * controller leaves its successor's entries in place.
	 */
	public void unregisterController(IController controller) {
		if (controller == modelControllerRegistry.get(controller.getModel())) {
			modelControllerRegistry.remove(controller.getModel());
		}
		if (controller.getView() != null
				&& controller == viewControlControllerRegistry.get(controller.getView().getControl())) {
			viewControlControllerRegistry.remove(controller.getView().getControl());
		}
		if (controller == idControllerRegistry.get(controller.getId())) {
			idControllerRegistry.remove(controller.getId());
		}
	}

	/**
	 * 排入一个执行指定流程的TaskPack.
	 * @param flowName 流程名
	 * @param mapping
	 * @param inArgExprMap 入参表达式
	 */
	public void queueFlow(String flowName, Map<String, String> mapping, Map<String, String> inArgExprMap) {
		FlowMission event = new FlowMission(this, flowName, mapping);
		if (inArgExprMap != null && !inArgExprMap.isEmpty()) {
			event.getInArgMap().putAll(inArgExprMap);
		}
		queueTaskPack(new MissionTaskPack(this, event), QueueType.ALWAYS);
	}
	

	/**
	 * A MultiMission is split into up to three separate packs, queued in before, main, after order
	 * with the same queue type; absent parts are skipped. Every other pack is queued as is.
	 */
	public void queueTaskPack(TaskPack taskPack, QueueType queueType) {
		if (taskPack instanceof MissionTaskPack) {
			MissionTaskPack missionTaskPack = (MissionTaskPack) taskPack;
			IMission mission = missionTaskPack.getEvent();
			if (mission instanceof MultiMission) {
				MultiMission multiMission = (MultiMission) mission;
				IMission beforeMission = multiMission.getBeforeMission();
				if (beforeMission != null) {
					taskPackQueue.queueTaskPack(new MissionTaskPack(this, beforeMission), queueType);
				}
				IMission originMission = multiMission.getMission();
				if (originMission != null) {
					taskPackQueue.queueTaskPack(new MissionTaskPack(this, originMission), queueType);
				}
				IMission afterMission = multiMission.getAfterMission();
				if (afterMission != null) {
					taskPackQueue.queueTaskPack(new MissionTaskPack(this, afterMission), queueType);
				}
			} else {
				taskPackQueue.queueTaskPack(taskPack, queueType);
			}
		} else {
			taskPackQueue.queueTaskPack(taskPack, queueType);
		}
	}

	/**
	 * 
	 * 交易结束
	 * @param endName
	 */
	public void end(String endName) {
		if (haveExecuteClose) {
			destroyLoading();
		}
		setEnabledState(false);
		getTask().end(endName);
	}

	/**
	 * 
	 * 设置组件状态
	 * @param enabled
	 */
	public void setEnabledState(boolean enabled) {
		if (!needEnableState) {
			return;
		}
		forceEnabledState(enabled);
	}

	/**
	 * 
	 * 强制设置组件状态
	 * @param enabled
	 */
	public void forceEnabledState(final boolean enabled) {
		// Targets only the content controller's root widget; the children follow through the
		// widget hierarchy.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				Widget control = rootController.getContent().getView().getControl();
				if (control == null || control.isDisposed()) {
					return;
				}
				control.setEnabled(enabled);
			}
		});
	}

	/**
	 * 列出写就绪的ADE.用于在Model Updated的紧急处理时批量发送数据.
	 * 收集原则包括:Enabled,且位于edgeControllerId组件之前(includeEdge决定是否包括该组件)
	 * @return ADE名字列表
	 */
	public List<String> listReadyADENames(String edgeControllerId, boolean includeEdge) {
		List<String> result = new ArrayList<String>();

		// 递归寻找Controller, 截至edgeControllerId对应的controller
		doListReadyADENames(rootController, result, edgeControllerId, includeEdge);
		return result;
	}

	//弹出Popup控件气泡提示提示
	public void popupControlPrompt(String id, String message) {
		
		// The widget is looked up on the calling thread; the prompt itself is shown on the default
		// display's thread.
		final Widget control = findControllerById(id).getView().getControl();
		
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				
				control.popupPrompt(message);
				
			}
		});
	}

	/**
	 * Depth-first over leaves; returns true as soon as the edge leaf is reached, which stops every
	 * level of the recursion. The DataView comes from the task, or is built from the document's
	 * DNC when the task has none.
	 */
	private boolean doListReadyADENames(IController parent, List<String> readyList, String edgeControllerId,
			boolean includeEdge) {
		DataView dataView = domainPanelTask.get(DataView.class);
		if (dataView == null) {
			dataView = new DataView(abf.getDnc());
		}

		for (IController child : parent.getChildren()) {
			// 继续递归
			if (child.getChildren() != null && !child.getChildren().isEmpty()) {
				if (doListReadyADENames(child, readyList, edgeControllerId, includeEdge)) {
					return true;
				}
			} else {
				// On the edge leaf, the leaf is listed only when includeEdge is true, but the
				// search stops either way.
				boolean meet = edgeControllerId.equals(child.getId());
				if (!(meet && !includeEdge) && TraverseUtils.getEnabled(child)) {
					String localADEName = child.getModel().getLocalADEName();
					if (localADEName != null && localADEName.length() > 0) {
						String adeName = dataView.viewAde(localADEName);
						if (Context.getCurrent().get(DataModel.class).get(adeName) != null) {
							readyList.add(adeName);
						}
					}
				}
				if (meet) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * When a PanelInitEventManager in the local context matches uiPath, the before flow, then the
	 * override flow (or OnInit), then the after flow are queued. They receive the arguments and
	 * mapping of the panel's own OnInit value. Without a match only OnInit is queued.
	 */
	private void startInitEvent() {
		UIModel model = getContentModel();
		PanelInitEventManager manager = getContext().getLocal(PanelInitEventManager.class);
		if (manager != null && manager.matches(uiPath)) {
			String beforePath = manager.getBeforePath();
			String overridePath = manager.getOverridePath();
			String afterPath = manager.getAfterPath();
			Map<String, ArgElement> inArg = null;
			Map<String, ArgElement> outArg = null;
			Map<String, String> mapping = null;
			Object value = model.getValue("OnInit");
			FlowValue originFlowValue = null;
			FlowEndValue originFlowEndValue = null;
			if (value instanceof FlowValue) {
				originFlowValue = (FlowValue) value;
			} else if (value instanceof FlowEndValue) {
				originFlowEndValue = (FlowEndValue) value;
			}
			if (originFlowValue != null) {
				inArg = originFlowValue.getInArg();
				outArg = originFlowValue.getOutArg();
				mapping = originFlowValue.getMapping();
			} else if (originFlowEndValue != null) {
				inArg = originFlowEndValue.getInArg();
				outArg = originFlowEndValue.getOutArg();
				mapping = originFlowEndValue.getMapping();
			}
			// Configured flows are skipped for panels rebuilt from saved data, so their override
			// case falls back to OnInit.
			if (beforePath != null && uiDataMap == null) {
				FlowMission mission = new FlowMission(this, beforePath, mapping);
				mission.setInArgExprMap(inArg);
				mission.setOutArgExprMap(outArg);
				queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
			}
			if (overridePath != null && uiDataMap == null) {
				FlowMission mission = new FlowMission(this, overridePath, mapping);
				mission.setInArgExprMap(inArg);
				mission.setOutArgExprMap(outArg);
				queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
			} else {
				IMission mission = getRootController().getContent().createDomainPanelMission("OnInit");
				queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
			}
			// The after flow is also skipped when OnInit is a FlowEndValue.
			if (afterPath != null && uiDataMap == null && originFlowEndValue == null) {
				FlowMission mission = new FlowMission(this, afterPath, mapping);
				mission.setInArgExprMap(inArg);
				mission.setOutArgExprMap(outArg);
				queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
			}
		} else {
			IMission mission = getRootController().getContent().createDomainPanelMission("OnInit");
			queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
		}
	}

	/**
	 * When the composite already exists and is alive, the panel is only brought back: a history
	 * entry is added, the panel is shown, re-enabled and focused, and OnResume is queued.
	 * Otherwise the composite, the controllers and the init missions are created from scratch.
	 */
	private void startUI(AgreeBrowserFace abf) {
		if (panelComposite != null && !panelComposite.isDisposed()) {
			// Adds a history entry that repeats the last entry's name with this document's path;
			// nothing is added when the history is empty.
			ProcessInstance pi = domain.getContext().get(ProcessInstance.class);
			if (pi != null) {
				int length = pi.getExecuteHistory().listEntries().size();
				if (length > 0) {
					pi.getExecuteHistory().addEntry(
							pi.getExecuteHistory().listEntries().get(length - 1).getName(), "", "",
							abf.getPath());
				}
			}

			Object panelCompositeView = panelComposite.getData(PANE_DATAKEY_PANELCOMPOSITEVIEW);
			if (panelCompositeView instanceof MultiPanelCompositeView) {
				((MultiPanelCompositeView) panelCompositeView).bringToDomainPanel(this);
			} else if (panelCompositeView instanceof SinglePanelCompositeView) {
				((SinglePanelCompositeView) panelCompositeView).bringToDomainPanel(this);
			} else {
				// In a plain container without a shell, all visible siblings are hidden so that
				// only this panel shows.
				if (panelComposite.getData(PANE_DATAKEY_SHELL) == null) {
					for (Widget w : panelComposite.getParent().getChildren()) {
						if (w.isVisible()) {
							w.setVisible(false);
						}
					}
					panelComposite.setVisible(true);
				}
			}
			forceEnabledState(true);
			updateUIEnabled();
			getPanelComposite().forceFocus();
			IMission mission = getRootController().getContent().createDomainPanelMission("OnResume");
			queueTaskPack(new MissionTaskPack(this, mission), QueueType.ALWAYS);
			return;
		}

		// 根据target获取PanelComposite的Factory
		factory = getDomain().getPanelCompositeFactoryRegistry().get(target);
		//打开一个Composite Panel,同样注册到UIContext.
		panelComposite = factory.openPanelComposite(this);
		UIContextUtil.set(panelComposite, DomainPanel.class, this);
		// Runs when the composite raises this event: it queues OnClose only when dispose() has not
		// run, tears down children and registries, and sends the close tracking record.
		panelComposite.addListener(12, new IEventListener() {
			public void handleEvent(Event event) {
				logger.info("[关闭画面] " + uiPath + "[" + id + "]");
				//执行OnClose时,调用自己handle close
				if (!haveExecuteClose) {
					IMission mission = getRootController().getContent().createDomainPanelMission("OnClose");
					queueTaskPack(new MissionTaskPack(DomainPanel.this, mission), QueueType.ALWAYS);
				}
				handleUIDispose();
				
				//为埋点采集设置画面路径、标题相关信息
				if(OpenTracking.equals("true")){
					JSONObject json=new JSONObject();
					json.put("event_type","trace_ab_trade_win");
					json.put("abfPath", uiPath);
			        json.put("tradeid", getDomain().getContext().get("TradeID"));//当前交易ID
			        json.put("tradepath",getDomain().getTadPath());//当前tad路径
			        json.put("trancode",getDomain().getDataModel().get("TrackTradeCode"));//交易码
			        json.put("tranname", getTitle());//交易名称 
					json.put("parentid", getDomain().getId());
					json.put("parenttradeid", getDomain().getParentDomain() != null ? getDomain().getParentDomain().getContext().get("TradeID") : "");
					json.put("action", "close");
					//所有时间精确到毫秒
					json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
					//推送埋点消息
					TrackingManager.getInstance().exec(json);
					
				}
			}
		});

		// The root controller and action registries are set before uiBuild, because
		// uiSetContentModel installs the content on this root.
		this.rootController = new RootController();
		rootController.setDomainPanel(this);
		tradeActionRegistry = domain.getHost().getDomainTradeActionRegistry();
		dialogTradeActionRegistry = domain.getHost().getDialogTradeActionRegistry();

		try {
			// 这里通过abf document model构造整个画面.
			uiBuild(abf);
		} catch (Exception e) {
			// A build failure ends the task with the exception, which the start() callback reports
			// under "error".
			domainPanelTask.end(e);
			return;
		}

		// The grandparent is laid out and refreshed so the new composite takes its place.
		panelComposite.getParent().getParent().layout();
		panelComposite.getParent().getParent().refresh();

		addOnCloseListener();

		addSlideListener();

		UIModel model = getContentModel();
		//出参：targetId
		String expression = (String) model.getValue("targetId");
		if (expression != null && expression.trim().length() > 0) {
			Context old = Context.getCurrent();
			Context.setCurrent(getContext());
			IExpressionEngine engine = getContext().get(IExpressionEngine.class);
			try {
				engine.assign(expression, targetId);
			} catch (Exception e) {
				String msg = domainPanelTask.getName() + "："
						+ "出参：targetId" + "的表达式："
						+ expression + " 解析发生错误：" + e.getMessage();
				logger.error(msg, e);
			} finally {
				Context.setCurrent(old);
			}
		}

		getPanelComposite().forceFocus();
		getDomain().exitOldTad();
		// With needInitBatchJs on, the composite enters batch mode before the init missions are
		// queued.
		if (needInitBatchJs) {
			getPanelComposite().setBatch(true);
		}
		startInitEvent();
		Boolean firstFocusTriggerEvent = PreferencesServiceFactory.getService().getBoolean(
				"cn.com.drabevia.ab.a4.client.gui.adore", "firstFocusTriggerEvent", true);
		// The first-focus pack is queued after the init missions, with the same ALWAYS queue type.
		if (firstFocusTriggerEvent) {
			queueTaskPack(
					new FirstFocusTaskPack(this, "Find_First_Focus_Control", getRootController()),
					QueueType.ALWAYS);
		}

	}

	/**
	 * 多少毫秒后执行指定的流程
	 * @param milliSeconds
	 * @param flowName
	 * @param mapping
	 */
	public String timerExecute(int milliSeconds, String flowName, Map<String, String> mapping,
			Map<String, String> inArgMap) {
		return new TimerIdleExecutor(milliSeconds, 0, flowName, mapping, inArgMap).getTimerID();
	}

	/**
	 *  用户多少毫秒内无操作，则执行指定流程
	 * @param milliSeconds
	 * @param flowName
	 * @param mapping
	 */
	public String timerIdleExecute(int milliSeconds, String flowName, Map<String, String> mapping,
			Map<String, String> inArgMap) {
		return new TimerIdleExecutor(milliSeconds, milliSeconds, flowName, mapping, inArgMap).getTimerID();
	}

	/**
	 * 取消指定定时器
	 * @param timerID
	 */
	public void cancelTimer(String timerID) {
		TimerIdleExecutor timer = timerManagers.get(timerID);
		if (timer != null) {
			timer.cancel();
			timer.clean();
			timer = null;
		}
	}

	/**
	 * 取消所有的定时或闲时器
	 */
	private void cancelAllTimer() {
		for (Map.Entry<String, TimerIdleExecutor> entry : timerManagers.entrySet()) {
			TimerIdleExecutor timer = entry.getValue();
			if (timer != null) {
				timer.cancel();
				timer.clean();
				timer = null;
			}
		}
	}

	/**
	 * Attaches the close listener to the shell when the panel has one, otherwise to the parent
	 * container, using a different event type for each.
	 */
	public void addOnCloseListener() {
		if (isDisposed()) {
			return;
		}
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				AdoreShell shell = (AdoreShell) panelComposite.getData("shell");
				if (shell != null) {
					shell.addListener(49, onCloseListener);
				} else {
					Container domainPaneParent = panelComposite.getParent();
					domainPaneParent.addListener(12, onCloseListener);
				}
			}
		});

	}

	/**
	 * Falls back to the parent container when the shell is missing or already disposed, and skips
	 * a disposed parent.
	 */
	public void removeOnCloseListener() {
		if (isDisposed()) {
			return;
		}
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				AdoreShell shell = (AdoreShell) panelComposite.getData("shell");
				if (shell == null || shell.isDisposed()) {
					Container domainPanelParent = panelComposite.getParent();
					if (!domainPanelParent.isDisposed()) {
						domainPanelParent.removeListener(12, onCloseListener);
					}
				} else {
					shell.removeListener(49, onCloseListener);
				}

			}
		});

	}
	
	
	/**
	 * Attaches both slide listeners, choosing between shell and parent container in the same way
	 * as the close listener.
	 */
	public void addSlideListener() {
		if (isDisposed()) {
			return;
		}
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				AdoreShell shell = (AdoreShell) panelComposite.getData("shell");
				if (shell != null) {
					shell.addListener(55, onSlideLeftListener);
					shell.addListener(56, onSlideRightListener);
				} else {
					Container domainPaneParent = panelComposite.getParent();
					domainPaneParent.addListener(55, onSlideLeftListener);
					domainPaneParent.addListener(56, onSlideRightListener);
				}
			}
		});

	}
	/**
	 * Mirrors addSlideListener, with the same disposed-shell fallback as removeOnCloseListener.
	 */
	public void removeSlideListener() {
		if (isDisposed()) {
			return;
		}
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				AdoreShell shell = (AdoreShell) panelComposite.getData("shell");
				if (shell == null || shell.isDisposed()) {
					Container domainPanelParent = panelComposite.getParent();
					if (!domainPanelParent.isDisposed()) {
						domainPanelParent.removeListener(55, onSlideLeftListener);
						domainPanelParent.removeListener(56, onSlideRightListener);
					}
				} else {
					shell.removeListener(55, onSlideLeftListener);
					shell.removeListener(56, onSlideRightListener);
				}
			}
		});

	}

	/**
	 * Closes every live layout and logical child through this panel's factory, working on a copy
	 * because closing can change the lists. It then disposes the registered widgets, lets the root
	 * controller tear down, and clears the three controller registries.
	 */
	private void handleUIDispose() {
		List<DomainPanel> copy = new ArrayList<DomainPanel>(childrenDomainPanelList);
		copy.addAll(logicChildrenDomainPanelList);
		for (final DomainPanel child : copy) {
			if (!child.isDisposed()) {
				AdoreDisplay.getCurrent().syncExec(new Runnable() {
					public void run() {
						if (factory != null) {
							factory.closePanelComposite(child);
						}
					}
				});
			}
		}
		for (Widget w : disposindWidgets) {
			w.dispose();
		}

		rootController.removeNotify();
		idControllerRegistry.clear();
		modelControllerRegistry.clear();
		viewControlControllerRegistry.clear();
	}

	/**
	 * Null when no message box register exists on the composite.
	 */
	public List<IPanelBox> listBoxes() {
		PanelMessageBoxRegister list = UIContextUtil.get(panelComposite,
				PanelMessageBoxRegister.class);
		if (list == null) {
			return null;
		}
		return list.getPanelBoxList();
	}

	/**
	 * 隐藏或显示子弹出提示框.
	 */
	public void hideChildMessageBox(boolean hide) {

		List<IPanelBox> boxes = null;
		try {
			boxes = listBoxes();
		} catch (Exception e) {
			// 忽略获取提示框列表时的异常
		}
		if (boxes == null || boxes.isEmpty()) {
			return;
		}
		for (IPanelBox box : boxes) {
			if (!(box instanceof PanelMessageBox)) {
				continue;
			}

			PanelMessageBox messageBox = (PanelMessageBox) box;
			if (messageBox.getPanel() != this) {
				continue;
			}

			messageBox.setVisible(hide);
		}
	}
	
	/**
	 * False only when the main-tad loading display is turned off and this domain's tad path equals
	 * the configured main tad path.
	 */
	private boolean isShowLoading() {
		if (!mainTadShowLoading && mainTadPath != null && mainTadPath.equals(getDomain().getTadPath())) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * The three flags coordinate showLoading and destroyLoading across threads through
	 * compare-and-set.
	 */
	private AtomicBoolean beginLoadingFlag = new AtomicBoolean(false);//loading已排定延迟显示的flag
	private AtomicBoolean loadingFlag = new AtomicBoolean(false);//loading处于开启状态的flag
	private AtomicBoolean stopLoadingFlag = new AtomicBoolean(false);//停止destroyLoading的flag

	/**
	 * With a delay of 100 ms, the first call sets loadingFlag and schedules the display. The
	 * indicator appears only if beginLoadingFlag is still set when the timer fires, so a
	 * destroyLoading within those 100 ms cancels it. Calls made while loading is already on do
	 * nothing.
	 */
	public void showLoading() {
		if(!isShowLoading()) {
			return;
		}
	
		if (loadingFlag.compareAndSet(false, true)) {
			if (loadingShowDelay > 0) {
				if (beginLoadingFlag.get()) {
					return;
				}
				beginLoadingFlag.set(true);
				AdoreDisplay.getCurrent().timerExec(loadingShowDelay, new Runnable() {
					@Override
					public void run() {
						if (beginLoadingFlag.compareAndSet(true, false)) {
							if (useProgressShowloading) {
								AdoreProgressing.show(AdoreDisplay.getCurrent(), getPanelComposite());
							}else {
								// The indicator covers the controller whose model has
								// "adoreLoading" true, otherwise the whole panel composite.
								IController controller = findLoadingController();
								Container container = null;
								if (controller == null) {
									container = getPanelComposite();
								}else {
									container = controller.getView().getContentPane();
								}
								AdoreLoading.show(AdoreDisplay.getCurrent(), container);
							}
						}
					}
				});
			} else {
				AdoreDisplay.getCurrent().syncExec(new Runnable() {
					public void run() {
						if (useProgressShowloading) {
							AdoreProgressing.show(AdoreDisplay.getCurrent(), getPanelComposite());
						}else {
							IController controller = findLoadingController();
							Container container = null;
							if (controller == null) {
								container = getPanelComposite();
							}else {
								container = controller.getView().getContentPane();
							}
							AdoreLoading.show(AdoreDisplay.getCurrent(), container);
						}
					}
				});
			}
		}
	}

	/**
	 * 找到对应showloading标签的controller
	 * @return
	 */
	public IController findLoadingController() {
		Set<Map.Entry<UIModel, IController>> entrySet = modelControllerRegistry.entrySet();
		for (Map.Entry<UIModel, IController> entry : entrySet) {
			UIModel model = entry.getKey();
			Object obj = model.getValue("adoreLoading");
			if (obj != null) {
				boolean showLoading = ((Boolean)obj).booleanValue();
				if (showLoading) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * While set to true, destroyLoading returns at once and the indicator and loadingFlag stay as
	 * they are.
	 */
	public void stopDestroyLoading(boolean isStop) {
		this.stopLoadingFlag.set(isStop);
	}

	/**
	 * Acts only when loading is on, clearing loadingFlag. If the delayed show has not happened
	 * yet, clearing beginLoadingFlag makes the pending timer skip it and nothing has to be
	 * destroyed; otherwise the indicator is removed from the same container showLoading chose.
	 */
	public void destroyLoading() {
		if(!isShowLoading()) {
			return;
		}
		
		if(stopLoadingFlag.get()) {
			return;
		}
		
		if (loadingFlag.compareAndSet(true, false)) {
			if (loadingShowDelay > 0) {
				//timerexec loadingShowDelay 时间前loading状态还没被显示
				if (beginLoadingFlag.compareAndSet(true, false)) {
					return;
				}
				AdoreDisplay.getCurrent().syncExec(new Runnable() {
					public void run() {
						if (useProgressShowloading) {
							AdoreProgressing.destroy(AdoreDisplay.getCurrent(), getPanelComposite());
						}else {
							IController controller = findLoadingController();
							Container container = null;
							if (controller == null) {
								container = getPanelComposite();
							}else {
								container = controller.getView().getContentPane();
							}
							AdoreLoading.destroy(AdoreDisplay.getCurrent(), container);
						}
					}
				});
			} else {
				AdoreDisplay.getCurrent().syncExec(new Runnable() {
					public void run() {
						if (useProgressShowloading) {
							AdoreProgressing.destroy(AdoreDisplay.getCurrent(), getPanelComposite());
						}else {
							IController controller = findLoadingController();
							Container container = null;
							if (controller == null) {
								container = getPanelComposite();
							}else {
								container = controller.getView().getContentPane();
							}
							AdoreLoading.destroy(AdoreDisplay.getCurrent(), container);
						}
					}
				});
			}
		}
	}
	
	
	
	public void addDisposingWidget(Widget widget) {
		this.disposindWidgets.add(widget);
	}

	public void setOldContent(IController oldContent) {
		this.oldContent = oldContent;
	}

	public IEventListener getCloseListener() {
		return onCloseListener;
	}

	public List<Object> getLaneData() {
		return laneData;
	}

	public void setLaneData(List<Object> laneData) {
		this.laneData = laneData;
	}

	public Map<UIModel, IController> getModelControllerRegistry() {
		return modelControllerRegistry;
	}
	
	/**
	 * Exposes the static needEnableState configuration value.
	 */
	public boolean isNeedenablestate() {
		return needEnableState;
	}

	/**
	 * Returns the live list of logical children.
	 */
	public List<DomainPanel> getLogicDomainPanelsList() {
		return logicChildrenDomainPanelList;
	}

	private void addLogicChildDomainPanel(DomainPanel child) {
		if (logicChildrenDomainPanelList.contains(child)) {
			return;
		}
		logicChildrenDomainPanelList.add(child);
	}

	public DomainPanel getLogicParentDomainPanel() {
		return logicParentDomainPanel;
	}

	/**
	 * Changes only this side of the link; the old or new parent's child list is not updated.
	 */
	public void setLogicParentDomainPanel(DomainPanel logicParentDomainPanel) {
		this.logicParentDomainPanel = logicParentDomainPanel;
	}

	private void removeLogicChildDomainPanel(DomainPanel child) {
		logicChildrenDomainPanelList.remove(child);
	}

	public boolean isCheckRequisite() {
		return isCheckRequisite;
	}

	public void setCheckRequisite(boolean isCheckRequisite) {
		this.isCheckRequisite = isCheckRequisite;
	}

	public TaskPackQueue getTaskPackQueue() {
		return taskPackQueue;
	}

	public static class Builder {

		@Field(isRequired = true)
		private Domain domain;

		@Field(isRequired = true)
		private String uiPath;

		private DomainPanel parentDomainPanel;

		private Map<String, Map> uiDataMap;

		private List<Object> laneData;

		private String title;

		public Builder(Domain domain, String uiPath) {
			super();
			this.domain = domain;
			this.uiPath = uiPath;
		}

		public Builder setParentDomainPanel(DomainPanel parentDomainPanel) {
			this.parentDomainPanel = parentDomainPanel;
			return this;
		}

		public Builder setUiDataMap(Map<String, Map> uiDataMap) {
			this.uiDataMap = uiDataMap;
			return this;
		}

		public Builder setLaneData(List<Object> laneData) {
			this.laneData = laneData;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * allMatch stops at the first null required field and records it, so the exception names
		 * only that field. Unlike the public constructors, this path does not reject an empty
		 * uiPath.
		 */
		public DomainPanel build() {
			AtomicReference<java.lang.reflect.Field> nullFieldRef = new AtomicReference<>();
			BuilderAnalyser analyser = new BuilderAnalyser(this);
			boolean whetherBuild = analyser.getRequiredParameterMap().entrySet().stream().allMatch(e ->{
				Object value = e.getValue();
				if (value == null){
					nullFieldRef.set(e.getKey());
				}
				if (value == null){
					return false;
				}else {
					return true;
				}
			});
			if (whetherBuild){
				return new DomainPanel(this);
			} else {
				throw new IllegalStateException(String.format("Required field:%s can't be null." ,nullFieldRef.get().getName()));
			}
		}
	}
}
