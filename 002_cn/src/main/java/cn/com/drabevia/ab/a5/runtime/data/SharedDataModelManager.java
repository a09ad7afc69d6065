/*
 * Keeps one DataModel per share name for a session Context, guarded by a read-write lock. assign
 * creates a model on first request, from the session context or a context below it, and registers
 * a disposal callback on the session context that removes that name again. getDataModel only looks
 * up and returns null for unknown names. resetAllSharedDataModel and commit walk every stored
 * model, commit collecting each model's delta under its share name.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p>
 * <b>共享数据模型管理器</b>
 * 1、生命周期与session一致<br>
 * 2、设计用于存储系统的相关共享数据，相关数据定义如下： <br>
 * A、客户端信息 <br>
 * B、客户信息 <br>
 * C、柜员信息 <br>
 * D、介质信息 <br>
 * </p>
 * 
 */
public class SharedDataModelManager {

	public static final String CLIENT_INFO = "ClientInfo";

	public static final String CUSTOMER_INFO = "CustomerInfo";

	public static final String TELLER_INFO = "TellerInfo";

	public static final String MEDIA_INFO = "MediaInfo";

	/**
	 * Map changes take the write lock; lookups, reset and commit take the read lock.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Keys are share names such as the constants above; values are created lazily by assign.
	 */
	private Map<String, DataModel> shareNameToDataModel;

	/**
	 * Fixed at construction; assign rejects contexts outside it, and its disposal triggers
	 * clearDataModel.
	 */
	private Context sessionContext;

	public SharedDataModelManager(Context context) {
		this.shareNameToDataModel = new HashMap<String, DataModel>();
		this.sessionContext = context;
	}

	/**
	 * 在当前Context下分配共享数据模型
	 * 
	 * @param shareName
	 *            共用名
	 * @return 共享名对应的数据模型
	 */
	public DataModel assign(String shareName) {
		// Uses the caller's current context, which must be the session context or lie below it.
		return assign(shareName, Context.getCurrent());
	}

	public DataModel assign(final String shareName, final Context context) {
		// The identity check comes first, so the session context itself skips the ancestry test;
		// any other context not below it raises IllegalArgumentException carrying its path.
		if (sessionContext != context) {
			if (!sessionContext.isAncestorOf(context))
				throw new IllegalArgumentException(context.getPath());
		}
		lock.writeLock().lock();
		try {
			DataModel dm = shareNameToDataModel.get(shareName);
			// Later calls for the same name return the first model, whatever context they pass.
			if (dm == null) {
				dm = DataModel.create(context);
				shareNameToDataModel.put(shareName, dm);
				// Registered only when a model is created; the callback runs clearDataModel for
				// this name.
				sessionContext.notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
					@Override
					public void call(Context t) {
						clearDataModel(shareName);
					}
				});
			}
			return dm;
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes the name's model if present; an unknown name changes nothing.
	 */
	public void clearDataModel(String shareName) {
		lock.writeLock().lock();
		try {
			DataModel dataModel = shareNameToDataModel.get(shareName);
			if (dataModel != null)
				shareNameToDataModel.remove(shareName);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public DataModel getDataModel(String shareName) {
		return getDataModel(shareName, Context.getCurrent());
	}

	/**
	 * Returns null when no model has been assigned under the name.
	 */
	public DataModel getDataModel(String shareName, Context context) {
		lock.readLock().lock();
		try {
			DataModel dataModel = shareNameToDataModel.get(shareName);
			if (dataModel != null)
				return dataModel;
			return null;
		} finally {
			lock.readLock().unlock();
		}
	}

	public Context getSessionContext() {
		return this.sessionContext;
	}

	/*
	 * 重置共享数据中所有的数据模型。
	 * 
	 */
	public void resetAllSharedDataModel() {
		// Calls reset on each stored model; the map keeps all its entries.
		lock.readLock().lock();
		try {
			for (Iterator<Map.Entry<String, DataModel>> it = shareNameToDataModel.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, DataModel> entry = it.next();
				DataModel dm = entry.getValue();
				dm.reset();
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Commits every shared data model; the deltas by share name.
	 */
	public Map<String, DataModelDelta> commit() {
		// Built outside the lock and returned even when no names are assigned, as an empty map.
		Map<String, DataModelDelta> deltas = new HashMap<String, DataModelDelta>();
		lock.readLock().lock();
		try {
			for (Map.Entry<String, DataModel> entry : shareNameToDataModel.entrySet()) {
				// Each model's commit result is stored under its share name; a null delta stays as
				// a null value.
				deltas.put(entry.getKey(), entry.getValue().commit());
			}
		} finally {
			lock.readLock().unlock();
		}
		return deltas;
	}
}
