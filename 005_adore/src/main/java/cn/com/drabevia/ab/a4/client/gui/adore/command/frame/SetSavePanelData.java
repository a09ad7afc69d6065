/*
 * Rejects every call by passing a RuntimeException to the callback. It reads no parameters and
 * changes no state, and its message points callers to SetSavePanelDataFilterList or to a per-file
 * setting that disables saving.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 已废弃的组件，调用时直接返回异常
 */
public class SetSavePanelData implements ICommandHandler {

    private static final Log logger = LogFactory.getLog(SetSavePanelData.class);

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        callback.handleException(new RuntimeException("SetSavePanelData组件已废弃，请用SetSavePanelDataFilterList组件，或是abf4a文件设置不保存"));
    }

}
