package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FlatTree;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 平面树导航
 */
public class FlatTreeView extends AbstractView {

	private FlatTree flat_tree;
	private static final Log logger = LogFactory.getLog(FlatTreeView.class);

	public FlatTreeView(IController controller, Container parent, int style) {
		this.flat_tree = new FlatTree(parent, style);
		this.flat_tree.setDescription(controller.getId()); // 为了方便调试系统 设置描述
	}

	public Container getContentPane() {
		return null;
	}

	public Widget getControl() {
		return this.flat_tree;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
	}
	
	@MethodInfo(caption = "批量设置平面树的数据", returnCaption = "返回值类型为void")
	public void setContents(@ArgsInfo(name = "items", caption = "List<List<String>>,格式为:[[id,text(文本内容),pid,iconPath,value(可为空),name(菜单码)],[],...]") List<List<String>> items) {
		List<String[]> convertData = new ArrayList<String[]>();
		for(List<String> item : items){
			// Each row becomes an array in its original order, so field positions follow the
			// caption: id, text, pid, iconPath, value, name.
			convertData.add(item.toArray(new String[item.size()]));
		}
		this.flat_tree.setContents(convertData);
	}
	
	
	@MethodInfo(caption = "批量设置平面树第一层节点的图片路径", returnCaption = "返回值类型为void")
	public void setIconPaths(@ArgsInfo(name = "iconPaths", caption = "Map<String,String>,格式为:key是itemDegree，value是图片资源") Map<String, Object> iconPaths) {
		if(iconPaths == null || iconPaths.size() == 0) return;
		if(iconPaths != null && iconPaths.size() != 0){
			Set<String> set = iconPaths.keySet();
			Map<String, Object> iconData = new HashMap<String, Object>();
			String iconPath = null;
			for(String s : set){
				iconPath = (String) iconPaths.get(s);
				// Web URLs are passed through unchanged; anything else is treated as a resource or
				// local path.
				if(iconPath.startsWith("http://") || iconPath.startsWith("https://")){
					iconData.put(s, iconPath);
					continue;
				}
				String prefex = "file://";
				String path = iconPath;
				if(iconPath.startsWith(prefex)){
					path = iconPath.replace(prefex, "");
				}
				try {
					URL url = ResourceManager.getDefault().getResourceURL(path);
					File f = new File(url.toURI());
					iconData.put(s, prefex + f.getAbsolutePath());
				} catch (Throwable e) {
					// 资源中找不到时按本地文件路径处理
					File f = new File(path);
					// A path that is neither a resource nor an existing file is logged and left
					// out of the map.
					if(f.isFile()){
						iconData.put(s, prefex + f.getAbsolutePath());
					}else{
						logger.error(e.getMessage(), e);
					}
				}
			}
			
			// The widget is updated only when at least one icon resolved.
			if(iconData != null && iconData.size() != 0){
				this.flat_tree.setIconPaths(iconData);				
			}
		}
	}
	
	
	@MethodInfo(caption = "设置平面树导航的根目录名称", returnCaption = "返回值类型为void")
	public void setRootTitle(String rootTitle) {
		this.flat_tree.setRootTitle(rootTitle);
	}
	
	
	@MethodInfo(caption = "设置平面树导航跳转的层级", returnCaption = "返回值类型为void")
	public void setLayerTo(@ArgsInfo(name = "layerNum", caption = "int,该参数从1开始") int layerNum){
		this.flat_tree.setLayerTo(layerNum);
	}
	
	@MethodInfo(caption = "获取平面树导航当前的层级", returnCaption = "返回值类型为void")
	public int getCurrentLocation(){
		// Reports the widget's current location length as the level.
		return this.flat_tree.getCurrentLocationLength();
	}
	
	@MethodInfo(caption = "清空平面树导航数据", returnCaption = "返回值类型为void")
	public void clear(){
		this.flat_tree.clear();
	}
}
