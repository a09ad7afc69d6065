/*
 * Holds the response of AbpmClient.getProcessTime: the definition's key and caption, the process
 * start and end times, and a list of TaskInfo entries, all set by fastjson through the setters and
 * returned as stored.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

import java.util.Date;
import java.util.List;

public class ProcessTimeInfo {

    private String definitionCaption;
    private String definitionKey;
    /**
     * Stays null when the response omits it. Because the mutable Date is returned by reference, a
     * caller who changes it changes this object's value.
     */
    private Date endProcessTime;
    private Date startProcessTime;
    /**
     * Null, not empty, when the response has no task list.
     */
    private List<TaskInfo> taskInfoList;

    public String getDefinitionCaption() {
        return definitionCaption;
    }

    public String getDefinitionKey() {
        return definitionKey;
    }

    public Date getEndProcessTime() {
        return endProcessTime;
    }

    public Date getStartProcessTime() {
        return startProcessTime;
    }

    public List<TaskInfo> getTaskInfoList() {
        return taskInfoList;
    }

    public void setDefinitionCaption(String definitionCaption) {
        this.definitionCaption = definitionCaption;
    }

    public void setDefinitionKey(String definitionKey) {
        this.definitionKey = definitionKey;
    }

    public void setEndProcessTime(Date endProcessTime) {
        this.endProcessTime = endProcessTime;
    }

    public void setStartProcessTime(Date startProcessTime) {
        this.startProcessTime = startProcessTime;
    }

    public void setTaskInfoList(List<TaskInfo> taskInfoList) {
        this.taskInfoList = taskInfoList;
    }
}
