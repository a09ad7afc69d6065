/*
 * Holds a tree of named members, each kept in a BindValue, where a dotted name such as path.a.b
 * walks into nested DataModel members and writes create the missing levels. Every public operation
 * wraps a private do-method in a runnable that exec runs through the model's Realm, and reads the
 * result back once exec returns; the do-methods check the realm and call each other directly.
 * commit and accept count versions and keep a snapshot copy that is the base of the next delta.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.AbstractObservable;
import org.eclipse.core.databinding.observable.Realm;

public class DataModel extends AbstractObservable {

	/**
	 * Runnable returns nothing, so the do-method's result is stored here and exec reads it after
	 * Realm.exec returns.
	 */
	private abstract static class ResultRunnable<T> implements Runnable {
		private T result;

		public T getResult() {
			return result;
		}

		public void setResult(T result) {
			this.result = result;
		}
	}

	/**
	 * Example: prefix "configs" with ["a", "b.c"] gives ["configs.a", "configs.b.c"].
	 */
	private static List<String> addPrefix(String prefix, List<String> oldList) {
		//重新创建一个列表，将原有列表中的内容加上前缀重新加入，并返回
		List<String> result = new ArrayList<String>(oldList.size());

		for (String old : oldList) {
			result.add(prefix + "." + old);
		}

		return result;
	}

	public static DataModel create() {
		return create(Context.getCurrent());
	}

	/**
	 * Only these factories mark a model as root; sub models built by the plain constructor stay
	 * non-root.
	 */
	public static DataModel create(Context context) {
		Realm realm = context.get(DataModelRealm.class);
		DataModel dataModel = new DataModel(realm);
		dataModel.root = true;
		return dataModel;
	}

	private long createTime = System.currentTimeMillis();

	private HashMap<String, BindValue<Object>> memberMap = new HashMap<String, BindValue<Object>>();

	private boolean root;

	private transient boolean stale;

	/**
	 * Bumped by commit, taken from the delta by accept, and zeroed by reset.
	 */
	private int version;

	private EnumMap enumMap = new EnumMap();

	/**
	 * Copy of this model as of the last commit or accept; the base of the next commit's delta.
	 */
	private transient DataModel committed;

	public DataModel(Realm realm) {
		super(realm);
	}

	public void clear() {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				doClear();
			}
		});
	}

	/**
	 * Stores a fresh BindValue under the exact name, with no parent, replacing whatever entry the
	 * name had.
	 */
	protected BindValue<Object> createSimpleMember(final String memberName) {
		checkRealm();
		BindValue<Object> result = new BindValue<Object>(getRealm());
		memberMap.put(memberName, result);
		return result;
	}

	protected DataModel createSubModelMember(final String memberName) {
		BindValue<Object> member = createSimpleMember(memberName);
		// The sub model shares this model's realm, so the do-methods can pass checkRealm when
		// recursing into it.
		DataModel subModel = new DataModel(getRealm());
		member.set(subModel);
		return subModel;
	}

	private void doClear() {
		checkRealm();
		// The values are copied out before the map is cleared, so each dispose runs on a member no
		// longer reachable by name.
		Collection<BindValue<Object>> oldValues = new ArrayList<BindValue<Object>>(memberMap.values());
		memberMap.clear();
		for (BindValue<Object> value : oldValues) {
			value.dispose();
		}
	}

	private Object doGet(String memberName) {
		checkRealm();
		BindValue<Object> candidate = getMember(memberName);
		if (candidate == null) {
			return null;
		} else {
			return candidate.get();
		}
	}

	private List<String> doGetAllMemberNames() {
		checkRealm();
		List<String> result = new ArrayList<String>();
		// Sorting the keys makes each level's names come out in order: members b=1 and a holding
		// {x=2, y=null} give ["a.x", "b"], since null members are skipped.
		List<String> tmp = new ArrayList<String>(memberMap.keySet());
		Collections.sort(tmp);

		for (String key : tmp) {
			Object memberContent = get(key);

			if (memberContent instanceof DataModel) {
				DataModel subModel = (DataModel) memberContent;
				//拼接子datamodel中key的父路径
				result.addAll(addPrefix(key, subModel.getAllMemberNames()));
			} else if (memberContent != null) {
				result.add(key);
			}
		}

		return result;
	}

	private BindValue<Object> doGetMember(final String memberName, boolean create) {
		checkRealm();
		//查找路径中是否有. 
		int dotIndex = memberName.indexOf('.');
		// Only a dot after the first character splits the name; ".a" has index 0 and is looked up
		// as a plain key.
		if (dotIndex > 0) {//如果存在
			//得到前缀，一般来说前缀是个datamodel，如configs
			String prefix = memberName.substring(0, dotIndex);
			//得到后缀，后缀则是datamodle中的某个引用，如path.a.b.c . 则prefix是path,后缀为a.b.c
			String suffix = memberName.substring(dotIndex + 1);
			//根据前缀（datamodel）获取到对应的引用
			DataModel subModel = (DataModel) get(prefix);

			// A prefix whose member holds something other than a DataModel makes the cast above
			// throw ClassCastException.
			if (subModel == null) {
				if (!create) {//不需要创建，则返回null
					return null;
				} else {//不存在，创建
					subModel = createSubModelMember(prefix);
				}
			}
			//获取对应datamodel中的key
			return subModel.getMember(suffix, create);
		} else {//如果不存在，则直接通过整个key查找
			BindValue<Object> result = memberMap.get(memberName);
			// With create true a missing leaf is added empty: set("a.b", 1) on an empty model
			// first makes member a holding a new DataModel, then b inside it.
			if (create && result == null) {
				result = createSimpleMember(memberName);
			}
			return result;
		}
	}

	private void doRemove(String memberName) {
		checkRealm();

		int dotIndex = memberName.indexOf('.');
		//路径中存在.的情况
		if (dotIndex > 0) {
			//得到prefix path
			String prefix = memberName.substring(0, dotIndex);
			//得到suffix a.b.c
			String suffix = memberName.substring(dotIndex + 1);
			//根据path获取到datamodel
			DataModel subModel = (DataModel) get(prefix);
			// Removing under an absent prefix does nothing.
			if (subModel == null) {
				return;
			}
			//递归调用，不停判断dotIndex的大小
			subModel.remove(suffix);
		} else {
			
			// Disposing the removed BindValue drops any hooks it holds on a parent.
			BindValue<Object> value = memberMap.remove(memberName);
			if (value != null) {
				value.dispose();
			}
		}
	}

	private void doSet(String memberName, Object memberContent) {
		checkRealm();
		BindValue<Object> value = getMember(memberName, true);

		value.set(memberContent);
	}

	private void doSetStale(boolean stale) {
		checkRealm();
		boolean wasStale = this.stale;
		this.stale = stale;
		// Only the change from not stale to stale fires; going back to false fires nothing.
		if (!wasStale && stale) {
			fireStale();
		}
	}

	private <T> T exec(ResultRunnable<T> runnable) {
		getRealm().exec(runnable);
		return runnable.getResult();
	}

	public Object get(final String memberName) {
		return exec(new ResultRunnable<Object>() {
			@Override
			public void run() {
				setResult(doGet(memberName));
			}
		});
	}

	public List<String> getAllMemberNames() {
		return exec(new ResultRunnable<List<String>>() {
			@Override
			public void run() {
				setResult(doGetAllMemberNames());
			}
		});
	}

	public Map<String, Object> getAllMembers() {
		return exec(new ResultRunnable<Map<String, Object>>() {
			@Override
			public void run() {
				setResult(doGetAllMembers());
			};
		});
	}

	//将当前datamodel中所有的key获取到并且放到result中。如果存在子datamodel，依旧做递归
	//如果A.B C.D.E.F 则会返回 A.B C.D.E.F
	private Map<String, Object> doGetAllMembers() {
		checkRealm();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Iterates over a copy of the map, so changes to memberMap during the walk cannot break
		// the iterator.
		Map<String, BindValue<Object>> tmpMemberMap = new HashMap<String, BindValue<Object>>(memberMap);
		Iterator<Map.Entry<String, BindValue<Object>>> it = tmpMemberMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BindValue<Object>> entry = it.next();
			String key = entry.getKey();
			Object obj = entry.getValue().get();
			//如果是一个datamodel，还需要递归加上父路径 
			//如果A.B C.D.E.F 则会返回 xx.A.B xx.C.D.E.F (返回结果key将加上xx的父路径)
			if (obj instanceof DataModel) {
				DataModel subModel = (DataModel) obj;
				// Unlike doGetAllMemberNames, null members are kept and the order follows the
				// HashMap, not the names; the sub model's do-method is called directly within the
				// current exec.
				Map<String, Object> subMembers = subModel.doGetAllMembers();
				Iterator<Map.Entry<String, Object>> subIterator = subMembers.entrySet().iterator();
				while (subIterator.hasNext()) {
					Map.Entry<String, Object> subEntry = subIterator.next();
					resultMap.put(key + "." + subEntry.getKey(), subEntry.getValue());
				}
			} else {
				resultMap.put(key, obj);
			}
		}
		return resultMap;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	public BindValue<Object> getMember(String memberName) {
		return getMember(memberName, false);
	}

	public BindValue<Object> getMember(final String memberName, final boolean create) {
		return exec(new ResultRunnable<BindValue<Object>>() {
			@Override
			public void run() {
				setResult(doGetMember(memberName, create));
			}
		});
	}

	public int getVersion() {
		return this.version;
	}

	public boolean isRoot() {
		return root;
	}

	/**
	 * Read without going through the realm.
	 */
	public boolean isStale() {
		return stale;
	}

	public void remove(final String memberName) {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				doRemove(memberName);
			}
		});
	}

	public void set(final String memberName, final Object memberContent) {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				doSet(memberName, memberContent);
			}
		});
	}

	public Map<String, Object> batchGet(final List<String> memberNameList) {
		// A member that is absent or null is returned with a null value.
		final Map<String, Object> result = Collections.synchronizedMap(new HashMap<String, Object>());
		// All names are read in one exec, so they come from the same pass over the model.
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				for (String memberName : memberNameList) {
					result.put(memberName, doGet(memberName));
				}
			}
		});
		return result;
	}

	public void batchSet(final List<String> memberNameList, final List<Object> memberContentList) {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				doBatchSet(memberNameList, memberContentList);
			}
		});
	}

	private void doBatchSet(List<String> memberNameList, List<Object> memberContentList) {
		checkRealm();
		// The two lists are paired by index: extra contents are ignored and a shorter content list
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < memberNameList.size(); i++) {
			String memberName = memberNameList.get(i);
			Object memberContent = memberContentList.get(i);
			BindValue<Object> value = doGetMember(memberName, true);

			value.set(memberContent);
		}
	}

	public void setStale(final boolean stale) {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				doSetStale(stale);
			}
		});
	}

	/**
	 * Set directly, without exec or checkRealm.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return this.memberMap.toString();
	}

	public void reset() {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				// Only the version is zeroed; the members and the committed snapshot stay, so the
				// next commit moves version 0 to 1 against the old snapshot.
				version = 0;
			}
		});
	}

	public EnumMap getEnumMap() {
		return this.enumMap;
	}

	/**
	 * Ends a version: returns the changes since the last commit or accept (against an empty model
	 * of version 0 the first time) as a delta from that version to the next one, and takes the
	 * present state as the committed one.
	 */
	public DataModelDelta commit() {
		return exec(new ResultRunnable<DataModelDelta>() {
			@Override
			public void run() {
				// The first commit uses an empty model as its base: a model at version 0 yields a
				// delta from the empty model and ends at version 1.
				DataModel old = committed != null ? committed : new DataModel(getRealm());
				// The version is raised before the delta is built, so the model passed as the new
				// side already has the next version.
				version++;
				DataModelDelta delta = new DataModelDelta(old, DataModel.this);
				// The base is a copy made after the delta, so later edits to this model do not
				// change it.
				committed = snapshot();
				setResult(delta);
			}
		});
	}

	/**
	 * Applies a delta committed elsewhere: its changes are made here, the model takes its new
	 * version, and the result becomes the committed state.
	 */
	public void accept(final DataModelDelta delta) {
		exec(new ResultRunnable<Void>() {
			@Override
			public void run() {
				delta.applyTo(DataModel.this);
				// The version comes from the delta, not from counting up here.
				version = delta.getNewVersion();
				committed = snapshot();
			}
		});
	}

	private DataModel snapshot() {
		checkRealm();
		DataModel copy = new DataModel(getRealm());
		// Members are flattened to dotted names and rebuilt through doSet, so nested models become
		// new DataModels in the copy while leaf values are the same objects.
		for (Map.Entry<String, Object> entry : doGetAllMembers().entrySet()) {
			copy.doSet(entry.getKey(), entry.getValue());
		}
		copyEnums(enumMap, copy.enumMap);
		copy.version = version;
		return copy;
	}

	/**
	 * Nested EnumMaps are copied level by level; any other value is put in the copy as the same
	 * object.
	 */
	private static void copyEnums(EnumMap from, EnumMap to) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof EnumMap) {
				EnumMap sub = new EnumMap();
				copyEnums((EnumMap) value, sub);
				value = sub;
			}
			to.put(entry.getKey(), value);
		}
	}
}
