/*
 * Runs one focus change on a domain panel as a chain of logic-realm subtasks: OnChange for the
 * field being left, then OnBlur for it, then OnFocus for the target supplied by the subclass
 * through getFocusTarget. Each phase first returns early on its own preconditions, such as focus
 * staying put, a focus-greedy target or an unsuitable widget kind. It then hooks further subtasks
 * that read or update widgets on the display thread through syncExec, run requisite and data-rule
 * checks, and execute domain-panel missions whose callbacks call fail or abort. The fields
 * isMovingBackward, isBackwardOnBlurEnabled and currentControllerIndexPath carry state from one
 * subtask to the next. The panel's focusing and focused ids are the visible result: the focused id
 * becomes the target when the OnFocus mission succeeds, and a check that blocks the move points
 * the focusing id at the control that blocked it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.focus.BackwardOnBlurComponentInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.RootController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.rule.DataRuleChecker;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.CalendarCombo;
import cn.com.drabevia.adore.widget.DateText;
import cn.com.drabevia.adore.widget.DesktopDateText;
import cn.com.drabevia.adore.widget.DoubleInputText;
import cn.com.drabevia.adore.widget.ExpandableText;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.TextArea;
import cn.com.drabevia.adore.widget.UIErrorShow;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 处理焦点变更的任务包。
 *
 */
public abstract class FocusTaskPack extends TaskPack {
    
    /**
     * 判断是否开启现有埋点功能
     */
	String OpenTracking = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "false");
    
	/**
     * 必输项提示消息的格式字符串。
     * <ul>
     * <li>'{0}' required argument
     * </ul>
     */
    private static final String REQUISITE_MESSAGE_FORMAT = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui", "requisiteMessageFormat", "必输场“{0}”请先行输入");
    
    /**
     * 必输性筛查是否忽略空格。
     */
    private static final boolean REQUISITE_IGNORE_SPACE = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui", "requisiteIgnoreSpace", false);
    
    /**
     * TabFolder的TabItem是否支持独立的必输性筛查。
     * 
     * <p>即是否支持带必输场的TabItem的独立切换。
     * 
     * <ul>
     * <li>TabFolder的属性"independent"为true时支持不受必输性限制的TabItem切换，false时支持简单的TabItem切换
     * <li>未在TabFolder上设置 "independent" 值时，根据 {@code TAB_FOLDER_INDEPENDENT} 的值确定是否进行必输性的筛查
     * </ul>
     */
    private static final boolean TAB_FOLDER_INDEPENDENT = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui", "tabFolderIndependent", true);
    
    /**
     * 向前越过带OnBlur流程的必输场时是否拦截。
     */
    private static final boolean Focus_JUMP_REQUSITE = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui", "focusJumpRequsite", false);

    /**
     * 后退时是否仅对非空字段执行焦点失去。
     */
    private static final boolean BACKWARD_PERFORM_NON_EMPTY_FIELD_BLUR =
            PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui",
                    "backwardPerformNonEmptyFieldBlur", false);
    
    /**
     * When set to false, checkRequisiteBySingle blocks focus from moving on while an earlier
     * control's data map still holds "hasChangedFlag". The default of true skips that test.
     */
    private static final boolean JUMP_CHANGED_FIELD_FLAG =
            PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui","jumpChangedField",true);
    
    /**
     * Format string for the changed-field prompt; {0} is filled with the control's "name" value,
     * or with the part of its id after the last '_'.
     */
    private static final String JUMP_CHANGED_FIELD_MESSAGE_FORMAT=PreferencesServiceFactory.getService().
    		getString("cn.com.drabevia.ab.a4.client.gui","jumpChangedFieldMessageFormat","界面“{0}”发生改变，请依次敲回车触发事件，并且再次提交");
    
    public FocusTaskPack(DomainPanel domainPanel, String name) {
        super(domainPanel, name);
    }
    
    /**
     * Snapshot of isMovingBackward(), taken in performOnBlur. The requisite and ADR steps of
     * OnBlur skip their work when it is true, and it is passed to the OnBlur mission. It is
     * refreshed only when performOnBlur gets past its early returns, so otherwise it keeps the
     * value from the previous run.
     */
    private boolean isMovingBackward = false;
    
    /**
     * Decides, in performOnBlur_CheckBackward, whether a backward move still runs the remaining
     * OnBlur steps. It has an effect only when isMovingBackward is true.
     */
    private boolean isBackwardOnBlurEnabled = false;

    /**
     * Index path of the currently focused controller, recorded by checkRequisite. While it is
     * null, checkRequisiteBySingle returns true before reaching the forward-jump and changed-field
     * tests.
     */
    private List<Integer> currentControllerIndexPath = null;

    /**
     * Gets the ready names for edgeId from the domain panel and builds a DataRuleChecker task for
     * them, then schedules it. Its callback fails the pack on an exception, and aborts it on any
     * end other than "success", including a null end. Before aborting, the callback puts the
     * focused id back to the focusing id, or to the last focused id when there is no focusing id.
     */
    private void checkADR(final String edgeId, boolean isOnBlur) {
        final String focusTarget = getFocusTarget();
        // There is nothing to validate when there is no target, or when the target is a
        // focus-greedy component.
        if (focusTarget == null || getDomainPanel().isFocusGreedyComponent(focusTarget)) {
            return;
        }

        List<String> adeList = getDomainPanel().listReadyADENames(edgeId,
                isOnBlur);
        DataRuleChecker drc = getDomainPanel().getTask().get(DataRuleChecker.class);
        LogicRealmTask checkTask = drc.createCheckTask(adeList, new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                    return;
                }
                String end = t.getEnd();
                if (!"success".equals(end)) {
                    String focusingId = getDomainPanel().getFocusingId();
                    String lastFocusedId = getDomainPanel().getLastFocusedId();
                    if (focusingId != null) {
                        getDomainPanel().setFocusedId(focusingId);
                    } else if (lastFocusedId != null) {
                        getDomainPanel().setFocusedId(lastFocusedId);
                    }
                    abort();
                }
            }
        });
        // The task is scheduled rather than run inline, so its result arrives through the callback
        // above and not as a return value.
        checkTask.schedule();
    }
    
    /**
     * Validates every required control that lies before the target in tree order. It builds the
     * chain of controllers from the target up to the root, without the root itself, and reverses
     * it so the outermost level comes first. At each level it checks the siblings that come before
     * that level's member, and it stops at the first level that blocks. Example: for the chain A
     * (index 2 under root) then B (index 1 under A), it checks root's children 0 and 1 in full,
     * then A's child 0.
     */
    private void checkRequisite(LogicRealmTask focusTask) {
        final String focusTarget = getFocusTarget();
        if (focusTarget == null || getDomainPanel().isFocusGreedyComponent(focusTarget)) {
            return;
        }
        
        IController controller = getDomainPanel().findControllerById(focusTarget);
        if (controller == null) {
            return;
        }

        // Records where focus is now, so that checkRequisiteBySingle can tell whether a required
        // control lies ahead of it.
        String focusedId=getDomainPanel().getFocusedId();
        if(focusedId!=null){
        	currentControllerIndexPath=getControllerIndexPath(getDomainPanel().findControllerById(focusedId));
        }
        List<IController> edgeList = new ArrayList<IController>(2);
        while(true){
            // The null test ends the climb for a controller that has no RootController ancestor.
            if(controller == null || controller instanceof RootController) {
                break;
            }
            edgeList.add(controller);
            controller = controller.getParent();
        }
        // The list is reversed so that earlier, outer controls are checked and prompted before the
        // inner ones.
        Collections.reverse(edgeList);
        
        for (IController edge : edgeList) {
            // Passing false leaves the edge itself unchecked, because focus is about to enter it.
            boolean wantGo = checkRequisiteBySiblingEdge(edge, false);
            if (!wantGo) {
                break;
            }
        }
    }
    
    /**
     * Returns false at the first blocking leaf and true otherwise. The loop covers the siblings
     * before siblingEdge, plus siblingEdge itself when includeItSelf is true. A sibling that has
     * children recurses on its last child with includeItSelf true, so every child of it is
     * covered. Leaves are checked with isOnBlur false. Example: for siblings [X, Y, E] and edge E
     * with includeItSelf false, the limit is 2, so X and Y are checked. If the edge is missing
     * from the list, indexOf gives -1, which yields a limit of -1 (or 0 with includeItSelf), so
     * nothing is checked.
     */
    private boolean checkRequisiteBySiblingEdge(IController siblingEdge, boolean includeItSelf) {
        List<IController> siblingList = siblingEdge.getParent().getChildren();
        int checkIndexLimit = siblingList.indexOf(siblingEdge);
        if (includeItSelf) {
            checkIndexLimit += 1;
        }
        for (int i = 0; i < checkIndexLimit; i++) {
            IController checkingController = siblingList.get(i);
            List<IController> compositeChildren = checkingController.getChildren();
            if (!compositeChildren.isEmpty()) {
                boolean wantGo = checkRequisiteBySiblingEdge(compositeChildren.get(compositeChildren.size() - 1), true);
                if (!wantGo) {
                    return false;
                }
            } else {
                boolean wantGo = checkRequisiteBySingle(checkingController, false);
                if (!wantGo) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Walks up from controller to the nearest ancestor whose view is a TabFolderView. It returns
     * the child directly under that folder, meaning the tab-item level, but only when the folder
     * counts as independent; otherwise it returns null, as it also does on reaching the root
     * first. The "independent" value counts unless its string form equals "false" ignoring case.
     * For example, Boolean.FALSE yields null and "yes" yields the child. When the value is absent,
     * TAB_FOLDER_INDEPENDENT decides.
     */
    private IController getAncestralTabItemController(IController controller) {
        IController child = controller;
        IController parent = controller.getParent();
        while(true) {
            if (parent instanceof RootController) {
                return null;
            }
            if (parent.getView() instanceof TabFolderView) {
                Object independent = parent.getModel().getValue("independent");
                if (independent != null) {
                    boolean flag = "false".equalsIgnoreCase(String.valueOf(independent));
                    return flag ? null : child;
                } else {
                    return TAB_FOLDER_INDEPENDENT ? child : null;
                }
            }
            child = parent;
            parent = parent.getParent();
        }
    }
    
    /**
     * True only when the current controller and the focus target sit in different tab items of the
     * same independent tab folder. Only then may a required control in the other tab be skipped.
     * The tab-item controllers are compared by identity.
     */
    private boolean isSelectedInsideIndependentTabFolder(final IController currentController) {
        IController currentATIC = getAncestralTabItemController(currentController);
        String focusTarget = getFocusTarget();
        IController targetController = focusTarget == null ? null : getDomainPanel().findControllerById(focusTarget);
        if (targetController == null) {
            return false;
        }
        IController targetATIC = getAncestralTabItemController(targetController);
        if (currentATIC == null || targetATIC == null || currentATIC == targetATIC) {
            return false;
        }
        if (currentATIC.getParent() == targetATIC.getParent()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true to let focus move on and false to block it. Disabled controls, invisible
     * controls and controls in another tab of the same independent folder always pass. A required
     * control with empty text is marked as focusing, its name is prompted, and the move is
     * blocked. A filled required control with an OnBlur flow can block a forward move without a
     * prompt. Last comes the changed-field test.
     */
    private boolean checkRequisiteBySingle(IController controller, boolean isOnBlur) {
        UIModel model = controller.getModel();
        if (!TraverseUtils.getEnabled(controller)) {
            return true;
        }
        // The one-element array lets the Runnable hand its result back. syncExec waits for the
        // display thread, so visible[0] is set before it is read.
        final boolean[] visible = new boolean[1];
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                visible[0] = controller.getView().getControl().isVisible();
            }
        });
        if (!visible[0]) {
            return true;
        }
        
        if (isSelectedInsideIndependentTabFolder(controller)) {
            return true;
        }
        // A missing "requisite" value is treated as not required.
        Boolean reqBoolean = (Boolean) model.getValue("requisite");
        boolean requsite = reqBoolean == null ? false : reqBoolean;
        if (requsite) {
            String text = (String) model.getValue("text");
            // Example: text "  " counts as empty only when REQUISITE_IGNORE_SPACE is true;
            // otherwise only null or "" are empty.
            if (text == null || text.length() == 0 || (REQUISITE_IGNORE_SPACE && text.trim().length() == 0)) {
                DomainPanel domainPanel = getDomainPanel();
                String id = controller.getId();
                // The focused id is cleared unless it is this control, so the next performOnBlur
                // returns early at its null test.
                domainPanel.setFocusingId(id);
                if (!id.equals(domainPanel.getFocusedId())) {
                    domainPanel.setFocusedId(null);
                }
                // Fallback name: "panel_amount" gives "amount". An id with no '_' gives the whole
                // id, because lastIndexOf returns -1 and substring(0) is used.
                String name = id.substring(id.lastIndexOf('_') + 1);
                Object nameObj = controller.getModel().getValue("name");
                if (nameObj != null) {
                    name = nameObj.toString();
                }
                // This preference is read on every call, unlike the static ones above. It chooses
                // between an inline prompt beside the control and a message box.
                boolean showRequisiteDialog = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui", "showRequisiteDialog", false);
                if (!showRequisiteDialog) {
                    domainPanel.popupControlPrompt(id, MessageFormat.format(REQUISITE_MESSAGE_FORMAT, name));
                } else {
                    displayRequsiteDialog(MessageFormat.format(REQUISITE_MESSAGE_FORMAT, name));

                }
                return false;
            }
            
            // With no recorded focus path, this returns true, which also skips the changed-field
            // test below.
            if (currentControllerIndexPath == null) {
                return true;
            }
            
            // The blur-time check stops here, so it never applies the forward-jump or
            // changed-field tests.
            if (isOnBlur) {
                return true;
            }
            
            List<Integer> controllerIndexPath = getControllerIndexPath(controller);
            // isForward is true when this control lies after the focused one in tree order,
            // meaning focus would jump past it.
            if (isForward(currentControllerIndexPath, controllerIndexPath) && Focus_JUMP_REQUSITE) {
                Object object = model.getValue("OnBlur");
                if (object != null && (object instanceof FlowValue || object instanceof FlowEndValue)) {
                    DomainPanel domainPanel = getDomainPanel();
                    String id = controller.getId();
                    domainPanel.setFocusingId(id);
                    if (!id.equals(domainPanel.getFocusedId())) {
                        domainPanel.setFocusedId(null);
                    }
                    return false;
                }
            }
        }
		// 判断是否改变内容
		if (!isOnBlur && !JUMP_CHANGED_FIELD_FLAG) {
			// Reached by non-required controls and by required controls that passed. The flag it
			// tests is removed by removeHasChangedFlag once the control's OnBlur mission finishes.
			if (controller.getModel().getDataMap().get("hasChangedFlag") != null) {
				DomainPanel domainPanel = getDomainPanel();
				String id = controller.getId();
				domainPanel.setFocusingId(id);
				if (!id.equals(domainPanel.getFocusedId())) {
					domainPanel.setFocusedId(null);
				}
				String name = id.substring(id.lastIndexOf('_') + 1);
				Object nameObj = controller.getModel().getValue("name");
				if (nameObj != null) {
					name = nameObj.toString();
				}
				domainPanel.popupControlPrompt(id, MessageFormat.format(JUMP_CHANGED_FIELD_MESSAGE_FORMAT, name));
				return false;
			}
		}
        
        return true;
    }
    
    /**
     * Runs on the display thread, and syncExec waits until the box call returns. The box has a
     * single confirm button and no button handler.
     */
    private void displayRequsiteDialog(final String message) {
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                PanelMessageBox.openBox(getDomainPanel(), 0, "info", message, new String[] {"确定"}, null);
            }
        });
    }

    /**
     * 获取聚焦目标。
     * 
     * @return <code>null</code> 无聚焦目标。
     */
    protected abstract String getFocusTarget();

    /**
     * 获取限定的聚焦控件的ID路径。
     * 
     * @return <code>null</code> 无聚焦控件要求。
     */
    @Override
    public String getPremisedFocusId() {
        // By default no focus id is required in advance.
        return null;
    }
    
    /**
     * Tells whether this focus change moves backward. It is read once per OnBlur, into the
     * isMovingBackward field.
     */
    protected abstract boolean isMovingBackward();

    /**
     * Marks that focus was attempted before the phases are hooked.
     */
    @Override
    protected final void performContent() {
        getFlag().setTriedToFocus(true);
        
        performOnChangeOnBlurOnFocus();
    }

    /**
     * Each hook returns the task that the next hook chains on, which puts OnChange before OnBlur
     * and OnBlur before OnFocus. The OnBlur steps therefore run against the focused id that is
     * still in place before OnFocus sets the new one.
     */
    private void performOnChangeOnBlurOnFocus() {
        LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(null);
        
        // OnChange
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnChange();
            }
        }).setName("OnChange");

        // OnBlur
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur();
            }
        }).setName("OnBlur");

        // OnFocus
        sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnFocus();
            }
        }).setName("OnFocus");

    }
    
    /**
     * When the target is already focused, it saves the current text as "beforeChangeText" so that
     * a later departure has a baseline. When focus leaves a text-like control, it compares that
     * baseline with the current text. Example: "12" then "123" differ, and so do null then "5", so
     * the OnChange mission runs. Null then null, or "12" then "12", does nothing.
     */
    private void performOnChange() {
        String focusedId = getDomainPanel().getFocusedId();
        String target = getFocusTarget();
        
        if(focusedId != null && target != null && focusedId.equals(target)) {
            IController targetController = getDomainPanel().findControllerById(target);
            if (targetController != null && isOnChangeEffect(targetController)) {
                UIModel model = targetController.getModel();
                model.setValue("beforeChangeText", model.getValue("text"));
            }
            return; 
        }

        if (focusedId != null) {
            final IController currentFocusedController = getDomainPanel().findControllerById(focusedId);
            if (currentFocusedController == null) {
                return;
            }
            if (!isOnChangeEffect(currentFocusedController)) {
                return;
            }
            if (getDomainPanel().isFocusGreedyComponent(getFocusTarget())){
                return;
            }
            
            UIModel model = currentFocusedController.getModel();
            String beforeChangeText = (String) model.getValue("beforeChangeText");
            String afterChangeText = (String) model.getValue("text");
            if (beforeChangeText == null && afterChangeText == null) {
                return;
            } else if (beforeChangeText != null && afterChangeText != null && beforeChangeText.equals(afterChangeText)) {
                return;
            }
            
            // OnChange_ExecuteMission is hooked as its own subtask of the running OnChange
            // subtask.
            LogicRealmTask onChangeTask = LogicRealmTask.getCurrent();
            LogicRealmTask sub = onChangeTask.startSub(null);
            
            sub.hook(new Runnable() {
                @Override
                public void run() {
                    performOnChange_ExecuteMission(currentFocusedController);
                }
            }).setName("OnChange_ExecuteMission");
        }
    }
    
    /**
     * Only the six text-like widget kinds take part in OnChange. For others, such as Select or
     * Table, no baseline is stored and no OnChange mission runs.
     */
    private boolean isOnChangeEffect(IController controller) {
        Widget widget = controller.getView().getControl();
        if (!(widget instanceof Text)
                && !(widget instanceof DateText)
                && !(widget instanceof DesktopDateText)
                && !(widget instanceof DoubleInputText)
                && !(widget instanceof ExpandableText)
                && !(widget instanceof TextArea)
                ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * A DummyMission result is returned from without execute being called. Otherwise an exception
     * or a throwable in the result fails the pack.
     */
    private void performOnChange_ExecuteMission(final IController curruntFocusedController) {
        IMission changeMission = curruntFocusedController.createDomainPanelMission("OnChange");
        if (changeMission instanceof DummyMission) {
            return;
        }
        changeMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                }
            }
        });
    }
    
    /**
     * Runs the blur of the focused control when focus is leaving it for a target that is not
     * focus-greedy. It snapshots the direction, decides whether a backward blur should proceed,
     * optionally sends a tracking event, and then hooks seven ordered subtasks.
     */
    private void performOnBlur() {
        String focusedId=getDomainPanel().getFocusedId();
        if (focusedId == null) {
            return;
        }
        
        final IController currentFocusedController = getDomainPanel().findControllerById(focusedId);
        if (currentFocusedController == null) {
            return;
        }
        
        // Focus is not moving, so there is nothing to blur.
        if (focusedId.equals(getFocusTarget())) {
            return;
        }
        if (getDomainPanel().isFocusGreedyComponent(getFocusTarget())){
            return;
        }
        
        isMovingBackward = isMovingBackward();
        
        BackwardOnBlurComponentInfo info = getDomainPanel().getBackwardOnBlurComponentInfoMap().get(focusedId);
        
        // 判断后退时，焦点失去是否执行。
        if (info == null && !BACKWARD_PERFORM_NON_EMPTY_FIELD_BLUR) {
            isBackwardOnBlurEnabled = false;
        } else if (BACKWARD_PERFORM_NON_EMPTY_FIELD_BLUR || (info != null && info.getIgnoreWhileNull())) {
            Widget focusWidget = getDomainPanel().findControllerById(focusedId).getView().getControl();
            isBackwardOnBlurEnabled = !isFieldEmpty(focusWidget);
        } else {
            isBackwardOnBlurEnabled = true;
        }
        System.out.println(currentFocusedController.getModel().getValue("name"));
        System.out.println(currentFocusedController.getModel().getFeatureName());
        System.out.println(focusedId);
        
        /**
         * 添加OnBlur类型的埋点
         */
		if (OpenTracking.equals("true")) {
			// Runs only when OpenTracking is exactly "true", a case-sensitive match. Any exception
			// while building or sending the event is printed and swallowed, so tracking cannot
			// stop the blur.
			try {
				DomainPanel panel = currentFocusedController.getDomainPanel();
				JSONObject json = new JSONObject();
				json.put("event_type", "trace_ab_trade_filed");
				json.put("tradeid", Context.getCurrent().get("TradeID"));
				json.put("tradepath", panel.getDomain().getTadPath());
				json.put("abfPath", panel.getUIPath());
				json.put("trancode", panel.getDomain().getDataModel().get("TrackTradeCode"));
				json.put("eleid", focusedId);
				json.put("elename", currentFocusedController.getModel().getValue("name"));
				json.put("eletype", currentFocusedController.getModel().getFeatureName());
				json.put("elecontent", "");
				json.put("elevalidmsg", "");
				json.put("EventType", "OnBlur");
				// A 17-digit local timestamp, from year to millisecond.
				json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
				TrackingManager.getInstance().exec(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Final copy of the id, captured by the OnBlur_CheckADR subtask.
		final String focusIdFinal = focusedId;
        LogicRealmTask onBlurTask = LogicRealmTask.getCurrent();
        LogicRealmTask sub = onBlurTask.startSub(null);

        // 在子任务之间传递控件自身失焦处理返回的错误信息
        final AtomicReference<String> uiError = new AtomicReference<String>();
        // The UI step stores its error in uiError, and the next step reads it. The AtomicReference
        // carries the value between the two subtasks.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur_UIProcess(currentFocusedController, uiError);
            }
        }).setName("OnBlur_UI");

        // A non-null UI error aborts the pack here, before the backward, requisite and mission
        // steps.
        sub = sub.hook(new Runnable() {

            @Override
            public void run() {
                String uiErrorStr=uiError.get();
                performOnBlur_ShowUIError(currentFocusedController, onBlurTask,uiErrorStr);
            }
        }).setName("OnBlur_ShowUIError");
        
        // This step comes after the UI processing and error display, so those two still run on a
        // backward move that is not allowed to blur.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur_CheckBackward(onBlurTask);
            }
            
        }).setName("OnBlur_IgnoreBackward");
        
        // The requisite test at blur runs only when the panel's isCheckRequisite is true.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
               if (getDomainPanel().isCheckRequisite()) {
                  performOnBlur_CheckRequisite(currentFocusedController, onBlurTask);
               }
            }
       }).setName("OnBlur_CheckRequisite");
                
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur_CheckADR(focusIdFinal);
            }
        }).setName("OnBlur_CheckADR");
        
        // A table's OnCellBlur runs before the control's own OnBlur mission.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur_TableCellBlur(currentFocusedController);
            }
        }).setName("OnBlur_TableCellBlur");

        sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnBlur_ExecuteMission(currentFocusedController);
            }
        }).setName("OnBlur_ExecuteMission");
    }

    /**
     * On a backward move no data rule is checked at blur.
     */
    private void performOnBlur_CheckADR(String focusedId) {
        if (isMovingBackward) {
            return;
        }
        
        checkADR(focusedId, true);
    }

    /**
     * OnBlur_IgnoreBackward
     * 
     * <p>后退且未允许后退失焦时，清除当前焦点并结束OnBlur任务，后续OnBlur处理不再执行。
     */
    private void performOnBlur_CheckBackward(LogicRealmTask onBlurTask) {
        if (isMovingBackward && !isBackwardOnBlurEnabled) {
            getDomainPanel().setFocusedId(null);
            onBlurTask.end();
            return;
        }
    }

    /**
     * Skipped on backward moves. Passing true limits the test to visibility, enabled state, tab
     * independence and empty required text. A failure ends onBlurTask, so the ADR, cell-blur and
     * mission steps do not run.
     */
    private void performOnBlur_CheckRequisite(IController curruntFocusedController, final LogicRealmTask onBlurTask) {
        if (isMovingBackward) {
            return;
        }
        if (!(checkRequisiteBySingle(curruntFocusedController, true))) {
            onBlurTask.end();
        }
        return;
    }

    /**
     * Passes the direction to the mission as "isMovingBackward". Both the exception path and the
     * result path remove "hasChangedFlag" before reporting any failure, so the flag is cleared
     * whether or not the mission succeeds.
     */
    private void performOnBlur_ExecuteMission(final IController curruntFocusedController) {
        IMission blurMission = curruntFocusedController.createDomainPanelMission("OnBlur");
        blurMission.putArg("isMovingBackward", isMovingBackward);
        blurMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                removeHasChangedFlag(curruntFocusedController.getModel());
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                removeHasChangedFlag(curruntFocusedController.getModel());
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                }
            }
        });
    }
    
    /**
     * Removes the marker that the changed-field test in checkRequisiteBySingle looks for.
     */
    private void removeHasChangedFlag(UIModel uiModel) {
        uiModel.getDataMap().remove("hasChangedFlag");
    }

    /**
     * On a UI error, it shows the message beside the control on the display thread, points the
     * focusing id at that control and aborts the whole pack. The OnFocus phase is then never
     * reached.
     */
    private void performOnBlur_ShowUIError(final IController currentFocusedController, LogicRealmTask onBlurTask,String uiErrorStr){
        if (uiErrorStr != null) {
            AdoreDisplay.getCurrent().syncExec(new Runnable() {
                @Override
                public void run() {
                    UIErrorShow.show(AdoreDisplay.getCurrent(), currentFocusedController.getView().getControl(), uiErrorStr);
                }
            });
            getDomainPanel().setFocusingId(currentFocusedController.getId());
            abort();
        }
    }

    /**
     * Suspends the current subtask, then runs the view's processOnBlur on the display thread. A
     * thrown exception becomes its stack-trace text, so it is reported as a UI error. The runnable
     * stores the error, with null meaning none, and then ends the suspended subtask.
     */
    private void performOnBlur_UIProcess(final IController curruntFocusedController, final AtomicReference<String> uiError) {
        LogicRealmTask uiOnBlurTask = LogicRealmTask.getCurrent();
        uiOnBlurTask.suspend();
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try{
                    error=curruntFocusedController.getView().processOnBlur();
                }catch(Exception e){
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    PrintWriter pw=new PrintWriter(baos);
                    e.printStackTrace(pw);
                    pw.flush();
                    // The stack trace is written into a byte buffer and decoded with the
                    // platform's default charset.
                    error=new String(baos.toByteArray());
                }
                uiError.set(error);
                uiOnBlurTask.end();

            }
        });
    }

    /**
     * Only for Table widgets that have a focus cell. It reads the cell on the display thread,
     * clears it, and runs OnCellBlur with the cell's row and col.
     */
    private void performOnBlur_TableCellBlur(IController currentFocusedController) {
        Widget widget = currentFocusedController.getView().getControl();
        if (!(widget instanceof Table)) {
            return;
        }
        final Table table = (Table) widget;
        final FocusCell[] cells = new FocusCell[1];
        AdoreDisplay.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                cells[0] = table.getFocusCell();
            }
        });
        if (cells[0] == null) {
            return;
        }
        
        AdoreDisplay.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // cells[0] already holds the indices, so clearing the table's focus cell first
                // loses nothing the mission needs.
                table.clearFocusCell();
            }
        });
        IMission cellBlurMission = currentFocusedController.createDomainPanelMission("OnCellBlur");
        cellBlurMission.putArg("row", cells[0].getRowIndex());
        cellBlurMission.putArg("col", cells[0].getColIndex());
        cellBlurMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                }
            }
        });
    }
    
    /**
     * Assert steps come first: a missing or disabled target clears the focusing id and fails the
     * pack, unless it lies inside an enabled tab folder. After that come the tracking event and
     * the hooked requisite, ADR, mission and cell-focus subtasks. target is a one-element array so
     * later subtasks can replace it.
     */
    private void performOnFocus() {
        final String[] target = new String[]{getFocusTarget()};
        if (target[0] == null || target[0].equals(getDomainPanel().getFocusedId())) {
            return;
        }
        
        // OnFocus_Assert
        IController controller = getDomainPanel().findControllerById(target[0]);
        if (controller == null) {
            getDomainPanel().setFocusingId(null);
            fail(new Exception("控件不存在：" + target[0]));
            return;
        }
        if (!TraverseUtils.getEnabled(controller) && !TraverseUtils.isInsideEnabledTabFolder(controller)) {
            getDomainPanel().setFocusingId(null);
            fail(new Exception("控件已被禁用：" + target[0]));
            return;
        }


        // Same tracking payload as OnBlur, but with "OnFocus" as the event type and the target as
        // "eleid". Failures are printed and swallowed.
        if (OpenTracking.equals("true")) {
        /**
         * 添加OnFocus类型的埋点
         */
				try {
					String eleid = target[0];
					DomainPanel panel = controller.getDomainPanel();
					JSONObject json = new JSONObject();
					json.put("event_type", "trace_ab_trade_filed");
					json.put("tradeid", Context.getCurrent().get("TradeID"));
					json.put("tradepath", panel.getDomain().getTadPath());
					json.put("abfPath", panel.getUIPath());
					json.put("trancode", panel.getDomain().getDataModel().get("TrackTradeCode"));
					json.put("eleid", eleid);
					json.put("elename", controller.getModel().getValue("name"));
					json.put("eletype", controller.getModel().getFeatureName());

					json.put("elecontent", "");
					json.put("elevalidmsg", "");
					json.put("EventType", "OnFocus");
					json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
					TrackingManager.getInstance().exec(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


        
        final LogicRealmTask focusTask = LogicRealmTask.getCurrent();
        // performOnChangeOnBlurOnFocus is passed to startSub as its runnable, and the OnFocus
        // steps below are hooked on the returned task.
        LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(new Runnable() {
            @Override
            public void run() {
                performOnChangeOnBlurOnFocus();
            }
        });
        
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
               if (getDomainPanel().isCheckRequisite()) {
                 performOnFocus_CheckRequisite(focusTask);
               }
            }
       }).setName("OnFocus_CheckRequisite");
        
        // The target is read again here, when the subtask runs, rather than taken from the value
        // captured above.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                performOnFocus_CheckADR(getFocusTarget());
            }
        }).setName("OnFocus_CheckADR");
        
        // Stores the target current at mission time, so the next step can tell whether it changed
        // while the mission ran.
        sub = sub.hook(new Runnable() {
            @Override
            public void run() {
                target[0] = getFocusTarget();
                performOnFocus_ExecuteMission(target[0]);
            }
        }).setName("OnFocus_ExecuteMission");

        // A table cell focus runs only if the target still matches after the OnFocus mission.
        sub.hook(new Runnable() {
            @Override
            public void run() {
                if (target[0].equals(getFocusTarget())) {
                    performOnFocus_TableCellFocus(target[0]);
                }
            }
        }).setName("OnFocus_TableCellFocus");
    }
    
    private void performOnFocus_CheckADR(String focusingId) {
        checkADR(focusingId, false);
    }

    private void performOnFocus_CheckRequisite(LogicRealmTask focusTask) {
        checkRequisite(focusTask);
    }


    /**
     * Overridable mission step. The panel's focused id becomes targetId only when the mission
     * succeeds, so a failed OnFocus leaves the previous focused id in place.
     */
    protected void performOnFocus_ExecuteMission(final String targetId) {
        IMission focusMission = getDomainPanel().findControllerById(targetId).createDomainPanelMission("OnFocus");
        
        focusMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                } else {
                    getDomainPanel().setFocusedId(targetId);
                }
            }
        });
    }
    
    /**
     * Like performOnBlur_TableCellBlur, it reads the focus cell on the display thread and runs
     * OnCellFocus with its row and col. It returns without a mission when the controller, widget
     * or cell is missing, or the widget is not a Table. Unlike the blur step, it leaves the focus
     * cell set.
     */
    private void performOnFocus_TableCellFocus(final String targetId) {
        IController controller = getDomainPanel().findControllerById(targetId);
        if (controller == null) {
            return;
        }
        final Widget widget = controller.getView().getControl();
        if (widget == null) {
            return;
        }
        if (!(widget instanceof Table)) {
            return;
        }
        final Table table = (Table) widget;
        final FocusCell[] cells = new FocusCell[1];
        AdoreDisplay.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                cells[0] = table.getFocusCell();
            }
        });
        if (cells[0] == null) {
            return;
        }
        IMission cellFocusMission = controller.createDomainPanelMission("OnCellFocus");
        cellFocusMission.putArg("row", cells[0].getRowIndex());
        cellFocusMission.putArg("col", cells[0].getColIndex());
        cellFocusMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {
            @Override
            public void call(ProcessResult t) {
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                }
            }
        });
    }
    
    /**
     * Text of length zero counts as empty for Text, Select, DateText and CalendarCombo. Spaces
     * count as content. Any other widget kind reports not empty, because the flag starts at false.
     * The check runs on the display thread and waits for it.
     */
    private Boolean isFieldEmpty(final Widget widget) {
        final AtomicBoolean isEmpty=new AtomicBoolean(false);
        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                if (widget instanceof Text) {
                    isEmpty.set(((Text) widget).getText().length() == 0);
                }

                if (widget instanceof Select) {
                    isEmpty.set(((Select) widget).getText().length() == 0);
                }

                if (widget instanceof DateText) {
                    isEmpty.set(((DateText) widget).getText().length() == 0);
                }

                if (widget instanceof CalendarCombo) {
                    isEmpty.set(((CalendarCombo) widget).getText().length() == 0);
                }
            }
        });
        return isEmpty.get();
    }
    /**
     * Builds the list of child indexes from the top controller down to this one. Example: root
     * children [A, B] and B children [C, D] give D the path [1, 1]; a controller with no parent
     * gives []. A controller missing from its parent's children contributes -1.
     */
    private static List<Integer> getControllerIndexPath(IController controller) {
        IController parent = controller.getParent();
        if (parent == null) {
            return new ArrayList<Integer>();
        }
        List<Integer> indexPath = getControllerIndexPath(parent);
        indexPath.add(parent.getChildren().indexOf(controller));
        return indexPath;
    }
    
    /**
     * Compares two paths lexicographically and returns true when the target comes after the
     * source. Examples: [0, 2] vs [1, 0] is true. [1, 3] vs [1, 3, 0] is true, because the target
     * lies deeper under the source. Equal paths give false, and [1, 3, 0] vs [1, 3] gives false.
     */
    private static boolean isForward(List<Integer> sourcePath, List<Integer> targetPath) {
        for (int i = 0; i < sourcePath.size() && i < targetPath.size(); i++) {
            if (!sourcePath.get(i).equals(targetPath.get(i))) {
                if (sourcePath.get(i) < targetPath.get(i)) {
                    return true;
                }
                return false;
            }
        }
        if (sourcePath.size() < targetPath.size()) {
            return true;
        }
        
        return false;
    }

}
