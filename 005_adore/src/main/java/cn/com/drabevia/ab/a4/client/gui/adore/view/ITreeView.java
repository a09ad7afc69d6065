/*
 * Declares the operations a tree view offers its controller: loading data, reading the selected
 * node, expanding, drag and drop, check boxes, and adding, moving, editing and removing nodes.
 * Details of one node travel as a List<String>, and several nodes as a List<List<String>> with one
 * inner list per node. Parameters carry ArgsInfo names and captions, the same metadata the views
 * in this package attach to their callable methods.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import java.util.List;

/**
 * Tree视图接口
 *
 */
public interface ITreeView extends IView {

    /**
     * 初始化树
     *
     * @param data 树数据
     */
    public void initTree(Object data);

    /**
     * 获取当前选择
     *
     * @return as String
     */
    public String getSelectedValue();

    /**
     * These getters read single fields of the currently selected node, alongside getSelectedValue
     * above.
     */
    public String getSelectedId();

    public String getSelectedName();

    public String getSelectedCode();

    public String getSelectedPath();

    public boolean selectionIsLeaf();

    /**
     * By its caption, level is the number of tree levels to show expanded.
     */
    public void setExpandLevel(@ArgsInfo(name = "level", caption = "展开层级") int level);

    public void setDragAndDrop(@ArgsInfo(name = "canDragAndDrop", caption = "是否允许拖拽") boolean b);

    public boolean isAllowDragAndDrop();


    public void showCheckBox(@ArgsInfo(name = "show", caption = "是否显示复选框") boolean b);

    public boolean isChecked();

    public boolean isLeaf();

    public void clear();

    /**
     * 获取当前树节点的信息
     */
    public List<String> getCurrentNodeInfo();

    /**
     * 获取全部树节点的信息
     *
     * @return List 每个List<String>表示一个节点的信息
     */
    public List<List<String>> getAllTreeInfo();

    public List<String> getParentNodeInfo();

    /**
     * 删除当前树节点，返回被删除的节点
     */
    public List<List> removeNode();

    /**
     * Returns one inner list per child of the current node, whereas getParentNodeInfo returns the
     * fields of a single node.
     */
    public List<List<String>> getCurNodeChildrenInfo();

    /**
     * By its captions, code is the node's transaction code and value its transaction path, and
     * isLeaf marks whether the new node is a leaf.
     */
    public void addChild(@ArgsInfo(name = "id", caption = "节点名称") String id,
                         @ArgsInfo(name = "text", caption = "节点名称") String text,
                         @ArgsInfo(name = "code", caption = "节点交易码") String code,
                         @ArgsInfo(name = "value", caption = "节点交易路径") String value,
                         @ArgsInfo(name = "isLeaf", caption = "是否为叶子节点") boolean isLeaf);

    /**
     * Takes only an id, text and code, with no value or leaf flag, unlike addChild.
     */
    public void addHeadNode(@ArgsInfo(name = "id", caption = "节点名称") String id,
                            @ArgsInfo(name = "text", caption = "节点名称") String text,
                            @ArgsInfo(name = "code", caption = "节点交易码") String code);

    public List<List<String>> getCheckedNodeInfo();

    /**
     * By its name, this narrows getCheckedNodeInfo to the checked nodes that are leaves.
     */
    public List<List<String>> getCheckedLeafNodeInfo();

    /**
     * The parameter exposed as nodeId is named leafId here, and location is a position passed as a
     * String.
     */
    public void changeLeafLocation(@ArgsInfo(name = "nodeId", caption = "节点ID") String leafId,
                                   @ArgsInfo(name = "location", caption = "节点调整位置") String location);

    /**
     * 移动树节点
     *
     * @param nodeId       节点id
     * @param parentNodeId 父节点id
     */
    public void moveNode(@ArgsInfo(name = "nodeId", caption = "节点ID") String nodeId,
                         @ArgsInfo(name = "parentNodeId", caption = "父节点ID") String parentNodeId);

    /**
     * The Multi variants take a list of ids, while setChecked and setUnChecked below take a single
     * id.
     */
    public void setCheckedMulti(@ArgsInfo(name = "idList", caption = "ID集合") List<String> idList);

    public void setUnCheckedMulti(@ArgsInfo(name = "idList", caption = "ID集合") List<String> idList);

    public void setChecked(@ArgsInfo(name = "ID", caption = "节点ID") String id);

    public void setUnChecked(@ArgsInfo(name = "ID", caption = "节点ID") String id);

    public List<String> getNodeInfoByNodeId(@ArgsInfo(name = "nodeId", caption = "节点ID") String nodeId);

    /**
     * Changes the displayed text, the code and the value of the node with the given id.
     */
    public void modifyNodeInfo(@ArgsInfo(name = "nodeId", caption = "节点ID") String nodeId,
                               @ArgsInfo(name = "text", caption = "节点展现文本") String text,
                               @ArgsInfo(name = "code", caption = "节点code值") String code,
                               @ArgsInfo(name = "value", caption = "节点value值") String value);

    public List<List<String>> getTreeLeafNodeInfo();

    public List<List<String>> getTreeNonLeafNodeInfo();

    /**
     * Takes a node id and, by its name, returns that node's first-level children, one inner list
     * per child.
     */
    public List<List<String>> getNodeFirstLevelChilrenInfo(@ArgsInfo(name = "nodeId", caption = "节点ID") String nodeId);

    /**
     * By the caption, needColor set to true applies the target foreground color to each listed
     * node, and false removes the foreground color.
     */
    public void setNodeForegroundColor(@ArgsInfo(name = "idList", caption = "节点ID集合") List<String> idList, @ArgsInfo(name = "needColor", caption = "是否设置目标颜色，false为取消前景色") boolean needColor);
}
