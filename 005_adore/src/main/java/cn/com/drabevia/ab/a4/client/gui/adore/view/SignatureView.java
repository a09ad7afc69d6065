/*
 * Wraps a signature widget and converts its data between a bare Base64 string and a PNG data URL.
 * setData always hands the widget the prefixed form and getData strips it, while setBytes and
 * getBytes add a Base64 encoding step on top of them.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.other.Signature;
import cn.com.drabevia.commons.util.codec.Base64Util;

public class SignatureView extends AbstractView{

	private Signature signature;
	
	public SignatureView(IController controller, Container container, int style) {
		signature = new Signature(container,style);
		signature.setDescription(controller.getId());
    }
	
	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return signature;
	}
	
	public void refresh(String key){
		super.refresh(key);
	}
	
	private static final String Prefix = "data:image/png;base64,";
	
	@MethodInfo(caption="设置签名数据",returnCaption="返回值类型为void")
	public void setData(@ArgsInfo(name = "data",caption = "签名数据")String data){
		if(data == null){
			return;
		}
		// Adds the prefix only when missing, so "abc" becomes "data:image/png;base64,abc" and an
		// already prefixed value is passed unchanged.
		if(data.startsWith(Prefix)){
			signature.setData(data);
		} else {
			signature.setData(Prefix + data);
		}
	}
	
	@MethodInfo(caption="获取已签名的签名数据",returnCaption="返回值类型为String")
	public String getData(){
		String data = signature.getData();
		// No widget data yields an empty string rather than null, which getBytes relies on when it
		// calls getBytes on the result.
		if(data == null){
			return "";
		}
		if(data.startsWith(Prefix)){
			data = data.substring(Prefix.length());
		} 
		return data;
	}
	
	@MethodInfo(caption="获取已签名的签名数据",returnCaption="返回值类型为byte[]")
	public byte[] getBytes() {
		String data = getData();
		return Base64Util.decodeBase64(data.getBytes());
	}
	
	@MethodInfo(caption="设置签名数据",returnCaption="返回值类型为void")
	public void setBytes(@ArgsInfo(name = "data",caption = "签名数据")byte[] bytes) {
		// Null or empty input leaves the widget unchanged; otherwise the Base64 text goes through
		// setData, which adds the prefix.
		if(bytes==null || bytes.length==0){
			return;
		}
		byte[] buff = Base64Util.encodeBase64(bytes);
		String data = new String(buff);
		this.setData(data);
	}
	
}
