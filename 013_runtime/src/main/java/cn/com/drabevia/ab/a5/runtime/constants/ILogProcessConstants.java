/*
 * Three string keys for log-process information, log level and the enabled flag.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

/**
 * the log constants
 */
public interface ILogProcessConstants {
    String LOG_INFO_KEY = "ab_log_process_log_info";

    String LOG_LEVEL = "logLevel";

    String LOG_ENABLED = "logEnabled";
}
