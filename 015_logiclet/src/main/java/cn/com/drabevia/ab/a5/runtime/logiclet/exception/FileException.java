/*
 * An unchecked process exception whose code and message come from a fixed table. Each
 * FileExceptionEnum constant pairs a P-prefixed code with an English message, and the constructor
 * combines the chosen constant with detail from the caller.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.exception;

import cn.com.drabevia.ab.a5.runtime.realm.process.IProcessException;

public class FileException extends RuntimeException implements IProcessException{
	private static final long serialVersionUID = 1L;
	/**
	 * The code is copied from the enum constant at construction and returned by getCode for
	 * IProcessException.
	 */
	private String code;
	
	/**
	 * There are ten constants, with codes P00003 through P00012 in declaration order. The message
	 * of the chosen constant forms the front of the exception text.
	 */
	public enum FileExceptionEnum {
		
		/**
		 * 没有找到源文件
		 */
		SOURCE_FILE_IS_NOT_EXISTS("P00003","source file is not exists"),
		/**
		 * 没有找到目标文件
		 */
		DESTINATION_FILE_NOT_EXISTS("P00004","destination file is not exists"),
		/**
		 * 目标文件夹不存在
		 */
		DESTINATION_DIR_NOT_EXISTS("P00005","the destination dir is not exists"),
		/**
		 * 文件已经存在
		 */
		NEW_FILE_ALREADY_EXISTS("P00006","the file is already exists"),
		/**
		 * 文件不存在
		 */
		FILE_IS_NOT_EXISTS("P00007","the file is not exists"),
		/**
		 * 文件夹为空
		 */
		DIR_IS_NULL("P00008","the dir is null"),
		/**
		 * 文件夹已存在
		 */
		DIR_IS_ALREADY_EXISTS("P00009","the dir is already exists"),
		/**
		 * 文件夹不存在
		 */
		DIR_IS_NOT_EXISTS("P00010","the dir is not exists"),
		/**
		 * 输入的是文件夹路径
		 */
		FILE_IS_DIRECTORY("P00011","the file is a directory"),
		/**
		 * 输入的不是文件夹路径
		 */
		FILE_IS_NOT_DIRECTORY("P00012","the file is not a directory");
		
		private String code;
		private String message;
		
		private FileExceptionEnum(String code, String message){
			this.code = code;
			this.message = message;
		}
		
		public String getCode() {
			return code;
		}
		
		public String getMessage() {
			return message;
		}
	}

	public FileException(FileExceptionEnum enums,final String content) {
		// For example, FILE_IS_NOT_EXISTS with content "/tmp/a.txt" gives the message "the file is
		// not exists:/tmp/a.txt" and the code "P00007". A null content shows as "null" after the
		// colon, and a null enums throws NullPointerException here.
		super(enums.getMessage()+":"+content);
		this.code = enums.getCode();
	}

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.realm.process.IProcessException#getCode()
	 */
	public String getCode() {
		return code;
	}
}
