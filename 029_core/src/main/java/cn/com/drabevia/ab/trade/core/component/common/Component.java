/*
 * Represents one UI element of a trade by name. Getters read values with trade.getProperty(name,
 * key), and setters send typed string, boolean or map deltas through trade.delta. Focus and
 * command methods forward to the trade, passing either this component or its name. No property
 * values are held here, so the name is the only link between this object and its state in the
 * trade, and renaming it redirects every later call.
 */
package cn.com.drabevia.ab.trade.core.component.common;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.MapDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.key.IUIComponentKeys;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易中各个组件对象的基类
 * 
 */
public class Component implements IUIComponentKeys {

	/**
	 * Every property read, delta, focus change and command goes through this trade, so it must be
	 * non-null before any of those methods is called.
	 */
	protected Trade trade = null;

	/**
	 * Key under which the trade stores this component's properties and to which commands are
	 * addressed; changing it redirects all later reads and writes.
	 */
	protected String name = null;

	public Component(Trade trade, String name) {
		this.trade = trade;
		this.name = name;
	}

	/**
	 * 是否可以使用。未设置时默认为可用。
	 */
	public boolean isEnable() {

		// A stored value must be a Boolean, or the cast below fails with ClassCastException.
		Object result = trade.getProperty(name, "enable");

		return (result == null) ? true : (Boolean) result;
	}

	/**
	 * 获得组件的名称。
	 */
	public String getName() {

		return name;
	}

	/**
	 * Package-private, so only code in this package, such as ComponentNameChanger, can move the
	 * component to another property key.
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * 获得背景色
	 */
	public String getBackground() {

		// A null from the trade is returned as is, with no default like the ones in isEnable and
		// isVisible.
		return (String) trade.getProperty(name, "background");
	}

	/**
	 * 获得前景色
	 */
	public String getForeground() {

		return (String) trade.getProperty(name, "foreground");
	}

	/**
	 * 获得组件字体
	 */
	public String getFont() {

		return (String) trade.getProperty(name, "font");
	}

	/**
	 * 获得组件的提示文本
	 */
	public String getToolTipText() {

		return (String) trade.getProperty(name, "tooltip");
	}

	/**
	 * 获得背景图片名称
	 */
	public String getBackgroundImage() {

		return (String) trade.getProperty(name, "backgroundImage");
	}

	/**
	 * 是否可见。未设置时默认为可见。
	 */
	public boolean isVisible() {

		Object result = trade.getProperty(name, "visible");
		return (result == null) ? true : ((Boolean) result).booleanValue();
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param rgbBackground
	 *            css颜色
	 */
	public void setBackground(String rgbBackground) {

		// Setters change no local state; each sends a delta carrying this name and the property
		// key to the trade.
		trade.delta(new StringDelta(name, "background", rgbBackground));
	}

	/**
	 * 设置背景图片
	 * 
	 * @param imageName
	 *            图片名称
	 */
	public void setBackgroundImage(String imageName) {

		trade.delta(new StringDelta(name, "backgroundImage", imageName));
	}

	/**
	 * 设置组件的位置和尺寸
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setConstraints(int x, int y, int width, int height) {

		// Example: (10, 20, 100, 30) gives xy_location "10,20" and xy_size "100,30", which then go
		// out together as one map delta.
		Map<String, String> map = new HashMap<String, String>();
		// 组件的位置
		map.put("xy_location", String.valueOf(x) + "," + String.valueOf(y));
		// 组件的尺寸
		map.put("xy_size", String.valueOf(width) + "," + String.valueOf(height));

		setConstraints(map);
	}

	/**
	 * 设置组件的位置和尺寸
	 * 
	 * @param constraints
	 *            约束的map表示
	 */
	public void setConstraints(Map constraints) {

		// The whole map is sent under the single key constraints, so the int overload and direct
		// callers share one format.
		trade.delta(new MapDelta(name, "constraints", constraints));
	}

	/**
	 * 设置组件的可用性。设置通过Delta功能实现。
	 * 
	 * @param enabled
	 *            是否激活组件
	 */
	public void setEnabled(boolean enabled) {

		trade.delta(new BooleanDelta(name, "enable", enabled));
	}

	/**
	 * 设置组件的前景颜色
	 * 
	 * @param rgbForeground
	 *            css颜色
	 */
	public void setForeground(String rgbForeground) {

		trade.delta(new StringDelta(name, "foreground", rgbForeground));
	}

	/**
	 * 设置组件的字体
	 * 
	 * @param font
	 *            字体
	 */
	public void setFont(String font) {

		trade.delta(new StringDelta(name, "font", font));
	}

	/**
	 * 设置组件的提示文本
	 * 
	 * @param tooltip
	 *            组件提示
	 */
	public void setToolTipText(String tooltip) {

		trade.delta(new StringDelta(name, "tooltip", tooltip));

	}

	/**
	 * 设置组件是否可见
	 * 
	 * @param visible
	 *            是否可见
	 */
	public void setVisible(boolean visible) {

		trade.delta(new BooleanDelta(name, "visible", visible));
	}

	/**
	 * 将焦点设置到本组件上。
	 */
	public void setFocus() {

		trade.setFocus(this);
	}

	/**
	 * 从本组件出发移动焦点。
	 * 
	 * @param forward
	 *            是否向前移动
	 */
	public void traverseFocus(boolean forward) {

		trade.traverseFocus(this, forward);
	}

	/**
	 * 获得组件的显示文字，值取决于组件类型。
	 */
	public String getText() {

		// 默认的实现什么也不做
		return "";
	}

	/**
	 * 获得Trade
	 */
	public Trade getTrade() {

		return trade;
	}

	/**
	 * 向组件发送命令。
	 * 
	 * @param cmd
	 *            组件的方法名。
	 */
	public void command(String cmd) {

		// Only the component name and method name are handed to the trade and nothing comes back,
		// unlike issueCommand, which returns a call id.
		trade.componentCommand(name, cmd);
	}

	/**
	 * 向组件发送包括0个或更多参数的命令。
	 * 
	 * @param cmd
	 *            组件的方法名
	 * @param params
	 *            组件方法的参数
	 */
	public void command(String cmd, String... params) {

		trade.componentCommand(name, cmd, params);
	}

	public void configDragSource() {

		command("configDragSource");
	}

	/**
	 * Example: name "c1", cmd "m" and params ("a", "b") give the array [c1, m, a, b], which is
	 * CSV-encoded and issued as a call tagged with the Method class name; the id from the trade is
	 * returned.
	 */
	public String issueCommand(String cmd, String... params) throws Exception {

		// 前两个参数是特殊的，一个是control的名称，第2个是要调用的方法名
		String[] callParam = new String[params.length + 2];
		callParam[0] = name;
		callParam[1] = cmd;

		// 将剩余参数赋值进来
		if (params.length > 0) {
			System.arraycopy(params, 0, callParam, 2, params.length);
		}

		String callId = trade.issueCall(Method.class.getName(), CsvUtil.stringArrayToCsv(callParam));

		return callId;
	}

	public void configDropTarget(String methodName) {

		command("configDropTarget", methodName);
	}

}
