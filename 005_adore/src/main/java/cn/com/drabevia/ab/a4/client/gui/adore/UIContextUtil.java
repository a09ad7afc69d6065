/*
 * Keeps context objects as widget data keyed by class name. get and set run on the display thread
 * through syncExec, while getLocal reads directly on the calling thread.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.concurrent.atomic.AtomicReference;

public class UIContextUtil {

	/**
	 * The nearest value wins: the widget's own entry is checked first, then each parent in turn,
	 * and null is returned once the top of the tree is passed.
	 */
	public static <T> T get(final Widget widget, final Class<T> clazz) {
		// 就近原则
		AtomicReference<T> result = new AtomicReference<T>();
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				result.set((T) widget.getData(clazz.getName()));
			}
		});

		T t = result.get();

		if (t != null) {
			return t;
		}

		// 转而向parent查找
		AtomicReference<Container> parentResult = new AtomicReference<Container>();
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				// The parent is read in its own syncExec before the recursion.
				parentResult.set(widget.getParent());
			}
		});

		Container parent = parentResult.get();

		if (parent != null) {
			return get(parent, clazz);
		}

		return null;
	}

	/**
	 * Checks only the widget itself, with no parent fallback.
	 */
	public static <T> T getLocal(final Widget widget, final Class<T> clazz) {
		return (T) widget.getData(clazz.getName());
	}

	public static <T> void set(final Widget widget, final Class<T> clazz, final T t) {
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				widget.setData(clazz.getName(), t);
			}
		});
	}
}
