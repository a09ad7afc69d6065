/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import cn.com.drabevia.adore.widget.Container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A tree of TreeItem: items found by id, the selected item, checked and expanded items. */
public class Tree extends Container {
	private final List<TreeItem> topItems = new ArrayList<TreeItem>();
	private TreeItem selectedItem;
	private boolean viewCheckbox;

	public Tree(Container parent, int style) {
		super(parent, style);
	}

	List<TreeItem> topItems() {
		return topItems;
	}

	private List<TreeItem> items() {
		List<TreeItem> items = new ArrayList<TreeItem>();
		for (TreeItem item : topItems) items.addAll(item.subtree());
		return items;
	}

	private static List<List<String>> infos(List<TreeItem> items) {
		List<List<String>> infos = new ArrayList<List<String>>();
		for (TreeItem item : items) infos.add(item.getNodeInfo());
		return infos;
	}

	private static List<String> ids(List<TreeItem> items) {
		List<String> ids = new ArrayList<String>();
		for (TreeItem item : items) ids.add(item.getTreeItemId());
		return ids;
	}

	/** A top item. */
	public void addItem(Tree tree, String id, String text, String code, String value, boolean isLeaf) {
		topItems.add(new TreeItem(this, null, id, text, code, value));
	}

	/** A child of parentItem (a top item when it is null). */
	public void addItem(TreeItem parentItem, String id, String text, String code, String value, boolean isLeaf) {
		if (parentItem == null) {
			addItem(this, id, text, code, value, isLeaf);
			return;
		}
		parentItem.children.add(new TreeItem(this, parentItem, id, text, code, value));
	}

	/** Builds the items from the model's children; a node's type is its item's code. */
	public void bindData(TreeDataModel model) {
		clear();
		bind(null, model);
	}

	private void bind(TreeItem parentItem, TreeDataModel model) {
		for (TreeDataModel child : model.getChildren()) {
			addItem(parentItem, child.getId(), child.getText(), child.getType(), child.getValue(), child.getChildren().isEmpty());
			List<TreeItem> siblings = parentItem == null ? topItems : parentItem.children;
			bind(siblings.get(siblings.size() - 1), child);
		}
	}

	/** Builds the items from the root's children. */
	public void bindData(TreecaseItems root) {
		clear();
		bind(null, root);
	}

	private void bind(TreeItem parentItem, TreecaseItems node) {
		for (TreecaseItems child : node.getChildren()) {
			addItem(parentItem, child.getId(), child.getText(), child.getCode(), child.getValue(), child.isLeaf());
			List<TreeItem> siblings = parentItem == null ? topItems : parentItem.children;
			bind(siblings.get(siblings.size() - 1), child);
		}
	}

	/** Removes every item. */
	public void clear() {
		for (TreeItem item : items()) item.dispose();
		topItems.clear();
		selectedItem = null;
	}

	public TreeItem findTreeItemByTreeItemId(String id) {
		for (TreeItem item : items()) {
			if (item.getTreeItemId() != null && item.getTreeItemId().equals(id)) return item;
		}
		return null;
	}

	/** The item ids of the node ids (null where there is no such item). */
	public List<String> generateId(List<String> nodeIds) {
		List<String> ids = new ArrayList<String>();
		for (String nodeId : nodeIds) {
			TreeItem item = findTreeItemByTreeItemId(nodeId);
			ids.add(item == null ? null : item.getTreeItemId());
		}
		return ids;
	}

	public TreeItem getSelectedTreeItem() {
		return selectedItem;
	}

	/** Checks (true) or unchecks the items by id. */
	public void setCheckBoxState(Map<String, Object> states) {
		for (Map.Entry<String, Object> e : states.entrySet()) {
			TreeItem item = findTreeItemByTreeItemId(e.getKey());
			if (item != null) item.setCheckboxState(Boolean.TRUE.equals(e.getValue()));
		}
	}

	private List<TreeItem> filter(Boolean leaf, boolean checkedOnly) {
		List<TreeItem> found = new ArrayList<TreeItem>();
		for (TreeItem item : items()) {
			if ((leaf == null || leaf != item.hasChild()) && (!checkedOnly || item.isCheckboxState())) found.add(item);
		}
		return found;
	}

	public List<List<String>> getAllTreeInfo() {
		return infos(items());
	}

	public List<List<String>> getCheckedNodeInfo() {
		return infos(filter(null, true));
	}

	public List<List<String>> getCheckedLeafNodeInfo() {
		return infos(filter(true, true));
	}

	public List<List<String>> getTreeLeafNodeInfo() {
		return infos(filter(true, false));
	}

	public List<List<String>> getTreeNonLeafNodeInfo() {
		return infos(filter(false, false));
	}

	public List<String> getAllCheckedNodeTreeItemIds() {
		return ids(filter(null, true));
	}

	public List<String> getCheckedLeafNodeTreeItemIds() {
		return ids(filter(true, true));
	}

	public List<String> getCheckedNonLeafNodeTreeItemIds() {
		return ids(filter(false, true));
	}

	public List<List<String>> getNodeFirstLevelChildrenInfo(String id) {
		TreeItem item = findTreeItemByTreeItemId(id);
		return item == null ? new ArrayList<List<String>>() : infos(item.children);
	}

	/** Appends the infos of every item below the given one. */
	public void getTreeItemChildrenInfo(TreeItem item, List<List<String>> infos) {
		for (TreeItem child : item.children) {
			infos.add(child.getNodeInfo());
			getTreeItemChildrenInfo(child, infos);
		}
	}

	/** Removes the item and the items below it; returns their infos. */
	public List<List> removeNode(TreeItem item) {
		List<List> removed = new ArrayList<List>();
		for (TreeItem i : item.subtree()) {
			removed.add(i.getNodeInfo());
			if (i == selectedItem) selectedItem = null;
			i.dispose();
		}
		(item.parentItem == null ? topItems : item.parentItem.children).remove(item);
		return removed;
	}

	/** Removes the items with that text; without all, only those with no children. */
	public void removeItem(String text, boolean all) {
		for (TreeItem item : items()) {
			if (text != null && text.equals(item.getText()) && !item.isDisposed() && (all || !item.hasChild())) removeNode(item);
		}
	}

	/** Renames the items with the old text. */
	public void updateItem(String oldText, String newText) {
		for (TreeItem item : items()) {
			if (oldText != null && oldText.equals(item.getText())) item.setText(newText);
		}
	}

	/** Moves the item below the target item. */
	public void moveNode(String nodeId, String targetNodeId) {
		TreeItem item = findTreeItemByTreeItemId(nodeId);
		TreeItem target = findTreeItemByTreeItemId(targetNodeId);
		if (item == null || target == null || item.subtree().contains(target)) return;
		(item.parentItem == null ? topItems : item.parentItem.children).remove(item);
		item.parentItem = target;
		target.children.add(item);
	}

	/** Moves the item to a position among its siblings (1 is the first). */
	public void changeLeafLocation(String nodeId, String location) {
		TreeItem item = findTreeItemByTreeItemId(nodeId);
		if (item == null) return;
		List<TreeItem> siblings = item.parentItem == null ? topItems : item.parentItem.children;
		siblings.remove(item);
		siblings.add(Math.max(0, Math.min(Integer.parseInt(location.trim()) - 1, siblings.size())), item);
	}

	public void expandAll() {
		for (TreeItem item : items()) item.expanded = true;
	}

	/** Expands the item and every item below it. */
	public void expandAllById(String id) {
		TreeItem item = findTreeItemByTreeItemId(id);
		if (item == null) return;
		for (TreeItem i : item.subtree()) i.expanded = true;
	}

	/** Expands the item and the items above it. */
	public void expandById(String id) {
		for (TreeItem i = findTreeItemByTreeItemId(id); i != null; i = i.parentItem) i.expanded = true;
	}

	/** Expands the items above the level (1: the top items). */
	public void expandToLevel(int level) {
		for (TreeItem item : items()) {
			int depth = 1;
			for (TreeItem p = item.parentItem; p != null; p = p.parentItem) depth++;
			item.expanded = depth < level;
		}
	}

	/** Paths are worked out from the items' positions when asked: nothing to refresh. */
	public void refreshPath() {
	}

	/** Laid out at least once. */
	public boolean isLayout() {
		return getLayoutCount() > 0;
	}

	public void layoutAndExecJs() {
		layout();
	}

	public void viewCheckbox(boolean show) {
		this.viewCheckbox = show;
	}
}
