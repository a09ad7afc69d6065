/*
 * Wraps an ExpandableText search box whose entries are trade records, each shown as "code name",
 * while the path and name for each code are kept in two concurrent maps keyed by code. Entries
 * come from the model during refresh (comboItems, or the lines of a resource file), from setItems
 * as maps, from setItemList as "code name@path" strings, or one at a time from addItem, and
 * setItemList rebuilds both maps. The current selection is read from the model's "text" value:
 * getKey takes its leading token, and the title and path getters look that token up in the maps.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.ExpandableText;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpandableTextView extends AbstractView {

    private static Log logger = LogFactory.getLog(ExpandableTextView.class);
	private ExpandableText text;
	/** 交易代码字段名 */
	public final static String G_TRADE_CODE = "tradeCode";
	/**交易名称字段名 */
	public final static String G_TRADE_NAME = "tradeName";
	/** 交易路径字段名 */
	public final static String G_TRADE_PATH = "tradePath";
	/** 设置分隔符 默认为空格 */
	private String splitor = " ";
	/** tradeCode与tradePath关联关系 */
	private Map<String, String> tradeCodePathRef = new ConcurrentHashMap<String, String>();
	/** tradeCode与tradeName关联关系 */
	private Map<String, String> tradeCodeTitleRef = new ConcurrentHashMap<String, String>();
    
	public ExpandableTextView(IController controller, Container parent_) {
		// The widget is created under the container findIntegrationFrame returns for this
		// controller, not directly under parent_, and carries this view under the key "AWidget".
		Container parent = findIntegrationFrame(controller, parent_);
		text = new ExpandableText(parent, 0);
		text.setData("AWidget", this);
		text.setDescription(controller.getId()); //为了方便调试系统 设置描述
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return text;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);

		UIModel model = getModel();
		// A null key means a full refresh, so every block below runs in order; a specific key runs
		// only its own block.
		if (key == null || "text".equals(key)) {
			String s = (String) model.getValue("text");
			if (s != null) {
				text.setText(InternationizeUtils.getTranslateValue(s));
			}
		}
		if (key == null || "comboItems".equals(key)) {
			String[] items = (String[]) model.getValue("comboItems");
			if (items != null) {
				setItemList(Arrays.asList(items));
			}
		}
		// On a full refresh this block runs after comboItems, so a non-empty file replaces those
		// items and rebuilds the maps through setItemList.
		if (key == null || "fileResource".equals(key)) {
			String fileResource = (String) model.getValue("fileResource");
			if (fileResource != null && fileResource.trim().length() != 0) {
				String encoding = (String) model.getValue("encoding");
				try {
					File resource = ResourceManager.getDefault().getResourceFile(fileResource);
					byte[] buff = Files.readAllBytes(resource.toPath());
					// Falls back to UTF-8 when the model has no encoding; an empty file leaves the
					// current items alone, and any read or decode failure is only logged.
					String fileContent = new String(buff, encoding == null ? "utf-8" : encoding);
					if (fileContent.length() != 0) {
						// Each line becomes one entry in the "code name@path" form that
						// setItemList parses.
						String[] strArr = fileContent.split("\n");
						setItemList(Arrays.asList(strArr));
					}
				} catch (Exception e) {
					logger.error("getResource error,path[" + fileResource + "]", e);
				}
			}
		}
		if (key == null || "name".equals(key)) {
			String name = (String) model.getValue("name");
			if (name != null) {
				text.setName(InternationizeUtils.getTranslateValue(name));
			}
		}
		if (key == null || "placeholder".equals(key)) {
			String placeholder = (String) model.getValue("placeholder");
			if (placeholder != null) {
				text.setPlaceholder(placeholder);
			}
		}

	}
	@MethodInfo(caption = "批量添加搜索框资源,完整Item包含交易码、交易名称、交易路径信息，其中约定key为“tradeCode”、“tradeName”、“tradePath”", returnCaption = "返回值类型为void")
	public void setItems(@ArgsInfo(name = "itemList", caption = "设置搜索框资源,List<Map>格式为:[[\"tradeCode\":xxx,\"tradeName\":xxx,\"tradePath\"],...]")List<Map> itemList){
		setItems(itemList,null,null,null);
	}
	//设置每页提示框条目数
	@MethodInfo(caption = "设置搜索框提示条目数量")
	public void setMaxItemNumEachPage(@ArgsInfo(name = "itemNumEachPage", caption = "设置搜索框提示条目数量")String Num) {
			text.setMaxItemNumEachPage(Num);  //原生控件写入数量
	}
	@MethodInfo(caption = "批量添加搜索框资源,完整Item包含交易码、交易名称、交易路径信息，其中约定key为“tradeCode”、“tradeName”、“tradePath”", returnCaption = "返回值类型为void")
	public void setItems(@ArgsInfo(name = "itemList", caption = "设置搜索框资源,List<Map>格式为:[[\"tradeCode\":xxx,\"tradeName\":xxx,\"tradePath\"],...]")List<Map> itemList,
			@ArgsInfo(name = "tradeCode", caption = "交易码,跟itemList中Map的key值对应,默认值为tradeCode")String tradeCode,
			@ArgsInfo(name = "tradeName", caption = "交易名称,跟itemList中Map的key值对应,默认值为tradeName")String tradeName,
			@ArgsInfo(name = "tradePath", caption = "交易路径,跟itemList中Map的key值对应,默认值为tradePath")String tradePath) {
		List<String> tempItemList = new ArrayList<String>();
		// Each blank or null key name falls back to its constant, so setItems(list) reads
		// tradeCode, tradeName and tradePath from every map.
		String code = (tradeCode == null || tradeCode.trim().length() == 0) ? G_TRADE_CODE : tradeCode;
		String name = (tradeName == null || tradeName.trim().length() == 0)?G_TRADE_NAME:tradeName;
		String path = (tradePath == null || tradePath.trim().length() == 0)?G_TRADE_PATH:tradePath;
		// An empty or null list clears the widget and the model's comboItems, so a full refresh
		// keeps them empty; the maps are not touched.
		if (itemList == null || itemList.isEmpty()) {
			text.setItems(new String[0]);
			controller.getModel().setValue("comboItems", new String[0]);
			return;
		}
		for (Map itemMap : itemList) {
			// Builds the string setItemList parses, for example {tradeCode=T001,
			// tradeName=Deposit, tradePath=/dep} gives "T001 Deposit@/dep"; a missing key is
			// concatenated as the text null.
			tempItemList.add(itemMap.get(code) + " " + itemMap.get(name) + "@"+ itemMap.get(path));
		}
		
		String[] items = tempItemList.toArray(new String[0]);
		setItemList(tempItemList);
		// The model keeps the combined strings so a later comboItems refresh rebuilds the same
		// entries.
		controller.getModel().setValue("comboItems", items);
	}

	@MethodInfo(caption = "添加搜索框资源", returnCaption = "返回值类型为void")
	public void addItem(@ArgsInfo(name = "tradeCode", caption = "交易码") String tradeCode,
			@ArgsInfo(name = "tradeName", caption = "交易名称")String tradeName,
			@ArgsInfo(name = "tradePath", caption = "交易路径")String tradePath) {
		// Entries without a code or path are ignored; this adds to the maps without clearing them,
		// and a repeated code overwrites its earlier path and name.
		if (tradeCode == null || tradeCode.trim().length() == 0 || tradePath == null || tradePath.trim().length() == 0)
			return;
		tradeCodePathRef.put(tradeCode, tradePath);
		tradeCodeTitleRef.put(tradeCode, tradeName);
		text.addItem(tradeCode + " "+tradeName);
	}
		
	@MethodInfo(caption = "批量添加搜索框资源", returnCaption = "返回值类型为void")
	public void setItemList(@ArgsInfo(name = "items", caption = "设置搜索框资源,List<String>,格式为:[\"tradeCode tradeDisplayName@tradePath\",...]")List<String> items) {
		// A null or empty list leaves both maps and the widget as they were.
		if (items == null || items.size() == 0)
			return;
		tradeCodePathRef.clear();
		tradeCodeTitleRef.clear();//刷新清空title
		List<String> itemsList = new ArrayList<String>();
		for (String item : items) {
			if (item == null || item.trim().length() == 0)
				continue;
			// Only an entry that splits into exactly two tokens is parsed: in "T001 Deposit@/dep"
			// the "@" sits at index 7 of "Deposit@/dep", giving title Deposit, path /dep and
			// display "T001 Deposit". Without "@" the path equals the title; a name containing a
			// space gives more tokens, so the entry is shown as is and gets no map entries.
			String[] itemArr = item.trim().split(" ");
			if (itemArr.length == 2) {
				int index = itemArr[1].indexOf("@");
				String title = index != -1 ? itemArr[1].substring(0, index) : itemArr[1];
				String path = index != -1 ? itemArr[1].substring(index + 1) : itemArr[1];
				itemsList.add(itemArr[0] + " " + title);
				tradeCodePathRef.put(itemArr[0], path);
				tradeCodeTitleRef.put(itemArr[0], title);//以空格为分隔符设置title
			} else {
				itemsList.add(item);
			}
		}
		text.setItems(itemsList.toArray(new String[0]));
	}

	@MethodInfo(caption = "根据tradeCode找到tradePath", returnCaption = "返回值类型为String,即找到的tradePath")
	public String getTradePath(@ArgsInfo(name = "tradeCode")String tradeCode) {
		if (tradeCode == null || tradeCode.trim().length() == 0)
			return "";
		String tradePath = tradeCodePathRef.get(tradeCode);
		// Unknown codes give an empty string, whereas getRemark returns null for them.
		return tradePath == null ? "" : tradePath;
	}

	@MethodInfo(caption = "返回交易搜索框当前的tradeCode", returnCaption = "返回值类型为String,即当前的tradeCode")
	public String getTradeCode() {
		
		// Returns only the leading code of the model text, as getKey does.
		return getKey();
	}
	
	@MethodInfo(caption = "返回交易搜索框当前的tradeName", returnCaption = "返回值类型为String,即当前的tradeName")
	public String getTradeTitle() {
		String tradeCode = getKey();
		if(tradeCode == null || tradeCode.trim().length() == 0){
			return "";
		}
		String title = tradeCodeTitleRef.get(tradeCode);
		return title == null ? "" : title;
	}
	
	@Override
	@MethodInfo(caption = "返回交易搜索框当前的tradeName", returnCaption = "返回值类型为String,即当前的tradeName")
	public String getValue() {
		return getTradeTitle();
	}
	
	@MethodInfo(caption = "返回交易搜索框当前的tradeCode", returnCaption = "返回值类型为String,即当前的tradePath")
	public String getKey() {
		// With the default separator, text "T001 Deposit" yields T001; empty text yields an empty
		// string, since splitting "" gives one empty element.
		String[] strs = getText().split(splitor);
		return strs.length > 0 ? strs[0] : "";
	}
	
	@MethodInfo(caption = "返回交易搜索框当前的文本值", returnCaption = "返回值类型为String,即当前的文本值")
	public String getText(){
		String text_ = (String) controller.getModel().getValue("text");
		return (text_ == null) ? "" : text_;
	}
	
	@Override
	public boolean setFocus() {
		// Focus is requested only while the widget is not disposed, but true is returned either
		// way.
		if (!text.isDisposed()) {
			text.setFocus();
		}
		return true;
	}
	
	@MethodInfo(caption = "返回交易搜索框当前对应的tradePath", returnCaption = "返回值类型为String,即当前的tradePath")
	public String getTradePath(){
		// Looks up by the leading code from getKey, as getRemark() does.
		return getTradePath(getKey());
	}
	
	@MethodInfo(caption = "为交易搜索框设置分隔符",returnCaption = "返回值类型为void")
	public void setSplitor(String splitor){
		// A null or empty separator is ignored and the previous one stays.
		if(splitor != null && splitor.length() > 0)
			this.splitor = splitor;
	}

	@MethodInfo(caption = "根据tradeCode获取tradePath", returnCaption = "返回值类型为String,即tradePath")
	public String getRemark(String key) {
		return tradeCodePathRef.get(key);
	}

	@MethodInfo(caption = "根据当前的tradeCode获取tradePath", returnCaption = "返回值类型为String,即tradePath")
	public String getRemark() {
		return getRemark(getKey());
	}

	public void setPlaceholder(String placeholder) {
		text.setPlaceholder(placeholder);
	}
	
	@MethodInfo(caption = "设置根据tradeCode的排序类型",returnCaption = "返回值类型为void")
	public void setOrderType(@ArgsInfo(name = "orderType", caption = "String options:ascend,origin,descend") String orderType) {
		// The option string is passed to the widget unchecked.
		text.setOrderType(orderType);
	}

}
