/*
 * Declares client-side file operations: choosing one or many paths with optional filters, reading
 * byte ranges, writing or appending, size, existence, deletion, launching, directory choice, and
 * uploads and downloads between the client and the server.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

/** 
 * 文件管理设备
 */
public interface IFileDevice {
	String TYPE = "file";
	/**
	 * 浏览本地一个文件路径
	 */
  	String inputFilePath() throws IOException;
	/**
	 * 浏览本地一个文件路径
	 */
    String inputFilePath(String[] filter) throws IOException;
	/**
	 * 浏览本地多个文件路径
	 */
	String[] inputFilePaths() throws IOException;
	/**
	 * 读取客户端特定路径的某一段内容
	 */
	byte[] readFile(String pathName,long pos,int len) throws IOException;
	/**
	 * 写文件
	 */
	String writeFile(String fileName, byte[] content,boolean isAppend) throws IOException;
	/**
	 * 获取文件大小
	 */
	long getFileSize(String pathName) throws IOException;
	/**
	 * 删除文件
	 */
    void deleteFile(String pathName) throws IOException;
	/**
	 * 浏览相对客户端路径
	 */
	String getClientFilePath() throws IOException;
	/**
	 * 浏览相对客户端路径
	 */
	String setClientDirPath(String defPath) throws IOException;
	/**
	 * 浏览相对客户端路径
	 */
	String setClientDirPath(String defPath,String[] filter ) throws IOException;
	/**
	 * 远程客户机file存在检测
	 */
	boolean isFileExists(String pathName) throws IOException;
	/**
	 * 运行文件
	 */
	boolean launchFile(String pathName) throws IOException;
	/**
	 * 获取文件下载本地地址和文件名
	 */
	String getLocalDirectary() throws IOException;
	/**
	 * 上传客户端文件
	 */
	String[] uploadFile(String nullStringOrPathName) throws IOException;
	/**
	 * 上传文件,原文件路径，目标文件路径
	 */
	String[] uploadFile(String localFiles, String  serverPathName) throws IOException;
	/**
	*下载文件,原文件路径，目标文件路径。
	*/
	boolean downloadFile(String localFiles, String  serverPathName) throws IOException;
}
