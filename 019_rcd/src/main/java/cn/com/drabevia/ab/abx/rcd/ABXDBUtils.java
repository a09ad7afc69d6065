/*
 * Collects request data for an RCD query in one map, keyed by a root name, and hands that map to
 * RCDLauncher.executeForSearch inside a fresh RCDSearchParameters. Callers fill the map first,
 * with the bulk setters or with setReqDBData, which builds nested maps and lists from a path. They
 * then run executePageQuery or executeForSql. Both clear the map once the launch returns, so each
 * query starts from empty data.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABXDBUtils {

	/**
	 * Shared by every setter and both execute methods; when putAll merges in data, a repeated key
	 * overwrites the earlier entry.
	 */
	private Map<String, Object> reqDBData = new HashMap<>();

	public Map<String, Object> getReqDBData() {
		return reqDBData;
	}

	public void setAllReqDBData(Map<String, Object> allReqDBData) {
		this.reqDBData.putAll(allReqDBData);
	}

	public void setADMReqDBData(AgreeDataModel<String, Object> allADMDBData){
		this.reqDBData.putAll(allADMDBData.getAdmDuplicate());
	}
	

	public RCDSearchParameters executePageQuery(String rcdPath, int currentPage, int size) throws IOException {
		RCDSearchParameters rcdSearchParameters = RCDSearchParameters.newInstance();
		rcdSearchParameters.setCurrentPage(currentPage);
		rcdSearchParameters.setSize(size);
		rcdSearchParameters.setReqDBData(this.reqDBData);
		
		RCDLauncher.executeForSearch(rcdPath, rcdSearchParameters);
		
		// The map is cleared only after a normal return, so if the launcher throws, the data set
		// up for this query stays in the map.
		this.reqDBData.clear();
		return rcdSearchParameters;
	}
	

	public RCDSearchParameters executeForSql(String rcdPath) throws Exception {
		RCDSearchParameters rcdSearchParameters = RCDSearchParameters.newInstance();
		rcdSearchParameters.setReqDBData(this.reqDBData);
		
		RCDLauncher.executeForSearch(rcdPath, rcdSearchParameters);
		
		this.reqDBData.clear();
		return rcdSearchParameters;
	}

	/**
	 * root:test.a.b
	 * root:test.a[0].b
	 * root:test.a[0]
	 */
	public void setReqDBData(String fullPath, Object value) {

		// The path must contain a colon; without one, index 1 does not exist and split throws
		// ArrayIndexOutOfBoundsException. Example: "root:test.a[0].b" gives root key "root" and
		// value path "test.a[0].b".
		String valuePath = fullPath.split(":")[1];
		String rootKey = fullPath.split(":")[0];

		Map<String, Object> currentMap = null;
		if (reqDBData.get(rootKey) == null) {
			reqDBData.put(rootKey, new HashMap());
			currentMap = (Map) reqDBData.get(rootKey);
		} else {
			currentMap = (Map) reqDBData.get(rootKey);
		}


		String[] pathParas = valuePath.split("\\.");


		int listIndex = 0;
		String listKey = null;
		List list = null;

		// iterate and create all map element. if with [x], create a list for map, and the map is a child element.
		for (int i = 0; i < pathParas.length - 1; i++) {
			if (pathParas[i].indexOf("[") == -1) /** is not an list*/ {
				if (!currentMap.containsKey(pathParas[i])) {
					currentMap.put(pathParas[i], new HashMap<String, Object>());
				}
				currentMap = (Map) currentMap.get(pathParas[i]);
			} else/** is an list*/ {
				listIndex = Integer.parseInt(pathParas[i].substring(pathParas[i].indexOf("[") + 1, pathParas[i].indexOf("]")));
				listKey = pathParas[i].substring(0, pathParas[i].indexOf("["));

				if (!currentMap.containsKey(listKey)) {
					list = new ArrayList<>();
					list.add(new HashMap<String, Object>());
					currentMap.put(listKey, list);

				} else {
					list = (List) currentMap.get(listKey);

					// Only one map is appended here, so an index may exceed the last index by at
					// most one: with size 1, index 1 appends, while index 2 makes list.get throw
					// IndexOutOfBoundsException.
					if (listIndex > list.size() - 1) {
						list.add(new HashMap<String, Object>());
					}
				}

				currentMap = (Map) list.get(listIndex);
			}
		}


		// For "test.a[0].b", the loop has walked "test" and "a[0]", leaving currentMap at element
		// 0 of list "a", and the last tag "b" is stored there.
		String lastTag = pathParas[pathParas.length - 1];

		if (lastTag.contains("[")) {
			String key = lastTag.substring(0, lastTag.indexOf("["));
			Object object = currentMap.get(key);


			listIndex = Integer.parseInt(lastTag.substring(lastTag.indexOf("[") + 1, lastTag.indexOf("]")));

			if (object == null) {
				List<Object> newList = new ArrayList<>();
				// List.add(index, value) inserts rather than replaces: on a new empty list only
				// index 0 works, and on an existing list the elements from that index shift right.
				newList.add(listIndex, value);
				currentMap.put(key, newList);
			} else {

				List<Object> existingList = (List) currentMap.get(key);
				existingList.add(listIndex, value);
			}

		} else {
			currentMap.put(lastTag, value);
		}
	}


}
