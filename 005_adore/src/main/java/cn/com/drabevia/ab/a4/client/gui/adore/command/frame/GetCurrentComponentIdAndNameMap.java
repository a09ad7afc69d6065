/*
 * Builds a map from controller id to the "name" model value for every controller registered on the
 * active DomainPanel of the current Context's Domain, and returns it under "idAndNameMap".
 * Controllers without a name are left out, so the map can be empty.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 类功能描述：得到面板上绑定了名称控件的id与名称的map数据
 */
public class GetCurrentComponentIdAndNameMap implements ICommandHandler {
	private static final Log logger = LogFactory.getLog(GetCurrentComponentIdAndNameMap.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Map<String, String> idAndNameMap = new HashMap<String, String>();
		
		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel domainPanel = domain.getActiveDomainPanel();

		Map<String, IController> idControllerRegistry = domainPanel.getIdControllerRegistry();
		String name, key;
		IController pluginController;
		// The keys come from the registry itself, so each get returns the controller registered
		// under that id.
		for (Iterator<String> itr = idControllerRegistry.keySet().iterator(); itr.hasNext(); ) {
			key = itr.next();
			pluginController = idControllerRegistry.get(key);
			// The cast requires "name" to be a String or null. Any other type throws a
			// ClassCastException out of handleCommand.
			name = (String)pluginController.getModel().getValue("name");
			// A null name skips the entry. For example, id a named "Amount" and id b with no name
			// give {a=Amount}.
			if (name!=null) {
				idAndNameMap.put(key, name);
			}
		}
		
		CommandResult cr = new CommandResult("success");
		cr.addMore("idAndNameMap", idAndNameMap); 
		callback.call(cr);
	}

}
