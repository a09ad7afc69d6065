/*
 * Decides whether a trade, identified by its tad path, may be opened again or in addition, and
 * brings an already open one to the front. Settings are read once at class load. hasAliveDomain
 * asks the "DomainContextByPath" logiclet for an existing context. openActiveDomain finds the view
 * hosting a domain's panel and switches it to the trade. canOpenTrade and canOpenMoreTrade inspect
 * the target's panel composite through getTadList, which reads widget data on the display thread.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FullControlMPCView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MMultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SinglePanelCompositeView;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FullControlMPC;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.slideSwitchTabFolder.MTabFolder;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class DomainUtils {

	private static boolean canRepeatOpenTrade = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui" , "canRepeatOpenTrade" , false);

	/**
	 * The default of -1, or any negative value, means no limit in canOpenMoreTrade.
	 */
	public static final int canOpenTradeNum = PreferencesServiceFactory.getService().getInt("cn.com.drabevia.ab.a4.client.gui", "canOpenTradeNum", -1);

	/**
	 * The configured pattern has the limit substituted for %s once, at class load.
	 */
	public static final String infomationOfReachMaxTradeNum = String.format(PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui", "infomationOfReachMaxTradeNum", "打开交易不能超过%s个！"), canOpenTradeNum);

	private static final Set<String> repeatableTrades;

	static {
		repeatableTrades = new HashSet<String>();
		// Whitespace is stripped and empty pieces are skipped, so " a, b,,c " yields {a, b, c}.
		String trades = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui", "repeatableTrades", "");
		trades = trades.replaceAll("\\s", "");
		for(String trade : trades.split(",")){
			if(trade.length()>0)
				repeatableTrades.add(trade);
		}
	}

	private DomainUtils(){

	}

	public static Context hasAliveDomain(String tadPath){
		// When repeat opening is allowed, no lookup happens and null tells the caller to open a
		// new instance.
		if (canRepeatOpenTrade) {
			return null;
		}
		ILogiclet logiclet = Context.getCurrent().get(LogicletRegistry.class).getInstance("DomainContextByPath");

		Map<String, Object> inArgMap = new HashMap<String, Object>();
		inArgMap.put("path", tadPath);
		final AtomicReference<Context> ref = new AtomicReference<Context>();
		logiclet.call(inArgMap, new Callback<ProcessResult>(new IExceptionHandler() {

			@Override
			public void handleException(Throwable t) {
				// A failure ends the current logic realm task with the error.
				LogicRealmTask.getCurrent().end(t);
			}

		}) {

			@Override
			public void call(ProcessResult t) {
				if (t.getOutArgMap().get("domainContext") != null)
					ref.set((Context) t.getOutArgMap().get("domainContext"));
			}
		});
		// The reference is read as soon as call returns, so a context comes back only if the
		// callback has stored one by then. A result without "domainContext" leaves null.
		if(ref.get() != null)
			return ref.get();
		return null;
	}

	public static boolean openActiveDomain(Context con, final String path){
		final Domain domain = con.get(Domain.class);
		final DomainPanel panel = domain.getActiveDomainPanel();
		final Domain parentDomain = Context.getCurrent().get(Domain.class);
		// No active panel is reported as already open.
		if(panel == null)
			return true;
		final AtomicReference<Boolean> isOpen = new AtomicReference<Boolean>(true);
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				Container c = panel.getPanelComposite();
				if(c == null || c.isDisposed())
					return;
				String id = (String)c.getData("panelComposite");
				if(id == null)
					return;
				Domain parentDomain_ = parentDomain;
				Controller controller = null;
				// Searches the current domain and then each parent domain for the controller with
				// the composite's id. The current context must hold a Domain with an active panel,
				// because the first pass dereferences it.
				do{
					DomainPanel parentPanel = parentDomain_.getActiveDomainPanel();
					controller = (Controller)parentPanel.findControllerById(id);
					parentDomain_ = parentDomain_.getParentDomain();
				}while(controller == null && parentDomain_ != null);

				// When no controller matches, the view stored on the composite itself is used.
				Object view = null;
				if(controller != null)
					view = controller.getView();
				else
					view = c.getData("panelCompositeView");
				if(view != null){
					if(view instanceof MultiPanelCompositeView){
						((MultiPanelCompositeView)view).bringPartToTop(path);
					}else if(view instanceof SinglePanelCompositeView){
						((SinglePanelCompositeView)view).bringPartToTop(path);
					}else if(view instanceof MMultiPanelCompositeView) {
						((MMultiPanelCompositeView)view).switchToPage(path);
					}else if(view instanceof FullControlMPCView) {
						((FullControlMPCView)view).switchTo(path);
					}
				}else{
					// This is the only place that returns false: no hosting view was found. An
					// unknown view type or an early return above leaves true without switching
					// anything.
					isOpen.set(false);
				}
			}
		});
		return isOpen.get();
	}

	/**
	 * 根据tadPath找到对应的domain
	 * @param tadPath
	 * @return
	 */
	public static Domain getDomainByTadPath(Context context, String tadPath){
		Set<Context> childrenContextSet = context.getChildren();
		Domain tempDomain = null;
		// The search is depth-first, and a child's descendants are searched before the child
		// itself; the first match wins. tadPath must be non-null once any child holds a Domain.
		for (Context domainContext : childrenContextSet) {
			if(!domainContext.getChildren().isEmpty()){
				tempDomain  = getDomainByTadPath(domainContext, tadPath);
			}
			if(tempDomain != null){
				return tempDomain ;
			}
			Domain domain = domainContext.get(Domain.class);
			if (domain == null)
				continue;
			String path = domain.getTadPath();
			if (tadPath.equals(path)){
				tempDomain = domain;
				break;
			}
		}
		return tempDomain;
	}

	/**
	 * 判断是否允许打开同一目标同一交易的不同实例
	 * @param context
	 * @param target
	 * @param tadPath
	 * @param host
	 * @return
	 */
	public static boolean canOpenTrade(Context context, String target , String tadPath, GuiView host){
		// Global repetition, or a tad path listed as repeatable, allows opening before any other
		// check runs, even with a null context.
		if(canRepeatOpenTrade || repeatableTrades.contains(tadPath)) {
			return true;
		}

		if (context == null)
			return true;
		if(tadPath == null || host == null) {
			return false;
		}

		// A missing factory, composite or tad path blocks opening, while a factory that is not a
		// trade singleton allows it. The factory must be an AbstractPanelCompositeFactory, or the
		// cast fails.
		IPanelCompositeFactory factory = host.getPanelCompositeFactoryRegistry().get(target);
		if(factory == null) {
			return false;
		}
		if(!((AbstractPanelCompositeFactory) factory).isTradeSingleton()) {
			return true;
		}
		Container panelComposite = factory.getPanelComposite();
		if(panelComposite == null) {
			return false;
		}
		// Only TabFolder, MTabFolder and FullControlMPC hosts are checked for duplicates; any
		// other host allows opening.
		if(!(panelComposite instanceof TabFolder) && !(panelComposite instanceof MTabFolder) && !(panelComposite instanceof FullControlMPC)) {
			return true;
		}

		// When the caller's own context was opened into this target, opening is refused outright.
		// Otherwise it is refused only if the tad path is already among the host's children.
		if (target.equals(context.getLocal("target"))) {
			return false;
		} else {
			List<String> tads = getTadList(panelComposite);
			if (tads.contains(tadPath))
				return false;
			else
				return true;
		}
	}
	/**
	 * 判断是否允许打开多个交易
	 * @param target
	 * @param host
	 * @return
	 */
	public static boolean canOpenMoreTrade(String target, GuiView host){
		// A negative limit, or a missing host, factory or composite, all allow opening.
		if(canOpenTradeNum < 0) {
			return true;
		}
		if(host == null) {
			return true;
		}

		IPanelCompositeFactory factory = host.getPanelCompositeFactoryRegistry().get(target);
		if(factory == null) {
			return true;
		}
		Container panelComposite = factory.getPanelComposite();
		if(panelComposite == null) {
			return true;
		}
		// Unlike canOpenTrade, this check does not count FullControlMPC hosts.
		if(!(panelComposite instanceof TabFolder) && !(panelComposite instanceof MTabFolder)) {
			return true;
		}

		// This counts distinct tad paths, not tabs. With a limit of 5 and five different trades
		// open, a sixth is refused.
		if(getTadList(panelComposite).size() >= canOpenTradeNum)
			return false;
		else
			return true;
	}


	private static List<String> getTadList(final Container composite) {
		final List<String> tads = new ArrayList<String>();
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				// Keeps each "PanelDataTadPath" once, in child order, and skips children that have
				// none.
				for (Widget w : composite.getChildren()) {
					String path = (String) w.getData("PanelDataTadPath");
					if (path != null && !tads.contains(path)) {
						tads.add(path);
					}
				}
			}

		});
		return tads;
	}

	/**
	 * Does the same lookup as the two-argument form, but switches to the domain's own tad path,
	 * has no FullControlMPCView branch and returns nothing.
	 */
	public static void openActiveDomain(Context con){
		final Domain domain = con.get(Domain.class);
		final DomainPanel panel = domain.getActiveDomainPanel();
		final Domain parentDomain = Context.getCurrent().get(Domain.class);
		if(panel == null)
			return;
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				Container c = panel.getPanelComposite();
				if(c == null || c.isDisposed())
					return;
				String id = (String)c.getData("panelComposite");
				if(id == null)
					return;
				Domain parentDomain_ = parentDomain;
				Controller controller = null;
				do{
					DomainPanel parentPanel = parentDomain_.getActiveDomainPanel();
					controller = (Controller)parentPanel.findControllerById(id);
					parentDomain_ = parentDomain_.getParentDomain();
				}while(controller == null && parentDomain_ != null);

				// When no controller matches, the view stored on the composite is used, and it
				// must be an IView or the cast fails.
				IView iview = null;
				if(controller != null)
					iview = controller.getView();
				else
					iview = (IView)c.getData("panelCompositeView");

				if(iview != null){
					if(iview instanceof MultiPanelCompositeView){
						MultiPanelCompositeView view = (MultiPanelCompositeView)iview;
						view.bringPartToTop(domain.getTadPath());
					}else if(iview instanceof SinglePanelCompositeView){
						SinglePanelCompositeView view = (SinglePanelCompositeView)iview;
						view.bringPartToTop(domain.getTadPath());
					}else if (iview instanceof MMultiPanelCompositeView) {
						((MMultiPanelCompositeView)iview).switchToPage(domain.getTadPath());
					}
				}
			}
		});
	}
}
