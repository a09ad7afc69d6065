/*
 * Builds a Clock widget whose height, font size, alignment and date format come from the
 * controller's UI model. The constructor reads a "constraints" map once to fix a pixel height.
 * refresh then applies model keys, either the one named key or all of them when the key is null.
 * setFormat turns a format name into a pattern and a locale name for the widget, and resetTime
 * passes a server time string straight through.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Clock;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashMap;
import java.util.Map;

public class ClockView extends AbstractView {
	private Clock clock;

	public ClockView(IController controller, Container parent, int style) {
		this.clock = new Clock(parent, style);
		// This is an unchecked cast that treats the model value as a string map; a missing entry
		// gives null and skips the height step.
		Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		if (constraints != null && constraints.containsKey("height")) {
			String height = constraints.get("height");
			// An empty height, or one starting with "-", counts as unspecified. For example, "120"
			// becomes the CSS height "120px".
			if (!height.isEmpty() && !height.startsWith("-")) {// 指定高度
				Map<String, String> css = new HashMap<String, String>();
				css.put("height", height + "px");
				this.clock.setCss(css);
			}
		}
		this.clock.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.clock;
	}

	@Override
	public void refresh(String key) {
		// The superclass refresh runs first. Each block below applies only when its key matched,
		// or when key is null, which refreshes everything.
		super.refresh(key);
		UIModel model = this.getModel();

		// 字体大小
		if (key == null || "fontSize".equals(key)) {
			Integer size = (Integer) model.getValue("fontSize");
			if (size != null) {
				clock.setFontSize(size);
			}
		}
		// 对齐方式
		if (key == null || "horizontalAlignment".equals(key)) {
			Object horizontalAlignmentObj = model.getValue("horizontalAlignment");
			if (horizontalAlignmentObj != null) {
				// The stored value must be an Integer for this unboxing cast. Model codes 1, 4 and
				// 2 map to widget codes 2, 4 and 8; any other code leaves the alignment unchanged.
				int horizontalAlignment = (int) horizontalAlignmentObj;
				if (1 == horizontalAlignment) {// 左对齐
					clock.setAlignment(2);
				} else if (4 == horizontalAlignment) {// 右对齐
					clock.setAlignment(4);
				} else if (2 == horizontalAlignment) {// 居中对齐
					clock.setAlignment(8);
				}
			}
		}
		// 日期格式化
		if (key == null || "dateFormat".equals(key)) {
			String format = (String) model.getValue("dateFormat");
			if (format != null) {
				this.setFormat(format);
			}
		}
	}

	public void setFormat(final String format) {
		String showFormat = "";
		String locale = "CHINA";
		// Exact names pick fixed patterns. A name that only starts with a known prefix keeps the
		// rest as a custom pattern, so "英文格式HH:mm" yields "HH:mm" with ENGLISH. Only English names
		// change the locale from CHINA.
		if ("英文格式".equals(format)) {
			showFormat = "EEE MMM d HH:mm:ss yyyy";
			locale = "ENGLISH";
		} else if ("中文格式2".equals(format)) {
			showFormat = "HH:mm yyyy年M月d日 EEE";
		} else if ("中文格式".equals(format) || format == null) {// 默认使用中文格式
			showFormat = "yyyy年M月d日 HH:mm:ss";
		} else if (format.startsWith("英文格式")) {
			showFormat = format.substring(4);
			locale = "ENGLISH";
		} else if (format.startsWith("中文格式")) {
			showFormat = format.substring(4);
		} else// 其他格式，使用默认中文格式
		{
			showFormat = "yyyy年M月d日 HH:mm:ss";
		}
		// Pattern and locale are both set on every call, so a later Chinese format resets the
		// locale to CHINA.
		this.clock.setFormat(showFormat);
		this.clock.setLocale(locale);
	}

	@MethodInfo(caption = "设置服务器的时间")
	public void resetTime(@ArgsInfo(name = "time", caption = "服务器端时间,时间参数的格式为\"yyyy-MM-dd HH:mm:ss\"。") String time) {
		// The string is forwarded unparsed; its expected layout is stated in the argument caption.
		this.clock.resetTime(time);
	}

}
