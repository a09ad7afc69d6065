/*
 * When the brainMap "sync" preference is on, appends the current process instance's execution
 * history to log/brainMap.log. Each call writes one JSON line keyed by the given tad path.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceHistory;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.adore.widget.map.BaiduMap;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BrainMap {

	private static final Log logger = LogFactory.getLog(BaiduMap.class);

	public static void savePIHistory(Context context, String tadPath) {
		// 是否要此功能
		boolean syncBrainMap = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.pub.engine.brainMap", "sync", false);
		if (!syncBrainMap) {
			return;
		}

		if (context == null) {
			return;
		}

		ProcessInstance pi = context.get(ProcessInstance.class);
		ProcessInstanceHistory pih = pi.getExecuteHistory();

		File configDir = ABPlatform.getConfigurationLocation().getParentFile();
		// Resolves to log/brainMap.log under the parent directory of the configuration location.
		File brainMapFile = new File(configDir, "/log/brainMap.log");
		if (!brainMapFile.exists()) {
			brainMapFile.getParentFile().mkdirs();
			try {
				if (!brainMapFile.createNewFile()) {
					logger.error("创建文件失败：" + brainMapFile);
				}
			} catch (IOException e1) {
			}
		}
		// If the file still does not exist after the creation attempt, the history is dropped
		// without writing.
		if (!brainMapFile.exists()) {
			return;
		}

		FileWriter fw = null;
		try {
			// Opened in append mode, so earlier lines are kept and each call adds one line of the
			// form {"name":..., "tradeList":[...]}.
			fw = new FileWriter(brainMapFile, true);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", tadPath);
			map.put("tradeList", pih.listEntries());
			String result = JSON.toJSONString(map);
			fw.write(result + "\n");

		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
