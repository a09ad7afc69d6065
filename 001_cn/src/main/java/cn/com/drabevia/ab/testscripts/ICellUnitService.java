/*
 * A service unit that turns a parameter map into a result map.
 */
package cn.com.drabevia.ab.testscripts;

import java.util.Map;

/**
 * cell的单元服务接口
 */
public interface ICellUnitService {

	public abstract Map run(Map params);

}
