/*
 * Stores a date as yyyyMMdd text on the Trade and converts it to and from a display pattern held
 * under "format". getText turns the stored text into display form, and getFormatedText turns that
 * display form back into yyyyMMdd. setRequisite and setEnabled keep two flags consistent: marking
 * the field required enables it, and disabling it clears the required flag.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CalendarCombo extends Component {

	public CalendarCombo(Trade trade_, String name_) {
		super(trade_, name_);
	}

	public String getFormat() {
		return (String) trade.getProperty(name, "format");
	}

	/**
	 * getText
	 */
	@Override
	public String getText() {
		String text = (String) trade.getProperty(name, "text");
		if (text == null) {
			return "";
		} else {
			String format = getFormat();
			if (format == null || format.length() == 0) {
				// A missing or empty pattern falls back to yyyyMMdd, which makes the conversion an
				// identity.
				format = "yyyyMMdd";
			}
			DateFormat dateFormat = new SimpleDateFormat(format);
			DateFormat editFormat = new SimpleDateFormat("yyyyMMdd");
			try {
				return dateFormat.format(editFormat.parse(text));
			} catch (ParseException e) {
				// Text that does not parse as yyyyMMdd is returned unchanged instead of failing.
				return text;
			}
		}
	}

	/**
	 * setFormat
	 * 
	 */
	public void setFormat(String format) {
		trade.delta(new StringDelta(name, "format", format));
	}

	/**
	 * setText
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

	public void setRequisite(boolean requisite) {
		// A required field is enabled first. setEnabled(true) skips its own requisite check, so
		// the two methods do not call each other in a loop.
		if (requisite && !isEnable())
			setEnabled(true);
		trade.delta(new BooleanDelta(name, "requisite", requisite));
	}

	public boolean isRequisite() {
		Boolean b = (Boolean) trade.getProperty(name, "requisite");
		if (b == null) {
			return false;
		}
		return b.booleanValue() ? true : false;
	}

	/**
	 * setEditable
	 */
	public void setEditable(boolean editable) {
		trade.delta(new BooleanDelta(name, "editable", editable));
	}

	/**
	 * isEditable
	 */
	public boolean isEditable() {
		Boolean b = (Boolean) trade.getProperty(name, "editable");
		if (b == null)
			return false;
		return b.booleanValue() ? true : false;
	}

	/**
	 * getFormatedText
	 */
	public String getFormatedText() {
		// Parses getText's display form with the same pattern and emits it as yyyyMMdd. Unset text
		// comes back from getText as "", fails to parse and yields "".
		String format = getFormat();
		if (format == null || format.length() == 0) {
			format = "yyyyMMdd";
		}
		DateFormat dateFormat = new SimpleDateFormat(format);
		DateFormat editFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			return editFormat.format(dateFormat.parse(this.getText()));
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * setUnformatedText
	 */
	public void setUnformatedText(String text) {
		// No conversion is done; the text goes straight to setText, so it is expected in yyyyMMdd
		// form.
		this.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Clearing the required flag before disabling means a disabled field never stays required.
		if (!enabled && this.isRequisite())
			setRequisite(false);
		super.setEnabled(enabled);
	}

}
