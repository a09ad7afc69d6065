package cn.com.drabevia.ab.a5.runtime.data.dnc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The data names of one model document: its own atomic data entry names and the collections of
 * the models it includes, found by their path.
 */
public class DataNameCollection {

	private String path;
	private List<String> adeNameList = new ArrayList<String>();
	private List<DataNameCollection> includedDncList = new ArrayList<DataNameCollection>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<String> getAdeNameList() {
		return adeNameList;
	}

	/** Its own names followed by those of its included collections (at any depth), each once. */
	public List<String> getMergedAdeNameList() {
		LinkedHashSet<String> merged = new LinkedHashSet<String>(adeNameList);
		for (DataNameCollection included : includedDncList)
			merged.addAll(included.getMergedAdeNameList());
		return new ArrayList<String>(merged);
	}

	public List<DataNameCollection> getIncludedDncList() {
		return includedDncList;
	}

	public void setIncludedDncList(List<DataNameCollection> includedDncList) {
		this.includedDncList = includedDncList;
	}

	/** This collection when path is its own, else the included collection (at any depth) of that path, or null. */
	public DataNameCollection getDnc(String path) {
		if (path == null)
			return null;
		if (path.equals(this.path))
			return this;
		for (DataNameCollection included : includedDncList) {
			DataNameCollection found = included.getDnc(path);
			if (found != null)
				return found;
		}
		return null;
	}

	public boolean supportDnc(String path) {
		return getDnc(path) != null;
	}
}
