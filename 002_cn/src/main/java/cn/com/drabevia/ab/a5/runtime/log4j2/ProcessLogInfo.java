/*
 * Mutable holder for one request's log level, log-enabled value and ignore-switch flag, passed
 * between the stores in LoglevelControlUtil; level and enabled stay strings and are null until
 * set.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

public class ProcessLogInfo {

    private String logLevel;
    private String logEnabled;
    /**
     * Starts false, and neither constructor changes it.
     */
    private boolean ignoreSwitch = false;

    public ProcessLogInfo() {
    }

    public ProcessLogInfo(String logLevel, String logEnabled) {
        this.logLevel = logLevel;
        this.logEnabled = logEnabled;
    }

    public boolean isIgnoreSwitch() {
        return ignoreSwitch;
    }

    public void setIgnoreSwitch(boolean ignoreSwitch) {
        this.ignoreSwitch = ignoreSwitch;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(String logEnabled) {
        this.logEnabled = logEnabled;
    }
}
