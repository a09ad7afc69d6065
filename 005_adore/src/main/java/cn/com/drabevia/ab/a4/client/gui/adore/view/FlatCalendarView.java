/*
 * Shows a FlatCalendar widget created directly under the given parent; the view adds no model
 * handling of its own, so refresh runs only the inherited logic.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.FlatCalendar;

/**
 * 平面日历
 *
 */
public class FlatCalendarView extends AbstractView {

	
	private FlatCalendar flatCalendar;
	public Container getContentPane() {
		return null;
	}

	public Widget getControl() {
		return this.flatCalendar;
	}
	
	public FlatCalendarView(IController controller, Container parent_){
		this.flatCalendar = new FlatCalendar(parent_, 0);
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
		
	}

	

	
}
