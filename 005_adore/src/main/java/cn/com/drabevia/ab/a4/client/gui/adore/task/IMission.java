/*
 * Contract for a unit of work that MissionTaskPack runs: execute reports a ProcessResult or an
 * exception through the callback, and the setters supply the caption, focus ids, arguments and
 * in-argument expressions before it runs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

public interface IMission {
    boolean canExecuteDuringExit();

    void execute(Callback<ProcessResult> callback);

    String getCaption();

    DomainPanel getDomainPanel();

    String getRequisiteFocusId();

    IMission putArg(String argKey, Object argValue);

    void setInArgExprMap(Map<String, ArgElement> inArgExprMap);

    void setCaption(String caption);

    void setRequisiteFocusId(String id);

    void setGreedyControllerId(String id);

    /**
     * Base for missions that stores the caption and keeps setInArgExprMap a no-op unless a
     * subclass overrides it.
     */
    abstract class STUB implements IMission {
        private String caption;

        @Override
        public String getCaption() {
            return this.caption;
        }

        @Override
        public void setCaption(String caption) {
            this.caption = caption;
        }

        @Override
        public void setInArgExprMap(Map<String, ArgElement> map) {
        }
    }
}
