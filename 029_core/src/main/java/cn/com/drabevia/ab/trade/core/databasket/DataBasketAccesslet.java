/*
 * Reads and writes one reflected field on an object, converting values as needed.
 */
package cn.com.drabevia.ab.trade.core.databasket;

import java.lang.reflect.Field;

public interface DataBasketAccesslet {

	public Object getValue(Object o, Field field) throws Exception;

	public void setValue(Object o, Field field, Object value) throws Exception;

}
