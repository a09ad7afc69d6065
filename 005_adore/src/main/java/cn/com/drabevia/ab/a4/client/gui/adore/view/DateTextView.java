/*
 * Binds a date-entry widget to a UIModel of string-keyed properties, so that setters write values
 * into the model and refresh(key) copies them onto the widget. The constructor picks a desktop or
 * generic widget and links it back to this view. Reads such as getDate, checkFormat and isEmpty
 * work from the model's "text", while processOnBlur checks the text shown in the widget. It first
 * tries the full format, then a compact edit format, and then compares the result with an optional
 * expected value, returning null when the input is accepted or a message to show.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.util.DateTextUtil;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.DateText;
import cn.com.drabevia.adore.widget.DesktopDateText;
import cn.com.drabevia.adore.widget.Widget;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateTextView extends AbstractView {
	private DateText dateText;
	/**
	 * Only checkFormat fills this field: it reads the model once and keeps that value for later
	 * calls, while every other method reads the model into a local of the same name.
	 */
	String format;
	private static final Log logger = LogFactory.getLog(DateTextView.class);

	public DateTextView(IController controller, Container parent, int style) {
		// The Windows check from ABPlatform chooses DesktopDateText there and DateText on all
		// other platforms.
		if (ABPlatform.isWindows()) {
			dateText = new DesktopDateText(parent, style);
		} else {
			dateText = new DateText(parent, style);
		}
		// Stores this view in the widget's "AWidget" data slot, and uses the controller id as the
		// widget description.
		dateText.setData("AWidget", this);
		dateText.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return dateText;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		if (key == null || "text".equals(key)) {
			String s = (String) model.getValue("text");
			// A missing text is shown as an empty string, and the widget is skipped once it is
			// disposed.
			if (s == null)
				s = "";
			if (!dateText.isDisposed()) {
				dateText.setText(s);
			}
		}
		if (key == null || "format".equals(key)) {
			String pattern = (String) getModel().getValue("format");
			if (pattern == null) {
				// This default pattern only reaches the widget; unlike getFormat, it is not
				// written back to the model.
				pattern = "yyyy-MM-dd";
			}
			dateText.setPattern(pattern);
		}
		if (key == null || "maxLength".equals(key)) {
			Integer value = (Integer) model.getValue("maxLength");
		}
		if (key == null || "name".equals(key)) {
			String name = (String) model.getValue("name");
			if (name != null)
				dateText.setName(name);
		}
		if (key == null || "icon".equals(key)) {
			String icon = (String) model.getValue("icon");
			if (icon != null)
				dateText.setIcon(icon);
		}
		if (key == null || "requisite".equals(key)) {
			Boolean requisite = (Boolean) model.getValue("requisite");
			if (requisite != null)
				dateText.setRequisite(requisite);
		}
		if (key == null || "enable".equals(key)) {
			Boolean e = (Boolean) getModel().getValue("enable");
			if (e != null)
				dateText.setEnabled(e);
		}
		if (key == null || "editable".equals(key)) {
			Boolean e = (Boolean) getModel().getValue("editable");
			if (e != null)
				dateText.setEditable(e);
		}
		// This runs on every refresh with the fixed key "visible", while the tooltip helper gets
		// the incoming key.
		RefreshDelegator.refreshVisible(dateText, model, "visible");
		RefreshDelegator.refreshTooltip(dateText, model, key);
		if (key == null || "help_tooltip".equals(key)) {
			String tooltip = (String) model.getValue("help_tooltip");
			if (tooltip != null)
				dateText.setTooltip(tooltip);
		}
		if (key == null || "nameVisible".equals(key)) {
			Boolean nameVisible = (Boolean) model.getValue("nameVisible");
			if (nameVisible != null)
				dateText.setNameVisible(nameVisible);
		}
		// Runs only for an explicit "Internationalization" key, so a full refresh with null does
		// not update the language.
		if (key != null && key.equals("Internationalization")) {
			dateText.updateLanguage(InternationizeUtils.getLocaleStr());
		}

		if (key == null || "isHighLight".equals(key)) {
			Boolean isHighLight = (Boolean) model.getValue("isHighLight");
			if (isHighLight != null)
				dateText.setHighLight(isHighLight);
		}
		if (key == null || "oleValue".equals(key)) {
			String oldValue = (String) model.getValue("oleValue");
			// An empty old value is ignored, so it never clears one the widget already holds.
			if (oldValue != null && !oldValue.isEmpty()) {
				dateText.setOldValue(oldValue);
			}
		}
	}

	/**
	 * Returns null for a missing text and also for text that fails to parse, which is logged.
	 * getFormat may store the default pattern as a side effect.
	 */
	public Date getDate() {
		String text = (String) getModel().getValue("text");
		String format = getFormat();
		if (text == null)
			return null;
		try {
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	public String getDateString() {
		String text = (String) getModel().getValue("text");
		if (text == null)
			return "";
		return text;
	}

	/**
	 * A null or empty format falls back to "yyyy-MM-dd" and is written back, so the model holds a
	 * pattern from then on.
	 */
	public String getFormat() {
		String format = (String) getModel().getValue("format");
		if (format == null || "".equals(format)) {
			format = "yyyy-MM-dd";
			getModel().setValue("format", format);
		}
		return format;
	}

	public String getEditFormat() {
		String format = getFormat();
		// Drops quoted literals, then every non-letter. For example, "yyyy-MM-dd 'at' HH:mm"
		// becomes "yyyyMMddHHmm". The greedy quote match also drops any text between two separate
		// quoted parts.
		return format.replaceAll("'.*'", "").replaceAll("[^a-zA-Z]", "");
	}

	/**
	 * Reads the widget's live text rather than the model's "text".
	 */
	public String getText() {
		return dateText.getText();
	}

	public boolean isEditable() {
		Boolean b = (Boolean) getModel().getValue("editable");
		// Only an explicit false makes the view read as not editable; an unset value counts as
		// editable.
		if (b != null && b == false)
			return false;
		return true;
	}

	public boolean isEmpty() {
		String text = (String) getModel().getValue("text");
		if (text == null || text.length() == 0)
			return true;
		return false;
	}

	public boolean isRequisite() {
		Boolean b = (Boolean) getModel().getValue("requisite");
		// Only an explicit true counts as required.
		if (b != null && b == true)
			return true;
		return false;
	}

	@Override
	public boolean setFocus() {
		if (!dateText.isDisposed())
			dateText.setFocus();
		// Reports true even when the widget is disposed and focus was not set.
		return true;
	}

	public void setMaxLength(@ArgsInfo(name = "maxlen", caption = "最大长度") int maxlen) {
		getModel().setValue("maxLength", maxlen);
	}

	public int getMaxLength() {
		// An unset maxLength is 0, no limit, as TextFeature reads it.
		return getModel().getValue("maxLength") == null ? 0 : (Integer) getModel().getValue("maxLength");
	}

	public void setDate(@ArgsInfo(name = "date", caption = "Date类型时间") Date date) {
		// Formats the date with the current format, which may first be defaulted and stored.
		String format = getFormat();
		String text = "";
		text = new SimpleDateFormat(format).format(date);
		getModel().setValue("text", text);
	}

	/**
	 * The input is always parsed as "yyyy-MM-dd" and then rewritten in the model's format;
	 * unparseable input is stored as empty text. This method does not write a default format back.
	 */
	public void setDateString(@ArgsInfo(name = "date", caption = "Date类型时间") String date) {
		String format = (String) getModel().getValue("format");
		if (format == null || format.length() == 0) {
			format = "yyyy-MM-dd";
		}
		String text = "";
		try {
			text = new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			text = "";
		}
		getModel().setValue("text", text);
	}

	public void setFormat(@ArgsInfo(name = "format", caption = "日期格式") String format) {
		getModel().setValue("format", format);
	}

	public void setText(@ArgsInfo(name = "text", caption = "文本内容") String text) {
		try {
			// Converts the text to the current format; any failure during conversion stores empty
			// text.
			text = DateTextUtil.dmToDateText(getFormat(), text);
		} catch (Exception e) {
			text = "";
		}
		getModel().setValue("text", text);
	}

	public void setType(@ArgsInfo(name = "type", caption = "输入类型") String type) {
		// A "must input" type marks the field required without changing whether it is enabled, and
		// "can not input" disables it without clearing requisite. Other values do nothing.
		if ("component_type_must_input".equals(type)) {
			this.setRequisite(true);
		}
		if ("component_type_can_not_input".equals(type)) {
			this.setEnabled(false);
		}
		if ("component_type_can_input".equals(type)) {
			this.setEnabled(true);
			this.setRequisite(false);
		}
	}

	public boolean checkFormat() {
		// Reads the model through the controller rather than through getModel.
		UIModel model = controller.getModel();
		if (format == null) {
			format = (String) model.getValue("format");
		}
		if (format == null || format.length() == 0) {
			format = "yyyy-MM-dd";
		}
		DateFormat f = new SimpleDateFormat(format);

		// 如果为空的话.认为符合格式要求
		String content = (String) model.getValue("text");
		// Null, empty and "19000101" are all accepted without parsing.
		if (content == null || (content.equals("19000101")) || content.equals(""))
			return true;

		try {
			// Lenient parsing accepts unpadded or rolled-over values, such as month 13. Requiring
			// the formatted result to equal the input rejects those.
			Date d = f.parse(content);
			if (f.format(d).equals(content))
				return true;
			return false;
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	@Override
	public String processOnBlur() {
		String format = getFormat();
		String editFormat = getEditFormat();

		DateFormat ef = new SimpleDateFormat(editFormat);
		DateFormat f = new SimpleDateFormat(format);

		String content = getText();
		// Empty text and "19000101" skip parsing and are only checked against the expected value.
		if (content.equals("19000101") || content.equals(""))
			return getExpectationPopupMessage(content);
		try {
			Date d = f.parse(content);
			if (f.format(d).equals(content)) {
				String popupMessage = getExpectationPopupMessage(content);
				if (popupMessage == null)
					return null;
				else
					return popupMessage;
			}
			// Sends text that does not survive the full-format round trip on to the edit-format
			// attempt.
			throw new ParseException(content, 0);
		} catch (ParseException e) {
			try {
				// Accepts compact input in the edit format and rewrites it in the full format. For
				// example, with "yyyy-MM-dd", digits typed as yyyyMMdd are saved through setText
				// with dashes.
				Date d = ef.parse(content);
				if (ef.format(d).equals(content)) {
					setText(f.format(d));
					String popupMessage = getExpectationPopupMessage(getText());
					if (popupMessage == null) {
						return null;
					}
					return popupMessage;
				}
				throw new ParseException(content, 0);
			} catch (ParseException e1) {

				// Colons are removed and case is lowered, so "HH:mm:ss" and "hhmmss" both give the
				// time message, while every other format gives the date message.
				String formatRPA = format.replaceAll(":", "").toLowerCase().trim();
				if (formatRPA.equals("hhmmss"))
					return "时间输入有误，请重输!";
				return "日期框输入有误，请重输!";
			}
		}
	}

	/**
	 * Returns null when no expectation is set or the content matches it. Otherwise it clears the
	 * model text and returns the custom message, or a default one when none is set.
	 */
	private String getExpectationPopupMessage(String content) {
		String expectation = (String) getModel().getValue("expectation");
		if (expectation == null || expectation.length() == 0)
			return null;
		// 将期望值转为控件的格式
		expectation = DateTextUtil.dmToDateText(getFormat(), expectation);
		if (expectation.equals(content)) {
			return null;
		}
		getModel().setValue("text", "");
		String popupMessage = (String) getModel().getValue("popupMessage");
		if (popupMessage == null || popupMessage.length() <= 0) {
			return "输入内容与预设内容不匹配，请重试。";
		}
		return popupMessage;
	}

	@MethodInfo(caption = "设置悬浮提示", returnCaption = "返回值为void")
	public void setTooltip(@ArgsInfo(name = "tooltip", caption = "悬浮提示") String tooltip) {
		getModel().setValue("tooltip", tooltip);

	}

	@MethodInfo(caption = "设置Name", returnCaption = "返回值为void")
	public void setName(@ArgsInfo(name = "name", caption = "name属性") String name) {
		getModel().setValue("name", name);

	}

	@MethodInfo(caption = "获取Name", returnCaption = "返回值为String")
	public String getName() {
		return (String) getModel().getValue("name");
	}

	/**
	 * 设置日期框的输入提示内容。
	 * @param placeholder
	 */
	public void setPlaceholder(String placeholder) {
		// Goes straight to the widget and bypasses the model, so refresh never reapplies it.
		dateText.setPlaceholder(placeholder);
	}

	/**
	 * 设置预期值内容
	 * @param expectation
	 */
	@MethodInfo(caption = "设置期望值内容", returnCaption = "返回值类型为void")
	public void setExpectation(@ArgsInfo(name = "expectation", caption = "期望值") String expectation) {
		if (expectation == null) {
			// A null expectation is stored as empty text, which the popup check treats as having
			// no expectation.
			expectation = "";
		}
		getModel().setValue("expectation", expectation);
	}

	/**
	 * 获取预期值内容
	 * @return
	 */
	@MethodInfo(caption = "获取期望值内容", returnCaption = "返回值类型为String")
	public String getExpectation() {
		String expectation = (String) getModel().getValue("expectation");
		return expectation == null ? "" : expectation;
	}

	/**
	 * 设置预期值不符合时的弹出消息的内容。
	 * @param popupMessage
	 */
	@MethodInfo(caption = "设置预期值不符合时的弹出消息的内容")
	public void setExpectationPopupMessage(
			@ArgsInfo(name = "popupMessage", caption = "弹出消息框的内容") String popupMessage) {
		// Null or empty input is ignored, so a message set earlier is kept.
		if (popupMessage == null || popupMessage.length() <= 0)
			return;
		getModel().setValue("popupMessage", popupMessage);
	}

	/**
	 * 设置控件是否可编辑
	 * @param editable
	 */
	@MethodInfo(caption = "设置控件是否可编辑", returnCaption = "返回值类型为boolean")
	public void setEditable(boolean editable) {
		// Stored only in the model; the widget follows it on a refresh for "editable" or for all
		// keys.
		getModel().setValue("editable", editable);
	}

}
