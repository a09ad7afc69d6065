package cn.com.drabevia.ab.a4.client.gui.adore.scan;

/**
 * 
 * 收集textarea控件的model
 * 
 */
public class TextAreaModel extends WidgetModel {
}
