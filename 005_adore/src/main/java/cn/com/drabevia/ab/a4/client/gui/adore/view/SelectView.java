/*
 * Binds a Select dropdown widget to the controller's UI model for a scripted form. The constructor
 * builds the widget and applies preference settings; refresh(key) copies one model property, or
 * every property when key is null, onto the widget. The public methods mostly write model values
 * and look items up by the code prefix or text suffix on either side of getSplitor(). Items are
 * held in three forms that the methods keep in step: comboOriginItems (raw), comboItems
 * (translated) and originSelectItems (the snapshot filters start from). processOnBlur checks the
 * chosen text against the items and an optional expectation.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.ComboParaUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.util.SelectUtil;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectView extends AbstractView {

	private static Log logger = LogFactory.getLog(SelectView.class);
	/**
	 * The widget this view owns; it is created in the constructor, returned by getControl and
	 * updated by refresh and the setters.
	 */
	private Select select;
	/**
	 * Translated items kept as the base for getFilterList, so repeated setFilter calls start from
	 * the full list rather than from an already filtered comboItems.
	 */
	private String[] originSelectItems;
	/**
	 * When true, items and text keep their code prefix. When false, the widget shows only the
	 * suffix and getPrefix recovers the code by matching the stored items. Defaults to true unless
	 * the model says otherwise.
	 */
	private boolean showPrefix = true;

	/**
	 * Placeholder read from preferences, defaulting to an empty string; it is used only when the
	 * model has no placeholder of its own.
	 */
	private String selectInitPlaceHolder;

	public SelectView(final IController controller, Container parent, int style) {

		select = new Select(parent, style);
		// Links the widget back to this view under the "AWidget" key, so code that holds only the
		// widget can reach it.
		select.setData("AWidget", this);

		// A null value leaves showPrefix at its default of true; any non-null value must be a
		// Boolean for the cast.
		Boolean showPrefixObj = (Boolean) controller.getModel().getValue("showPrefix");
		if (showPrefixObj != null) {
			this.showPrefix = showPrefixObj;
		}

		// All preference reads use the same node. The defaults (empty, false, -1) leave the widget
		// unchanged when a key is absent.
		this.selectInitPlaceHolder = PreferencesServiceFactory.getService().getString(
				"cn.com.drabevia.ab.a4.client.gui.adore", "selectInitPlaceHolder", "");
		boolean fuzzyQuery = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore",
				"fuzzyQuery", false);
		if (fuzzyQuery) {
			this.setFuzzyQuery(fuzzyQuery);
		}
		int maxShowItems = PreferencesServiceFactory.getService().getInt("cn.com.drabevia.ab.a4.client.gui.adore",
				"maxShowItems", -1);
		// Zero and negative values, including the default -1, keep the widget's own limit on
		// visible items.
		if (maxShowItems > 0) {
			select.setMaxShowItems(maxShowItems);
		}

		select.setDescription(controller.getId());
	}

	@Override
	public boolean setFocus() {
		// Focus is skipped on a disposed widget, but true is returned either way.
		if (!select.isDisposed()) {

			select.setFocus();
		}
		return true;
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return select;
	}

	/**
	 * Writes the items to the ADE registry as one comma-joined string, for example ["01-A","02-B"]
	 * becomes "01-A,02-B". Nothing is written when there is no ade name or no items, so sb is
	 * never empty when its trailing comma is cut.
	 */
	private void updateAdeComboItems(String[] items) {
		String adeName = (String) this.getModel().getValue("ade");
		if (adeName == null || adeName.length() == 0 || items == null || items.length == 0) {
			return;
		}
		Domain domain = this.getDomainPanel().getDomain();
		ADERegistry adeRegistry = domain.getContext().get(ADERegistry.class);
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(item).append(",");
		}
		String targetValue = sb.toString().substring(0, sb.length() - 1);
		adeRegistry.writeAttribute(domain.getDataModel(), "UIAttributes.comboItems", adeName, "UI", targetValue);

	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = this.getModel();
		if (key == null || "comboItems".equals(key)) {
			String[] items;
			// The model may hold comboItems either as a List or as a String[], so a List is
			// converted first.
			Object comboItemsObj = this.getModel().getValue("comboItems");
			if (comboItemsObj instanceof List<?>) {
				items = ((List<String>) comboItemsObj).toArray(new String[0]);
			} else {
				items = (String[]) comboItemsObj;
			}

			// The registry receives the items as stored in the model, before translation.
			updateAdeComboItems(items);

			String splitor = getSplitor();
			if (items == null || items.length == 0) {
				select.setItems(new String[0]);
			} else {
                items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(),showPrefix);
				select.setItems(items);

				// Existing text is re-resolved against the new items. If nothing matches,
				// setText("") clears it, because an empty text is always accepted.
				String rawText = (String) this.getModel().getValue("text");

				if (rawText != null && rawText.length() > 0) {
					String text = searchItem(rawText);
					if (text != null) {
						setText(text);
					} else {
						setText("");
					}
				}
				// The snapshot is replaced only on a full refresh. A "comboItems" change made by
				// setFilter or setUnFilter therefore leaves the base list intact.
				if (key == null) {
					originSelectItems = items;
				}
			}
		}

		if (key == null || key.equals("text")) {
			String s = (String) this.getModel().getValue("text");
			// The widget is only rewritten when its translated text differs from the model text,
			// so an unchanged value is not pushed back.
			if (s != null && !s.equals(InternationizeUtils.getTranslateValue(select.getText(), getSplitor()))
					&& !select.isDisposed()) {
				Boolean e = (Boolean) this.getModel().getValue("editable");
				// When editable is explicitly false, the text must be an item: a match from
				// searchItem replaces it, otherwise it becomes "", and the model is updated to
				// agree.
				if (e != null && !e) {
					String item = searchItem(s);
					item = item == null ? "" : item;
					if (!item.equals(s)) {
						model.setValue("text", item);
						s = item;
					}
				}
				// With showPrefix false, only the part after the splitor is shown, for example
				// "01-Cash" is shown as "Cash".
				select.setText(showPrefix ? InternationizeUtils.getTranslateValue(s, getSplitor())
						: InternationizeUtils.getTranslateValue(toSuffix(s)));
			}
		}

		if (key == null || "editable".equals(key)) {
			Boolean e = (Boolean) this.getModel().getValue("editable");
			if (e != null) {
				select.setEditable(e);
			}
		}

		if (key == null || key.equals("comboReadOnly")) {
			Object readOnly = this.controller.getModel().getValue("comboReadOnly");
			if (readOnly instanceof Boolean) {
				// The Boolean stored under comboReadOnly is passed to setEnabled exactly as it is.
				select.setEnabled((Boolean) readOnly);
			}
		}

		if (key == null || "name".equals(key)) {
			select.setName(InternationizeUtils.getTranslateValue((String) this.controller.getModel().getValue("name")));
		}

		// Only an explicit "ade" key reaches this block, not a full refresh. It retranslates
		// comboItems for the widget without writing the model.
		if ("ade".equals(key)) {
			String[] items = (String[]) this.getModel().getValue("comboItems");
			String splitor = getSplitor();

			if (items == null || items.length == 0) {
				select.setItems(new String[0]);
			} else {
                items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(),showPrefix);
				select.setItems(items);
			}
		}

		if (key == null || "icon".equals(key)) {
			String icon = (String) this.getModel().getValue("icon");
			// 非mdi图标且非http/https地址时，按资源路径解析为本地文件地址
			String prefex = "file://";
			if (icon != null) {
				if (!icon.startsWith("mdi-") && !icon.startsWith("http://") && !icon.startsWith("https://")) {
					try {
						URL url = ResourceManager.getDefault().getResourceURL(icon);
						File f = new File(url.toURI());
						String pathTemp = prefex + f.getAbsolutePath();
						icon = pathTemp.replace("\\", "/");

					} catch (Exception e) {
						logger.error("加载图标错误", e);
					}

				}
				select.setIcon(icon);
			}
		}

		if (key == null || "requisite".equals(key)) {
			Boolean requisite = (Boolean) this.getModel().getValue("requisite");
			if (requisite != null) {
				select.setRequisite(requisite);
			}
		}

		if (key == null || "comboItemsParaFile".equals(key)) {
			String fileName = (String) model.getValue("comboItemsParaFile");
			String tagName = (String) model.getValue("comboItemsListName");
			String splitor = getSplitor();
			// Both the file name and the list name must be non-empty. The raw list goes to
			// comboOriginItems and the translated list goes to comboItems and the snapshot.
			// updateText then expands a code-only text into its full item. Any exception is logged
			// and the previous items stay.
			if (fileName != null && fileName.length() != 0 && tagName != null && tagName.length() != 0) {
				try {
					String[] items = this.getComboItemsFromFile(this.controller, fileName, tagName, splitor);
					if (items == null) {
						items = new String[0];
					}
					model.setValue("comboOriginItems", items);
                    items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(), showPrefix);
					select.setItems(items);
					originSelectItems = items;
					model.setValue("comboItems", items);
					this.updateText();

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		if (key == null || "help_tooltip".equals(key)) {
			String tooltip = (String) model.getValue("help_tooltip");
			if (tooltip != null) {
				select.setTooltip(tooltip);
			}
		}

		// Tooltip properties beyond help_tooltip are handled by RefreshDelegator for the same key.
		RefreshDelegator.refreshTooltip(select, model, key);

		if (key == null || "nameVisible".equals(key)) {
			Boolean nameVisible = (Boolean) model.getValue("nameVisible");
			if (nameVisible != null) {
				select.setNameVisible(nameVisible);
			}
		}

		if (key == null || "placeholder".equals(key)) {
			String placeholder = (String) model.getValue("placeholder");
			// A model placeholder wins; otherwise the preference placeholder is applied only if it
			// is non-empty.
			if (placeholder != null) {
				select.setPlaceholder(placeholder);
			} else {
				if (this.selectInitPlaceHolder.length() > 0) {
					this.setPlaceholder(selectInitPlaceHolder);
				}
			}
		}
		if (key == null || "isPaging".equals(key)) {
			Boolean isPaging = (Boolean) model.getValue("isPaging");
			if (isPaging != null) {
				select.setIsPaging(isPaging);
			}
		}

		if (key == null || "isHighLight".equals(key)) {
			Boolean isHighLight = (Boolean) model.getValue("isHighLight");
			if (isHighLight != null) {
				select.setHighLight(isHighLight);
			}
		}
		if (key == null || "oleValue".equals(key)) {
			String oldValue = (String) model.getValue("oleValue");
			// Reads the key "oleValue" and ignores null or empty values.
			if (oldValue != null && !oldValue.isEmpty()) {
				select.setOldValue(oldValue);
			}
		}

		if (key == null || "showPrefix".equals(key)) {
			Boolean isShowPrefix = (Boolean) model.getValue("showPrefix");
			if (isShowPrefix != null) {
				this.showPrefix = isShowPrefix;
			}
		}
	}

	@MethodInfo(caption = "获取选中项的文本", returnCaption = "返回值类型为String")
	public String getText() {
		return (String) this.controller.getModel().getValue("text");
	}

	@MethodInfo(caption = "获得下拉框选择值代码对应的代码信息，如果没有选择值，则返回\"\"", returnCaption = "返回值类型为String")
	public String getPrefix() {
		// When showPrefix is false, the model text holds only the suffix, so the code is found by
		// scanning the raw items, or comboItems if there are none. For example, with splitor "-",
		// item "01-Cash" and text "Cash", the result is "01". If nothing matches, the result is
		// "".
		UIModel model = this.controller.getModel();
		// 当前的完整的选项
		String item = (String) model.getValue("text");
		if (item == null) {
			return "";
		}

		if (!showPrefix) {
			String[] comboItems = (String[]) model.getValue("comboOriginItems");
            if (comboItems ==null){
                comboItems = (String[]) model.getValue("comboItems");
            }
			String splitor = getSplitor();
			for (String comboItem : comboItems) {
				if (comboItem.substring(comboItem.indexOf(splitor) + 1, comboItem.length()).equals(item)) {
					return comboItem.substring(0, comboItem.indexOf(splitor));
				}
			}
			return "";
		}

		return toPrefix(item);

	}

	@MethodInfo(caption = "设置下拉列表的下拉选项", returnCaption = "返回值类型为void")
	public void setItems(@ArgsInfo(name = "itemList", caption = "内容列表") List<String> itemList) {
		if (itemList == null || itemList.isEmpty()) {
			this.getModel().setValue("comboOriginItems", new String[0]);
			this.getModel().setValue("comboItems", new String[0]);
			select.setItems(new String[0]);
		} else {
			String[] items = itemList.toArray(new String[0]);
			String splitor = getSplitor();
			items = ComboParaUtil.translateItems(items, splitor, this.controller.getDomainPanel(),showPrefix);
			select.setItems(items);

			this.getModel().setValue("comboOriginItems", itemList.toArray(new String[0]));

			this.getModel().setValue("comboItems", items);
			originSelectItems = items;
		}
	}

	/**
	 * Returns the trimmed text before the first splitor, for example "01 - Cash" gives "01". Null
	 * gives "-". Text with no splitor, or one only at index 0, is returned whole.
	 */
	private String toPrefix(String text) {
		if (text == null) {
			return "-";
		}

		String splitor = getSplitor();

		int minusIndex = text.indexOf(splitor);
		if (minusIndex > 0) {
			String prefix = text.substring(0, minusIndex);
			return prefix.trim();
		}
		// 处理下可能没有-符号的情况
		return text;
	}

	/**
	 * Returns the trimmed text after the first splitor, for example "01-Cash" gives "Cash". It
	 * follows the same null and no-splitor rules as toPrefix.
	 */
	private String toSuffix(String text) {
		if (text == null) {
			return "-";
		}
		String splitor = getSplitor();
		int minusIndex = text.indexOf(splitor);
		if (minusIndex > 0) {
			String prefix = text.substring(minusIndex + 1);
			return prefix.trim();
		}
		// 处理下可能没有-符号的情况
		return text;
	}

	@MethodInfo(caption = "设置name属性", returnCaption = "返回类型为void")
	public void setName(@ArgsInfo(name = "name", caption = "要设置的name内容") String name) {
		this.getModel().setValue("name", name);
	}

	@MethodInfo(caption = "获取Name", returnCaption = "返回值为String")
	public String getName() {
		return (String) this.getModel().getValue("name");
	}

	@MethodInfo(caption = "查找所有下拉选项是否包含text", returnCaption = "返回值类型为String")
	public String searchItem(@ArgsInfo(name = "text") String text) {
		if (text == null) {
			return null;
		}
		UIModel model = this.controller.getModel();
		String[] rawItems = (String[]) model.getValue("comboItems");
		if (rawItems == null || rawItems.length == 0) {
			return null;
		}

        // With showPrefix on, the raw items are translated with their prefix. Otherwise the
        // widget's current items are used. The loop indexes widgetItems by rawItems' positions.
        String[] widgetItems = showPrefix? ComboParaUtil.translateItems(rawItems, getSplitor(), this.controller.getDomainPanel(),true):select.getItems();

		String[][] keys = null;
		String splitor = (String) model.getValue("comboItemsSplitor");
		if (splitor != null) {
			keys = ComboParaUtil.getItemsSegments(rawItems, splitor);
		} else {
			keys = ComboParaUtil.getItemsSegments(rawItems);
		}

		for (int i = 0; i < rawItems.length; i++) {
			String widgetItem = widgetItems[i];
			if (text.equals(widgetItem)) {
				return widgetItem;
			}
			if (text.equalsIgnoreCase(keys[i][0]) || text.equals(keys[i][1])) {
				return widgetItem;
			}
		}

		return null;
	}

	@MethodInfo(caption = "根据条目的前缀设置选中条目", returnCaption = "返回值类型为void")
	public void selectByPrefix(@ArgsInfo(name = "prefix", caption = "根据条目的前缀设置选中条目") String prefix) {
		UIModel model = this.controller.getModel();
		String[] items = (String[]) model.getValue("comboItems");

		String splitor = getSplitor();

		if (items == null || prefix == null) {
			return;
		}
        items = ComboParaUtil.translateItems(items, splitor, this.controller.getDomainPanel(), true);
		boolean hit = false;
		for (int i = 0; i < items.length; i++) {
			if (prefix.equals(toPrefix(items[i]))) {
				hit = true;
				model.setValue("text", items[i]);
				refresh("text");

			}
		}
		if (!hit) {
			model.setValue("text", "");
			refresh("text");
		}
	}

	/**
	 * Reads the list stored under "#" + tagName in the resource file. An entry beginning with "**"
	 * holds a CSV "file,tag" pair, and that list's items are spliced in at the entry's position by
	 * recursion. For example "**other.para,CITY" expands to the CITY list of other.para.
	 */
	private String[] getComboItemsFromFile(IController controller, String fileName, String tagName, String splitor)
			throws Exception {
		InputStream is = ResourceManager.getDefault().getResourceStream(fileName);
		String[] items = ComboParaUtil.getItemsFromResourceFile(is, "#" + tagName);
		if (items == null) {
			return new String[0];
		}
		List itemsList = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			// 以"**"开头的条目引用其他文件中的列表
			if (items[i].startsWith("**")) {
				String[] params = CsvUtil.csvToStringArray(items[i].substring(2));

				String[] subItems = this.getComboItemsFromFile(controller, params[0].trim(), params[1].trim(),splitor);
				for (int j = 0; j < subItems.length; j++) {
					itemsList.add(subItems[j]);
				}
			} else {
				itemsList.add(items[i]);
			}
		}

		return (String[]) itemsList.toArray(new String[itemsList.size()]);
	}

	@MethodInfo(caption = "设置组件是否可以编辑", returnCaption = "返回值类型为void")
	public void setEditable(@ArgsInfo(name = "editable", caption = "是否可编辑") boolean editable) {
		this.getModel().setValue("editable", editable);
	}

	@MethodInfo(caption = "判断组件是否可编辑", returnCaption = "返回值类型为boolean")
	public boolean isEditable() {
		Boolean b = (Boolean) this.getModel().getValue("editable");
		if (b != null && !b) {
			return false;
		}
		return true;
	}

	public void setPlaceholder(String placeholder) {
		select.setPlaceholder(placeholder);
	}

	/**
	 * Writes the model only. When comboReadOnly is true, text is accepted only if it is empty or
	 * equal to one of the items; any other value is ignored.
	 */
	private void setText(@ArgsInfo(name = "text", caption = "文本内容") String text) {
		boolean isItem = true;
		String[] items = this.getItemsFromProperty();
		if (items == null) {
			items = new String[0];
		}

		if (text == null) {
			text = "";
		}

		Boolean readonly = (Boolean) this.getModel().getValue("comboReadOnly");
		if (readonly != null && readonly) {
			isItem = false;
			if (text.length() == 0) {
				isItem = true;
			}
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(text)) {
					isItem = true;
					break;
				}
			}
		}
		if (isItem) {
			this.getModel().setValue("text", text);
		}
	}

	@MethodInfo(caption = "根据前缀设置下拉选项", returnCaption = "返回值类型为void")
	public void setPrefix(@ArgsInfo(name = "prefix", caption = "前缀") String prefix) {
		String[] items = this.getItemsFromProperty();

		if (items == null || prefix == null) {
			return;
		}

		boolean hit = false;
		for (int i = 0; i < items.length; i++) {

			if (prefix.equals(getPrefix(items[i]))) {
				hit = true;
				this.setText(items[i]);
			}
		}

		if (!hit) {
			this.setText("");
		}
	}

	@MethodInfo(caption="设置输入场类型,必输：component_type_must_input 不可输入：component_type_can_not_input 可输入：component_type_can_input",returnCaption="返回值类型为void")
	public void setType(@ArgsInfo(name="type",caption="输入场类型") String type){
		if ("component_type_must_input".equals(type)){
			this.setRequisite(true);
		}
		if ("component_type_can_not_input".equals(type)){
			this.setEnabled(false);
		}
		if ("component_type_can_input".equals(type)){
			this.setEnabled(true);
			this.setRequisite(false);
		}
	}

	@MethodInfo(caption="检查输入场是否为空",returnCaption="返回值类型为void")
	public boolean isEmpty(){
		String text = (String)this.getModel().getValue("text");
		if (text == null || text.length() == 0 ){
			return true;
		}
		return false;
	}

	@MethodInfo(caption = "设置期望值内容", returnCaption = "返回值类型为void")
	public void setExpectation(@ArgsInfo(name = "expectation", caption = "期望值") String expectation) {
		if (expectation == null) {
			expectation = "";
		}
		this.getModel().setValue("expectation", expectation);
	}

	@MethodInfo(caption = "获取期望值内容", returnCaption = "返回值类型为String")
	public String getExpectation() {
		String expectation = (String) this.getModel().getValue("expectation");
		return expectation == null ? "" : expectation;
	}

	@MethodInfo(caption = "获得代码框列表全部内容", returnCaption = "返回值类型为String[]")
	public String[] getItems() {
		return this.getItemsFromProperty();
	}

	private String[] getItemsFromProperty() {
		return SelectUtil.getItems(this.getModel());
	}

	@MethodInfo(caption = "获得代码框列表全部内容，并去掉前缀后面的分隔符", returnCaption = "返回值类型为String[]")
	public String[] getItemsWithoutSplitor() {
		// Returns comboItems exactly as held in the model, with no further processing.
		return (String[]) this.getModel().getValue("comboItems");
	}

	@MethodInfo(caption = "获得列表名称", returnCaption = "返回值类型为String")
	public String getListName() {
		String listName = (String) this.getModel().getValue("comboItemsListName");
		if (listName == null) {
			listName = "";
		}
		return listName;
	}

	@MethodInfo(caption = "获得下来框选择值代码对应的代码信息", returnCaption = "返回值类型为String")
	public String getSuffix() {
		UIModel model = this.controller.getModel();
		// 当前的完整的选项
		String item = (String) model.getValue("text");
		if (item == null) {
			return "";
		}
		return toSuffix(item);
	}

	@MethodInfo(caption = "判断组件是否必输", returnCaption = "返回值类型为boolean")
	public boolean isRequisite() {
		Boolean b = (Boolean) this.getModel().getValue("requisite");
		if (b != null && b) {
			return true;
		}
		return false;
	}

	@MethodInfo(caption = "根据comboBox的选项中按照prefix值查找suffix值", returnCaption = "返回值类型为String")
	public String getValue(@ArgsInfo(name = "prefix", caption = "前缀") String prefix) {
		String[] items = this.getItemsFromProperty();

		if (items == null || prefix == null) {
			return "";
		}

		for (int i = 0; i < items.length; i++) {

			if (prefix.equalsIgnoreCase(getPrefix(items[i]))) {
				String splitor = getSplitor();
				String text = items[i];

				int minusIndex = text.indexOf(splitor);
				if (minusIndex > 0) {
					String suffix = text.substring(minusIndex + (splitor).length());
					return suffix.trim();
				}
			}
		}
		return "";
	}

	/**
	 * Same rule as toPrefix, except that null gives "" instead of "-".
	 */
	private String getPrefix(@ArgsInfo(name = "text", caption = "文本内容") String text) {
		if (text == null) {
			return "";
		}
		String splitor = getSplitor();
		int minusIndex = text.indexOf(splitor);
		if (minusIndex > 0) {
			String prefix = text.substring(0, minusIndex);
			return prefix.trim();
		}

		// 处理下可能没有-符号的情况
		return text;
	}

	@Override
	public String processOnBlur() {
		String textNotInItemError = checkTextInItems();

		if (textNotInItemError != null) {
			return textNotInItemError;
		}

		String expectationPopupMessage = getExpectationPopupMessage();
		if (expectationPopupMessage != null) {
			return expectationPopupMessage;
		}
		return null;
	}

	/**
	 * Runs only when an expectation is set. A non-empty expectation is first resolved to its
	 * widget-form item, while "" matches only an empty widget text. On a mismatch the model text
	 * is cleared and the custom popupMessage, or a default message, is returned.
	 */
	private String getExpectationPopupMessage() {
		String expectation = (String) this.getModel().getValue("expectation");
		if (expectation != null) {

			if (expectation.length() != 0) {
				expectation = this.searchItem(expectation);
			}

			String text = select.getText();
			if (expectation == null || !expectation.equals(text)) {
				this.getModel().setValue("text", "");
				String popupMessage = (String) this.getModel().getValue("popupMessage");
				if (popupMessage != null && popupMessage.length() > 0) {
					return popupMessage;
				} else {
					return "输入内容与预设内容不匹配，请重试。";
				}
			}
		}

		return null;
	}

	/**
	 * The check is skipped only when comboReadOnly is explicitly false; a null value is checked
	 * like true. Text that searchItem does not return unchanged is cleared in both the widget and
	 * the model.
	 */
	private String checkTextInItems() {
		String text = select.getText();
		UIModel model = this.controller.getModel();
		String[] items = (String[]) model.getValue("comboItems");
		Boolean readOnly = (Boolean) model.getValue("comboReadOnly");
		if (readOnly != null && !readOnly) {
			return null;
		}
		if (text != null && text.length() != 0 && items != null) {
			String item = this.searchItem(text);
			if (!text.equals(item)) {
				select.setText("");
				model.setValue("text", "");
				return "找不到对应的选项，请重新输入";
			}
		}
		return null;
	}


	/**
	 * Null or empty comboItemsSplitor falls back to "-".
	 */
	public String getSplitor() {
		String splitor = (String) this.getModel().getValue("comboItemsSplitor");

		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}
		return splitor;
	}

	@MethodInfo(caption = "设置悬浮提示", returnCaption = "返回值为void")
	public void setTooltip(@ArgsInfo(name = "tooltip", caption = "悬浮提示") String tooltip) {
		this.getModel().setValue("tooltip", tooltip);
	}

	@MethodInfo(caption = "设置过滤器", returnCaption = "返回值为void")
	public void setFilter(@ArgsInfo(name = "filters", caption = "过滤器列表") List<String> filters) {
		List<String> newItems = getFilterList(filters);
		String[] items = newItems.toArray(new String[0]);
		this.getModel().setValue("comboItems", items);
	}

	/**
	 * Keeps snapshot items whose part before the first splitor, or whose whole text, equals any
	 * filter. For example filter "01" keeps "01-Cash". The break adds each item at most once.
	 */
	private List<String> getFilterList(List<String> filters) {
		String[] items = originSelectItems;
		List<String> newItems = new ArrayList<String>();
		if (items == null) {
			return newItems;
		}

		for (String item : items) {
			for (String filter : filters) {
				String splitor = getSplitor();
				if (splitor == null || splitor.length() == 0) {
					splitor = "-";
				}

				// The splitor is quoted, so splitors such as "." or "|" split literally.
				String pre = item.split(Pattern.quote(splitor))[0];
				if (pre.equals(filter) || item.equals(filter)) {
					newItems.add(item);
					break;
				}
			}
		}

		return newItems;
	}
		/**
		 * Removes the items that getFilterList selects from the current comboItems. If the first
		 * current item has no "-", each selected item's first "-" is replaced by a space, so
		 * "01-Cash" becomes "01 Cash" to match that form.
		 */
		public void setUnFilter(@ArgsInfo(name = "unFiters", caption = "过滤列表") List<String> unFilters) {
		List<String> filterList = getFilterList(unFilters);
		String[] comboItems = (String[]) this.getModel().getValue("comboItems");
		ArrayList  comboItemsList = new ArrayList(Arrays.asList(comboItems));
		//处理没有-符号的情况
		if (!comboItemsList.get(0).toString().contains("-")){
			for(String filterItem :filterList){
				Collections.replaceAll(filterList, filterItem,filterItem.replaceFirst("-", " "));
			}
		}
		comboItemsList.removeAll(filterList);
		comboItems = (String[]) comboItemsList.toArray(new String[0]);
		this.getModel().setValue("comboItems", comboItems);

	}

	@MethodInfo(caption = "更新comboItemsListName")
	public void setListName(String listName) {
		String[] items = null;
		String fileName = (String) this.getModel().getValue("comboItemsParaFile");
		String tagName = listName;
		String splitor = getSplitor();
		if (fileName != null && fileName.length() != 0 && tagName != null && tagName.length() != 0) {
			try {
				items = this.getComboItemsFromFile(this.controller, fileName, tagName, splitor);
				if (items == null) {
					items = new String[0];
				}

                items = ComboParaUtil.translateItems(items, splitor, this.controller.getDomainPanel(), showPrefix);
				this.getModel().setValue("comboItems", items);
				select.setItems(items);
				originSelectItems = items;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

		}
	}

	@MethodInfo(caption = "设置配置文件的路径")
	public void setParaFile(String paraFile) {
		this.getModel().setValue("comboItemsParaFile", paraFile);
	}

	/**
	 * After a list reload, text equal to an item, or to the part of an item before the splitor,
	 * becomes that full item in the model and the widget. For example text "01" with item
	 * "01-Cash" gives "01-Cash". Text that matches nothing is left as it is.
	 */
	private void updateText() {
		String text = (String) this.getModel().getValue("text");
		if (text == null || "".equals(text)) {
			return;
		}
		String splitor = getSplitor();
		String[] comboItems = (String[]) this.getModel().getValue("comboItems");
		// 用于查找text在新的下拉列表中是否存在
		String searchItem = null;
		for (String item : comboItems) {
			if (text.equals(item)) {
				searchItem = item;
				break;
			}
			if (text.equals(item.split(Pattern.quote(splitor))[0])) {
				searchItem = item;
				break;
			}
		}

		// 如果查找到了，就进行设置
		if (searchItem != null && !text.equals(searchItem)) {
			this.getModel().setValue("text", searchItem);
			select.setText(searchItem);
		}
	}

	@MethodInfo(caption = "设置预期值不符合时的弹出消息的内容")
	public void setExpectationPopupMessage(
			@ArgsInfo(name = "popupMessage", caption = "弹出消息框的内容") String popupMessage) {
		if (popupMessage != null && popupMessage.length() > 0) {
			this.getModel().setValue("popupMessage", popupMessage);
		}
	}

	@MethodInfo(caption = "设置是否分页显示")
	public void setIsPaging(@ArgsInfo(name = "isPaging", caption = "boolean 是否分页显示,true分页,false不分页") boolean isPaging) {
		this.getModel().setValue("isPaging", isPaging);
	}

	@MethodInfo(caption = "设置开启中文拼音字母模糊查询")
	public void setFuzzyQuery(@ArgsInfo(name = "fuzzyQueery", caption = "是否开启中文拼音字母模糊查询") boolean fuzzyQuery) {
		select.setFuzzyQuery(fuzzyQuery);
	}

	@MethodInfo(caption = "获取所有选项的前缀", returnCaption = "返回值为list<string>")
	public List<String> getAllPrefix() {
		List<String>list = new ArrayList<String>();
		for (String comboItem :getItems()){
			list.add(toPrefix(comboItem));
		}
		return list;
	}

	@MethodInfo(caption = "根据后缀设置下拉选项", returnCaption = "返回值为void")
	public void setSuffix(@ArgsInfo(name = "suffix", caption = "后缀") String suffix) {
		String[] items = this.getItemsFromProperty();

		if (items == null || suffix == null) {
			return;
		}

		boolean hit = false;
		for (int i = 0; i < items.length; i++) {

			if (suffix.equals(toSuffix(items[i]))) {
				hit = true;
				this.setText(items[i]);
			}
		}

		if (!hit) {
			this.setText("");
		}

	}

	@MethodInfo(caption = "设置是否展示前缀", returnCaption = "返回值为void")
	public void setShowPrefix(@ArgsInfo(name = "showPrefix", caption = "是否展示前缀") boolean showPrefix) {
		this.controller.getModel().setValue("showPrefix", showPrefix);
	}
}
