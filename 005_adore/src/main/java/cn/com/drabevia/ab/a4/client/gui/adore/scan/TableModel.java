/*
 * Carries one scanned table's contents on top of what WidgetModel holds: column titles, cell text
 * as a list of string lists, column widths, visibility flags, text alignments, and whether a
 * row-number column is added. The fields are plain references, set and returned as given, without
 * copying and without checks that the lists agree in length.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.scan;

import java.util.List;

/**
 * 
 * 收集表格数据的model
 * 
 */
public class TableModel extends WidgetModel {

    private List<String> titles;

    private List<List<String>> datass;

    private List<Integer> colWidths;

    private List<Boolean> visibles;

    private List<String> textAligns;

    private boolean addRowNumber;

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<List<String>> getDatass() {
        return datass;
    }

    public void setDatass(List<List<String>> datass) {
        this.datass = datass;
    }

    public List<Integer> getColWidths() {
        return colWidths;
    }

    public void setColWidths(List<Integer> colWidths) {
        this.colWidths = colWidths;
    }

    public List<Boolean> getVisibles() {
        return visibles;
    }

    public void setVisibles(List<Boolean> visibles) {
        this.visibles = visibles;
    }

    public List<String> getTextAligns() {
        return textAligns;
    }

    public void setTextAligns(List<String> textAligns) {
        this.textAligns = textAligns;
    }

    public boolean isAddRowNumber() {
        return addRowNumber;
    }

    public void setAddRowNumber(boolean addRowNumber) {
        this.addRowNumber = addRowNumber;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null from super.toString into text. Each field follows its label,
        // and a null list prints as null.
        return new StringBuilder(String.valueOf(super.toString())).append(";标题:").append(titles).append(";数据:").append(datass).append(";列宽度:")
            .append(colWidths).append(";列可见性:").append(visibles).append(";文本对齐:").append(textAligns).append(";是否自动添加行号:")
            .append(addRowNumber).toString();
    }

}
