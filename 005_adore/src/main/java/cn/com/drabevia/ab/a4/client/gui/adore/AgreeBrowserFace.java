/*
 * Holds what the parser read for one resource path: its data name collection, the data rules built
 * from Lfc elements, and the raw Entry and Bean elements.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.dnc.IDncContainer;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRule;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRuleEntry;

import org.w3c.dom.Element;

/**
 * 代表展现逻辑的类打成的域中设置的一个信息元素
 */
public class AgreeBrowserFace implements IDncContainer {

	private String path;
	private DataNameCollection dnc;
	private Element[] entries;
	private Element[] beans;
	/**
	 * Created together with the object, so addDataRuleEntry can be called before any setter.
	 */
	private DataRule dataRule = new DataRule();

	public void addDataRuleEntry(DataRuleEntry entry) {
		dataRule.addEntry(entry);
	}

	public DataRule getDataRule() {
		return dataRule;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Element[] getEntries() {
		return entries;
	}

	public void setEntries(Element[] entries) {
		this.entries = entries;
	}

	public Element[] getBeans() {
		return beans;
	}

	public void setBeans(Element[] beans) {
		this.beans = beans;
	}

	public void setDnc(DataNameCollection dnc) {
		this.dnc = dnc;
	}

	public DataNameCollection getDnc() {
		return dnc;
	}

	/**
	 * Both lookups delegate to the collection set by setDnc, which must be set before either is
	 * called.
	 */
	public DataNameCollection getDnc(String path) {
		return this.dnc.getDnc(path);
	}

	public boolean supportDnc(String path) {
		return this.dnc.supportDnc(path);
	}
}
