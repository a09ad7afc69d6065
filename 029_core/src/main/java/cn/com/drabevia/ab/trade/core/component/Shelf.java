/*
 * Keeps a tree of shelf nodes as one nested Object[] property, "shelf_root_node", on the trade.
 * Each node array holds text, image and value in slots 0–2, a link to its parent in slot 3 and its
 * child array in slot 4. Changes are sent as add, remove or replace deltas, and reads wrap child
 * arrays in ShelfCategory objects. The selected node is kept separately as a path string in
 * "selected_node_path".
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.util.ArrayList;
import java.util.List;

/** 书架组件。 */
public class Shelf extends Component {

    public Shelf(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 加入一级节点（分类）。
     */
    public ShelfCategory addChild(int index, String text, String image, String value) {
        // The empty path targets the root, so the new node becomes a top-level category.
        IDelta delta = new TreeNodeAddDelta(getName(), "shelf_root_node", "", index, text, image, value);
        trade.delta(delta);
        // With index -1 this returns the last child, so the three-argument overload gets back the
        // node it appended.
        return getChild(index);
    }

    /**
     * 在末尾加入一级节点（分类）。
     */
    public ShelfCategory addChild(String text, String image, String value) {
        return addChild(-1, text, image, value);
    }

    public ShelfCategory getChild(int index) {
        Object[] children = getRootNodeObject();
        Object[] childrenObjs = (Object[]) children[4];
        if (childrenObjs == null || childrenObjs.length == 0) {
            return null;
        }
        // A negative index selects the last child, so -1 on three children gives index 2. An index
        // past the end returns null instead of throwing.
        if (index < 0) {
            index = childrenObjs.length - 1;
        }
        if (index >= childrenObjs.length) {
            return null;
        }
        return new ShelfCategory(this, (Object[]) childrenObjs[index]);
    }

    public ShelfCategory[] getChildren() {
        List<ShelfCategory> shelfListList = new ArrayList<ShelfCategory>();
        Object[] children = getRootNodeObject();
        Object[] childrenObjects = (Object[]) children[4];
        // A root reset by clear has a null child slot, and that is reported as no categories.
        if (childrenObjects == null) {
            return new ShelfCategory[0];
        }
        for (int i = 0; i < childrenObjects.length; i++) {
            shelfListList.add(new ShelfCategory(this, (Object[]) childrenObjects[i]));
        }
        return shelfListList.toArray(new ShelfCategory[shelfListList.size()]);
    }

    /** 根据路径查找节点TreeNode */
    private Object[] getNodeObject(String path) {
        return TreeNodeDeltaFactory.getTreeNodeByPath(getRootNodeObject(), path);
    }

    public Object[] getRootNodeObject() {
        Object[] rootNodeObj = (Object[]) trade.getProperty(name, "shelf_root_node");
        // On first access the root is created with an empty child array and stored through a
        // delta, so later reads can index slot 4.
        if (rootNodeObj == null) {
            // Must be a first access.
            rootNodeObj = new Object[5];
            rootNodeObj[4] = new Object[0];
            trade.delta(new TreeNodeDelta(name, "shelf_root_node", rootNodeObj));
        }
        return rootNodeObj;
    }

    /** 清空这个组件，同时清除选中的路径。 */
    public void clear() {
        trade.delta(new StringDelta(name, "selected_node_path", ""));
        // Every slot of the replacement root is null, including the child array, and getChild and
        // getChildren both treat that as empty. The selection is cleared first so it does not name
        // a node in the discarded tree.
        trade.delta(new TreeNodeDelta(name, "shelf_root_node", new Object[5]));
    }

    /** 返回被选中的具体的项目。未选中或路径不足两级时返回null. */
    public ShelfCategoryEntry getSelectedEntry() {
        String path = getSelectedEntryPath();
        if (path == null || path.length() == 0) {
            return null;
        }
        // A path with fewer than two "/"-separated segments selects no entry. For example, "a"
        // gives null, while "a/b" is looked up.
        if (path.split("/").length < 2) {
            return null;
        }
        Object[] entryObject = getNodeObject(path);
        if (entryObject == null) {
            return null;
        }
        return new ShelfCategoryEntry(this, entryObject);
    }

    /** 返回被选中的路径，未选中时返回null。 */
    public String getSelectedEntryPath() {
        String nodePath = (String) trade.getProperty(name, "selected_node_path");
        // clear stores an empty string, and it is reported here as null, so callers need only one
        // check.
        if (nodePath != null && nodePath.length() == 0) {
            nodePath = null;
        }
        return nodePath;
    }

    /**
     * 设置选中的书架路径。为null时不做处理。
     */
    public void setSelectedEntryPath(String path) {
        // Passing null keeps the previous selection. An empty string clears it, as
        // getSelectedEntryPath reports it as null.
        if (path != null) {
            trade.delta(new StringDelta(name, "selected_node_path", path));
        }
    }

}
