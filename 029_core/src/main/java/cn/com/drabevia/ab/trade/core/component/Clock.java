/*
 * Tracks server time by remembering its offset from the local clock. setTime stores that offset in
 * timeDiff and sends the server time together with the zone offset as a "date" delta. getTime and
 * getTimeStr add the offset back to the current local time, so the clock keeps running between
 * updates. The display format is a separate property.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时钟组件，用于显示时间。
 *
 */
public class Clock extends Component {

	/**
	 * Server time minus local time, in milliseconds; it stays zero until setTime is called, so
	 * getTime returns plain local time until then.
	 */
	private long timeDiff;

	/**
	 * @param trade
	 *            -公式处理者
	 * @param name
	 *            -变量名
	 */
	public Clock(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 设置服务器时间，记录其与本地时间的差值
	 * 
	 * @param time
	 *            服务器时间，单位为毫秒。
	 */
	public void setTime(long time) {
		timeDiff = time - System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Sends "<millis> <offset>": for time 1000 in a zone eight hours ahead with no DST, the
		// value is "1000 28800000".
		trade.delta(new StringDelta(name, "date", time + " "
						+ (cal.get(Calendar.ZONE_OFFSET) + cal
								.get(Calendar.DST_OFFSET))));
	}

	/**
	 * 设置服务器时间
	 * 
	 * @param date
	 *            服务器时间
	 */
	public void setTime(Date date) {
		this.setTime(date.getTime());
	}

	/**
	 * 获得时间，该时间值是根据设置的服务器时间与本地时间的差值计算的
	 * 
	 * @return 时间，单位为毫秒。
	 */
	public long getTime() {
		return System.currentTimeMillis() + timeDiff;
	}
	
	/**
	 * 获得时间字符串，该时间值是根据设置的服务器时间与本地时间的差值计算的
	 * 
	 * @return 时间字符串，格式为yyyy年M月d日 HH:mm:ss
	 */
	public String getTimeStr() {
		// Uses the default locale and time zone of the JVM.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年M月d日 HH:mm:ss"); 
		return formatter.format(new Date(this.getTime()));
	}

	/**
	 * 设置时钟显示的格式。
	 * 
	 * @param value
	 *            时钟显示的格式。
	 */
	public void setFormat(String value) {
		trade.delta(new StringDelta(name, "date_format", value));
	}

	/**
	 * 获得时钟显示的格式。
	 * 
	 * @return 曾经设置的格式。
	 */
	public String getFormat() {
		return (String) trade.getProperty(name, "date_format");
	}
}
