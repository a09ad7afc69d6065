/*
 * Wraps a node array below a CoolBar top-level group: text, image and value sit in slots 0 to 2,
 * the parent node in slot 3 and the children in slot 4. Additions, removals and updates are sent
 * as path-addressed deltas through the owning bar's trade, and new items are read back from this
 * node's children. getParent climbs one level and uses the path depth to decide whether the parent
 * is a top-level category or another item. Equality follows the identity of the wrapped array.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeModifyDelta;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;

/**
 * CoolBar 具体项目类
 */
public class CoolBarItem {

    /**
     * node object.
     */
    private Object[] nodeObject;

    /**
     * coolbar.
     */
    private CoolBar coolBar;

    /**
     * @param coolBarVal    CoolBar
     * @param nodeObjectVal CoolBar的结点
     */
    CoolBarItem(CoolBar coolBarVal, Object[] nodeObjectVal) {
        // Package-private, so items are only created by classes in this package, which pass the
        // bar and a node array taken from its tree.
        this.coolBar = coolBarVal;
        this.nodeObject = nodeObjectVal;
    }

    /**
     * 增加子节点
     *
     * @param index 位置
     * @param text  提示文字
     * @param image 图片
     * @return CoolBarItem 项目
     */
    public CoolBarItem addChild(int index, String text, String image,
                                String value) {
        // This item's path is the parent path, so the new node becomes its child at index, with -1
        // meaning the end.
        IDelta treeNodeAddDelta = new TreeNodeAddDelta(coolBar.getName(),
                "cool_bar_root_node", getPath(), index, text, image, value);

        coolBar.getTrade().delta(treeNodeAddDelta);

        // Read back from this item's own children slot; a negative index gives the last child.
        return getChild(index);
    }

    /**
     * 增加子节点
     *
     * @param value 值
     * @param text  提示文字
     * @param image 图片
     * @return CoolBarItem 项目
     */
    public CoolBarItem addChild(String text, String image, String value) {
        return addChild(-1, text, image, value);
    }

    /**
     * 增加右键菜单
     *
     * @return CoolBarItem
     */
    public CoolBarItem addRightMenu() {
        // Appends a child whose text, image and value are all null.
        return addChild(-1, null, null, null);
    }

    /**
     * 删除当前节点
     */
    public void remove() {
        IDelta treeNodeRemoveDelta = new TreeNodeRemoveDelta(coolBar.getName(),
                "cool_bar_root_node", getPath());

        coolBar.getTrade().delta(treeNodeRemoveDelta);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CoolBarItem) {
            // Reference comparison of node arrays, matching the identity hash used in hashCode.
            return nodeObject == ((CoolBarItem) obj).nodeObject;
        } else {
            return false;
        }
    }

    /**
     * 获取子节点
     *
     * @param index 下标
     * @return CoolBarItem
     */
    public CoolBarItem getChild(int index) {
        Object[] childrenObjs = (Object[]) nodeObject[4];
        if ((childrenObjs == null) || (childrenObjs.length == 0)) {
            return null;
        }

        // Any negative index maps to the last child; an index at or past the count returns null.
        if (index < 0) {
            index = childrenObjs.length - 1;
        }
        if (index >= childrenObjs.length) {
            return null;
        } else {
            return new CoolBarItem(coolBar, (Object[]) childrenObjs[index]);
        }
    }

    /**
     * 获取子结点
     *
     * @return CoolBarItem[] 项目
     */
    public CoolBarItem[] getChildren() {
        Object[] childrenObjs = (Object[]) nodeObject[4];
        // A missing children array gives an empty result instead of null.
        if (childrenObjs == null) {
            return new CoolBarItem[0];
        }
        CoolBarItem[] result = new CoolBarItem[childrenObjs.length];
        for (int i = 0; i < childrenObjs.length; i++) {
            result[i] = new CoolBarItem(coolBar, (Object[]) childrenObjs[i]);
        }
        return result;
    }

    /**
     * 获得项目的图片
     *
     * @return String
     */
    public String getImage() {
        return (String) nodeObject[1];
    }

    /**
     * 获得父节点
     *
     * @return CoolBarItem | CoolBarCategory
     */
    public Object getParent() {
        // Slot 3 holds the parent node; anything else there, including null, means no parent is
        // reported.
        if (!(nodeObject[3] instanceof Object[])) {
            return null;
        }
        // A path that splits on "/" into exactly three parts is treated as a direct child of a
        // top-level group; for example "/a/b" splits into "", "a" and "b". Deeper paths give a
        // CoolBarItem parent.
        if (getPath().split("/").length == 3) {
            // 如果父节点是直属节点
            return new CoolBarCategory(coolBar, (Object[]) nodeObject[3]);
        } else {
            return new CoolBarItem(coolBar, (Object[]) nodeObject[3]);
        }
    }

    /**
     * 获得相对路径
     *
     * @return String
     */
    public String getPath() {

        return TreeNodeDeltaFactory.getPath(nodeObject);
    }

    /**
     * 获得项目的文字
     *
     * @return String
     */
    public String getText() {
        return (String) nodeObject[0];
    }

    /**
     * 获得项目的值
     *
     * @return String
     */
    public String getValue() {
        return (String) nodeObject[2];
    }

    /**
     * 更新节点的文字、图片和值
     *
     * @param text  提示文字
     * @param image 图片
     */
    public void update(String text, String image, String value) {
        // The modify delta takes the path before the local slots change.
        IDelta treeNodeRemoveDelta = new TreeNodeModifyDelta(coolBar.getName(),
                "cool_bar_root_node", getPath(), text, image, value);
        // The wrapped array is written directly, so this wrapper's getters return the new text,
        // image and value at once, even before the delta is sent.
        nodeObject[0] = text;
        nodeObject[1] = image;
        nodeObject[2] = value;
        coolBar.getTrade().delta(treeNodeRemoveDelta);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return nodeObject.hashCode();
    }

}
