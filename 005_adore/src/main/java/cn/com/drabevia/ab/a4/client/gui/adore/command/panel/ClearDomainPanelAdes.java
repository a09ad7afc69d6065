/*
 * Blanks the data behind every control of the current panel. For each controller registered by id,
 * it maps the model's local ADE name to its real name through the DataView in the controller's
 * panel task. It then writes an empty string under that real name in the DataModel from the
 * current Context. Success follows once every controller has been processed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Collection;
import java.util.Map;

/** 清空domain panel下的ADE域
 */
public class ClearDomainPanelAdes implements ICommandHandler {
    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        Map<String,IController> idControllerRegistry = domainPanel.getIdControllerRegistry();
        Collection<IController> values = idControllerRegistry.values();
        // The registry values are copied to an array first, so the loop works on a snapshot of the
        // controllers registered at this point.
        IController[] array = values.toArray(new IController[0]);

        for (int i=0;i<array.length;i++) {
            UIModel model = array[i].getModel();

            //模型域名
            String localADEName = model.getLocalADEName();

            //控件域名
            DataView dataView = array[i].getDomainPanel().getTask().get(DataView.class);


            String realAdeName = dataView.viewAde(localADEName);
            DataModel dm = Context.getCurrent().get(DataModel.class);
            // Each field is overwritten with an empty string rather than null.
            dm.set(realAdeName,"");


        }
        CommandResult result = new CommandResult("success");
        callback.call(result);
    }
}
