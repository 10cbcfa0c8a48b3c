/*
 * Feeds DataBaseSQLRouter a JdbcTemplate built from dynamic proxies whose connection reports a
 * chosen driver name. It then checks the paging SQL built for page 3 of size 10: Oracle wraps the
 * query in ROWNUM bounds, MySQL appends LIMIT, and any other driver or a failing connection gets
 * the SQL unchanged.
 */
package com.pelletia.ucom.base.jdbc.router;

import static org.junit.Assert.assertEquals;

import com.pelletia.ucom.base.Page;
import com.pelletia.ucom.base.jdbc.template.JdbcTemplate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

public class DataBaseSQLRouterTest {

	/** An object of the given type that answers value to the one method named, null to the rest. */
	private static <T> T answering(Class<T> type, String method, Object value) {
		return proxy(type, (p, m, a) -> m.getName().equals(method) ? value : null);
	}

	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h));
	}

	private static String pageSql(Connection conn) throws SQLException {
		// The proxies are nested template, data source, connection, so the router reaches the
		// metadata through getDataSource().getConnection().
		JdbcTemplate jdbc = answering(JdbcTemplate.class, "getDataSource",
				answering(DataSource.class, "getConnection", conn));
		return new DataBaseSQLRouter(jdbc).getPageSQL("SELECT * FROM T", new Page(3, 10));
	}

	private static String pageSql(String driver) throws SQLException {
		return pageSql(answering(Connection.class, "getMetaData",
				answering(DatabaseMetaData.class, "getDriverName", driver)));
	}

	@Test
	public void pageSqlPerDriver() throws Exception {
		assertEquals("SELECT * FROM (SELECT T.*, ROWNUM ROWNO FROM (SELECT * FROM T)T WHERE ROWNUM <= 3*10)"
				+ "WHERE ROWNO>2*10", pageSql("Oracle JDBC driver"));
		// The offset is (3 - 1) * 10 = 20 rows, followed by the page size of 10.
		assertEquals("SELECT * FROM T LIMIT 20,10", pageSql("MySQL Connector Java"));
		assertEquals("SELECT * FROM T", pageSql("H2 JDBC Driver"));
	}

	@Test
	public void unreadableMetadataGivesThePlainSql() throws Exception {
		// Every call on this connection throws, getMetaData included.
		assertEquals("SELECT * FROM T", pageSql(proxy(Connection.class, (p, m, a) -> {
			throw new SQLException("down");
		})));
	}
}
