/*
 * Maps each result constant to a fixed five-digit string code, readable through getCode.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

public enum ErrorCodeConstants {
	/**
	 * Each constant's code is distinct; success is "00000".
	 */
	SUCCESS_CODE("00000"),LFC_PLATFORM_EPT_CODE("10001"),LOGIC_EPT_CODE("10002"),RCD_PLATFORM_EPT_CODE("10003");
	private String code;
	private ErrorCodeConstants(String code){
		this.code = code;
	}
	public String getCode(){
		return this.code;
	}
}
