/*
 * Wraps a plain query in database-specific paging by asking a live connection for its JDBC driver
 * name. Oracle gets nested ROWNUM bounds and MySQL gets a LIMIT offset,count suffix. Any other
 * driver, or a metadata failure, returns the query unchanged.
 */
package com.pelletia.ucom.base.jdbc.router;

import com.pelletia.ucom.base.Page;
import com.pelletia.ucom.base.jdbc.template.JdbcTemplate;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.springframework.jdbc.support.JdbcUtils;

public class DataBaseSQLRouter {
	private JdbcTemplate jdbcTemplate;

	/**
	 * 数据库SQL路由(根据不同的数据库获取不同的分页SQL语句)
	 * @param jdbcTemplate (JDBC模板)
	 */
	public DataBaseSQLRouter(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 获取分页的SQL语句
	 * 
	 * @param sql
	 *            普通通的查询语句
	 * @param page
	 *            分页
	 * @return 分页SQL语句
	 * @throws SQLException
	 */
	public String getPageSQL(String sql, Page page) throws SQLException {
		String pagedSql = sql;
		DatabaseMetaData dmd = null;
		Connection conn = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			dmd = conn.getMetaData();
			String driverName = dmd.getDriverName();
			// 针对ORACLE
			if ("Oracle JDBC driver".equals(driverName)) {
				// For page index 3 and size 10 this keeps rows 21 to 30, since ROWNUM <= 3*10 and
				// ROWNO > 2*10; the products are left for the database to evaluate.
				StringBuffer pageSQL = new StringBuffer(
						"SELECT * FROM (SELECT T.*, ROWNUM ROWNO FROM ("
								+ sql + ")T WHERE ROWNUM <= "
								+ page.getPageIndex() + "*"
								+ page.getPageSize() + ")WHERE ROWNO>"
								+ (page.getPageIndex() - 1) + "*"
								+ page.getPageSize());
				pagedSql = pageSQL.toString();
			}
			// 针对MySQL
			else if ("MySQL Connector Java".equals(driverName)) {
				StringBuffer pageSQL = new StringBuffer(sql);
				// The offset is (index-1)*size, so index 1 and size 10 give LIMIT 0,10.
				pageSQL.append(" LIMIT ").append(
						(page.getPageIndex() - 1) * page.getPageSize())
						.append(",").append(page.getPageSize());
				pagedSql = pageSQL.toString();
			}
		} catch (SQLException e) {
			// 无法获取数据库信息时返回原SQL
		} finally {
			JdbcUtils.closeConnection(conn);
		}
		return pagedSql;
	}
}
