/*
 * Converts between the display text of a multi-select combo box and its codes. getItems turns each
 * configured combo item into code, separator and label. getMulSelectData splits selected text into
 * codes, labels and the original text, and getPrefix and getAllText build on it; getAllText
 * matches a comma-separated code list against the formatted items. Separators come from the
 * model's data map, with comboItemsSplitor defaulting to a dash and mulComboTextSplitor to a
 * comma.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;

import java.util.Map;
import java.util.regex.Pattern;

public class MultipleSelectUtil {
    
    public static String getText(){
        return null;
    }
    
    /**
     * 根据指定的组件文本内容，获取组件的前缀信息。 
     */
    public static String getPrefix(UIModel uiModel, String text){
        return MultipleSelectUtil.getPrefix(uiModel.getDataMap(), text);
    }
    
    private static String getPrefix(Map<String, Object> uiDataMap, String text){
        String[] selecData = getMulSelectData(uiDataMap, text);
        // Element 0 of getMulSelectData: the comma-joined codes, or the whole trimmed text when no
        // separator follows its first character.
        return selecData[0];
    }
    
    /**
     * 根据comboItems组件的配置项，对其进行预处理加工，
     * 以便中间层使用。                <br>
     * 第一个空白字符之前为编码，其后内容去掉末尾的[...]部分， <br>
     * 再用分隔符把编码与其余内容连接起来。  <br>
     */
    public static String[] getItems(UIModel uiModel){
        String[] olditems = (String[])uiModel.getValue("comboItems");
        if(olditems == null)return new String[0];
        if(olditems.length == 0)return olditems;
        
        //取出用户自定义的组合框Items的分隔符
        String splitor = (String)uiModel.getDataMap().get("comboItemsSplitor");
        if(splitor == null || splitor.length() == 0)
            splitor = "-";
        
        String[] newItems = new String[olditems.length];
        for (int j = 0; j < olditems.length; j++) {
            String line = olditems[j];
            char[] chars = line.toCharArray();
            // Defaults to the whole line, so an item with no whitespace becomes just its code.
            int index = line.length();
            //get the index of first white
            for (int i = 0; i < chars.length; i++) {
                if(Character.isWhitespace(chars[i])){
                    index = i;
                    break;
                }
            }
            // Example: "01 Cash [note]" gives key 01 and rest Cash [note]; the bracket part is cut
            // at the first [ and the item becomes 01-Cash with the default separator.
            String key = line.substring(0, index);
            line = line.substring(index);
            line = line.trim();
            if(line.endsWith("]")){
                index = line.indexOf('[');
                if(index >=0){
                    line = line.substring(0, index);
                    line = line.trim();
                }
            }
            // Only the code is kept when nothing remains after it.
            if(line == null || line.length() == 0){
                newItems[j] = key;
            } else {
                newItems[j] = key + splitor + line;
            }
        }
        return newItems;
    }
    
    
    /**
     * 根据指定的组件文本内容，获取多选组件的所有的key value数据
     * @param text 多选组合框组件的文本内容
     * @return 返回三个元素的字符串数组，按顺序分别是组件的前缀信息，后缀信息，原始文本
     */
    public static String[] getMulSelectData(UIModel uiModel, String text){
        return MultipleSelectUtil.getMulSelectData(uiModel.getDataMap(), text);
    }
    
    private static String[] getMulSelectData(Map<String, Object> uiDataMap, String texts){
        if(texts == null)
            return new String[]{"", "", ""};

        String splitor = (String)uiDataMap.get("comboItemsSplitor");
        if(splitor == null || splitor.length() == 0)
            //如果没有自定义分隔符，则用默认的分隔符
            splitor = "-";
        
        String textSplitor = (String)uiDataMap.get("mulComboTextSplitor");
        if(textSplitor == null || textSplitor.length() == 0)
            textSplitor = ",";
        
        int minusIndex = texts.indexOf(splitor);
        // The separator must appear after position 0; text that starts with it or lacks it is
        // returned whole as prefix and original, with an empty suffix.
        if(minusIndex > 0){
            // textSplitor is matched literally by split, but the parts are joined back
            // with a comma.
            String textArray[] = texts.split(Pattern.quote(textSplitor));
            StringBuilder prefix = new StringBuilder();
            StringBuilder suffix = new StringBuilder();
            // With defaults, "01-Cash,02-Card" gives prefix 01,02 and suffix Cash,Card; only the
            // joined strings are trimmed at their ends, not each key.
            for(String text : textArray){
                // A part without the separator is taken whole as prefix with an empty suffix.
                int splitIndex = text.indexOf(splitor);
                String key = splitIndex < 0 ? text : text.substring(0, splitIndex);
                String value = splitIndex < 0 ? "" : text.substring(splitIndex + 1).trim();
                if(prefix.length() == 0){
                    prefix.append(key);
                    suffix.append(value);
                }else {
                    prefix.append("," + key);
                    suffix.append("," + value);
                }
            }
            return new String[]{prefix.toString().trim(), suffix.toString().trim(), texts.trim()};
        } else{
            return new String[]{texts.trim(), "", texts.trim()};
        }
    }
    
    /*
     * 根据前缀列表获取所有匹配项的前缀、后缀和原始文本。 
     */
    public static String[] getAllText(UIModel uiModel, String prefix){
        String[] items = MultipleSelectUtil.getItems(uiModel);
        // The code list is always split on a comma, whatever mulComboTextSplitor is set to.
        String[] prefixs = prefix.split(",");
        if(items != null && items.length > 0){
            String[] data = new String[]{"", "", ""};
            for(String str: prefixs){
                String temp = str;
                // Results follow the order of the code list, not of the items; a code with no item
                // adds nothing, and a repeated code adds its item again.
                for(int j = 0; j < items.length; j++){
                    String text = items[j].trim();
                    String[] selectData = MultipleSelectUtil.getMulSelectData(uiModel, text);
                    // Codes match ignoring case; a formatted item such as 01-Cash splits to 01,
                    // Cash and 01-Cash.
                    if(selectData[0].equalsIgnoreCase(temp)){
                        if(data[0] == ""){
                            data[0] = selectData[0];
                            data[1] = selectData[1];
                            data[2] = selectData[2];
                        }else {
                            data[0] += ("," + selectData[0]);
                            data[1] += ("," + selectData[1]);
                            data[2] += ("," + selectData[2]);
                        }
                    }
                }
            }
            return data;
        }else {
            // Without items, the given list is echoed back as prefix and original text with an
            // empty suffix.
            return new String[]{prefix, "", prefix};
        }
    }

}
