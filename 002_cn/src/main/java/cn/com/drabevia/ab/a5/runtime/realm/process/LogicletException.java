/*
 * ProcessException that can also carry a component name and element. With an element, getMessage
 * adds lfcName and the element's id, show id, name and caption to the code and text. Without one,
 * it gives the same short form as ProcessException, and getId and getName return empty strings.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import cn.com.drabevia.ab.a5.runtime.lfc.LogicletComponentElement;

public class LogicletException extends ProcessException {
	private static final long serialVersionUID = 7368287441561812331L;
	
	private LogicletComponentElement ce;
	private String lfcName;
	
	/**
	 * Leaves the element and the name null, so getMessage uses the short form.
	 */
	public LogicletException(String errorCode, String text, Throwable throwable) {
        super(errorCode, text, throwable);
    }

	
	public LogicletException(String errorCode, String text, String lfcName ,LogicletComponentElement ce, Throwable throwable) {
		super(errorCode, text, throwable);
		this.ce = ce;
		this.lfcName = lfcName;
	}
	
	@Override
	public String getMessage() {
		String msg;
		if(ce != null) {
			msg = String.format("ErrorCode:%s，ErrorMsg:%s，lfcName:%s，Id:%s，ShowId:%s，Name:%s，Caption:%s", this.getCode(),this.getText(),this.lfcName,ce.getId(), ce.getShowId(), ce.getName(),ce.getCaption());
		} else {
			msg = String.format("ErrorCode:%s，ErrorMsg:%s", this.getCode(),this.getText());
		}
		return msg;
	}
	
	public LogicletComponentElement getLogicletComponentElement() {
		return ce;
	}
	public String getId() {
		return ce == null ? "" : ce.getId();
	}
	
	public String getLfcName() {
		return lfcName;
	}
	
	public String getName() {
		return ce == null ? "" : ce.getName();
	}
	
}
