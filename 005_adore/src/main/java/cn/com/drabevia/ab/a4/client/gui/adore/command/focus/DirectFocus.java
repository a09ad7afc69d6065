/*
 * Moves focus on the current panel one or more steps forward or backward, starting from the
 * component that currently has focus. Each step asks TraverseUtils.getTraverseTarget for the next
 * target, starting from the previous one. The panel's focusing id is then set to the final target.
 * The handler must run inside a panel event whose task holds a DomainPanel, and it answers
 * "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 设置焦点到下一个
 * 输入
 * 	forward:指定焦点查找方向，true为下一个，false为上一个
 *  forwardCount：焦点前进的个数
 * 返回
 *  success
 */
public class DirectFocus implements ICommandHandler {

	
    /**
     * The count parsed for the current call, cleared at the start of each call.
     */
    private Integer forwardCount;
    
    /**
     * The raw forwardCount parameter, stored again on every call.
     */
    private Object forwardCountValue;
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        // 输入参数
    	Object forwardObj = command.getParameter("forward");
        // Only Boolean.FALSE moves backward, and a missing value or any other value moves forward.
        boolean forward = Boolean.FALSE.equals(forwardObj) ? false : true;
        
        forwardCountValue = command.getParameter("forwardCount");

        // 获取面板上下文
        DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        if (panel == null) {
            callback.handleException(new IllegalArgumentException(DirectFocus.class.getSimpleName()
                    + "\u7ec4\u4ef6\u5fc5\u987b\u5728\u9762\u677f\u4e8b\u4ef6\u4e2d\u8c03\u7528"));
            return;
        }

        // 目标容器
        IController target = null;
        // 参考容器
        IController ref = panel.findControllerById(panel.getFocusedId());
        
        // The count is reset so that a count from an earlier call cannot carry over.
        forwardCount = null;
        // The value is parsed from its toString, so Integer 3 and "3" both give 3, while "abc" or
        // "2.5" leave the count null.
        if(forwardCountValue != null && !"".equals(forwardCountValue.toString())){
        	try {
    			forwardCount = Integer.parseInt(forwardCountValue.toString());
			} catch (Exception e) {
				forwardCount = null;
			}
        }
        // For example, a count of 3 calls getTraverseTarget three times, and each step starts from
        // the previous target. A null, zero or negative count gives a single step.
        if(forwardCount != null && forwardCount > 0){
        	for (int i = 0; i < forwardCount; i++) {
        		target = TraverseUtils.getTraverseTarget(ref, forward);
        		ref = target;
			}
        }else{
        	target = TraverseUtils.getTraverseTarget(ref, forward);
        }
        
        panel.setFocusingId(target.getId());
        callback.call(new CommandResult("success"));
    }
}
