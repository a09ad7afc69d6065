/*
 * Wraps a list widget as a view whose items, font size and style come from a UI model, and exposes
 * script-callable operations on it. The constructor builds the widget from the model's flags.
 * refresh(attrName) re-reads one model attribute, or all of them when the name is null, and routes
 * item text through setItems. setItems parses each entry into a name and an optional image path,
 * which getImagePath turns into a file URL. The remaining annotated methods forward directly to
 * the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.List;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListView extends AbstractView {
	private static final Log logger = LogFactory.getLog(ListView.class);
	private List aList;

	public ListView(IController controller, Container parent) {
		// 创建控件对象
		int style = 0;
		// The controller's model is read here because the style must be fixed before the widget
		// exists. A missing (null) flag counts as false, and both bit groups can be OR'ed into the
		// same style.
		UIModel model = controller.getModel();
		Boolean vertical = (Boolean) model.getValue("vertical");
		if (vertical != null && vertical == true) {
			style |= 0x45;
		}
		Boolean editable = (Boolean) model.getValue("editable");
		if (editable != null && editable == true) {
			style |= 0x57;
		}
		aList = new List(parent, style);
		// The controller id becomes the widget description, which ties this widget back to its
		// controller.
		aList.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return aList;
	}

	@Override
	public void refresh(String attrName) {
		// The superclass refresh runs first, so shared attributes are applied before the
		// list-specific ones below.
		super.refresh(attrName);
		UIModel model = this.getModel();
		// 设置列表项
		if (attrName == null || "listItems".equals(attrName)) {
			String[] tempItems = null;
			Object items = model.getValue("listItems");
			// The item source may be a List, a String[] or a String; any other type is ignored. An
			// empty result leaves the current items untouched.
			if (items instanceof java.util.List) {
				tempItems = ((java.util.List<String>) items).toArray(new String[] {});
			} else if (items instanceof String[]) {
				tempItems = (String[]) items;
			} else if (items instanceof String) {
				// Splits on a comma or a single space, so "a,b c" becomes ["a","b","c"].
				tempItems = ((String) items).split(",| ");
			}
			if (tempItems != null && tempItems.length != 0) {
				this.setItems(Arrays.asList(tempItems));
			}
		}
		// 通过文件方式填充数据
		if (attrName == null || "fileResource".equals(attrName)) {
			String fileResource = (String) model.getValue("fileResource");
			if (fileResource != null && fileResource.trim().length() != 0) {
				String encoding = (String) model.getValue("encoding");
				try {
					File resource = ResourceManager.getDefault().getResourceFile(fileResource);
					byte[] buff = Files.readAllBytes(resource.toPath());
					// Without an encoding the bytes are decoded as UTF-8. Splitting on "\n" leaves
					// a trailing "\r" on CRLF lines, but setItems trims each entry and removes it.
					String fileContent = new String(buff, encoding == null ? "utf-8" : encoding);
					if (fileContent.length() != 0) {
						String[] strArr = fileContent.split("\n");
						this.setItems(Arrays.asList(strArr));
					}
				} catch (Exception e) {
					// A missing or unreadable file is only logged, and the current items stay as
					// they were.
					logger.error(new StringBuilder("getResource error,path[").append(fileResource).append("]").toString(), e);
				}
			}
		}
		// 设置fontsize
		if (attrName == null || "fontSize".equals(attrName)) {
			Integer size = (Integer) model.getValue("fontSize");
			if (size != null) {
				aList.setFontSize(size);
			}
		}
	}

	@Override
	protected String getImagePath(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			// 以http开头，不处理
			return imagePath;
		}
		String prefex = "file://";
		String path = imagePath;
		if (imagePath.startsWith(prefex)) {
			path = imagePath.replace(prefex, "");
		}
		try {
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			return new StringBuilder(prefex).append(f.getAbsolutePath()).toString();
		} catch (Throwable e) {
			File f = new File(path);
			if (f.isFile()) {
				return new StringBuilder(prefex).append(f.getAbsolutePath()).toString();
			}
			logger.error(new StringBuilder("getResource error,path[").append(imagePath).append("]").toString(), e);
			return null;
		}
	}

	@MethodInfo(caption = "批量往列表添加数据,List<String>,格式为:[\"itemName imagePath\",...]", returnCaption = "返回值类型为void")
	public void setItems(@ArgsInfo(name = "items", caption = "List<String>,格式为:[\"itemName imagePath\",...]") java.util.List<String> items) {
		// Null or empty input returns early without changing the widget.
		if (items == null || items.size() == 0) {
			return;
		}
		java.util.List<Map<String, String>> itemList = new ArrayList<>();
		for (String str : items) {
			// Entries split on single spaces, and an image is used only with exactly two tokens.
			// "Home icons/home.png" gives name Home plus a resolved image. "a  b" splits to
			// ["a","","b"], which is three tokens, so no image is attached.
			String[] tempArr = str.trim().split(" ");
			String tempStr = tempArr[0].trim();
			Map<String, String> map = new HashMap<>();
			map.put("name", tempStr);
			if (tempArr.length == 2) {
				String imagePath = getImagePath(tempArr[1].trim());
				if (imagePath != null) {
					map.put("imagePath", imagePath);
				}
			}
			// Entries whose name is blank are dropped. An image that cannot be resolved just omits
			// the imagePath key.
			if (tempStr.trim().length() != 0) {
				itemList.add(map);
			}
		}
		aList.setItems(itemList.toArray(new Map[] {}));
	}

	@MethodInfo(caption = "批量往列表添加数据,List<String>,格式为:[\"itemName\",...]", returnCaption = "返回值类型为void")
	public void setItemsWithNames(@ArgsInfo(name = "items", caption = "List<String>,格式为:[\"itemName\",...]") java.util.List<String> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		java.util.List<Map<String, String>> itemList = new ArrayList<>();
		for (String str : items) {
			// Unlike setItems, the name is stored untrimmed and no image is parsed.
			if (str.trim().length() != 0) {
				Map<String, String> map = new HashMap<>();
				map.put("name", str);
				itemList.add(map);
			}
		}
		aList.setItems(itemList.toArray(new Map[] {}));
	}

	public java.util.List<String> getItems() {
		// Only the "name" value of each widget item is returned, so image paths and message counts
		// are lost. An item without a name contributes null.
		java.util.List<Map<String, String>> detailItems = aList.getItems();
		java.util.List<String> items = new ArrayList<>(detailItems.size());
		for (Map<String, String> detailItem : detailItems) {
			items.add(detailItem.get("name"));
		}
		return items;
	}

	@MethodInfo(caption = "往列表添加数据,格式为:\"itemName imagePath\"", returnCaption = "返回值类型为void")
	public void addItem(@ArgsInfo(name = "item", caption = "item,格式为:\"itemName imagePath\"") String item) {
		if (item == null) {
			return;
		}
		// Parses the entry the same way setItems does, but appends a single item. A null or blank
		// item is ignored.
		String[] tempArr = item.trim().split(" ");
		String tempStr = tempArr[0].trim();
		Map<String, String> map = new HashMap<>();
		map.put("name", tempStr);
		if (tempArr.length == 2) {
			String imagePath = getImagePath(tempArr[1].trim());
			if (imagePath != null) {
				map.put("imagePath", imagePath);
			}
		}
		if (tempStr.trim().length() != 0) {
			aList.addItems(new Map[] { map });
		}

	}

	@MethodInfo(caption = "往列表添加数据,格式为:\"itemName imagePath\"", returnCaption = "返回值类型为void")
	public void setItem(@ArgsInfo(name = "item", caption = "item,格式为:\"itemName imagePath\"") String item) {
		// Kept as an alias so scripts can use either name.
		this.addItem(item);
	}

	@MethodInfo(caption = "往列表添加数据", returnCaption = "返回值类型为void")
	public void addDetailItem(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "imagePath", caption = "图片路径") String imagePath) {
		// The third argument is the message text, left empty. addDetailItem and setDetailItem make
		// the same call.
		aList.addItem(name, imagePath, "");
	}

	@MethodInfo(caption = "往列表添加数据", returnCaption = "返回值类型为void")
	public void setDetailItem(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "imagePath", caption = "图片路径,可为空") String imagePath) {
		aList.addItem(name, imagePath, "");
	}

	@MethodInfo(caption = "往现有的列表条目中添加消息数目", returnCaption = "返回值类型为void")
	public void setMessage(@ArgsInfo(name = "name", caption = "显示名称") String name, @ArgsInfo(name = "msgNum", caption = "消息数目") int msgNum) {
		// Only updates an existing item. A count of zero or less passes an empty string, and the
		// image argument is empty.
		if (aList.getItem(name) != null) {
			aList.addItem(name, "", msgNum <= 0 ? "" : Integer.toString(msgNum));
		}
	}

	@MethodInfo(caption = "是否展示复选框", returnCaption = "返回值类型为void")
	public void showCheckBox(@ArgsInfo(name = "show", caption = "ture为展示，false为不展示") boolean show) {
		aList.viewCheckbox(show);

	}

	@MethodInfo(caption = "清空列表的所有元素", returnCaption = "返回值类型为void")
	public void clear() {
		aList.clear();
	}

	@MethodInfo(caption = "根据index选中列表条目", returnCaption = "返回值类型为void")
	public void select(@ArgsInfo(name = "index", caption = "item的下标") int index) {
		aList.select(index);
	}

	@MethodInfo(caption = "根据列表条目名称选中列表条目", returnCaption = "返回值类型为void")
	public void selectItem(@ArgsInfo(name = "name", caption = "item名称") String name) {
		aList.selectItem(name);
	}

	@MethodInfo(caption = "批量清除制定节点", returnCaption = "返回值类型为void")
	public void removeItems(@ArgsInfo(name = "itemNames", caption = "节点条目列表") java.util.List<String> itemNames) {
		// itemNames must not be null, because it is converted to an array before the widget sees
		// it.
		aList.removeItems(itemNames.toArray(new String[] {}));
	}

	@MethodInfo(caption = "清除选中的节点", returnCaption = "返回值为void")
	public void removeSelectItem() {
		aList.removeSelectItem();
	}

	@MethodInfo(caption = "添加可编辑的节点", returnCaption = "返回值为void")
	public void addEditableItem() {
		aList.addEditableItem();
	}

	@MethodInfo(caption = "删除选中的可编辑节点", returnCaption = "返回值为void")
	public void removeSelectEditableItem() {
		aList.removeSelectEditableItem();
	}

	@MethodInfo(caption = "获取所有可编辑节点的内容", returnCaption = "返回值为Object")
	public void getEditableItems() {
		aList.getEditableItems();
	}

	@MethodInfo(caption = "设置每个可编辑节点的picture控制表达式(仅当List为可编辑时可用)", returnCaption = "返回值为void")
	public void setPicture(@ArgsInfo(name = "picture", caption = "picture表达式") String picture) {
		aList.setPicutre(picture);
	}
}
