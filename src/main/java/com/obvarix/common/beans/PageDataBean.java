/*
 * Mutable holder for one page of a paged read: requested page number and size, total count over
 * all pages, and that page's items, whose list is stored by reference.
 */
package com.obvarix.common.beans;

import java.util.List;

public class PageDataBean {
	private int pageNo;
	private int pageSize;
	private long total;
	private List<Object> datas;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<Object> getDatas() {
		return datas;
	}

	public void setDatas(List<Object> datas) {
		this.datas = datas;
	}
}
