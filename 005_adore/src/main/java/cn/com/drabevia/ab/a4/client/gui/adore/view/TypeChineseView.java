/*
 * Wraps a TypeChinese typing widget as a view and exposes annotated methods that forward to it.
 * Setters cover the text and layout, two calls start and end a session, and getters report results
 * as strings. The view keeps no state beyond the widget, and refresh adds nothing to the base
 * refresh.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.TypeChinese;
import cn.com.drabevia.adore.widget.Widget;

public class TypeChineseView extends AbstractView {

    private TypeChinese typeChinese;

    public TypeChineseView(IController controller, Container parent, int style) {
        this.typeChinese = new TypeChinese(parent, style);
        this.typeChinese.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // Returns null, so this view offers no pane for child widgets.
        return null;
    }
    
    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @Override
    public Widget getControl() {
        return typeChinese;
    }
    
    @Override
    public boolean setFocus() {
    	// Focus is skipped on a disposed widget, yet true is returned either way.
    	if (!this.typeChinese.isDisposed())
    		this.typeChinese.setFocus();
    	return true;
    }
    
    @MethodInfo(caption = "设置打字内容", returnCaption = "返回类型为void")
    public void setWords(@ArgsInfo(name = "words", caption = "打字内容")String words) {
    	typeChinese.setWords(words);
    }
    
    @MethodInfo(caption = "设置每行显示字数", returnCaption = "返回类型为void")
    public void setLength(@ArgsInfo(name = "rowwords", caption = "每行显示字数")int length) {
    	typeChinese.setLength(length);
    }
    
    @MethodInfo(caption = "开始打字", returnCaption = "返回类型为void")
    public void start() {
    	typeChinese.start();
    }
    
    @MethodInfo(caption = "结束打字", returnCaption = "返回类型为void")
    public void end() {
    	typeChinese.end();
    }
    
    @MethodInfo(caption = "获取输入总数", returnCaption = "返回类型为String")
    public String getInputWords() {
    	return typeChinese.getInputWords();
    }
    
    @MethodInfo(caption = "获取输入正确个数", returnCaption = "返回类型为String")
    public String getRightWords() {
    	return typeChinese.getRightWords();
    }
    
    @MethodInfo(caption = "获取正确率", returnCaption = "返回类型为String")
    public String getCorrectRate() {
    	// Delegates to the widget's lowercase-named getcorrectRate and returns the rate as the
    	// widget formats it.
    	return typeChinese.getcorrectRate();
    }
    
    @MethodInfo(caption = "获取输入速度", returnCaption = "返回类型为String")
    public String getInputSpeed() {
    	// The widget's speed value gets a per-minute unit suffix, so a speed of 45 reads "45个/分钟".
    	return typeChinese.getinputspeed() + "个/分钟";
    }
    
    @MethodInfo(caption = "获取所有输入内容", returnCaption = "返回类型为String")
    public String getInputAllWords() {
    	return typeChinese.getinputvalue();
    }

	@MethodInfo(caption = "设置字体大小", returnCaption = "返回类型为void")
	public void setFontSize(@ArgsInfo(name = "fontSize", caption = "字体大小") int fontSize) {
		typeChinese.setFontSize(fontSize);
	}
	
	@MethodInfo(caption = "设置字体样式", returnCaption = "返回类型为void")
	public void setFontFamily(@ArgsInfo(name = "fontFamily", caption = "字体样式") String fontFamily) {
		typeChinese.setFontFamily(fontFamily);
	}
	
	@MethodInfo(caption = "设置高度", returnCaption = "返回类型为void")
	public void setHeight(@ArgsInfo(name = "height", caption = "高度") int height) {
		typeChinese.setHeight(height);
	}

	@MethodInfo(caption = "清除元素")
	public void clear() {
		typeChinese.clear();
	}

}
