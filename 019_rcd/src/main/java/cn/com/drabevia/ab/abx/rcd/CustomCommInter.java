/*
 * Gives handler classes a four-step exchange contract (header, body, send, parse) plus default
 * helpers that read and write the session's AgreeDataModel, which is fetched from the current
 * Context on every call. A key of the form "name:field" addresses an entry inside a Map stored
 * under name. putAdmObj and getAdmObj extend this to dotted paths with [n] list indexes: writes
 * create any missing maps and lists, and reads turn null values into "". A boolean flag on the
 * writers picks which adm store they use, and merageAdmData folds a map in recursively through
 * mergeMap.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementations need a no-argument constructor, since CustomEsbMete creates them with
 * newInstance and calls the four abstract methods in their declared order.
 */
public interface CustomCommInter {

	// 准备请求报文头
	public abstract Map<String, String> prepareRequestHeader();

	// 准备想要发送的请求
	public abstract Map<String, Object> prepareRequest();

	// 发送数据,原子服务执行交互
	public abstract Object sendCommunication(final Map<String, String> requestHeader,
			final Map<String, Object> requestBody);

	// 解析返回的数据报文
	public abstract Object handleResponse(Object respData);

	/*
	 * 
	 * 获取内存全局变量
	 */
	default AgreeDataModel<String, Object> getADM() {
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		return adm;
	}

	/*
	 * 获取session对象
	 */
	default SessionData getSessionData() {
		SessionData sessionData = Context.getCurrent().get(SessionData.class);
		return sessionData;
	}

	/*
	 * 
	 * 获取内存全局变量中的数据
	 */
	default Object getAdmString(String admStr) {
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		//获取临时变量
		if (admStr.contains(":")) {
			// With a colon, the part before it names a Map in adm and the part after is a key
			// inside it, so "cust:id" reads the "id" entry of the map stored under "cust".
			String[] admArr = admStr.split(":");
			Map<String, Object> admkey = (Map<String, Object>) adm.get(admArr[0]);
			if (admkey == null) {
				return "";
			}
			// When the first lookup has no such field, the map is fetched again through
			// adm.get(name, true) and read from there; a null at either step gives "".
			if (admkey.get(admArr[1]) == null) {
				Map<String, Object> admRekey = (Map) adm.get(admArr[0], true);
				if (admRekey == null) {
					return "";
				}
				return (admRekey.get(admArr[1]) == null ? "" : admRekey.get(admArr[1]));
			} else {
				return admkey.get(admArr[1]);
			}
		} else {
			return (adm.get(admStr) == null ? "" : adm.get(admStr));
		}

	}

	/*
	 * 
	 * 源数据封装至内存全局变量 不修改原disc中的值
	 */
	default void setAdmString(String admKey, Object admVal) {
		// 保存临时变量
		setAdmString(admKey, admVal, false);
	}

	/*
	 * 
	 * 源数据封装至内存全局变量 更改adm源数据
	 */
	default void setAdmString(String admKey, Object admVal, boolean saveAdm) {
		// 保存临时变量
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		// saveAdm is handed to adm.get and adm.put as their second argument; apart from that flag
		// both branches do the same work.
		if (saveAdm) {
			if (admKey.contains(":")) {
				String[] admArr = admKey.split(":");
				// For "name:field", a new HashMap holding only that field is stored when name is
				// absent; otherwise the field is put into the existing value, which must be a Map
				// for the cast to hold.
				if (adm.get(admArr[0], true) == null) {
					Map<String, Object> admMap = new HashMap<>();
					admMap.put(admArr[1], admVal);
					adm.put(admArr[0], admMap, true);
				} else {
					((Map<String, Object>) adm.get(admArr[0], true)).put(admArr[1], admVal);
				}
			} else {
				adm.put(admKey, admVal, true);
			}
		} else {
			if (admKey.contains(":")) {
				String[] admArr = admKey.split(":");
				if (adm.get(admArr[0], false) == null) {
					Map<String, Object> admMap = new HashMap<>();
					admMap.put(admArr[1], admVal);
					adm.put(admArr[0], admMap, false);
				} else {
					((Map<String, Object>) adm.get(admArr[0], false)).put(admArr[1], admVal);
				}
			} else {
				adm.put(admKey, admVal, false);
			}
		}

	}

	/*
	 * 
	 * 源数据封装至内存全局变量 不更改原数据 源数据为各变量名
	 */
	default void setAdmMap(Map<String, Object> allAdmMap) {
		setAdmMap(allAdmMap, false);
	}

	/*
	 * 
	 * 源数据封装至内存全局变量 更改原数据 源数据为各变量名
	 */
	default void setAdmMap(Map<String, Object> allAdmMap, boolean inner) {
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		// When inner is true every entry goes straight into adm; otherwise the entries go into the
		// map returned by getAdmDuplicate.
		if (inner) {
			adm.putAll(allAdmMap);
		} else {
			// 保存临时变量
			adm.getAdmDuplicate().putAll(allAdmMap);
		}
	}

	/*
	 * 
	 * 用于向内存全局变量 中的List类型赋值 源数据
	 */
	// 变量名:key1.key2[2].key3[4].key4[0]
	default void putAdmObj(String keyPath1, Object value) {
		putAdmObj(keyPath1, value, false);
	}

	/*
	 * 
	 * 用于向内存全局变量 中的List类型赋值 源数据
	 */
	// 变量名:key1.key2[2].key3[4].key4[0]
	default void putAdmObj(String keyPath1, Object value, boolean inner) {
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		// keyPath1 must contain ":", with the root name in adm before it and the dotted path after
		// it; "v:a.b[2].c" gives root "v" and path "a.b[2].c".
		String keyPath = keyPath1.split(":")[1];
		Map<String, Object> map = null;
		String keyPath2 = keyPath1.split(":")[0];

		// The root map is created on first use, so the walk below always starts from a map.
		if (adm.get(keyPath2, inner) == null) {
			adm.put(keyPath2, new HashMap(), inner);// 变量名对应的map首次初始化
			map = (Map<String, Object>) adm.get(keyPath2, inner);
		} else {
			map = (Map<String, Object>) adm.get(keyPath2, inner);
		}
		String[] pathParas = keyPath.split("\\.");
		int listIndex = 0;
		String listkey = null;
		List list = null;
		// Every segment except the last is walked, creating whatever is missing. For "a.b[2].c",
		// "a" becomes a nested HashMap, and "b[2]" becomes a list padded with empty maps to size 3
		// whose item 2 becomes the current map.
		for (int i = 0; i < pathParas.length - 1; i++) {
			// 截取标签中的数组位置
			if (pathParas[i].indexOf("[") == -1) {
				if (!map.containsKey(pathParas[i])) {
					map.put(pathParas[i], new HashMap<String, Object>());
				}
				// 此处有可能为目标list,但不是需要获取的目标数据
				map = (Map<String, Object>) map.get(pathParas[i]);
			} else {
				// 解析到此处时，证明上一个map字段为list类型，map为需要获取字段的map类型
				listIndex = Integer.parseInt(
						pathParas[i].substring(pathParas[i].indexOf("[") + 1, pathParas[i].indexOf("]")));// 数组位置
				listkey = pathParas[i].substring(0, pathParas[i].indexOf("["));

				if (!map.containsKey(listkey)) {
					list = new ArrayList<>();
					// The list is padded until the index exists, so index 2 on a new list adds
					// three maps.
					while (listIndex > list.size() - 1) {
						list.add(new HashMap());
					}
					map.put(listkey, list);
				} else {
					list = (List) map.get(listkey);
					// Empty maps are appended until the index exists, so list.get below finds
					// the item.
					while (listIndex > list.size() - 1) {
						list.add(new HashMap());
					}
				}

				map = (Map<String, Object>) list.get(listIndex);
			}
		}

		// The last segment takes the value. A plain name is put into the current map, while "k[n]"
		// stores the value at index n of list k after padding the list with null.
		String pathTag2 = pathParas[pathParas.length - 1];
		// 字段
		if (pathTag2.contains("[")) {

			String key = pathTag2.substring(0, pathTag2.indexOf("["));// 在list中
			Object object = map.get(key);// object 若为空，则新建


			listIndex = Integer
					.parseInt(pathTag2.substring(pathTag2.indexOf("[") + 1, pathTag2.indexOf("]")));// 数组位置
			if (object == null) {
				List<Object> list2 = new ArrayList<>();
				// Items up to the index are padded with null (read back as ""), then the value
				// replaces the item at the index.
				while (listIndex > list2.size() - 1) {
					list2.add(null);
				}
				list2.set(listIndex, value);// 添加相应数据
				map.put(key, list2);
			} else {
				List<Object> list3 = (List<Object>) map.get(key);
				while (listIndex > list3.size() - 1) {
					list3.add(null);
				}
				list3.set(listIndex, value);// 添加相应数据
			}
		} else {
			map.put(pathTag2, value);// 添加相应数据
		}

	}

	/*
	 * 
	 * 获取内存全局变量中的数据 原数据为各变量名
	 */
	default Object getAdmObj(String keyPath1) {
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		// split(":")后数组 [0]: 变量名,[1]: key路径
		Map<String, Object> admValMap = (Map<String, Object>) adm.get(keyPath1.split(":")[0]);
		String keyPath = keyPath1.split(":")[1];
		// A path without a dot is a single segment: "k" reads the field, "k[n]" reads item n of
		// list k, and an absent list gives "".
		if (keyPath.indexOf(".") == -1) {
			// 如果没有.但存在[]有可能是目标数据
			if (keyPath.indexOf("[") == -1) {
				return (admValMap.get(keyPath) == null ? "" : admValMap.get(keyPath));
			} else {
				int listIndex1 = Integer
						.parseInt(keyPath.substring(keyPath.indexOf("[") + 1, keyPath.indexOf("]")));// 数组位置
				String listkey1 = keyPath.substring(0, keyPath.indexOf("["));
				List list1 = null;
				if (!admValMap.containsKey(listkey1)) {
					list1 = new ArrayList<>();
					// The key is absent here, so get returns null and an empty value is
					// returned.
					list1 = (List) admValMap.get(listkey1);
					return "";
				} else {
					list1 = (List) admValMap.get(listkey1);
					return (list1.get(listIndex1) == null ? "" : list1.get(listIndex1));
				}
			}
		}
		// Otherwise the path is split at its last dot. For "a.b[1].c", the segments "a" and "b[1]"
		// are walked and "c" is read from the map they reach.
		String pathTag = keyPath.substring(0, keyPath.lastIndexOf("."));
		String pathTag2 = keyPath.substring(keyPath.lastIndexOf(".") + 1);// value
		String[] pathParas = pathTag.split("\\.");
		Map<String, Object> map = admValMap;
		int listIndex = 0;
		int listIndex2 = 0;
		String listkey = null;
		String listname = null;
		List list = null;
		for (int i = 0; i < pathParas.length; i++) {
			// 截取标签中的数组位置
			if (pathParas[i].indexOf("[") == -1) {
				// 无list
				if (pathTag2.contains("[")) {
					// 有list,最后一号数据在list中
					listIndex2 = Integer
							.parseInt(pathTag2.substring(pathTag2.indexOf("[") + 1, pathTag2.indexOf("]")));// 数组位置
					listname = pathTag2.substring(0, pathTag2.indexOf("["));
				}

				if (!map.containsKey(pathParas[i])) {
					// A missing plain segment ends the walk with "", since get on an absent key
					// returns null.
					return (map.get(pathParas[i]) == null ? "" : (Map) map.get(pathParas[i]));
				}

				// 此处有可能为目标list,但不是需要获取的目标数据
				map = (Map<String, Object>) map.get(pathParas[i]);
			} else {
				// 解析到此处时，证明上一个map字段为list类型，map为需要获取字段的map类型
				listIndex = Integer.parseInt(
						pathParas[i].substring(pathParas[i].indexOf("[") + 1, pathParas[i].indexOf("]")));// 数组位置
				listkey = pathParas[i].substring(0, pathParas[i].indexOf("["));
				if (!map.containsKey(listkey)) {
					// The list segment is missing, so an empty map is read and "" is returned.
					Map<String, Object> map1 = new HashMap<>();
					return (map1.get(pathTag2) == null ? "" : map1.get(pathTag2));
				}
				list = (List) map.get(listkey);
				// The items of a list segment must be maps for the walk to continue into them.
				map = (Map<String, Object>) list.get(listIndex);
			}

		}
		// 字段
		if (pathTag2.contains("[")) {

			// listname and listIndex2 are read from the last segment, whatever the walked
			// segments carry.
			listIndex2 = Integer
					.parseInt(pathTag2.substring(pathTag2.indexOf("[") + 1, pathTag2.indexOf("]")));// 数组位置
			listname = pathTag2.substring(0, pathTag2.indexOf("["));
			// A final "k[n]" reads item n of list k, giving "" when the list or the item is null.
			List list1 = (List) map.get(listname);
			return (list1 == null || list1.get(listIndex2) == null ? "" : list1.get(listIndex2));
		}
		return (map.get(pathTag2) == null ? "" : map.get(pathTag2));
	}

	/*
	 * 
	 * 数据合并
	 * 
	 * 不修改原有数据
	 */
	default Map<String, Object> merageAdmData(Map<String, Object> merageMap) {
		return merageAdmData(merageMap, false);
	}

	/*
	 * 
	 * 数据合并
	 * 
	 * 修改原有数据
	 */
	default Map<String, Object> merageAdmData(Map<String, Object> merageMap, boolean inner) {
		// When inner is true the merge goes into adm, which is returned; otherwise it goes into
		// the map from getAdmDuplicate, which is returned instead.
		AgreeDataModel<String, Object> adm = Context.getCurrent().get(SessionData.class).getAdm();
		if (inner) {
			mergeMap(adm, merageMap);
			return adm;
		} else {
			// 保存临时变量
			mergeMap(adm.getAdmDuplicate(), merageMap);
			return adm.getAdmDuplicate();
		}

	}

	/**
	 * Merges increment into root in place. Where both sides hold a Map under the same key the two
	 * are merged recursively; otherwise the increment's value replaces or adds the entry. Root
	 * {x:{y:1}} merged with {x:{z:2}} becomes {x:{y:1,z:2}}, but root {x:1} merged with the same
	 * map becomes {x:{z:2}}.
	 */
	static void mergeMap(Map<String, Object> root, Map<String, Object> increment) {
		for (Iterator<Map.Entry<String, Object>> it = increment.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if (root.containsKey(key)) {
				Object rootValue = root.get(key);

				if (rootValue instanceof Map && value instanceof Map) {
					mergeMap((Map<String, Object>) rootValue, (Map<String, Object>) value);
				} else {
					root.put(key, value);
				}
			} else {
				root.put(key, value);
			}
		}
	}

}
