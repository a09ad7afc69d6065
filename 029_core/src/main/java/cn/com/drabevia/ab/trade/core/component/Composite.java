package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

public class Composite extends Component {

	/**
	 * @param trade
	 *            -公式处理者
	 * @param name
	 *            -变量名
	 */
	public Composite(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 增加孩子节点
	 * 
	 * @param index
	 *            插入的索引
	 * @param childFeature
	 *            孩子所用的wfd文件
	 * @param childId
	 *            孩子id
	 * @param constraints
	 *            表示孩子位置信息的参数项，是一个Map，它的key表示这个参数的名字，有两种情况：
	 *            1. 有名字的布局，key为布局参数的名字（"top" "left" 等）。
	 *            2. 无名字的布局，key的名字是一个索引（"0","1"等）。
	 */

	public void addChild(int index, String childFeature, String childId,
			Map constraints) throws Exception {
		// Arguments are sent as strings; the constraint map is passed as CSV.
		command("addChild", Integer.toString(index), childFeature, childId, CsvUtil
				.mapToCsv(constraints));
	}

	/**
	 * 增加组件，并发送初始化的Delta。
	 * 
	 * @param index
	 *            组件位置
	 * @param childFeature
	 *            组件类型
	 * @param childId
	 *            组件名称
	 * @param constraints
	 *            组件布局描述符
	 * @param initDelta
	 *            组件初始化Delta数据
	 * @throws Exception
	 */
	public void addChild(int index, String childFeature, String childId,
			Map constraints, IDelta[] initDelta) throws Exception {
		// 如果没有指定任何delta,则使用不需要delta的api
		if (initDelta == null || initDelta.length == 0) {
			// Without init changes the shorter command form is used, so the client receives no
			// empty change list.
			this.addChild(index, childFeature, childId, constraints);
			return;
		}

		// 处理指定了delta的状况
		String[] deltaArray = new String[initDelta.length];
		for (int i = 0; i < deltaArray.length; i++) {
			// Each change is turned into CSV, and the list is sent as a CSV string array after the
			// constraints.
			deltaArray[i] = initDelta[i].toCsv();
		}
		command("addChild", Integer.toString(index), childFeature, childId,
				CsvUtil.mapToCsv(constraints), CsvUtil
						.stringArrayToCsv(deltaArray));
	}

	/**
	 * 删除孩子节点
	 * 
	 * @param childId
	 *            孩子id
	 */
	public void removeChild(String childId) throws Exception {
		command("removeChild", childId);
		// The child's stored data is removed after the remove command is sent, so later reads of
		// that id find nothing.
		trade.removeComponentData(childId);
	}

}
