/*
 * Wraps a CountDown widget as a view that exposes its alignment, duration, format,
 * start/pause/clear and reset-on-interaction settings. Alongside the widget, it records wall-clock
 * timestamps at start and pause, and it uses them to report the elapsed seconds.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.CountDown;
import cn.com.drabevia.adore.widget.Widget;

public class CountDownView extends AbstractView {

	private CountDown countDown;

	private long startTime;

	private long endTime;

	public CountDownView(IController controller, Container parent) {
		this.countDown = new CountDown(parent, 0);
		this.countDown.setDescription(controller.getId());
	}

	public Container getContentPane() {
		// A countdown holds no children, so it offers no content pane.
		return null;
	}

	public Widget getControl() {
		return countDown;
	}

	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		// A null "align" is skipped, so a full refresh keeps whatever alignment is already set.
		if ((key == null || "align".equals(key)) && model.getValue("align") != null) {// 设置文本排列方式
			String align = (String) model.getValue("align");
			setTextAlign(align);
		}

	}

	@MethodInfo(caption = "设置countDown中文本的排列方式")
	public void setTextAlign(
			@ArgsInfo(name = "align", caption = "String,left|middle|right") String align) {
		this.countDown.setTextAlign(align);
	}

	@MethodInfo(caption = "设置coundDown需要等待的时间")
	public void setTime(@ArgsInfo(name = "time", caption = "int,unit:second") int time) {
		this.countDown.setTime(time);
	}

	@MethodInfo(caption = "设置时间的显示格式")
	public void setFormat(
			@ArgsInfo(
					name = "format",
					caption = "hh,mm,ss分别代表时分秒的显示位置,可以根据需要自由组合,比如hh:mm:ss,默认为ss") String format) {
		this.countDown.setFormat(format);
	}

	@MethodInfo(caption = "开始计时")
	public void start() {
		this.countDown.start();
		// The timestamp is taken after the widget starts. A later start overwrites it, so the
		// elapsed time counts only from the most recent start.
		startTime = System.currentTimeMillis();
	}

	@MethodInfo(caption = "停止计时")
	public void pause() {
		this.countDown.pause();
		endTime = System.currentTimeMillis();
	}

	@MethodInfo(caption = "清理UI中的时间显示并重设time为0,start需要重设time")
	public void clear() {
		this.countDown.clear();
	}

	@MethodInfo(caption = "设置是否开启时间重置")
	public void setTimeReset(
			@ArgsInfo(
					name = "flag",
					caption = "有交互时(鼠标移动,键盘触发,触摸滑动),是否时间重置") boolean flag) {
		this.countDown.setTimeReset(flag);
	}

	/**
	 * 获得已经花费的时间，单位为秒
	 */
	@MethodInfo(caption = "得到当前已经花费的时间")
	public int getCurrentExpenseTime() {
		// While running (no pause since the last start), endTime is still older than startTime, so
		// the current time is used instead. Before any start both
		// are 0 and the result is 0.
		long end = endTime;
		if (end < startTime) {
			end = System.currentTimeMillis();
		}
		// Integer division truncates: start at 10000 ms and pause at 25500 ms gives 15500 ms,
		// which is 15 seconds.
		return (int) ((end - startTime) / 1000);
	}
}
