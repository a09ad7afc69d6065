package cn.com.drabevia.ab.a5.runtime.engine.control.core;

import cn.com.drabevia.ab.a5.runtime.engine.control.domain.ControlType;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.LfcControlElement;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.LfcNodeControlElement;
import cn.com.drabevia.ab.a5.runtime.engine.control.handler.DBDataHandler;
import cn.com.drabevia.ab.a5.runtime.persistence.PersistenceManagerAdapterFactory;
import cn.com.drabevia.ab.a5.runtime.persistence.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * The function control rules kept in the database (agree.runtime.functionControl.enableDB = true):
 * the rows of AB_FUNCTION_CONTROL (config/function-control.sql), read from the default connection
 * pool at start and again by refreshData(). A row is one control of a node of a logic flow, by
 * control file: its type (BEFORE or AFTER) and its content, in the order of SORT_NO.
 */
@Component
@ConditionalOnProperty(prefix = "agree.runtime.functionControl", name = "enableDB", havingValue = "true")
public class DBControlStore implements ControlStore, DBDataHandler {

	private static final Log logger = LogFactory.getLog(DBControlStore.class);

	/** The rules of the control types there are (BEFORE, AFTER). */
	private static final String SELECT = "select CONTROL_FILE, LFC_PATH, NODE_ID, CONTROL_TYPE, CONTROL_INFO from AB_FUNCTION_CONTROL"
			+ " where CONTROL_TYPE in (?, ?) order by CONTROL_FILE, LFC_PATH, NODE_ID, SORT_NO";

	/** Control file, then the path of the logic flow: its controlled nodes. */
	private volatile Map<String, Map<String, LfcControlElement>> controls = Collections.emptyMap();

	/** "control file#node id#type": the contents of those controls, in their order. */
	private volatile Map<String, List<String>> infos = Collections.emptyMap();

	@PostConstruct
	public void load() {
		Map<String, Object> result = refreshData();
		logger.info("功能管控规则: " + result.get("msg"));
	}

	@Override
	public Map<String, Object> refreshData() {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Record> rows;
		try {
			rows = PersistenceManagerAdapterFactory.getPersistenceManager().getDefault().sqlForList(SELECT, ControlType.BEFORE.name(),
					ControlType.AFTER.name());
		} catch (Exception e) {
			result.put("errorcode", "200011");
			result.put("msg", "读取数据库管控规则失败: " + e.getMessage());
			return result;
		}
		Map<String, Map<String, LfcControlElement>> newControls = new LinkedHashMap<String, Map<String, LfcControlElement>>();
		Map<String, List<String>> newInfos = new HashMap<String, List<String>>();
		for (Record row : rows) {
			String file = row.get("CONTROL_FILE");
			Map<String, LfcControlElement> lfcs = newControls.get(file);
			if (lfcs == null) {
				newControls.put(file, lfcs = new LinkedHashMap<String, LfcControlElement>());
			}
			LfcControlElement lfc = lfcs.get(row.get("LFC_PATH"));
			if (lfc == null) {
				lfcs.put(row.get("LFC_PATH"), lfc = new LfcControlElement());
			}
			if (lfc.getNodeElementById(row.get("NODE_ID")) == null) {
				LfcNodeControlElement node = new LfcNodeControlElement();
				node.setId(row.get("NODE_ID"));
				lfc.getNodeElements().add(node);
			}
			String key = file + "#" + row.get("NODE_ID") + "#" + row.get("CONTROL_TYPE");
			if (!newInfos.containsKey(key)) {
				newInfos.put(key, new ArrayList<String>());
			}
			newInfos.get(key).add(row.get("CONTROL_INFO"));
		}
		controls = newControls;
		infos = newInfos;
		result.put("errorcode", "000000");
		result.put("msg", "已加载" + rows.size() + "条管控规则");
		return result;
	}

	@Override
	public Object getAll() {
		return controls;
	}

	@Override
	public List<LfcControlElement> getLfcControlElements(String controlFileName) {
		Map<String, LfcControlElement> lfcs = controls.get(controlFileName);
		return lfcs == null ? new ArrayList<LfcControlElement>() : new ArrayList<LfcControlElement>(lfcs.values());
	}

	@Override
	public Object getInfosByType(String controlFileName, String controlId, ControlType controlType) {
		List<String> list = infos.get(controlFileName + "#" + controlId + "#" + controlType.name());
		return list == null ? Collections.emptyList() : list;
	}
}
