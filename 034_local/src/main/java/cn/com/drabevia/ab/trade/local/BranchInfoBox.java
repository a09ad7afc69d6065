/*
 * Keeps a static, process-wide map from branch id to the set of online unit oids in that branch.
 * registerBranch creates each branch's set on first use as a concurrent set and publishes it with
 * putIfAbsent, so all later calls for that branch share one set. getBranchUnit hands out copies.
 * getBranch and the single-argument removeBranchUnit scan every branch and compare oids ignoring
 * case, while the two-argument removeBranchUnit matches exactly.
 */
package cn.com.drabevia.ab.trade.local;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单元机同机构的在线单元机的Oid
 *
 */
public final class BranchInfoBox {
	//保存单元机机构号===同机构的在线单元机的Oid
	private static ConcurrentHashMap<String ,Set<String>> allBranchInfo = new ConcurrentHashMap<String ,Set<String>>();
	
	/**
	 * 获得机构相同的单元机的Oid列表
	 * @return Set
	 */
	public static Set getBranchUnit(String branchId){
		// Returns a new HashSet copy, empty for an unknown branch, so callers may change it
		// without touching the stored set.
		Set<String> oidList = new HashSet<String>();
		Set<String> allOid = allBranchInfo.get(branchId);
		if (allOid!=null) {
			oidList.addAll(allOid);
		}
		return oidList;
	}
	
	/**
	 * 清除相同机构号的所有OID
	 */
	public static void clearBranchUnit(String branchId){
		Set<String> oidList = allBranchInfo.get(branchId);
		if (oidList==null) {
			return;
		}
		// Empties the set but keeps the branch key, so later registerBranch calls for this branch
		// reuse the same set.
		oidList.clear();
	}
	
	// 根据机构号删除机构信息Oid
	public static void removeBranchUnit(String branchId, String oid) {
		Set<String> oidList = allBranchInfo.get(branchId);
		if (oidList == null)
			return;
		oidList.remove(oid);

	}
	
	// 从每个机构的集合中删除第一个匹配的单元机信息Oid（忽略大小写）
	public static void removeBranchUnit(String oid) {

		Iterator iterator = allBranchInfo.values().iterator();
		while (iterator.hasNext()) {
			Set oidSet = (Set) iterator.next();
			Iterator iterator2 = oidSet.iterator();
			while (iterator2.hasNext()) {
				String value_oid = (String) iterator2.next();
				if (oid.equalsIgnoreCase(value_oid)) {
					iterator2.remove();
					// Only the first case-insensitive match in each branch is removed; a second
					// oid differing only in case stays in that set.
					break;
				}
			}
		}

	}
	
	// 根据oid返回机构号
		public static String getBranch(String oid) {
			Iterator iterator = allBranchInfo.keySet().iterator();
			while (iterator.hasNext()) {
				String branch = (String) iterator.next();
				Set oidSet = (Set) allBranchInfo.get(branch);
				Iterator iterator2 = oidSet.iterator();
				while (iterator2.hasNext()) {
					String value_oid = (String) iterator2.next();
					if (oid.equalsIgnoreCase(value_oid))
						return branch;
				}
			}
			// Empty string when no branch holds the oid; if several branches do, the first one met
			// in key iteration order wins.
			return "";
		}
	
	/**
	 * 注册机构信息
	 * @param branchId 机构号
	 * @param oid cellUnit的oid
	 */
	public static void registerBranch(String branchId, String oid) {
			Set<String> oidList = allBranchInfo.get(branchId);
			if(oidList == null){
				oidList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
				// If another thread put a set first, putIfAbsent keeps that one and the oid below
				// goes into that stored set.
				Set<String> existing = allBranchInfo.putIfAbsent(branchId, oidList);
				if (existing != null) {
					oidList = existing;
				}
			}
			oidList.add(oid);
	}
}
