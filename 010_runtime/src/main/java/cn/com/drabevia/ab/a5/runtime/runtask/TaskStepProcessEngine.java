/*
 * Drives one submission of a multi-party trade through an external process engine reached via
 * AbpmClient, as a chain of annotated steps whose EndNext outs choose the next step. A session
 * with no stored ServiceResult starts a new process instance. Otherwise the submitted step key is
 * matched against the pending future steps, and either the following step is taken or the task is
 * continued on the engine. The chosen next step is then routed by its terminal code to a local
 * logic flow, an RCD call, or a push notification to trade members, and each executed step is
 * recorded in sessionData.historyStep. After each executed step the whole sessionData is stored as
 * JSON in ADPS under the session ID, and it is removed from there when the process ends.
 */
package cn.com.drabevia.ab.a5.runtime.runtask;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.ServiceResult;
import cn.com.drabevia.ab.a5.runtime.abpm.client.StepInfo;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.constants.ErrorCodeConstants;
import cn.com.drabevia.ab.a5.runtime.constants.LogTracingConstants;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.MessageModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionErrorInfo;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.LogicResult;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNexts;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Step;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.abx.rcd.RCDLauncher;
import cn.com.drabevia.adps.AdpsException;
import cn.com.drabevia.adps.AdpsInstance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.springframework.context.ApplicationContext;

public class TaskStepProcessEngine extends AbstractLFC {
    private static final Log logger = LogFactory.getLog(TaskStepProcessEngine.class);
    /**
     * Read from the Spring environment when the instance is built, so the application context must
     * already be available; the value is also echoed in ABPM error messages.
     */
    String abpmUrl = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");
    /**
     * Client for every start and continue call to the process engine, bound to abpmUrl at
     * construction.
     */
    AbpmClient client = new AbpmClient(abpmUrl);
    /**
     * Endpoint that every push notification is POSTed to as a JSON body, both when the process
     * ends and from sendMessage.
     */
    String msgUrl = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.runtime.messageUrl");
    ApplicationContext applicationContext = ApplicationContextProvider.getApplicationContext();
    /**
     * Store for the serialized sessionData keyed by session ID; written by commit and
     * deleteCurrentInfo and cleared when the process ends.
     */
    AdpsInstance adpsInstance = applicationContext.getBean(AdpsInstance.class);

    /**
     * Entry step. Returns TRUE (start a new process) when there is no session data or no stored
     * ServiceResult yet, and FALSE (continue) when the submitted step key is still among the
     * pending future steps. A missing step key throws IllegalArgumentException. A key that is no
     * longer pending is treated as a repeated submission: an error info is attached and pushed to
     * members, and IllegalStateException is thrown.
     */
    @Start
    @Step(name = "getCurrentProcessStatusBySessionID")
    @EndNexts({
            @EndNext(out = Out.TRUE,to = "getNewInstanceFirstStepID"),
            @EndNext(out = Out.FALSE,to = "getNextStepBySessionID"),
    })
    public Future getCurrentProcessStatusBySessionID() throws IOException {
        System.out.println();
        boolean findTaskKey=false;
        if(sessionData!=null) {
            // The log tracing keys are refreshed at the start of each step, so log lines carry the
            // current definition-task label and step.
            request.put("ab_log_currentStepParent", getCurrentStepParent());
            request.put("ab_log_currentStep", sessionData.getSessionMeta().getStepKey());
            ServiceResult taskResult = sessionData.getServiceResult();
            if(taskResult==null){
                InvokeLog.info(String.format("当前执行交易为:%s ,提交数据为:%s",sessionData.getSessionMeta().getTradeTitle(),sessionData.getRequestData()));
                return Future.TRUE;
            }
            //已经执行的
            String stepKey = sessionData.getSessionMeta().getStepKey();
            // handleIllegalArgument always throws, so the search below only runs with a non-empty
            // key.
            if(CommonUtils.isEmpty(stepKey)){
                String msg = String.format("当前执行交易为:%s,流程步骤为空,请通过请求头X-ABX-StepKey指定!",sessionData.getSessionMeta().getTradeTitle());
                handleIllegalArgument(msg);
            }
            //当前流程
            List<StepInfo> stepList = taskResult.getFutureStepInfoList();
            //看步骤是否是新的，或者说看流程是否是新的
            for (int i = 0; i < stepList.size(); i++) {
                if(stepList.get(i).getStepKey().equals(stepKey)){
                    findTaskKey=true;break;
                }
            }
            // A key absent from the pending list is reported as already executed rather than as
            // unknown.
            if(findTaskKey){
                InvokeLog.info(String.format("当前执行交易为:%s ,提交数据为:%s",sessionData.getSessionMeta().getTradeTitle(),sessionData.getRequestData()));
                return Future.FALSE;
            }else {
                String msg = String.format("[步骤]:%s已经执行，请不要重复提交执行",sessionData.getSessionMeta().getStepKey());
                SessionErrorInfo sessionErrorInfo = new SessionErrorInfo();
                sessionErrorInfo.setErrorCode(ErrorCodeConstants.LFC_PLATFORM_EPT_CODE.getCode());
                sessionErrorInfo.setErrorMsg(msg);
                sessionData.setSessionErrorInfo(sessionErrorInfo);
                // With a null step no router is attached; the error info set just above is what
                // gets sent.
                pushExceptionMessage(null);
                handleIllegalState(msg);
            }
        }
        // Reached only when sessionData is null.
        return Future.TRUE;
    }

    /**
     * Starts a new process instance for the trade and records its first pending step as the next
     * one to run. Example: variableJson {"a":1} with session ID s1 sends {"a":1,"SESSION_ID":"s1"}
     * under the definition moduleName:tradeName.
     */
    @Step(name = "getNewInstanceFirstStepID")
    @EndNexts({
            @EndNext(to = "callNextStep", out = Out.SUCCESS),
            @EndNext(to = "notifyTask",out =Out.FALSE),
    })
    public Future getNewInstanceFirstStepID() throws IOException {
        request.put("ab_log_currentStepParent", getCurrentStepParent());
        request.put("ab_log_currentStep", sessionData.getSessionMeta().getStepKey());
        //定义入参的变量所装载的k、v的Map
        Map<String,Object> variables = new HashMap<>();
        String vars=sessionData.getSessionMeta().getVariableJson();
        // A null or empty variableJson leaves the map empty, so only SESSION_ID is sent.
        if(vars!=null&&!vars.equals("")){
            //将json字符串填入入参Map
            variables=JSONObject.parseObject(vars,Map.class);
        }
        //加入唯一标识的sessionId
        variables.put("SESSION_ID",sessionData.getSessionMeta().getSessionID());
        String v_json = JSONObject.toJSONString(variables);
        //调用开启流程
        ServiceResult current=null;
        try {
            // The client result is serialized and parsed back to convert it into ServiceResult. A
            // failed call goes to handleIllegalState, which always throws, so current is never
            // null below.
            current= JSON.parseObject(JSON.toJSONString(client.startProcessWithStep(sessionData.getSessionMeta().getModuleName()+":"+sessionData.getSessionMeta().getTradeName(),null,v_json)), ServiceResult.class);
        }catch (Exception e){
            String msg = String.format("ABPM-->通讯异常,请求地址:%s,请求接口:%s ",abpmUrl,"startProcess()") ;
            handleIllegalState(e,msg);
        }
        String resultCode = current.getResultCode();
        // Any code other than SUC000 is an engine-side failure; handleAbpmInvokeException ends the
        // step by throwing.
        if(!"SUC000".equals(resultCode)){
            //ABPM返回错误码，返回予前端
            handleAbpmInvokeException(current,resultCode,"startProcess()");
        }
        sessionData.setServiceResult(current);
        sessionData.getSessionMeta().setTaskId(current.getTaskId());
        //下一个第一个需要执行的步骤信息
        sessionData.getSessionMeta().setNextStep(current.getFutureStepInfoList().get(0));
        sessionData.getSessionMeta().setTaskKey(current.getTaskBpmnProcessDefintionKey());
        sessionData.getSessionMeta().setCurrentDefintionKey(current.getCurrentDefintionKey());
        // The task id is exposed in varMap for later logic.
        varMap.put("taskID",current.getTaskId());
        return Future.sync(Out.SUCCESS);

    }

    /**
     * Resolves the step that follows the submitted one. If another pending step follows it in the
     * current list, that step becomes next with no engine call. If the submitted step is last, the
     * task is continued on the engine. An ended process notifies every member, removes the session
     * from ADPS and returns FINISH. A running one loads the engine's first future step and its new
     * keys. No match, or a null step key, returns EXCEPTION.
     */
    @Step(name = "getNextStepBySessionID")
    @EndNexts({
            @EndNext(out = Out.SUCCESS,to="callNextStep"),
            @EndNext(to = "notifyTask",out =Out.FALSE),
    })
    public Future getNextStepBySessionID() throws IOException {
        String currentStepKey = sessionData.getSessionMeta().getStepKey();
        request.put("ab_log_currentStepParent", getCurrentStepParent());
        request.put("ab_log_currentStep", currentStepKey);
        //判断当前步骤
        if(currentStepKey!=null){
            ServiceResult taskResult = sessionData.getServiceResult();
            List<StepInfo> stepList = taskResult.getFutureStepInfoList();
            //有提交步骤部分的就匹配
            for (int i = 0; i < stepList.size(); i++) {
                if(stepList.get(i).getStepKey().equals(currentStepKey)){
                  //当前步骤后面还有步骤
                  if((i+1)<stepList.size()){
                      sessionData.getSessionMeta().setNextStep(stepList.get(i+1));
                      InvokeLog.info(String.format("[步骤]:%s，已提交，当前所属Task为:%s", stepList.get(i).getStepKey(),sessionData.getServiceResult().getTaskKey()));
                      varMap.put("taskID",taskResult.getTaskId());
                      return Future.sync(Out.SUCCESS);
                  }else{
                      //欲提交步骤为最后一个步骤 ,传步骤
                      ServiceResult current=null;
                      InvokeLog.info(String.format("[步骤]:%s，已提交，当前所属Task为:%s",stepList.get(i).getStepKey(),sessionData.getServiceResult().getTaskKey()));

                      try {
                          // An empty variableJson is sent as null; the task id, task key and
                          // submitted step key identify what to continue.
                          current= JSON.parseObject(JSON.toJSONString(client.continueProcessWithStep(taskResult.getTaskId(),null,"".equals(sessionData.getSessionMeta().getVariableJson())?null:sessionData.getSessionMeta().getVariableJson(),taskResult.getTaskKey(),stepList.get(i).getStepKey())), ServiceResult.class);
                      }catch (Exception e){
                          String msg = String.format("ABPM-->通讯异常,请求地址:%s,请求接口:%s ",abpmUrl,"continueProcess()") ;
                          handleIllegalState(e,msg);
                      }
                      String resultCode = current.getResultCode();
                      if(!"SUC000".equals(resultCode)){
                          //ABPM返回错误码，返回予前端
                          handleAbpmInvokeException(current,resultCode,"continueProcess()");
                      }
                      sessionData.setServiceResult(current);
                      if(current.isEnded()){
                          //流程结束了，发消息，已经完成交易
                          sessionData.getSessionMeta().setEnd(true);
                          //交易发起方和交易成员都有
                          Iterator it =sessionData.getSessionMeta().getTradeMember().entrySet().iterator();
                          while (it.hasNext()) {
                              Map.Entry entry = (Map.Entry) it.next();
                              MessageModel msg = new MessageModel();
                              msg.setOID((String) entry.getKey());
                              msg.setMeta(sessionData.getSessionMeta());
                              if(((String) entry.getValue()).equals("D")){
                                  msg.setMsgType("模拟客户端");
                              }
                              String message = JSONObject.toJSONString(msg,true);
                              try{
                                  InvokeLog.info(String.format("Message-->通过消息推送地址:%s向%s推送消息,message:%s",msgUrl, (String) entry.getValue(),message));
                                  Jsoup.connect(msgUrl).ignoreContentType(true).method(Connection.Method.POST).header(
                                          "Content-Type", "application/json;charset=UTF-8").requestBody(message).execute();
                              }catch (IOException e){
                                  String errorMsg = String.format("Message-->通过消息推送地址:%s向%s端推送消息异常,message:%s"
                                          ,msgUrl,(String) entry.getValue(), message);
                                  handleIllegalState(e,errorMsg);
                              }
                          }
                          //流程执行完毕，把缓存数据清除
                          String sessionId = sessionData.getSessionMeta().getSessionID();
                          try{
                              // The cache is cleared only on this ended branch; a still-running
                              // process keeps its stored session.
                              adpsInstance.remove(sessionId);
                          }catch(AdpsException|JSONException e){
                              String errorMsg = String.format("Adps-->从adps中删除数据异常,sessionID[%s]",sessionId);
                              logger.error(errorMsg,e);
                              handleIllegalState(e,errorMsg);
                          }
                          InvokeLog.info(String.format("[步骤]:%s，已提交，当前所属Task为:%s,交易%s执行完毕,sessionId:%s",stepList.get(i).getStepKey(),sessionData.getSessionMeta().getTaskKey(),sessionData.getSessionMeta().getTradeName(),sessionData.getSessionMeta().getSessionID()));
                          return Future.sync(Out.FINISH);
                      }
                      else {
                          //交易没执行完毕，把下一个步骤数据进行记录
                          sessionData.getSessionMeta().setNextStep(current.getFutureStepInfoList().get(0));
                          sessionData.getSessionMeta().setTaskKey(current.getTaskBpmnProcessDefintionKey());
                          sessionData.getSessionMeta().setCurrentDefintionKey(current.getCurrentDefintionKey());
                          sessionData.getSessionMeta().setTaskId(current.getTaskId());
                          varMap.put("taskID",current.getTaskId());
                          return Future.sync(Out.SUCCESS);
                      }
                  }
                }
            }
        }
        // Reached when the step key is null or matches no pending step.
        return Future.EXCEPTION;
    }

    /**
     * Pass-through step that always returns SUCCESS, joining the start and continue paths into
     * taskDistribute.
     */
    @Step(name = "callNextStep")
    @EndNext(out = Out.SUCCESS,to = "taskDistribute")
    public Future callNextStep(){
        return Future.SUCCESS;
    }


    /**
     * Routes the next step by its terminal code, compared case-insensitively. L runs a local flow
     * (CUSTOM_1), R runs an RCD call (CUSTOM_3), and any other code, such as A/B, is notified to
     * members (CUSTOM_2). A null terminal code fails at equalsIgnoreCase.
     */
    @Step(name = "taskDistribute")
    @EndNexts({
        @EndNext(out = Out.CUSTOM_1,to = "lfcTask"),
        @EndNext(out = Out.CUSTOM_2,to = "notifyTask"),
        @EndNext(out = Out.CUSTOM_3,to = "rcdTask")
    })
    public Future taskDistribute(){
        StepInfo stepInfo = sessionData.getSessionMeta().getNextStep();
        String currentStepParent = getCurrentStepParent();
        request.put("ab_log_currentStepParent", currentStepParent);
        request.put("ab_log_currentStep", stepInfo.getStepKey());
        request.put("ab_log_processTerminal",stepInfo.getProcessTerminal());
        InvokeLog.info(String.format("%s-%s", LogTracingConstants.CURRRNT_STEP_PARENT_FLAG, currentStepParent));
        if(stepInfo.getProcessTerminal().equalsIgnoreCase("L")){
            InvokeLog.info(String.format("%s--> 分发至L端执行",stepInfo.getStepKey()));
            return Future.sync(Out.CUSTOM_1);
        }
        if(stepInfo.getProcessTerminal().equalsIgnoreCase("R")){
            InvokeLog.info(String.format("%s--> 分发至R端执行",stepInfo.getStepKey()));
            return Future.sync(Out.CUSTOM_3);
        }
        InvokeLog.info(String.format("%s--> 分发至%s端执行",stepInfo.getStepKey(),stepInfo.getProcessTerminal()));
        return Future.sync(Out.CUSTOM_2);
    }

    /**
     * Builds the log label definition-task from the session meta. Example: definition key
     * trade/mod:flowA and task key proc:t1 give flowA-t1. A key with no colon has indexOf -1, so
     * substring(0) keeps it whole. A key that CommonUtils.isEmpty rejects is concatenated
     * unchanged, and a null one appears as the text null.
     */
    private String getCurrentStepParent(){
        SessionMeta sessionMeta = sessionData.getSessionMeta();

        // 获取定义key，并处理为只展示bpmn文件名
        String currentDefintionKey = sessionMeta.getCurrentDefintionKey();
        if (!CommonUtils.isEmpty(currentDefintionKey)) {
            currentDefintionKey = currentDefintionKey.replace("trade/", "");
            currentDefintionKey = currentDefintionKey.substring(currentDefintionKey.indexOf(":") + 1);
        }

        String taskKey = sessionMeta.getTaskKey();
        if (!CommonUtils.isEmpty(taskKey)) {
            taskKey = taskKey.substring(taskKey.indexOf(":") + 1);
        }
        return currentDefintionKey + "-" + taskKey;
    }

    /**
     * Runs the next step through RCDLauncher, then records it in history and makes it the current
     * step key before returning to getNextStepBySessionID, which looks that key up in the pending
     * list.
     */
    @Step(name = "rcdTask")
    @EndNext(out = Out.SUCCESS,to="getNextStepBySessionID")
    public Future rcdTask(){
        StepInfo stepInfo = sessionData.getSessionMeta().getNextStep();
        String step = stepInfo.getStepKey();
        request.put("ab_log_currentStepParent", getCurrentStepParent());
        request.put("ab_log_currentStep", step);
        request.put("ab_log_processTerminal",stepInfo.getProcessTerminal());
        // The previous step must be removed from the pending list before stepKey is overwritten
        // below, because deleteCurrentInfo finds it by that key.
        if(sessionData.getSessionMeta().getStepKey() !=null && !"".equals(sessionData.getSessionMeta().getStepKey())){
            deleteCurrentInfo();
        }
        try {
            InvokeLog.info(String.format("[步骤]:%s，调用RCD通讯",stepInfo.getStepName()));
            //RCD
            RCDLauncher.execute(step);
        }catch (Exception e){
            // An error info already set elsewhere is kept; only a missing one is filled with the
            // RCD platform code.
            SessionErrorInfo sessionErrorInfo = sessionData.getSessionErrorInfo();
            if(sessionErrorInfo==null){
                sessionErrorInfo = new SessionErrorInfo();
                sessionErrorInfo.setErrorCode(ErrorCodeConstants.RCD_PLATFORM_EPT_CODE.getCode());
                sessionErrorInfo.setErrorMsg("R端任务执行异常:"+e.getMessage());
                sessionData.setSessionErrorInfo(sessionErrorInfo);
            }
            String msg = String.format("RCD-->RCD通讯异常,StepName:%s",stepInfo.getStepName());
            pushExceptionMessage(stepInfo);
            handleIllegalState(e,msg);
        }
        InvokeLog.info("调用RCD通讯完成");
        // commit stores the session before the new step key is set on the next line, so the stored
        // copy still holds the previous key.
        commit(stepInfo);
        sessionData.getSessionMeta().setStepKey(step);
        return Future.sync(Out.SUCCESS);
    }

    /**
     * Runs the next step as a logic flow through scheduleSync, passing the step key, null and
     * 10000. It then records the step and makes it the current key before returning to
     * getNextStepBySessionID.
     */
    @Step(name = "lfcTask")
    @EndNext(out = Out.SUCCESS,to="getNextStepBySessionID")
    public Future lfcTask(){
        StepInfo stepInfo = sessionData.getSessionMeta().getNextStep();
        request.put("ab_log_currentStepParent", getCurrentStepParent());
        request.put("ab_log_currentStep", stepInfo.getStepKey());
        request.put("ab_log_processTerminal",stepInfo.getProcessTerminal());
        // As in rcdTask, this must run while stepKey still holds the previously submitted step.
        if(sessionData.getSessionMeta().getStepKey() !=null && !"".equals(sessionData.getSessionMeta().getStepKey())){
            deleteCurrentInfo();
        }
        String step = stepInfo.getStepKey();
        InvokeLog.info(String.format("[步骤]:%s，执行LFC",stepInfo.getStepName()));
        //LFC
        scheduleSync(step, null, 10000, (obj, throwAbls) -> {
            // A throwable from the flow sets a platform error info if none exists, pushes it to
            // members, and throws through handleIllegalState from inside the callback.
            if (throwAbls != null) {
                String errorMsg = String.format("[步骤]:%s，执行LFC异常，异常信息为：%s", stepInfo.getStepName(), throwAbls.getMessage());
                SessionErrorInfo sessionErrorInfo = sessionData.getSessionErrorInfo();
                if(sessionErrorInfo==null){
                    sessionErrorInfo = new SessionErrorInfo();
                    sessionErrorInfo.setErrorCode(ErrorCodeConstants.LFC_PLATFORM_EPT_CODE.getCode());
                    sessionErrorInfo.setErrorMsg("服务端执行L端任务出现平台级异常,请查看日志");
                    sessionData.setSessionErrorInfo(sessionErrorInfo);
                }
                pushExceptionMessage(stepInfo);
                handleIllegalState(throwAbls,errorMsg);

            }
            LogicResult f = (LogicResult) obj;
            f.getOutputParams();
        });
        InvokeLog.info("调用LFC通讯完成");
        commit(stepInfo);
        sessionData.getSessionMeta().setStepKey(step);
        return Future.sync(Out.SUCCESS);
    }

    /**
     * Hands the next step to its members instead of running it here, records it, and ends this
     * submission with FINISH.
     */
    @Step(name = "notifyTask")
    @EndNexts({
        @EndNext(out = Out.FINISH,to = "finish"),
        @EndNext(out = Out.EXCEPTION,to = "exception")
    })
    public Future notifyTask(){
        StepInfo stepInfo = sessionData.getSessionMeta().getNextStep();
        request.put("ab_log_currentStepParent", getCurrentStepParent());
        request.put("ab_log_currentStep", stepInfo.getStepKey());
        request.put("ab_log_processTerminal",stepInfo.getProcessTerminal());
        if(sessionData.getSessionMeta().getStepKey() !=null && !"".equals(sessionData.getSessionMeta().getStepKey())){
            deleteCurrentInfo();
        }
        // Unlike lfcTask and rcdTask, the step key is set before commit, so the stored session
        // already carries the notified step.
        sessionData.getSessionMeta().setStepKey(stepInfo.getStepKey());
        // Without the C-adapter flag the members are pushed directly; with it, a fixed logic flow
        // is run instead.
        if(sessionData.getSessionMeta().getIsCadapter()==null){
            pushMessage(stepInfo);
        }else {
            execLFC("测试/C端接出");
        }
        commit(stepInfo);
        return Future.sync(Out.FINISH);
    }

    /**
     * 发送错误的push消息
     */
    private void pushExceptionMessage(StepInfo stepInfo) {
        // Picks the channels to alert about a failure. It walks the historyStep entries backwards,
        // and each list from its last element, stopping at the first recorded step whose terminal
        // code contains A. If that step belongs to the current task definition, a retry route
        // /reviseRetry is added to the error info, so callers must set the error info first.
        // Example: terminal A/B gives channels A and B; if no A step is found, channelStr stays
        // empty and split yields one empty channel.
        String channelStr ="";
        Map<String, Object> historyStep = sessionData.historyStep;
        SessionErrorInfo  sessionErrorInfo = sessionData.getSessionErrorInfo();
        ListIterator<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(historyStep.entrySet()).listIterator(historyStep.size());
        boolean isContinue =true;
        while (list.hasPrevious()&&isContinue){
            Map.Entry<String, Object> entry = list.previous();
            List<Object> stepList=(List)entry.getValue();
            for(int i=stepList.size()-1;i>=0;i--){
                StepInfo stepinfoHistory = null;
                // Lists reloaded from ADPS hold JSONObject elements rather than StepInfo, so those
                // are converted first.
                if(stepList.get(i) instanceof JSONObject){
                    stepinfoHistory= JSON.parseObject(JSONObject.toJSONString((JSONObject)stepList.get(i)),StepInfo.class);
                }else {
                    stepinfoHistory = (StepInfo)stepList.get(i);
                }
                //查找逆序流程A步骤
                if(stepinfoHistory.getProcessTerminal().contains("A")){
                    //判断历史步骤A的任务和当前的任务是否相同
                    if(entry.getKey().equals(sessionData.getServiceResult().getTaskBpmnProcessDefintionKey())){
                        //相同的任务可以重试
                        sessionErrorInfo.getErrorHandleWay().put("重试","/reviseRetry");
                    }
                    channelStr =stepinfoHistory.getProcessTerminal();
                    isContinue =false;
                    // break leaves only the inner loop; isContinue stops the outer one.
                    break;
                }
            }
        }
        //找出历史步骤未完成交易各端
        String[] channels= channelStr.split("/");
        List<String> listChannel = new ArrayList<>(Arrays.asList(channels));
        //交易成员都有
        Map<String, String> tradeMemberMap =sessionData.getSessionMeta().getTradeMember();
        // One copy is shared by all channels, and sendMessage removes each member it messages, so
        // each member gets at most one message per call even if D is listed twice.
        Map<String, String> tradeMemberMapCopy = new HashMap<>(tradeMemberMap);
        //发送模拟客户端
        if(tradeMemberMap.containsValue("D")){
            listChannel.add("D");
        }
        for (String channel :listChannel){
            sendMessage(tradeMemberMapCopy,channel,stepInfo,sessionErrorInfo);
        }

    }


    /**
     * 同步执行指定的LFC
     */
    public void execLFC(String execLfc) {
        //LFC
        scheduleSync(execLfc,null,10000,(obj,throwAbls)->{
            // Unlike the step callbacks, a failure here only logs and throws
            // IllegalArgumentException, without writing a response body or error info.
            if(throwAbls!=null){
                String msg = String.format("调用执行C端接出的LFC异常，异常信息为：%s", throwAbls.getMessage());
                IllegalArgumentException illegalArgumentException = new IllegalArgumentException(msg);
                InvokeLog.error(msg,illegalArgumentException);
                throw illegalArgumentException;
            }
            LogicResult f = (LogicResult) obj;
            f.getOutputParams();
        });
        InvokeLog.info("调用LFC通讯完成");
    }
    /**
     * 向当前步骤各端的交易成员推送消息
     */
    private void pushMessage(StepInfo stepInfo) {
        //找出当前步骤各个端
        String channelStr = stepInfo.getProcessTerminal();
        // Channels are the slash-separated parts of the step's terminal code, so A/B gives A and
        // B; D is appended when any member is a simulated client, and no error info is sent.
        String[] channels= channelStr.split("/");
        List<String> listChannel = new ArrayList<>(Arrays.asList(channels));
        //交易成员都有
        Map<String, String> tradeMemberMap = sessionData.getSessionMeta().getTradeMember();
        Map<String, String> tradeMemberMapCopy = new HashMap<>(tradeMemberMap);
        //发送模拟客户端
        if(tradeMemberMapCopy.containsValue("D")){
            listChannel.add("D");
        }
        for (String channel :listChannel){
            sendMessage(tradeMemberMapCopy,channel,stepInfo,null);
        }
    }

    /**
     * Sends one message to each member in the map whose terminal equals channel. The forEach stops
     * at the first match by throwing IllegalArgumentException after the POST. The catch removes
     * that member from the caller's map and recurses, so the recursion depth equals the number of
     * matching members and the call ends when a pass finds no match. A failed POST throws
     * IllegalStateException, which this catch does not take, so the remaining members are skipped.
     */
    private void sendMessage(Map<String, String> tradeMemberMapCopy,String channel,StepInfo stepInfo,SessionErrorInfo sessionErrorInfo) {
        MessageModel msg = new MessageModel();
        try{
            tradeMemberMapCopy.forEach((memberOid,memberTerminal) -> {
                if(channel.equals(memberTerminal)){
                    msg.setOID(memberOid);
                    //模拟客户端需要上下文
                    if("D".equals(memberTerminal)){
                        msg.setMsgType("模拟客户端");
                    }
                    if(sessionErrorInfo!=null){
                        msg.setSessionErrorInfo(JSONObject.toJSON(sessionErrorInfo));
                    }
                    if(stepInfo!=null){
                        msg.setRouter(stepInfo);
                    }
                    // Each message carries the session context, the meta and the current path info
                    // list, so a ServiceResult must already be stored.
                    msg.setContext(sessionData.getAdm());
                    msg.setMeta(sessionData.getSessionMeta());
                    //转换流程数据 当前步骤
                    String pathInfoStr = JSONObject.toJSONString(sessionData.getServiceResult().getPathInfoList());
                    msg.setPathInfoList(JSONArray.parseArray(pathInfoStr));

                    //发送
                    String message = JSONObject.toJSONString(msg,true);
                    try{
                        InvokeLog.info(String.format("Message-->通过消息推送地址:%s向%s端推送消息,message:%s",msgUrl, channel,message));
                        Jsoup.connect(msgUrl).ignoreContentType(true).method(Connection.Method.POST).header(
                                "Content-Type", "application/json;charset=UTF-8").requestBody(message).execute();
                    }catch (IOException e){
                        String errorMsg = String.format("Message-->通过消息推送地址:%s向%s端推送消息异常,message:%s"
                                ,msgUrl,channel, message);
                        handleIllegalState(e,errorMsg);
                    }
                    //抛出异常，这样就能跳出当前这次的forEach，继续往下执行
                    throw new IllegalArgumentException();
                }
            });
        }catch (IllegalArgumentException e){
            //移除已处理的成员，继续向其余成员发送
            tradeMemberMapCopy.remove(msg.getOID());
            sendMessage(tradeMemberMapCopy,channel,stepInfo,sessionErrorInfo);
        }
    }

    /**
     * 记录执行过的步骤，并保存最新数据进adps
     * @param stepInfo 执行过的步骤
     */
    private void commit(StepInfo stepInfo) {
        // Records stepInfo under the current task definition key in historyStep, then saves the
        // whole session to ADPS. Elements loaded back from ADPS can be JSONObject, so each is
        // round-tripped into StepInfo and compared by toString, and a matching step is not added
        // again.
        ServiceResult serviceResult = sessionData.getServiceResult();
        Map<String, Object> historyStep = sessionData.historyStep;
        if(historyStep.containsKey(serviceResult.getTaskBpmnProcessDefintionKey())){
            List<StepInfo> stepList = (List)sessionData.historyStep.get(serviceResult.getTaskBpmnProcessDefintionKey());
            boolean isInclue = false;
            for (int i = 0; i < stepList.size(); i++) {
                StepInfo stepInfoObj = JSON.parseObject(JSONObject.toJSONString(stepList.get(i)),StepInfo.class);
                String stepInfoStr = stepInfo.toString();
                String stepInfoObjStr = stepInfoObj.toString();
                //一样的步骤
                if(stepInfoStr.equals(stepInfoObjStr)){
                    isInclue=true;
                    break;
                }
            }
            if(!isInclue){
                stepList.add(stepInfo) ;
            }
        }else {
            List<Object> stepList = new ArrayList<Object>();
            if(!stepList.contains(stepInfo)){
                stepList.add(stepInfo);
            }
            historyStep.put(serviceResult.getTaskBpmnProcessDefintionKey(),stepList );
        }
        //保存最新数据
        String sessionId = sessionData.getSessionMeta().getSessionID();
        // DisableCircularReferenceDetect writes repeated objects in full instead of as fastjson
        // $ref references.
        String sessionDataStr = JSONObject.toJSONString(sessionData, SerializerFeature.DisableCircularReferenceDetect);
        try{
            adpsInstance.put(sessionId,sessionDataStr);
        }catch(AdpsException|JSONException e){
            String errorMsg = String.format("Adps-->向adps中存放数据异常,sessionID[%s],sessionData:%s",sessionId,sessionDataStr);
            logger.error(errorMsg,e);
            // A store failure is logged and then thrown through handleIllegalState, ending the
            // step.
            handleIllegalState(e,errorMsg);
        }
    }

    /**
     * Used for every error body, so null values serialize as empty strings.
     */
    private static ValueFilter filter = new ValueFilter() {
        @Override
        public Object process(Object obj, String s, Object v) {
            if (v == null)
                return "";
            return v;
        }
    };

    /**
     * 删除当前执行步骤
     */
    private void deleteCurrentInfo(){
        //当前步骤
        List<StepInfo> futureStepInfoList =sessionData.getServiceResult().getFutureStepInfoList();
        // Removes the first pending step whose key equals the current step key, then saves the
        // session. It requires a non-null current step key, which every caller checks first.
        String currentStepKey = sessionData.getSessionMeta().getStepKey();
        for (StepInfo stepInfo:futureStepInfoList){
            if(currentStepKey.equals(stepInfo.getStepKey())){
                //删除执行步骤
                futureStepInfoList.remove(stepInfo);break;
            }
        }
        //保存最新数据进adps
        String sessionId = sessionData.getSessionMeta().getSessionID();
        String sessionDataStr = JSONObject.toJSONString(sessionData, SerializerFeature.DisableCircularReferenceDetect);
        try{
            adpsInstance.put(sessionId,sessionDataStr);
        }catch(AdpsException|JSONException e){
            String errorMsg = String.format("Adps-->向adps中存放数据异常,sessionID[%s],sessionData:%s",sessionId,sessionDataStr);
            logger.error(errorMsg,e);
            handleIllegalState(e,errorMsg);
        }
    }

    /**
     * Looks resultCode up in AbpmInvokeException. On a hit it logs the known reason, writes the
     * engine's message as an OutArgs body with errorcode 400, and throws that entry's exception.
     * Otherwise handleIllegalState throws with the raw code and message, so this call never
     * returns normally.
     */
    private void handleAbpmInvokeException(ServiceResult current,String resultCode,String method) {
        AbpmInvokeException abpmInvokeException =AbpmInvokeException.valueOf(resultCode);
        if (abpmInvokeException != null) {
            InvokeLog.error(String.format("ABPM-->返回错误,请求地址:%s,请求接口:%s，状态码：%s,可能的原因:%s,错误信息：%s",
                    abpmUrl,method,current.getResultCode(),
                    abpmInvokeException.getReason(),
                    current.getResultMessage()));
            Map<String,Object> result = new HashMap<>();
            ResponseResult responseResult =Context.getCurrent().get(ResponseResult.class);
            //错误信息
            outArgs.put("errorcode", "400");
            outArgs.put("msg", current.getResultMessage());
            result.put("OutArgs", outArgs);
            String json = JSON.toJSONString(result, filter,
                    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty);
            responseResult.setResult(json);
            throw abpmInvokeException.getException();
        }
        String msg = String.format("ABPM-->返回错误,请求地址:%s,请求接口:%s，状态码：%s,错误信息：%s",
                abpmUrl,method,current.getResultCode(),current.getResultMessage());
        handleIllegalState(msg);
    }

    /**
     * Overload with no cause.
     */
    private void handleIllegalState(String msg) {
        handleIllegalState(null,msg);
    }

    /**
     * Logs msg, stores {"OutArgs":{"errorcode":"400","msg":msg}} together with the other outArgs
     * entries in the current request's ResponseResult, then always throws IllegalStateException,
     * so no caller continues past it.
     */
    private void handleIllegalState(Throwable e,String msg) {
        if (e==null){
            InvokeLog.error(msg);
        }else {
            InvokeLog.error(msg,e);
        }
        Map<String,Object> result = new HashMap<>();
        ResponseResult responseResult =Context.getCurrent().get(ResponseResult.class);
        //错误信息
        outArgs.put("errorcode", "400");
        outArgs.put("msg", msg);
        result.put("OutArgs", outArgs);
        String json = JSON.toJSONString(result, filter,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty);
        responseResult.setResult(json);
        if (e==null){
            throw new IllegalStateException(msg);
        }else {
            throw new IllegalStateException(msg,e);
        }
    }

    /**
     * Writes the same error body as handleIllegalState but throws IllegalArgumentException; used
     * when the step key is missing.
     */
    private void handleIllegalArgument(String msg) {
        InvokeLog.error(msg);
        Map<String,Object> result = new HashMap<>();
        ResponseResult responseResult =Context.getCurrent().get(ResponseResult.class);
        //错误信息
        outArgs.put("errorcode", "400");
        outArgs.put("msg", msg);
        result.put("OutArgs", outArgs);
        String json = JSON.toJSONString(result, filter,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty);
        responseResult.setResult(json);
        throw new IllegalArgumentException(msg);
    }

}
