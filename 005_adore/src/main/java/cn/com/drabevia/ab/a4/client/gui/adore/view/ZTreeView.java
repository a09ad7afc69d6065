package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tree.TreeDataModel;
import cn.com.drabevia.adore.widget.tree.ZTree;
import cn.com.drabevia.adore.widget.tree.ZTreeNode;
import cn.com.drabevia.adore.widget.tree.ZTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Wraps a ZTree widget and keeps it in step with the UI model: setters here mostly write model
 * keys, and refresh(String) pushes those keys onto the widget.
 */
public class ZTreeView extends AbstractView{
    private ZTree zTree;

    /**
     * Model key for the right-click menu, shared by refresh and setRightClickMenu so both use the
     * same entry.
     */
    private static final String RIGHTCLICKMENU = "rightClickMenu";
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：ZTreeView
     * 访问权限：public
     * 返回值：
     * 功能说明：树视图对象构造方法
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param controller
     * @param parent
     * @param style 树视图样式
     */
    public ZTreeView(IController controller, 
        Container parent, int style) {
        // The widget is created here and is the only ZTree this view ever talks to.
        zTree = new ZTree(parent, style);
        // The widget's description carries the controller id, tying this widget to its controller.
        zTree.setDescription(controller.getId());
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getContentPane
     * 访问权限：public
     * 返回值：null
     * 功能说明：获取内容面板
     * 修改标识：
     * 修改描述：
     * 实现的接口:
     * 抛出的异常：
     * </p>
     * @return null
     */
    public Container getContentPane() {
        // This view has no content pane of its own and always returns null; callers must not
        // expect a container here.
        return null;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getControl
     * 访问权限：public
     * 返回值：返回ZTree
     * 功能说明：获取树控件
     * 修改标识：
     * 修改描述：
     * 实现的接口:
     * 抛出的异常：
     * </p>
     * @return 返回ZTree
     */
    public Widget getControl() {
        return this.zTree;
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setFocus
     * 访问权限：public
     * 返回值：true
     * 功能说明：设置树控件获取焦点
     * 修改标识：
     * 修改描述：
     * 实现的接口:
     * 抛出的异常：
     * </p>
     * @return true
     */
    public boolean setFocus() {
        // Focus is only requested while the widget is alive, so a call after disposal does
        // nothing.
        if (!zTree.isDisposed()) {
            zTree.setFocus();
        }
        
        // Always reports true, even when the widget was disposed and no focus was set.
        return true;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：refresh
     * 访问权限：public
     * 返回值：void
     * 功能说明：刷新数据
     * 修改标识：
     * 修改描述：
     * 实现的接口:
     * 抛出的异常：
     * </p>
     * @param key 数据键值
     */
    @SuppressWarnings("unchecked")
    public void refresh(String key) {
        // The base class refresh runs first, before any tree-specific key is applied.
        super.refresh(key);
        UIModel model = getModel();
        
        
        // A null key means a full refresh: every block below runs. A named key runs only its own
        // block. A null model value leaves the widget setting unchanged.
        if(key == null || "canDragDrop".equals(key)) {
            /**
             * 是否可以拖拽
             */
            Boolean canDragDrop = (Boolean) model.getValue("canDragDrop");
            if (canDragDrop != null) {
                this.setDragAndDrop(canDragDrop);
            }
        }
        
        if(key == null || "isMultiSelected".equals(key)) {
            /**
             * 是否多选择
             */
            Boolean isMultiSelected = (Boolean) model.getValue("isMultiSelected");
            if (isMultiSelected != null) {
                this.setMultiSelected(isMultiSelected);
            }
        }
        
        if(key == null || "isDisabledCtrl".equals(key)) {
            /**
             * 是否取消ctrl键选中
             */
            Boolean isDisabledCtrl = (Boolean) model.getValue("isDisabledCtrl");
            if (isDisabledCtrl != null) {
                this.setDisabledCtrl(isDisabledCtrl);
            }
        }
        
        if(key == null || "isDblClickExpand".equals(key)) {
            /**
             * 是否双击展开
             */
            Boolean isDblClickExpand = (Boolean) model.getValue("isDblClickExpand");
            if (isDblClickExpand != null) {
                this.setDblClickExpand(isDblClickExpand);
            }
            else {
            	// With no model value, the default comes from the preference store and is false
            	// when the preference is absent.
            	isDblClickExpand = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "zTreeDblClickExpand", false);
            	// The default is written back to the model, so later full refreshes find a stored
            	// value and skip the preference lookup.
            	controller.getModel().setValue("isDblClickExpand", isDblClickExpand);
            	this.setDblClickExpand(isDblClickExpand);
            }
        }
        
        if(key == null || "isSglClickExpand".equals(key)) {
            /**
             * 是否单击展开
             */
            Boolean isSglClickExpand = (Boolean) model.getValue("isSglClickExpand");
            if (isSglClickExpand != null) {
                this.setSglClickExpand(isSglClickExpand);
            }
            else {
            	// Same fallback as double-click expand: read the preference, default false, store
            	// it in the model, then apply it.
            	isSglClickExpand = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "zTreeSglClickExpand", false);
            	controller.getModel().setValue("isSglClickExpand", isSglClickExpand);
            	this.setSglClickExpand(isSglClickExpand);
            }
        }
        
        if(key == null || "isShowCheckBox".equals(key)) {
            Boolean isShowCheckBox = (Boolean) model.getValue("isShowCheckBox");
            if (isShowCheckBox != null) {
                this.showCheckBox(isShowCheckBox);
            }
        }
        if (key == null || RIGHTCLICKMENU.equals(key)) {
        	List<String> rightClickMenu = (List<String>) model.getValue(RIGHTCLICKMENU);
        	if (rightClickMenu != null) {
        		this.zTree.setRightClickMenu(rightClickMenu);
        	}
        }
        
        /**
         * 初始化树的数据
         */
        if(key == null || "treeData".equals(key)) {
            
            Object treeData = model.getValue("treeData");
            // A null or empty list leaves the current tree as it is. To empty the tree, use
            // clear().
            if(treeData != null && !((List<List<String>>) treeData).isEmpty()) {
                // isShowId is unboxed below, so it must already be in the model when treeData
                // arrives. The initTree overloads set it before treeData for this reason.
                Boolean isShowId = (Boolean) model.getValue("isShowId");
                // 父节点id集合
                Set<String> parentIdSet = new TreeSet<String>();
                List treeDataList = (List<Object>) treeData;
                // The first element decides the format for the whole list. A Map means the
                // list-of-maps form, passed straight to the widget. Anything else is treated as
                // rows of strings.
                if(treeDataList.get(0)instanceof Map) {
                    zTree.initTree(treeDataList, isShowId.booleanValue());
                }
                else {
                    // ZTreeUtil.dataFormat fills parentIdSet as a side effect; initTreeData then
                    // reads it. These two calls must stay in this order.
                    List<String[]> arrayList = ZTreeUtil.dataFormat((List<List<String>>) treeData, parentIdSet);
                    Object object = ZTreeUtil.initTreeData(arrayList, isShowId, parentIdSet);
                    zTree.initTree(object, isShowId.booleanValue());
                }
            }
            
        }
        
        if(key == null || "isShowId".equals(key)) {
            Boolean isShowId = (Boolean) model.getValue("isShowId");
            if (isShowId != null) {
                zTree.setShowId(isShowId);
            }
        }
        /**
         * 设置树的选中状态，支持 checkedList 为空和全部选中状态，还支持从无到有和从有到无的状态
         */
        if(key == null || "checkedList".equals(key)) {
            // A missing list is treated as empty, and that unchecks every node.
            List<String> checkedList = (List<String>) model.getValue("checkedList");
            // 去除重复id
            checkedList = checkedList == null ? new ArrayList<String>() : removeDuplicate(checkedList);
            
            // The current node count and the ids checked on the widget now are read first; the
            // branches below compare the new list against them.
            List<List<String>> allNodeList = getAllNodeInfo();
            List<String> checkedNodeTreeList = getAllCheckedNodeTreeItemIds();
            
            // An empty list unchecks every node in one call.
            if(checkedList == null || checkedList.isEmpty()) {
            	zTree.setTreeNodeCheckAll(false);
                // 不选择任何东西
            }
            /**
             * 选中全部,checkedList是所有节点的信息
             */
            else if(checkedList.size() == allNodeList.size()) {
            	 // When the list has as many ids as the tree has nodes, all nodes are checked at
            	 // once. The ids themselves are not compared. Example: 5 nodes and 5 ids checks
            	 // all 5.
            	 zTree.setTreeNodeCheckAll(true);
                // 选中全部节点
            }
            else if(checkedNodeTreeList.size() >= checkedList.size()) {
                // 缩小选中范围
                List<String> newCheckedNode = new ArrayList<String>(checkedList);
                newCheckedNode.removeAll(checkedNodeTreeList);
                checkedNodeTreeList.removeAll(checkedList);
                // 把checkedNodeTreeList里面的节点设置为不选中
                zTree.setTreeNodeCheck(checkedNodeTreeList, false);
                zTree.setTreeNodeCheck(newCheckedNode, true);
                
            }
            else if(checkedNodeTreeList.size() < checkedList.size()) {
                // 增大选中范围
                List<String> chekedNode = new ArrayList<String>(checkedList);
                // Only ids not yet checked are sent. Example: checked [a], new list [a,b,c] sends
                // [b,c] with true.
                chekedNode.removeAll(checkedNodeTreeList);
                zTree.setTreeNodeCheck(chekedNode, true);
            }
        }
        
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeDuplicate
     * 访问权限：private static
     * 返回值：List<String>
     * 功能说明：去除id集合里的重复ID
     * 修改标识：
     * 修改描述：
     * 实现的接口:
     * 抛出的异常：
     * </p>
     * @param list
     * @return List<String>
     */
    private static List<String> removeDuplicate(List<String> list) {
        // This changes the list passed in and returns that same list. The HashSet drops order, so
        // the result order is not the input order. Example: [b,a,b] becomes a and b in hash order.
        Set<String> set = new HashSet<String>(list);
        list.clear();
        list.addAll(set);
        return list;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public
     * 返回值：void
     * 功能说明：初始化给树的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param model AB层java封装的ZTree数据
     */
    @Deprecated
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "model", caption = "树数据")TreeDataModel model) {
        // Always shows the id prefix; use the two-argument form to choose.
        this.zTree.initTree(model, true);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public
     * 返回值：void
     * 功能说明：初始化树数据,可选择是否显示id的前缀
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param model AB层java封装的ZTree数据
     * @param isShowId 
     */
    @Deprecated
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "model", caption = "树数据")TreeDataModel model,
    	@ArgsInfo(name = "isShowId", caption = "是否显示前缀id")boolean isShowId) {
        this.zTree.initTree(model, isShowId);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public
     * 返回值：void
     * 功能说明：TODO —— ztree初始化方法，不推荐使用，开发人员请使用{@link ZTreeView#initTree(List)}
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param object
     */
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "object", caption = "树数据") Object object) {
        // isShowId is stored before treeData because the treeData refresh reads it.
        this.getModel().setValue("isShowId", true);
        List<List<String>> zTreeChildData = new ArrayList<List<String>>();
        
        // object must be an Object[] whose elements are also Object[]; any other type fails the
        // cast. ZTreeUtil.zTreeDataConvert appends each one to the same list of rows.
        for (Object element : (Object[]) object) {
            ZTreeUtil.zTreeDataConvert((Object[]) element, zTreeChildData);
        }
        
        // Setting treeData on the model is what builds the tree, through refresh. This method does
        // not touch the widget directly.
        this.getModel().setValue("treeData", zTreeChildData);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public
     * 返回值：void
     * 功能说明：TODO —— ztree初始化方法，不推荐使用，开发人员请使用{@link ZTreeView#initTree(List, boolean)}
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param object
     * @param isShowId
     */
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "object", caption = "树数据") Object object,
    	@ArgsInfo(name = "isShowId", caption = "是否显示前缀id") boolean isShowId) {
        // Same as the one-argument form, but the caller chooses the id prefix.
        this.getModel().setValue("isShowId", isShowId);
        List<List<String>> zTreeChildData = new ArrayList<List<String>>();
        
        for (Object element : (Object[]) object) {
            ZTreeUtil.zTreeDataConvert((Object[]) element, zTreeChildData);
        }
        
        this.getModel().setValue("treeData", zTreeChildData);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public 
     * 返回值：void 
     * 功能说明：TODO -- 新的树初始化方法，推荐灵活使用
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param listMap
     */
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "listMap", caption = "树数据") List<Map<String, Object>> listMap) {
        // Stored in this order so the treeData refresh can unbox isShowId. The maps reach
        // zTree.initTree unchanged.
        this.getModel().setValue("isShowId", true);
        this.getModel().setValue("treeData", listMap);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：initTree
     * 访问权限：public 
     * 返回值：void 
     * 功能说明：TODO -- 新的树初始化方法，推荐灵活使用
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param listMap
     * @param isShowId 
     */
    @MethodInfo(caption = "初始化树", returnCaption = "返回值类型为void")
    public void initTree(@ArgsInfo(name = "listMap", caption = "树数据") List<Map<String, Object>> listMap,
    	@ArgsInfo(name = "isShowId", caption = "是否显示前缀id")boolean isShowId) {
        // isShowId is stored before treeData for the same reason as in the other initTree forms.
        this.getModel().setValue("isShowId", isShowId);
        this.getModel().setValue("treeData", listMap);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedValue
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取选中项的value值
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return String类型的value值
     */
    @MethodInfo(caption = "获取选中项的value值", returnCaption = "返回值类型为String类型的value值")
    public String getSelectedValue() {
        // Every getSelected* accessor here calls straight through on the selected node and does
        // not test for null; only the children and parent lookups guard against a missing or root
        // node.
        return zTree.getSelectedTreeNode().getValue();
    }
    

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedId
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取选中节点的id
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取选中节点的id", returnCaption = "返回值类型为String,即选中节点的id")
    public String getSelectedId() {
        return zTree.getSelectedTreeNode().getId();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedName
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取选中项的name值
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return 返回String类型的name值
     */
    @MethodInfo(caption = "获取选中项的name值", returnCaption = "返回值类型为String类型的name值")
    public String getSelectedName() {
        return zTree.getSelectedTreeNode().getName();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedCode
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取选中节点的code
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取选中节点的code", returnCaption = "返回值类型为String，即选中节点的code")
    public String getSelectedCode() {
        return zTree.getSelectedTreeNode().getCode();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedText
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取选中节点的text,即id+分隔符+name,没有自定义显示时
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取选中节点的text", returnCaption = "返回值类型为String，即选中节点的text")
    public String getSelectedText() {
        return zTree.getSelectedTreeNode().getText();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedPath
     * 访问权限：public
     * 返回值：String
     * 功能说明：获取树节点的路径
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取选中项的路径，比如/0/1/0", returnCaption = "返回值类型为String，即选中项的路径")
    public String getSelectedPath() {
        return zTree.getSelectedTreeNode().getPath();
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedNodeInfo
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取选中的第一个节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<String>类型的数据
     */
    @MethodInfo(caption = "获取选中的第一个节点的数据", returnCaption = "返回值类型为List<String>,即选中的第一个节点的数据")
    public List<String> getSelectedNodeInfo() {
        return zTree.getSelectedTreeNode().getTreeNodeInfo();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedNodeChildrenInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取选中的第一个节点对应孩子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return 返回孩子节点信息
     */
    @MethodInfo(caption = "获取选中的第一个节点对应孩子节点的信息", returnCaption = "返回值类型为List<List<String>>，即选中的第一个节点对应孩子节点的信息")
    public List<List<String>> getSelectedNodeChildrenInfo() {
        // The children lookup returns an empty list when nothing is selected or the selection is
        // the root.
        ZTreeNode selectedNode = zTree.getSelectedTreeNode();
        
        if(selectedNode == null || selectedNode.isRootNode()) {
            // Collections.emptyList() is immutable; callers must copy it before adding to it.
            return Collections.emptyList();
        }
        else {
            return selectedNode.getChildrenTreeNodeInfo();
        }
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCurrentNodeInfo
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取当前节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @Deprecated
    @MethodInfo(caption = "获取当前节点的数据", returnCaption = "返回值类型为List<String>,即当前节点的数据")
    public List<String> getCurrentNodeInfo() {
        return this.getSelectedNodeInfo();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCurNodeChildrenInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取当前节点对应孩子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @Deprecated
    @MethodInfo(caption = "获取当前节点对应孩子节点的信息", returnCaption = "返回值类型为List<List<String>>，即当前节点对应孩子节点的信息")
    public List<List<String>> getCurNodeChildrenInfo() {
        return this.getSelectedNodeChildrenInfo();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isLeafBySelected
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：判断当前选中项是否是叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return
     */
    @MethodInfo(caption = "获取选中项是否是叶子节点", returnCaption = "返回值类型为boolean，即是否为叶子节点")
    public boolean isLeafBySelected() {
        return zTree.getSelectedTreeNode().isLeaf();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isLeaf
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：判断当前选中项是否是叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return boolean类型的isLeaf值
     */
    @Deprecated
    @MethodInfo(caption = "获取选中项是否是叶子节点", returnCaption = "返回值类型为boolean,即选中项是否为叶子节点")
    public boolean isLeaf() {
        return this.isLeafBySelected();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：selectionIsLeaf
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：判断当前选中项是否是叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return
     */
    @Deprecated
    @MethodInfo(caption = "获取选中项是否是叶子节点", returnCaption = "返回值类型为boolean，即是否为叶子节点")
    public boolean selectionIsLeaf() {
        return this.isLeafBySelected();
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isCheckedBySelected
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：判断选中项的复选框是否勾选中
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "选中项的复选框是否勾选中", returnCaption = "返回值类型为boolean，即选中项的复选框是否勾选中")
    public boolean isCheckedBySelected() {
        return zTree.getSelectedTreeNode().isChecked();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isChecked
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：判断选中项的复选框是否勾选中
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return 返回值类型为boolean，即选中项的复选框是否勾选中
     */
    @Deprecated
    @MethodInfo(caption = "选中项的复选框是否勾选中", returnCaption = "返回值类型为boolean，即选中项的复选框是否勾选中")
    public boolean isChecked() {
        return this.isCheckedBySelected();
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedParentNodeInfo
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取选中项父亲节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<String>类型的数据
     */
    @MethodInfo(caption = "获取选中项父亲节点的数据", returnCaption = "返回值类型为List<String>，即父亲结点的数据")
    public List<String> getSelectedParentNodeInfo() {
        ZTreeNode selectedNode = zTree.getSelectedTreeNode();
        // The parent is read before the root test, so the selected node must exist.
        ZTreeNode parentNode = selectedNode.getParent();
        
        // Top-level nodes have the root as parent, and the root has no node info, so both cases
        // return an empty list.
        if(selectedNode.isRootNode() || parentNode.isRootNode()) {
            return Collections.emptyList();
        }
        else {
            return parentNode.getTreeNodeInfo();
        }
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getParentNodeInfo
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取选中项父亲节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<String>类型的数据
     */
    @Deprecated
    @MethodInfo(caption = "获取选中项父亲节点的数据", returnCaption = "返回值类型为List<String>，即父亲结点的数据")
    public List<String> getParentNodeInfo() {
        return this.getSelectedParentNodeInfo();
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getSelectedNodeInfos
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取多个选中项的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<List<String>>类型的数据
     */
    @MethodInfo(caption = "获取多个选中节点的信息", returnCaption = "返回值类型为List<List<String>>")
    public List<List<String>> getSelectedNodeInfos() {
        List<List<String>> selectedNodeInfos = new ArrayList<List<String>>();
        
        // One info list per selected node, in the order the widget returns them.
        for (ZTreeNode node : zTree.getSelectedTreeNodes()) {
            selectedNodeInfos.add(node.getTreeNodeInfo());
        }
        
        return selectedNodeInfos;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setExpandLevel
     * 访问权限：public
     * 返回值：void
     * 功能说明：通过层级展开节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param level
     */
    @Deprecated
    public void setExpandLevel(int level) {
        this.expandToLevel(level);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：expandToLevel
     * 访问权限：public
     * 返回值：void
     * 功能说明：通过层级展开节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param level
     */
    @Deprecated
    public void expandToLevel(int level) {
        this.expandByLevel(level);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setExpandByLevel
     * 访问权限：public
     * 返回值：void
     * 功能说明：通过层级设置节点展开状态
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param level
     * @param isExpanded
     * @param isExpandedChildren
     */
    @MethodInfo(caption = "通过层级设置节点展开状态")
    public void setExpandByLevel(@ArgsInfo(name = "level", caption = "节点所在层级，从0开始") int level,
    	@ArgsInfo(name = "isExpanded", caption = "true展开，false折叠") boolean isExpanded,
    	@ArgsInfo(name = "isExpandedChildren", caption = "是否设置孩子节点展开状态") boolean isExpandedChildren) {
        // Levels start at 0. The third argument decides whether descendants get the same state.
        this.zTree.expandTreeNode(level, isExpanded, isExpandedChildren);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setExpandById
     * 访问权限：public
     * 返回值：void
     * 功能说明：通过id设置节点展开状态
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param isExpanded
     * @param isExpandedChildren
     */
    @MethodInfo(caption = "通过id设置节点展开状态")
    public void setExpandById(@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "isExpanded", caption = "true展开，false折叠") boolean isExpanded,
    	@ArgsInfo(name = "isExpandedChildren", caption = "是否设置孩子节点展开状态") boolean isExpandedChildren) {
        this.zTree.expandTreeNode(id, isExpanded, isExpandedChildren);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setExpandAll
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置所有节点的展开状态
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param isExpanded
     */
    @MethodInfo(caption = "设置所有节点的展开状态")
    public void setExpandAll(@ArgsInfo(name = "isExpanded", caption = "true展开，false折叠") boolean isExpanded) {
        this.zTree.expandAllTreeNode(isExpanded);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：expandByLevel
     * 访问权限：public
     * 返回值：void
     * 功能说明：展开节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param level
     */
    @MethodInfo(caption = "通过层级展开节点")
    public void expandByLevel(@ArgsInfo(name = "level", caption = "节点所在层级，从0开始") int level) {
    	// Expands the given level only; children keep their current state.
    	zTree.expandTreeNode(level, true, false);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：expandAll
     * 访问权限：public
     * 返回值：void
     * 功能说明：展开节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     */
    @MethodInfo(caption = "展开的所有节点")
    public void expandAll(){
        this.zTree.expandAllTreeNode(true);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：expandAllById
     * 访问权限：public
     * 返回值：void
     * 功能说明：展开tree的方法
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id 展开节点的id
     */
    @MethodInfo(caption = "通过id展开节点包括它的孩子节点")
    public void expandAllById(@ArgsInfo(name = "id", caption = "节点的标识") String id) {
        // Expands the node and all of its descendants.
        this.zTree.expandTreeNode(id, true, true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：expandById
     * 访问权限：public
     * 返回值：void
     * 功能说明：展开指定id的节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     */
    @MethodInfo(caption = "通过id展开节点")
    public void expandById(@ArgsInfo(name = "id", caption = "节点的标识") String id) {
        // Uses the two-argument widget call; only the node itself is expanded.
        this.zTree.expandTreeNode(id, true);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setDblClickExpand
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否开启双击展开树节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param isDblClickExpand
     */
    @MethodInfo(caption = "设置树组件是否开启双击展开树节点", returnCaption = "返回值类型为void")
    public void setDblClickExpand(@ArgsInfo(name = "isDblClickExpand", caption = "true为可展开，false为不展开") boolean isDblClickExpand) {
        zTree.setDblClickExpand(isDblClickExpand);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSglClickExpand
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否开启单击展开树节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param isSglClickExpand
     */
    @MethodInfo(caption = "设置树组件是否开启单击展开树节点", returnCaption = "返回值类型为void")
    public void setSglClickExpand(@ArgsInfo(name = "isSglClickExpand", caption = "true为可展开，false为不展开")boolean isSglClickExpand) {
    	zTree.setSglClickExpand(isSglClickExpand);
    }
    

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSgClickChecked
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否开启单击勾选
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param isSgClickChecked
     */
    @MethodInfo(caption = "设置树组件是否开启单击勾选", returnCaption = "返回值类型为void")
    public void setSgClickChecked(@ArgsInfo(name = "isSgClickChecked", caption = "true为可展开，false为不展开") boolean isSgClickChecked) {
    	zTree.setSgClickChecked(isSgClickChecked);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setMultiSelected
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否可多选
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param isMultiSelected
     */
    @MethodInfo(caption = "设置树组件是否可多选", returnCaption = "返回值类型为void")
    public void setMultiSelected(@ArgsInfo(name = "isMultiSelected", caption = "true为可多选，false为不可多选") boolean isMultiSelected) {
        zTree.setMultiSelected(isMultiSelected);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setDisabledCtrl
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否禁用ctrl键取消选中状态
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param isDisabledCtrl
     */
    @MethodInfo(caption = "设置树组件是否禁用ctrl键取消选中状态", returnCaption = "返回值类型为void")
    public void setDisabledCtrl(@ArgsInfo(name = "isDisabledCtrl", caption = "true为禁用，false为不禁用") boolean isDisabledCtrl) {
        zTree.setDisabledCtrl(isDisabledCtrl);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setDragAndDrop
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置树组件是否可拖拽
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param canDragDrop
     */
    @MethodInfo(caption = "设置树组件是否可拖拽", returnCaption = "返回值类型为void")
    public void setDragAndDrop(@ArgsInfo(name = "canDragDrop", caption = "true为拖拽，false为不可拖拽") boolean canDragDrop) {
        zTree.setDragDrop(canDragDrop);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isAllowDragAndDrop
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：返回树是否可拖拽
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "返回树是否可拖拽", returnCaption = "返回值类型为布尔")
    public boolean isAllowDragAndDrop() {
        // Reads the state from the widget, not from the model.
        return zTree.canDragDrop();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：showCheckBox
     * 访问权限：public
     * 返回值：void
     * 功能说明：是否展示复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param show
     */
    @MethodInfo(caption = "是否展示复选框", returnCaption = "返回值类型为void")
    public void showCheckBox(@ArgsInfo(name = "show", caption = "true为展示，false为不展示") boolean show) {
        zTree.showCheckBox(show);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：isShowCheckBox
     * 访问权限：public
     * 返回值：boolean
     * 功能说明：返回树是否显示多选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "返回树是否显示多选框", returnCaption = "返回值类型为布尔")
    public boolean isShowCheckBox() {
        return zTree.isShowCheckBox();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：toggleShowCheckBox
     * 访问权限：public
     * 返回值：void
     * 功能说明：切换是否展示复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     */
    @MethodInfo(caption = "切换是否展示复选框", returnCaption = "返回值类型为void")
    public void toggleShowCheckBox() {
        zTree.toggleShowCheckBox();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：clear
     * 访问权限：public
     * 返回值：void
     * 功能说明：clear掉树的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     */
    @MethodInfo(caption = "清除树的数据", returnCaption = "返回值类型为void")
    public void clear(){
        // The widget is cleared first. Then both model keys are set to null: the treeData refresh
        // ignores null, and a null checkedList is read as "none checked".
        zTree.clear();
        this.getModel().setValue("treeData", null);
        this.getModel().setValue("checkedList", null);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getAllTreeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<List<String>>类型的数据
     */
    @Deprecated
    @MethodInfo( caption = "获取树所有节点的数据", returnCaption = "返回值类型为List<List<String>>，即所有节点的数据")
    public List<List<String>> getAllTreeInfo(){
        return this.getAllNodeInfo();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getAllNodeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有节点的数据
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<List<String>>类型的数据
     */
    @MethodInfo(caption = "获取树所有节点的数据", returnCaption = "返回值类型为List<List<String>>，即所有节点的数据")
    public List<List<String>> getAllNodeInfo(){
        // The root's children info is the node list used everywhere here. The root has no entry of
        // its own. The first element of each entry is used as the node id, in checkedAll.
        return zTree.getRoot().getChildrenTreeNodeInfo();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNode
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：移除掉选中项节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @Deprecated
    @MethodInfo( caption = "移除掉选中项节点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNode(){
        return this.removeSelectedNode();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeSelectedNode
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：移除掉选中项节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @return List<List<String>>类型的数据
     */
    @MethodInfo( caption = "移除掉选中项节点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeSelectedNode(){
        return zTree.removeSelectedTreeNode();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeSelectedNodeChildren
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：移除掉选中项的孩子节点不包括自己
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo( caption = "移除掉选中项的孩子节点不包括自己", returnCaption = "返回值类型为List<List<String>>,对应移除的节点信息")
    public List<List<String>> removeSelectedNodeChildren(){
        return zTree.removeSelectedTreeNodeChildren();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeById
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过id移除掉节点,无论该节点是否为叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @return
     */
    @MethodInfo(caption = "通过id移除掉节点, 无论该节点是否为叶子结点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeById(@ArgsInfo(name = "id", caption = "节点的标识")String id){
        return zTree.removeTreeNodeById(id);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeChildrenNodeById
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过id移除掉它的孩子节点不包括自己
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @return
     */
    @MethodInfo(caption = "通过id移除掉它的孩子节点不包括自己", returnCaption = "返回值类型为List<List<String>>,对应移除的节点信息")
    public List<List<String>> removeChildrenNodeById(@ArgsInfo(name = "id", caption = "节点的标识") String id){
        return zTree.removeChildrenTreeNodeById(id);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeById
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过id移除掉节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param isDeletedOnlyLeaf
     * @return
     */
    @MethodInfo( caption = "通过id移除掉节点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeById(@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "isDeletedOnlyLeaf", caption = "true则该节点是叶子结点才删除") boolean isDeletedOnlyLeaf){
    	// With isDeletedOnlyLeaf true, a node that has children is kept.
    	return zTree.removeTreeNodeById(id, isDeletedOnlyLeaf);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeByName
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过name移除掉节点, 无论该节点是否为叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param name
     * @return
     */
    @MethodInfo(caption = "通过name移除掉节点, 无论该节点是否为叶子结点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeByName(@ArgsInfo(name = "name", caption = "节点的名称，不包括id") String name){
        return zTree.removeTreeNodeByName(name);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeChildrenNodeByName
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过name移除掉它的孩子节点不包括自己
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param name
     * @return
     */
    @MethodInfo(caption = "通过name移除掉它的孩子节点不包括自己", returnCaption = "返回值类型为List<List<String>>,对应移除的节点信息")
    public List<List<String>> removeChildrenNodeByName(@ArgsInfo(name = "name", caption = "节点的名称，不包括id") String name){
        return zTree.removeChildrenTreeNodeByName(name);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeByName
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过name移除掉节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param name
     * @param isDeletedOnlyLeaf
     * @return
     */
    @MethodInfo(caption = "通过name移除掉节点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeByName(@ArgsInfo(name = "name", caption = "节点的名称，不包括id") String name,
    	@ArgsInfo(name = "isDeletedOnlyLeaf", caption = "true则该节点是叶子结点才删除") boolean isDeletedOnlyLeaf){
    	return zTree.removeTreeNodeByName(name, isDeletedOnlyLeaf);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeByText
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过text移除掉节点, text是显示的的文本，为id+分隔符+name,无论该节点是否为叶子结点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param text
     * @return
     */
    @Deprecated
    @MethodInfo(caption = "通过text移除掉节点, text是显示的的文本，为id+分隔符+name，无论该节点是否为叶子结点", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeByText(@ArgsInfo(name = "text", caption = "节点的显示文本，text=id+splitter+name") String text){
        return zTree.removeTreeNodeByText(text);
    }
    
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeNodeByText
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：通过text移除掉节点, text是显示的的文本，为id+分隔符+name
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param text
     * @param isDeletedOnlyLeaf
     * @return
     */
    @Deprecated
    @MethodInfo(caption = "通过text移除掉节点, text是显示的的文本，为id+分隔符+name", returnCaption = "返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
    public List<List<String>> removeNodeByText(@ArgsInfo(name = "text", caption = "节点的显示文本，text=id+splitter+name") String text,
    	@ArgsInfo(name = "isDeletedOnlyLeaf", caption = "true则该节点是叶子结点才删除") boolean isDeletedOnlyLeaf){
    	return zTree.removeTreeNodeByText(text, isDeletedOnlyLeaf);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：removeItem
     * 访问权限：public
     * 返回值：void
     * 功能说明：移除指定节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param itemName 要删除的节点的名称
     * @param all 若all为false并且item节点没有子节点，则可删除，否则不可删除
     */
    @Deprecated
    @MethodInfo( caption = "移除指定节点", returnCaption = "返回值类型为void")
    public void removeItem(@ArgsInfo(name = "itemName", caption = "要删除的节点的名称")String itemName,
    	@ArgsInfo(name = "all", caption = "若all为false并且item节点没有子节点，则可删除，否则不可删除") boolean all){
        // all=false maps to leaf-only removal, so a node with children is kept. all=true removes
        // the node with its subtree. itemName is matched as display text.
        this.removeNodeByText(itemName, !all);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNode
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加节点,text=id+分隔符+name
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "添加子节点到选中节点，传入name即可，text=id+'-'+name将通过这个公式自动计算, 推荐")
    public void addChildNode(@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "name", caption = "节点的名称") String name,
    	@ArgsInfo(name = "code", caption = "节点的code") String code,
    	@ArgsInfo(name = "value", caption = "节点的value") String value) {
    	// Same as addChildNodeByName; the new node goes under the selected node.
    	addChildNodeByName(id, name, code, value);
    }
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeByName
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "添加子节点到选中节点，传入name即可，text=id+'-'+name将通过这个公式自动计算")
    public void addChildNodeByName(@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "name", caption = "节点的名称") String name,
    	@ArgsInfo(name = "code", caption = "节点的code") String code,
    	@ArgsInfo(name = "value", caption = "节点的value") String value) {
        zTree.addChildTreeNode(id, name, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeByName
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到指定节点,text=id+分隔符+name
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param targetId
     * @param id
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "添加子节点到指定节点，传入name即可，text=id+'-'+name将通过这个公式自动计算")
    public void addChildNodeByName(@ArgsInfo(name = "targetId", caption = "目标节点的标识") String targetId,
    	@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "name", caption = "节点的名称") String name,
    	@ArgsInfo(name = "code", caption = "节点的code") String code,
    	@ArgsInfo(name = "value", caption = "节点的value") String value) {
        // The new node goes under targetId, not under the selection.
        zTree.addChildTreeNode(targetId, id, name, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeByText
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param text
     * @param code
     * @param value
     */
    @Deprecated
    @MethodInfo(caption = "添加子节点到选中节点，传入text，text=id+'-'+name, 不推荐")
    public void addChildNodeByText(@ArgsInfo(name = "id", caption = "节点的标识") String id,
    	@ArgsInfo(name = "text", caption = "节点的名称") String text,
    	@ArgsInfo(name = "code", caption = "节点的code") String code,
    	@ArgsInfo(name = "value", caption = "节点的value") String value) {
    	// Takes the part after the dash only when the text splits into exactly two parts. Example:
    	// "01-Root" gives "Root". "a-b-c" and "01-" are kept whole, because the split gives 3 and
    	// 1 parts.
    	String name = text;
    	if(name != null && name.contains("-")) {
    		String[] values = text.split("-");
    		if(values.length == 2) {
    			name = values[1];
    		}
    	}
        this.addChildNodeByName(id, name, code, value);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChild
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id 节点的id
     * @param text 节点的文本
     * @param code 节点的code
     * @param value 节点的value
     * @param isLeaf 是否叶子节点，目前这个参数不使用
     */
    @Deprecated
    @MethodInfo( caption = "添加子节点", returnCaption = "返回值类型为void")
    public void addChild(@ArgsInfo(name = "id", caption = "节点的id")String id,
        @ArgsInfo(name = "text", caption = "节点的文本") String text,
        @ArgsInfo(name = "code", caption = "节点的code") String code,
        @ArgsInfo(name = "value", caption = "节点的value") String value,
        @ArgsInfo(name = "isLeaf", caption = "是否叶子节点，目前这个参数不使用，叶子节点的判断是节点下面没有孩子节点") boolean isLeaf) {
        // isLeaf is ignored; the node is a leaf as long as it has no children.
        this.addChildNodeByText(id, text, code, value);
    }
    
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addHeadNode
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到根节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id
     * @param text
     * @param code
     */
    @Deprecated
    @MethodInfo( caption = "添加第一层节点", returnCaption = "返回值void")
    public void addHeadNode(@ArgsInfo(name = "id", caption = "节点的id") String id,
    	@ArgsInfo(name = "text", caption = "节点的text") String text,
    	@ArgsInfo(name = "code", caption = "节点的code") String code){
        // The value defaults to the empty string.
        this.addHeadNode(id, text, code, "");
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addHeadNode
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到根节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id
     * @param text
     * @param code
     * @param value
     */
    @Deprecated
    @MethodInfo( caption = "添加第一层节点", returnCaption = "返回值void")
    public void addHeadNode(@ArgsInfo(name = "id", caption = "节点的id") String id,
    	@ArgsInfo(name = "text", caption = "节点的text") String text,
    	@ArgsInfo(name = "code", caption = "节点的code") String code,
    	@ArgsInfo(name = "value", caption = "节点的value") String value){
        this.addChildNodeToRootByText(id, text, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeToRoot
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到根节点,text=id+分隔符+name
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "添加子节点到根节点，传入name即可，text=id+'-'+name将通过这个公式自动计算, 推荐")
    public void addChildNodeToRoot(@ArgsInfo(name = "id", caption = "节点的标识") String id,
        @ArgsInfo(name = "name", caption = "节点的名称") String name,
        @ArgsInfo(name = "code", caption = "节点的code") String code,
        @ArgsInfo(name = "value", caption = "节点的value") String value) {
        this.addChildNodeToRootByName(id, name, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeToRootByName
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到根节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "添加子节点到根节点，传入name即可，text=id+'-'+name将通过这个公式自动计算")
    public void addChildNodeToRootByName(@ArgsInfo(name = "id", caption = "节点的标识") String id,
        @ArgsInfo(name = "name", caption = "节点的名称") String name,
        @ArgsInfo(name = "code", caption = "节点的code") String code,
        @ArgsInfo(name = "value", caption = "节点的value") String value) {
        zTree.addChildTreeNodeToRoot(id, name, code, value);
    }
    

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addChildNodeToRootByText
     * 访问权限：public
     * 返回值：void
     * 功能说明：添加子节点到根节点，传入text
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @param text
     * @param code
     * @param value
     */
    @Deprecated
    @MethodInfo(caption = "添加子节点到根节点，传入text，text=id+'-'+name, 不推荐")
    public void addChildNodeToRootByText(@ArgsInfo(name = "id", caption = "节点的标识") String id,
        @ArgsInfo(name = "text", caption = "节点的名称") String text,
        @ArgsInfo(name = "code", caption = "节点的code") String code,
        @ArgsInfo(name = "value", caption = "节点的value") String value) {
    	// Same dash rule as addChildNodeByText. Example: "7-Docs" becomes name "Docs".
    	String name = text;
    	if(name != null && name.contains("-")) {
    		String[] values = text.split("-");
    		if(values.length == 2) {
    			name = values[1];
    		}
    	}
        this.addChildNodeToRootByName(id, name, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：addTreeItems
     * 访问权限：public
     * 返回值：void
     * 功能说明：往初始化好的树里动态添加孩子节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param object 树数据
     * @param isShowId 是否显示前缀id
     * @param targetNodeId 添加的目标节点
     */
    @MethodInfo(caption = "往初始化好的树里动态添加孩子节点", returnCaption = "返回值类型为void")
    public void addTreeItems(@ArgsInfo(name = "object", caption = "树数据") Object object,
    	@ArgsInfo(name = "isShowId", caption = "是否显示前缀id") boolean isShowId,
    	@ArgsInfo(name = "targetNodeId", caption = "添加的目标节点") String targetNodeId) {
        // 往树里添加节点
        zTree.addTreeItems(object, isShowId, targetNodeId);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCheckedNodeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有复选框勾选中的节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取所有复选框勾选中的节点的信息", returnCaption = "返回值类型为List<List<Strinng>>，即所有复选框勾选中的节点的信息")
    public List<List<String>> getCheckedNodeInfo() {
        // Includes checked nodes at every level, both leaf and non-leaf.
        return zTree.getTreeNodeInfoIsCheck(true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCheckedLeafNodeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有复选框勾选中的叶子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取所有复选框勾选中的叶子节点的信息", returnCaption = "返回值类型为List<List<String>>,即所有复选框勾选中的叶子节点的信息")
    public List<List<String>> getCheckedLeafNodeInfo() {
        return zTree.getLeafTreeNodeInfoIsCheck(true);
    }
    
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getAllCheckedNodeTreeItemIds
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取复选框勾选中的节点的id
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取复选框勾选中的节点的id", returnCaption = "返回值为List<String>,存储的是节点的id")
    public List<String> getAllCheckedNodeTreeItemIds() {
    	List<String> ids = new ArrayList<String>();
    	
    	// Ids come from the widget's live state, not from the model's checkedList. The returned
    	// list is new on each call, so callers may change it.
    	for(ZTreeNode node : zTree.getTreeNodeIsCheck(true)) {
    		ids.add(node.getId());
    	}
    	
    	return ids;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCheckedNonLeafNodeTreeItemIds
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取复选框勾选中的非叶子节点的id
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取复选框勾选中的非叶子节点的id", returnCaption = "返回值为List<String>,存储的是节点的id")
    public List<String> getCheckedNonLeafNodeTreeItemIds() {
    	List<String> ids = new ArrayList<String>();
    	
    	// getLeafTreeNode(false) gives non-leaf nodes, filtered here to the checked ones.
    	for(ZTreeNode node : zTree.getLeafTreeNode(false)) {
    		if(node.isChecked()) {
    			ids.add(node.getId());
    		}
    	}
    	
    	return ids;
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getCheckedLeafNodeTreeItemIds
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：获取复选框勾选中的叶子节点的id
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取复选框勾选中的叶子节点的id", returnCaption = "返回值为List<String>,存储的是节点的id")
    public List<String> getCheckedLeafNodeTreeItemIds() {
    	List<String> ids = new ArrayList<String>();
    	
    	for(ZTreeNode node : zTree.getLeafTreeNodeIsCheck(true)) {
    		ids.add(node.getId());
    	}
    	
    	return ids;
    }
    
    @Deprecated
    public void changeLeafLocation(String nodeId, String location) {
    	this.moveLeafNodeByPosition(nodeId, location);
    }
    
    @Deprecated
    @MethodInfo(caption = "使用位置参数(String)移动叶子节点位置，位置从0开始")
    public void moveLeafNodeByPosition(String nodeId, String position) {
    	// A position that is not a number becomes -1, so the call that follows does nothing.
    	// Example: "x" leaves the node in place, and "2" moves it to index 2.
    	int index = -1;
    	try {
    		index = Integer.parseInt(position);
    	} catch(Exception e) {
    		
    	}
    	moveLeafNodeByPosition(nodeId, index);
    }
    
    @MethodInfo(caption = "使用位置参数(int)移动叶子节点位置")
    public void moveLeafNodeByPosition(@ArgsInfo(name = "nodeId", caption = "移动节点id") String nodeId,
    	@ArgsInfo(name = "position", caption = "位置参数，从0开") int position) {
    	// Negative positions are ignored. The move is keyed by the node's uid, not by its id.
    	if(position > -1) {
    		ZTreeNode node = zTree.getTreeNodeById(nodeId);
    		// Non-leaf nodes and unknown ids are left in place.
    		if(node != null && node.isLeaf()) {
    			zTree.changeTreeNodeIndex(node.getUid(), position);
    		}
    	}
    }
    
    @MethodInfo(caption = "使用位置参数(int)移动节点位置")
    public void moveNodeByPosition(@ArgsInfo(name = "nodeId", caption = "移动节点id") String nodeId,
    	@ArgsInfo(name = "position", caption = "位置参数，从0开") int position) {
    	if(position > -1) {
    		ZTreeNode node = zTree.getTreeNodeById(nodeId);
    		// Unlike the leaf-only form, this moves any node found, with its subtree.
    		if(node != null) {
    			zTree.changeTreeNodeIndex(node.getUid(), position);
    		}
    	}
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：moveNode
     * 访问权限：public
     * 返回值：void
     * 功能说明：移动节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @param targetNodeId
     */
    @MethodInfo(caption = "移动节点为目标的孩子节点", returnCaption = "返回值类型为void")
    public void moveNode(@ArgsInfo(name = "nodeId", caption = "移动节点id") String nodeId,
        @ArgsInfo(name = "targetNodeId", caption = "目标节点id") String targetNodeId) {
    	// The widget takes the target first and the moved node second, the reverse of this
    	// method's parameters.
    	zTree.moveTreeNode(targetNodeId, nodeId);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setCheckedMulti
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量勾选中节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param treeItemIds 被勾选中节点的id集合
     */
    @MethodInfo(caption = "批量勾选中节点的复选框", returnCaption = "返回值类型为void")
    public void setCheckedMulti(@ArgsInfo(name = "treeItemIds", caption = "被勾选中节点的id集合")List<String> treeItemIds) {
        UIModel ztreeModel = this.getModel();
        // 获取所有已经勾选中的节点的id
        List<String> allCheckedList = this.getAllCheckedNodeTreeItemIds();
        // Already-checked ids are merged with the new ones, so earlier checks stay. treeItemIds
        // must not be null. Storing the list triggers the checkedList refresh, which applies only
        // the difference.
        allCheckedList.addAll(treeItemIds);
        ztreeModel.setValue("checkedList", removeDuplicate(allCheckedList));
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setUnCheckedMulti
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量取消勾选节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param treeItemIds 取消勾选节点的id集合
     */
    @MethodInfo(caption = "批量取消勾选节点的复选框", returnCaption = "返回值类型为void")
    public void setUnCheckedMulti(@ArgsInfo(name = "treeItemIds", caption = "取消勾选节点的id集合") List<String> treeItemIds) {
        UIModel ztreeModel = this.getModel();
        
        // The widget is unchecked first. The model is then rebuilt from what is still checked, so
        // it matches nodes the widget itself changed.
        zTree.setTreeNodeCheck(treeItemIds, false);
        // 获取仍然勾选中的所有节点的id
        List<String> allCheckedList = this.getAllCheckedNodeTreeItemIds();
        ztreeModel.setValue("checkedList", allCheckedList);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：checkedAll
     * 访问权限：public
     * 返回值：void
     * 功能说明：勾选所有节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * void
     */
    @MethodInfo(caption = "勾选所有节点的复选框", returnCaption = "返回值类型为void")
    public void checkedAll() {
        // 获取上所有的节点信息
        List<List<String>> allNodeInfo = this.getAllNodeInfo();
        // 获取要被勾选的所有节点的id
        List<String> checkedNodeList = new ArrayList<String>();
        
        // The node id is taken as the first entry of each node info list. The count equals the
        // node count, so refresh takes the check-all branch.
        for (List<String> nodeInfo : allNodeInfo) {
            checkedNodeList.add(nodeInfo.get(0));
        }
        
        UIModel ztreeModel = this.getModel();
        ztreeModel.setValue("checkedList", checkedNodeList);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：unCheckedAll
     * 访问权限：public
     * 返回值：void
     * 功能说明：取消勾选所有节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * void
     */
    @MethodInfo(caption = "取消勾选所有节点的复选框", returnCaption = "返回值类型为void")
    public void unCheckedAll() {
        UIModel ztreeModel = this.getModel();
        // An empty list makes refresh uncheck every node.
        ztreeModel.setValue("checkedList", new ArrayList<String>());
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setChecked
     * 访问权限：public
     * 返回值：void
     * 功能说明：勾选节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id 勾选中的节点的id
     */
    @MethodInfo(caption = "勾选节点的复选框", returnCaption = "返回值类型为void")
    public void setChecked(@ArgsInfo(name = "id", caption = "勾选中的节点的id")String id) {
        UIModel ztreeModel = this.getModel();
        // 获取所有已经勾选中的节点
        List<String> allCheckedList = this.getAllCheckedNodeTreeItemIds();
        allCheckedList.add(id);
        // Example: checked [a,b] plus id b stores a and b once each.
        ztreeModel.setValue("checkedList", removeDuplicate(allCheckedList));
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setUnChecked
     * 访问权限：public
     * 返回值：void
     * 功能说明：取消勾选节点的复选框
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id 取消勾选的节点的id
     */
    @MethodInfo(caption = "取消勾选节点的复选框", returnCaption = "返回值类型为void")
    public void setUnChecked(@ArgsInfo(name = "id", caption = "取消勾选的节点的id") String id) {
        UIModel ztreeModel = this.getModel();
        // Same order as setUnCheckedMulti: uncheck on the widget, then store the remaining checked
        // ids.
        zTree.setTreeNodeCheck(id, false);
        
        // 获取所有已经勾选中的节点
        List<String> allCheckedList = this.getAllCheckedNodeTreeItemIds();
        ztreeModel.setValue("checkedList", allCheckedList);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSelected
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置选中的节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id
     */
    @MethodInfo(caption = "设置选中的节点", returnCaption = "返回值类型为void")
    public void setSelected(@ArgsInfo(name = "id", caption = "选中节点的id")String id) {
        this.zTree.setTreeNodeSelect(id, true);
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setUnSelected
     * 访问权限：public
     * 返回值：void
     * 功能说明：取消设置选中的节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param id
     */
    @MethodInfo(caption = "取消设置选中的节点", returnCaption = "返回值类型为void")
    public void setUnSelected(@ArgsInfo(name = "id", caption = "取消选中节点的id")String id) {
        this.zTree.setTreeNodeSelect(id, false);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSelectedInSilent
     * 访问权限：public
     * 返回值：void
     * 功能说明：设置选中的节点, 不让节点自动滚到可视区域内
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     */
    @MethodInfo(caption = "设置选中的节点, 不让节点自动滚到可视区域内", returnCaption = "返回值类型为void")
    public void setSelectedInSilent(@ArgsInfo(name = "id", caption = "选中节点的id")String id) {
        // The third argument true keeps the view from scrolling to the node.
        this.zTree.setTreeNodeSelect(id, true, true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSelectedMulti
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量设置选中的节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param treeItemIds
     */
    @MethodInfo(caption = "批量设置选中的节点, 清空之前的选项", returnCaption = "返回值类型为void")
    public void setSelectedMulti(@ArgsInfo(name = "treeItemIds", caption = "被选中节点的id集合")List<String> treeItemIds) {
        // Replaces the current selection; use appendSelectedMulti to keep it.
        this.zTree.setTreeNodeSelect(treeItemIds, true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setUnSelectedMulti
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量取消选中的节点
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param treeItemIds
     */
    @MethodInfo(caption = "批量取消选中的节点", returnCaption = "返回值类型为void")
    public void setUnSelectedMulti(@ArgsInfo(name = "treeItemIds", caption = "取消选节点的id集合")List<String> treeItemIds) {
        this.zTree.setTreeNodeSelect(treeItemIds, false);
    }
    
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：appendSelectedMulti
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量设置选中的节点, 不清空之前的选项
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param treeItemIds
     */
    @MethodInfo(caption = "批量设置选中的节点, 不清空之前的选项", returnCaption = "返回值类型为void")
    public void appendSelectedMulti(@ArgsInfo(name = "treeItemIds", caption = "被选中节点的id集合")List<String> treeItemIds) {
        // The last argument false means the view may scroll to the nodes.
        this.zTree.appendTreeNodeSelect(treeItemIds, true, false);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：setSelectedMultiInSilent
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量设置选中的节点, 不让节点自动滚到可视区域内, 清空之前的选项
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param treeItemIds
     */
    @MethodInfo(caption = "批量设置选中的节点, 不让节点自动滚到可视区域内, 清空之前的选项", returnCaption = "返回值类型为void")
    public void setSelectedMultiInSilent(@ArgsInfo(name = "treeItemIds", caption = "被选中节点的id集合")List<String> treeItemIds) {
        this.zTree.setTreeNodeSelect(treeItemIds, true, true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：appendSelectedMultiInSilent
     * 访问权限：public
     * 返回值：void
     * 功能说明：批量设置选中的节点, 不让节点自动滚到可视区域内, 不清空之前的选项
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param treeItemIds
     */
    @MethodInfo(caption = "批量设置选中的节点, 不让节点自动滚到可视区域内, 不清空之前的选项", returnCaption = "返回值类型为void")
    public void appendSelectedMultiInSilent(@ArgsInfo(name = "treeItemIds", caption = "被选中节点的id集合")List<String> treeItemIds) {
        this.zTree.appendTreeNodeSelect(treeItemIds, true, true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getNodeInfoByNodeId
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：根据节点的id找到对应节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @return
     */
    @MethodInfo(caption = "根据节点的id找到对应节点的信息", returnCaption = "返回值类型为List<String>,即找到的节点的信息")
    public List<String> getNodeInfoByNodeId(String nodeId) {
    	ZTreeNode node = zTree.getTreeNodeById(nodeId);
    	
    	if(node != null) {
    		return node.getTreeNodeInfo();
    	}
    	
    	// An unknown id gives an immutable empty list, not null.
    	return Collections.emptyList();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getNodeInfoByNodePath
     * 访问权限：public
     * 返回值：List<String>
     * 功能说明：根据节点的path找到对应节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodePath
     * @return
     */
    @MethodInfo(caption = "根据节点的path找到对应节点的信息", returnCaption = "返回值类型为List<String>,即找到的节点的信息")
    public List<String> getNodeInfoByNodePath(String nodePath) {
    	ZTreeNode node = zTree.getTreeNodeByPath(nodePath);
    	
    	if(node != null) {
    		return node.getTreeNodeInfo();
    	}
    	
    	return Collections.emptyList();
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getChildrenNodeInfoByNodeId
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取节点对应孩子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param id
     * @return
     */
    @MethodInfo(caption = "获取节点对应孩子节点的信息", returnCaption = "返回值类型为List<List<String>>，即节点对应孩子节点的信息")
    public List<List<String>> getChildrenNodeInfoByNodeId(@ArgsInfo(name = "id", caption = "节点的id")String id) {
    	ZTreeNode treeNode = zTree.getTreeNodeById(id);
        // The root id gives an empty list, as does an unknown id.
        if(treeNode!=null && !treeNode.isRootNode()){
            return treeNode.getChildrenTreeNodeInfo();
        }else{
            return Collections.emptyList();
        }
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：updateNodeInfoByName
     * 访问权限：public
     * 返回值：void
     * 功能说明：根据节点的id修改对应节点，传入name即可，text=id+'-'+name将通过这个公式自动计算
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "根据节点的id修改对应节点，传入name即可，text=id+'-'+name将通过这个公式自动计算", returnCaption = "返回值类型为void")
    public void updateNodeInfoByName(@ArgsInfo(name = "nodeId", caption = "需要被修改的节点的id") String nodeId,
    	@ArgsInfo(name = "name", caption = "修改后节点的name") String name,
    	@ArgsInfo(name = "code", caption = "修改后节点的code")String code,
    	@ArgsInfo(name = "value", caption = "修改后节点的value") String value) {
    	ZTreeNode node = zTree.getTreeNodeById(nodeId);
    	
    	if(node != null) {
    		// A null argument keeps the old field value. The name is set last, then a single
    		// widget update pushes all changes.
    		if(code != null) {
    			node.setCode(code);
    		}
    		
    		if(value != null) {
    			node.setValue(value);
    		}
    		
    		if(name != null) {
    			node.setName(name);
    		}
    		
    		zTree.updateTreeNodeInfo(node);
    	}
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：updateNodeInfoByText
     * 访问权限：public
     * 返回值：void
     * 功能说明：根据节点的id修改对应节点，传入text
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @param text
     * @param code
     * @param value
     */
    @Deprecated
    @MethodInfo(caption = "根据节点的id修改对应节点，传入text，text=id+'-'+name, 不推荐", returnCaption = "返回值类型为void")
    public void updateNodeInfoByText(@ArgsInfo(name = "nodeId", caption = "需要被修改的节点的id") String nodeId,
    	@ArgsInfo(name = "text", caption = "修改后节点的text") String text,
    	@ArgsInfo(name = "code", caption = "修改后节点的code")String code,
    	@ArgsInfo(name = "value", caption = "修改后节点的value") String value) {
    	String name = text;
    	if(name != null && name.contains("-")) {
    		// Same dash rule. Example: "3-New" becomes "New". A text without a dash is used whole
    		// as the name.
    		String[] values = text.split("-");
    		if(values.length == 2) {
    			name = values[1];
    		}
    	}
    	this.updateNodeInfoByName(nodeId, name, code, value);
    }
    
    /**
 	 * <p>
 	 * 类名：ZTreeView
 	 * 方法名：modifyNodeInfo
 	 * 访问权限：public
 	 * 返回值：void
 	 * 功能说明：根据节点的id修改对应节点，传入的name按text=id+'-'+name的规则解析
 	 * 修改标识：
 	 * 修改描述：
 	 * 实现的接口：
 	 * 抛出的异常：
 	 * </p>
 	 * 
 	 * @param nodeId
 	 * @param name
 	 * @param code
 	 * @param value
 	 */
 	public void modifyNodeInfo(
		@ArgsInfo(name = "nodeId", caption = "需要被修改的节点的id") String nodeId, 
		@ArgsInfo(name = "name", caption = "修改后节点的name") String name,
		@ArgsInfo(name = "code", caption = "修改后节点的code") String code, 
		@ArgsInfo(name = "value", caption = "修改后节点的value") String value) {
 		
 		// name goes through the text rule, so "5-Foo" is stored as "Foo".
 		this.updateNodeInfoByText(nodeId, name, code, value);
 	}

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：updateNodeInfo
     * 访问权限：public
     * 返回值：void
     * 功能说明：根据节点的id修改对应节点，传入name即可，text=id+'-'+name将通过这个公式自动计算
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @param name
     * @param code
     * @param value
     */
    @MethodInfo(caption = "根据节点的id修改对应节点，传入name即可，text=id+'-'+name将通过这个公式自动计算,如果传入值为null则使用原来的值。推荐", returnCaption = "返回值类型为void")
    public void updateNodeInfo(@ArgsInfo(name = "nodeId", caption = "需要被修改的节点的id") String nodeId,
    	@ArgsInfo(name = "name", caption = "修改后节点的name") String name,
    	@ArgsInfo(name = "code", caption = "修改后节点的code")String code,
    	@ArgsInfo(name = "value", caption = "修改后节点的value") String value) {
    	this.updateNodeInfoByName(nodeId, name, code, value);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：updateNodeName
     * 访问权限：public
     * 返回值：void
     * 功能说明：根据节点的name将找到的节点更新为新的name，传入name即可，text=id+'-'+name将通过这个公式自动计算
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param oldName
     * @param newName
     */
    @MethodInfo(caption = "根据节点的name将找到的节点更新为新的name，传入name即可，text=id+'-'+name将通过这个公式自动计算", returnCaption = "返回值类型为void")
    public void updateNodeName(@ArgsInfo(name = "oldName", caption = "原来节点的名字") String oldName,
    	@ArgsInfo(name = "newName", caption = "修改后节点的名字") String newName) {
    	// Nodes are found by their text compared with oldName, and every match is renamed. Code
    	// and value are passed as null, so they stay unchanged.
    	List<ZTreeNode> nodes = zTree.getTreeNodeByText(oldName);
    	for(ZTreeNode node : nodes) {
    		this.updateNodeInfo(node.getId(), newName, null, null);
    	}
    }

    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：updateItem
     * 访问权限：public
     * 返回值：void
     * 功能说明：修改节点名字的方法
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * @param oldName
     * @param newName
     */
    @Deprecated
    @MethodInfo( caption = "更新节点的名字", returnCaption = "返回值类型为void")
    public void updateItem(@ArgsInfo(name = "oldName", caption = "原来节点的名字") String oldName,
        @ArgsInfo(name = "newName", caption = "修改后节点的名字") String newName) {
        List<ZTreeNode> nodes = this.zTree.getTreeNodeByText(oldName);
        
        for (ZTreeNode node : nodes) {
            // The existing code and value are passed back, so only the name changes. newName goes
            // through the dash rule.
            this.updateNodeInfoByText(node.getId(), newName, node.getCode(), node.getValue());
        }
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getTreeLeafNodeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有叶子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取所有叶子节点的信息", returnCaption = "返回值类型为List<List<String>>,即所有叶子节点的信息")
    public List<List<String>> getTreeLeafNodeInfo() {
    	// true gives leaf nodes and false gives non-leaf nodes.
    	return zTree.getLeafTreeNodeInfo(true);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getTreeNonLeafNodeInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取所有非叶子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @return
     */
    @MethodInfo(caption = "获取所有非叶子节点的信息", returnCaption = "返回值类型为List<List<String>>,即所有非叶子节点的信息")
    public List<List<String>> getTreeNonLeafNodeInfo() {
    	return zTree.getLeafTreeNodeInfo(false);
    }
    
    /**
     * <p>
     * 类名：ZTreeView
     * 方法名：getNodeFirstLevelChilrenInfo
     * 访问权限：public
     * 返回值：List<List<String>>
     * 功能说明：获取nodeId对应节点下一级叶子节点的信息
     * 修改标识：
     * 修改描述：
     * 实现的接口：
     * 抛出的异常：
     * </p>
     * 
     * @param nodeId
     * @return
     */
    @MethodInfo(caption = "获取nodeId对应节点下一级叶子节点的信息", returnCaption = "返回值类型为List<List<String>>,即节点对应下一级叶子节点的信息")
    public List<List<String>> getNodeFirstLevelChilrenInfo(@ArgsInfo(name = "nodeId", caption = "节点的id") String nodeId) {
    	ZTreeNode node = zTree.getTreeNodeById(nodeId);
    	if(node != null) {
    		// Depth 1: only direct children of the node are listed.
    		return node.getChildrenTreeNodeInfo(1);
    	}
    	return Collections.emptyList();
    }
    
    /**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：setNodeForegroundColor
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：设置节点集合的颜色, 注：集合为空或为null时不会有任何反应
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param idList
	 * @param color
	 */
	@MethodInfo(caption = "设置节点集合的前景颜色", returnCaption = "返回值类型为void")
	public void setNodeForegroundColor(
			@ArgsInfo(name = "idList", caption = "类型为List<String>, 节点id的集合") List<String> idList,
			@ArgsInfo(name = "color", caption = "需要设置的前景色，空的话继承父亲颜色") String color) {
		if (idList != null && !idList.isEmpty()) {
			// A null or empty color becomes the empty string, which the caption describes as
			// inheriting the parent color. Example: color "" keeps the parent's foreground.
			if (color == null || color.isEmpty()) {
				color = "";
			}
			
			Map<String, String> styles = new HashMap<String, String>();
			styles.put("color", color);
			zTree.setTreeNodeStyles(idList, styles);
		}
	}
	
	/**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：setNodeBackgroundColor
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：设置节点集合的颜色, 注：集合为空或为null时不会有任何反应
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param idList
	 * @param color
	 */
	@MethodInfo(caption = "设置节点集合的背景颜色", returnCaption = "返回值类型为void")
	public void setNodeBackgroundColor(
			@ArgsInfo(name = "idList", caption = "类型为List<String>,节点id的集合") List<String> idList,
			@ArgsInfo(name = "color", caption = "需要设置的背景色，空的话继承父亲颜色") String color) {
		// A null or empty id list does nothing. The color goes in as the "background-color" style
		// entry.
		if (idList != null && !idList.isEmpty()) {
			if (color == null || color.isEmpty()) {
				color = "";
			}
			
			Map<String, String> styles = new HashMap<String, String>();
			styles.put("background-color", color);
			zTree.setTreeNodeStyles(idList, styles);
		}
	}
	
	@Deprecated
	@MethodInfo(caption = "设置节点集合的背景颜色", returnCaption = "返回值类型为void")
	public void setNodeBackground(
			@ArgsInfo(name = "idList", caption = "类型为List<String>,节点id的集合") List<String> idList,
			@ArgsInfo(name = "color", caption = "需要设置的背景色，空的话继承父亲颜色") String color) {
		this.setNodeBackgroundColor(idList, color);
	}
	
	/**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：addNodeClass
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：设置节点class
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param idList
	 * @param className
	 */
	@MethodInfo(caption = "设置节点class", returnCaption = "返回值类型为void")
	public void addNodeClass(
			@ArgsInfo(name = "idList", caption = "类型为List<String>,节点id的集合") List<String> idList,
			@ArgsInfo(name = "className", caption = "需要设置的class的名称") String className) {
		// Both an id list and a class name are required; otherwise nothing is sent to the widget.
		if (idList != null && !idList.isEmpty()) {
			if (className != null && !className.isEmpty()) {
				zTree.addNodeClass(idList, className);
			}
		}
	}
	
	/**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：removeNodeClass
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：删除节点class
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param idList
	 * @param className
	 */
	@MethodInfo(caption = "删除节点class", returnCaption = "返回值类型为void")
	public void removeNodeClass(
			@ArgsInfo(name = "idList", caption = "类型为List<String>,节点id的集合") List<String> idList,
			@ArgsInfo(name = "className", caption = "需要设置的class的名称") String className) {
		if (idList != null && !idList.isEmpty()) {
			// Same guards as addNodeClass; with no name, nothing is removed.
			if (className != null && !className.isEmpty()) {
				zTree.removeNodeClass(idList, className);
			}
		}
	}
	
	/**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：setNonLeafNodeIdVisible
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：设置非叶子节点的id的可见性
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param isVisible
	 */
	@MethodInfo(caption = "设置非叶子节点的id的可见性", returnCaption = "返回值为void")
	public void setNonLeafNodeIdVisible(@ArgsInfo(caption = "是否可见") boolean isVisible) {
		zTree.setNonLeafNodeIdVisible(isVisible);
	}
	
	/**
	 * <p>
	 * 类名：ZTreeView 
	 * 方法名：setCheckRelative
	 * 访问权限：public 
	 * 返回值：void 
	 * 功能说明：复选框勾选是否关联父子关系
	 * 修改标识：
	 * 修改描述：
	 * 实现的接口：
	 * 抛出的异常：
	 * </p>
	 * 
	 * @param isRelative
	 */
	@MethodInfo(caption = "复选框勾选是否关联父子关系", returnCaption = "返回值类型为void")
	public void setCheckRelative(@ArgsInfo(name = "isRelative", caption = "true为关联，false为不关联") boolean isRelative) {
		zTree.setCheckRelative(isRelative);
	}
	
	
	@MethodInfo(caption = "设置右键菜单列表", returnCaption = "返回值类型为void")
	public void setRightClickMenu(
			@ArgsInfo(name = "menuList", caption = "类型为List<String>,右键菜单集合") List<String> menuList) {
		// A null or empty list is ignored, so this method cannot clear an existing menu. A stored
		// list reaches the widget on the next refresh of the menu key.
		if (menuList != null && !menuList.isEmpty()) {
			this.getModel().setValue(RIGHTCLICKMENU, menuList);
		}
	}
}
