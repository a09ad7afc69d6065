/*
 * Presents a Tree widget as a view and fills it in one of two ways. refresh reads the XML resource
 * named by the model's "fileResource" value, and createTreeDataModel and initTreeData turn it into
 * a TreeDataModel for initTree(TreeDataModel). Separately, initTree(Object) rebuilds root,
 * itemsList and maxLevel through setInput, the two analysis overloads and initItems, then binds
 * root. The remaining methods pass selection, checkbox, colour and editing calls through to tree.
 * Most selection queries return null or false when nothing is selected.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tree.Tree;
import cn.com.drabevia.adore.widget.tree.TreeDataModel;
import cn.com.drabevia.adore.widget.tree.TreeItem;
import cn.com.drabevia.adore.widget.tree.TreecaseItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 树形结构控件
 */
public class TreeView extends AbstractView implements ITreeView{

	/**
	 * Only refresh logs through it, when reading or parsing the resource fails.
	 */
	private static Log logger = LogFactory.getLog(ListView.class);
	private Tree tree;
	
	/**
	 * Flat list of every row item created by analysis(Object, int, int) during one
	 * initTree(Object) call, in creation order. Child rows search it to find their parent by id,
	 * and initTree(Object) clears it before each rebuild.
	 */
	List<TreecaseItems> itemsList = new ArrayList<TreecaseItems>();
	/**
	 * Tree bound by initTree(Object): level-0 rows are attached to it, and a TreecaseItems input
	 * replaces it outright.
	 */
	private TreecaseItems root = new TreecaseItems();
	/**
	 * Depth counter updated by analysis and initItems and reset to 0 at the start of each
	 * initTree(Object).
	 */
	int maxLevel; //树的最大层级
	
	/**
	 * The caller's style is ORed with one fixed extra bit before the Tree is built under parent.
	 * The controller argument is used only for its id here.
	 */
	public TreeView(IController controller, Container parent,int style) {
		this.tree = new Tree(parent, style | 0x80000000);
		// 以控制器id作为Container的描述
        tree.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return tree;
	}

	@Override
	public void refresh(String key) {
		// The base class handles the key first; this override then reacts only to a full refresh
		// or to a change of the resource path.
		super.refresh(key);
		// 更新model到控件
		UIModel model = getModel();
		// A null key means a full refresh, so the resource is reloaded as well; any other key
		// leaves the tree untouched.
		if(null == key || "fileResource".equals(key)){
			String fileResource = (String) model.getValue("fileResource");
			// A missing or blank path loads nothing and keeps the current tree content.
			if(fileResource == null || fileResource.trim().length()==0)
				return;
			String encoding = (String) model.getValue("encoding");
			// 解析fileResource并绑定到控件tree
			InputStream is = null;
			try {
				is = ResourceManager.getDefault().getResourceStream(fileResource);
				// The buffer holds at least 1024 bytes, or available() bytes if that is more; for
				// example, available 300 gives 1024 and available 5000 gives 5000. The loop below
				// reads until -1, so the whole stream is collected whatever the buffer size.
				byte[] buff = new byte[Math.max(is.available(), 1024)];
				int len = -1;
				ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
				while ((len = is.read(buff)) >= 0) {
					fileContent.write(buff, 0, len);
				}
				// The bytes are decoded with the model's "encoding" value, or utf-8 when it is
				// unset. An unknown encoding name throws, and the catch below logs it like a parse
				// error.
				TreeDataModel treeModel = createTreeDataModel(new String(fileContent.toByteArray(), encoding == null ? "utf-8" : encoding));
				initTree(treeModel);
			} catch (Exception e) {
				// Any exception from reading, decoding or parsing is logged with the path.
				// initTree runs only after a full parse, so a failure leaves the widget as it was.
				logger.error("parse fileResource error," + "path[" + fileResource + "]", e);
			} finally {
				// The stream is closed whether or not parsing succeeded, and a failure while
				// closing is ignored.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
	
	
	/**
	 * 获取选中项的name值
	 */	
	@Override
	@MethodInfo(caption="获取选中项的name值",returnCaption="返回值类型为String类型的name值")
	public String getSelectedName(){
		// Returns the selected item's display text, or null when there is no selection. The id,
		// code, path and node-info getters below follow the same null guard.
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getText();
	}
		
	
	/**
	 * 获取选中项的value值
	 */
	@Override
	@MethodInfo(caption="获取选中项的value值",returnCaption="返回值类型为String类型的value值")
	public String getSelectedValue(){
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getValue();
	}
		
	
	/**
	 * 初始化表格
	 * @param model
	 */
	@MethodInfo(caption="初始化表格",returnCaption="返回值类型为void")
	public void initTree(@ArgsInfo(caption="表格数据", name = "model") TreeDataModel model){
		// Clearing before binding keeps old items from staying next to the new ones. The layout
		// script runs only when the tree reports it is already laid out.
		tree.clear();
		// 绑定数据
		tree.bindData(model);
		if (tree.isLayout()) {
			tree.layoutAndExecJs();
		}
	}
	
	/**
	 * 全部展开
	 */
	public void expandAll(){
		tree.expandAll();
	}
	
	/**
	 * 展开到指定层级
	 * @param level
	 */
	public void expandToLevel(int level) {
		tree.expandToLevel(level);
	}
	
	/**
	 * 完全展开id指定的子节点
	 * @param treeItemId
	 */
	public void expandAllById(String treeItemId){
		tree.expandAllById(treeItemId);
	}
	
	/**
	 * 展开id指定的节点，只展开一层
	 * @param treeItemId
	 */
	public void expandById(String treeItemId){
		tree.expandById(treeItemId);
	}

	/**
	 * Reads "selectedNodePath" from the controller's model, not from the widget. It returns ""
	 * rather than null when unset, and a non-String value throws ClassCastException.
	 */
	public String getSelectedNodePath(){
		UIModel um = controller.getModel();
		Object selectedNodePath = um.getValue("selectedNodePath");
		if(selectedNodePath == null){
			return "";
		}
		return (String) selectedNodePath ;
	}
	
	/**
	 * The XML string becomes a DOM document, and its descendants are copied under a new root node
	 * with text "root" and value "ROOT". The document element itself never becomes a node. Any
	 * parser or configuration exception propagates to refresh's catch.
	 */
	private TreeDataModel createTreeDataModel(String strXml) throws Exception{
		// 创建一个DocumentBuilderFactory的对象
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External general and parameter entities are switched off and entity references are not
		// expanded, so parsing pulls in no outside content.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		// 创建一个DocumentBuilder的对象
		DocumentBuilder builder = null;
		// 通过DocumentBuilderFactory对象的newDocumentBuilder()方法创建一个DocumentBuilder对象
		builder = factory.newDocumentBuilder();
		// 创建一个StringReader对象读取文件内容
		StringReader read = new StringReader(strXml);
		// 通过read对象创建一个xml的输入源。
		InputSource source = new InputSource(read);
		Document doc = null;
		// 通过输入源来构建Document对象
		doc = builder.parse(source);
		Element rootElement = doc.getDocumentElement();
		TreeDataModel rootNode = new TreeDataModel();
		rootNode.setText("root");
		rootNode.setValue("ROOT");
		initTreeData(rootElement,rootNode);
		return rootNode;
	}
	
	/**
	 * Copies the DOM depth-first, turning each element child into a TreeDataModel and skipping
	 * text and comment nodes. For example, <R><DIR NAME=" A " ID="1"><ITEM NAME="b"
	 * VALUE="x"/></DIR></R> gives root, then A (type DIR, id 1), then b (type ITEM, value x).
	 * Absent attributes come back as empty strings from DOM getAttribute. ID is stored as read,
	 * while NAME and VALUE are trimmed.
	 */
	private void initTreeData(Element rootElement, TreeDataModel model){
		NodeList children = rootElement.getChildNodes();
		Node childNode;
		for(int i=0;i<children.getLength();i++){
			childNode = children.item(i);
			if(childNode instanceof Element){
				Element childElement = (Element) childNode;
				String childName = childElement.getAttribute("NAME").trim();
				if(childName != null){
					TreeDataModel childModel = new TreeDataModel();
					childModel.setId(childElement.getAttribute("ID"));
					childModel.setText(childElement.getAttribute("NAME").trim());
					childModel.setType(childNode.getNodeName());
					childModel.setValue(childElement.getAttribute("VALUE").trim());
					model.addChild(childModel);
					// Recursion also happens when an element holds only whitespace text; the
					// nested call then simply adds nothing.
					if(childElement.getChildNodes() != null && childElement.getChildNodes().getLength()>0)
						initTreeData(childElement,childModel);
				}
			}
		}
	}
	
	/**
	 * Per the parameter caption, with all false an item is removed only if it has no children.
	 */
	@MethodInfo(caption="移除指定节点", returnCaption="返回值类型为void")
	public void removeItem(@ArgsInfo(caption="要删除的节点的名称", name = "itemName")String itemName,
			          	   @ArgsInfo(caption="若all为false并且item节点没有子节点，则可删除，否则不可删除", name="all")boolean all){
		tree.removeItem(itemName,all);
	}
	
	@MethodInfo(caption="更新节点的名字", returnCaption="返回值类型为void")
	public void updateItem(@ArgsInfo(caption = "原来节点的名字", name = "oldName")String oldName, 
			@ArgsInfo(caption = "修改后节点的名字", name = "newName")String newName){
		tree.updateItem(oldName,newName);
	}

	/**
	 * Overload for array or TreecaseItems input. root, itemsList and maxLevel are reset before
	 * setInput so rows from an earlier call cannot become parents. Binding then happens only after
	 * the whole structure is built, followed by refreshPath and the layout script.
	 */
	@Override
	@MethodInfo(caption="初始化表格",returnCaption="返回值类型为void")
	public void initTree(@ArgsInfo(caption = "表格数据", name = "object")Object object) {
		root.clear();
		itemsList.clear();
		maxLevel = 0;
		setInput(object, 0);
		tree.bindData(root);
		tree.refreshPath();
		if (tree.isLayout()) {
			tree.layoutAndExecJs();
		}
		
	}

	@Override
	@MethodInfo(caption="获取选中节点的id",returnCaption="返回值类型为String,即选中节点的id")
	public String getSelectedId() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getTreeItemId();
	}

	@Override
	@MethodInfo(caption="获取选中节点的code",returnCaption="返回值类型为String，即选中节点的code")
	public String getSelectedCode() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getCode();
	}

	@Override
	@MethodInfo(caption="获取选中项的路径，比如/0/1/0",returnCaption="返回值类型为String，即选中项的路径")
	public String getSelectedPath() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getPath();
	}

	@Override
	@MethodInfo(caption="获取选中项是否是叶子节点",returnCaption="返回值类型为boolean，即是否为叶子节点")
	public boolean selectionIsLeaf() {
		// Gives the same answer as isLeaf(): false with no selection.
		return isLeaf();
	}

	@Override
	public void setExpandLevel(int level) {
		
	}

	@Override
	public void setDragAndDrop(boolean canDragAndDrop) {
		
	}

	@Override
	public boolean isAllowDragAndDrop() {
		return false;
	}

	@Override
	@MethodInfo(caption="是否展示复选框",returnCaption="返回值类型为void")
	public void showCheckBox(@ArgsInfo(caption="true为展示，false为不展示", name = "show")boolean show) {
		tree.viewCheckbox(show);
	}

	@Override
	@MethodInfo(caption="选中项的复选框是否勾选中",returnCaption="返回值类型为boolean，即选中项的复选框是否勾选中")
	public boolean isChecked() {
		if(tree.getSelectedTreeItem()==null){
			return false;
		}
		return tree.getSelectedTreeItem().isCheckboxState();
	}

	@Override
	@MethodInfo(caption="获取选中项是否是叶子节点",returnCaption="返回值类型为boolean,即选中项是否为叶子节点")
	public boolean isLeaf() {
		if(tree.getSelectedTreeItem()==null){
			return false;
		}
		return !tree.getSelectedTreeItem().hasChild();
	}

	
	@Override
	@MethodInfo(caption="清除树的数据",returnCaption="返回值类型为void")
	public void clear() {
		tree.clear();
	}


	@Override
	@MethodInfo(caption="获取当前节点的数据",returnCaption="返回值类型为List<String>,即当前节点的数据")
	public List<String> getCurrentNodeInfo() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		return tree.getSelectedTreeItem().getNodeInfo();
	}

	@Override
	@MethodInfo(caption="获取树所有节点的数据",returnCaption="返回值类型为List<List<String>>，即所有节点的数据")
	public List<List<String>> getAllTreeInfo() {
		return tree.getAllTreeInfo();
	}

	@Override
	@MethodInfo(caption="获取选中项父亲节点的数据",returnCaption="返回值类型为List<String>，即父亲结点的数据")
	public List<String> getParentNodeInfo() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		TreeItem selectedTreeItem = tree.getSelectedTreeItem();
		Container parent = selectedTreeItem.getParent();
		if(parent == null){
			return null;
		}
		// Top-level items are added with the Tree itself as parent (see addHeadNode), so a parent
		// that is not a TreeItem yields null.
		if((Object) parent instanceof TreeItem){
			return ((TreeItem)(Object)parent).getNodeInfo();
		}else{
			return null;
		}
	}

	@Override
	@MethodInfo(caption="移除掉选中项节点",returnCaption="返回值类型为List<List<String>>,对应移除的节点(包括子节点)的信息")
	public List<List> removeNode() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		TreeItem selectedTreeItem = tree.getSelectedTreeItem();
		return tree.removeNode(selectedTreeItem);
	}

	@Override
	@MethodInfo(caption="获取当前节点对应孩子节点的信息",returnCaption="返回值类型为List<List<String>>，即当前节点对应孩子节点的信息")
	public List<List<String>> getCurNodeChildrenInfo() {
		if(tree.getSelectedTreeItem()==null){
			return null;
		}
		// The list is filled in place by getTreeItemChildrenInfo.
		List<List<String>> checkedNodeInfos = new ArrayList<List<String>>();
		tree.getTreeItemChildrenInfo(tree.getSelectedTreeItem(), checkedNodeInfos);
		return checkedNodeInfos;
	}
	
	/**
	 * 添加子节点
	 * @param id
	 * @param text
	 * @param code
	 * @param value
	 * @param isLeaf
	 */
	@Override
	@MethodInfo(caption="添加子节点",returnCaption="返回值类型为void")
	public void addChild(@ArgsInfo(caption="节点的id", name = "id") String id,
    					 @ArgsInfo(caption="节点的文本", name = "text") String text,
    					 @ArgsInfo(caption="节点的code", name = "code") String code,
    					 @ArgsInfo(caption="节点的value", name = "value") String value,
						 @ArgsInfo(caption="是否叶子节点，目前这个参数不使用，叶子节点的判断是节点下面没有孩子节点", name = "isLeaf") boolean isLeaf) {
		//取得当前选中项
		TreeItem selectedItem = tree.getSelectedTreeItem();
    	// Adding a child needs a selection; without one a RuntimeException is thrown and nothing
    	// is added.
    	if(selectedItem == null){
    		throw new RuntimeException("没有选中项，添加失败");
    	}
    	tree.addItem(selectedItem, id, text, code, value, isLeaf);
	}

	@Override
	@MethodInfo(caption="添加第一层节点",returnCaption="返回值void")
	public void addHeadNode(@ArgsInfo(caption="节点的id", name = "id") String id,
							@ArgsInfo(caption="节点的text", name = "text") String text,
							@ArgsInfo(caption="节点的code", name = "code") String code) {
		// Passing the Tree as parent makes a top-level item with value "" and isLeaf false.
		tree.addItem(tree, id, text, code, "", false);
	}
	
	@MethodInfo(caption="添加第一层节点",returnCaption="返回值void")
	public void addHeadNode(@ArgsInfo(caption="节点的id", name = "id") String id,
							@ArgsInfo(caption="节点的text", name = "text") String text,
							@ArgsInfo(caption="节点的code", name = "code") String code,
							@ArgsInfo(caption="节点的value", name = "value") String value) {
		tree.addItem(tree, id, text, code, value, false);
	}
	
	@Override
	@MethodInfo(caption="获取所有复选框勾选中的节点的信息",returnCaption="返回值类型为List<List<Strinng>>，即所有复选框勾选中的节点的信息")
	public List<List<String>> getCheckedNodeInfo() {
		return tree.getCheckedNodeInfo();
	}

	@Override
	@MethodInfo(caption="获取所有复选框勾选中的叶子节点的信息",returnCaption="返回值类型为List<List<String>>,即所有复选框勾选中的叶子节点的信息")
	public List<List<String>> getCheckedLeafNodeInfo() {
		return tree.getCheckedLeafNodeInfo();
	}

	@Override
	@MethodInfo(caption="改变nodeId对应的节点的位置在父级节点中的位置",returnCaption="返回值类型为void")
	public void changeLeafLocation(@ArgsInfo(caption="需要改变的节点的id", name = "nodeId") String nodeId, 
								   @ArgsInfo(caption="更改后的位置,值为对应的索引(1开始)", name = "location") String location) {
		tree.changeLeafLocation(nodeId, location);
	}

	@Override
	@MethodInfo(caption="将nodeId对应的节点移到targetNodeId对应节点下面",returnCaption="返回值类型为void")
	public void moveNode(@ArgsInfo(caption="要移动的节点的id", name = "nodeId") String nodeId, 
						 @ArgsInfo(caption="目标节点的id", name = "targetNodeId") String targetNodeId) {
		tree.moveNode(nodeId, targetNodeId);
	}
	
	@Override
	@MethodInfo(caption="批量勾选中节点的复选框",returnCaption="返回值类型为void")
	public void setCheckedMulti(@ArgsInfo(caption="被勾选中节点的id集合", name = "treeItemIds") List<String> treeItemIds) {
		//将nodeId转换成treeItemId
		List<String> idList = tree.generateId(treeItemIds);
		Map<String, Object> checkTrueData = new HashMap<String, Object>();
		for(String s : idList){
			checkTrueData.put(s, true);
		}
		//设置节点为勾选中状态		
		tree.setCheckBoxState(checkTrueData);
	}
	
	@MethodInfo(caption="获取复选框勾选中的节点的id",returnCaption="返回值为List<String>,存储的是节点的id")
	public List<String> getAllCheckedNodeTreeItemIds(){
		return tree.getAllCheckedNodeTreeItemIds();
	}
	
	@MethodInfo(caption="获取复选框勾选中的非叶子节点的id",returnCaption="返回值为List<String>,存储的是节点的id")
	public List<String> getCheckedNonLeafNodeTreeItemIds(){
		return tree.getCheckedNonLeafNodeTreeItemIds();
	}
	
	@MethodInfo(caption="获取复选框勾选中的叶子节点的id",returnCaption="返回值为List<String>,存储的是节点的id")
	public List<String> getCheckedLeafNodeTreeItemIds(){
		return tree.getCheckedLeafNodeTreeItemIds();
	}
	
	@Override
	@MethodInfo(caption="批量取消勾选节点的复选框",returnCaption="返回值类型为void")
	public void setUnCheckedMulti(@ArgsInfo(caption="取消勾选节点的id集合", name = "treeItemIds")List<String> treeItemIds) {
		//将nodeId转换成treeItemId
		List<String> idList = tree.generateId(treeItemIds);
		// Same flow as setCheckedMulti, with every mapped id set to false.
		Map<String, Object> checkTrueData = new HashMap<String, Object>();
		for(String s : idList){
			checkTrueData.put(s, false);
		}
		//设置节点为未勾选状态		
		tree.setCheckBoxState(checkTrueData);
	}
	

	@Override
	@MethodInfo(caption="勾选中节点的复选框",returnCaption="返回值类型为void")
	public void setChecked(@ArgsInfo(caption="勾选中的节点的id", name = "id") String id) {
		// Single-id form: the id is wrapped in a one-element list and goes through the batch path,
		// so it is mapped by generateId as well.
		List<String> ids = new LinkedList<String>();
		ids.add(id);
		this.setCheckedMulti(ids);
	}

	@Override
	@MethodInfo(caption="取消勾选节点的复选框",returnCaption="返回值类型为void")
	public void setUnChecked(@ArgsInfo(caption="取消勾选的节点的id", name = "id") String id) {
		List<String> ids = new LinkedList<String>();
		ids.add(id);
		this.setUnCheckedMulti(ids);
	}

	@Override
	@MethodInfo(caption="根据节点的id找到对应节点的信息",returnCaption="返回值类型为List<String>,即找到的节点的信息")
	public List<String> getNodeInfoByNodeId(String nodeId) {
		TreeItem treeItem = tree.findTreeItemByTreeItemId(nodeId);
		if(treeItem == null){
			return null;
		}
		return treeItem.getNodeInfo();
	}

	@Override
	@MethodInfo(caption="根据节点的id修改对应节点",returnCaption="返回值类型为void")
	public void modifyNodeInfo(@ArgsInfo(caption="需要被修改的节点的id", name = "nodeId") String nodeId,
							   @ArgsInfo(caption="修改后节点的text", name = "text") String text,
							   @ArgsInfo(caption="修改后节点的code", name = "code") String code,
							   @ArgsInfo(caption="修改后节点的value", name = "value") String value) {
		// An unknown id returns silently. Otherwise text, code and value are all overwritten,
		// including with nulls the caller passes.
		TreeItem item = tree.findTreeItemByTreeItemId(nodeId);
		if(item == null){
			return;
		}
		item.setText(text);
		item.setCode(code);
		item.setValue(value);
	}

	@Override
	@MethodInfo(caption="获取所有叶子节点的信息",returnCaption="返回值类型为List<List<String>>,即所有叶子节点的信息")
	public List<List<String>> getTreeLeafNodeInfo() {
		return tree.getTreeLeafNodeInfo();
	}

	@Override
	@MethodInfo(caption="获取所有非叶子节点的信息",returnCaption="返回值类型为List<List<String>>,即所有非叶子节点的信息")
	public List<List<String>> getTreeNonLeafNodeInfo() {
		return tree.getTreeNonLeafNodeInfo();
	}
	
	@Override
	@MethodInfo(caption="获取nodeId对应节点下一级叶子节点的信息",returnCaption="返回值类型为List<List<String>>,即节点对应下一级叶子节点的信息")
	public List<List<String>> getNodeFirstLevelChilrenInfo(@ArgsInfo(caption="节点的id", name = "nodeId") String nodeId) {
		List<String> temp = new ArrayList<String>();
		temp.add(nodeId);
	    // The id is mapped through generateId, as in the checkbox methods. An empty result or a
	    // null first entry gives null instead of a lookup.
	    temp = tree.generateId(temp);
	    if(temp == null || temp.size() == 0 || temp.get(0) == null){
	    	return null;
	    }else{
	    	return tree.getNodeFirstLevelChildrenInfo(temp.get(0));
	    }
	}

	@Override
	@MethodInfo(caption="设置节点集合对应节点的前景颜色",returnCaption="返回值类型为void")
	public void setNodeForegroundColor(@ArgsInfo(caption="节点id的集合", name = "idList") List<String> idList,
				                       @ArgsInfo(caption="是否需要设置前景色", name = "needColor") boolean needColor) {
		// Ids that match no item are skipped; for each match, needColor switches the red
		// foreground on or off.
		for (String treeItemId : idList) {
			TreeItem item = tree.findTreeItemByTreeItemId(treeItemId);
			if (item != null) {
				item.needRedForeground(needColor);// 设置是否使用红色前景
			}
		}
	}
	
	public void setNodeForeground(List<String> idList, String foregroundColor) {
		// A null list or colour does nothing, and ids not found are skipped.
		if (idList == null || foregroundColor == null) {
			return;
		}
		int length = idList.size();
		TreeItem item;
		for (int i = 0; i < length; i++) {
			item = tree.findTreeItemByTreeItemId(idList.get(i));
			if (item != null) {
				item.setForeground(foregroundColor);// 设置前景颜色
			}
		}
	}

	@MethodInfo(caption="设置节点的背景颜色",returnCaption="返回值类型为void")
	public void setNodeBackground(@ArgsInfo(caption="类型为List<String>,节点的id", name = "idList") List<String> idList, 
								  @ArgsInfo(caption="类型为String,对应节点的背景颜色,idList中对应节点的颜色都是backgroundColor", name = "backgroundColors") 
								  String backgroundColor){
		// Same guard and skip rules as setNodeForeground, with the background colour applied to
		// every matching item.
		if (idList == null || backgroundColor == null) {
			return;
		}
		int length = idList.size();
		TreeItem item;
		for (int i = 0; i < length; i++) {
			item = tree.findTreeItemByTreeItemId(idList.get(i));
			if (item != null) {
				item.setBackgroundColor(backgroundColor);// 设置背景颜色
			}
		}
	}
	
	/**
	 * A TreecaseItems input is taken as a ready-made tree. Otherwise the input must be an Object[]
	 * (other types throw ClassCastException) whose first element is itself an array, and each
	 * element is a row. Rows are processed until the first null or String element; for example,
	 * {r0, r1, null, r3} handles only r0 and r1. A row's index becomes its last path segment.
	 */
	private void setInput(Object input, int level) {
		if(input instanceof TreecaseItems){
			analysis((TreecaseItems)input,level);
			return;
		}
		Object[] result = (Object[]) input;
		if (result == null || result.length == 0 || result[0] == null) {
			return;
		}
		if (result[0] instanceof Object[]) {
			for (int i = 0; i < result.length; i++) {
				if (result[i] == null || result[i] instanceof String) {
					break;
				}
				analysis(result[i], level, i);
			}
		}
	}
	
	private void analysis(TreecaseItems rootItems, int level) {
		// Root id and path are fixed at "0", so its descendants get paths such as "0/1/0" from
		// initItems.
		rootItems.setId("0");
		rootItems.setPath("0");
		initItems(rootItems, 0);
		root = rootItems;
	}

	/**
	 * Row layout: [0] id, [1] text, [2] code, [3] value, [4] the parent row, whose [0] is the
	 * parent id, and [5] the children array or null. Values at 0–3 that are not Strings leave that
	 * field unset. A row shorter than six elements is never registered in itemsList and never
	 * marked as a leaf.
	 */
	private void analysis(Object object, int level, int path) {
		Object[] rootNode = (Object[]) object;
		TreecaseItems items = new TreecaseItems();
		for (int i = 0; i < rootNode.length; i++) {
			Object value = rootNode[i];
			if (value instanceof String) {  //id、text、code、value都是String类型
				switch (i) {
				case 0:
					items.setId((String) value);
					break;
				case 1:
					items.setText((String) value);
					break;
				case 2:
					items.setCode((String) value);
					break;
				case 3:
					items.setValue((String) value);
					break;
				default:
					break;
				}
			}
			
			// Below level 0, element 4 must be an Object[]; anything else throws
			// ClassCastException.
			if (i == 4 && level != 0) {
				//这个地方 是 父节点的id（value[0]）在List中寻找父节点
				Object[] values = (Object[]) value;
				
				// Scans from the newest entry back and attaches to every entry whose id matches
				// values[0]. With duplicate ids the item is added to each match, and its path and
				// parent end up taken from the earliest match. A child under a parent with path P
				// at index 2 gets P + "/2".
				for(int j = itemsList.size(); j > 0; j--){
					TreecaseItems item = itemsList.get(j-1);
					if(item.getId().equals(values[0])){
						items.setLevel(level);
						items.setPath(item.getPath() + "/" + path);
						items.setParent(item);
						item.addChildren(items);
					}
				}
			}
			
			// Level-0 rows attach straight to root, and element 4 is ignored for them.
			if (i == 4 && level == 0) {
				items.setLevel(level);
				items.setPath(root.getPath() + "/" + path);
				items.setParent(root);
				root.getChildren().add(items);
			}

			// The item is registered before recursing so its children's parent lookup can find it.
			// For example, a level-0 row with children raises level and maxLevel to 1; those
			// children with null [5] become leaves and leave maxLevel at 1.
			if (i == 5 && value != null) {
				itemsList.add(items);
				level++;
				if (level > maxLevel) {
					maxLevel = level;
				}
				setInput(value, level);
			} else if(i == 5 && value == null){
				items.setLeaf(true);
				itemsList.add(items);
			}
		}

	}
	
	/**
	 * Assigns the path parent path + "/" + index and level to each child, then recurses with level
	 * plus one. Childless items become leaves and push maxLevel up to the level argument. For
	 * example, root "0" with children A, and B, where B has one child C, gives A "0/0" level 0, B
	 * "0/1" level 0 and C "0/1/0" level 1, with maxLevel 2. A root with no children is itself
	 * marked a leaf, and maxLevel stays 0.
	 */
	private void initItems(TreecaseItems parentItems, int level){
		List<TreecaseItems> children = parentItems.getChildren();
		if(children == null || children.isEmpty()){
			parentItems.setLeaf(true);
			if (level > maxLevel) {
				maxLevel = level;
			}
			return;
		}
		for(int i = 0; i < children.size(); i++){
			TreecaseItems child = children.get(i);
			child.setLevel(level);
			child.setPath(parentItems.getPath()+"/"+i);
			int childLevel = level;
			childLevel++;
			initItems(child, childLevel);
		}
	}
}
