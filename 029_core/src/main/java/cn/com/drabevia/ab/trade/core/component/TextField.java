/*
 * Reads and writes the state of one named input field, which is kept as properties of the owning
 * Trade: getters call trade.getProperty with this field's name, and setters pass delta objects to
 * trade.delta. Text may follow a picture mask, the part between the first and last double quote of
 * the picture property, with a leading sign skipped. Mask characters listed in FLAG are
 * placeholders and all others are fixed. The read methods strip fixed characters and leading
 * zeros, and setDigits and setValue insert them again before storing.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.TradeRequisiteException;
import cn.com.drabevia.ab.trade.core.TradeUtils;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 界面输入域
 */
public class TextField extends Component {
	/**
	 * Any mask character not in this set is fixed: it is stripped on read and inserted on write.
	 */
	private static String FLAG = "90^$AN!CXF";
	/**
	 * FLAG plus the decimal point, so the methods using it keep the point as part of the value
	 * instead of treating it as a fixed character.
	 */
	private static String FLAG2 = "90^$AN!CXF.";
	public TextField(Trade trade_, String name_) {
		super(trade_, name_);
	}

	/**
	 * Applies only when the first mask character after the opening quote is '0' or '!'. Non-empty
	 * text must then have exactly the length from getLimitLength, or IllegalArgumentException is
	 * thrown; null or empty text passes.
	 */
	private void checkFull(String text) {
		String picture = (String) this.trade.getProperty(name, "picture");
		if (picture != null && picture.indexOf('"') != -1) {
			char c = picture.charAt(picture.indexOf('"') + 1);
			if ((c == '0' || c == '!') && text != null && text.length() != 0 && text.length() != getLimitLength(picture))
				throw new IllegalArgumentException("0007 输入域" + this.name + "必须输满");
		}
	}

	/**
	 * 
	 * @return 去掉picture掩码之后的文本内容
	 */
	public String getDigits() {
		String text = (String) this.trade.getProperty(name, "text");
		if (text == null)
			text = "";
		checkFull(text);
		// Both checks run before the mask is applied, so they can fail even when no mask is set.
		// The requisite rule applies only while TradeUtils.tradeRequisiteSwitch() is on.
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && "".equals(text) && isEditable())
			throw new TradeRequisiteException(name);
		String picture = (String) this.trade.getProperty(name, "picture");
		if (picture == null || picture.length() == 0 || picture.indexOf('"') == -1)
			return text;

		// Keeps only the mask between the first and last quote, so 12"9,999" becomes 9,999; a
		// leading + or - is then dropped.
		picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));
		if (picture.charAt(0) == '+' || picture.charAt(0) == '-')
			picture = picture.substring(1);
		// setDigits left-pads '$' masks with '$', so every leading '$' is removed here.
		if (picture.charAt(0) == '$')
			while (text.startsWith("$"))
				text = text.substring(1);

		if (picture.length() <= 1)
			return text;
		
		char[] textArray = text.toCharArray();
		text = "";
		for (int i = 0; i < textArray.length && i < picture.length(); i++) {
			// Walks text and mask from the right, keeping placeholder characters and dropping any
			// text character equal to the fixed mask character at the same position. As in
			// getValue, text to the left of the mask is dropped.
			if (FLAG.indexOf(picture.charAt(picture.length() - 1 - i)) != -1) {
				text = textArray[textArray.length - 1 - i] + text;
			} else if (textArray[textArray.length - 1 - i] != picture.charAt(picture.length() - 1 - i)) {
				text = textArray[textArray.length - 1 - i] + text;
			}
		}
		// With mask 9,999 and text 0,012, the loop keeps 0012 because the comma matches the fixed
		// character, and this step leaves 12. A single remaining character, even '0', is kept.
		while(text.length()>1 && text.charAt(0)=='0'){
			text = text.substring(1);
		}
		return text;
	}
	
	public String getExpectation() {
		String expectation = (String) this.trade.getProperty(name, "expectation");
		return (expectation == null) ? "" : expectation;
	}
	
	/**
	 * Unboxes the stored flag directly, so text_must_fill must hold a non-null Boolean before this
	 * is called.
	 */
	public boolean getMustFill(){
		Boolean mf = (Boolean) this.trade.getProperty(this.name, "text_must_fill");
		return mf.booleanValue();
	}


	/**
	 * After dropping one leading '-': a picture opening with a quote yields its length less the
	 * two quotes, and one more for a sign, so "+9,999" (8 characters) gives 5. A picture without
	 * quotes is parsed as a number. Otherwise the number before the quote is used, so 12"999"
	 * gives 12.
	 */
	private int getLimitLength(String picture) {
		if (picture.startsWith("-"))
			picture = picture.substring(1);
		if (picture.startsWith("\"")) {
			if(picture.charAt(1) == '+' || picture.charAt(1) == '-'){
				return picture.length() - 3;
			}else{
				return picture.length() - 2;
			}
			
		}
		int index = picture.indexOf("\"");
		if (index == -1) {
			return Integer.parseInt(picture);
		}
		if(index == 0){
			return picture.lastIndexOf("\"") - picture.indexOf("\"") - 1;
		}
		return Integer.parseInt(picture.substring(0, index));
	}

	public int getMaxLength() {
		// A maxLength that was never set reads as 0.
		Integer maxLength = (Integer) this.trade.getProperty(name, "maxLength");
		return maxLength == null ? 0 : maxLength;
	}

	public String getPicture() {
		String picture = (String) this.trade.getProperty(name, "picture");
		if (picture == null) {
			return "";
		}
		return picture;
	}

	/**
	 * 
	 * @return 获取文本输入域内容
	 */
	@Override
	public String getText() {
		String text = (String) this.trade.getProperty(name, "text");
		if (text == null)
			text = "";
		checkFull(text);
		// Unlike getDigits and getValue, the requisite rule here also needs the field to be
		// enabled.
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && text.length() == 0 && isEditable() && isEnable())
			throw new TradeRequisiteException(name);
		return text;
	}

	/**
	 * Returns the raw text, or "" when unset, without the fill and requisite checks.
	 */
	public String getTextWithoutCheck() {
		String text = (String) this.trade.getProperty(name, "text");
		if (text == null)
			return "";
		return text;
	}

	/**
	 * 去掉picture掩码中的固定字符（保留小数点）之后的值，无掩码时返回原文本字符串
	 * @return 获取文本输入域的值
	 */
	public String getValue() {
		String text = (String) this.trade.getProperty(name, "text");
		checkFull(text);
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && "".equals(text) && isEditable())
			throw new TradeRequisiteException(name);
		if (text == null || text.length() == 0)
			return "";
		
		String picture = (String) this.trade.getProperty(name, "picture");
		if (picture == null || picture.length() == 0 || picture.indexOf('"') == -1)
			return text;

		picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));
		if (picture.charAt(0) == '+' || picture.charAt(0) == '-')
			picture = picture.substring(1);
			
		if (picture.charAt(0) == '$')
			while (text.startsWith("$"))
				text = text.substring(1);
			
		if (picture.length() <= 1)
			return text;
			
		
		char[] textArray = text.toCharArray();
		text = "";
		// Uses the same right-to-left stripping as getDigits, but with FLAG2, so the point
		// survives. Mask 999,999.99 turns text 001,234.50 into 001234.50.
		for (int i = 0; i < textArray.length && i < picture.length(); i++) {
			if (FLAG2.indexOf(picture.charAt(picture.length() - 1 - i)) != -1) {
				text = textArray[textArray.length - 1 - i] + text;
			} else if (textArray[textArray.length - 1 - i] != picture.charAt(picture.length() - 1 - i)) {
				text = textArray[textArray.length - 1 - i] + text;
			}
		}
		// Stops at a 0. prefix or a lone 0, so 001234.50 gives 1234.50, 000.5 gives 0.5 and 000
		// gives 0.
		while(text.startsWith("0") && ! text.startsWith("0.") && !"0".equals(text)){
			text = text.substring(1);
		}
		return text;
	}

	/**
	 * 
	 * @return 输入域是否可编辑
	 */
	public boolean isEditable() {
		// A missing property counts as editable; only an explicit false makes the field read-only.
		Boolean b = (Boolean) this.trade.getProperty(name, "editable");
		if (b != null && !b.booleanValue())
			return false;
		return true;
	}

	/**
	 * 判断该输入域的内容是否为空
	 * 
	 * @return true-空 false-非空
	 */
	public boolean isEmpty() {
		String text = (String) this.trade.getProperty(name, "text");
		if (text == null || text.length() == 0)
			return true;
		return false;
	}

	/**
	 * 输入域是否为必输项
	 * 
	 * @return 类型:布尔型 <br/>
	 *         true 必输项 <br/>
	 *         false 非必输项
	 */
	public boolean isRequisite() {
		Boolean b = (Boolean) this.trade.getProperty(name, "requisite");
		if (b != null && b.booleanValue())
			return true;
		return false;
	}
	
	/**
	 * Counts placeholders including the point, so netLength("99.99") is 5. setValue uses this for
	 * the number of decimal places and for the overflow limit.
	 */
	private int netLength(String str){
		int j = 0;
		for(int i=0;i<str.length();i++){
			if(FLAG2.indexOf(str.charAt(i))!=-1)j++;
		}
		return j;
	}

	/**
	 * 选择全部输入域内容
	 */
	public void selectAll() {
		command("selectAll");
	}

	/**
	 * 去掉前导零后，按picture掩码补足小数位并插入掩码固定字符再设值
	 * @param text 设值
	 */
	public void setDigits(String text) {
		String picture = (String) this.trade.getProperty(name, "picture");
		if (text == null) {
			text = "";
		}

		// Always leaves at least one character, so 000 becomes 0.
		while(text.startsWith("0") && text.length()>1){
			text = text.substring(1);
		}

		if (picture != null && picture.length() > 0 && picture.indexOf('"') != -1) {
			int length;
			// Works out the field length the same way getLimitLength does; only the '$' padding
			// and the must-fill check below use it.
			if(picture.startsWith("-")){
				picture = picture.substring(1);
			}
			if(picture.startsWith("\"")){
				if(picture.charAt(1) == '+' || picture.charAt(1) == '-'){
					length = picture.length() - 3;
				}else{
					length = picture.length() - 2;
				}
				
			}else{
				int index = picture.indexOf("\"");
				if (index == -1) {
					length = Integer.parseInt(picture);
				}else{
					if(index == 0){
						length =  picture.lastIndexOf("\"") - picture.indexOf("\"") - 1;
					}else{
						length =  Integer.parseInt(picture.substring(0, index));
					}
					
				}
			}

			picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));
			if (picture.charAt(0) == '+' || picture.charAt(0) == '-')
				picture = picture.substring(1);
			
			// l counts the placeholders after the mask's point. The text is left-padded with zeros
			// to l + 1 digits, with a leading '-' kept in front, so with mask 9,999.99 the text 5
			// becomes 005 and later 0.05.
			if(picture.indexOf('.')!=-1){
				int l = 0;
				for(int i=picture.indexOf('.');i < picture.length();i++){
					if(FLAG.indexOf(picture.charAt(i)) != -1) l++;
				}
				boolean sign = false;
				if(text.length() > 1 && text.charAt(0) == '-'){
					sign = true;
					text = text.substring(1);
				}
				
				while(text.length()<l + 1){
					
					text = '0' + text;
				}
				if(sign) text = '-' + text;
			}
			
			// Works from the right while the text grows, inserting each fixed mask character at
			// its position. With mask 9,999.99, text 123456 becomes 1234.56 and then 1,234.56.
			if (picture.length() > 1) {
				for (int i = 0; i < text.length(); i++) {
					if (FLAG.indexOf(picture.charAt(picture.length() - 1 - i)) == -1) 
						text = text.substring(0,text.length() - i) + picture.charAt(picture.length() - 1 - i) + text.substring(text.length() - i);
					
				}
				
				// Removes a fixed character that lands straight after a leading minus: mask 9,999
				// turns -123 into -,123, and this step gives -123.
				if(text.length() > 1 && text.charAt(0) == '-' && FLAG.indexOf(picture.charAt(picture.length()-text.length()+1))==-1)
					text = "-" + text.substring(2);
			}

			if (picture.charAt(0) == '$') {
				while (text.length() < length) {
					text = "$" + text;
				}
			}

			// Text that is still shorter than the length throws here, before the delta is sent, so
			// nothing is stored.
			if ((picture.charAt(0) == '0' || picture.charAt(0) == '!') && text.length() < length) {
				text = "";
				throw new TradeRequisiteException(this.name);// 必须填满的域填不满
			}
		}
		this.trade.delta(new StringDelta(this.name, "text", text));
	}


	public void setEditable(boolean editable) {
		this.trade.delta(new BooleanDelta(this.name, "editable", editable));
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling clears the requisite flag, and setRequisite(true) enables the field, so these
		// two methods keep a required field from being disabled. Neither call loops, because each
		// calls the other only when the other's flag still needs changing.
		if(!enabled && isRequisite()){
			setRequisite(false);
		}
		super.setEnabled(enabled);
	}

	public void setExpectation(String expectation) {
		if (expectation == null)
			expectation = "";
		this.trade.delta(new StringDelta(this.name, "expectation", expectation));
	}
	
	public void setMustFill(boolean mf){
		this.trade.delta(new BooleanDelta(this.name, "text_must_fill",mf));
	}

	public void setMaxLength(int maxlen) {
		this.trade.delta(new IntegerDelta(this.name, "maxLength", maxlen));
	}

	public void setPicture(String picture) {
		this.trade.delta(new StringDelta(this.name, "picture", picture));
	}

	/**
	 * 
	 * @param requisite
	 *            true 必输项 false 非必输项
	 */
	public void setRequisite(boolean requisite) {
		if (requisite && !isEnable()) {
			setEnabled(true);
		}
		this.trade.delta(new BooleanDelta(this.name, "requisite", requisite));
	}

	/**
	 * 设置输入域的内容
	 * @param text 设值
	 */
	public void setText(String text) {
		this.trade.delta(new StringDelta(this.name, "text", text));
	}

	public void setType(String type) {
		// Any other type string is ignored. The can-input type enables the field first and then
		// clears the requisite flag.
		if ("component_type_must_input".equals(type)) {
			setRequisite(true);
		}
		if ("component_type_can_not_input".equals(type)) {
			setEnabled(false);
		}
		if ("component_type_can_input".equals(type)) {
			setEnabled(true);
			setRequisite(false);
		}

	}

	/**
	 * 根据输入域掩码构造之后再设值
	 * @param text 设值
	 */
	public void setValue(String text) {
		String picture = (String) this.trade.getProperty(name, "picture");
		if (text == null) {
			text = "";
		}
		// Empty or null text is stored as "" through setText, skipping the mask and all checks.
		if(text.length()==0){
			setText(text);
			return;
		}
		
		// Keeps a zero before a point or a single character, so 007.5 becomes 7.5.
		while(text.startsWith("0") && text.length()>1 && ! text.startsWith("0.")){
			text = text.substring(1);
		}
		
		if (picture != null && picture.length() > 0 && picture.indexOf('"') != -1) {
			
			int length = getLimitLength(picture);

			picture = picture.substring(picture.indexOf("\"") + 1, picture.lastIndexOf("\""));
			if (picture.charAt(0) == '+' || picture.charAt(0) == '-')
				picture = picture.substring(1);
			
			if (picture.length() > 1) {
				// Fits the fraction to the placeholders after the mask's point. A missing point is
				// added with that many zeros, extra digits are cut without rounding and short
				// fractions are zero-padded. With mask 999,999.99 the text 1234.5 gives k = 6 - 4
				// - 2 - 1 = -1 and becomes 1234.50.
				if(picture.indexOf('.')!=-1){
					if(text.indexOf('.')==-1){
						text = text + '.';
						for(int i=0;i<netLength(picture.substring(picture.indexOf('.')+1));i++){
							text = text + '0';
						}
					}else{
						int k = text.length() - text.indexOf('.') - netLength(picture.substring(picture.indexOf('.') + 1)) - 1;
						
						if(k>0){
							text = text.substring(0,text.length()-k);
						}else if( k < 0){
							for(int i=0;i<0-k;i++){
								text = text + '0';
							}
						}
					}
				}else if(text.indexOf('.')!=-1){
					text = text.substring(0,text.indexOf('.'));
				}
				// The limit for mask 999,999.99 is 9, so 1234567.00 throws.
				if(text.length() > netLength(picture))
					throw new IllegalArgumentException("0007 输入域" + this.name + "溢出");
				// FLAG2 counts the point as a placeholder, so the point already in the text is not
				// inserted again; 1234.50 becomes 1,234.50.
				for (int i = 0; i < text.length(); i++) {
					if (FLAG2.indexOf(picture.charAt(picture.length() - 1 - i)) == -1) 
						text = text.substring(0,text.length() - i) + picture.charAt(picture.length() - 1 - i) + text.substring(text.length() - i);
					
				}
				if(text.length() > 1 && text.charAt(0) == '-' && FLAG2.indexOf(picture.charAt(picture.length()-text.length()+1))==-1)
					text = "-" + text.substring(2);
			}else{
				// A one-character mask only has its total length checked, using the value from
				// getLimitLength.
				if(text.length() > length)
					throw new IllegalArgumentException("0007 输入域" + this.name + "溢出");
			}

			if (picture.charAt(0) == '$') {
				while (text.length() < length) {
					text = "$" + text;
				}
			}
		}
		this.trade.delta(new StringDelta(this.name, "text", text));
	}

	public void setPwd(boolean isPwd) {
		this.trade.delta(new BooleanDelta(this.name, "password", isPwd));
	}

}
