/*
 * Carries the outcome of one abpm call back to the caller: process and task identifiers, the ended
 * flag, form, future-step and path lists, and a result code, message and detail. The three
 * exception overloads fill that result trio from an AbpmServiceException or an AbpmServiceResults
 * constant, while plain setters fill everything else. toString renders the whole object as JSON
 * with fastjson and writes each null as an empty string, an empty list, zero or false.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * 服务定义
 */
public class ServiceResult {

    private String businessKey;

    private String currentDefintionKey;

    /**
     * 流程名称
     */
    private String definitionCaption;

    /***
     * 流程定义key
     */
    private String definitionKey;

    /**
     * A primitive, so it reads false until setEnded is called.
     */
    private boolean ended;

    /**
     * The list setters store the reference they are given, so later changes the caller makes to
     * that list show up here.
     */
    private List<FormInfo> formInfoList;

    private List<StepInfo> futureStepInfoList;

    private List<PathInfo> pathInfoList;

    /**
     * 流程执行结果信息
     */
    private String resultCode;

    private String resultDetail;

    private String resultMessage;

    /**
     * 根流程实例
     */
    private String rootProcessInstanceId;

    /***
     * 执行任务实例ID
     */
    private String taskExecutionId;

    /*****
     * 当前任务Id
     */
    private String taskId;

    /**
     * 当前任务key
     */
    private String taskKey;

    private String taskName;

    private String taskProcessInstanceId;

    private String taskBpmnProcessDefintionKey;

    /**
     * Detail is copied even when it is null, which overwrites any detail set earlier; that happens
     * with an exception built by the one-argument constructor.
     */
    public void exception(AbpmServiceException exception){
        this.resultCode = exception.getCode();
        this.resultMessage = exception.getMessage();
        this.resultDetail = exception.getDetail();
    }

    /**
     * Leaves resultDetail untouched. For example, exception(X, "d") followed by exception(Y) ends
     * with Y's code and message but still detail "d".
     */
    public void exception(AbpmServiceResults callResult){
        this.resultCode = callResult.getCode();
        this.resultMessage = callResult.getMessage();
    }

    /**
     * Sets all three result fields at once, the same as building an AbpmServiceException with a
     * detail and passing it to the first overload.
     */
    public void exception(AbpmServiceResults callResult, String detail){
        this.resultCode = callResult.getCode();
        this.resultMessage = callResult.getMessage();
        this.resultDetail = detail;
    }

    public String getTaskBpmnProcessDefintionKey() {
        return taskBpmnProcessDefintionKey;
    }

    public void setTaskBpmnProcessDefintionKey(String taskBpmnProcessDefintionKey) {
        this.taskBpmnProcessDefintionKey = taskBpmnProcessDefintionKey;
    }

    public String getBusinessKey(){
        return businessKey;
    }

    public String getCurrentDefintionKey(){
        return currentDefintionKey;
    }

    public String getDefinitionCaption(){
        return definitionCaption;
    }

    public String getDefinitionKey(){
        return definitionKey;
    }
     
    public List<FormInfo> getFormInfoList(){
        return formInfoList;
    }
     
    public List<StepInfo> getFutureStepInfoList(){
        return futureStepInfoList;
    }

    public List<PathInfo> getPathInfoList(){
        return pathInfoList;
    }
     
    public String getResultCode(){
        return resultCode;
    }
     
    public String getResultDetail(){
        return resultDetail;
    }
     
    public String getResultMessage(){
        return resultMessage;
    }
     
    public String getRootProcessInstanceId(){
        return rootProcessInstanceId;
    }
     
    public String getTaskExecutionId(){
        return taskExecutionId;
    }
     
    public String getTaskId(){
        return taskId;
    }
     
    public String getTaskKey(){
        return taskKey;
    }
     
    public String getTaskName(){
        return taskName;
    }
     
    public String getTaskProcessInstanceId(){
        return taskProcessInstanceId;
    }
     
    public boolean isEnded() {
        return ended;
    }
     
    public void setBusinessKey(String businessKey){
        this.businessKey = businessKey;
    }
     
    public void setCurrentDefintionKey(String currentDefintionKey){
        this.currentDefintionKey = currentDefintionKey;
    }
     
    public void setDefinitionCaption(String definitionCaption){
        this.definitionCaption = definitionCaption;
    }
     
    public void setDefinitionKey(String definitionKey){
        this.definitionKey = definitionKey;
    }
     
    public void setEnded(boolean ended) {
        this.ended = ended;
    }
     
    public void setFormInfoList(List<FormInfo> formInfoList){
        this.formInfoList = formInfoList;
    }
     
    public void setFutureStepInfoList(List<StepInfo> futureStepInfoList){
        this.futureStepInfoList = futureStepInfoList;
    }

    public void setPathInfoList(List<PathInfo> pathInfoList){
        this.pathInfoList = pathInfoList;
    }
     
    public void setResultCode(String resultCode){
        this.resultCode = resultCode;
    }
     
    public void setResultDetail(String resultDetail){
        this.resultDetail = resultDetail;
    }
     
    public void setResultMessage(String resultMessage){
        this.resultMessage = resultMessage;
    }
     
    public void setRootProcessInstanceId(String rootProcessInstanceId){
        this.rootProcessInstanceId = rootProcessInstanceId;
    }
     
    public void setTaskExecutionId(String taskExecutionId){
        this.taskExecutionId = taskExecutionId;
    }
     
    public void setTaskId(String taskId){
        this.taskId = taskId;
    }
     
    public void setTaskKey(String taskKey){
        this.taskKey = taskKey;
    }
     
    public void setTaskName(String taskName){
        this.taskName = taskName;
    }
     
    public void setTaskProcessInstanceId(String taskProcessInstanceId){
        this.taskProcessInstanceId = taskProcessInstanceId;
    }

    /**
     * fastjson reads through the getters, so isEnded appears as "ended". A fresh instance prints
     * "businessKey":"", "ended":false, "formInfoList":[] and so on. Nested list elements are
     * serialized through their getters too, so StepInfo.toString does not appear in this output.
     */
    @Override
    public String toString(){
        return JSON.toJSONString(this, 
                SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullListAsEmpty, SerializerFeature.WriteNullStringAsEmpty,
                SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullBooleanAsFalse, SerializerFeature.UseISO8601DateFormat);
    }
     
}
