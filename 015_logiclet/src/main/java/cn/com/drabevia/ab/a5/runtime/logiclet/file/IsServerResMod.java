/*
 * Tells whether a file's modification time has advanced since it was last checked, and routes to
 * the true or false end. Two static maps, shared by every instance and thread, keep per resource
 * name the time of the last check and the last seen modification time. isResourceModified reads
 * and updates both maps, and it compares a given name against the disk at most once per
 * DEFAULT_CHECK_INTERNAL milliseconds.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 判断资源文件最后修改时间是否变化，
 * 同一文件两次检查的最小间隔为10S
 *
 */
@Logiclet(caption = "判断服务端资源文件是否被修改",
          group = "文件操作类组件/服务端文件操作组件/判断服务端资源文件是否被修改",
          name = "IsServerResMod",
          level = Level.PLATFORM,
          inArgs = {
        		  @Parameter(caption = "文件名称",
        				  name ="resourceName",
        				  required = false,
        				  description = "类型:String，需要判断的文件（含路径，可默认）")
          },
          outArgs = { },
          out = {
        		  @End(name=End.EndType.TRUE,
        			   caption = "被修改了"),
        		  @End(name=End.EndType.FALSE,
        		   caption = "没有被修改")
          }
          )
public class IsServerResMod implements ILogiclet {
	// Maps each resource name to the System.currentTimeMillis value of its last real check, which
	// throttles rechecks. Each single map call is synchronized, and entries are never removed.
	private static Map<String, Long> _resourceCheckTime = Collections.synchronizedMap(new HashMap<String, Long>());
	// Maps each resource name to the File.lastModified value seen at its last check. A file that
	// does not exist is stored as 0L.
	private static Map<String, Long> _resources = Collections.synchronizedMap(new HashMap<String, Long>());
	
	// Two real comparisons for the same name are at least 10 000 ms apart.
	public static final long DEFAULT_CHECK_INTERNAL = 10 * 1000L;
	private static final Log logger = LogFactory.getLog(IsServerResMod.class);

	/* 
	 * 方法执行入口
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map, cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		String resourceName = null;
		try{
			// A non-String resourceName fails this cast with ClassCastException, which goes to the
			// callback.
			resourceName = (String) inArgMap.get("resourceName");
		}
		catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		// A null resourceName is passed on unchanged; new File(null) would throw
		// NullPointerException, which is reported through the callback.
		boolean result;
		try{
			result = isResourceModified(resourceName);
		}
		catch(NullPointerException e){
			callback.handleException(e);
			return;
		}
		ProcessResult lr = new ProcessResult();
		// The boolean selects the annotation's TRUE or FALSE end. No output arguments are set.
		if(result){
			lr.setEnd("true");
		}
		else{
			lr.setEnd("false");
		}
		callback.call(lr);
	}
	
	public static boolean isResourceModified(String resourceName) {
		// The first call for a name records both times and reports true, even for a file that does
		// not exist.
		if (!_resources.containsKey(resourceName)) {
			File file = new File(resourceName);
			_resourceCheckTime.put(resourceName, new Long(System.currentTimeMillis()));
			_resources.put(resourceName, new Long(file.lastModified()));

			logger.info("文件最后一次被修改的时间：" + new Date(file.lastModified()));
			logger.info("系统当前时间：" + new Date(System.currentTimeMillis()));

			return true;
		}
		long currentTime = System.currentTimeMillis();
		long n_checkFileModifyTime = _resourceCheckTime.get(resourceName).longValue();
		// For example, a first call at 0 ms returns true. Calls at 5 000 ms return false without
		// touching the disk. A call at 12 000 ms resets the check time and compares the file's
		// current time with the stored one.
		if (currentTime - n_checkFileModifyTime >= DEFAULT_CHECK_INTERNAL) {
			_resourceCheckTime.put(resourceName, new Long(currentTime));

			File file = new File(resourceName);

			Long old = _resources.get(resourceName);
			if(old==null) {
				_resources.put(resourceName, new Long(file.lastModified()));
				return true;
			}
			// Only a strictly later time counts. A file whose time moved backwards, or that was
			// deleted (lastModified 0L), reports false, and the stored value is kept.
			if (file.lastModified() > old.longValue()) {
				_resources.put(resourceName, new Long(file.lastModified()));
				return true;
			}
			return false;
		}
		// Within the interval the stored values are left untouched. A change made during that time
		// is first seen by the first call after the interval ends.
		return false;
	}
}
