package cn.com.drabevia.commons.csv;

import java.util.List;

/**
 * 用于把解析后的一行处理掉
 * @see cn.com.drabevia.commons.csv.CsvParser
 */
public interface CsvListener {

    /**
     * 用于处理每一行
     * @param parser 调用该方法的解析器
     * @param items 从一行分割出来的列
     */
    void handleCsvLine(CsvParser parser, List<String> items);
}
