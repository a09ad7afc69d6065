/*
 * Base class for features. Each subclass must supply a view, and it may extend the default policy
 * list, add bindings, or record default properties from init during construction.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AimPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.FocusPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.adore.widget.Container;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 功能包基类.
 * 
 */
public abstract class AbstractFeature implements IFeature, IUIComponentKeys {
	
	/**
	 * Filled through addDefaultProperty and handed out directly by getDefaultProperties, so
	 * callers share this one instance.
	 */
	private Properties defaultProperties = new Properties();
	
	public AbstractFeature() {
		// init runs inside the superclass constructor, before a subclass's own field initializers,
		// so an override must not rely on those fields.
		this.init();
	}
	
	protected void init() {
		/*！！！根据需求实现！！！*/

	}

	protected void addDefaultProperty(String key, String value) {
		defaultProperties.setProperty(key, value);
	}

	public abstract IView createView(IController controller, Container parentContentPane);

	public List createPolicies(IController controller) {
		// A new mutable list is built on each call so subclasses can append their policies to it,
		// as the features here do.
		List list = new ArrayList(4);
		list.add(new FocusPolicy());
		list.add(new AimPolicy());
		return list;
	}

	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel model) {

	}

	public Object getAdapter(Class adapter) {
		// No adapters are offered by default.
		return null;
	}

	public final Properties getDefaultProperties() {
		return defaultProperties;
	}

}
