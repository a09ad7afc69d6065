/*
 * Holds one service request: content type, body, header, and the models, named input arguments,
 * atomic data entries and data name collection that go with it. addInards keys each argument by
 * its own name, so a later argument with the same name replaces an earlier one. addAdeMappping
 * stores an entry under a name the caller supplies. Getters return the live collections, so
 * callers that change them change this request.
 */
package cn.com.drabevia.ab.a5.runtime.csd;

import cn.com.drabevia.ab.a5.runtime.ade.AtomicDataEntry;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CSDRequest {
	private String contentType;
	/**
	 * ConcurrentHashMap rejects nulls, so addInards throws NullPointerException for an argument
	 * whose name is null.
	 */
	private Map<String, ArgElement> inArgs = new ConcurrentHashMap<String,ArgElement>();
	private String Body;
	private List<XModel> xModels = new ArrayList<XModel>();
	/**
	 * A plain HashMap: a repeated name replaces the earlier entry, and concurrent writers must
	 * synchronize themselves.
	 */
	private Map<String,AtomicDataEntry> adeMappping = new HashMap<String,AtomicDataEntry>();
	private RequestHeader RequestHeader;

	public DataNameCollection getDnc() {
		return dnc;
	}

	public void setDnc(DataNameCollection dnc) {
		this.dnc = dnc;
	}

	private DataNameCollection dnc;
	
	public List<XModel> getXModels() {
		return xModels;
	}
	/**
	 * Replaces the list outright; the new list is stored as given.
	 */
	public void setxModels(List<XModel> xModels) {
		this.xModels = xModels;
	}

	public void addInards(ArgElement ae) {
		this.inArgs.put(ae.getName(), ae);
	}
	public Map<String, ArgElement> getInArgs() {
		return inArgs;
	}
	public void setInArgs(Map<String, ArgElement> inArgs) {
		this.inArgs = inArgs;
	}
	
	public RequestHeader getRequestHeader() {
		return RequestHeader;
	}
	public void setRequestHeader(RequestHeader requestHeader) {
		this.RequestHeader = requestHeader;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getBody() {
		return Body;
	}
	public void setBody(String body) {
		this.Body = body;
	}
	public Map<String, AtomicDataEntry> getAdeMappping() {
		return adeMappping;
	}
	public void addAdeMappping(String name,AtomicDataEntry ade) {
		this.adeMappping.put(name,ade);
	}
	
}
