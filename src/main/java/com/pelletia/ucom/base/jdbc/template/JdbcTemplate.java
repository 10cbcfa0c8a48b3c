/*
 * Extends Spring's JdbcOperations with access to the underlying DataSource and explicit begin,
 * commit and rollback transaction calls.
 */
package com.pelletia.ucom.base.jdbc.template;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcOperations;

public interface JdbcTemplate extends JdbcOperations {
	public DataSource getDataSource();
	public void beginTranstaion();
	public void commit();
	public void rollback();
}
