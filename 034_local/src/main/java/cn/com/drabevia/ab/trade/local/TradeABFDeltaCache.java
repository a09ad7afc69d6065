/*
 * Turns a trade's .abf XML layout file into an array of component property deltas, re-parsing only
 * when the file's timestamp changes. Parsing walks the content element, first recursing into any
 * parent trades and then into nested beans. Each typed entry becomes a delta, unless
 * canBeIgnoredInInitialization matches it. String, Integer, Boolean and array deltas are kept as
 * objects in deltaArray. Map and TreeNode deltas are kept as CSV in rawDeltaCache; combineDelta
 * rebuilds them on every call and appends them after the others.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.DeltaUtil;
import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.IntegerArrayDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.MapDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.key.IComponentKeys;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public class TradeABFDeltaCache implements IComponentKeys{
    
	private final static Log logger = LogFactory.getLog(TradeABFDeltaCache.class);
	
	/**
	 * Volatile, so readers outside the lock see the array published by the last successful parse.
	 */
	private volatile IDelta[] deltaArray;
	
	/**
	 * Returns true for deltas left out of the cache: empty strings; font, background, foreground
	 * and range strings; visible, enable and editable booleans when "true"; requisite when
	 * "false"; raw, password and combo_read_only booleans whatever their value; alignment, border
	 * and charNum integers; and maxLength when "0". For example, visible=false is kept while
	 * visible=true is dropped. Deltas matching none of these are kept.
	 */
	private static boolean canBeIgnoredInInitialization(IDelta delta){
		if(delta instanceof StringDelta){
			String key = delta.getKey();
			if(delta.getValueDescription()==null||delta.getValueDescription().length()==0){
				return true;
			}
			if("font".equals(key)){
				return true;
			}
			if("background".equals(key)||"foreground".equals(key)){
				return true;
			}
			if("range".equals(key)){
				return true;
			}
		}
		
		if(delta instanceof BooleanDelta){
			String key = delta.getKey();
			if("visible".equals(key)||"enable".equals(key)){
				return "true".equals(delta.getValueDescription());
			}
			if("requisite".equals(key)){
				return "false".equals(delta.getValueDescription());
			}
			if("raw".equals(key)){
				return true;
			}
			if("password".equals(key)){
				return true;
			}
			if("combo_read_only".equals(key)){
				return true;
			}
			if("editable".equals(key)){
				return "true".equals(delta.getValueDescription());
			}
		}
		
		if(delta instanceof IntegerDelta){
			String key = delta.getKey();
			if("vertical_alignment".equals(key)||"horizontal_alignment".equals(key)){
				return true;
			}
			if("border".equals(key)){
				return true;
			}
			if("charNum".equals(key)){
				return true;
			}
			if("maxLength".equals(key)){
				return delta.getValueDescription().equals("0");
			}
		}
		
		
		return false;	
	}
	
	private static void collectDelta(List<IDelta> deltaCache,IDelta delta){
		if(!canBeIgnoredInInitialization(delta)){
			deltaCache.add(delta);
		}
	}
	
	private static String getABFPath(String tradeCode) throws Exception{
		// For example, "a.b.Trade1" resolves "Trade1.abf" against the class resources of the full
		// code; with no dot, lastIndexOf gives -1 and the whole code becomes the file name stem.
		int dotIndex = tradeCode.lastIndexOf('.');
		String fileName = tradeCode.substring(dotIndex+1)+".abf";
		return ResourcePlugin.getDefault().resolveClassResouce(tradeCode, fileName);	
	}
	
	/**
	 * Zero until the first successful parse; getDeltaArray compares it with the file's local
	 * timestamp.
	 */
	private volatile long fileStamp = 0;
	private String filePath;
	 
	 
	public TradeABFDeltaCache(String tradeCode) throws Exception {
		filePath = getABFPath(tradeCode);
	}
	
	/**
	 * A null id skips the bean and its whole subtree. Table beans go to collectBeanOfTable. Other
	 * beans add their own entries and then recurse into child beans. Each child's id comes from
	 * its "id" entry, the last one if repeated, and children without one are skipped.
	 */
	private void collectBean(String feature,String componentId,Element[] entries,Element[] beans,List<IDelta> deltaCache){
		if(componentId==null){
			return;
		}
		if("Table".equals(feature)){
			collectBeanOfTable(componentId, entries, beans, deltaCache);
			return;
		}
		collectBeanEntries(componentId, entries, deltaCache);
		for(int i=0;i<beans.length;i++){
			Element childBean = beans[i];
			String childId = null;
			Element[] childEntries = XmlUtils.getChildrenElements(childBean,"entry");
			for(Element childEntry:childEntries){
				if("id".equals(childEntry.getAttribute("key"))){
					childId = childEntry.getAttribute("value");
				}
			}
			if(childId!=null){
				String childFeature = childBean.getAttribute("feature");
				collectBean(childFeature, childId, childEntries, XmlUtils.getChildrenElements(childBean, "bean"), deltaCache);
			}
		}
	}
	
	private void collectBeanEntries(String componentId,Element[] entries,List<IDelta> deltaCache){
		for(Element entry:entries){
			String key = entry.getAttribute("key");
			// "id" names the component itself. Keys with '#' after the first character are
			// skipped, but a key starting with '#' is kept because indexOf returns 0 for it.
			if("id".equals(key)||key.indexOf('#')>0){
				continue;
			}
			String type = entry.getAttribute("type");
			String value = entry.getAttribute("value");
			// Entries whose type is none of the six handled here produce no delta.
			if("String".equals(type)){
				collectDelta(deltaCache, new StringDelta(componentId,key, value));
			}else if("Integer".equals(type)){
				// A non-numeric value throws NumberFormatException and aborts the whole parse.
				Integer i = new Integer(value);
				collectDelta(deltaCache, new IntegerDelta(componentId,key, i));		
			}else if("Boolean".equals(type)){
				// new Boolean yields true only for "true", ignoring case, and false for anything
				// else.
				Boolean b = new Boolean(value);
				collectDelta(deltaCache, new BooleanDelta(componentId,key, b));			
			} else if("String[]".equals(type)){
				String[] sa = CsvUtil.csvToStringArray(value);
				collectDelta(deltaCache, new StringArrayDelta(componentId,key, sa));
			}else if("Map".equals(type)){
				Map map = CsvUtil.csvToMap(value);
				//先把串存储在队列中，在combineDelta时再创建delta
				rawDeltaCache.add(new MapDelta(componentId,key, map).toCsv());
			}else if("TreeNode".equals(type)){
				Object[] treeNode = TreeNodeDeltaFactory.parseTreeNode(value);
				if(treeNode!=null){
					//先把串存储在队列中，在combineDelta时再创建delta
					rawDeltaCache.add(new TreeNodeDelta(componentId,key, treeNode).toCsv());
				}
			}
		}		
	}
	
	/**
	 * Each child bean is one column, and a table's child beans are not recursed into. For example,
	 * three beans with only the second checked give column_count 3 and checked [0,1,0]. Titles
	 * come from each bean's "title" entry, or "" when absent, and default_table_prop_data is
	 * ["","",""].
	 */
	private void collectBeanOfTable(String componentId,Element[] componentEntries,Element[] beans,List<IDelta> deltaCache){
		collectBeanEntries(componentId, componentEntries, deltaCache);
		String[] titles = new String[beans.length];
		int[] checked = new int[beans.length];
		String[] defaultPropData = new String[beans.length];
		for(int i=0;i<beans.length;i++){
			Element bean = beans[i];
			Element[] entries = XmlUtils.getChildrenElements(bean, "entry");
			for(int ii=0;ii<entries.length;ii++){
				String key = entries[ii].getAttribute("key");
				String value = entries[ii].getAttribute("value");
				if("title".equals(key)){
					titles[i]=value;
				}else if("checked".equals(key)){
					checked[i] = "true".equals(value)?1:0;
				}
			}
			if(titles[i]==null){
				titles[i]="";
			}
			defaultPropData[i] = "";	
		}
		collectDelta(deltaCache, new IntegerDelta(componentId,"column_count", beans.length));
		collectDelta(deltaCache, new StringArrayDelta(componentId,"title", titles));
		collectDelta(deltaCache, new IntegerArrayDelta(componentId,"checked", checked));
		collectDelta(deltaCache, new StringArrayDelta(componentId,"default_table_prop_data", defaultPropData));		
	}
	
	private void collectContent(Element content,List<IDelta> deltaCache){
		Element[] entries = XmlUtils.getChildrenElements(content, "entry");
		Element[] beans = XmlUtils.getChildrenElements(content, "bean");
		
		//先读取父交易的所有内容，再读取本交易的所有内容，并覆盖父交易的各项属性
		for(int i=0;i<entries.length;i++){
			// A parent that fails to resolve or parse is logged and skipped, and this trade is
			// still parsed. Parents recurse in turn, so a grandparent's deltas come before its
			// child's.
			if("parent_trade".equals(entries[i].getAttribute("key"))){
				String parent = entries[i].getAttribute("value");
				if(parent!=null&&parent.length()>0){
					try {
						String parentFilePath = getABFPath(parent);
						IFile file = ResourcePlugin.getDefault().
								getResourceFile(parentFilePath);
						Element parentElement = XmlUtils.getElementFromStream(file.getContents());
						collectContent(parentElement,deltaCache);
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					}
				}
			}
		}		
		
		// The root is treated as a Composite with id CONTENT, so top-level entries become deltas
		// of CONTENT.
		collectBean("Composite", "CONTENT", entries, beans, deltaCache);
		
	}
	
	/**
	 * Written only while getDeltaArray holds the lock; combineDelta reads it under the same lock.
	 */
	List<String> rawDeltaCache = new ArrayList<String>();
	
	/**
	 * deltaArray is set only by a successful parse in getDeltaArray, so this needs one to have
	 * happened first. Raw deltas are recreated from CSV on each call, so callers get new objects
	 * for them. For example, 5 cached deltas plus 2 raw ones give a 7-element array, with the raw
	 * ones at indexes 5 and 6.
	 */
	public synchronized IDelta[] combineDelta(){
		List<IDelta> rawDeltaCacheList = new ArrayList<IDelta>();
		for(String rawDelta:rawDeltaCache){
			rawDeltaCacheList.add(DeltaUtil.createDelta(rawDelta));
		}
		 IDelta[] rawDeltaArray = rawDeltaCacheList.toArray(new IDelta[0]);
		 IDelta [] completedDaltaArray = new IDelta[deltaArray.length+rawDeltaArray.length];
		 System.arraycopy(deltaArray, 0, completedDaltaArray, 0, deltaArray.length);
		 System.arraycopy(rawDeltaArray, 0, completedDaltaArray, deltaArray.length, rawDeltaArray.length);
		return completedDaltaArray;
	}
	  
	public IDelta[] getDeltaArray() throws Exception {
		IFile file = ResourcePlugin.getDefault().
				getResourceFile(filePath);
		long newStamp = file.getLocalTimeStamp();
		// Fast path without the lock; a stamp change is checked again inside the lock, so only one
		// thread re-parses.
		if(newStamp==fileStamp){
			return combineDelta();
		}
		synchronized(this){
			if(newStamp==fileStamp){
				return combineDelta();
			}
			// The stamp is updated only after parsing succeeds, so a parse that throws keeps the
			// old deltas and the next call parses again.
			List<String> previousRaw = new ArrayList<String>(rawDeltaCache);
			rawDeltaCache.clear();//清空队列；
			try {
				Element contentElement = XmlUtils.getElementFromStream(file.getContents());
				List<IDelta> deltaCache = new ArrayList<IDelta>();
				collectContent(contentElement,deltaCache);
				deltaArray = deltaCache.toArray(new IDelta[0]);
			} catch (Exception e) {
				rawDeltaCache.clear();
				rawDeltaCache.addAll(previousRaw);
				throw e;
			}
			fileStamp = newStamp;
			return combineDelta();
		}
	}
	
}
