/*
 * Holds a one-based page number and a page size, both set once in the constructor and only read
 * afterwards.
 */
package com.pelletia.ucom.base;

/**
 * 分页信息，页号从1开始
 */
public class Page {
	private int pageIndex;
	private int pageSize;

	public Page(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}
}
