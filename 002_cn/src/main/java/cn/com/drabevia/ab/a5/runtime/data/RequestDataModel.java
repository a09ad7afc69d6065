/*
 * Builds a DataModel for a request, bound to the Realm that a Context stores under the
 * DataModelRealm key.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import org.eclipse.core.databinding.observable.Realm;

public class RequestDataModel extends DataModel {
	public RequestDataModel(Realm realm) {
		super(realm);
	}

	/**
	 * Uses the calling code's current context, so Context.getCurrent must have one set.
	 */
	public static RequestDataModel create() {
		return create(Context.getCurrent());
	}

	public static RequestDataModel create(Context context) {
		Realm realm = context.get(DataModelRealm.class);

		RequestDataModel request = new RequestDataModel(realm);
		return request;
	}

}
