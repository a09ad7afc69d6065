package cn.com.drabevia.ab.a5.runtime.csd;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;

import java.util.ArrayList;
import java.util.List;

/** A data model document (.xm): its data names and the models it includes. */
public class XModel {

	private String path;
	private String name;
	private String caption;
	private String description;
	private boolean list;
	private XModel parent;
	private DataNameCollection dnc;
	private List<XModel> xmList = new ArrayList<XModel>();

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public void setParent(XModel parent) {
		this.parent = parent;
	}

	public DataNameCollection getDnc() {
		return dnc;
	}

	public void setDnc(DataNameCollection dnc) {
		this.dnc = dnc;
	}

	public List<XModel> getXmList() {
		return xmList;
	}

	public void addXmList(XModel xModel) {
		xmList.add(xModel);
	}
}
