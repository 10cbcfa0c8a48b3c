/*
 * Routes each connection request to the target data source whose key is the name the current
 * thread stored in DataSourceManager.
 */
package com.pelletia.ucom.base.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
* ***************************************************************
 * 动态数据源管理
 * 
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
	protected Object determineCurrentLookupKey() {
		return DataSourceManager.getCurrentDataSource();
	}
}
