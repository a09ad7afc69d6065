/*
 * Holds printer configuration naming constants: a file prefix, the config directory, the .ini
 * suffix, a default file name and a Windows printer name.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

/**
 * 打印常量
 */
public interface IFTableConstants {
	public static final String PRINTERCONFIGFILEPREFIX = "printer_";
	public static final String PRINTERCONFIGFILEPATH = "/config/";
	public static final String PRINTERCONFIGFILESUFFIX = ".ini";
	public static final String PRINTERCONFIGFILE = "printer.ini";
	public static final String WINDOWSPRINTER = "Windows";
}
