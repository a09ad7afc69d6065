/*
 * Keeps a map from keystroke strings to panel actions, lets registries be copied or merged, and
 * looks up the actions bound to a list of strokes.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册表
 */
public class TradeActionRegistry {

    public static final String SCOPE_COMPONENT = "Component";

    public static final String SCOPE_DIALOG = "Dialog";

    public static final String SCOPE_DOMAIN = "Domain";

    public static final String SCOPE_GUI = "Gui";
    private Map<String,IPanelAction> actionsMap = new HashMap<String,IPanelAction>();

    public TradeActionRegistry(){
    	
    }
    
    public TradeActionRegistry(TradeActionRegistry base){
    	merge(base);
    }
    
    /**
     * Results follow the order of keyStrokes; strokes with no binding are skipped, and a stroke
     * listed twice yields its action twice.
     */
    public List<IPanelAction> getActions(List<String> keyStrokes) {
        List<IPanelAction> result = new ArrayList<IPanelAction>(1);
        for (int i=0;i < keyStrokes.size();i++) {
        	String key = keyStrokes.get(i);
        	IPanelAction action = actionsMap.get(key);
            if (action != null) {
                result.add(action);
            }
        }
        return result;
    }

    public void merge(TradeActionRegistry other) {
    	// Entries from other overwrite existing ones with the same stroke.
    	actionsMap.putAll(other.actionsMap);
    }

    public void registerAction(String stroke,IPanelAction action) {
        // A null action removes the binding instead of storing null.
        if (action == null) {
        	actionsMap.remove(stroke);
        }
        else {
        	actionsMap.put(stroke, action);
        }
    }
}
