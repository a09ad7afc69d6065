/*
 * Adds the given component ids as focus-greedy components on the current Domain, found through
 * Context and not through a panel. idList is checked the same way as for the panel version, but
 * missing input is reported as a NullPointerException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 将组件放入Domain中
 */
public class AddTradeFocusGreedyComponents implements ICommandHandler{
	
    @SuppressWarnings("unchecked")
    @Override
    public void handleCommand(final Command command, Callback<CommandResult> callback) throws Exception {
    	
    	List<CharSequence> idList = null;		
		Object idListObj = command.getParameter("idList");
		
		if (idListObj == null) {
            callback.handleException(new NullPointerException("\u5165\u53c2\u4e3a\u7a7a"));
            return;
        }

        if (idListObj instanceof List<?>) {
            idList = (List<CharSequence>) idListObj;
        }
        
        // An empty list counts as missing input.
        if (idList == null || idList.size() <= 0) {
            callback.handleException(new NullPointerException("\u5165\u53c2\u4e3a\u7a7a"));
        } else {

            //取出当前domain
            Domain domain = Context.getCurrent().get(Domain.class);

            // The ids are converted before the Domain is checked, so a bad element is still
            // reported even when no Domain exists.
            final String [] componentIds = new String [idList.size()];
            try {
            	for (int i = 0; i < idList.size(); i++) {
            		componentIds[i] = (String) idList.get(i);
            	}
            } catch (Exception e) {
                callback.handleException(new ClassCastException("\u4f20\u5165\u7ec4\u4ef6id\u7c7b\u578b\u8f6c\u6362\u5f02\u5e38"));
                return;
            }
            
            // If there is no current Domain, the ids are dropped and the command still answers
            // "success".
            if(domain != null){
            	// 调用domain接口
            	domain.addFocusGreedyComponents(componentIds);
            }
            
            callback.call(new CommandResult("success")); 
        }
    }
 	
}
