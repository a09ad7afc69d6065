/*
 * Runs a flow class as a chain of step methods inside LogicRealm tasks, using the @EndNext
 * annotations on each step to pick the next one. A flow class is either looked up by name in a map
 * loaded from the base context or given directly, then instantiated, and performLFC starts a sub
 * task for its @Start method. Each step task runs the optional ControlBus before and after checks
 * around the reflective call, then ends with the name of the returned out. A hook for each
 * declared out stores the matching EndNext in an AtomicReference. The sub task's continuation
 * reads that reference and either ends the flow on "finish" or "exception", fails when nothing was
 * stored, or starts a new sub task for the target step.
 */
package cn.com.drabevia.ab.a5.runtime.sdk;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.annotation.control.ControlBus;
import cn.com.drabevia.ab.a5.runtime.engine.annotation.control.domain.ControlResult;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.process.RuntimeLogSubject;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNexts;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.serializer.ValueFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessEngine {
    private static final Log logger = LogFactory.getLog(ProcessEngine.class);
    /**
     * Maps dotted class names to flow classes; it starts empty and loadLFC replaces it, so
     * performLFCStart(String) finds nothing until loadLFC has run.
     */
    Map<String, Class<?>> lfcRegister = new HashMap<>();

    /**
     * 加载lfc的全部信息
     *
     * @throws Exception
     */
    public void loadLFC() throws Exception {
        // Replaces the whole map with the one stored under "lfc_instanceMap" in the base context;
        // the raw cast checks neither key nor value types.
        lfcRegister = (Map) Context.getBase().get("lfc_instanceMap");
    }

    /**
     * stepEndRef is written by the out hooks registered here and read later by continueNextStep,
     * so the caller must hand the same reference to both.
     */
    private LogicRealmTask createStepTask(Object obj, String step, AtomicReference<EndNext> stepEndRef) {
        LogicRealmTask stepTask = new LogicRealmTask(LogicRealm.getCurrent(), getStepTaskName(obj, step), () -> {
            try {
                String relativePath = asRelativePath(obj);
                ControlBus controlBus = Context.getCurrent().get(ControlBus.class);
                if (controlBus != null) {
                    // A before check that yields a throwable ends the step through the exception
                    // out, and the step method is then never invoked.
                    ControlResult before = controlBus.executeBefores(relativePath, step);
                    if (before != null && before.getThrowable() != null) {
                        endWithThrowableExceptionOut(before.getThrowable());
                        return;
                    }
                }
                Out end = invokeStep(obj, step);
                if (controlBus != null) {
                    // After checks run only when the step returned without throwing; a throwable
                    // here replaces whatever out the step chose.
                    ControlResult after = controlBus.executeAfters(relativePath, step);
                    if (after != null && after.getThrowable() != null) {
                        endWithThrowableExceptionOut(after.getThrowable());
                        return;
                    }
                }
                // Ending with the out's name fires the hook registered below under that name; a
                // null out makes name() throw, and the catch then takes the exception out.
                endWithSelectedOut(end);
            } catch (Exception e) {
                logger.error("执行step(" + getStepTaskName(obj, step) + ")异常,走step异常出口!", e);
                FlowLog.info("[Exception]执行step(" + getStepTaskName(obj, step) + ")异常,走step异常出口!", e);
                endWithExceptionOut(e);
            }
        });
        try {
            // getMethod finds only public no-argument methods, so a missing step, or a null name
            // when no @Start exists, throws into the catch below.
            Method method = obj.getClass().getMethod(step);
            List<EndNext> stepOuts = findStepOuts(method);
            for (EndNext nextOut : stepOuts) {
                String end = nextOut.out().name();
                // Example: @EndNext(out = SUCCESS, to = "save") registers hook "SUCCESS", so a
                // step that ends with SUCCESS stores this annotation and the next step is save.
                stepTask.hook(end, () -> {
                    FlowLog.info("[ End ]" + getStepTaskName(obj, step) + ", Goto " + end);
                    stepEndRef.set(nextOut);
                        });
            }
        } catch (Exception e) {
            logger.error("执行step(" + getStepTaskName(obj, step) + ")异常,走step异常出口!", e);
            // This runs outside the step body, so the task ended through the exception out is
            // whatever LogicRealmTask.getCurrent() is for the caller.
            endWithExceptionOut(e);
        }
        return stepTask;
    }

    private String asRelativePath(Object obj) {
        if (!CommonUtils.isNull(obj)) {
            String className = obj.getClass().getName();
            String path = className.replaceAll("\\.", "/");
            // Example: com.a.Flow becomes com/a/Flow, which has no leading slash, so the result is
            // /com/a/Flow.class, passed with the step name to the ControlBus checks.
            return path.startsWith("/") ? path : "/" + path + ".class";
        }
        return null;
    }

    private void endWithExceptionOut(Exception e) {
        endWithThrowableExceptionOut(e);
    }

    private void endWithThrowableExceptionOut(Throwable e) {
        // The throwable is stored under Throwable.class on the current task before it ends, so it
        // stays on that task after the exception out is taken.
        LogicRealmTask.getCurrent().set(Throwable.class, e);
        endWithSelectedOut(Future.EXCEPTION.getResult());
    }

    private void endWithSelectedOut(Out result) {
        LogicRealmTask.getCurrent().end(result.name());
    }

    private String getStepTaskName(Object obj, String step) {
        if (!CommonUtils.isNull(obj)) {
            // Example: com.a.Flow with step check gives com.a.Flow#check, used as the task name
            // and in the log lines.
            return obj.getClass().getName() + "#" + step;
        }
        return step;
    }

    private Out invokeStep(Object obj, String step) throws Exception {
        FlowLog.info("[Begin]" + getStepTaskName(obj, step));
        // Returns null when obj is null, when step is empty, or when the step method returns null
        // instead of a Future.
        if (!CommonUtils.isNull(obj) && !CommonUtils.isEmpty(step)) {
            Method method = obj.getClass().getMethod(step);
            Future future = (Future) method.invoke(obj);
            if (!CommonUtils.isNull(future)) {
                return future.getResult();
            }
        }
        return null;
    }

    private List<EndNext> findStepOuts(Method method) {
        List<EndNext> outs = new ArrayList<>();
        EndNexts endNextsAnnotation = method.getAnnotation(EndNexts.class);
        if (!CommonUtils.isNull(endNextsAnnotation)) {
            EndNext[] nexts = endNextsAnnotation.value();
            if (!CommonUtils.isEmpty(nexts)) {
                outs.addAll(Arrays.asList(nexts));
            }
        }
        EndNext en = method.getAnnotation(EndNext.class);
        if (!CommonUtils.isNull(en)) {
            outs.add(en);
        }
        return outs;
    }

    public void performLFCStart(String lfcName) throws Exception {
        // Example: /com/a/Flow becomes .com.a.Flow, then com.a.Flow once the leading dot is
        // trimmed, which is the key looked up in lfcRegister.
        String lfcClassName = lfcName.replaceAll("/", ".");
        lfcClassName = trimStartDot(lfcClassName);
        Class<?> clazz = lfcRegister.get(lfcClassName);
        // A name missing from the map gives a null class here; newInstance needs an accessible
        // no-argument constructor.
        Object obj = clazz.newInstance();
        FlowLog.info("[Begin]" + lfcClassName);
        performLFC(obj);
    }

    private String trimStartDot(String relativeLFCPath) {
        // Strips every leading dot, so ..a.b gives a.b, and a string of only dots ends up empty.
        while (!CommonUtils.isEmpty(relativeLFCPath) && relativeLFCPath.startsWith(".")) {
            relativeLFCPath = relativeLFCPath.substring(1);
        }
        return relativeLFCPath;
    }

    public void performLFCStart(Class taskClass) throws Exception {
        // Skips the registry and instantiates the class directly, so this path does not need
        // loadLFC.
        Object obj = taskClass.newInstance();
        FlowLog.info("[Begin]" + taskClass.getName());
        performLFC(obj);
    }

    private static ValueFilter filter = new ValueFilter() {

        @Override
        public Object process(Object obj, String name, Object value) {
            if (value == null) {
                return "";
            }
            return value;
        }
    };

    public void performLFC(Object instance) {
        AtomicReference<EndNext> stepEndRef = new AtomicReference<>();
        LogicRealmTask currentTask = LogicRealmTask.getCurrent();

        // The continuation reads the reference that the step's hooks fill, so it finds a next step
        // only if it runs after the step task has ended with a declared out.
        LogicRealmTask sub = currentTask.startSub(() -> continueNextStep(instance, stepEndRef));
        sub.hook(createStepTask(instance, getStart(instance), stepEndRef));
    }

    private void continueNextStep(Object obj, AtomicReference<EndNext> stepEndRef) {
        EndNext endNext = stepEndRef.get();
        /**
         * 判断有没有找到下一步
         */

            if (CommonUtils.isNull(endNext)) {
            // Nothing stored means the step ended with an out for which its method declares no
            // @EndNext, so the flow ends with a not-found error.
            logger.error("未找到下一step,异常结束!");
            FlowLog.info("[Exception]" + obj.getClass().getName() + "未找到下一step,异常结束!");

            LogicRealmTask.getCurrent().end(new ProcessExceptionHandler(new ProcessException(RuntimeLogSubject.PROCESS_NOT_FOUND_PROCESS_NODE_EXCEPTION)));
            return;
        }
        // to() equal to "finish" ends the current task normally; this is tested before
        // "exception", and only exact, case-sensitive matches count.
        if (isFinish(endNext)) {
            FlowLog.info("[ End ]" + obj.getClass().getName());
            LogicRealmTask.getCurrent().end();
            return;
        }
        if (isEndWithException(endNext)) {
            logger.warn("LFC(" + obj.getClass().getName() + ")从异常出口结束!");
            FlowLog.info("[Exception]LFC(" + obj.getClass().getName() + ")从异常出口结束!");
            LogicRealmTask.getCurrent().end(new ProcessExceptionHandler(new ProcessException(RuntimeLogSubject.PROCESS_Call_SUB_PROCESS_EXCEPTION)));
            return;
        }
        // Each step gets a fresh reference, so an out stored for an earlier step cannot be read as
        // this step's.
        AtomicReference<EndNext> nextStepEndRef = new AtomicReference<>();

        LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(() -> continueNextStep(obj, nextStepEndRef));
        // The continuation points back to continueNextStep, which is how the chain advances one
        // step per sub task until it reaches finish or exception.
        sub.hook(createStepTask(obj, endNext.to(), nextStepEndRef));
    }

    private String getStart(Object obj) {
        // getMethods returns public methods, inherited ones included, in no fixed order, so with
        // several @Start methods the choice is not fixed; with none the result is null.
        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
            if (!CommonUtils.isNull(method.getAnnotation(Start.class))) {
                return method.getName();
            }
        }
        return null;
    }

    private boolean isEndWithException(EndNext endNext) {
        // True when to() equals "exception".
        if (isException(endNext)) {
            return true;
        }
        return false;
    }

    private boolean isFinish(EndNext next) {
        return match(next, "finish");
    }

    private boolean isException(EndNext next) {
        return match(next, "exception");
    }

    private boolean match(EndNext source, String target) {
        if (!CommonUtils.isNull(source) && !CommonUtils.isNull(target) && !CommonUtils.isNull(source.out())) {
            // Compares to(), not out(), with the target, and out() only has to be non-null;
            // @EndNext(to = "finish") with the default SUCCESS out matches "finish".
            if (source.to().equals(target)) {
                return true;
            }
        }

        return false;
    }

    private EndNext findNext(Method method, Out targetEnd) {
        EndNexts endNextsAnnotation = method.getAnnotation(EndNexts.class);
        if (!CommonUtils.isNull(endNextsAnnotation)) {
            EndNext[] nexts = endNextsAnnotation.value();
            if (!CommonUtils.isEmpty(nexts)) {
                return Arrays.stream(nexts).filter(endNext -> {
                    if (!CommonUtils.isNull(endNext.out()) && endNext.out().equals(targetEnd)) {
                        return true;
                    }
                    return false;
                }).findAny().orElse(null);
            }
        }
        EndNext en = method.getAnnotation(EndNext.class);
        if (!CommonUtils.isNull(en.out()) && en.out().equals(targetEnd)) {
            return en;
        }
        return null;
    }
}
