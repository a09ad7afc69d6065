package cn.com.drabevia.ab.a4.pub.tad.define;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;

/**
 * A trade assembly define (.tad document): the trade's path, its data name collection, its print
 * template (MPT) path and whether its shared data may be edited.
 */
public class TradeAssemblyDefine {

	private String path;

	private DataNameCollection dnc;

	private String mptPath;

	private String canEditSdb;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public DataNameCollection getDnc() {
		return dnc;
	}

	public void setDnc(DataNameCollection dnc) {
		this.dnc = dnc;
	}

	public String getMPTPath() {
		return mptPath;
	}

	public void setMPTPath(String mptPath) {
		this.mptPath = mptPath;
	}

	/** "true" when the trade may edit shared data. */
	public String getCanEditSdb() {
		return canEditSdb;
	}

	public void setCanEditSdb(String canEditSdb) {
		this.canEditSdb = canEditSdb;
	}
}
