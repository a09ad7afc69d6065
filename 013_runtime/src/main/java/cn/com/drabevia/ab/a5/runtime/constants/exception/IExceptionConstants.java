/*
 * Four key names, each with a value equal to its field name.
 */
package cn.com.drabevia.ab.a5.runtime.constants.exception;

public interface IExceptionConstants {
    String language = "language";
    String className = "className";
    String code = "code";
    String defaultMessage = "defaultMessage";
}
