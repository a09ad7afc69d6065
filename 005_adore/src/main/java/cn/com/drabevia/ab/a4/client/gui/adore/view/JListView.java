package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.JList;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JListView extends AbstractView {

	private static final Log logger = LogFactory.getLog(JListView.class);
	private JList aList;

	public JListView(IController controller, Container parent) {
		int style = 0;
		UIModel model = controller.getModel();
		// The style bits are set only when "vertical" is present and true. A null or false value
		// leaves style at 0.
		Boolean isVertical = (Boolean) model.getValue("vertical");
		if ((isVertical != null) && (isVertical.booleanValue())) {
			style |= 69;
		}
		this.aList = new JList(parent, style);
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.aList;
	}

	@Override
	public void refresh(String propertyName) {
		super.refresh(propertyName);
		UIModel model = getModel();

		if (propertyName == null || "listItems".equals(propertyName)) {
			model.getValue("listItems");
		}

		if (propertyName != null) {
			"fileResource".equals(propertyName);
		}

		// This runs only on a full refresh (null name) or a fontSize change, and only when the
		// model holds a non-null size.
		if (propertyName == null || "fontSize".equals(propertyName)) {
			Integer size = (Integer) model.getValue("fontSize");
			if (size != null)
				this.aList.setFontSize(size.intValue());
		}
	}

	@Override
	protected String getImagePath(String imagePath) {
		if ((imagePath != null) && (!imagePath.trim().equals(""))) {
			if ((imagePath.startsWith("http://")) || (imagePath.startsWith("https://"))) {
				return imagePath;
			}
			String prefex = "file://";
			String path = imagePath;
			if (imagePath.startsWith(prefex)) {
				path = imagePath.replace(prefex, "");
			}
			// Any Throwable from the lookup or the URI conversion drops to the catch. There the
			// path is accepted only if it names an existing regular file, resolved against the
			// working directory; otherwise the error is logged and null is returned.
			try {
				URL url = ResourceManager.getDefault().getResourceURL(path);
				File f = new File(url.toURI());
				return prefex + f.getAbsolutePath();
			} catch (Throwable e) {
				File f = new File(path);
				if (f.isFile()) {
					return prefex + f.getAbsolutePath();
				}
				logger.error("getResource error,path[" + imagePath + "]", e);
				return null;
			}
		}
		return null;
	}

	@MethodInfo(caption = "批量往列表添加数据,List<Map<String,String>>,格式为:[\"itemName imagePath\",...]", returnCaption = "返回值类型为void")
	public void setItems(@ArgsInfo(name = "items", caption = "List<Map<String,String>>,格式为:[[{name:\"\",imagePath:\"\"\"\"},...]]") List<Map<String, String>> items) {
		// A null or empty list returns early, so the items already shown stay. Each item map is
		// copied, so the caller's maps keep their original image paths. A path that cannot be
		// resolved is stored as null.
		List<Map<String, String>> fleshItems = new ArrayList<Map<String, String>>();
		if ((items == null) || (items.size() == 0))
			return;
		for (Map<String, String> item : items) {
			Map<String, String> fleshItem = new HashMap<String, String>();
			fleshItem.putAll(item);
			if ((item.get("imagePath") != null) && (!item.get("imagePath").trim().isEmpty())) {
				fleshItem.put("imagePath", getImagePath(item.get("imagePath")));
			}
			fleshItems.add(fleshItem);
		}
		this.aList.setItems(fleshItems.toArray(new Map[0]));
	}

	public List<String> getItems() {
		List<Map<String, String>> detailItems = this.aList.getItems();
		List<String> items = new ArrayList<String>(detailItems.size());
		for (Map<String, String> detailItem : detailItems) {
			items.add(detailItem.get("name"));
		}
		return items;
	}

	@MethodInfo(caption = "往列表添加数据,格式为:\"itemName imagePath\"", returnCaption = "返回值类型为void")
	public void addItem(@ArgsInfo(name = "item", caption = "item,格式为:\"itemName imagePath\"") String item) {
		if (item == null)
			return;
		// Splits on single spaces: "home img/h.png" gives the name "home" plus an image. A third
		// token, or the empty token left by two spaces, makes the length other than 2, so no image
		// is added.
		String[] tempArr = item.trim().split(" ");
		String tempStr = tempArr[0].trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", tempStr);
		if (tempArr.length == 2) {
			String imagePath = getImagePath(tempArr[1].trim());
			// An image path that cannot be resolved is left out of the map instead of being stored
			// as null.
			if (imagePath != null) {
				map.put("imagePath", imagePath);
			}
		}
		//如果是空白的条目，则什么都不做
		if (tempStr.trim().length() == 0) {
			return;
		}
		this.aList.addItems(new Map[] { map });
	}

	@MethodInfo(caption = "往列表添加数据,格式为:\"itemName imagePath\"", returnCaption = "返回值类型为void")
	public void setItem(@ArgsInfo(name = "item", caption = "item,格式为:\"itemName imagePath\"") String item) {
		addItem(item);
	}

	@MethodInfo(caption = "往列表添加数据", returnCaption = "返回值类型为void")
	public void addDetailItem(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "imagePath", caption = "图片路径") String imagePath) {
		// Unlike addItem, this does no path conversion, and the message text is set to empty.
		this.aList.addItem(name, imagePath, "");
	}

	@MethodInfo(caption = "往列表添加数据", returnCaption = "返回值类型为void")
	public void setDetailItem(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "imagePath", caption = "图片路径,可为空") String imagePath) {
		this.aList.addItem(name, imagePath, "");
	}

	@MethodInfo(caption = "往现有的列表条目中添加消息数目", returnCaption = "返回值类型为void")
	public void setMessage(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "msgNum", caption = "消息数目") int msgNum) {
		// Only names already in the list are updated. The call passes an empty image path, and a
		// count of zero or below becomes an empty message text.
		if (this.aList.getItem(name) != null)
			this.aList.addItem(name, "", msgNum <= 0 ? "" : Integer.toString(msgNum));
	}

	@MethodInfo(caption = "是否展示复选框", returnCaption = "返回值类型为void")
	public void showCheckBox(@ArgsInfo(name = "show", caption = "ture为展示，false为不展示") boolean show) {
		this.aList.viewCheckbox(show);
	}

	@MethodInfo(caption = "清空列表的所有元素", returnCaption = "返回值类型为void")
	public void clear() {
		this.aList.clear();
	}

	@MethodInfo(caption = "根据index选中列表条目", returnCaption = "返回值类型为void")
	public void select(@ArgsInfo(name = "index", caption = "item的下标") int index) {
		this.aList.select(index);
	}

	@MethodInfo(caption = "根据列表条目名称选中列表条目", returnCaption = "返回值类型为void")
	public void selectItem(@ArgsInfo(name = "name", caption = "item名称") String name) {
		this.aList.selectItem(name);
	}
}
