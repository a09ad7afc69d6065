/*
 * Opens a nested trade from a command and reports the outcome through the origin callback. If the
 * trade cannot be opened in the requested target, it either brings an existing domain forward or
 * shows an info box, and still reports success. Otherwise it builds a child Domain under the
 * current Domain, copies import data and TAD variables into it, and starts it with the parent's
 * panels disabled. When the child ends, or exits with ExitTradeException, finish copies exported
 * values back to the parent, completes the data mapping, re-enables the panels and passes a result
 * that holds the end value and any error message.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataTransform;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncOpenTrade implements ICommandHandler {

    @Override
    public void handleCommand(Command command, final Callback<CommandResult> originCallback) throws Exception {
        final String path = command.stringParameter("path");
        Context context = null;
        String target = command.stringParameter("target");
        final Domain parentDomain = Context.getCurrent().get(Domain.class);
        if (target != null) {
            target = target.trim();
        }
        // Only a target other than "window" looks for a domain that is already alive for the path;
        // a "window" target leaves context null for canOpenTrade.
        if (!"window".equals(target)) {
            context = DomainUtils.hasAliveDomain(path);
            
        }
        // If the trade cannot be opened here, the command still ends with success and no new
        // domain is made: either openActiveDomain brings an existing domain forward, or an info
        // box says the trade is already open in the multi-trade container.
        if (!DomainUtils.canOpenTrade(context,target,path,parentDomain.getHost())) {
            if(!DomainUtils.openActiveDomain(context,path)) {
                // Both the normal and the exception path of the box callback report success, so
                // the origin callback fires once however the box is closed.
                final Callback<Integer> dialogCallback = new Callback<Integer>(new IExceptionHandler() {
                    
                    @Override
                    public void handleException(Throwable t) {
                        originCallback.call(new CommandResult("success"));
                        
                    }
                }) {
                    
                    @Override
                    public void call(Integer t) {
                        originCallback.call(new CommandResult("success"));
                    }
                };
                // syncExec runs the box on the display thread and waits for that runnable to
                // finish before the method returns.
                AdoreDisplay.getCurrent().syncExec(new Runnable() {
                    
                    @Override
                    public void run() {
                        String tradeName = "";
                        // The trade name is the last path segment cut at its first dot, e.g.
                        // "a/b/Foo.tr" gives "Foo"; a null path leaves the brackets empty.
                        if (path != null) {
                            String[] parts = path.split("/");
                            tradeName = parts[parts.length - 1].split("\\.")[0];
                        }
                        PanelMessageBox.openBox(null, 1207959552, "info", "交易[" + tradeName + "]已经在多交易容器中打开", null, dialogCallback);
                    }
                });
                return;
            } else {
                originCallback.call(new CommandResult("success"));
                return;
            }
        }
        final String title = command.stringParameter("title");
        final Map<String, String> importMappingObj = (Map<String, String>) command.getParameter("importMapping");
        Map<String, Object> targetArgMap = (Map<String, Object>) command.getParameter("targetArgMap");
        final Map<String, String> exportMapping = (Map<String, String>) command
                .getParameter("exportMapping");
        Map<String, String> tadMapping = (Map<String, String>) command.getParameter("tadMapping");
        
        final LogicRealmTask currentTask = LogicRealmTask.getCurrent();
        // A missing target takes the parent's target; a given target must be in the parent's panel
        // composite factory registry, otherwise the command fails through the callback before
        // anything is created.
        if (target == null) {
            target = parentDomain.getTarget();
        } else {
            if (parentDomain.getPanelCompositeFactoryRegistry().get(target) == null) {
                originCallback
                        .handleException(new Exception("交易" + path + "传入targetId不存在:" + target));
                return;
            }
        }
        //判断importMapping类型
        Map<String, String> importMapping = null;
        String sourcePath = null;
        // The import mapping may arrive as a two-element list: element 0 is a source path passed
        // to the DataTransform and element 1 is the real mapping.
        if(importMappingObj instanceof ArrayList) {
            sourcePath = (String) ((ArrayList) importMappingObj).get(0);
            importMapping = (Map<String, String>) ((ArrayList) importMappingObj).get(1);
        } else {
            importMapping = importMappingObj;
        }
        /* 拷贝一份数据布局，防止修改原数据布局 */
        final Map<String, Object> importData = MappingUtil.cloneData(importMapping);
        // The view links the child's data names, read from the path's DataNameCollection, to the
        // caller's DataView; finish uses it to turn child keys into parent keys.
        DataTransform dataTransform = new DataTransform(path,sourcePath,exportMapping);
        DataView sourceDv = currentTask.get(DataView.class);
        DataNameCollection dnc = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(path, DataNameCollection.class);
        final DataView dataView = new DataView(dnc, dataTransform, sourceDv);
        
        final Domain domain = new Domain(parentDomain.getHost(), parentDomain, path);
        domain.setTitle(title);
        domain.configTarget(target, targetArgMap);
        // Window-hosted domains are tracked in the parent's sibling set and removed when their
        // context is disposed.
        if ("window".equals(parentDomain.getTarget()) || "window".equals(target)) {
            parentDomain.getsiblingsDomainSet().add(domain);
            domain.getContext().notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
                @Override
                public void call(Context t) {
                    
                    // A parent that is already disposed is left untouched.
                    if (!parentDomain.isDisposed()) {
                        parentDomain.getsiblingsDomainSet().remove(domain);
                    }
                }
            });
        }
        
        // 用于处理TAD数据的映射 映射格式 “调用方TADVar”:"被调用方TADVar"
        if (tadMapping != null && tadMapping.size()>0){
            DataModel dm = domain.getDataModel();
            dm.getMember("tadVarMap.keep", true);
            DataModel tadVarDM = (DataModel) dm.get("tadVarMap");
            Set<Map.Entry<String, String>> entrys = tadMapping.entrySet();
            // Keys lose their "tadVarMap()." prefix, e.g. "tadVarMap().a" to "tadVarMap().b"
            // copies the parent's variable a into the child's variable b.
            for(Map.Entry<String, String> entry :entrys ){
                String key = entry.getKey().replace("tadVarMap().", "");
                String newKey = entry.getValue().replace("tadVarMap().", "");
                Object oldValue = parentDomain.tadVarMap().get(key);
                tadVarDM.set(newKey, oldValue);
                //将调用方的值映射到被调用方
            }
        }
        
        // Captured before the start so finish re-enables the same panels that are disabled below.
        final List<DomainPanel> currentPanel = parentDomain.getDomainPanelList();
        IExceptionHandler exceptionHandler = new IExceptionHandler() {
            
            @Override
            public void handleException(Throwable t) {
                // Exiting the trade counts as a normal end with a success result; any other error
                // goes straight to the origin callback, skipping export and re-enabling.
                if(t instanceof ExitTradeException) {
                    finish(parentDomain,domain,dataView,exportMapping,new ProcessResult("success"), originCallback, currentPanel, currentTask);
                } else {
                    originCallback.handleException(t);
                }
                
            }
        };
        Callback<ProcessResult> callback = new Callback<ProcessResult>(exceptionHandler) {
            
            @Override
            public void call(final ProcessResult t) {
                finish(parentDomain,domain,dataView,exportMapping,t, originCallback, currentPanel, currentTask);
            }
        };
        // The parent panels are disabled after start is called and stay disabled until finish
        // runs.
        domain.start(importData, callback);
        // 设置当前嵌套交易禁用状态 
        for (DomainPanel panel : currentPanel) {
            panel.setEnabledState(false);
        }
       
        
    }
    
    /**
     * Builds the command result from the child's process result, copies each export key from the
     * child model to the parent model at the key the DataView translates it to, then finishes the
     * mapping.
     */
    private void finish(Domain parentDomain, Domain domain,DataView dataView, Map<String, String> exportMapping,ProcessResult t, Callback<CommandResult> originCallback, List<DomainPanel> currentPanel, LogicRealmTask currentTask) {
        CommandResult result = new CommandResult("success");
        result.addMore("end", t.getEnd());
        if(t.getThrowable() != null) {
            // Only the throwable's message is passed on, under "error".
            result.addMore("error", t.getThrowable().getMessage());
        }
        if (exportMapping != null && !exportMapping.isEmpty()) {
            DataModel parentDataModel = parentDomain.getDataModel();
            DataModel childDataModel = domain.getDataModel();
            for (String key : exportMapping.keySet()) {
                String parentKey = dataView.viewAde(key);
                parentDataModel.set(parentKey, childDataModel.get(key));
            }
        }
        // 导出结束时完成数据映射
        try {
            // If completing the mapping throws, the callback gets the exception instead of the
            // result.
            MappingUtil.finishDataMapping(dataView.getViewMap(), currentTask);
        } catch (Exception e) {
            originCallback.handleException(e);
            return;
        }
        // 设置当前嵌套交易可用状态 
        for (DomainPanel panel : currentPanel) {
            panel.setEnabledState(true);
        }
        originCallback.call(result);
    }
}
