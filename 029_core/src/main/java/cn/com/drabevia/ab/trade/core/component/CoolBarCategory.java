/*
 * Wraps one top-level node array of a CoolBar and reads its text, image, value and children
 * directly from slots 0, 1, 2 and 4. Adding and removing do not edit the array; they send
 * path-addressed deltas through the owning bar's trade, with the path computed from the node by
 * TreeNodeDeltaFactory. Equality and hashing follow the identity of the wrapped array, so two
 * wrappers for the same node are equal.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;

import java.util.ArrayList;
import java.util.List;

/**
 * CoolBar 分类类
 */
public class CoolBarCategory {

    /**
     * coolbar.
     */
    private CoolBar coolBar;

    /**
     * node object.
     */
    private Object[] nodeObject;

    /**
     * @param coolBarValue  CoolBar
     * @param nodeObjectVal 分类结点
     */
    public CoolBarCategory(CoolBar coolBarValue, Object[] nodeObjectVal) {
        this.coolBar = coolBarValue;
        this.nodeObject = nodeObjectVal;
    }

    /**
     * 增加子节点
     *
     * @param index 位置
     * @param text  提示文字
     * @param image 图片
     * @return CoolBarItem
     */
    public CoolBarItem addChild(int index, String text, String image,
                                String value) {
        // The new item is placed under this category by passing its own path as the parent path.
        IDelta treeNodeAddDelta = new TreeNodeAddDelta(coolBar.getName(),
                "cool_bar_root_node", getPath(), index, text, image, value);

        coolBar.getTrade().delta(treeNodeAddDelta);

        // The child is then read from this wrapper's own node array, not from a fresh lookup of
        // the root; -1 yields the last child.
        return getChild(index);
    }

    /**
     * 获得子节点
     *
     * @param index 位置
     * @return CoolBarItem
     */
    public CoolBarItem getChild(int index) {
        Object[] childrenObjs = (Object[]) nodeObject[4];
        if ((childrenObjs == null) || (childrenObjs.length == 0)) {
            return null;
        }

        // Any negative index selects the last child; an index at or past the count returns null.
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
     * 增加子节点
     *
     * @param value 关键字
     * @param text  文限
     * @param image 图片
     * @return CoolBarItem
     */
    public CoolBarItem addChild(String text, String image, String value) {
        return addChild(-1, text, image, value);
    }

    /**
     * 获得子结点
     *
     * @return CoolBarItem[]
     */
    public CoolBarItem[] getChildren() {
        List<CoolBarItem> entriesList = new ArrayList<CoolBarItem>();
        // A new item wrapper is created for every child on each call.
        Object[] childrenObjects = (Object[]) nodeObject[4];
        for (int i = 0; i < childrenObjects.length; i++) {
            entriesList.add(new CoolBarItem(coolBar,
                    (Object[]) childrenObjects[i]));
        }
        return entriesList.toArray(new CoolBarItem[entriesList.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CoolBarCategory) {
            // Reference comparison of node arrays; hashCode uses the array's identity hash, so the
            // two stay consistent.
            return nodeObject == ((CoolBarCategory) obj).nodeObject;
        } else {
            return false;
        }
    }

    /**
     * 获得具体分类图片
     *
     * @return String
     */
    public String getImage() {
        return (String) nodeObject[1];
    }

    /**
     * 获得父接点
     *
     * @return CoolBar
     */
    public CoolBar getParent() {
        return coolBar;
    }

    /**
     * 获得相对路径
     *
     * @return String
     */
    public String getPath() {

        // The path is derived from the node array itself and is recomputed on every call.
        return TreeNodeDeltaFactory.getPath(nodeObject);
    }

    /**
     * 获得具体分类名称
     *
     * @return String
     */
    public String getText() {
        return (String) nodeObject[0];
    }

    /**
     * 获得分类数据
     *
     * @return String
     */
    public String getValue() {
        return (String) nodeObject[2];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return nodeObject.hashCode();
    }

    /**
     * 从父节点移除
     */
    public void remove() {
        // Removal is addressed by this category's path; this method does not touch the wrapped
        // array itself.
        IDelta treeNodeRemoveDelta = new TreeNodeRemoveDelta(coolBar.getName(),
                "cool_bar_root_node", getPath());

        coolBar.getTrade().delta(treeNodeRemoveDelta);
    }
}
