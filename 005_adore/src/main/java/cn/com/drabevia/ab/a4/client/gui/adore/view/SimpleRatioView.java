/*
 * Wraps a simple ratio widget as a view with no state of its own: every public method forwards its
 * argument unchanged to the widget. The member counts, total size, labels and title are set first,
 * then redrawChart asks the widget to draw them, as its caption directs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.SimpleRatio;
import cn.com.drabevia.adore.widget.Widget;

public class SimpleRatioView extends AbstractView {

	private SimpleRatio simpleRatio;

	@SuppressWarnings("unused")
	public SimpleRatioView(IController controller, Container container) {
		// The style is fixed at 0, and the view registers itself on the widget under "AWidget" so
		// the view can be looked up from the widget by that key.
		simpleRatio = new SimpleRatio(container, 0);
		simpleRatio.setData("AWidget", this);
		simpleRatio.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// 返回null，表示自布局
		return null;

	}

	@Override
	public Widget getControl() {
		return simpleRatio;
	}

	@MethodInfo(caption = "设置成员1数量")
	public void setMember1Num(
			@ArgsInfo(name = "member1Num", caption = "成员1数量") Integer member1Num) {
		simpleRatio.setMember1Num(member1Num);
	}

	/**
	 * The add methods pass an increment to the widget rather than a new total; Integer arguments,
	 * including null, go through exactly as given.
	 */
	@MethodInfo(caption = "在现有基础上添加成员1数量")
	public void addMember1Num(
			@ArgsInfo(name = "addMember1Num", caption = "添加的成员1数量") Integer addMember1Num) {
		simpleRatio.addMember1Num(addMember1Num);
	}

	@MethodInfo(caption = "设置成员2数量")
	public void setMember2Num(
			@ArgsInfo(name = "member2Num", caption = "成员2数量") Integer member2Num) {
		simpleRatio.setMember2Num(member2Num);
	}

	@MethodInfo(caption = "在现有基础上添加成员2数量")
	public void addMember2Num(
			@ArgsInfo(name = "addMember2Num", caption = "添加的成员2数量") Integer addMember2Num) {
		simpleRatio.addMember2Num(addMember2Num);
	}

	@MethodInfo(caption = "设置所有成员总数量")
	public void setSize(@ArgsInfo(name = "size", caption = "成员总数量") Integer size) {
		simpleRatio.setSize(size);
	}

	@MethodInfo(caption = "在现有基础上添加所有成员总数量")
	public void addSize(
			@ArgsInfo(name = "num", caption = "添加的成员总数量") Integer num) {
		simpleRatio.addSize(num);
	}

	/**
	 * Unlike the count setters this takes a primitive boolean, so a null cannot reach the widget;
	 * true and false each show one member's rate.
	 */
	@MethodInfo(caption = "是否显示成员1的比率，true:显示成员1比率，隐藏成员2比率。false:显示成员2比率，隐藏成员1比率")
	public void setShowMember1Rate(
			@ArgsInfo(name = "showMember1Rate", caption = "是否显示成员1的比率") boolean showMember1Rate) {
		simpleRatio.setShowMember1Rate(showMember1Rate);
	}

	@MethodInfo(caption = "设置成员1的名称")
	public void setMember1Name(
			@ArgsInfo(name = "member1Name", caption = "成员1的名称") String member1Name) {
		simpleRatio.setMember1Name(member1Name);
	}

	@MethodInfo(caption = "设置成员2的名称")
	public void setMember2Name(
			@ArgsInfo(name = "member2Name", caption = "成员2的名称") String member2Name) {
		simpleRatio.setMember2Name(member2Name);
	}

	@MethodInfo(caption = "设置标题")
	public void setTitle(
			@ArgsInfo(name = "title", caption = "标题") String title) {
		simpleRatio.setTitle(title);
	}

	/**
	 * No setter in this view calls redrawChart, so callers invoke it themselves after their
	 * setters.
	 */
	@MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
	public void redrawChart() {
		simpleRatio.redrawChart();
	}
}
