/*
 * Parses dropdown item definitions written as a value, then a separator or space, then text, and
 * optionally a bracketed hint, and reshapes them into display strings or two-column arrays. One
 * translateItems variant also translates the text through InternationizeUtils; getItemsValue keeps
 * only the text after the first whitespace. Item lists can be read from a UTF-8 resource file: a
 * line naming a #tag starts a block, which ends at an empty line, another # line or end of file.
 * getComboItemsFromFile expands lines starting with ** into blocks from other files, recursively.
 * All members are static, and the class cannot be instantiated.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.model;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统特定格式字符串处理工具类
 * 
 */
public class ComboParaUtil {
    
    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private ComboParaUtil() {
        throw new IllegalStateException("Utility class");
    }
    

    private static Log logger = LogFactory.getLog(ComboParaUtil.class);

    /** 默认的下拉框项目间隔符 */
    public static final String COMBO_DEFAULT_SPLITOR = "-";

    /**
     * 将dropdownitems属性设置的静态列表转换为普通列表，并翻译其提示信息。
     * <p>
     * 主要完成以下功能：
     * <li>去掉项目名后的提示信息
     * <li>将值项和文本项用分隔符连接，未指定分隔符时用{@link #COMBO_DEFAULT_SPLITOR}
     * <li>国际化处理
     * 
     * @param oldDropdownItems
     * @param dropdownSplitor
     * @param domainPanel
     * @param showPrefix
     *            是否显示前缀
     * @return 完成转换后的列表项
     */
    public static String[] translateItems(String[] oldDropdownItems, String dropdownSplitor,
            DomainPanel domainPanel, boolean showPrefix) {
        // A null array is treated as empty, and that new empty array is what gets returned.
        if (oldDropdownItems == null)
            oldDropdownItems = new String[0];
        String[] newItems = new String[oldDropdownItems.length];
        String splitor = dropdownSplitor;
        // A null or empty separator falls back to "-".
        if (splitor == null || splitor.length() == 0) {
            splitor = COMBO_DEFAULT_SPLITOR;
        }
        if (oldDropdownItems == null || oldDropdownItems.length == 0)
            return oldDropdownItems;
        for (int j = 0; j < oldDropdownItems.length; j++) {
            String line = oldDropdownItems[j].trim();
            // The key ends at whichever comes first, the separator or the first space; with
            // neither, the whole line is the key. With "-": "01-Cash [h]" splits at index 2 to key
            // "01", and "01 Cash" splits at the space to the same key.
            int index = line.length();
            int splitorIndex = line.indexOf(splitor);
            int whitespaceIndex = line.indexOf(' ');
            if (splitorIndex == -1 || whitespaceIndex == -1) {
                if (splitorIndex != -1 || whitespaceIndex != -1) {
                    index = splitorIndex == -1 ? whitespaceIndex : splitorIndex;
                }
            } else {
                index = splitorIndex > whitespaceIndex ? whitespaceIndex : splitorIndex;
            }
            String key = line.substring(0, index);
            if (index == line.length()) {
                line = "";
            } else {
                // Exactly one character after the key is skipped, which covers the space or a
                // one-character separator. A line that is only a key leaves empty text.
                line = line.substring(index + 1);
            }
            // A trailing [..] hint is cut off and the rest trimmed, so "Cash [h]" becomes "Cash".
            // A "]" with no "[" leaves the text as is.
            if (line.endsWith("]")) {
                index = line.indexOf('[');
                if (index >= 0) {
                    line = line.substring(0, index);
                    line = line.trim();
                }
            }
            // With text, the item is the translated text, preceded by key and separator when
            // showPrefix is set (e.g. "01-" plus the translation). Without text, the translated
            // key alone is used.
            if (line != null && line.length() != 0) {
                line = InternationizeUtils.getTranslateValue(line);
                newItems[j] = showPrefix ? key + splitor
                        + InternationizeUtils.getTranslateValue(line)
                        : InternationizeUtils.getTranslateValue(line);
            } else {
                newItems[j] = InternationizeUtils.getTranslateValue(key);
            }
        }
        return newItems;
    }

    /**
     * 从文本流中取得用特殊标记指明的控件列表项。
     * <p>
     * 针对具体控件是哪个，需调用方式根据名字或编号分段部分后进行筛选。
     * 
     * @param is 文本文件流
     * @param itemname　标记列表的名字，一定要以#开头
     * @return 指定名称内中的内容
     */
    public static String[] getItemsFromResourceFile(InputStream is, String itemname) {
        if (is == null) {
            return new String[0];
        }
        BufferedReader reader = null;
        try {
            // Reads UTF-8 text. The stream is closed here once read.
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String tag = itemname;
            String line = null;
            // Lines are read until a normalized line equals the tag exactly, so the tag must
            // include its '#'. For example, "  // #colors " normalizes to "#colors".
            do {
                line = reader.readLine();
                // 规范化标记行：去掉#前的内容和#后的空白
                if(line != null && line.length() > 0 && line.indexOf('#') >= 0) {
                	line = "#" + line.substring(line.indexOf('#') + 1).trim();
                }
            } while (!tag.equals(line) && line != null);

            // A tag that is never found gives null, not an empty array; getComboItemsFromFile
            // turns that into an empty array.
            if (line == null)
                return null;

            List<String> itemList = new ArrayList<String>();
            boolean valid;
            do {
                line = reader.readLine();
                // Block lines are kept untrimmed as read. The block stops at the first empty line,
                // the first line starting with '#', or the end of the stream.
                valid = line != null && line.length() > 0 && line.charAt(0) != '#';
                if (valid) {
                    itemList.add(line);
                }
            } while (valid);

            return itemList.toArray(new String[itemList.size()]);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return null;
        } finally {
            // The caller's stream is closed on every path once it is known to be non-null,
            // including when the tag is not found and when reading fails.
            try {
                is.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * 将dropdownitems属性设置的静态列表转换为普通列表，仅保留其值项。
     * <p>
     * 去掉所有提示信息
     * 
     * @param olditems
     * @return 完成转换后的列表项
     */
    public static String[] getItemsValue(String[] olditems) {
        // Drops everything before the first whitespace and any trailing [..] hint. "01 Cash [h]"
        // gives "Cash", and a line with no whitespace gives "".
        String[] newItems = new String[olditems.length];
        for (int j = 0; j < olditems.length; ++j) {
            String line = olditems[j];
            char[] para = line.toCharArray();
            int index = line.length();
            for (int i = 0; i < para.length; ++i) {
                if (Character.isWhitespace(para[i])) {
                    index = i;
                    break;
                }
            }
            line = line.substring(index);
            line = line.trim();
            if (line.endsWith("]")) {
                index = line.indexOf('[');
                if (index >= 0) {
                    line = line.substring(0, index);
                    line = line.trim();
                }
            }
            newItems[j] = line;
        }
        return newItems;
    }

    /**
     * 将dropdownitems属性设置的静态列表转换为普通列表。
     * <p>
     * 主要完成以下功能：
     * <li>去掉项目名后的提示信息
     * <li>将值项和文本项用分隔符连接，未指定分隔符时用{@link #COMBO_DEFAULT_SPLITOR}
     * 
     * @param olditems
     * @param dropdownSplitor
     * @return 完成转换后的列表项
     */
    public static String[] translateItems(String[] olditems, String dropdownSplitor) {
        String[] newItems = new String[olditems.length];
        String splitor = dropdownSplitor;
        // Same fallback as above: a null or empty separator becomes "-".
        if (splitor == null || splitor.length() == 0) {
            splitor = COMBO_DEFAULT_SPLITOR;
        }
        if (olditems == null || olditems.length == 0)
            return olditems;
        for (int j = 0; j < olditems.length; ++j) {
            // Lines split only at the first whitespace, never at the separator. With "-", "01 Cash
            // [h]" gives "01-Cash", and a bare "01" stays "01".
            String line = olditems[j];
            char[] para = line.toCharArray();
            int index = line.length();
            for (int i = 0; i < para.length; ++i) {
                if (Character.isWhitespace(para[i])) {
                    index = i;
                    break;
                }
            }
            String key = line.substring(0, index);
            line = line.substring(index);
            line = line.trim();
            if (line.endsWith("]")) {
                index = line.indexOf('[');
                if (index >= 0) {
                    line = line.substring(0, index);
                    line = line.trim();
                }
            }
            if (line != null && line.length() != 0) {
                newItems[j] = key + splitor + line;
            } else {
                newItems[j] = key;
            }
        }
        return newItems;
    }

    /**
     * 根据分隔符将items中的项目分为2段，不足2段的将其后一段都置为空
     * 
     * @param items
     * @param splitor
     * @return
     */
    public static String[][] getItemsSegments(String[] items, String splitor) {
        if (items.length == 0)
            return new String[0][0];
        String[][] result = new String[items.length][2];
        for (int i = 0; i < items.length; ++i) {
            String item = items[i];
            // split reads splitor as a regular expression and drops trailing empty parts. Only
            // exactly two parts are accepted, so with "-" both "a-b-c" and "a-" keep the whole
            // item in column 0 and "" in column 1.
            String[] factors = item.split(splitor);
            if (factors.length == 2) {
                result[i][0] = factors[0];
                result[i][1] = factors[1];
            } else {
                result[i][0] = item;
                result[i][1] = "";
            }
        }
        return result;
    }

    /**
     * 将dropdownitems属性设置的静态列表转化为2维结构，每段为一维保存
     * 
     * @param olditems
     * @return 由2维保存转化后的列表项
     */
    public static String[][] getItemsSegments(String[] olditems) {
        if (olditems.length == 0)
            return new String[0][0];
        String[][] newItems = new String[olditems.length][2];
        for (int j = 0; j < olditems.length; ++j) {
            String line = olditems[j];
            // Only the first '-' becomes a space, so the value ends there. "01-Cash [C01]" gives
            // "01" and the bracket content "C01"; "01-Cash" gives "01" and the rest of the line,
            // "Cash".
            line = line.replaceFirst("-", " ");
            char[] para = line.toCharArray();
            int index = line.length();
            for (int i = 0; i < para.length; ++i) {
                if (Character.isWhitespace(para[i])) {
                    index = i;
                    break;
                }
            }
            newItems[j][0] = line.substring(0, index);
            line = line.substring(index);
            line = line.trim();
            String key = line;
            if (line.endsWith("]")) {
                index = line.indexOf('[');
                if (index >= 0) {
                    key = line.substring(index + 1, line.length() - 1);
                }
            }
            newItems[j][1] = key;
        }
        return newItems;
    }

    /**
     * 取得指定资源文件和指定标记的控件列表项。
     * 
     * @param fileName
     *            指定资源文件
     * @param tagName
     *            指定资源文件中的列表项标识
     * @return 指定的标识内容
     */
    public static String[] getComboItemsFromFile(String fileName, String tagName) {
        // A missing resource file yields an empty array rather than an error.
        InputStream is = null;
        try {
            is = ResourceManager.getDefault().getResourceStream(fileName);
        } catch (FileNotFoundException e) {
            return new String[0];
        }
        // tagName is passed without '#', which is added here so it matches the normalized tag
        // lines.
        String[] items = getItemsFromResourceFile(is, '#' + tagName);
        if (items == null)
            return new String[0];
        List<String> itemsList = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            // 是否以“**”开头的动态索引，如：**file,code
            if (items[i].startsWith("**")) {
                // The text after ** is read as CSV, with the first field naming a file and the
                // second a tag; that block's items are inserted here in order. For example,
                // "**other.txt,units" pulls in the #units block of other.txt. Other lines are
                // copied unchanged, so the result keeps file order.
                String[] params = CsvUtil.csvToStringArray(items[i].substring(2));
                String[] subItems = ComboParaUtil.getComboItemsFromFile(params[0].trim(), params[1]
                        .trim());
                for (int j = 0; j < subItems.length; j++) {
                    itemsList.add(subItems[j]);
                }
            } else {
                itemsList.add(items[i]);
            }
        }
        return itemsList.toArray(new String[itemsList.size()]);
    }

}
