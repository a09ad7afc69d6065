package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.RootComposite;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.toast.ComplexToastContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Toasts of the panels: each panel (or the client, without a panel) has one toast list, a
 * ComplexToastContainer on its composite. A click (event 38) on a toast runs the runnable given
 * with it, found by the toast's id. Runs on the display thread.
 */
public class ToastListManager {

	private static final Map<String, Runnable> onCheck = new ConcurrentHashMap<String, Runnable>();

	private static RootComposite root;

	public static void addToast(DomainPanel panel, String id, String[] position, String mainContent, String deputyContent,
			Integer showTime, Runnable checkRunnable) {
		Container parent;
		if (panel != null) {
			parent = panel.getPanelComposite();
		} else {
			if (root == null || root.isDisposed()) {
				root = new RootComposite(AdoreDisplay.getCurrent(), 0);
			}
			parent = root;
		}
		ComplexToastContainer container = null;
		for (Widget w : parent.getChildren()) {
			if (w instanceof ComplexToastContainer && !w.isDisposed()) {
				container = (ComplexToastContainer) w;
				break;
			}
		}
		if (container == null) {
			container = new ComplexToastContainer(parent, 0);
			parent.layout();
			container.addListener(38, new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					Object toastId = event.getValue("id");
					Runnable r = toastId == null ? null : onCheck.remove(String.valueOf(toastId));
					if (r != null) {
						r.run();
					}
				}
			});
		}
		if (id != null && checkRunnable != null) {
			onCheck.put(id, checkRunnable);
		}
		Map<String, Object> toastInfo = new HashMap<String, Object>();
		toastInfo.put("id", id);
		toastInfo.put("position", position == null ? null : java.util.Arrays.asList(position));
		toastInfo.put("mainContent", mainContent);
		toastInfo.put("deputyContent", deputyContent);
		toastInfo.put("showTime", showTime);
		container.addToast(toastInfo);
	}
}
