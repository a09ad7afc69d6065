/*
 * Builds the container for a domain panel shown as a popup window. It creates a RootComposite on
 * the current display and an AdoreShell whose style, title, size, position, top offset and
 * visibility come from string entries of the panel's target argument map. It then returns a
 * filling Composite inside the shell, which getPanelComposite also returns. A listener on the
 * returned composite disposes the shell and root, and one on the shell queues the panel's
 * "OnClose" mission.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.RootComposite;

import java.util.Map;

/**
 * <p>
 * Title: 用对话框显示的对话面板组件构建柄
 * </p>
 * <p>
 * Description:用对话框显示的对话面板组件构建柄
 * </p>
 */
public class WindowPanelCompositeFactory extends
		AbstractPanelCompositeFactory {

	/**
	 * 对话框内的面板容器
	 */
	private Composite domainPane;
	
	/**
	 * Starts unlimited; the base class may change it through setSingletonLevel.
	 */
	private SingletonLevel level = SingletonLevel.UNLIMIT;
	
	@Override
	protected SingletonLevel getSingletonLevel() {
		return level;
	}

	@Override
	protected void setSingletonLevel(SingletonLevel level) {
		this.level = level;
	}
	
	/**
	 * Overwrites domainPane on each call, so getPanelComposite returns the composite from the
	 * latest call.
	 */
	@Override
	protected Composite uiCreatePanelComposite(final DomainPanel domainPanel) {
		Map<String, Object> targetArgMap = domainPanel.getTargetArgMap();
		final RootComposite root = new RootComposite(AdoreDisplay.getCurrent(), 0);
		
		// 窗口样式位：无标题栏 0x800000；默认 0x600010（关闭 0x10、最小化 0x200000、最大化 0x400000）
		int style;
		// With noTitleBar set, the closeable, minimizeable and maxizeable flags are ignored.
		if("true".equals(targetArgMap.get("noTitleBar")))
			style = 8388608;
		else {
			style = 6291472;
			// A button is removed only by the exact string "false"; e.g. closeable=false gives
			// 0x600010 & ~0x10 = 0x600000.
			if("false".equals(targetArgMap.get("closeable")))
				style &= ~0x10;
			if("false".equals(targetArgMap.get("minimizeable")))
				style &= ~0x200000;
			if("false".equals(targetArgMap.get("maxizeable")))
				style &= ~0x400000;
		}
		
		final AdoreShell surfaceShell = new AdoreShell(root, style);
		
		surfaceShell.setLayout(new FillLayout());
		
		final DomainPanel tDomainPanel = domainPanel;
		
		String title = (String) targetArgMap.get("title");
		// A missing or blank title argument falls back to the panel's own title.
		if (title == null || title.trim().length() == 0) {
			title = domainPanel.getTitle();
		}	
		surfaceShell.setTitle(title);					

		domainPane = new Composite(surfaceShell, 0);
		domainPane.setLayout(new FillLayout());
		// Lets code holding only the returned composite reach its shell.
		domainPane.setData("shell", surfaceShell);
		// In full screen the size and height arguments are not read.
		if("true".equals(targetArgMap.get("MAX")))
			surfaceShell.setFullScreen(true);
		else {
			String widths = (String) targetArgMap.get("size");
			String windowWidths = PreferencesServiceFactory.getService().getString(
					"cn.com.drabevia.ab.a4.client.gui.adore", "windowPanelWidth", null);

			// The "size" argument wins; the stored preference is used only when it is absent.
			if(widths == null && windowWidths != null){
				widths = windowWidths;
			}

			int small = -1, medium = -1, large = -1, heightPx = -1;
			// It needs exactly three comma-separated integers, e.g. "600,800,1000" gives small
			// 600, medium 800, large 1000; any other count leaves all three at -1. parseInt throws
			// on non-numeric parts.
			if(widths != null && widths.split(",").length == 3){
				String[] widthParts = widths.split(",");
				small = Integer.parseInt(widthParts[0]);
				medium = Integer.parseInt(widthParts[1]);
				large = Integer.parseInt(widthParts[2]);
			}

			String height = (String) targetArgMap.get("height");
			if(height != null){
				heightPx = Integer.parseInt(height);
			}

			// setSize is called when any value was given, with -1 passed for those not given.
			if(small != -1 ||  medium != -1 || large != -1 || heightPx != -1){
				surfaceShell.setSize(small, medium, large, heightPx);
			}
		}
		String positionArg = (String) targetArgMap.get("position");
		int position;
		// A blank value or "0" gives 0, "1", "3" and "4" map to themselves, and any other
		// non-blank value gives 2.
		if (positionArg == null || positionArg.trim().length() == 0
			|| "0".equalsIgnoreCase(positionArg.trim())) {
			position = 0;
		} else {
			if ("4".equalsIgnoreCase(positionArg.trim())) {
				position = 4;
			} else if ("3".equalsIgnoreCase(positionArg.trim())) {
				position = 3;
			} else if ("1".equalsIgnoreCase(positionArg.trim())) {
				position = 1;
			} else {
				position = 2;
			}
		}
		surfaceShell.setPosition(position);

		// 设置窗口弹出面板时距离浏览器最顶部的距离
		String absoluteTop = (String) targetArgMap.get("absoluteTop");
		if (absoluteTop != null && !absoluteTop.equals("")) {
			surfaceShell.setAbsoluteTop(absoluteTop);
		}
		String visible = (String) targetArgMap.get("visible");
		// Only "false", in any case, hides the shell; an absent or empty value leaves its
		// visibility unchanged.
		if (visible != null && !visible.equals("")) {
			boolean visibleB = false;
			if ("false".equalsIgnoreCase(visible)) {
				visibleB = false;
			} else {
				visibleB = true;
			}
			surfaceShell.setVisible(visibleB);
		}

		// 12: 销毁事件
		domainPane.addListener(12, new IEventListener(){
			 
			// The isDisposed checks let this run whether or not the shell or root is already gone.
			public void handleEvent(Event event) {
				if(!surfaceShell.isDisposed())
					surfaceShell.dispose();
				if(!root.isDisposed())
					root.dispose();
			}		
		});
		surfaceShell.addListener(12, new IEventListener(){
			 
			public void handleEvent(Event event) {
				// Queued with QueueType.ALWAYS, built from the panel captured when the listener
				// was added.
				IMission mission = tDomainPanel.getRootController().getContent().createDomainPanelMission("OnClose");
				tDomainPanel.queueTaskPack(new MissionTaskPack(tDomainPanel,mission), QueueType.ALWAYS);
			}
		});
		// Laid out and refreshed once all settings above are applied.
		root.layout();
		root.refresh();
		
		return domainPane;
	}

	/**
	 * 返回对话框内的面板容器
	 */
	@Override
	public Composite getPanelComposite() {
		// Null until uiCreatePanelComposite has run.
		return domainPane;
	}
}
