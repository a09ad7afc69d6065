/*
 * Runs a named flow for a panel and, when the flow stops at an end listed in flowEnd, queues an
 * EndMission for that panel. execute builds an optional DataView from the mapping and obtains a
 * thread segment for the flow. It fills inArgMap from the requisite id and the evaluated
 * in-argument expressions, records the call in the execute history and starts the segment. The
 * completion callback writes out-arguments back through the expression engine, finishes the data
 * mapping and then looks up the result's end name. Success is signalled by queuing the EndMission,
 * not through the caller's callback.call.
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
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowEndMission extends IMission.STUB {
    private static final Log logger = LogFactory.getLog(FlowEndMission.class);

    /**
     * Panel whose UI path keys the data transform and the history entry, and which receives the
     * follow-up EndMission.
     */
    private DomainPanel domainPanel;

    /**
     * End type handed unchanged to the EndMission queued after the flow.
     */
    private String endType;

    private String flowName;

    private String requisiteId;

    /**
     * Fallback id for an in-argument that evaluates to "id" when no requisite focus id is set.
     */
    private String greedyControllerId;

    /**
     * Maps a flow end name from ProcessResult.getEnd() to the value given to the EndMission; ends
     * missing here produce no follow-up.
     */
    private Map<String, String> flowEnd;

    /**
     * Data mapping between panel and flow; when null, no DataView is attached to the flow.
     */
    private Map<String, String> mapping;

    /**
     * Arguments passed to the flow; putArg adds to it, so values put before execute travel with
     * the evaluated ones.
     */
    private Map<String, Object> inArgMap = new ConcurrentHashMap<String, Object>();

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
        // Replaces the STUB no-op; a null map makes execute skip in-argument evaluation.
        this.inArgExprMap = inArgExprMap;
    }

    /**
     * A null map makes the completion callback skip out-argument assignment.
     */
    public void setOutArgExprMap(Map<String, ArgElement> outArgExprMap) {
        this.outArgExprMap = outArgExprMap;
    }

    public FlowEndMission(DomainPanel domainPanel, String flowName,
                          Map<String, String> flowEnd, String ednType, Map<String, String> mapping) {
        this.domainPanel = domainPanel;
        this.endType = ednType;
        this.flowName = flowName;
        this.flowEnd = flowEnd;
        this.mapping = mapping;
    }

    @Override
    public boolean canExecuteDuringExit() {
        // This mission is never allowed to run while the panel is exiting.
        return false;
    }

    @Override
    public void execute(final Callback<ProcessResult> callback) {
        // Captured here so that the completion callback, which may run later, finishes the data
        // mapping against the task that started the flow.
        final LogicRealmTask currentTask = LogicRealmTask.getCurrent();

        ProcessInstanceFactory pif = Context.getCurrent()
                .get(ProcessInstanceFactory.class);

        try {
            DataView dataView = null;
            if (mapping != null) {
                // The new view layers the transform for this flow and panel path over the current
                // task's DataView, using the flow's DataNameCollection from the resource table.
                DataTransform dataTransform = new DataTransform(this.flowName, domainPanel.getUIPath(), mapping);
                DataView sourceDv = currentTask.get(DataView.class);
                DataNameCollection dnc = (Context.getCurrent()
                        .get(ResourceDocumentTable.class)).getDocument(flowName, DataNameCollection.class);
                dataView = new DataView(dnc, dataTransform, sourceDv);
            }

            ProcessInstanceThreadSegment pits = pif.pitsByGettingPIT(currentTask.getRealm(), flowName);
            if (dataView != null) {
                // Attaching the view to the segment's core task lets the flow read and write panel
                // data through the mapping.
                pits.getCoreTask().set(DataView.class, dataView);
            }
            // putArg drops null values, so with no requisite id the flow gets no _compositeId_
            // argument.
            putArg("_compositeId_", requisiteId);

            if (inArgExprMap != null) {
                IExpressionEngine ee = 
                        Context.getCurrent().get(IExpressionEngine.class);

                for (Map.Entry<String, ArgElement> argElement : inArgExprMap.entrySet()) {
                    ArgElement element = argElement.getValue();
                    // The argument name comes from the element itself, not from the map key.
                    String key = element.getName();
                    String value = element.getContent();
                    Object result = ee.evaluate(value);
                    // An expression that evaluates to the literal "id" is replaced by a focus id:
                    // with requisiteId null and greedyControllerId "c1" the argument becomes "c1";
                    // if both are null, putArg drops it.
                    if ("id".equals(result)) {
                        result = requisiteId == null ? greedyControllerId : requisiteId;
                    }
                    // Likewise, the literal "uiPath" is replaced by the panel's UI path.
                    if ("uiPath".equals(result)) {
                        result = domainPanel.getUIPath();
                    }
                    putArg(key, result);
                }
            }

            ProcessInstance pi = Context.getCurrent().get(ProcessInstance.class);
            // The history entry is written before start, so it exists even when the flow later
            // fails.
            pi.getExecuteHistory().addEntry(domainPanel.getUIPath(), "", "", flowName);
            pits.start(inArgMap, new Callback<ProcessResult>(callback) {
                @Override
                public void call(ProcessResult result) {
                    // A flow failure goes straight to the caller's handler and skips the
                    // out-arguments, the mapping finish and the follow-up end.
                    if (result.getThrowable() != null) {
                        callback.handleException(result.getThrowable());
                        return;
                    }
                    Map<String, Object> outArgMap = result.getOutArgMap();
                    // For each out entry with non-empty content, the flow's out value under the
                    // entry key is assigned to that expression; the first failure stops the loop
                    // and is reported without finishing the mapping.
                    if (outArgExprMap != null && outArgMap != null) {
                        for (Map.Entry<String, ArgElement> entry : outArgExprMap.entrySet()) {
                            String key = entry.getKey();
                            ArgElement ae = entry.getValue();
                            try {
                                if (ae.getContent() != null && ae.getContent().length() != 0) {
                                    IExpressionEngine ee = 
                                            Context.getCurrent().get(IExpressionEngine.class);
                                    ee.assign(ae.getContent(), outArgMap.get(key));
                                }
                            } catch (Exception e) {
                                callback.handleException(e);
                                return;
                            }
                        }
                    }
                    try {
                        // Runs only after every out-argument is assigned, with the possibly null
                        // mapping and the task captured at start.
                        MappingUtil.finishDataMapping(mapping, currentTask);
                    } catch (Exception e) {
                        callback.handleException(e);
                        return;
                    }
                    // An end not listed in flowEnd finishes quietly; a listed one queues an
                    // EndMission under ALWAYS.
                    if (flowEnd.containsKey(result.getEnd())) {
                        EndMission end = new EndMission(domainPanel, flowEnd.get(result.getEnd()), endType);
                        domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, end), QueueType.ALWAYS);
                    }
                }
            });
        } catch (Exception e) {
            // Setup failures before the flow starts are logged and reported to the current task's
            // BusyPhase rather than to the callback.
            logger.error(e.getMessage(), e);
            currentTask.get(BusyPhase.class).fail(e);
        }
    }

    @Override
    public DomainPanel getDomainPanel() {
        return domainPanel;
    }

    @Override
    public String getRequisiteFocusId() {
        return (requisiteId == null) ? null : requisiteId;
    }

    @Override
    public IMission putArg(String argKey, Object argValue) {
        // Null keys and values are skipped because ConcurrentHashMap rejects nulls.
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
    public void setGreedyControllerId(String id) {
        this.greedyControllerId = id;
    }

}
