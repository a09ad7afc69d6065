/*
 * Applies a request's data-model deltas to the current Context when run: delta updates the
 * context's own DataModel, and each extraDelta entry updates the shared DataModel held under its
 * key by SharedDataModelManager. With no delta, an empty DataModel is created only if the context
 * has none.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;

import java.util.Map;

public class AcceptDeltaRunnable implements Runnable {

	private DataModelDelta delta;

	private Map<String, DataModelDelta> extraDelta;

	public AcceptDeltaRunnable(DataModelDelta delta, Map<String, DataModelDelta> extraDelta) {
		super();
		this.delta = delta;
		this.extraDelta = extraDelta;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (delta != null) {
			// An old version of 0 discards any model already in the context, so the delta is
			// applied to a fresh DataModel.
			if (delta.getOldVersion() == 0) {
				Context.getCurrent().set(DataModel.class, DataModel.create());
			}
			if (Context.getCurrent().get(DataModel.class) == null) {
				throw new NullPointerException("DataModel未创建");
			} else {
				Context.getCurrent().get(DataModel.class).accept(delta);
			}
		} else if (Context.getCurrent().get(DataModel.class) == null) {
			Context.getCurrent().set(DataModel.class, DataModel.create());
		}

		if (extraDelta != null) {
			SharedDataModelManager sdmm = Context.getCurrent().get(SharedDataModelManager.class);

			for (Map.Entry<String, DataModelDelta> entry : extraDelta.entrySet()) {
				String shareName = entry.getKey();
				// A share name unknown to the manager is assigned a model first, so the delta has
				// a model to apply to.
				DataModel dm = sdmm.getDataModel(shareName);
				if (dm == null) {
					dm = sdmm.assign(shareName);
				}
				dm.accept(entry.getValue());
			}
		}
	}

}
