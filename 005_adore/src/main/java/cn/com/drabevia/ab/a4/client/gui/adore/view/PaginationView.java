/*
 * Wraps a pagination widget as a view. The constructor ORs the default style bits into the style,
 * so it always builds a CDNSPagination under the given parent and tags it with the controller's
 * id. The getters and setters below forward to that widget through IPagination. refresh re-applies
 * the model's "fontSize" value, and the two-string setLength turns a record count and a page size
 * into a page count before passing it on.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.config.MarketWidgetConfigs;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Pagination;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.CDNSPagination;
import cn.com.drabevia.adore.widget.interfaces.IPagination;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaginationView extends AbstractView {

	/**
	 * Assigned once in the constructor and never replaced; getControl exposes its widget and the
	 * other methods forward to it.
	 */
	private IPagination iPagination;
	String height;

	public PaginationView(IController controller, Container parent, int style) {
		// Forces the DEFAULT_STYLE bits on, so the test below always holds and a CDNSPagination is
		// built whatever style the caller passes.
		style |= MarketWidgetConfigs.Pagination.DEFAULT_STYLE;

		if ((style & MarketWidgetConfigs.Pagination.DEFAULT_STYLE) == MarketWidgetConfigs.Pagination.DEFAULT_STYLE) {
			iPagination = new CDNSPagination(parent, style);
			((CDNSPagination) iPagination).setDescription(controller.getId());
		} else {
			iPagination = new Pagination(parent, style);
			@SuppressWarnings("unchecked")
			Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
			if (constraints != null) {
				String height = constraints.get("height");
				Map<String, String> css = new HashMap<String, String>();
				css.put("height", height + "px");
				iPagination.getWidget().setCss(css);
			}
			iPagination.getWidget().setVisible(false);
			((Pagination) iPagination).setDescription(controller.getId());
		}
	}

	@Override
	public Composite getContentPane() {
		// This view exposes no child container, so callers must handle a null pane.
		return null;
	}

	@Override
	public Widget getControl() {
		return iPagination.getWidget();
	}

	@Override
	public void refresh(String key) {
		// The base class handles its keys first. A null key means a full refresh, so the font size
		// is re-applied then as well as on a "fontSize" change.
		super.refresh(key);

		UIModel model = getModel();
		if (key == null || "fontSize".equals(key)) {
			Integer fontSize = (Integer) model.getValue("fontSize");
			// A missing, zero or negative model value leaves the current font size untouched.
			if (fontSize != null && fontSize > 0) {
				setFontSize(fontSize);
			}
		}
	}

	@MethodInfo(caption = "根据总条数和每页条数计算并设置页数")
	public void setLength(
			@ArgsInfo(name = "total", caption = "总页数") String total,
			@ArgsInfo(name = "limit", caption = "每页条数") String limit) {
		// Ceiling division: total "25" and limit "10" give 25 % 10 = 5, so 25 / 10 + 1 = 3 pages;
		// "20" and "10" give exactly 2, and a total of "0" gives 0. Non-numeric input throws
		// NumberFormatException, and a limit of "0" throws ArithmeticException at the modulo.
		int totalCount = Integer.parseInt(total);
		int pageSize = Integer.parseInt(limit);
		int length = 0;
		if (totalCount % pageSize == 0) {
			length = totalCount / pageSize;
		} else {
			length = totalCount / pageSize + 1;
		}
		iPagination.setLength(length);
	}

	@MethodInfo(caption = "设置页码标注组件的长度")
	public void setLength(
			@ArgsInfo(name = "length", caption = "页码标注组件的长度") Integer length) {
		// Sets the page count directly with no rounding; the two-string overload works it out from
		// counts instead.
		iPagination.setLength(length);
	}

	@MethodInfo(caption = "获取页码标注组件的长度", returnCaption = "页码标注组件的长度")
	public Integer getLength() {
		return iPagination.getLength();
	}

	@MethodInfo(caption = "以索引值设置页码标注组件当前选定的页码块")
	public void setSelectedIndex(
			@ArgsInfo(name = "index", caption = "索引值,起始为1,小于1或者大于最大长度时无效") Integer index) {
		iPagination.setSelectedIndex(index);
	}

	@MethodInfo(caption = "获取当前被选定的页码块的索引值", returnCaption = "索引值,起始为1")
	public Integer getSelectedIndex() {
		return iPagination.getSelectedIndex();
	}

	@MethodInfo(caption = "设置数据总条数")
	public void setDataNumber(
			@ArgsInfo(name = "number", caption = "数据总条数") Integer dataNumber) {
		iPagination.setDataNumber(dataNumber);
	}

	@MethodInfo(caption = "设置页码块的最大显示数量")
	public void setMaxPageBlockNumber(@ArgsInfo(name = "number", caption = "页码块的最大显示数量") Integer number) {
		iPagination.setMaxPageBlockNumber(number);
	}

	@MethodInfo(caption = "获取当前最大页码显示块的最大显示数量")
	public Integer getMaxPageBlockNumber() {
		return iPagination.getMaxPageBlockNumber();
	}

	@MethodInfo(caption = "设置页码块的字体大小,该字体大小不会根据缩放比例进行更改")
	public void setFontSize(
			@ArgsInfo(name = "fontSize", caption = "整形,字体的像素大小") Integer fontSize) {
		// Null or non-positive sizes are dropped without error and never reach the widget.
		if (fontSize != null && fontSize > 0) {
			iPagination.setFontSize(fontSize);
		}
	}

	@MethodInfo(caption = "设置首页、上一页、页码、下一页、尾页、跳转的显示或隐藏。参数说明：firstPage（首页）、pageBlockContainer（页码）、lastPage（尾页）、turnToPageButton（跳转）、prePage（上一页）、nextPage（下一页）、totalPage（总页数）。block（显示）、none（隐藏）")
	public void setNodeDisplay(
			@ArgsInfo(name = "pageName", caption = "只能传入firstPage、pageBlockContainer、lastPage、turnToPageButton、prePage、nextPage、totalPage的集合") List<String> pageName,
			@ArgsInfo(name = "attributes", caption = "只能传入block或none的集合") List<String> attributes) {
		// Both lists go to the widget unchanged; this view checks neither their contents nor their
		// sizes.
		iPagination.setNodeDisplay(pageName, attributes);
	}

	public void setNodeEnabled(
			@ArgsInfo(name = "pageName", caption = "只能传入firstPage、pageBlockContainer、lastPage、turnToPageButton、prePage、nextPage的集合") List<String> pageName,
			@ArgsInfo(name = "attributes", caption = "只能传入true或false的字符串集合") List<String> attributes) {
		iPagination.setNodeEnabled(pageName, attributes);
	}

	public String getPageSign() {
		// Read from the widget on each call; the view caches nothing.
		return iPagination.getCurrentPageSign();
	}

}
