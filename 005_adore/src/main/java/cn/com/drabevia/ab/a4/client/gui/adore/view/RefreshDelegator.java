/*
 * Static helpers that copy single properties from a UIModel onto a widget. Each refresh method
 * takes a key: null means a full refresh, otherwise it acts only when the key names the model
 * property that method reads. Colors are accepted either as three comma-separated components,
 * which are wrapped into rgb(...), or as strings starting with '#'. CSS values, given as a Map or
 * as a "name:value;name:value" string, flow through parseToMap, then semicolonToComma, then
 * setWidgetCss, which applies them either as widget CSS or as container row CSS.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 该类维护了控件刷新函数， 规范控件刷新行为
 */
public class RefreshDelegator implements IUIComponentKeys {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private RefreshDelegator() {}

    public static void refreshBackgroundImage(Widget component, IController controller, UIModel model, String key) {
    }

    public static void refreshChildrenCommand(IController controller, UIModel model) {

    }

    public static void refreshRequisite(ResourceBundle.Control control, IController controller, UIModel model, String key) {

    }

    public static void refreshFont(Widget component, IController controller, UIModel model, String key) {
    }
    
    public static void refreshBackground(Widget component, IController controller, UIModel model, String key) {
        // A null key means a full refresh; any other key must match exactly, so unrelated property
        // changes leave the background alone.
        if (key == null || "background".equals(key)) {
            String colorValue = (String) model.getValue("background");
            if (colorValue == null) {
                return;
            }
            // Example: "255,0,0" splits into three parts and becomes "rgb(255,0,0)". A value that
            // neither has three parts nor starts with '#', such as "red", is ignored and the
            // current color stays.
            if (colorValue.split(",").length == 3) {
                component.setBackgroundColor("rgb(" + colorValue + ")");
            } else if (colorValue.startsWith("#")) {
                component.setBackgroundColor(colorValue);
            }
        }
    }

    public static void refreshForeground(Widget component, IController controller, UIModel model, String key) {
         // A disposed widget is skipped before the model is read.
         if (component.isDisposed()) {
             return;
         }
        if (key == null || "foreground".equals(key)) {
            String colorValue = (String) model.getValue("foreground");
            if (colorValue == null) {
                return;
            }
            // Same conversion as the background: "0,128,0" becomes "rgb(0,128,0)", and other
            // non-'#' values are ignored.
            if (colorValue.split(",").length == 3) {
                component.setForeground("rgb(" + colorValue + ")");
            } else if (colorValue.startsWith("#")) {
                component.setForeground(colorValue);
            }
        }
    }
    
    public static void refreshCss(Widget component, UIModel model, String key) {
        if (component.isDisposed()) {
            return;
        }
        if (key == null || "CSS".equals(key)) {
            Object obj = model.getValue("CSS");
            // Type 1 makes setWidgetCss apply the map with setCss on the widget itself.
            setWidgetCss(component, obj, 1);
        }
    }

    public static void refreshCssClass(Widget component, UIModel model, String key) {
        // Only adds a class; setting CSSClass to null removes nothing, and removal goes through
        // RemovedCssClass instead.
        if (key == null || "CSSClass".equals(key)) {
            String cssClass = (String) model.getValue("CSSClass");
            if (cssClass != null) {
                component.addClass(cssClass);
            }
        }
    }

    public static void refreshRemovedCssClass(Widget component, UIModel model, String key) {
        if (key == null || "RemovedCssClass".equals(key)) {
            String cssClass = (String) model.getValue("RemovedCssClass");
            if (cssClass != null) {
                component.removeClass(cssClass);
            }
        }
    }


    public static void refreshDisableMouse(Container container, UIModel model, String key) {
    	if (key == null || "disableMouse".equals(key)) {
    		Boolean disableMouse = (Boolean) model.getValue("disableMouse");
    		// Only a true value acts; false or null leaves the container's CSS as it was, so this
    		// method never turns pointer events back on.
    		if (disableMouse != null && disableMouse) {
    			Map<String, String> cssStyle = new HashMap<String, String>();
				cssStyle.put("pointer-events", "none");
				container.setCss(cssStyle);
    		}
    	}
    }
    

    public static void refreshRowCss(Widget component, UIModel model, String key) {
        if (component.isDisposed()) {
            return;
        }
        if (key == null || "rowCSS".equals(key)) {
            Object obj = model.getValue("rowCSS");
            // Type 2 makes setWidgetCss apply the map as row CSS, and only when the widget is a
            // Container.
            setWidgetCss(component, obj, 2);
        }
    }
    
    
    public static void semicolonToComma(Map<String,String> map) {
		
		// Values are rewritten in place in the caller's map, e.g. "a;b" becomes "a,b". Values from
		// parseToMap cannot contain ';' because it splits on it, so this only changes values from
		// a Map stored in the model.
		for (Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			if (entry.getValue() != null && entry.getValue().contains(";")) {
				entry.setValue(entry.getValue().replace(";", ","));			
			}
		}
	}
    
    protected static Map<String,String> parseToMap(String strMap) {
		
    	Map<String,String> map = new HashMap<String, String>();
    	
    	// Without any ':' there is nothing to parse; the empty map makes setWidgetCss do nothing.
    	if (strMap == null || !strMap.contains(":")) {
    		return map;
    	}
    	
    	String[] keyValues = strMap.split(";");
    	for (String keyValue : keyValues) {
    		
    		if (keyValue.contains(":")) {
        		// Example: "color:red;width:10px" yields {color=red, width=10px}. Entries with
        		// more than one ':' such as "a:b:c", or with an empty value such as "color:", do
        		// not split into exactly two parts and are dropped; whitespace is not trimmed.
        		String[] keyValueArr = keyValue.split(":");
        		if (keyValueArr.length == 2) {
        			map.put(keyValueArr[0], keyValueArr[1]);
        		}
        	} 		
    	}
		return map;
	}
    
    protected static void setWidgetCss(Widget component, Object obj, int type) {
    	Map<String,String> map = null;
    	
    	// A Map value is used as is, without copying, and its entries are assumed to be String to
    	// String.
    	if (obj instanceof java.util.Map) {
    		map = (java.util.Map)obj;
    	} else if (obj instanceof String) {
    		String strMap = (String) obj;
    		map = parseToMap(strMap);
    	}
    	
    	// A value that is neither Map nor String, or a map with no entries, applies nothing, so
    	// the widget keeps its earlier CSS.
    	if (map != null && !map.isEmpty()) {
    		semicolonToComma(map);
    		switch (type) {
			case 1:
				component.setCss(map);
				break;
			case 2:
				if (component instanceof Container) {
					((Container)component).setRowCss(map);
				}
				break;
			default:
				break;
			}
    	}
    }
    
    
    public static void refreshEffect(IController controller, IView view, UIModel model, String key) {

    }

    public static void refreshTooltip(Widget component, UIModel model, String key) {
        if (key == null || "tooltip".equals(key)) {
            String tooltip = (String) model.getValue("tooltip");
            // An empty tooltip is skipped rather than clearing the old one; non-empty text is
            // translated through InternationizeUtils before it is shown.
            if (tooltip != null && tooltip.length() != 0) {
                tooltip = InternationizeUtils.getTranslateValue(tooltip);
                component.setTooltip(tooltip);
            }
        }
        
    }

    public static void refreshVisible(Widget component, UIModel model, String key) {
        // For a String value only "true" turns hold-space hiding on; any other string turns it
        // off.
        if (key == null || "holdSpaceHide".equals(key)) {
            Object v = model.getValue("holdSpaceHide");
            if (v instanceof Boolean) {
                component.setHideMode((Boolean) v);
            } else if (v instanceof String) {
                component.setHideMode("true".equals(v));
            }
        }

        if (key == null || "visible".equals(key)) {
            Object v = model.getValue("visible");
            if (v instanceof Boolean) {
                component.setVisible((Boolean) v);
            } else if (v instanceof String) {
                // For a String value everything except "false" shows the widget, so "" or "no"
                // makes it visible; a null or other-typed value changes nothing.
                component.setVisible(!"false".equals(v));
            }
        }
    }

    public static void refreshEnable(Widget component, UIModel model, String key) {
        if (key == null || "enable".equals(key)) {
            // A missing value enables the widget rather than keeping its previous state.
            Boolean enable = (Boolean) model.getValue("enable");
            if (enable != null) {
                // Converting through a string and back yields the same Boolean value.
                component.setEnabled(Boolean.valueOf(enable + ""));
            } else {
                component.setEnabled(true);
            }
        }
    }

}
