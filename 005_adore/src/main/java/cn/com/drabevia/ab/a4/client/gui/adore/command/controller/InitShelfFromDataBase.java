/*
 * Fills a DrawerView or FlatTreeView with rows of strings, where index 0 is an item id, 1 its name
 * and 2 its parent id. Rows arrive as lists or object arrays, and dataFormat converts them to
 * String arrays. When showId is "true", handleShowId prefixes names with "id-": on every row, or
 * only on leaf rows if the view's model sets showLeafId. convertToList then hands the rows to the
 * view on the display thread, and success is reported from there. initTreeData and buildTree turn
 * the same rows into nested Object[5] nodes linked to their parents.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DrawerView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FlatTreeView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitShelfFromDataBase implements ICommandHandler {

	private static final String CONTROLLER_ID = "controllerId";
	private static final String ARRAY_LIST = "arrayList";
	private static final String SHOWID = "showId";
	private static final String NULL = "null";
	private static final Log logger = LogFactory.getLog(InitShelfFromDataBase.class);

	@SuppressWarnings("unchecked")
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// showId stays false unless the parameter is exactly the string "true".
		boolean showId = false;
		String controllerId = null;
		List<String[]> arrayList = null;
		Set<String> parentIdList = new LinkedHashSet<String>();
		// Only a ClassCastException raised while reading parameters or converting rows goes to the
		// callback; other exceptions leave handleCommand.
		try {
			controllerId = command.stringParameter(CONTROLLER_ID);
			List list = (List) command.getParameter(ARRAY_LIST);
			// Missing or empty input, or rows that convert to nothing, end with success and leave
			// the view untouched.
			if (list == null || list.isEmpty()) {
				callback.call(new CommandResult("success"));
				return;
			}
			// dataFormat also adds each row's first element to parentIdList.
			arrayList = dataFormat(list, parentIdList);
			if (arrayList == null || arrayList.isEmpty()) {
				callback.call(new CommandResult("success"));
				return;
			}
			showId = "true".equals(command.getParameter(SHOWID));
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		final Object target;
		// A null or empty controllerId makes the domain panel itself the target.
		if (controllerId == null || controllerId.length() == 0) {
			target = domainPanel;
		} else {
			target = domainPanel.findControllerById(controllerId).getView();
		}

		if (target == null) {
			callback.handleException(new Exception("无法找到组件：" + controllerId));
			return;
		}
		// Copies into final locals so the anonymous Runnables below can capture them.
		final List<String[]> innerList = arrayList;
		final boolean innnerFlag = showId;
		if (target instanceof DrawerView) {

			domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					DrawerView drawerView = (DrawerView) target;
					// A model without "showLeafId" counts as false.
					Boolean isShowLeafId = drawerView.getController().getModel().getValue("showLeafId") != null ?((Boolean) drawerView.getController().getModel().getValue("showLeafId")) :false;
				
					// handleShowId rewrites names inside innerList's arrays, so the rows keep the
					// prefixed names after this call.
					drawerView.setContents(convertToList(handleShowId(innerList, innnerFlag,isShowLeafId)));
					callback.call(new CommandResult("success"));
					return;
				}
			});

		} else if (target instanceof FlatTreeView) {
			domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					FlatTreeView flatTreeView = (FlatTreeView) target;
					Boolean isShowLeafId = flatTreeView.getController().getModel().getValue("showLeafId") != null ?((Boolean) flatTreeView.getController().getModel().getValue("showLeafId")) :false;
				
					flatTreeView.setContents(convertToList(handleShowId(innerList, innnerFlag,isShowLeafId)));
					callback.call(new CommandResult("success"));
					return;
				}
			});
		} else {
			callback.handleException(new Exception(
					"组件类型错误,current:" + target.getClass().getName() + ",expected:" + DrawerView.class.getName()));
			return;
		}

	}

	/**
	 * Object-array rows are copied element by element with toString, keeping nulls. List rows use
	 * toArray(new String[0]), so their elements must already be Strings. Any other row type throws
	 * ClassCastException, which handleCommand passes to the callback. An empty row throws at index
	 * 0.
	 */
	private List<String[]> dataFormat(List list, Set<String> parentIdList) {
		List<String[]> result = new ArrayList<String[]>();
		for (int i = 0; i < list.size(); i++) {
			if (!(list.get(i) instanceof List)) {
				Object[] objArr = (Object[]) list.get(i);
				String[] arrStr = new String[objArr.length];
				for (int j = 0; j < objArr.length; j++) {
					if (objArr[j] != null) {
						arrStr[j] = objArr[j].toString();
					} else {
						arrStr[j] = null;
					}
				}
				parentIdList.add(arrStr[0]);
				result.add(arrStr);
			} else {
				List temp = (List) list.get(i);
				String[] arrStr = (String[]) temp.toArray(new String[0]);
				parentIdList.add(arrStr[0]);
				result.add(arrStr);
			}
		}
		return result;
	}

	/**
	 * The root is an Object[5] whose slot 4 holds the top-level nodes. A row is top level when its
	 * parent id is null, blank, or not the id of any row. Each node keeps its label in slot 0 and
	 * its parent in slot 3, and buildTree attaches its children. Example with showId: rows
	 * {1,A,null} and {2,B,1} give root, then "1-A", then "2-B".
	 */
	private Object[] initTreeData(List<String[]> arrays, Set<String> parentIdList, boolean showId) {
		List<Object[]> parentList = new ArrayList<Object[]>();
		String[] current = null;
		// 根节点
		int size = arrays.size();
		Object[] root = new Object[5];
		Object[] parent = null;
		for (int i = 0; i < size; i++) {
			current = arrays.get(i);
			String currentId = current[0];// 获取根ID
			// 获取根ID对应的父ID
			String parentId = current[2];
			if (parentId == null || "".equals(parentId.trim()) || !parentIdList.contains(parentId)) {
				parent = new Object[5];
				if (showId) {
					String prefix = "null";
					if (current[0] != null) {
						prefix = current[0];
					}
					if (current[1] == null) {
						current[1] = "null";
					}
					parent[0] = new StringBuilder(String.valueOf(prefix)).append("-").append(current[1]).toString();
				} else {
					if (current[1] == null) {
						current[1] = "null";
					}
					parent[0] = current[1];
				}

				parent[3] = root;
				buildTree(parent, currentId, arrays, showId);
				parentList.add(parent);
			}
		}
		// 设置子节点值
		root[4] = parentList.toArray();
		parentList.clear();
		return root;
	}

	/**
	 * Scans every row for those whose parent id equals currentId and recurses into each match, so
	 * each level rescans the whole list. Under showId, null id and name cells are replaced in the
	 * row itself by the string "null". Five-column rows also get slot 2 set to a CSV of id, name
	 * and column 4. A node that gains a child has its own slot 2 cleared, so only leaves keep the
	 * CSV. Exceptions are logged, and the children found so far are still attached. Slot 4 is set
	 * only when a child exists.
	 */
	private void buildTree(Object[] parent, String currentId, List<String[]> arrays, boolean showId) {
		List<Object[]> children = new ArrayList<Object[]>();
		String[] current = null;
		try {
			int size = arrays.size();
			for (int i = 0; i < size; i++) {
				current = arrays.get(i);
				String parentId = current[2];// 获取上一级ID
				if (parentId != null && parentId.equals(currentId)) {
					Object[] child = new Object[5];
					if (showId) {
						String prefix = "null";
						if (current[0] != null) {
							prefix = current[0];
						} else {
							current[0] = "null";
						}
						if (current[1] == null) {
							current[1] = "null";
						}
						// 支持含多个参数的树
						if (current.length == 5) {
							if (current[4] == null) {
								current[4] = "null";
							}
							child[2] = CsvUtil.stringArrayToCsv(new String[] { current[0], current[1], current[4] });
						}
						parent[2] = null;
						child[0] = new StringBuilder(String.valueOf(prefix)).append("-").append(current[1]).toString();
					} else {
						if (current[1] == null) {
							current[1] = "null";
						}
						child[0] = current[1];
					}
					child[3] = parent;
					String childCurrentId = current[0];
					children.add(child);
					buildTree(child, childCurrentId, arrays, showId);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		if (!children.isEmpty()) {
			parent[4] = children.toArray(new Object[0]);
		}
	}

	/**
	 * 显示编号时在名称前加上编号，isShowLeafId为true时仅叶子节点加编号
	 */
	private List<String[]> handleShowId(List<String[]> arrayList, Boolean showId, Boolean isShowLeafId) {
		Set<String> parentIdList = new LinkedHashSet<String>();
		// Leaf mode: the set holds every row's parent id. The inner loop counts to the set's size
		// only when the row's id matches none, so only such leaf rows get the prefix. Example:
		// rows {1,A,null} and {2,B,1} give the set {null,1}, so only B becomes "2-B". A null id
		// throws at equals.
		if (showId && isShowLeafId) {

			for (String[] item : arrayList) {
				parentIdList.add(item[2]);
			}

			int i;
			for (String[] item : arrayList) {
				i = 0;
				for (String pId : parentIdList) {
					if (item[0].equals(pId)) {
						break;
					}
					i++;
				}
				if (i == parentIdList.size()) {
					item[1] = new StringBuilder(String.valueOf(item[0])).append("-").append(item[1]).toString();
				}
			}
		}

		// Every row's name is prefixed, and String.valueOf writes a null id as "null". With showId
		// false, the list comes back unchanged.
		if (showId && !isShowLeafId) {
			for (String[] item : arrayList) {
				item[1] = new StringBuilder(String.valueOf(item[0])).append("-").append(item[1]).toString();
			}
			return arrayList;
		}

		return arrayList;
	}

	private List<List<String>> convertToList(List<String[]> arrayList) {
		List<List<String>> convertData = new ArrayList<List<String>>();
		// Arrays.asList wraps each array without copying, so each list shares storage with its
		// row.
		for (String[] item : arrayList) {
			convertData.add(Arrays.asList(item));
		}
		return convertData;
	}
}
