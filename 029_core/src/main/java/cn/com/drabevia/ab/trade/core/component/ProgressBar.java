package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 进度条组件服务类
 */
public class ProgressBar extends Component {

	public ProgressBar(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * @Title: setMaximum
	 * @Description: 设置进度条的最大刻度，以非负数表示
	 * @param @param
	 *            value
	 * @return void 返回类型
	 * @throws
	 */
	public void setMaximum(int value) {
		trade.delta(new IntegerDelta(name, "progressbar_max", value));
	}

	/**
	 * @Title: setMinimum
	 * @Description: 设置进度条的最小刻度，以非负数表示
	 * @param @param
	 *            value
	 * @return void 返回类型
	 * @throws
	 */
	public void setMinimum(int value) {
		trade.delta(new IntegerDelta(name, "progressbar_min", value));
	}

	/**
	 * @Title: setSelection
	 * @Description: 设置进度条的进度
	 * @param @param
	 *            value
	 * @return void 返回类型
	 * @throws
	 */
	public void setSelection(int value) {
		trade.delta(new IntegerDelta(name, "progressbar_selection", value));
	}

	/**
	 * @Title: getMaximum
	 * @Description: 返回进度条的最大刻度
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public int getMaximum() {
		// Each of these getters throws NullPointerException when the value was never set, because
		// of unboxing.
		return (Integer) trade.getProperty(name, "progressbar_max");
	}

	/**
	 * @Title: getMinimum
	 * @Description: 返回进度条的最小刻度
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public int getMinimum() {
		return (Integer) trade.getProperty(name, "progressbar_min");
	}

	/**
	 * @Title: getSelection
	 * @Description: 返回进度条的进度
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public int getSelection() {
		return (Integer) trade.getProperty(name, "progressbar_selection");
	}

	/**
	 * 使进度条从起始刻度自动推进到结束刻度
	 *
	 * @param min
	 *            进度条刻度的最小值
	 * @param max
	 *            进度条刻度的最大值
	 * @param scale
	 *            进度条刻度的缩放值
	 * @param start
	 *            起始刻度值 [min,max]
	 * @param end
	 *            结束刻度值 [min,max]
	 * @param time
	 *            步阶等待时间
	 */
	public void autoProgress(int min, int max, int scale, int start, int end, long time) {
		// All six parameters are sent as strings in a fixed order: min, max, scale, start, end,
		// time; the client does the stepping.
		trade.delta(new StringArrayDelta(name, "progressbar_auto",
				new String[]{String.valueOf(min), String.valueOf(max), String.valueOf(scale), String.valueOf(start), String.valueOf(end), String.valueOf(time)}));
	}
}
