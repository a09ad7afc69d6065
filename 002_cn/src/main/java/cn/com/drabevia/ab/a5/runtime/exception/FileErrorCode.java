/*
 * Error codes for file handling, each tied to a six-digit string returned by getCode. SUCCESS_CODE
 * marks success and the others mark distinct failures.
 */
package cn.com.drabevia.ab.a5.runtime.exception;

/**
 * 
 * Description: 文件错误编号
 
 */
public enum FileErrorCode {
	
	SUCCESS_CODE("000000"),
	
	//上传文件为空
	MULTIPARTFILE_IS_EMPTY("100001"),
	
	//目标文件夹为空
	DEST_DIR_IS_EMPTY("100002"),
	
	//目标文件已经存在
	TARGET_FILE_EXIST("100003"),
	
	//目标文件不存在
	TARGET_FILE_NOT_EXIST("100004"),
	
	//IO异常
	FILE_EXCEPTION("100005"),
	
	//权限不足
	PERMISSION_DENY("100006");
	
	private String code;
	
	private FileErrorCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
}
