package cn.com.drabevia.ab.a4.client.gui.adore.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.feature.TextFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.runtime.realm.BindingRealm;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import org.eclipse.core.databinding.observable.Realm;
import org.junit.jupiter.api.Test;

/**
 * A text feature's view model bound to a trade's data model the way features bind them: a change
 * on either side shows on the other.
 */
class AttributeBindingTest {

	@Test
	void viewAndDataModelFollowEachOther() {
		Context context = Context.getBase().createChild("binding" + System.nanoTime());
		context.set(DataModelRealm.class, new DataModelRealm(context));
		final DataModel dataModel = DataModel.create(context);
		dataModel.set("CustName", "Zhang");

		final UIModel uiModel = new UIModel(null, "Text", new TextFeature());
		BindingRealm bindingRealm = new BindingRealm();
		final ComponentBinding binding = new ComponentBinding(bindingRealm, null);
		// bindings are made with the binding realm as the default realm, as Controller does
		Realm.runWithDefault(bindingRealm, new Runnable() {
			@Override
			public void run() {
				binding.createAttributeBinding().data(dataModel, "CustName").ui(uiModel, "text").commit();
			}
		});

		// the data model's value is shown first
		assertEquals("Zhang", uiModel.getValue("text"));

		uiModel.setValue("text", "Li");
		assertEquals("Li", dataModel.get("CustName"));

		dataModel.set("CustName", "Wang");
		assertEquals("Wang", uiModel.getValue("text"));
	}
}
