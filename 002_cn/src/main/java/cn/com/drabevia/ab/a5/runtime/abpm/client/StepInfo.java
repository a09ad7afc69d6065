/*
 * Plain holder for one future step: its key, its name and two terminal values, set and read
 * through accessors. It defines no equals or hashCode, so instances compare by identity, and
 * toString gives a readable one-line dump.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

/**
 * 将来步骤信息
 */
public class StepInfo {
     
    private String commitTerminal;
    private String processTerminal;
    private String stepKey;
    private String stepName;
     
    public String getCommitTerminal(){
        return commitTerminal;
    }

    public String getProcessTerminal(){
        return processTerminal;
    }
     
    public String getStepKey(){
        return stepKey;
    }
     
    public String getStepName(){
        return stepName;
    }

    public void setCommitTerminal(String commitTerminal){
        this.commitTerminal = commitTerminal;
    }

    public void setProcessTerminal(String processTerminal){
        this.processTerminal = processTerminal;
    }
     
    public void setStepKey(String stepKey){
        this.stepKey = stepKey;
    }
     
    public void setStepName(String stepName){
        this.stepName = stepName;
    }
     
    /**
     * StringBuilder.append writes null as "null", so a fresh instance gives "StepInfo
     * [commitTerminal=null, processTerminal=null, stepKey=null, stepName=null]". This differs from
     * ServiceResult's JSON output, where nulls become empty strings.
     */
    @Override
    public String toString(){
        return new StringBuilder("StepInfo [commitTerminal=")
        		.append(commitTerminal)
        		.append(", processTerminal=")
        		.append(processTerminal)
        		.append(", stepKey=")
        		.append(stepKey)
        		.append(", stepName=")
        		.append(stepName)
        		.append("]")
        		.toString();
    }
     
}
