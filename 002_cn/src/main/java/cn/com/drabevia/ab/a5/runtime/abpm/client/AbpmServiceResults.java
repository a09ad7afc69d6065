/*
 * Catalogue of result outcomes for the abpm client. Each constant pairs a short code, grouped by
 * prefix (BIZ, CFG, PLT, PRC, SUC, TSK, STEP), with a message. AbpmServiceException and
 * ServiceResult read both values out of a constant at the moment they are built, so the constant
 * is the single source for code and message.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

public enum AbpmServiceResults {
     
    BIZ001_节点任务流水不能为空("BIZ001","节点任务流水不能为空"),
    BIZ002_业务流水号不能为空("BIZ002","业务流水号不能为空"),
    BIZ003_流程ID不能为空("BIZ003","流程ID不能为空"),
    BIZ004_目标节点key不能为空("BIZ004","目标节点key不能为空"),
    BIZ005_业务流水号错误("BIZ005","业务流水号错误"),
    BIZ006_流程定义不存在("BIZ006","流程定义不存在"),
    BIZ007_流程变量不存在("BIZ007","流程变量不存在"),
    CFG001_任务禁用配置文件解析错误("CFG001","任务禁用配置文件解析错误"),
    CFG002_任务回跳配置文件解析错误("CFG002","任务回跳配置文件解析错误"),
    CFG003_调用映射配置文件解析错误("CFG003","调用映射配置文件解析错误"),
    CFG004_调用映射配置缺失("CFG004","调用映射配置缺失"),
    CFG005_调用映射配置目标流程不存在("CFG005","调用映射配置目标流程不存在"),
    CFG006_调用映射配置内容不符合规范("CFG006","调用映射配置内容不符合规范"),
    CFG007_调用映射配置表达式运算错误("CFG007","调用映射配置表达式运算错误"),
    CFG008_调用映射配置映射项未找到("CFG008","调用映射配置映射项未找到"),
    PLT001_平台处理异常("PLT001","平台处理异常"),
    PLT002_平台调用服务异常("PLT002","平台调用服务异常"),
    PLT003_数据库操作异常("PLT003","数据库操作异常"),
    PLT004_工作流处理异常("PLT004","工作流处理异常"),
    PRC001_流程已结束("PRC001","流程已结束"),
    PRC002_流程已终止("PRC002","流程已终止"),
    PRC003_流程状态不正确("PRC003","流程状态不正确"),
    PRC004_启动流程失败("PRC004","启动流程失败"),
    SUC000_调用成功("SUC000","调用成功"),
    TSK001_任务不存在("TSK001","任务不存在"),
    TSK002_任务已挂起("TSK002","任务已挂起"),
    TSK003_任务已提交("TSK003","任务已提交"),
    TSK004_该任务不可回跳("TSK004","该任务不可回跳"),
    TSK005_任务状态不正确("TSK005","任务状态不正确"),
    STEP001_入参TASKKEY与实际TASKKEY不匹配("STEP001","入参TASKKEY与实际TASKKEY不匹配"),
    STEP002_入参STEPKEY错误("STEP002","入参STEPKEY错误"),
    STEP003_无匹配网关条件无法收集未来步骤("STEP003","无匹配网关条件无法收集未来步骤"),
    STEP004_当前步骤无法重置("STEP004","当前步骤无法重置"),
    STEP005_当前步骤无法重置因此无法回跳("STEP004","STEP005_当前步骤无法重置因此无法回跳")
    ;

    /**
     * Neither field is final, and the setters below can replace them after the constructor has
     * run.
     */
    private String code, message;
     
    /**
     * The constant name repeats code and message, but only the name is fixed at compile time, so
     * name() and getCode() can disagree after a setter call.
     */
    private AbpmServiceResults(String code, String message){
        this.code = code;
        this.message = message;
    }
     
    public String getCode() {
        return code;
    }
     
    public String getMessage() {
        return message;
    }
     
    /**
     * Enum constants are single shared instances, so a change here is seen by every later lookup
     * of this constant in the whole JVM, including exceptions and results built from it
     * afterwards.
     */
    public void setCode(String code){
        this.code  = code;
    }
     
    public void setMessage(String message){
        this.message = message;
    }
     
}
