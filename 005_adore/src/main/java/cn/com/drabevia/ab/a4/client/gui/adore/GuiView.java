/*
 * Hosts the client GUI as a lazily created singleton. The constructor fills a child of the base
 * context with services, loads features and trade actions from extension points, and hooks the
 * communication cell for client info and EOF errors. createPartControl then builds the widget
 * tree, the panel factories and the theme, and opens the default trade through createTrade.
 * createTrade schedules a Domain start on the logic realm, and OpenAgainCallback reopens a trade
 * after it ends or fails. Domain panels register in a shared list, and trade-action registries are
 * kept as per-scope templates that getters build new registries from.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.NavigateAction;
import cn.com.drabevia.ab.a4.client.gui.adore.action.TradeActionRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.command.CommandHandlerRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.message.MessageReceiver;
import cn.com.drabevia.ab.a4.client.gui.adore.theme.AdoreThemeManager;
import cn.com.drabevia.ab.communication.Cell;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.ICellListener;
import cn.com.drabevia.ab.communication.IExceptionListener;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a5.runtime.engine.expression.DefaultExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessRemoting;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.IResourcePathHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a4.pub.runtime.realm.BindingRealm;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a4.pub.trade.TradeClient;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.widget.AdoreIFrame;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.Widget;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuiView {
	/**
	 * This instance is replaced by initHotKey during construction, so getHotKey returns the one
	 * built there.
	 */
	private HotKey hotKey = new HotKey(this);
	public HotKey getHotKey() {
		return hotKey;
	}

	private static Log logger = LogFactory.getLog(GuiView.class);

	/**
	 * Realm that runs trade-creation tasks and the one-second reopen timers; it is named after the
	 * context.
	 */
	private LogicRealm logicRealm;

	/**
	 * GuiView使用的context。角色是应用级环境，提供数据模型，客户端环境、通信等功能。
	 */
	private Context context;
	private Composite contentPane;
	private DomainPanel lastActiveDomainPanel;
	/**
	 * Domain panels in registration order; getActiveDomainPanel falls back to the last entry when
	 * no panel holds focus.
	 */
	private List<DomainPanel> domainPanelList = new ArrayList<DomainPanel>();

	/**
	 * Maps the extension "key" attribute to its feature. A feature whose class fails to
	 * instantiate is stored as null, and a duplicate key overwrites the earlier entry.
	 */
	private Map<String, IFeature> featureRegistry = new HashMap<String, IFeature>();

	private PanelCompositeFactoryRegistry panelCompositeFactoryRegistry;

	/**
	 * Maps target names to contexts; it is filled and emptied only through putTargetContext and
	 * removeTargetContext.
	 */
	private Map<String, Context> targetContextMap = new HashMap<String, Context>();
	/**
	 * Feature-specific Component-scope registries, keyed by componentFeatureName and created on
	 * demand in initHotKey.
	 */
	private Map<String, TradeActionRegistry> componentTradeActionRegistryTemplateMap = new HashMap<String, TradeActionRegistry>();
	private TradeActionRegistry hostTradeActionRegistry;
	/**
	 * The domain, dialog and component registries are templates; the public getters build new
	 * registries from them rather than returning them.
	 */
	private TradeActionRegistry domainTradeActionRegistryTemplate;
	private TradeActionRegistry dialogTradeActionRegistryTemplate;
	private TradeActionRegistry componentTradeActionRegistryTemplate;

	/**
	 * Returns the text after the last '/', or the whole string when there is none because
	 * lastIndexOf gives -1. For example, "a/b/c.tad" gives "c.tad". A null path would throw, so
	 * createTrade replaces null with "" first.
	 */
	private static String getSimpleName(String tadPath) {
		return tadPath.substring(tadPath.lastIndexOf('/') + 1);
	}

	/**
	 * Read from preferences once per instance, defaulting to true. Field initializers run before
	 * the constructor body, so the value is set before initFeatureRegistry uses it.
	 */
	private boolean isNeedExportXmlFile = PreferencesServiceFactory.getService()
			.getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "isNeedExportXmlFile", true);

	private static GuiView guiView;

	/**
	 * Runs the lookup on the display thread through syncExec. The result travels back through a
	 * one-element array because the anonymous Runnable cannot assign a local variable. It returns
	 * null when nothing is focused inside a DomainPanel and no panel is registered.
	 */
	public DomainPanel getActiveDomainPanel() {
		final DomainPanel[] result = new DomainPanel[1];
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				Widget control = AdoreDisplay.getCurrent().getFocusControl();
				if (control != null) {
					DomainPanel candidate = UIContextUtil.get(control, DomainPanel.class);
					if (candidate != null) {
						result[0] = candidate;
						return;
					}
				}
				// 如果找不到当前焦点所在的域Panel，返回最后打开的域Panel
				if (!domainPanelList.isEmpty()) {
					result[0] = domainPanelList.get(domainPanelList.size() - 1);
				}
			}
		});
		return result[0];
	}

	/**
	 * The first call runs the constructor with all its side effects: a background thread, cell
	 * listeners and extension loading.
	 */
	public static GuiView getInst() {
		if (guiView == null) {
			guiView = new GuiView();
		}
		return guiView;
	}

	private GuiView() {
		// IDGenerator.nextLocal gives each view context a distinct name under the base context.
		context = Context.getBase().createChild("GuiView_" + IDGenerator.nextLocal());
		logicRealm = new LogicRealm(context.getName(), context);

		context.set(ICommandExecutor.class, new CommandHandlerRegistry());

		final DataModelRealm dmr = new DataModelRealm(context);
		context.set(DataModelRealm.class, dmr);

		final BindingRealm br = new BindingRealm();
		context.set(BindingRealm.class, br);
		// Disposing the view context also disposes the data model and binding realms created here.
		// The handler passed to the callback does nothing with the throwable it receives.
		context.notifyOnDisposal(new Callback<Context>(new IExceptionHandler() {
			public void handleException(Throwable t) {
			}
		}) {
			public void call(Context t) {
				dmr.dispose();
				br.dispose();
			}
		});

		context.set(SharedDataModelManager.class, new SharedDataModelManager(context));
		context.set(ProcessInstanceFactory.class, new ProcessInstanceFactory());
		context.set(IExpressionEngine.class, new DefaultExpressionEngine());
		// If TradeClient cannot be created, the error is logged, the context has no
		// IProcessRemoting, and construction carries on.
		try {
			context.set(IProcessRemoting.class, new TradeClient(context));
		} catch (final Exception e) {
			logger.error("无法支持远程能力：" + e.getMessage(), e);
		}
		initFeatureRegistry();
		initHotKey();
		//为了防止获取oid时候卡主主程序。因此使用新的线程加载oid
		final Thread initClientInfoThread = new Thread(new Runnable() {
			public void run() {
				initClientInfo();
			}
		});
		initClientInfoThread.setName("InitClientInfoThread");
		initClientInfoThread.setDaemon(true);
		initClientInfoThread.start();
		new MessageReceiver(this);
		initCommunicationExceptionListener();
		// Paths ending in ".abf" get "4a" appended, so "main.abf" becomes "main.abf4a". Null and
		// all other paths are returned unchanged.
		ResourceManager.getDefault().addResourcePathHandler(new IResourcePathHandler() {
			public String handle(String path) {
				if (path != null && path.endsWith(".abf")) {
					return path + "4a";
				}
				return path;
			}
		});
		CommunicationPlugin.getDefault().getCell().addCellListener(new ICellListener() {
			public void preStartup() {
			}

			// After each cell startup the client info is rebuilt, so OID and addresses reflect the
			// current connection.
			public void postStartup() {
				initClientInfo();
			}

			public void preShutdown() {
			}

			public void postShutdown() {
			}

			public void messageRelayable(String sourceOid, String destinationOid, Map headers, Properties properties) {
			}
		});
		// Registers the view in the base context so other code can look it up by class. This
		// happens at the end of the constructor, before getInst has stored the instance in the
		// static field.
		Context.getBase().set(GuiView.class, this);
	}

	/**
		 * 在通信底层监听EOFException，当通信验出现EOF错误时，认为连接断开
		 */
	private void initCommunicationExceptionListener() {
		// Only EOFException is acted on; other exceptions reported by the cell are ignored here.
		CommunicationPlugin.getDefault().getCell().addExceptionListener(new IExceptionListener() {
			@Override
			public void onException(Throwable e) {
				if (e instanceof EOFException) {
					logger.warn("网络连接出现错误");
					// The preference is read on each EOF and defaults to false. Context reset
					// below happens whether or not the dialog is shown.
					boolean showNetworkErrorDialog = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "showNetworkErrorDialog", false);
					if (showNetworkErrorDialog) {
						// The dialog is opened asynchronously on the display thread, because the
						// listener is called from the communication side.
						AdoreDisplay.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								PanelMessageBox.openBox(null, 0, "warn", "网络连接出现错误，请检查当前交易是否成功，点击确定后继续", new String[] { "确定" }, null);
							}
						});
					}
					resetContext(context);
				}
			}
		});
	}

	/**
	 * 判断context哪些子context需要重置，递归判断
	 */
	private void resetContext(Context context) {
		///context为null时候，不需要重置context
		if (context == null || context.isDisposed()) {
			return;
		}
		Set<Context> contextSet = context.getChildren();
		for (Context domainContext : contextSet) {
			resetContext(domainContext);
		}
		context.set("resetDataModel", true);
	}

	/**
	 * Called from the background thread at construction and again after each cell startup. It
	 * writes into the shared "ClientInfo" data model that is assigned in the view context.
	 * ConnectTime is in milliseconds since the epoch. Any Throwable clears the model, so no
	 * partial set of values is left behind.
	 */
	public void initClientInfo() {
		SharedDataModelManager sdmm = context.get(SharedDataModelManager.class);
		DataModel dm = sdmm.assign("ClientInfo", context);
		try {
			Cell cell = CommunicationPlugin.getDefault().getCell();
			dm.set("OID", cell.getOid());
			String ip = cell.getClientIp();
			dm.set("IP", ip);
			String serverIp = cell.getServerIp();
			dm.set("ServerIP", serverIp);
			dm.set("AppID", ABPlatform.getAppId(ip));
			dm.set("DeviceID", ABPlatform.getDeviceId(ip));
			dm.set("MAC", ABPlatform.getMacAddresses(ip));
			dm.set("ConnectTime", System.currentTimeMillis());
		} catch (Throwable e) {
			dm.clear();
			logger.error("获取客户端信息：" + e.getMessage(), e);
		}
	}

	protected void initFeatureRegistry() {
		// Each configuration element under the feature extension point becomes one registry entry,
		// keyed by its "key" attribute.
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry().getExtensionPoint("cn.com.drabevia.ab.a4.client.gui.adore.feature");
		IABExtension[] exts = point.getExtensions();

		for (int i = 0; i < exts.length; i++) {
			IABConfigurationElement[] elements = exts[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IABConfigurationElement ice = elements[j];
				String key = ice.getAttribute("key");
				if (logger.isDebugEnabled()) {
					logger.debug("find and init feature plugin :" + key);
				}
				IFeature featureObj = null;
				try {
					featureObj = (IFeature) ice.createExecutableExtension("class");
				} catch (Exception e1) {
					if (logger.isWarnEnabled()) {
						logger.warn("初始化feature扩展点失败:" + ice.getAttribute("class"), e1);
					}
				}
				featureRegistry.put(key, featureObj);
			}
		}
		// The XML exporters run only after all features are registered.
		if (isNeedExportXmlFile) {
			new ControllerCallMethodXMLExporter().export();
			new WidgetAttributeXMLExporter().export();
		}
	}

	/**
	 * Builds fresh registries, then routes each tradeAction element to one of them by its scope:
	 * Gui, Domain, Dialog or Component. Component entries with a non-empty componentFeatureName go
	 * to that feature's own registry, and other Component entries go to the general component
	 * template. Elements with any other scope are logged and skipped.
	 */
	private void initHotKey() {
		hotKey = new HotKey(this);
		hostTradeActionRegistry = new TradeActionRegistry();
		domainTradeActionRegistryTemplate = new TradeActionRegistry();
		dialogTradeActionRegistryTemplate = new TradeActionRegistry();
		componentTradeActionRegistryTemplate = new TradeActionRegistry();
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry().getExtensionPoint("cn.com.drabevia.ab.a4.client.gui.adore.tradeAction");
		IABExtension[] exts = point.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IABExtension ext = exts[i];
			IABConfigurationElement[] elements = ext.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IABConfigurationElement element = elements[j];
				String scope = element.getAttribute("scope");
				// The key attribute may hold several keys separated by spaces. For example, "F1
				// CTRL+S" registers the same action instance under both keys.
				String[] keys = element.getAttribute("key").split(" ");
				String componentFeatureName = element.getAttribute("componentFeatureName");
				TradeActionRegistry targetTradeActionRegistry;
				if ("Gui".equals(scope)) {
					targetTradeActionRegistry = hostTradeActionRegistry;
				} else if ("Domain".equals(scope)) {
					targetTradeActionRegistry = domainTradeActionRegistryTemplate;
				} else if ("Dialog".equals(scope)) {
					targetTradeActionRegistry = dialogTradeActionRegistryTemplate;
				} else if ("Component".equals(scope)) {
					if (componentFeatureName != null && componentFeatureName.length() > 0) {
						targetTradeActionRegistry = componentTradeActionRegistryTemplateMap.get(componentFeatureName);
						if (targetTradeActionRegistry == null) {
							targetTradeActionRegistry = new TradeActionRegistry();
							componentTradeActionRegistryTemplateMap.put(componentFeatureName, targetTradeActionRegistry);
						}
					} else {
						targetTradeActionRegistry = componentTradeActionRegistryTemplate;
					}
				} else {
					logger.error("不支持的tradeAction的scope:" + scope);
					continue;
				}
				// Child "property" elements become the Properties passed to the action's init
				// before it is registered.
				IABConfigurationElement[] propElements = element.getChildren("property");
				Properties props = new Properties();
				for (int k = 0; k < propElements.length; k++) {
					IABConfigurationElement propElement = propElements[k];
					props.setProperty(propElement.getAttribute("key"), propElement.getAttribute("value"));
				}
				Object o = element.createExecutableExtension("class");
				// Elements whose class does not implement IPanelAction are logged and skipped
				// without registering any key.
				if (!(o instanceof IPanelAction)) {
					logger.error("交易动作声明的类不符合要求, 类:" + element.getAttribute("class"));
					continue;
				}
				IPanelAction action = (IPanelAction) o;
				action.init(props);

				for (int k = 0; k < keys.length; k++) {
					targetTradeActionRegistry.registerAction(keys[k], action);
				}
			}
		}
		// 以下代码模拟在plugin.xml中定义Domain级的内置导航交易动作
		TradeActionRegistry targetTradeActionRegistry = domainTradeActionRegistryTemplate;
		String[] keys = { "ARROW_UP", "ARROW_DOWN", "ARROW_LEFT", "ARROW_RIGHT", "TAB", "CR", "NUMPAD_ENTER", "SHIFT+TAB" };
		Object o = new NavigateAction();
		IPanelAction action = (IPanelAction) o;
		for (int k = 0; k < keys.length; k++) {
			targetTradeActionRegistry.registerAction(keys[k], action);
		}
	}

	/**
	 * A null path becomes "" and any other path is trimmed. The Domain is created and started
	 * inside a LogicRealmTask on the logic realm. When openAgain is set, an OpenAgainCallback is
	 * passed so the trade is reopened after it ends.
	 */
	private void createTrade(String path, final boolean openAgain) {
		if (path != null) {
			path = path.trim();
		} else {
			path = "";
		}
		final String tadPath = path;
		new LogicRealmTask(logicRealm, "Create " + getSimpleName(tadPath), new Runnable() {
			public void run() {
				new Domain(GuiView.this, null, tadPath).start(null, openAgain ? new OpenAgainCallback(tadPath) : null);
			}
		}).schedule();
	}

	public Map<String, IFeature> getFeatureRegistry() {
		return featureRegistry;
	}

	// Kept by the view, not by each OpenAgainCallback: every reopen builds a new callback, and
	// the consecutive-error check must see the time of the previous callback's error.
	private long lastErrorTime;

	/**
	 * The superclass gets no exception handler; this class overrides handleException itself.
	 */
	private class OpenAgainCallback extends Callback<ProcessResult> {
		private String tadPath;

		public OpenAgainCallback(String tadPath) {
			super(null);
			this.tadPath = tadPath;
		}

		/**
		 * After a normal finish it waits 1000 ms on the logic realm, then switches to the display
		 * thread. It reopens the default trade, not this tadPath.
		 */
		public void call(ProcessResult processResult) {
			logicRealm.timerExec(1000, new Runnable() {
				public void run() {
					AdoreDisplay display = AdoreDisplay.getCurrent();
					display.asyncExec(new Runnable() {
						public void run() {
							// 内容区中没有其他子域时才重新打开默认交易
							if (contentPane == null || contentPane.getChildren().size() <= 1) {
								createTrade(getDefaultTadPath(), true);
							}
						}
					});
				}
			});
		}

		/**
		 * ExitTradeException counts as a normal exit: it is not logged and never blocks the
		 * reopen. Any other error within 5000 ms of the previously recorded time stops reopening.
		 * For example, an error at 0 ms reopens at about 1000 ms, and if that trade fails at 3000
		 * ms, 3000 < 5000 so nothing reopens. lastErrorTime starts at 0, so the first error
		 * passes.
		 */
		public void handleException(Throwable t) {
			if (!(t instanceof ExitTradeException)) {
				logger.error(t.getMessage(), t);
				if (System.currentTimeMillis() - lastErrorTime < 5000) {
					logger.error("连续出错，不再自动打开默认交易。");
					return;
				}
				lastErrorTime = System.currentTimeMillis();
			}
			// An exit also records the time, so a real error within 5 s after an exit stops
			// reopening as well.
			lastErrorTime = System.currentTimeMillis();
			// Unlike call, this reopens the same tadPath after the same one-second delay.
			logicRealm.timerExec(1000, new Runnable() {
				public void run() {
					AdoreDisplay display = AdoreDisplay.getCurrent();
					display.asyncExec(new Runnable() {
						public void run() {
							// 内容区中没有其他子域时才重新打开该交易
							if (contentPane == null || contentPane.getChildren().size() <= 1) {
								createTrade(tadPath, true);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * A blank or missing clientType skips the type-specific node. If that node has no value, the
	 * "all" node is tried next.
	 */
	private String getDefaultTadPathByClientType() {
		String clientType = PreferencesServiceFactory.getService().getString("Platform", "clientType", null);
		String defaultTad = null;
		if (clientType != null && !clientType.trim().isEmpty()) {
			defaultTad = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui." + clientType, "defaultTadPath", null);
		}
		if (defaultTad == null) {
			defaultTad = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.all", "defaultTadPath", null);
		}
		return defaultTad;
	}

	/**
	 * 获取默认的tadPath，取值顺序为： clientType（Preference中配置，如果没有就取all）指定的-->
	 * windows、mobile(key=defaultTadPath)
	 */
	public String getDefaultTadPath() {
		String defaultTad = getDefaultTadPathByClientType();
		if (defaultTad != null) {
			return defaultTad;
		}

		if (ABPlatform.isWindows()) {
			return PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.windows", "defaultTadPath", null);
		}
		if (ABPlatform.isMobile()) {
			return PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.mobile", "defaultTadPath", null);
		}
		return null;
	}

	/**
	 * The feature-specific actions come first, with the general component actions appended after
	 * them. An unknown featureName returns only the general actions.
	 */
	public List<IPanelAction> getComponentDefaultActions(List<String> keyStrokes, String featureName) {
		List<IPanelAction> general = componentTradeActionRegistryTemplate.getActions(keyStrokes);
		TradeActionRegistry merge = componentTradeActionRegistryTemplateMap.get(featureName);
		if (merge != null) {
			List<IPanelAction> specific = merge.getActions(keyStrokes);
			specific.addAll(general);
			return specific;
		}
		return general;
	}

	/**
	 * Builds a new registry from the general component template and merges the feature's registry
	 * into it when one exists.
	 */
	public TradeActionRegistry getComponenTradeActionRegistry(String featureName) {
		TradeActionRegistry result = new TradeActionRegistry(componentTradeActionRegistryTemplate);
		TradeActionRegistry merge = componentTradeActionRegistryTemplateMap.get(featureName);
		if (merge != null) {
			result.merge(merge);
		}
		return result;
	}

	public Composite getContentPane() {
		return contentPane;
	}

	/**
	 * Each call builds a new registry from the dialog template.
	 */
	public TradeActionRegistry getDialogTradeActionRegistry() {
		return new TradeActionRegistry(dialogTradeActionRegistryTemplate);
	}

	/**
	 * The host registry is queried directly, not through a new registry.
	 */
	public List<IPanelAction> getActions(List<String> keyStrokes) {
		return hostTradeActionRegistry.getActions(keyStrokes);
	}

	/**
	 * Returns the field itself, so callers see and change the same list that getActiveDomainPanel
	 * reads.
	 */
	public List<DomainPanel> getDomainPanelList() {
		return domainPanelList;
	}

	public Context getContext() {
		return context;
	}

	public PanelCompositeFactoryRegistry getPanelCompositeFactoryRegistry() {
		return panelCompositeFactoryRegistry;
	}

	public TradeActionRegistry getDomainTradeActionRegistry() {
		return new TradeActionRegistry(domainTradeActionRegistryTemplate);
	}

	/**
	 * 标识Domain下的Panel即将获得焦点。
	 */
	public void markActivePanel(DomainPanel domainPanel) {
		lastActiveDomainPanel = domainPanel;
	}

	/**
	 * 登记域Panel。
	 */
	public void registerDomainPanel(DomainPanel domainPanel) {
		domainPanelList.add(domainPanel);
	}

	/**
	 * 注销域Panel。
	 */
	public void unregisterDomainPanel(DomainPanel domainPanel) {
		domainPanelList.remove(domainPanel);
	}

	public static boolean isMouseDown() {
		return AdoreDisplay.getCurrent().isMouseDown();
	}

	public static void changeStatu2MouseUp() {
		AdoreDisplay.getCurrent().setKeyStateMouseUp();
	}

	public void setPanelCompositeFactoryRegistry(PanelCompositeFactoryRegistry panelCompositeFactoryRegistry) {
		this.panelCompositeFactoryRegistry = panelCompositeFactoryRegistry;
	}

	/**
	 * The "" entry is the default factory bound to the current contentPane, so contentPane must be
	 * set before this runs. The "window" entry maps to the window factory.
	 */
	private void createPanelCompositeFactoryRegistry() {
		// 创建PanelCompositeFactoryRegistry。
		panelCompositeFactoryRegistry = new PanelCompositeFactoryRegistry();
		panelCompositeFactoryRegistry.put("", new DefaultPanelCompositeFactory(contentPane));
		panelCompositeFactoryRegistry.put("window", new WindowPanelCompositeFactory());
		setPanelCompositeFactoryRegistry(panelCompositeFactoryRegistry);
	}

	/**
	 * The order matters. The widget tree and contentPane are set first, then the factory registry
	 * that needs contentPane, then the theme, and only then the default trade. tradepane is a
	 * child of contentPane, which is why the reopen checks accept up to one child.
	 */
	public void createPartControl() {
		RootComposite root = new RootComposite(AdoreDisplay.getCurrent(), 0);
		Composite clientPanel = new Composite(root, 0);
		clientPanel.setLayout(new FillLayout());
		contentPane = clientPanel;
		contentPane.setLayout(new FillLayout());
		Composite tradepane = new Composite(contentPane, 0);
		tradepane.setLayout(new FillLayout());
		AdoreDisplay.getCurrent().addFilter(44, hotKey.getKeyDownHandler());

		setContentPane(contentPane);
		createPanelCompositeFactoryRegistry();

		loadTheme(null);

		String defaultTadPath = getDefaultTadPath();
		// A missing or blank default path shows an error box instead of opening a trade.
		if ((defaultTadPath == null) || (defaultTadPath.trim().length() == 0)) {
			PanelMessageBox.openBox(null, 0, "error", "没有配置入口交易,请配置好后重启客户端!", new String[] { "确定" }, null);
		} else {
			createTrade(defaultTadPath.trim(), true);
		}
	}

	public void setContentPane(Composite contentPaneAttr) {
		this.contentPane = contentPaneAttr;
	}

	/**
	 * 根据参数在targetContext中查找Context。
	 */
	public Context getTargetContext(String target) {
		return targetContextMap.get(target);
	}

	/**
	 * An existing entry for the same target is replaced.
	 */
	public void putTargetContext(String target, Context context) {
		targetContextMap.put(target, context);
	}

	public void removeTargetContext(String target) {
		targetContextMap.remove(target);
	}

	/**
	 * Loads the manager's default theme. createPartControl passes a null iframe.
	 */
	public void loadTheme(AdoreIFrame iframe) {
		String defaultThemeName = AdoreThemeManager.getInstance().getDefaultThemeName();
		AdoreThemeManager.getInstance().loadTheme(iframe, defaultThemeName);
	}
}
