/*
 * Wraps a node below a shelf category at any depth. It offers the same field reads, child lookup
 * and add/remove deltas as ShelfCategory, and also moves upward through the tree. Upward moves
 * follow slot 3 of each node array. Depth is measured by splitting the node's path on "/", and
 * adding a child is refused once this node's path reaches ten segments.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;
import cn.com.drabevia.ab.trade.core.exception.ChildDepthException;

import java.util.ArrayList;
import java.util.List;

/** 书架分类项目。 */
public class ShelfCategoryEntry {

    private Shelf shelf;

    private Object[] nodeObject;

    ShelfCategoryEntry(Shelf shelf, Object[] nodeObject) {
        this.shelf = shelf;
        this.nodeObject = nodeObject;
    }

    /** 为这个分类项目加入一个(儿子)分类项目。 */
    public ShelfCategoryEntry addChild(int index, String text, String image, String value) throws ChildDepthException {
        // The check uses this node's own path. At ten or more segments a ChildDepthException is
        // thrown before any delta is sent, so the shelf is left unchanged.
        if (getPath().split("/").length >= 10) {
            throw new ChildDepthException("架子节点层数超过最大限制");
        }
        IDelta delta = new TreeNodeAddDelta(shelf.getName(), "shelf_root_node", getPath(), index, text, image, value);
        shelf.getTrade().delta(delta);
        return getChild(index);
    }

    /** 为这个分类项目在末尾加入一个(儿子)分类项目。 */
    public ShelfCategoryEntry addChild(String text, String image, String value) throws ChildDepthException {
        return addChild(-1, text, image, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShelfCategoryEntry) {
            // Equality compares the wrapped array by identity, and hashCode below uses the same
            // array's identity hash.
            if (this.nodeObject == ((ShelfCategoryEntry) obj).nodeObject) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * The returned child is rejected when its path splits into more than 10 "/" segments; addChild
     * makes the same check on its parent before it adds the node.
     */
    public ShelfCategoryEntry getChild(int index) throws ChildDepthException {
        Object[] childrenObjs = (Object[]) nodeObject[4];
        if (childrenObjs == null || childrenObjs.length == 0) {
            return null;
        }
        // A negative index picks the last child, so -1 with four children gives index 3. An index
        // past the end gives null.
        if (index < 0) {
            index = childrenObjs.length - 1;
        }
        if (index >= childrenObjs.length) {
            return null;
        }
        ShelfCategoryEntry sce = new ShelfCategoryEntry(shelf, (Object[]) childrenObjs[index]);
        // When the path is null, the depth check is skipped instead of calling split on it.
        if (sce.getPath() != null && sce.getPath().split("/").length > 10) {
            throw new ChildDepthException("架子节点层数超过最大限制");
        }
        return sce;
    }

    public ShelfCategoryEntry[] getChildren() {
        List<ShelfCategoryEntry> entriesList = new ArrayList<ShelfCategoryEntry>();
        Object[] childrenObjects = (Object[]) nodeObject[4];
        if (childrenObjects == null) {
            return new ShelfCategoryEntry[0];
        }
        for (int i = 0; i < childrenObjects.length; i++) {
            // Unlike getChild, this builds wrappers without the depth check, so it never throws
            // ChildDepthException.
            entriesList.add(new ShelfCategoryEntry(shelf, (Object[]) childrenObjects[i]));
        }
        return entriesList.toArray(new ShelfCategoryEntry[entriesList.size()]);
    }

    public String getImage() {
        return (String) nodeObject[1];
    }

    /** 取得此分类项目所属的分类。 */
    public ShelfCategory getCategory() {
        ShelfCategoryEntry walker = this;
        // Each step climbs one parent entry until getParentEntry returns null. Slot 3 of the
        // topmost entry then holds the category node.
        while (walker.getParentEntry() != null) {
            walker = walker.getParentEntry();
        }
        return new ShelfCategory(shelf, (Object[]) walker.nodeObject[3]);
    }

    /** 取得此分类项目的父项目。父节点为分类时返回null。 */
    public ShelfCategoryEntry getParentEntry() {
        int depth = getPath().split("/").length;
        // A path of three or fewer segments means the parent is the category rather than an entry,
        // so null is returned. With four segments, the node in slot 3 is wrapped and returned.
        if (depth <= 3) {
            return null;
        }
        // A parent slot that holds no node array also returns null, which ends getCategory's
        // upward walk.
        if (!(nodeObject[3] instanceof Object[])) {
            return null;
        }
        Object[] parentNode = (Object[]) nodeObject[3];
        return new ShelfCategoryEntry(shelf, parentNode);
    }

    public String getPath() {
        return TreeNodeDeltaFactory.getPath(nodeObject);
    }

    public Shelf getRoot() {
        return shelf;
    }

    public String getText() {
        return (String) nodeObject[0];
    }

    public String getValue() {
        return (String) nodeObject[2];
    }

    @Override
    public int hashCode() {
        return nodeObject.hashCode();
    }

    /** 从书架移除这个分类项目。 */
    public void remove() {
        IDelta delta = new TreeNodeRemoveDelta(shelf.getName(), "shelf_root_node", getPath());
        shelf.getTrade().delta(delta);
    }

}
