package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Drawer;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DrawerView extends AbstractView {
	
	private static final Log logger = LogFactory.getLog(DrawerView.class);

	
	
	/**
	 * Tree node that keeps a map copy of itself in nodeMap, so the JSON tree is built by linking
	 * maps as nodes are attached, not by walking children afterwards.
	 */
	public static class ShelfItem {
	    private String id;
	    private String text;
	    private String parentId;
	    private String value;
	    private ShelfItem parent;
	    private List<ShelfItem> children = new ArrayList<ShelfItem>();
	    /**
	     * Package-visible list of child maps. It becomes the "children" entry of nodeMap when the
	     * first child attaches, and later children go into that same list object.
	     */
	    List<Map<String,Object>> childrenList = new ArrayList<Map<String,Object>>();
	    private Map<String,Object> nodeMap;
	    public ShelfItem(String id, String text, String parentId, String value) {
	    	// Only the root may use id "0", and only with parentId "root"; for example
	    	// ("0","x","5","") throws.
	    	if("0".equals(id) && !("root".equals(parentId))) {//根节点id只能是"0",parentId只能是root
	    		throw new IllegalArgumentException("节点id不能为0,0为根节点id");
	    	}
	        this.id = id;
	        this.text = text;
	        this.parentId = parentId;
	        this.value = value;
	        Map<String,Object> nodeMap = new HashMap<String, Object>();
	        nodeMap.put("id", id);
	        nodeMap.put("text", text);
	        nodeMap.put("parentId", parentId);
	        nodeMap.put("value", value);
	        this.nodeMap = nodeMap;
	    }

	    /**
	     * Links the object tree and the map tree in one step. Each call appends, so linking the
	     * same item twice lists it twice. Nodes that never get a child have no "children" key.
	     */
	    public void setParent(ShelfItem parent) {
	       this.parent = parent;
	       this.parent.children.add(this);
		   parent.childrenList.add(nodeMap);
		   parent.nodeMap.put("children", parent.childrenList);
	    }
    }
	
	
	private Drawer drawer;
	
	/**
	 * The controller id becomes the widget description.
	 */
	public DrawerView(IController controller,Container parent, int style) {
		drawer = new Drawer(parent, style);
		drawer.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return drawer;
	}
	
	
	@MethodInfo(caption="批量设置抽屉菜单的数据",returnCaption="返回值类型为void")
	public void setContents( @ArgsInfo(name="items",caption="List<List<String>>,格式为:[[id,text(文本内容),pid,iconPath,value(可为空),name(菜单码)],[],...]") List<List<String>> items) {
		// The root map from convertData becomes a JSON string, and the drawer gets only that
		// string.
		String attribute = JSON.toJSONString(convertData(items),true);
		drawer.setContents(attribute);
	}
	
	@MethodInfo(caption="批量设置抽屉菜单第一级的图片路径",returnCaption="返回值类型为void")
	public void setIconPaths(@ArgsInfo(name="iconPaths",caption = "Map<String,String>,格式为:key是id,value是图片资源") Map<String,Object> iconPaths) {
		
		// Null or empty input leaves the drawer untouched.
		if(iconPaths == null || iconPaths.size() == 0) {
			return;
		}
		if(iconPaths == null || iconPaths.size() == 0) {
			return;
		}
		Set<String> set = iconPaths.keySet();
		Map<String,Object> iconData = new HashMap<String,Object>();
		String iconPath = null;
		for(String key : set) {
		    
			// Each value must be a String; a value of another type fails the cast.
			iconPath  = (String) iconPaths.get(key);//图片路径原始值
			if(iconPath.startsWith("http://") || iconPath.startsWith("https://")) {//线上地址，完整路径，直接使用
				
				iconData.put(key,iconPath);
				continue;
			}
			String prefex =  "file://";
			String path = iconPath;
			if(iconPath.startsWith(prefex)) { //如果带有前缀的路径，需要先去掉前缀
				
				path = iconPath.replace(prefex, "");
			}
			
			try {
				
				// Resource lookup comes first. Any Throwable here, such as a resource that cannot
				// be found or turned into a File, falls through to the plain file path.
				URL url = ResourceManager.getDefault().getResourceURL(path); //先按资源路径查找
				File f = new File(url.toURI());
				iconData.put(key,prefex+f.getAbsolutePath());
			}catch(Throwable e) {
				
				
				File f = new File(path); //资源查找失败时按文件路径直接使用
				// A path that is neither a resource nor an existing file is logged and left out of
				// iconData.
				if(f.isFile()) {
					
					iconData.put(key,prefex+f.getAbsolutePath());
				}else {
			
					logger.error(e.getMessage(), e);
				}
			}
		}
	    
		
		// If no path resolved, the drawer is not called.
		if(iconData == null || iconData.size() == 0) {
			return ;
		}
		
		drawer.setIconPaths(iconData);
		
	}
	
	/**
	 * Works in two passes: every row is registered by id first, then each is attached to its
	 * parent, so a child row may come before its parent. Rows whose parentId matches no registered
	 * id are left out of the result. Returns the root map (id "0"; text, parentId and value
	 * "root") with top-level items under "children".
	 */
	public Map<String,Object> convertData(List<List<String>> rows) {
	    ShelfItem ancient = new ShelfItem("0","root", "root","root");
	    Map<String,ShelfItem> idItemMap = new HashMap<String, ShelfItem>();
	    idItemMap.put("0", ancient);
		List<ShelfItem> items = new ArrayList<ShelfItem>(rows.size());
		for(List<String> parts : rows) {
		   ShelfItem item = null;
		   // Six-column rows take index 4 as value. Rows of any other length get an empty value,
		   // and rows with fewer than three columns throw.
		   if(parts.size() == 6) {// 6列时取第5列作为value
			   
		      item = new ShelfItem(parts.get(0), parts.get(1), parts.get(2),parts.get(4));
		   }else {
			   
			   item = new ShelfItem(parts.get(0), parts.get(1), parts.get(2),"");
		   }
		   items.add(item);
		   // A repeated id overwrites the earlier entry, so children attach to the later item.
		   idItemMap.put(item.id,item);
		}
		
		for(ShelfItem item : items) {
		    ShelfItem parent = idItemMap.get(item.parentId);
		    if(null!=parent) {
		    	item.setParent(parent);
		    }
		}
		
		return ancient.nodeMap;
	}
	
	public void refresh(String key) {
		super.refresh(key);
		// A null key refreshes everything, so the hover flag is pushed then too.
		if (null==key || "triggerByHover".equals(key)) {
			Boolean isHover = (Boolean)this.getModel().getValue("triggerByHover");
			drawer.triggrtByHover(isHover);
		}
	}
	


}
