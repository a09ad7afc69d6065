/*
 * Groups fixed integer settings for the pagination and table widgets as public constants in nested
 * holder classes.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.config;

public class MarketWidgetConfigs {
    public static class Pagination {
        public static final int DEFAULT_STYLE = 179; 
    }
    public static class Table {
        public static final int TABLE_EDIT_DIALOG_ROW_CAPACITY = 1; 
    }
}
