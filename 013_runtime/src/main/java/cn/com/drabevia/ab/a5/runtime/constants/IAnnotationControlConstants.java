/*
 * Suffix, separator and prefix strings for control-rule annotation data; CSD_FILE_SUFFIX has the
 * same value as csdFileSuffix in IFileSuffixConstants.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

/**
 * 管控项注解信息
 */
public interface IAnnotationControlConstants {

    final static String CSD_FILE_SUFFIX = ".csd";
    final static String LFC_CLASS_SUFFIX = ".class";
    final static String CONTROL_RULE_SPLITE = "_";
    final static String CONTROL_RULE_PREFIX = "管控";
}
