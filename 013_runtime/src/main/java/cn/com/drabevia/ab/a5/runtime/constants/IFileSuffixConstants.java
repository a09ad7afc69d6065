/*
 * File suffix strings, each including the leading dot, plus two file type names without the dot;
 * csp holds a suffix even though its name is lowercase.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

public interface IFileSuffixConstants {

    String DOT = ".";
    String csp = ".csp";
    String sedaFileType = "seda";
    String lfcFileType = "lfc";
    String csdFileSuffix = ".csd";
    String sedaFileSuffix = ".seda";
    String lfcFileSuffix = ".lfc";
    String ADE_SUFFIX = ".ade";
    String XM_SUFFIX = ".xm";
}
