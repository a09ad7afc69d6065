package cn.com.drabevia.ab.delta;

import java.util.Map;

/**
 * One change to one property of one component, kept in CSV text form.
 */
public interface IDelta {
	/**
	 * 针对哪个组件产生修改
	 * 
	 * @return
	 */
	public String getComponentId();

	/**
	 * 修改的组件属性的Key
	 * 
	 * @return
	 */
	public String getKey();

	/**
	 * 将增量数据保存到局部配置数据Map中
	 * 
	 * @param componentData
	 */
	public void merge(Map componentData);

	/**
	 * 是否可以和另外一个增量合并
	 * 
	 * @param another
	 * @return
	 */
	public boolean canAssimilate(IDelta another);

	/**
	 * 数据类型
	 * 
	 * @return
	 */
	public String getType();

	/**
	 * 该增量中的数据, 用Csv字符串表示
	 * 
	 * @return
	 */
	public String getValueDescription();

	/**
	 * 描述信息, 可用于记录该增量描述信息
	 * 
	 * @return
	 */
	public String toCsv();
}
