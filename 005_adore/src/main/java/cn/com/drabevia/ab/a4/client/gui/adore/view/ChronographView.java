/*
 * Exposes a Chronograph widget as a view. The constructor builds it under the given parent with
 * style 0 and sets its description to the controller id. Each annotated method then forwards one
 * call to that widget. The view has no content pane of its own, so getContentPane returns null and
 * getControl returns the chronograph itself.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Chronograph;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/*
* 计时器界面构建类，作为计时器视图层的实现类，继承于AbstractView
*/
public class ChronographView extends AbstractView {
	// 封装的计时器组件
	private Chronograph chronograph;

	/*
	 * 该类不含ContentPane，因此重写该属性方法后返回为null
	 */
	@Override
	public Container getContentPane() {
		// Null is returned because this view owns no nested container; the chronograph is reached
		// through getControl instead.
		return null;
	}

	/**
	 * 获取控件
	 */
	@Override
	public Widget getControl() {
		return this.chronograph;
	}

	/**
	 * 
	 * @param controller
	 *            是IController的实例化对象。
	 * @param parent
	 *            是一个Container实例化对象，表示要创建的计时器组件的父对象
	 */
	public ChronographView(final IController controller, Container parent) {
		// Style is fixed at 0 here, while the clock and filter views take it as a constructor
		// argument.
		chronograph = new Chronograph(parent, 0);
		// The controller must be non-null, since its id is read to label the widget.
		chronograph.setDescription(controller.getId());
	}

	/**
	 * 开始计时
	 */
	@MethodInfo(caption = "开始计时", returnCaption = "返回值类型为void")
	public void startTime() {
		this.chronograph.startTime();
	}

	/**
	 * 停止计时
	 */
	@MethodInfo(caption = "停止计时", returnCaption = "返回值类型为void")
	public void stopTime() {
		this.chronograph.stopTime();
	}

	/**
	 * 设置时间，负数将被忽略
	 * 
	 * @param time
	 *            要设置的总时间，单位为秒
	 */
	@MethodInfo(caption = "设置时间,只能在计时器没有计时的情况下才能设置成功", returnCaption = "返回值类型为void")
	public void setTime(@ArgsInfo(name = "time", caption = "时间,单位是s,比如想设置10分钟,就传值600") int time) {
		// Negative totals are dropped, so setTime(-5) leaves the current time unchanged. Zero
		// still passes through. For ten minutes, pass 600.
		if (time < 0) {
			return;
		}
		this.chronograph.setTime(time);
	}

	/**
	 * 清除当前记录的值
	 */
	@MethodInfo(caption = "清除数据", returnCaption = "返回值类型为void")
	public void clear() {
		this.chronograph.clear();
	}

	/**
	 * 设置提醒时间
	 * 
	 * @param warnTime
	 *            要设置的提醒时间，单位为秒
	 */
	@MethodInfo(caption = "获取提醒时间,当计时器的时间超过提醒时间,计时器的字体就会变成红色", returnCaption = "返回值类型为void")
	public void setWarnTime(@ArgsInfo(name = "warnTime", caption = "时间,单位是s,比如想设置10分钟,就传值600") int warnTime) {
		// Unlike setTime, no sign check is made here, so the value reaches the widget as given.
		this.chronograph.setWarnTime(warnTime);
	}

	/**
	 * 设置显示的前缀和后缀
	 * 
	 * @param prefix
	 *            标签的前缀
	 * @param suffix
	 *            标签的后缀
	 */
	@MethodInfo(caption = "设置显示的前缀和后缀", returnCaption = "返回值为void")
	public void setPrefixAndSuffix(@ArgsInfo(name = "prefix", caption = "前缀") String prefix,
			@ArgsInfo(name = "suffix", caption = "后缀") String suffix) {
		this.chronograph.setPrefixAndSuffix(prefix, suffix);
	}

	/**
	 * 设置是否只显示秒
	 * 
	 * @param onlySecond
	 *            是否只显示秒
	 */
	@MethodInfo(caption = "设置是否只显示秒", returnCaption = "返回值为void")
	public void setOnlySecond(@ArgsInfo(name = "onlySecond", caption = "是否只显示秒") boolean onlySecond) {
		this.chronograph.setOnlySecond(onlySecond);
	}

	/**
	 * 添加到了某个时间点就触发onchange事件的钩子
	 * 
	 * @param seconds
	 *            添加事件的时间点队列
	 */
	@MethodInfo(caption = "添加时间变化钩子(到某个时间点触发onchange事件)", returnCaption = "返回值为void")
	public void addChangeHook(@ArgsInfo(name = "seconds", caption = "触发事件的时间点") List<Integer> seconds) {
		// The list of second marks goes to the widget unchanged. For example, [60, 120] asks for
		// onchange at one minute and at two minutes.
		this.chronograph.addChangeHook(seconds);
	}

	/**
	 * 移除到了某个时间点就触发onchange事件的钩子
	 * 
	 * @param seconds
	 *            移除事件的时间点队列
	 */
	@MethodInfo(caption = "移除时间变化钩子", returnCaption = "返回值为void")
	public void removeChangeHook(@ArgsInfo(name = "seconds", caption = "移除事件的时间点") List<Integer> seconds) {
		// This takes the same kind of second list as addChangeHook, so pass the marks that were
		// used when adding.
		this.chronograph.removeChangeHook(seconds);
	}

}
