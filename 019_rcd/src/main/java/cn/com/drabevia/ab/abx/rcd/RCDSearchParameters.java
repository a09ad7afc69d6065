/*
 * Carries paging inputs and search results between a caller and RCDLauncher.executeForSearch,
 * whose executer fills the object in place. Paging fields start at -1 to mean unset. totalCount
 * and totalPage have protected setters, so only this package or subclasses write them.
 */
package cn.com.drabevia.ab.abx.rcd;

import java.util.List;
import java.util.Map;

public class RCDSearchParameters {

	/**
	 * 查询实际请求的页码
	 */
	private int currentPage = -1;
	
	/**
	 * 查询实际请求的数据条数
	 */
	private int size = -1;
	
	/**
	 * 总条数，返回字段
	 */
	private int totalCount = -1;
	
	/**
	 * 总页数，返回字段
	 */
	private int totalPage = -1;
	/**
	 * 更新，插入，删除的条数
	 */
	private int updateCount = 0;

	/**
	 * 请求参数数据
	 */
	private Map<String, Object> reqDBData;
	
	/**
	 * 响应参数数据
	 */
	private List<Map<String, Object>> respDBData;
	
	
	public Map<String, Object> getReqDBData() {
		return reqDBData;
	}

	public void setReqDBData(Map<String, Object> reqDBData) {
		this.reqDBData = reqDBData;
	}

	public List<Map<String, Object>> getRespDBData() {
		return respDBData;
	}

	public void setRespDBData(List<Map<String, Object>> respDBData) {
		this.respDBData = respDBData;
	}

	/**
	 * Counts rows changed by update, insert or delete statements; it stays 0 unless an executer
	 * sets it.
	 */
	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	/**
	 * Static factory equivalent to the no-argument constructor, so every field keeps its default.
	 */
	public static RCDSearchParameters newInstance() {
		return new RCDSearchParameters();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Despite the parameter name, this sets the page size, the number of rows requested per page.
	 */
	public void setSize(int pageCount) {
		this.size = pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	protected void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	protected void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return "RCDSearchParameters [currentPage=" + currentPage + ", size=" + size + ", totalCount=" + totalCount
				+ ", totalPage=" + totalPage + ", updateCount=" + updateCount + ", reqDBData=" + reqDBData
				+ ", respDBData=" + respDBData + "]";
	}

	

}
