/*
 * Builds DataModels for responses, each bound to the Realm a Context holds under DataModelRealm,
 * and lets one response record child responses.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;

public class ResponseDataModel extends DataModel{
	public ResponseDataModel(Realm realm) {
		super(realm);
	}

	public static ResponseDataModel create() {
		return create(Context.getCurrent());
	}

	public static ResponseDataModel create(Context context) {
		Realm realm = context.get(DataModelRealm.class);
		ResponseDataModel response = new ResponseDataModel(realm);
		return response;
	}
	
	/**
	 * Children made by createSub, kept in creation order.
	 */
	private List<ResponseDataModel> subs = new ArrayList<ResponseDataModel>();
	
	/**
	 * The child takes its realm from the given context, not from this model, and is added to subs
	 * before it is returned.
	 */
	public ResponseDataModel createSub(Context context) {
		Realm realm = context.get(DataModelRealm.class);

		ResponseDataModel rdm = new ResponseDataModel(realm);
		subs.add(rdm);
		return rdm;
	}
	
	/**
	 * Returns the live list, so changes made through it show in this model.
	 */
	public List<ResponseDataModel> getSubs(){
		return subs;
	}
}
