/*
 * Holds an optional regular expression that selects domain panel paths, together with three paths
 * for before, override and after handling. With no regex set, matches accepts every path.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.context.registerable;

public class PanelInitEventManager {

    private String regex;
    private String beforePath;
    private String overridePath;
    private String afterPath;

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * 判断面板路径是否匹配正则表达式，未设置正则时总是匹配
     *
     * @param domainPanelPath 处理的面板路径
     * @return 匹配返回true， 否则false
     */
    public boolean matches(String domainPanelPath) {
        if (regex == null) {
            return true;
        }

        // String.matches must cover the whole path, e.g. regex "trade/.*" accepts "trade/a" but
        // not "x/trade/a"; a null path with a regex set throws.
        return domainPanelPath.matches(regex);
    }

    public String getBeforePath() {
        return beforePath;
    }

    public void setBeforePath(String beforePath) {
        this.beforePath = beforePath;
    }

    public String getOverridePath() {
        return overridePath;
    }

    public void setOverridePath(String overridePath) {
        this.overridePath = overridePath;
    }

    public String getAfterPath() {
        return afterPath;
    }

    public void setAfterPath(String afterPath) {
        this.afterPath = afterPath;
    }
}
