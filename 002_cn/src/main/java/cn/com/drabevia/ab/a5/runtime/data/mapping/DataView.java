/*
 * Resolves names in one data node to entries of its root node by chaining views through their
 * source view. Each view maps a DataTransform through its source's viewMap, so a lookup needs one
 * map access, and selectDv walks the chain of sources to find an ancestor by path.
 */
package cn.com.drabevia.ab.a5.runtime.data.mapping;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.dnc.IDncContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataView implements IDncContainer {
	
	/**
	 * Target name to root entry; stays empty for a view built without a transform.
	 */
	private Map<String, String> viewMap = new HashMap<String, String>();
	
	private DataNameCollection dnc;
	
	private static final Log logger = LogFactory.getLog(DataView.class);

	/**
	 * The view this one was built from; null when none was given.
	 */
	private DataView sourceDv;


	public DataView() {
		
	}

	public DataView(DataNameCollection dnc) {
		this.dnc = dnc;
	}
	
	public DataView(DataNameCollection dnc, DataTransform dt, DataView sourceDv) {
		this.dnc = dnc;
		this.sourceDv = sourceDv;
		// view reads sourceDv's map, so the source must already be fully built.
		view(dt, sourceDv);
	}

	/*
	 * 根据DataTransform和父节点的DataView初始化DataView，viewMap为当前节点数据模型路径和所属根节点数据模型的Ade路径的映射，
	 * 用于根据当前数据模型下的ade得到相应的根节点数据模型的ade。
	 * 
	 * 
	 */
	public void view(DataTransform dt, DataView sourceDv) {
		if (dt == null || sourceDv == null)
			return;

		Map<String, String> transformMap = dt.getTransformMap();

		for (Map.Entry<String, String> entry : transformMap.entrySet()) {

			String targetKey = entry.getKey();
			String sourceKey = entry.getValue();
			// Example: transform {a: b} with source map {b: r.x} gives a to r.x; with an empty
			// source map the source counts as the root and a maps to b.
			String absoluteDmEntry = sourceDv.getViewMap().isEmpty() ? sourceKey : sourceDv.getViewMap().get(sourceKey);
						
			// absoluteDmEntry可能为null
			if (absoluteDmEntry == null) {
				// Unmapped source names are logged and skipped, so viewAde later returns such a
				// target name unchanged.
				logger.warn("映射关系不正确，" + targetKey + "：" + sourceKey);
				continue;
			}

			viewMap.put(targetKey, absoluteDmEntry);
		}
		
	}

	public String viewAde(String adeName) {
		// Names without a mapping pass through as they are.
		return viewMap.get(adeName) == null ? adeName : viewMap.get(adeName);
	}
	
	public DataView selectDv(String dncPath) {
		// The search starts at the source, so this view itself is never returned; null when no
		// ancestor has the path.
		DataView dv = sourceDv;
		while (dv != null && !dv.getDncPath().equals(dncPath)) {
			dv = dv.getSourceDv();
		}
		return dv;
	}

	public Object getDncPath() {
		return dnc.getPath();
	}

	public DataView getSourceDv() {
		return sourceDv;
	}

	@Override
	public DataNameCollection getDnc() {
		return dnc;
	}

	public Map<String, String> getViewMap() {
		return viewMap;
	}
	
	@Override
	public DataNameCollection getDnc(String path) {
		return dnc.getDnc(path);
	}

	@Override
	public boolean supportDnc(String path) {
		return dnc.supportDnc(path);
	}
}
