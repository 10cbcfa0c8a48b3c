/*
 * Holds a per-thread data source name that the routing data source reads; callers set it before
 * database work and release it afterwards so a reused thread does not keep the old name.
 */
package com.pelletia.ucom.base.datasource;

/**
* ***************************************************************
 * 数据源管理器
 * 
 */

public class DataSourceManager {
	/** 数据源上线文 */
	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

	/**
	 * 设置数据源
	 * @param dsName
	 */
	public static void setDataSource(String dsName) {
		contextHolder.set(dsName);
	}

	/**
	 * 获取当前使用数据源名称
	 * @return
	 */
	public static String getCurrentDataSource() {
		return (String) contextHolder.get();
	}

	/**
	 * 释放数据源
	 */
	public static void releaseDataSource() {
		contextHolder.remove();
	}
}
