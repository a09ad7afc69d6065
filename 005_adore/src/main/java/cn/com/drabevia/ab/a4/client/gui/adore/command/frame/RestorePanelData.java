/*
 * Rebuilds a saved screen from a JSON description, which may arrive Base64-encoded, and opens it
 * under an existing panel whose target id matches parentPanelTarget. First, handleUIDataMap walks
 * the component tree and changes it in place. It removes event declarations, attaches flow
 * bindings, disables most components, clears values for listed ade codes and applies boolean
 * attribute overrides. handleCompositeSize can then normalise offsets and sizes. A task in a new
 * thread of the found panel's process instance opens the panel, and the calling thread blocks on a
 * latch until that task ends.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.IUIEventConstants;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.util.SelectUtil;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.commons.util.codec.Base64Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 还原指定画面的组件数据
 */
public class RestorePanelData implements ICommandHandler {

    /**
     * Every validation failure calls callback.handleException and returns. callback.call with a
     * success result happens only after a matching parent panel is found and the open task has
     * finished without a recorded error.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
        String frameJson = null;
        String target = null;
        String ppTarget = null;
        List<String> eventBinding = null;
        List<String> exceptAdeList = null;
        boolean showButton  =  false;
        // The empty list is replaced at the getParameter call below, which may return null, so
        // every later use of attrConfig checks for null first.
        List<List<String>> attrConfig = new ArrayList<>();
        String isHandleSize = null;
        Map<String, Object> targetArgMap = null;
        try {
            frameJson = command.stringParameter("frameJson");
            target = command.stringParameter("targetId");
            ppTarget = command.stringParameter("parentPanelTarget");
            eventBinding = (List<String>) command.getParameter("eventBinding");
            exceptAdeList = (List<String>) command.getParameter("exceptAdeList");
            // The result is false only when the parameter is the String "false". A missing
            // parameter, a Boolean false, or any other value all yield true.
            showButton = !("false".equals(command.getParameter("showButton")));
            attrConfig = (List<List<String>>) command.getParameter("attrConfig");
            isHandleSize = (String) command.getParameter("isHandleSize");
            targetArgMap = (Map<String, Object>) command.getParameter("targetArgMap");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // ppTarget must be non-null here. An empty ppTarget still passes this check and is handled
        // by the search below.
        if (frameJson == null || target == null || ppTarget == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        // Text that passes Base64Util's check is decoded from its UTF-8 bytes. Any other text is
        // parsed as given.
        if (Base64Util.isArrayByteBase64(frameJson.getBytes("UTF-8"))) {
            frameJson = new String(Base64Util.decodeBase64(frameJson.getBytes("UTF-8")), "UTF-8");
        }
        // Each entry must be [featureName, attribute, value] with non-empty first three elements.
        // An entry with more than three elements is rejected.
        if (attrConfig != null && !attrConfig.isEmpty()) {
            for (int i = 0; i < attrConfig.size(); i++) {
                if (attrConfig.get(i).get(0) == null || "".equals(attrConfig.get(i).get(0))) {
                    callback.handleException(new NullPointerException("参数不完整"));
                    return;
                }
                if (attrConfig.get(i).get(1) == null || "".equals(attrConfig.get(i).get(1))) {
                    callback.handleException(new NullPointerException("参数不完整"));
                    return;
                }
                if (attrConfig.get(i).get(2) == null || "".equals(attrConfig.get(i).get(2))) {
                    callback.handleException(new NullPointerException("参数不完整"));
                    return;
                }
                if (attrConfig.get(i).size() > 3) {
                    callback.handleException(new NullPointerException("参数超过范围"));
                    return;
                }
            }
        }
        // The frame JSON must be an object with title, uiPath, uiData (the root component map with
        // nested "children" lists) and laneData.
        Map<String, Object> map = (Map<String, Object>) JSONData.fromString(frameJson).loadObject();
        final String title = (String) map.get("title");
        final String uiPath = (String) map.get("uiPath");
        final String _target = target;
        final Map<String, Object> dataMap = (Map<String, Object>) map.get("uiData");
        final List<Object> laneList = (List<Object>) map.get("laneData");
        // 处理组件数据：移除行为声明、绑定事件、设置只读组件
        List<String> cacheList = new ArrayList<>();
        // These lists are built once per command and passed through the whole recursion, so the
        // reflection in getMethodNameList runs only once.
        List<String> methodNameList = getMethodNameList();
        List<String> enableComponent = getEnableComponent();
        // dataMap is mutated in place, and cacheList fills with the values cleared from excepted
        // components. Both are used after the panel opens.
        handleUIDataMap(dataMap, eventBinding, exceptAdeList, methodNameList, enableComponent, cacheList, showButton, attrConfig);
        // 调整卡片偏移与尺寸
        if (isHandleSize != null && "true".equals(isHandleSize)) {
            handleCompositeSize(dataMap);
        }
        final Map<String, Object> _targetArgMap = targetArgMap;
        // DataView and Domain are looked up here on the calling thread and handed to the task. The
        // task runs in another realm.
        final DataView dataView = LogicRealmTask.getCurrent().get(DataView.class);
        final Domain domain = Context.getCurrent().get(Domain.class);
        final List<DomainPanel> domainPanelList = domain.getDomainPanelList();
        // The active panel becomes the parent of the opened panel. existedPanel only supplies the
        // process instance and source task.
        final DomainPanel parentDomainPanel = domain.getActiveDomainPanel();
        DomainPanel existedPanel = null;
        // 尝试查找勾连的画面
        do {
            if (ppTarget == null || ppTarget.length() <= 0) {
                break;
            }
            for (final DomainPanel panel : domainPanelList) {
                if (ppTarget.equals(panel.getTargetId())) {
                    existedPanel = panel;
                    break;
                }
            }
        } while (false);
        if (existedPanel != null) {
            // The new thread's realm takes the found panel's source task, so the restored panel
            // runs inside that panel's process instance.
            final ProcessInstance currentPI = existedPanel.getTask().getRealm().get(ProcessInstanceThread.class).getProcessInstance();
            final ProcessInstanceThread newPIT = currentPI.openThread();
            final LogicRealm newLogicRealm = newPIT.getLogicRealm();
            newLogicRealm.setSourceTask(existedPanel.getTask().getRealm().getSourceTask());
            // openError is a one-slot array so the anonymous classes can record a failure that
            // this thread reads after await returns.
            final CountDownLatch openPanelLatch = new CountDownLatch(1);
            final Throwable[] openError = new Throwable[1];
            LogicRealmTask newTask = new LogicRealmTask(newLogicRealm, "FrameDataRestore", new Runnable() {
                @Override
                public void run() {
                    try {
                        domain.openDomainPanel(parentDomainPanel, uiPath, dataView, title, _target, _targetArgMap, dataMap, laneList,
                                new Callback<CommandResult>(new IExceptionHandler() {
                                    @Override
                                    public void handleException(Throwable throwable) {
                                        // A failure passed to this handler is only stored. The
                                        // waiting thread reports it through the command's
                                        // callback.
                                        openError[0] = throwable;
                                    }
                                }) {
                                    @Override
                                    public void call(CommandResult result) {
                                        // A successful open goes to Callback.DEFAULT. The
                                        // command's callback is answered only after the latch is
                                        // released.
                                        Callback.DEFAULT.call(result);
                                    }
                                });
                    } catch (RuntimeException e) {
                        openError[0] = e;
                        // The error is recorded first so the waiting thread can report it, then
                        // rethrown so the task itself also fails.
                        throw e;
                    } finally {
                        // countDown in finally releases the waiting thread whether openDomainPanel
                        // returns or throws, so await cannot hang on a thrown exception.
                        openPanelLatch.countDown();
                    }
                }
            });
            newTask.schedule();
            try {
                // If interrupted, the flag is restored and the interruption is reported instead of
                // a success result.
                openPanelLatch.await();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                callback.handleException(ie);
                return;
            }
            if (openError[0] != null) {
                callback.handleException(openError[0]);
                return;
            }
            // A cheap substring test on the raw JSON runs before the tree walk. findTabFolderId
            // then checks featureName and the key on each node.
            if (frameJson.contains("TabFolder") && frameJson.contains("invisibleItemList")) {
                Map uIData = (Map) map.get("uiData");
                List<Map> childrenData = (List<Map>) uIData.get("children");
                List<String> targetIds = new ArrayList<>();
                findTabFolderId(childrenData, targetIds);
                if (!targetIds.isEmpty()) {
                    for (final String targetId : targetIds) {
                        // The last entry of domainPanelList is taken as the panel holding these
                        // TabFolders. It is read after the open task finished.
                        final DomainPanel currentDP = domainPanelList.get(domainPanelList.size() - 1);
                        // The refresh is queued on the display thread and not awaited, so success
                        // may be reported before it runs.
                        AdoreDisplay.getCurrent().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                currentDP.findControllerById(targetId).getView().refresh("invisibleItemList");
                            }
                        });
                    }
                }
            }
            CommandResult cr = new CommandResult("success");
            // The values are listed in the order handleUIDataMap visits nodes, which is children
            // before their parent.
            cr.addMore("adeVlaues", cacheList);
            callback.call(cr);
        } else {
            // This branch is reached both when ppTarget is empty and when no panel has that target
            // id.
            callback.handleException(new Exception(new StringBuilder().append("待嵌画面ID:").append(ppTarget).append("不存在").toString()));
        }
    }

    /**
     * 递归收集设置了invisibleItemList的TabFolder的id
     */
    @SuppressWarnings("unchecked")
    private void findTabFolderId(List<Map> childrenData, List<String> targetIds) {
        // Depth-first: a TabFolder's id is added before the ids of any TabFolders nested inside
        // it. Null or empty children lists end the recursion.
        for (Map map : childrenData) {
            if ("TabFolder".equals(map.get("featureName")) && map.get("invisibleItemList") != null) {
                targetIds.add((String) map.get("id"));
            }
            if (map.get("children") != null) {
                List<Map> nextChildrenData = (List<Map>) map.get("children");
                if (!nextChildrenData.isEmpty()) {
                    findTabFolderId(nextChildrenData, targetIds);
                }
            }
        }
    }

    /**
     * Starts from "text". Text components pass through PictureUtil.getValue and Combo components
     * through SelectUtil.getPrefix. Other components return the text unchanged, which may be null.
     */
    private String getValue(Map<String, Object> uiDataMap) {
        String value = (String) uiDataMap.get("text");
        String featureName = (String) uiDataMap.get("featureName");
        if ("Text".equals(featureName)) {
            value = PictureUtil.getValue(uiDataMap, value);
        } else if ("Combo".equals(featureName)) {
            value = SelectUtil.getPrefix(uiDataMap, value);
        }
        return value;
    }

    /**
     * Children are handled before the node itself. attrConfig is applied last, so an entry naming
     * "enable" or "visible" overrides the values set above.
     */
    @SuppressWarnings("unchecked")
    private void handleUIDataMap(Map<String, Object> uiDataMap, List<String> eventBinding, List<String> exceptAdeList, List<String> methodNameList, List<String> enableComponent, List<String> cacheList, boolean showButton, List<List<String>> attrConfig) {
        List<Map> childrenList = (List<Map>) uiDataMap.get("children");
        if (childrenList != null && childrenList.size() > 0) {
            for (Map child : childrenList) {
                handleUIDataMap(child, eventBinding, exceptAdeList, methodNameList, enableComponent, cacheList, showButton, attrConfig);
            }
        }
        //移除行为声明
        for (String methodName : methodNameList) {
            // A removed OnClose is replaced by an EndValue that closes. The continue skips the
            // binding loop for that one iteration only.
            if (uiDataMap.containsKey(methodName)) {
                uiDataMap.remove(methodName);
                if ("OnClose".equals(methodName)) {
                    EndValue ev = new EndValue(null, "Close");
                    uiDataMap.put("OnClose", ev);
                    continue;
                }
            }
            // The binding loop runs inside the method-name loop. Matching bindings are put again
            // on each iteration, and the last put replaces the earlier ones.
            if (eventBinding != null) {
                for (int i = 0; i < eventBinding.size(); i++) {
                    // Format is "id|event|path". Id and event are trimmed, the path is not. For
                    // example, "btn1 | OnClick |flow/a" puts key "OnClick" on component btn1 with
                    // path "flow/a".
                    String[] arr = eventBinding.get(i).split("\\|");
                    // Each node reached while eventBinding is non-null needs an "id", since equals
                    // is called on it.
                    if (uiDataMap.get("id").equals(arr[0].trim())) {
                        FlowValue fv = new FlowValue();
                        fv.setPath(arr[2]);
                        uiDataMap.put(arr[1].trim(), fv);
                    }
                }
            }
        }
        //设置只读组件
        boolean enabled = false;
        // For a listed ade, the display value moves to cacheList and "expectation", the text is
        // emptied and "requisite" is turned off.
        if (uiDataMap.containsKey("ade") && exceptAdeList != null && exceptAdeList.contains(uiDataMap.get("ade"))) {
            String value = getValue(uiDataMap);
            cacheList.add(value);
            uiDataMap.put("text", "");
            uiDataMap.put("expectation", value);
            uiDataMap.put("requisite", false);
            enabled = true;
        }
        for (String ec : enableComponent) {
            // Each node needs a non-null featureName here and in the checks below.
            if (uiDataMap.get("featureName").equals(ec)) {
                enabled = true;
            }
        }
        //设置按钮是否显示
        if (showButton != true && uiDataMap.get("featureName").equals("Button")) {
            uiDataMap.put("visible", showButton);
        }
        uiDataMap.put("enable", enabled);
        // 处理自定义组件属性，目前只支持属性为布尔类型
        if (attrConfig != null && !attrConfig.isEmpty()) {
            for (int i = 0; i < attrConfig.size(); i++) {
                // tips=true on a component whose password flag is unset and whose name lacks 密码
                // copies its text into help_tooltip. Otherwise the attribute gets a boolean: for
                // example, ["Text","readOnly","yes"] sets readOnly to false.
                if (uiDataMap.get("featureName").equals(attrConfig.get(i).get(0))) {
                    // 非密码组件开启tips时，以组件文本作为提示
                    if ("tips".equals(attrConfig.get(i).get(1)) && "true".equals(attrConfig.get(i).get(2)) && (uiDataMap.get("password") == null || !((boolean) uiDataMap.get("password")))
                            && (uiDataMap.get("name") == null || !uiDataMap.get("name").toString().contains("密码"))) {
                        uiDataMap.put("help_tooltip", uiDataMap.get("text"));
                    } else {
                        uiDataMap.put(attrConfig.get(i).get(1), "true".equals(attrConfig.get(i).get(2)));
                    }
                }
            }
        }
    }

    // 获取组件方法
    private List<String> getMethodNameList() throws IllegalArgumentException, IllegalAccessException {
        // Collects the value of every field declared on IUIEventConstants, read by reflection and
        // cast to String. Null values are skipped.
        List<String> list = new ArrayList<>();
        Field fields[] = IUIEventConstants.class.getDeclaredFields();
        for (Field f : fields) {
            String value = (String) f.get(IUIEventConstants.class);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    // 获取可用组件
    private List<String> getEnableComponent() {
        // Components of these featureNames stay enabled even when their ade is not excepted.
        List<String> list = new ArrayList<>();
        list.add("TabFolder");
        list.add("Group");
        list.add("Composite");
        list.add("BookComposite");
        list.add("Label");
        list.add("Button");
        list.add("BookPage");
        list.add("Tree");
        return list;
    }

    // 统一卡片偏移与尺寸
    @SuppressWarnings("unchecked")
    private void handleCompositeSize(Map<String, Object> uiDataMap) {
        // Recurses into every child. A node with "constraints" must also carry "size", or toString
        // fails on null.
        Map<String, Object> tmpUIDataMap = null;
        Map<String, Object> constaraintsMap = (Map<String, Object>) uiDataMap.get("constraints");
        if (constaraintsMap != null) {
            constaraintsMap.put("offset", "0,0,0");
            constaraintsMap.put("size", handleSize(constaraintsMap.get("size").toString()));
        }
        if (uiDataMap.get("children") != null) {
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) uiDataMap.get("children");
            for (int i = 0; i < mapList.size(); i++) {
                tmpUIDataMap = mapList.get(i);
                handleCompositeSize(tmpUIDataMap);
            }
        }
    }

    /**
     * Each of the first three comma-separated integers becomes 6 if at most 6, else 12, and any
     * further parts are dropped. For example, "4,8,6" gives "6,12,6", and "7,0,13" gives
     * "12,6,12".
     */
    private String handleSize(String sizeStr) {
        String[] sizeArr = sizeStr.split(",");
        StringBuilder result = new StringBuilder();
        if (Integer.parseInt(sizeArr[0]) <= 6) {
            result.append("6");
        } else {
            result.append("12");
        }
        if (Integer.parseInt(sizeArr[1]) <= 6) {
            result.append(",");
            result.append("6");
        } else {
            result.append(",");
            result.append("12");
        }
        if (Integer.parseInt(sizeArr[2]) <= 6) {
            result.append(",");
            result.append("6");
        } else {
            result.append(",");
            result.append("12");
        }
        return result.toString();
    }
}
