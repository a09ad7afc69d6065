/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of ZTreeNode below an invisible root: nodes found by id, path or name, checked and
 * selected nodes, expanded nodes, css classes and styles by node id.
 */
public class ZTree extends Widget {
	private ZTreeNode root = new ZTreeNode("0", null, null, null, null);
	private final List<ZTreeNode> selected = new ArrayList<ZTreeNode>();
	private final Map<String, Set<String>> nodeClasses = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> nodeStyles = new HashMap<String, Map<String, String>>();
	private int nextUid;
	private boolean showCheckBox;
	private boolean dragDrop;
	private boolean multiSelected;

	public ZTree(Container parent, int style) {
		super(parent, style);
	}

	public ZTreeNode getRoot() {
		return root;
	}

	private ZTreeNode add(ZTreeNode parent, String id, String name, String code, String value) {
		ZTreeNode node = new ZTreeNode(String.valueOf(++nextUid), id, name, code, value);
		node.parent = parent;
		parent.children.add(node);
		return node;
	}

	private List<ZTreeNode> nodes() {
		List<ZTreeNode> nodes = root.subtree();
		nodes.remove(0);
		return nodes;
	}

	private static List<List<String>> infos(List<ZTreeNode> nodes) {
		List<List<String>> infos = new ArrayList<List<String>>();
		for (ZTreeNode node : nodes) infos.add(node.getTreeNodeInfo());
		return infos;
	}

	public void clear() {
		root = new ZTreeNode("0", null, null, null, null);
		selected.clear();
		nodeClasses.clear();
		nodeStyles.clear();
	}

	/** Builds the tree from maps with "id", "pId", "name", "code", "value". */
	@SuppressWarnings("rawtypes")
	public void initTree(List maps, boolean showId) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Object o : maps) {
			Map map = (Map) o;
			List<String> row = new ArrayList<String>();
			for (String key : new String[] { "id", "pId", "name", "code", "value" }) {
				row.add(map.get(key) == null ? null : String.valueOf(map.get(key)));
			}
			rows.add(row);
		}
		Set<String> parentIds = new LinkedHashSet<String>();
		initTree(ZTreeUtil.initTreeData(ZTreeUtil.dataFormat(rows, parentIds), showId, parentIds), showId);
	}

	/** Builds the tree from nested nodes (see ZTreeUtil). */
	public void initTree(Object nodes, boolean showId) {
		clear();
		state.put("showId", showId);
		addNested(root, (Object[]) nodes);
	}

	/** Builds the tree from a TreeDataModel: its children are the top nodes. */
	public void initTree(TreeDataModel model, boolean showId) {
		clear();
		state.put("showId", showId);
		addModel(root, model);
	}

	private void addModel(ZTreeNode parent, TreeDataModel model) {
		for (TreeDataModel child : model.getChildren()) {
			addModel(add(parent, child.getId(), child.getText(), child.getType(), child.getValue()), child);
		}
	}

	private void addNested(ZTreeNode parent, Object[] nodes) {
		if (nodes == null) return;
		for (Object o : nodes) {
			Object[] n = (Object[]) o;
			ZTreeNode node = add(parent, (String) n[0], (String) n[1], (String) n[2], (String) n[3]);
			addNested(node, (Object[]) n[5]);
		}
	}

	/** Adds nested nodes below the node of targetNodeId (the top when it is not found). */
	public void addTreeItems(Object nodes, boolean showId, String targetNodeId) {
		ZTreeNode target = getTreeNodeById(targetNodeId);
		addNested(target != null ? target : root, (Object[]) nodes);
	}

	/** Adds a child below the first selected node (the top when none is selected). */
	public void addChildTreeNode(String id, String name, String code, String value) {
		add(selected.isEmpty() ? root : selected.get(0), id, name, code, value);
	}

	public void addChildTreeNode(String targetId, String id, String name, String code, String value) {
		ZTreeNode target = getTreeNodeById(targetId);
		if (target != null) add(target, id, name, code, value);
	}

	public void addChildTreeNodeToRoot(String id, String name, String code, String value) {
		add(root, id, name, code, value);
	}

	public ZTreeNode getTreeNodeById(String id) {
		for (ZTreeNode node : nodes()) {
			if (node.getId() != null && node.getId().equals(id)) return node;
		}
		return null;
	}

	public ZTreeNode getTreeNodeByPath(String path) {
		for (ZTreeNode node : nodes()) {
			if (node.getPath().equals(path)) return node;
		}
		return null;
	}

	public List<ZTreeNode> getTreeNodeByText(String text) {
		List<ZTreeNode> found = new ArrayList<ZTreeNode>();
		for (ZTreeNode node : nodes()) {
			if (node.getName() != null && node.getName().equals(text)) found.add(node);
		}
		return found;
	}

	/** Replaces the name, code and value of the node with the same id. */
	public void updateTreeNodeInfo(ZTreeNode changed) {
		ZTreeNode node = getTreeNodeById(changed.getId());
		if (node != null && node != changed) {
			node.setName(changed.getName());
			node.setCode(changed.getCode());
			node.setValue(changed.getValue());
		}
	}

	/** Moves the node with that uid to position among its siblings. */
	public void changeTreeNodeIndex(String uid, int position) {
		for (ZTreeNode node : nodes()) {
			if (node.getUid().equals(uid)) {
				List<ZTreeNode> siblings = node.parent.children;
				siblings.remove(node);
				siblings.add(Math.max(0, Math.min(position, siblings.size())), node);
				return;
			}
		}
	}

	/** Moves the node below the target node (the top when the target is not found). */
	public void moveTreeNode(String targetNodeId, String nodeId) {
		ZTreeNode node = getTreeNodeById(nodeId);
		if (node == null) return;
		ZTreeNode target = getTreeNodeById(targetNodeId);
		if (target == null) target = root;
		if (node.subtree().contains(target)) return;
		node.parent.children.remove(node);
		node.parent = target;
		target.children.add(node);
	}

	private List<List<String>> remove(List<ZTreeNode> nodes, boolean onlyLeaf) {
		List<ZTreeNode> removed = new ArrayList<ZTreeNode>();
		for (ZTreeNode node : nodes) {
			if (node.parent == null || (onlyLeaf && !node.isLeaf())) continue;
			node.parent.children.remove(node);
			removed.addAll(node.subtree());
		}
		selected.removeAll(removed);
		return infos(removed);
	}

	private static List<ZTreeNode> one(ZTreeNode node) {
		List<ZTreeNode> nodes = new ArrayList<ZTreeNode>();
		if (node != null) nodes.add(node);
		return nodes;
	}

	public List<List<String>> removeTreeNodeById(String id) {
		return removeTreeNodeById(id, false);
	}

	public List<List<String>> removeTreeNodeById(String id, boolean onlyLeaf) {
		return remove(one(getTreeNodeById(id)), onlyLeaf);
	}

	public List<List<String>> removeTreeNodeByName(String name) {
		return removeTreeNodeByName(name, false);
	}

	public List<List<String>> removeTreeNodeByName(String name, boolean onlyLeaf) {
		return remove(getTreeNodeByText(name), onlyLeaf);
	}

	public List<List<String>> removeTreeNodeByText(String text) {
		return removeTreeNodeByText(text, false);
	}

	public List<List<String>> removeTreeNodeByText(String text, boolean onlyLeaf) {
		return remove(getTreeNodeByText(text), onlyLeaf);
	}

	public List<List<String>> removeChildrenTreeNodeById(String id) {
		ZTreeNode node = getTreeNodeById(id);
		return node == null ? new ArrayList<List<String>>() : remove(new ArrayList<ZTreeNode>(node.children), false);
	}

	public List<List<String>> removeChildrenTreeNodeByName(String name) {
		List<ZTreeNode> children = new ArrayList<ZTreeNode>();
		for (ZTreeNode node : getTreeNodeByText(name)) children.addAll(node.children);
		return remove(children, false);
	}

	public List<List<String>> removeSelectedTreeNode() {
		return remove(new ArrayList<ZTreeNode>(selected), false);
	}

	public List<List<String>> removeSelectedTreeNodeChildren() {
		List<ZTreeNode> children = new ArrayList<ZTreeNode>();
		for (ZTreeNode node : selected) children.addAll(node.children);
		return remove(children, false);
	}

	public ZTreeNode getSelectedTreeNode() {
		return selected.isEmpty() ? null : selected.get(0);
	}

	public List<ZTreeNode> getSelectedTreeNodes() {
		return new ArrayList<ZTreeNode>(selected);
	}

	/** Selects the node (alone, unless appending); silent only keeps the view from scrolling. */
	public void setTreeNodeSelect(String id, boolean select) {
		setTreeNodeSelect(id, select, false);
	}

	public void setTreeNodeSelect(String id, boolean select, boolean silent) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		setTreeNodeSelect(ids, select, silent);
	}

	public void setTreeNodeSelect(List<String> ids, boolean select) {
		setTreeNodeSelect(ids, select, false);
	}

	public void setTreeNodeSelect(List<String> ids, boolean select, boolean silent) {
		selected.clear();
		appendTreeNodeSelect(ids, select, silent);
	}

	public void appendTreeNodeSelect(List<String> ids, boolean select, boolean silent) {
		for (String id : ids) {
			ZTreeNode node = getTreeNodeById(id);
			if (node == null) continue;
			selected.remove(node);
			if (select) selected.add(node);
		}
	}

	/** Checks or unchecks the nodes; with related checking on, their subtrees too. */
	public void setTreeNodeCheck(List<String> ids, boolean checked) {
		for (String id : ids) setTreeNodeCheck(id, checked);
	}

	public void setTreeNodeCheck(String id, boolean checked) {
		ZTreeNode node = getTreeNodeById(id);
		if (node == null) return;
		for (ZTreeNode n : state.flag("checkRelative", false) ? node.subtree() : one(node)) {
			n.checked = checked;
		}
	}

	public void setTreeNodeCheckAll(boolean checked) {
		for (ZTreeNode node : nodes()) node.checked = checked;
	}

	private List<ZTreeNode> filter(boolean leafOnly, boolean checkedOnly, boolean checked) {
		List<ZTreeNode> found = new ArrayList<ZTreeNode>();
		for (ZTreeNode node : nodes()) {
			if ((!leafOnly || node.isLeaf()) && (!checkedOnly || node.checked == checked)) found.add(node);
		}
		return found;
	}

	/** The leaves; checkedOnly keeps the checked ones. */
	public List<ZTreeNode> getLeafTreeNode(boolean checkedOnly) {
		return filter(true, checkedOnly, true);
	}

	public List<List<String>> getLeafTreeNodeInfo(boolean checkedOnly) {
		return infos(getLeafTreeNode(checkedOnly));
	}

	/** The leaves whose checked state is checked. */
	public List<ZTreeNode> getLeafTreeNodeIsCheck(boolean checked) {
		return filter(true, true, checked);
	}

	public List<List<String>> getLeafTreeNodeInfoIsCheck(boolean checked) {
		return infos(getLeafTreeNodeIsCheck(checked));
	}

	/** The nodes whose checked state is checked. */
	public List<ZTreeNode> getTreeNodeIsCheck(boolean checked) {
		return filter(false, true, checked);
	}

	public List<List<String>> getTreeNodeInfoIsCheck(boolean checked) {
		return infos(getTreeNodeIsCheck(checked));
	}

	public void expandAllTreeNode(boolean expanded) {
		for (ZTreeNode node : nodes()) node.expanded = expanded;
	}

	public void expandTreeNode(String id, boolean expanded) {
		expandTreeNode(id, expanded, false);
	}

	/** Expands or collapses the node, and with children also every node below it. */
	public void expandTreeNode(String id, boolean expanded, boolean children) {
		ZTreeNode node = getTreeNodeById(id);
		if (node == null) return;
		for (ZTreeNode n : children ? node.subtree() : one(node)) n.expanded = expanded;
	}

	/** Expands or collapses the nodes of a level (0: the top), and with children the nodes below them. */
	public void expandTreeNode(int level, boolean expanded, boolean children) {
		for (ZTreeNode node : nodes()) {
			int depth = 0;
			for (ZTreeNode p = node.parent; p != root; p = p.parent) depth++;
			if (depth == level || (children && depth > level)) node.expanded = expanded;
		}
	}

	public void addNodeClass(List<String> ids, String cssClass) {
		for (String id : ids) nodeClasses.computeIfAbsent(id, k -> new LinkedHashSet<String>()).add(cssClass);
	}

	public void removeNodeClass(List<String> ids, String cssClass) {
		for (String id : ids) {
			Set<String> classes = nodeClasses.get(id);
			if (classes != null) classes.remove(cssClass);
		}
	}

	public void setTreeNodeStyles(List<String> ids, Map<String, String> styles) {
		for (String id : ids) nodeStyles.put(id, styles);
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void showCheckBox(boolean show) {
		this.showCheckBox = show;
	}

	public void toggleShowCheckBox() {
		this.showCheckBox = !showCheckBox;
	}

	public boolean canDragDrop() {
		return dragDrop;
	}

	public void setDragDrop(boolean dragDrop) {
		this.dragDrop = dragDrop;
	}

	/** Several nodes may be selected by the user. */
	public void setMultiSelected(boolean multiSelected) {
		this.multiSelected = multiSelected;
	}

	public void setCheckRelative(boolean relative) {
		state.put("checkRelative", relative);
	}

	public void setDblClickExpand(boolean expand) {
		state.put("dblClickExpand", expand);
	}

	public void setSglClickExpand(boolean expand) {
		state.put("sglClickExpand", expand);
	}

	public void setSgClickChecked(boolean checked) {
		state.put("sgClickChecked", checked);
	}

	public void setDisabledCtrl(boolean disabled) {
		state.put("disabledCtrl", disabled);
	}

	public void setNonLeafNodeIdVisible(boolean visible) {
		state.put("nonLeafNodeIdVisible", visible);
	}

	public void setShowId(Boolean showId) {
		state.put("showId", showId);
	}

	public void setRightClickMenu(List<String> menu) {
		state.put("rightClickMenu", menu);
	}
}
