package cn.com.drabevia.ab.a5.runtime.engine.control.handler;

import java.util.Map;

/** Reloads the function control rules kept in the database; answers errorcode and msg. */
public interface DBDataHandler {

	Map<String, Object> refreshData();
}
