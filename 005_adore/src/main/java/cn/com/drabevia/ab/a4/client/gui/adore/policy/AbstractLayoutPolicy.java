/*
 * Builds a layout for the host view's content pane on activation, from the model's "layout" string
 * map plus its "id", using a descriptor that each subclass supplies. The same descriptor is
 * returned as the ILayoutDescriptor adapter.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.ILayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.layout.Layout;

import java.util.Map;
import java.util.Properties;

public abstract class AbstractLayoutPolicy extends AbstractPolicy{
@Override
public void activate() {
	Layout layout = createLayout();
	getHost().getView().getContentPane().setLayout(layout);
	super.activate();
}
@SuppressWarnings("unchecked")
protected Layout createLayout() {
    UIModel model = getHost().getModel();
    Map<String, String> layout = (Map<String, String>) model.getValue("layout");
    Properties props = new Properties();
    if(layout != null) {
        props.putAll(layout);
    }
    // Put after the map is copied, so the model id replaces any "id" key from the layout map.
    // Properties is a Hashtable, so a null id throws here.
    props.put("id", (String)model.getValue("id"));
    return getLayoutDescriptor().createLayout(props);
}
@Override
public Object getAdapter(Class adapter) {
	if(ILayoutDescriptor.class == adapter){
		return getLayoutDescriptor();
	}
	return super.getAdapter(adapter);
}
protected abstract ILayoutDescriptor getLayoutDescriptor();

@Override
public String getRole() {
	return "layout role";
}
}
