/*
 * Holds a UI element's properties in one string-keyed map and notifies PropertyChangeListeners
 * when values or children change. The map is seeded with an empty children list and then the
 * feature's default properties. Reads go through getValue, which returns a stored non-null value
 * first. For a fixed set of keys it otherwise falls back to the UI attributes, from the registry,
 * of the ADE named under "ade". Child models form a tree through the list stored under "children".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.model;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIModel {

	private DomainPanel domainPanel;



	private IFeature feature;

	private String featureName;

	/**
	 * Backs getValue and setValue; getDataMap hands out this same map, and writes made through it
	 * fire no events.
	 */
	private Map keyValueMap = new HashMap();

	private PropertyChangeSupport propListeners = new PropertyChangeSupport(this);

	private boolean uiModifyFlag = false;



	public UIModel(DomainPanel domainPanel, String featureName, IFeature feature) {
		this.domainPanel = domainPanel;
		this.featureName = featureName;
		this.feature = feature;
		keyValueMap.put("children", new ArrayList(1));
		// Defaults are copied after the children list is put, so a default under "children"
		// replaces it.
		keyValueMap.putAll(feature.getDefaultProperties());
	}

	/**
	 * Duplicates by equals are ignored, and a position outside 0 to size - 1 appends. The event
	 * passes null as the old value, so PropertyChangeSupport always delivers it, and the new value
	 * is the same list after the change.
	 */
	public void addChild(int position, UIModel childUIModel) {
		List children = getChildren();
		if (children.contains(childUIModel)) {
			return;
		}
		if (position < children.size() && position >= 0) {
			children.add(position, childUIModel);
		} else {
			children.add(childUIModel);
		}
		firePropertyChanged("children", null, children);
	}

	public void addChild(UIModel childUIModel) {
		// -1 is never a valid position, so this always appends.
		addChild(-1, childUIModel);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propListeners.addPropertyChangeListener(l);
	}

	public void firePropertyChanged(String p, Object oldV, Object newV) {
		propListeners.firePropertyChange(p, oldV, newV);
	}

	/**
	 * Returns null when no ADE name is set; otherwise the registry comes from the current Context
	 * and the lookup uses the panel's task.
	 */
	public String getADEAttribute(String attrName) {
		String adeName = (String) getValue("ade");
		if (adeName == null || adeName.length() == 0) {
			return null;
		}
		ADERegistry adeRegistry = Context.getCurrent().get(ADERegistry.class);
		return adeRegistry.getAttribute(domainPanel.getTask(), adeName, "UI", attrName);
	}

	/**
	 * Recreates the list when the key holds null, without firing an event.
	 */
	public List getChildren() {
		List children = (List) keyValueMap.get("children");
		if (children != null) {
			return children;
		}
		children = new ArrayList(1);
		keyValueMap.put("children", children);
		return children;
	}

	public Map getDataMap() {
		return keyValueMap;
	}

	public DomainPanel getDomainPanel() {
		return domainPanel;
	}

	public IFeature getFeature() {
		return feature;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getId() {
		return (String) keyValueMap.get("id");
	}

	public String getLocalADEName() {
		return (String) getValue("ade");
	}

	public Object getValue(String p) {
		Object propValue = keyValueMap.get(p);
		// A stored non-null value always wins; "ade" is returned as stored, even when null, and
		// never looked up elsewhere.
		if (propValue != null || "ade".equals(p)) {
			return propValue;
		}
		if ("picture".equals(p)) {
			propValue = getADEAttribute("UIAttributes.picture");
			if (propValue != null) {
				return propValue;
			}
		}
		if ("zoomPicture".equals(p)) {
			propValue = getADEAttribute("UIAttributes.zoomPicture");
			if (propValue != null) {
				return propValue;
			}
		}
		if ("maxLength".equals(p)) {
			String maxLengthStr = getADEAttribute("UIAttributes.maxLength");
			if (maxLengthStr != null && maxLengthStr.length() > 0) {
				// A non-numeric attribute makes parseInt throw NumberFormatException.
				return Integer.parseInt(maxLengthStr);
			}
		}
		if ("comboItems".equals(p)) {
			String comboItemsStr = getADEAttribute("UIAttributes.comboItems");
			if (comboItemsStr != null && comboItemsStr.length() > 0) {
				// Split on commas only; the items are not trimmed.
				return comboItemsStr.split(",");
			}
		}
		if ("comboItemsParaFile".equals(p)) {
			String comboItemsParaFile = getADEAttribute("UIAttributes.comboItemsParaFile");
			if (comboItemsParaFile != null && comboItemsParaFile.length() > 0) {
				return comboItemsParaFile;
			}
		}
		if ("comboItemsListName".equals(p)) {
			String comboItemsListName = getADEAttribute("UIAttributes.comboItemsListName");
			if (comboItemsListName != null && comboItemsListName.length() > 0) {
				return comboItemsListName;
			}
		}
		if ("password".equals(p)) {
			String password = getADEAttribute("UIAttributes.password");
			// Always a Boolean when not stored locally: true only for the exact attribute text
			// "true", so a missing attribute gives false.
			return "true".equals(password);
		}
		if ("help_tooltip".equals(p)) {
			propValue = getADEAttribute("UIAttributes.helpTooltip");
			if (propValue != null) {
				return propValue;
			}
		}
		// Keys with no fallback, or whose attribute is missing, end here as null.
		return propValue;
	}

	public boolean isUiModifyFlag() {
		return uiModifyFlag;
	}

	public void removeAllChildren() {
		List children = getChildren();
		children.clear();
		firePropertyChanged("children", null, children);
	}

	public void removeChild(UIModel childUIModel) {
		List children = getChildren();
		if (!children.contains(childUIModel)) {
			return;
		}
		children.remove(childUIModel);
		firePropertyChanged("children", null, children);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propListeners.removePropertyChangeListener(l);
	}



	public void setUiModifyFlag(boolean uiModifyFlag) {
		this.uiModifyFlag = uiModifyFlag;
	}

	/**
	 * 设置属性值
	 * 
	 * @param p
	 *            属性名称
	 * @param v
	 *            属性值
	 */
	public void setValue(String p, Object v) {
		// Only a non-null old value equal to v stops early; when the old value is null, the put
		// and the event happen even if v is null too.
		Object oldV = keyValueMap.get(p);
		if (oldV != null && oldV.equals(v)) {
			return;
		}
		keyValueMap.put(p, v);
		firePropertyChanged(p, oldV, v);
	}


}
