/*
 * Runs a named flow for a panel and reports its ProcessResult through the caller's callback,
 * optionally while the panel is exiting. The constructor normalises the flow path. execute
 * attaches a DataView built from the mapping, fills inArgMap from the requisite id and the
 * evaluated in-argument expressions, records the call in the execute history and starts the flow's
 * thread segment. On completion, out-arguments are assigned through the expression engine, the
 * data mapping is finished and the result is forwarded to callback.call; a result with no end
 * instead ends the BusyPhase content task. equals lets a queue recognise a MissionTaskPack
 * carrying an equivalent FlowMission.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataTransform;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowMission extends IMission.STUB {
    private static final Log logger = LogFactory.getLog(FlowMission.class);

    private DomainPanel domainPanel;

    private String flowName;

    /**
     * Set only through forExit(); it decides canExecuteDuringExit.
     */
    private boolean forExit;

    /**
     * The regex "\\\\" matches a single backslash, so "a\b\c" becomes "a/b/c" before the path is
     * used as a flow name and resource key.
     */
    private static String correctBackSlash(String path) {
        return path.replaceAll("\\\\", "/");
    }

    /**
     * Arguments for the flow; entries come from putArg, whether made before execute or from
     * evaluated expressions.
     */
    private Map<String, Object> inArgMap = new ConcurrentHashMap<String, Object>();

    private Map<String, String> mapping;

    private String requisiteId;
    /**
     * Fallback for an in-argument that evaluates to "id" when no requisite focus id is set.
     */
    private String greedyControllerId;
    /**
     * 调用flow的in参数 Expression表
     */
    private Map<String, ArgElement> inArgExprMap = new ConcurrentHashMap<String, ArgElement>();

    /**
     * 调用flow的out参数 Expression表
     */
    private Map<String, ArgElement> outArgExprMap = new ConcurrentHashMap<String, ArgElement>();

    public Map<String, ArgElement> getInArgExprMap() {
        return inArgExprMap;
    }

    @Override
    public void setInArgExprMap(Map<String, ArgElement> inArgExprMap) {
        this.inArgExprMap = inArgExprMap;
    }

    public void setOutArgExprMap(Map<String, ArgElement> outArgExprMap) {
        this.outArgExprMap = outArgExprMap;
    }

    public FlowMission(DomainPanel domainPanel, String flowName,
            Map<String, String> mapping) {
        this.domainPanel = domainPanel;
        // The path is normalised once here, so getFlowName, the DataTransform, the resource lookup
        // and the history all see the forward-slash form.
        this.flowName = correctBackSlash(flowName);
        this.mapping = mapping;
    }

    @Override
    public boolean canExecuteDuringExit() {
        return forExit;
    }

    @Override
    public void execute(final Callback<ProcessResult> callback) {
        final LogicRealmTask currentTask = LogicRealmTask.getCurrent();

        ProcessInstanceFactory pif = Context.getCurrent()
                .get(ProcessInstanceFactory.class);

        try {
            DataView dataView = null;
            if (mapping != null) {
                DataTransform dataTransform = new DataTransform(this.flowName, domainPanel.getUIPath(), mapping);
                // The new view layers this flow's transform over the current task's DataView,
                // using the flow's DataNameCollection.
                DataView sourceDv = currentTask.get(DataView.class);

                DataNameCollection dnc = (Context.getCurrent()
                        .get(ResourceDocumentTable.class)).getDocument(flowName, DataNameCollection.class);

                dataView = new DataView(dnc, dataTransform, sourceDv);
            }

            ProcessInstanceThreadSegment pits = pif.pitsByGettingPIT(currentTask.getRealm(), flowName);
            if (dataView != null) {
                pits.getCoreTask().set(DataView.class, dataView);
            }
            // putArg skips this argument when requisiteId is null.
            putArg("_compositeId_", requisiteId);

            if (inArgExprMap != null) {
                IExpressionEngine ee = 
                        Context.getCurrent().get(IExpressionEngine.class);

                for (Map.Entry<String, ArgElement> argElement : inArgExprMap.entrySet()) {
                    ArgElement element = argElement.getValue();
                    String key = element.getName();
                    String value = element.getContent();
                    try {
                        Object result = ee.evaluate(value);
                        if ("id".equals(result)) {
                            // The literal "id" becomes requisiteId, or else greedyControllerId;
                            // with both null, the argument is dropped.
                            result = requisiteId == null ? greedyControllerId : requisiteId;
                        }
                        putArg(key, result);
                    } catch (Exception e) {
                        // An evaluation error is reported and execute returns, so the flow never
                        // starts and no history entry is written; arguments already put stay in
                        // inArgMap.
                        callback.handleException(e);
                        return;
                    }
                }
            }
            ProcessInstance pi = Context.getCurrent().get(ProcessInstance.class);
            pi.getExecuteHistory().addEntry(domainPanel.getUIPath(), "", "", flowName);
            // Wraps the caller's callback so that the segment reports its exceptions through it.
            IExceptionHandler exHandler = new IExceptionHandler() {
                @Override
                public void handleException(Throwable t) {
                    callback.handleException(t);
                }
            };
            pits.start(inArgMap, new Callback<ProcessResult>(exHandler) {
                @Override
                public void call(ProcessResult result) {
                    if (result.getThrowable() != null) {
                        callback.handleException(result.getThrowable());
                        return;
                    }
                    // A result with no end name ends the content task of the current task's
                    // BusyPhase instead of calling back, and skips the out-arguments and the
                    // mapping finish.
                    if (result.getEnd() == null) {
                        LogicRealmTask.getCurrent().get(BusyPhase.class)
                                .getContentTask().end();
                        return;
                    }
                    Map<String, Object> outArgMap = result.getOutArgMap();
                    // Each out entry with non-empty content has the flow's out value under the
                    // entry key assigned to that expression; the first failure is reported and
                    // stops the rest, including callback.call.
                    if (outArgExprMap != null && outArgMap != null) {
                        for (Map.Entry<String, ArgElement> entry : outArgExprMap.entrySet()) {
                            String key = entry.getKey();
                            ArgElement ae = entry.getValue();
                            try {
                                if (ae.getContent() != null && ae.getContent().length() != 0) {
                                    String content = ae.getContent();
                                    IExpressionEngine ee = 
                                            Context.getCurrent().get(IExpressionEngine.class);
                                    ee.assign(content, outArgMap.get(key));
                                }
                            } catch (Exception e) {
                                callback.handleException(e);
                                return;
                            }
                        }
                    }
                    try {
                        // Completes the mapping with the task captured when execute started, after
                        // all out values are written.
                        MappingUtil.finishDataMapping(mapping, currentTask);
                    } catch (Exception e) {
                        callback.handleException(e);
                        return;
                    }

                    // Reached only with no throwable and a non-null end.
                    callback.call(result);
                }
            });
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Setup failures are both logged and passed to the caller's callback.
            callback.handleException(e);
        }
    }

    /**
     * Marks the mission as allowed during exit and returns it for chaining, as in new
     * FlowMission(...).forExit().
     */
    public FlowMission forExit() {
        this.forExit = true;
        return this;
    }

    @Override
    public DomainPanel getDomainPanel() {
        return domainPanel;
    }

    public String getFlowName() {
        return flowName;
    }

    /**
     * Returns the live map, so callers can read or add arguments directly.
     */
    public Map<String, Object> getInArgMap() {
        return inArgMap;
    }

    @Override
    public String getRequisiteFocusId() {
        return (requisiteId == null) ? null : requisiteId;
    }

    @Override
    public IMission putArg(String argKey, Object argValue) {
        // ConcurrentHashMap rejects nulls, so null keys or values are ignored.
        if (argKey != null && argValue != null) {
            inArgMap.put(argKey, argValue);
        }
        return this;
    }

    @Override
    public void setRequisiteFocusId(String id) {
        this.requisiteId = id;
    }

    @Override
    public void setGreedyControllerId(String greedyControllerId) {
        this.greedyControllerId = greedyControllerId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        }
        // Only a MissionTaskPack can equal this mission. Its event must be exactly this class,
        // with the same requisite focus id (both null counts as equal) and the same caption.
        // Another FlowMission, even an identical one, is equal only if it is this same instance.
        if (obj instanceof MissionTaskPack) {
            MissionTaskPack task = (MissionTaskPack) obj;
            if (this.getClass() != task.getEvent().getClass()) {
                return false;
            }
            IMission mission = task.getEvent();
            // Throws NullPointerException if the caption is null.
            if ((requisiteId == null ? mission.getRequisiteFocusId() == null
                    : requisiteId.equals(mission.getRequisiteFocusId()))
                    && getCaption().equals(mission.getCaption())) {
                return true;
            }
        }
        return false;
    }

}
