/*
 * Wraps one top-level node array of a Shelf. Its getters read the array's slots directly, and it
 * sends add and remove deltas for the shelf's "shelf_root_node" property, addressed by this node's
 * path.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;

import java.util.ArrayList;
import java.util.List;

/** 书架分类。 */
public class ShelfCategory {

    private Shelf shelf;

    private Object[] nodeObject;

    ShelfCategory(Shelf shelf, Object[] nodeObject) {
        this.shelf = shelf;
        this.nodeObject = nodeObject;
    }

    /** 为这个分类加入一个分类项目。 */
    public ShelfCategoryEntry addChild(int index, String text, String image, String value) {
        // The delta goes in at this category's own path. The child is then looked up by the same
        // index, where -1 means the last child.
        IDelta delta = new TreeNodeAddDelta(shelf.getName(), "shelf_root_node", getPath(), index, text, image, value);
        shelf.getTrade().delta(delta);
        return getChild(index);
    }

    /** 为这个分类在末尾加入一个分类项目。 */
    public ShelfCategoryEntry addChild(String text, String image, String value) {
        return addChild(-1, text, image, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShelfCategory) {
            // Equality is by identity of the wrapped array, so two wrappers built for the same
            // node are equal. hashCode uses the array's identity hash, which keeps the two
            // consistent.
            if (this.nodeObject == ((ShelfCategory) obj).nodeObject) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    public ShelfCategoryEntry getChild(int index) {
        Object[] childrenObjs = (Object[]) nodeObject[4];
        if (childrenObjs == null || childrenObjs.length == 0) {
            return null;
        }
        // Indexing works as in Shelf.getChild: a negative index means the last child, and an index
        // past the end gives null.
        if (index < 0) {
            index = childrenObjs.length - 1;
        }
        if (index >= childrenObjs.length) {
            return null;
        }
        return new ShelfCategoryEntry(shelf, (Object[]) childrenObjs[index]);
    }

    public ShelfCategoryEntry[] getChildren() {
        List<ShelfCategoryEntry> entriesList = new ArrayList<ShelfCategoryEntry>();
        Object[] childrenObjects = (Object[]) nodeObject[4];
        if (childrenObjects == null) {
            return new ShelfCategoryEntry[0];
        }
        for (int i = 0; i < childrenObjects.length; i++) {
            entriesList.add(new ShelfCategoryEntry(shelf, (Object[]) childrenObjects[i]));
        }
        return entriesList.toArray(new ShelfCategoryEntry[entriesList.size()]);
    }

    public String getImage() {
        return (String) nodeObject[1];
    }

    public Shelf getParent() {
        return shelf;
    }

    /**
     * TreeNodeDeltaFactory computes the path from the node array. addChild and remove pass this
     * path to their deltas.
     */
    public String getPath() {
        return TreeNodeDeltaFactory.getPath(nodeObject);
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

    /** 移除这个分类。 */
    public void remove() {
        // The node is removed by its path within the same "shelf_root_node" property that addChild
        // writes to.
        IDelta delta = new TreeNodeRemoveDelta(shelf.getName(), "shelf_root_node", getPath());
        shelf.getTrade().delta(delta);
    }
}
