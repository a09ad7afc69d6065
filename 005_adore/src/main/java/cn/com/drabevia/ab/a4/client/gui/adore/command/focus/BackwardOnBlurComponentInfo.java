package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

/**
 * 添加到面板backwardOnBlurComponents字段的信息类
 * 
 * @deprecated 请使用TraverseUtils.fixSourceComponentValueIds字段
 *
 */
public class BackwardOnBlurComponentInfo {
    private String id;// 组件id
    /**
     * The two-argument constructor keeps this false default when given null.
     */
    private Boolean ignoreWhileNull = false;// 该组件的值为空时忽略不在回退

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the ignoreWhileNull
     */
    public Boolean getIgnoreWhileNull() {
        return ignoreWhileNull;
    }

    /**
     * @param ignoreWhileNull the ignoreWhileNull to set
     */
    public void setIgnoreWhileNull(Boolean ignoreWhileNull) {
        this.ignoreWhileNull = ignoreWhileNull;
    }

    /**
     * ignoreWhileNull stays false.
     */
    public BackwardOnBlurComponentInfo(String id) {
        this.id = id;
    }

    public BackwardOnBlurComponentInfo(String id, Boolean ignoreWhileNull) {
        this.id = id;
        if (ignoreWhileNull != null) {
            this.ignoreWhileNull = ignoreWhileNull;
        }
    }

    
}
