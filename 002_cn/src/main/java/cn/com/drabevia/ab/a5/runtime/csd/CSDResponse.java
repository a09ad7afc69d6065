/*
 * Holds one service response: content type, result string, header, models, data name collection
 * and named output arguments. addOutards keys each argument by its name, replacing any earlier
 * argument with the same name. Getters return the stored collections, so changes made through them
 * show up here.
 */
package cn.com.drabevia.ab.a5.runtime.csd;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CSDResponse {
	private String contentType;
	/**
	 * ConcurrentHashMap rejects nulls, so addOutards throws NullPointerException for an argument
	 * with a null name.
	 */
	private Map<String, ArgElement> outArgs = new ConcurrentHashMap<String,ArgElement>();
	private String result;
	private ResponseHeader ResponseHeader;
	private List<XModel> xModels = new ArrayList<XModel>();
	
	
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

	public void setXModels(List<XModel> xModels) {
		this.xModels = xModels;
	}

	public ResponseHeader getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		ResponseHeader = responseHeader;
	}

	/**
	 * Replaces the whole map, which drops any arguments added so far through addOutards.
	 */
	public void setOutArgs(Map<String, ArgElement> outArgs) {
		this.outArgs = outArgs;
	}


	public String getContentType() {
		return contentType;
	}


	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	
	public void addOutards(ArgElement ae) {
		this.outArgs.put(ae.getName(), ae);
	}
	
	public Map<String, ArgElement> getOutArgs() {
		return outArgs;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
