/*
 * Exposes a tree-shaped tool bar whose whole structure lives in the trade as the property
 * "cool_bar_root_node" of this component. Each change is sent to trade.delta as a tree add, remove
 * or replace delta addressed by a node path. Reads go through trade.getProperty and wrap raw node
 * arrays in CoolBarCategory or CoolBarItem. In a node array, slot 0 holds the text, slot 1 the
 * image, slot 2 the value and slot 4 the array of children. The selected node is found by
 * combining the root with the path stored under "cool_bar_selected_node".
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * CoolBar组件类
 */
public class CoolBar extends Component {

    public CoolBar(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 编程方式改为菜单栏
     */
    public void adaptForMenu() {
        // The flag is only ever set to true by this class.
        trade.delta(new BooleanDelta(name, "as_menu_bar", true));
    }

    /**
     * 增加顶级组
     *
     * @return CoolBarCategory
     */
    public CoolBarCategory addChild() {
        // An index of -1 appends at the end and, through getChild, returns the last group.
        return addChild(-1);
    }

    /**
     * 增加顶级组
     *
     * @param index 位置
     * @return CoolBarCategory
     */
    public CoolBarCategory addChild(int index) {
        return addChild(index, "");
    }

    /**
     * 增加顶级组
     *
     * @param index 位置
     * @param value 值
     * @return CoolBarCategory
     */
    public CoolBarCategory addChild(int index, String value) {
        // The empty parent path addresses the root, so the new node becomes a top-level group with
        // empty text and image and the given value.
        IDelta treeNodeAddDelta = new TreeNodeAddDelta(getName(),
                "cool_bar_root_node", "", index, "", "", value);

        trade.delta(treeNodeAddDelta);

        // The result is read back from the stored tree after the delta, not built from the
        // arguments; if the tree then holds four groups, index -1 resolves to position 3.
        return getChild(index);
    }

    /**
     * 增加顶级组
     *
     * @return CoolBarCategory
     */
    public CoolBarCategory addChild(String value) {
        return addChild(-1, value);
    }

    /**
     * 增加节点
     *
     * @param path the path
     */
    public void addItem(String path) {
        addItem(path, -1);
    }

    /**
     * 添加节点
     *
     * @param path  the path
     * @param index the index
     */
    public void addItem(String path, int index) {
        // The path goes in the parent-path slot, so a node with empty text, image and value is
        // added under the node at that path.
        trade.delta(new TreeNodeAddDelta(name, "cool_bar_root_node", path,
                index, "", "", ""));
    }

    /**
     * 获得具体分类对象
     *
     * @param index 位置
     * @return CoolBarCategory 指定位置的类别
     */
    public CoolBarCategory getChild(int index) {
        // Goes through getRootNodeObject, so on a fresh bar this first registers an empty root and
        // then returns null.
        Object[] rootNodeObj = getRootNodeObject();
        Object[] childrenObjs = (Object[]) rootNodeObj[4];
        if ((childrenObjs == null) || (childrenObjs.length == 0)) {
            return null;
        }

        // Any negative index, not only -1, means the last child; for three children it becomes 2.
        if (index < 0) {
            index = childrenObjs.length - 1;
        }
        // Indexes past the end return null rather than throwing.
        if (index >= childrenObjs.length) {
            return null;
        } else {
            return new CoolBarCategory(this, (Object[]) childrenObjs[index]);
        }
    }

    /**
     * 获得所有分类
     *
     * @return CoolBarCategory[] 分类数组
     */
    public CoolBarCategory[] getChildren() {
        List<CoolBarCategory> listList = new ArrayList<CoolBarCategory>();
        // New wrapper objects are built on every call; they equal earlier wrappers only through
        // CoolBarCategory.equals on the shared node array.
        Object[] childrenObjects = (Object[]) getRootNodeObject()[4];
        for (int i = 0; i < childrenObjects.length; i++) {
            listList.add(new CoolBarCategory(this,
                    (Object[]) childrenObjects[i]));
        }
        return listList.toArray(new CoolBarCategory[listList.size()]);
    }

    /**
     * 获得根节点，不存在时创建一个空的根节点
     *
     * @return Object[]
     */
    public Object[] getRootNodeObject() {
        Object[] rootNodeObj = (Object[]) trade.getProperty(name,
                "cool_bar_root_node");
        // A missing root is created lazily with five slots and an empty children array and written
        // back through a TreeNodeDelta; slot 4 must be an array because getChild and getChildren
        // cast it.
        if (rootNodeObj == null) {
            rootNodeObj = new Object[5];
            rootNodeObj[4] = new Object[]{};
            trade.delta(new TreeNodeDelta(name, "cool_bar_root_node",
                    rootNodeObj));
        }
        return rootNodeObj;
    }

    /**
     * 获得当前选中的项目
     *
     * @return CoolBarItem 选中
     */
    public CoolBarItem getSelectedNode() {
        return new CoolBarItem(this, getSelectedNodeObject());
    }

    /**
     * 获得选中节点图片
     *
     * @return String
     */
    public String getSelectedNodeImage() {
        return (String) getSelectedNodeObject()[1];
    }

    /**
     * 获得选中节点本身
     *
     * @return Object[]
     */
    private Object[] getSelectedNodeObject() {
        // Unlike getRootNodeObject, this read does not create a missing root.
        Object[] root = (Object[]) trade.getProperty(name, "cool_bar_root_node");
        String path = (String) trade.getProperty(name,
                "cool_bar_selected_node");
        return TreeNodeDeltaFactory.getTreeNodeByPath(root, path);
    }

    /**
     * 提取选中的节点的提示文字
     *
     * @return String
     */
    public String getSelectedNodeText() {
        return (String) getSelectedNodeObject()[0];
    }

    /**
     * 提取选中的节点的数据
     *
     * @return String
     */
    public String getSelectedNodeValue() {
        return (String) getSelectedNodeObject()[2];
    }

    /**
     * 删除节点
     *
     * @param path the path
     */
    public void removeItem(String path) {
        trade.delta(new TreeNodeRemoveDelta(name, "cool_bar_root_node", path));
    }

    /**
     * 更新一项的状态
     *
     * @param path    路径
     * @param enabled 状态
     */
    public void updateItemEnabled(String path, boolean enabled) {
        // The flag is passed as the text "true" or "false".
        command("updateItemEnabled", path, enabled ? "true" : "false");
    }
}
