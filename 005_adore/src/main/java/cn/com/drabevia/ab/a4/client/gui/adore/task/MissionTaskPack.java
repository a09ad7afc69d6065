/*
 * Task pack that runs an IMission, delegating exit permission and the required focus id to it and
 * turning mission failures into task failure.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

public class MissionTaskPack extends TaskPack {
    protected IMission mission;

    public MissionTaskPack(DomainPanel domainPanel, IMission mission) {
        // The mission's caption as it is at construction is the one given to TaskPack.
        super(domainPanel, mission.getCaption());
        this.mission = mission;
    }

    @Override
    protected boolean canExecuteDuringExit() {
        return mission.canExecuteDuringExit();
    }

    public IMission getEvent() {
        return mission;
    }

    @Override
    public String getPremisedFocusId() {
        return mission.getRequisiteFocusId();
    }

    @Override
    protected void performFocusCheck() {
        // An EndMission of type "Close" bypasses the inherited focus check; every other mission
        // goes through it.
        if (mission instanceof EndMission) {
            EndMission endMission = (EndMission) mission;
            if ("Close".equals(endMission.getEndType())) {
                // 关闭类型的结束不做焦点检查
                return;
            }
        }
        super.performFocusCheck();
    }

    @Override
    protected void performContent() {
        // Exceptions reaching the handler and results carrying a throwable both call fail; a clean
        // result needs no action here.
        mission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                fail(t);
            }
        }) {

            @Override
            public void call(ProcessResult t) {
                // 如果ProcessResult出现异常，要通知task失败
                if (t.getThrowable() != null) {
                    fail(t.getThrowable());
                }
            }
        });
    }

}
