/*
 * Holds the keys and fixed values used when scanning a domain's static screens for printing and
 * layout, the per-file settings read from a configuration file, and a counter for synthetic
 * element ids. At class load, a static block reads DomainScan.config from the platform
 * configuration folder. It parses each setting line with toMap into typed values and stores them
 * in ABC_MAP, TAD_MAP or ABF4A_MAP. The get...Id methods share one AtomicLong, so the ids they
 * issue stay distinct until resetVirtualIdSeed sets the counter back.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.scan;

import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * domain静态界面扫描的各种常量
 * 
 */
public final class DomainScanConstants {

    /**
     * Private constructor: the class is used only through its static members.
     */
    private DomainScanConstants() {
    }

    private static Log logger = LogFactory.getLog(DomainScanConstants.class);

    /**
     * 存储信息的Map
     */
    // ABC
    protected static final Map<String, Object> ABC_MAP = new HashMap<>();
    // TAD
    protected static final Map<String, Map<String, Object>> TAD_MAP = new HashMap<>();
    // ABF4A
    protected static final Map<String, Map<String, Object>> ABF4A_MAP = new HashMap<>();

    /**
     * ABC文件中需要获取的参数
     */
    /**
     * 设置打印机类型
     */
    public static final String PRINTER_TYPE = "printerType";
    /**
     * 设置页面上纸时的PDF页面名称
     */
    public static final String PAGE_NAME = "pageName";
    /**
     * 设置打印宽度，单位为point
     */
    public static final String PAPER_WIDTH = "paperWidth";
    /**
     * 设置上纸边距，单位为point
     */
    public static final String PAPER_TOP = "paperTop";
    /**
     * 设置左纸边距，单位为point
     */
    public static final String PAPER_LEFT = "paperLeft";
    /**
     * 设置列宽，单位为point
     */
    public static final String COL_WIDTH = "colWidth";
    /**
     * 设置行高，单位为point
     */
    public static final String LINE_HEIGHT = "lineHeight";
    /**
     * 设置表格行高，单位为point
     */
    public static final String TABLE_TR_HEIGHT = "tableTrHeight";
    /**
     * 打印屏幕时，设置哪些类型的界面元素通过特性达不到需求的不通过而忽略
     */
    public static final String IGNORE_FEATURES = "ignoreFeatures";
    /**
     * 设置rowgrid布局选择基于什么Screen生成的四分布局标签进行取值 L-lg M-md S-sm
     */
    public static final String ROWGRID_SCREEN_DATA = "rowgridScreenData";
    /**
     * 输入框的名称文本框所占百分比，%格式：25
     */
    public static final String WIDTH_PERCENTAGE_OF_TEXT_NAME_KEY = "widthPercentageOfTextName";
    /**
     * 文本区域的名称文本框所占百分比，%格式：17
     */
    public static final String WIDTH_PERCENTAGE_OF_TEXT_AREA_NAME_KEY = "widthPercentageOfTextAreaName";
    /**
     * 如果输入框和文本区域有nls，是否打印名称后面的`:`，格式：true/false
     */
    public static final String IS_PRINT_NAME_OF_WIDGET = "isPrintNameOfWidget";
    /**
     * 如果控件不可见，而是否使用填充了控件原宽高的姓名区域，格式：true/false
     */
    public static final String HAS_WIDTH_HEIGHT_WHEN_NOT_VISIBLE = "hasWidthHeightWhenNotVisible";
    /**
     * 如果分组有nls，是否打印分组的名称，格式：true/false
     */
    public static final String IS_PRINT_GROUP_NAME = "isPrintGroupName";
    /**
     * 如果TabFolder的Tab有nls，是否打印Tab名称，格式：true/false
     */
    public static final String IS_PRINT_TABFOLDER_NAME = "isPrintTabfolderName";
    /**
     * domain名称的位置
     */
    public static final String DOMAIN_NAME_POSITION = "domainNamePosition";

    /**
     * 布局相关的常量
     */
    public static final String LAYOUT_ROWGRID = "rowgrid";
    public static final String LAYOUT_HEADERFOOTER = "headerfooter";
    public static final String LAYOUT_FILL = "fill";
    // 0:无需布局信息 10:rowgrid布局 20:横向头体尾三行布局界面 21:横向头体尾两行布局界面(无尾行) 22:横向头体尾两行布局界面(无头行) 23:横向头体尾一行布局界面 30:纵向头按钮体尾四行布局界面
    public static final int LAYOUT_TYPE_NONE = 0;
    public static final int LAYOUT_TYPE_ROWGRID = 10;
    public static final int LAYOUT_TYPE_HEADERFOOTER1 = 20;
    public static final int LAYOUT_TYPE_HEADERFOOTER2 = 21;
    public static final int LAYOUT_TYPE_HEADERFOOTER3 = 22;
    public static final int LAYOUT_TYPE_HEADERFOOTER4 = 23;
    public static final int LAYOUT_TYPE_FILL = 30;

    /**
     * rowgrid布局选择基于什么Screen生成的四分布局标签进行取值Key值
     */
    // 大
    public static final String LAYOUT_ROWGRID_SCREEN_DATA_L = "L";
    // 中
    public static final String LAYOUT_ROWGRID_SCREEN_DATA_M = "M";
    // 小
    public static final String LAYOUT_ROWGRID_SCREEN_DATA_S = "S";

    /**
     * rowgrid布局的布局标签相关常量
     */
    // 所在行号，从1开始
    public static final String ROWGRID_CONSTRAINTS_ROW = "row";
    // 所占格子数
    public static final String ROWGRID_CONSTRAINTS_SIZE = "size";
    // 偏移格子数
    public static final String ROWGRID_CONSTRAINTS_OFFSET = "offset";

    /**
     * headerfooter布局的布局标签相关常量
     */
    // 所在行，header、body、footer
    public static final String HF_CONSTRAINTS_LOCATION = "location";
    // 所在行，header
    public static final String HF_CONSTRAINTS_LOCATION_HEADER = "header";
    // 所在行，body
    public static final String HF_CONSTRAINTS_LOCATION_BODY = "body";
    // 所在行，footer
    public static final String HF_CONSTRAINTS_LOCATION_FOOTER = "footer";
    // location为body时，表示横向显示，按1:2:1比例分为三列
    public static final String HF_SHOW_STYLE_HORIZONTAL = "1";
    // 是否为百分数
    public static final String HF_IS_PERCENTAGE = "isPercentage";
    // 高度，一般为body部分
    public static final String HF_HEIGHT = "height";
    // 最大高度
    public static final String CONSTRAINTS_MAX_HEIGHT = "maxHeight";

    /**
     * 标签中样式标签相关的缺省实现
     */
    // 样式标签
    public static final String ROW_CSS = "rowCSS";
    // 样式名前缀"CSS"
    public static final String CSS = "CSS";
    // 高度key
    public static final String CSS_HEIGHT = "height";
    public static final String CSS_HEIGHT_PX = "px";

    /**
     * 默认的输入框宽度
     */
    // 1CM是5.14px
    public static final double LINE_INTERVAL = 5.14;

    // 1CM是1.84px
    public static final double COL_INTERVAL = 1.84;

    /**
     * 对齐
     */
    public static final String TEXT_ALIGN_ALIGN_LEFT = "Align_Left";
    public static final String TEXT_ALIGN_ALIGN_CENTER = "Align_Center";
    public static final String TEXT_ALIGN_ALIGN_RIGHT = "Align_Right";
    public static final String VERTICAL_ALIGN_ALIGN_TOP = "Align_Top";
    public static final String VERTICAL_ALIGN_ALIGN_MIDDLE = "Align_Middle";
    public static final String VERTICAL_ALIGN_ALIGN_BOTTOM = "Align_Bottom";

    /**
     * 控件的特性的虚拟ID,用来标识虚拟的控件<br>
     */
    // 控件的特性的虚拟组合ID,table用
    public static final String FEATURE_VIRTUAL_COMPOSITE = "VirtualComposite";
    // 控件的特性的虚拟名字ID,group用
    public static final String FEATURE_VIRTUAL_GROUP_NAME = "GroupName";
    // 控件的特性的虚拟组合ID,group用
    public static final String FEATURE_VIRTUAL_GROUP_COMPOSITE = "GroupComposite";
    // 控件的特性的虚拟名字ID列表,tabfolder用
    public static final String FEATURE_VIRTUAL_TAB_NAMES = "TabNames";
    // 控件的特性的虚拟名字ID,tab用
    public static final String FEATURE_VIRTUAL_TAB_NAME = "TabName";
    // 控件的特性的虚拟组合ID,tab用
    public static final String FEATURE_VIRTUAL_TAB_COMPOSITE = "TabComposite";
    // 控件的特性的虚拟名字ID
    public static final String FEATURE_VIRTUAL_NAME = "Name";
    // 控件的特性的虚拟组合ID,输入框用
    public static final String FEATURE_VIRTUAL_INPUT = "Input";

    /**
     * 输入框的名称文本框所占百分比，%格式：25
     */
    public static final int WIDTH_PERCENTAGE_OF_TEXT_NAME = 25;

    /**
     * 文本区域的名称文本框所占百分比，%格式：17
     */
    public static final int WIDTH_PERCENTAGE_OF_TEXT_AREA_NAME = 17;
    /**
     * textarea高度相关常量
     */
    // style
    public static final String TEXT_AREA_HEIGHT = "textareaHeight";
    // value key
    public static final String TEXT_AREA_CONSTRAINTS_HEIGHT = "height";

    /**
     * 表格添加行号行的名称和宽度
     */
    public static final String TABLE_ADD_ROW_NUMBER_TITLE = "序号";
    // 默认宽度，35
    public static final int TABLE_ADD_ROW_NUMBER_WIDTH = 35;

    /**
     * button的isLarge参数
     */
    public static final String BUTTON_IS_LARGE = "isLarge";
    // 静态的序列id
    private static AtomicLong virtualIdSeed;
    static {
        // The maps are declared above this block, so they already exist when it fills them. This
        // call sits outside the try, so an exception here would fail class initialization.
        File configDir = ABPlatform.getConfigurationLocation();
        File domainScanConfig = new File(configDir, "DomainScan.config");
        if( domainScanConfig.exists() && domainScanConfig.isFile() ) {
            // The file is read as UTF-8, line by line; try-with-resources closes the reader even
            // when parsing throws.
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(domainScanConfig), "UTF-8"));) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // 不是空且不是以#开头
                    if( !line.isEmpty() && !line.startsWith("#") ) {
                        String[] lines = line.split("=");
                        // Splitting on = must give exactly two parts, so a line with a second = or
                        // with nothing after the = (split drops trailing empty parts) is ignored.
                        // Example: x.tad=paperWidth:595 is kept; a=b=c is not.
                        if( lines.length == 2 ) {
                            // default lines are merged into ABC_MAP, so later keys overwrite
                            // earlier ones. .tad and .abf4a lines are stored under their file
                            // name, and a repeated name replaces the earlier map. Any other name
                            // is ignored.
                            if( "default".equals(lines[0].trim()) ) {
                                ABC_MAP.putAll(toMap(lines[1].trim()));
                            } else if( lines[0].trim().endsWith(".tad") ) {
                                TAD_MAP.put(lines[0].trim(), toMap(lines[1].trim()));
                            } else if( lines[0].trim().endsWith(".abf4a") ) {
                                ABF4A_MAP.put(lines[0].trim(), toMap(lines[1].trim()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a number in toMap that will not parse, stops reading at
                // that line; settings stored before it remain.
                logger.error(e.getMessage(), e);
            }
        }
        // Created after the read and outside the try, so the id counter exists whatever happened
        // to the config file; it starts at 0.
        virtualIdSeed = new AtomicLong();
    }

    /**
     * 从字符串转MAP
     */
    private static Map<String, Object> toMap(String str) {
        Map<String, Object> map = new HashMap<>();
        // Parses key:value pairs separated by ;, and a string without any colon gives an empty
        // map. Example: paperWidth:595.5;isPrintGroupName:true;foo:1 gives Double 595.5 and
        // Boolean true, and foo is dropped because only the listed keys are kept.
        if( str == null || !str.contains(":") ) {
            return map;
        }
        String[] keyValues = str.split(";");
        for( String keyValue : keyValues ) {
            if( !keyValue.contains(":") ) {
                continue;
            }
            String[] keyValueArr = keyValue.split(":");
            // A pair with a second colon, or one ending in a colon, is skipped. Keys are not
            // trimmed, so a space before a key makes it unknown.
            if( keyValueArr.length != 2 ) {
                continue;
            }
            String key = keyValueArr[0];
            String value = keyValueArr[1];
            if( PRINTER_TYPE.equals(key) || PAGE_NAME.equals(key) || ROWGRID_SCREEN_DATA.equals(key) || IGNORE_FEATURES.equals(key)
                || DOMAIN_NAME_POSITION.equals(key) ) {
                map.put(key, value);
            } else if( PAPER_WIDTH.equals(key) || PAPER_TOP.equals(key) || PAPER_LEFT.equals(key) || COL_WIDTH.equals(key)
                || LINE_HEIGHT.equals(key) || TABLE_TR_HEIGHT.equals(key) ) {
                // Point sizes become Doubles; text that does not parse throws
                // NumberFormatException, which ends the whole read in the static block's catch.
                map.put(key, Double.parseDouble(value));
            } else if( WIDTH_PERCENTAGE_OF_TEXT_NAME_KEY.equals(key) || WIDTH_PERCENTAGE_OF_TEXT_AREA_NAME_KEY.equals(key) ) {
                // Percentages become Integers, e.g. widthPercentageOfTextName:25 gives 25, while a
                // decimal such as 25.5 throws.
                map.put(key, Integer.parseInt(value));
            } else if( IS_PRINT_NAME_OF_WIDGET.equals(key) || HAS_WIDTH_HEIGHT_WHEN_NOT_VISIBLE.equals(key) || IS_PRINT_GROUP_NAME.equals(key)
                || IS_PRINT_TABFOLDER_NAME.equals(key) ) {
                // Boolean.parseBoolean never throws: anything but true, ignoring case, becomes
                // false.
                map.put(key, Boolean.parseBoolean(value));
            }
        }
        return map;
    }

    private static final String getId() {
        // Because incrementAndGet is used, the first id after a reset is 1, and concurrent callers
        // get distinct numbers.
        return Long.toString(virtualIdSeed.incrementAndGet());
    }

    /**
     * 重置虚拟id的序列号
     */
    public static final void resetVirtualIdSeed() {
        // After a reset, ids restart at 1, so ids issued earlier can appear again.
        virtualIdSeed.set(0);
    }

    /**
     * 创建虚拟布局组合的id
     */
    public static final String getVirtualCompositeId() {
        // Example: right after a reset, this returns VirtualComposite_1, and a following
        // getGroupNameId returns GroupName_2, since all prefixes share one counter.
        return new StringBuilder().append(FEATURE_VIRTUAL_COMPOSITE).append("_").append(getId()).toString();
    }

    /**
     * group 名字的虚拟id
     */
    public static final String getGroupNameId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_GROUP_NAME).append("_").append(getId()).toString();
    }

    /**
     * group 控件的虚拟id
     */
    public static final String getGroupCompositeId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_GROUP_COMPOSITE).append("_").append(getId()).toString();
    }

    /**
     * tabfolder 名字的虚拟id
     */
    public static final String getTabNamesId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_TAB_NAMES).append("_").append(getId()).toString();
    }

    /**
     * tab 名字的虚拟id
     */
    public static final String getTabNameId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_TAB_NAME).append("_").append(getId()).toString();
    }

    /**
     * tab 控件的虚拟id
     */
    public static final String getTabCompositeId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_TAB_COMPOSITE).append("_").append(getId()).toString();
    }

    /**
     * 创建虚拟名字的id
     */
    public static final String getNameId() {
        return new StringBuilder().append(FEATURE_VIRTUAL_NAME).append("_").append(getId()).toString();
    }

    /**
     * 输入框拆分带标签组合的组合的id
     */
    public static final String getInputId() {
        // Input ids draw from the same shared counter, so their numbers skip whenever other id
        // kinds are created in between.
        return new StringBuilder().append(FEATURE_VIRTUAL_INPUT).append("_").append(getId()).toString();
    }

}
