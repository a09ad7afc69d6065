/*
 * Keeps a MultipleSelect widget in step with the controller's UIModel. refresh(name) reads one
 * named model property, or every property it handles when name is null, and pushes it to the
 * widget, translating combo items through ComboParaUtil and the domain panel. Items come from the
 * model's comboItems, from setItems, or from a list in a resource file that is read recursively;
 * setItems and the file path write the translated array back to comboItems. searchItem maps
 * comma-separated text onto displayed items and is shared by refresh, the blur check and the
 * expectation check, so comboItems must be set before any text can be matched.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.ComboParaUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.util.MultipleSelectUtil;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.MultipleSelect;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多选下拉选项视图类
 */
public class MultipleSelectView extends AbstractView {
    private static Log logger = LogFactory.getLog(MultipleSelectView.class);

    /**
     * Created by the constructor and exposed through getControl; every refresh branch writes to
     * this widget.
     */
    private MultipleSelect multipleSelect;
    /**
     * 是否显示序号
     */
    private boolean showPrefix = true;

    /**
     * 下拉列表控件提示文字,仅在模型属性placeholder未设置时使用;
     * 取值为首选项cn.com.agree.ab.a4.client.gui.adore下的selectInitPlaceHolder。
     */
    private String selectInitPlaceHolder;

    public MultipleSelectView(IController controller, Container parent, int appearance) {
        super();
        multipleSelect = new MultipleSelect(parent, appearance);
        // Stores this view on the widget under the key "AWidget", so it can be looked up from the
        // widget.
        multipleSelect.setData("AWidget", this);
        Boolean isShowPrefix = (Boolean) controller.getModel().getValue("showPrefix");
        if (isShowPrefix != null) {
            showPrefix = isShowPrefix;
        }

        // The empty default means "no preference set", and the placeholder branch of refresh then
        // leaves the widget's placeholder alone.
        selectInitPlaceHolder = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore",
                "selectInitPlaceHolder", "");

        multipleSelect.setDescription(controller.getId());
    }

    /**
     * 设置焦点
     */
    public boolean setFocus() {
        if (!multipleSelect.isDisposed()) {
            multipleSelect.setFocus();
        }
        return true;
    }


    @Override
    public Container getContentPane() {
        return null;
    }

    public Widget getControl() {
        return multipleSelect;
    }

    /**
     * 更新视图
     *
     * @param name
     */
    @Override
    public void refresh(String name) {
        super.refresh(name);
        UIModel model = getModel();

        // After the new items are shown, the model's text is matched again against them.
        // searchItem returns an empty string when nothing matches, so the widget is cleared while
        // the model keeps its text.
        if (name == null || "comboItems".equals(name)) {
            String[] items = (String[]) getModel().getValue("comboItems");
            String splitor = getItemSplitor();
            if (items != null && items.length != 0) {
                items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(), showPrefix);
                multipleSelect.setItems(items);
                String rawText = (String) getModel().getValue("text");
                if (rawText != null && rawText.length() > 0) {
                    String text = searchItem(rawText);
                    if (text != null) {
                        multipleSelect.setText(text);
                    } else {
                        multipleSelect.setText("");
                    }
                }
            } else {
                // An empty or missing list clears the widget's items but leaves its text
                // unchanged.
                multipleSelect.setItems(new String[0]);
            }
        }

        if (name == null || name.equals("text")) {
            String s = (String) getModel().getValue("text");
            // The widget text is translated back with the item splitter before the comparison, so
            // a refresh that would show the same value does nothing.
            if (s != null
                    && !s.equals(InternationizeUtils.getTranslateValue(multipleSelect.getText(), getItemSplitor()))) {
                if (!multipleSelect.isDisposed()) {
                    Boolean e = (Boolean) getModel().getValue("editable");
                    // When editable is explicitly false, text must consist of list items.
                    // searchItem's canonical form replaces the model value, and it is written back
                    // only when it differs.
                    if (e != null && !e) {
                        String item = searchItem(s);
                        item = item == null ? "" : item;
                        if (!item.equals(s)) {
                            model.setValue("text", item);
                            s = item;
                        }
                    }

                    // Index 2 of the returned array holds the text with prefixes and index 1 holds
                    // it without.
                    String[] allText = MultipleSelectUtil.getMulSelectData(getModel(), s);
                    multipleSelect.setText(showPrefix ? allText[2] : allText[1]);
                }
            }
        }

        if (name == null || "editable".equals(name)) {
            Boolean e = (Boolean) getModel().getValue("editable");
            if (e != null) {
                if (e) {
                    multipleSelect.setEditable(true);
                } else {
                    multipleSelect.setEditable(false);
                }
            }
        }

        /**
         * 根据模型状态改变控件状态
         */
        if (name == null || name.equals("comboReadOnly")) {
            Object readOnly = controller.getModel().getValue("comboReadOnly");
            if (readOnly instanceof Boolean) {
                // The comboReadOnly value goes straight to setEnabled; a value that is not a
                // Boolean leaves the widget as it is.
                multipleSelect.setEnabled((Boolean) readOnly);
            }
        }

        /**
         * 下拉框标题
         */
        if (name == null || "name".equals(name)) {
            multipleSelect.setName(InternationizeUtils
                    .getTranslateValue((String) controller.getModel().getValue("name")));
        }
        // This branch runs only on an explicit "ade" refresh. It reloads the items without
        // matching the text again, unlike the comboItems branch.
        if ("ade".equals(name)) {
            String[] items = (String[]) getModel().getValue("comboItems");
            String splitor = getItemSplitor();
            if (items != null && items.length != 0) {
                items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(), showPrefix);
                multipleSelect.setItems(items);
            } else {
                multipleSelect.setItems(new String[0]);
            }
        }

        if (name != null) {
            if ("icon".equals(name)) {
                // TODO: need to add icon widget method
            }
        }
        if (name == null || "requisite".equals(name)) {
            Boolean requisite = (Boolean) getModel().getValue("requisite");
            if (requisite != null) {
                multipleSelect.setRequisite(requisite);
            }
        }
        // Runs only when both the file name and the list name are non-empty. Any exception is
        // logged and the widget keeps its previous items.
        if (name == null || "mulComboItemsParaFile".equals(name)) {
            String fileName = (String) model.getValue("mulComboItemsParaFile");
            String tagName = (String) model.getValue("mulComboItemsListName");
            String splitor = getItemSplitor();
            if (fileName != null && fileName.length() != 0 && tagName != null && tagName.length() != 0) {
                try {
                    String[] items = getComboItemsFromFile(controller, fileName, tagName, splitor);
                    if (items == null) {
                        items = new String[0];
                    }
                    items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(), showPrefix);
                    multipleSelect.setItems(items);
                    model.setValue("comboItems", items);
                    // Called after comboItems is stored, because updateText reads the items from
                    // the model.
                    updateText();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        if (name == null || "help_tooltip".equals(name)) {
            String tooltip = (String) model.getValue("help_tooltip");
            if (tooltip != null) {
                multipleSelect.setTooltip(tooltip);
            }
        }
        // On a full refresh this runs after help_tooltip, so tooltip wins when both are set.
        if (name == null || "tooltip".equals(name)) {
            String tooltip = (String) model.getValue("tooltip");
            if (tooltip != null) {
                multipleSelect.setTooltip(tooltip);
            }
        }
        if (name == null || "nameVisible".equals(name)) {
            Boolean nameVisible = (Boolean) model.getValue("nameVisible");
            if (nameVisible != null) {
                multipleSelect.setNameVisible(nameVisible.booleanValue());
            }
        }
        // The model's placeholder takes precedence; the preference value is a fallback used only
        // when it is non-empty.
        if (name == null || "placeholder".equals(name)) {
            String placeholder = (String) model.getValue("placeholder");
            if (placeholder != null) {
                multipleSelect.setPlaceholder(placeholder);
            } else if (selectInitPlaceHolder.length() > 0) {
                multipleSelect.setPlaceholder(selectInitPlaceHolder);
            }
        }
    }

    /**
     * 多选下拉框文本光标移走时，检查文本数据合法性 1. 若编辑框文本在下拉列表中找不到相应数据，则编辑框文本被清空，返回消息文本，以便后续提示用户从下拉列表选择。 2.
     * 若编辑框文本与预设值内容不匹配，则编辑框文本被清空
     */
    public String processOnBlur() {
        // The expectation check runs only when the text passed the item check; the first non-null
        // message is returned.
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
     * A non-empty expectation is first normalized through searchItem, and an empty expectation
     * requires the widget text to be empty. On a mismatch the model text is cleared, and the
     * model's popupMessage is returned, or the built-in message when that is missing or empty.
     */
    private String getExpectationPopupMessage() {

        String expectation = (String) getModel().getValue("expectation");
        if (expectation != null) {
            if (expectation.length() != 0) {
                expectation = searchItem(expectation);
            }
            String text = multipleSelect.getText();
            if (!expectation.equals(text)) {
                getModel().setValue("text", "");
                String popupMessage = (String) getModel().getValue("popupMessage");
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
     * Skipped when comboReadOnly is explicitly false, when the text is empty, or when there are no
     * items. Text passes only if searchItem returns it unchanged, so a bare key that searchItem
     * would expand into a full item is also cleared, on both the widget and the model.
     */
    private String checkTextInItems() {
        String text = multipleSelect.getText();
        UIModel model = controller.getModel();
        String[] items = (String[]) model.getValue("comboItems");
        Boolean readOnly = (Boolean) model.getValue("comboReadOnly");
        if (readOnly != null && readOnly == false) {
            return null;
        }

        if (text == null || text.length() == 0 || items == null) {
            return null;
        }

        String item = searchItem(text);
        if (!text.equals(item)) {
            multipleSelect.setText("");
            model.setValue("text", "");
            return "找不到对应的选项，请重新输入";
        } else {
            return null;
        }
    }

    /**
     * Expands a bare prefix into its full item. With splitter "-" and items {"01-Cash"}, text "01"
     * matches the part before the first splitter, so "01-Cash" is written to the model and the
     * widget. Only the first match is used, and text already equal to an item is left as it is.
     */
    private void updateText() {
        String text = (String) getModel().getValue("text");
        if (text == null || "".equals(text)) {
            return;
        }

        String splitor = getItemSplitor();
        String[] comboItems = (String[]) getModel().getValue("comboItems");
        String searchItem = null;
        for (String item : comboItems) {
            // The splitter is quoted, so characters such as "." or "|" split literally.
            if (text.equals(item) || text.equals(item.split(Pattern.quote(splitor))[0])) {
                searchItem = item;
                break;
            }
        }
        if (searchItem != null && !text.equals(searchItem)) {
            getModel().setValue("text", searchItem);
            multipleSelect.setText(searchItem);
        }
    }

    /**
     * Returns the trimmed part after the first occurrence of the splitter, for example "01 - Cash"
     * with "-" gives "Cash". It skips exactly one character after that occurrence. Null gives "-",
     * and text that lacks the splitter or starts with it is returned whole.
     */
    private String toSuffix(String text) {
        if (text == null) {
            return "-";
        }

        String splitor = getItemSplitor();
        int minusIndex = text.indexOf(splitor);
        if (minusIndex > 0) {
            String prefix = text.substring(minusIndex + 1);
            return prefix.trim();
        } else {
            return text;
        }
    }

    @MethodInfo(caption = "获取选中项的文本", returnCaption = "返回值类型为String")
    public String getText() {
        // Returns the model's text, not the text currently shown in the widget.
        String text = (String) controller.getModel().getValue("text");
        return text;
    }

    /**
     * 配置多选下拉框， 设置控件的items属性, 以列表型式的下拉选项。
     * 如果要配置多个下拉选项，可以在控制器脚本中，以 List<String> 的方式定义多选框列表
     */
    @MethodInfo(caption = "设置下拉列表的下拉选项", returnCaption = "返回值类型为void")
    public void setItems(@ArgsInfo(name="itemList", caption="内容列表") List<String> itemList) {
        // Null or an empty list resets both the widget and comboItems to an empty array. Otherwise
        // the model stores the translated array, the same strings the widget shows.
        if (itemList != null && !itemList.isEmpty()) {
            String[] items = itemList.toArray(new String[] { });
            String splitor = getItemSplitor();
            items = ComboParaUtil.translateItems(items, splitor, controller.getDomainPanel(), showPrefix);
            multipleSelect.setItems(items);
            getModel().setValue("comboItems", items);
        } else {
            multipleSelect.setItems(new String[0]);
            getModel().setValue("comboItems", new String[0]);
        }
    }

    /**
     * 获得代码框列表全部内容
     * @return
     */
    @MethodInfo(caption = "获得代码框列表全部内容", returnCaption = "返回值类型为String[]")
    public String[] getItems() {
        // A null result from MultipleSelectUtil becomes an empty array, so callers never get null.
        String[] items = MultipleSelectUtil.getItems(getModel());
        if (items == null) {
            items = new String[0];
        }
        return items;
    }

    /**
     * 获得代码框列表全部内容前缀
     * @return
     */
    @MethodInfo(caption = "获得代码框列表全部内容前缀", returnCaption = "返回值类型为String[]")
    public String[] getItemsPrefix() {
        String[] items = getItems();
        if (items == null) {
            return new String[0];
        }

        String[] prefixs = new String[items.length];
        String splitor = getItemSplitor();
        for (int i = 0; i < items.length; i++) {
            // Keeps the segment before the first splitter, so "01-Cash" gives "01"; an item
            // without the splitter is returned whole.
            prefixs[i] = items[i].split(Pattern.quote(splitor))[0];
        }
        return prefixs;
    }

    public String getItemSplitor() {
        String splitor = (String) getModel().getValue("mulComboItemsSplitor");
        // Null or empty falls back to "-", the splitter used by every item translation and split
        // in this view.
        if (splitor == null || splitor.length() == 0) {
            splitor = "-";
        }
        return splitor;
    }

    public String getTextSplitor() {
        String splitor = (String) getModel().getValue("mulComboTextSplitor");
        // Null or empty falls back to ",".
        if (splitor == null || splitor.length() == 0) {
            splitor = ",";
        }
        return splitor;
    }

    /**
     * <p>
     * Title: searchItem
     * </p>
     * <p>
     * Description: 依次查找 ","分割的每一个元素是否在下拉列表中, 确保查找的信息存在于下拉列表中
     * </p>
     *
     * @param text
     *            待查找的字符串
     * @return 查找到的相应的下拉列表(用","分割的真正在下拉列表中的项)
     */
    @MethodInfo(caption = "查找所有下拉选项是否包含text", returnCaption = "返回值类型为String")
    public String searchItem(@ArgsInfo(name="text") String text) {
        // Returns null only for null text or when there are no items, and an empty string when
        // nothing matches. The outer loop walks the items in list order, so the result follows
        // list order: text "b,a" against displayed items "a","b" gives "a,b".
        if (text == null) {
            return null;
        }
        String[] textArray = text.split(",");

        UIModel model = controller.getModel();
        String[] items = (String[]) model.getValue("comboItems");
        if (items == null || items.length == 0) {
            return null;
        }

        String[] showItems;
        if (showPrefix) {
            // The widget's items already hold the prefixed display form. Otherwise a prefixed
            // translation is rebuilt, so comparisons always use prefixed text, indexed in step
            // with items.
            showItems = multipleSelect.getItems();
        } else {
            showItems = ComboParaUtil.translateItems(items, getItemSplitor(), controller.getDomainPanel(), true);
        }
        String[][] keys = ComboParaUtil.getItemsSegments(items);

        StringBuilder textString = new StringBuilder("");
        for (int i = 0; i < items.length; i++) {
            String showItem = showItems[i];
            for (String str : textArray) {
                if (str.equals(showItem)) {
                    if (textString.length() == 0) {
                        textString.append(showItem);
                    } else {
                        textString.append("," + showItem);
                    }
                }
                // 匹配前缀和键值
                if (str.equalsIgnoreCase(keys[i][0]) || str.equals(keys[i][1])) {
                    if (textString.length() == 0) {
                        textString = new StringBuilder(showItem);
                    } else {
                        textString.append("," + showItem);
                    }
                }
            }
        }
        return textString.toString();
    }

    /**
     * <p>
     * 获取多选下拉列表的name
     * </p>
     *
     * @return
     */
    @MethodInfo(caption = "获取多选下拉列表的name", returnCaption = "返回值类型为String")
    public String getName() {
        String result = (String) getModel().getValue("name");
        return result;
    }

    /**
     * 在资源文件中定义下拉列表选项
     */
    private String[] getComboItemsFromFile(IController controller, String fileName, String tagName, String splitor)
            throws Exception {
        // The list is read under the tag "#" + tagName from the resource stream of the given file.
        InputStream is = ResourceManager.getDefault().getResourceStream(fileName);
        String[] items = ComboParaUtil.getItemsFromResourceFile(is, "#" + tagName);

        if (items == null) {
            return new String[0];
        }
        // 获取子列表,子列表以**开头
        List itemsList = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            // A line starting with "**" holds a CSV reference, a file and then a list name. That
            // list is loaded recursively and its items are spliced in at this position; other
            // lines are kept as they are.
            if (items[i].startsWith("**")) {
                String[] params = CsvUtil.csvToStringArray(items[i].substring(2));
                // 递归调用子下拉选项
                String[] subItems = getComboItemsFromFile(controller, params[0].trim(), params[1].trim(), splitor);
                for (int j = 0; j < subItems.length; j++) {
                    itemsList.add(subItems[j]);
                }
            } else {
                itemsList.add(items[i]);
            }
        }
        return (String[]) itemsList.toArray(new String[itemsList.size()]);

    }

}
