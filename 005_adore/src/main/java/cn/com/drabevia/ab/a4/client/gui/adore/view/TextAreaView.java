/*
 * Binds a TextArea widget to a UI model. Most setters write a model key, and refresh(key) copies
 * that key's value onto the widget; a null key copies all of them. The constructor sizes the
 * widget from the model's "constraints", stores this view on the widget and tags it with the
 * controller id. The diffStyle flag gates the scripting methods. setMaxLengthIgnoreChinese and
 * setTopIndex act on the widget directly without touching the model, so a later refresh does not
 * reapply them.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.TextArea;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Map;

/**
 * 多行文本框对应View
 */
public class TextAreaView extends AbstractView {

    private TextArea textArea;
    
    /**
     * Starts true. When true, setRows, setTopIndex, getLineCount, setWrap and appendLine act and
     * setContent does nothing. When false the reverse holds, and getLineCount returns -1.
     */
    private Boolean diffStyle = true;
    
    public TextAreaView(IController controller, Container parent) {
        UIModel model = controller.getModel();
        this.textArea = new TextArea(parent, 0);
        Map<String, String> constraints = (Map<String, String>) model.getValue("constraints");
        if (constraints != null) {
            // A "rows" constraint wins over "height", which is read only when rows is absent. Both
            // are parsed as integers, so a non-numeric value throws NumberFormatException from the
            // constructor.
            if (constraints.get("rows")!=null){
                this.textArea.setRows(Integer.parseInt(constraints.get("rows")));
            }else{
                String textHeight = constraints.get("height");
                if (textHeight != null){
                    textArea.setHeight(Integer.parseInt(textHeight));
                }
            }
        }
        this.textArea.setData("AWidget", this);      //在控件上保存本View,取该组件时需要使用
        this.textArea.setDescription(controller.getId());
    }

    @Override
    public Composite getContentPane() {
        return (Composite) textArea.getParent();
    }

    @Override
    public Widget getControl() {
        return textArea;
    }
    
    @Override
    public boolean setFocus() {
    	// Focus is skipped on a disposed widget, yet true is returned either way.
    	if (!this.textArea.isDisposed())
    		this.textArea.setFocus();
    	return true;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
        UIModel model = this.getModel();
        // Each block runs for its own key or for a null key. A null model value leaves that widget
        // property as it is.
        if (key == null || "text".equals(key)) {
            String text = (String) model.getValue("text");
            if (text != null)
                textArea.setText(text);
        }
        if (key == null || "maxLength".equals(key)) {
            Integer maxLength = (Integer)model.getValue("maxLength");
            if(maxLength != null)
            	textArea.setMaxLength(maxLength);
        }
        if (key == null || "icon".equals(key)) {
            String icon = (String) model.getValue("icon");
            if (icon != null)
                textArea.setIcon(icon);
        }
        if (key == null || "name".equals(key)) {
            String name = (String) model.getValue("name");
            if (name != null)
                textArea.setName(name);
        }
        if(key == null || "requisite".equals(key)) {
        	Boolean requisite = (Boolean) model.getValue("requisite");
        	if (requisite != null) {
        		textArea.setRequisite(requisite);
        	}
        }
        if(key == null || "wrap".equals(key)) {
        	Boolean wrap = (Boolean) model.getValue("wrap");
        	if (wrap != null) {
        		textArea.setWrap(wrap);
        	}
        }
        if(key == null || "rows".equals(key)) {
        	Integer rows = (Integer) model.getValue("rows");
    	    if (rows != null) {
    	    	textArea.setRows(rows);
    	    }
        }
        if(key == null || "nameVisible".equals(key)) {
            Boolean nameVisible = (Boolean) model.getValue("nameVisible");
            if (nameVisible != null) {
                textArea.setNameVisible(nameVisible);
            }
        }
        // The model key here is "textareaHeight", which setHeight writes, not the "height"
        // constraint read by the constructor.
        if (key == null || "textareaHeight".equals(key)) {
            Integer textHeight = (Integer) model.getValue("textareaHeight");
            if (textHeight != null) {
                this.textArea.setHeight(textHeight);
            }
        }
        if(key == null || "editable".equals(key)) {
            Boolean editable = (Boolean) model.getValue("editable");
            if (editable != null) {
                textArea.setEditable(editable);
            }
        }
    }
    
    @MethodInfo(caption = "设置展示行数", returnCaption = "返回值类型为void")
    public void setRows(@ArgsInfo(name = "rows", caption = "每页展示行数") int rows) {
    	// Writes only the model; refresh("rows") is what applies the value to the widget.
    	if(diffStyle)
    		this.getModel().setValue("rows", rows);
    }
    
    @MethodInfo(caption = "滚动到某行", returnCaption = "返回值类型为void")
    public void setTopIndex(@ArgsInfo(name = "topIndex", caption = "指定行号") int topIndex) {
    	if(diffStyle)
    		textArea.setTopIndex(topIndex);
    }
    
    @MethodInfo(caption = "返回文本的行数", returnCaption = "返回类型为int")
    public int getLineCount() {
    	if(diffStyle)
    		return textArea.getLineNumber();
		return -1;
    }
    
    @MethodInfo(caption = "设置多行文本框是否换行", returnCaption = "返回类型为void")
    public void setWrap(@ArgsInfo(name = "wrap", caption = "true为自动换行,false为不自动换行。") boolean wrap) {
    	if(diffStyle)
    		this.getModel().setValue("wrap", wrap);
    }
    
    @MethodInfo(caption = "往多行文本框新添一行文本", returnCaption = "返回类型为void")
    public void appendLine(@ArgsInfo(name = "line", caption = "要添加的一行文本内容") String line) {
    	if(diffStyle){
	    	// An empty line adds nothing, and a null line throws NullPointerException here.
	    	if(line.isEmpty()){
			    return;
	    	}
	    	String text;
	    	if(this.getModel().getValue("text") == null){
	    		text="";
	    	}
	    	else{
	    		text = this.getModel().getValue("text").toString();
	    	}
	    	
			// The separator goes only between lines: text "a" plus line "b" becomes "a\nb", while
			// empty or missing text becomes just "b".
			if(text.isEmpty()){
				this.getModel().setValue("text",line);
			}
			else{
				this.getModel().setValue("text", text+"\n"+line);
			}
		}
    }
    
    @MethodInfo(caption = "往文本框添加文本", returnCaption = "返回类型为void")
    public void setContent(@ArgsInfo(name = "content", caption = "要添加的文本内容") String content) {
    	if(!diffStyle){
	    	this.getModel().setValue("text", content);
		}
    }
    
    
    @MethodInfo(caption = "设置多行文本框可输入的最大长度", returnCaption = "返回值为void")
	public void setMaxLength(@ArgsInfo(name = "maxlen", caption = "最大长度") int maxlen) {
    	// No range check is made; the value reaches the widget through refresh("maxLength").
    	this.getModel().setValue("maxLength", maxlen);
	}
    
    @MethodInfo(caption = "获取文本框可输入的最大长度", returnCaption = "返回值为int")
    public int getMaxLength(){
    	// An unset maxLength is 0, no limit, as TextFeature reads it.
    	return this.getModel().getValue("maxLength")==null?0:(Integer)this.getModel().getValue("maxLength");
    }
    
    @MethodInfo(caption = "设置多行文本框的高度", returnCaption = "返回类型为void")
	public void setHeight(int height) {
		this.getModel().setValue("textareaHeight", height);
	}
    
    @MethodInfo(caption = "设置name属性", returnCaption = "返回类型为void")
	public void setName(@ArgsInfo(name = "name", caption = "要设置的name内容") String name)
	{
    	this.getModel().setValue("name", name);
	}

    @MethodInfo(caption = "获取Name", returnCaption = "返回值为String")
	public String getName()
	{
		return (String)this.getModel().getValue("name");
	}
	
    @MethodInfo(caption = "清空文本内容", returnCaption = "返回值为void")
	public void clear()
	{
    	// Stores the empty string rather than null, because refresh skips null text and would
    	// leave the old content showing.
    	this.getModel().setValue("text", "");
	}
    
    /**
     * 设置最大长度(无视中文字符)。
     * 中英文不区分字节数,若需设置字节数，请慎用。
     * @param maxLengthIgoreChinese
     * */
    @MethodInfo(caption = "设置无视中文字节的最大长度(即中文也算一个字符)", returnCaption = "返回值为void")
    public void setMaxLengthIgnoreChinese(int maxLengthIgoreChinese){
    	// Zero and negative limits are rejected with IllegalArgumentException before the widget is
    	// touched, and the limit is never stored in the model.
    	if (maxLengthIgoreChinese<=0){
    		throw new IllegalArgumentException("最大长度不能小于等于0");
    	}
    	textArea.setMaxLengthIgnoreChinese(maxLengthIgoreChinese);
    }
}
