/*
 * Checks that a DynamicDataSource with two targets hands out the one whose name was set through
 * DataSourceManager, and hands out the default once that name is released.
 */
package com.pelletia.ucom.base.datasource;

import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DynamicDataSourceTest {

	@Test
	public void theNameSetOnTheThreadChoosesTheDataSource() throws Exception {
		DriverManagerDataSource a = new DriverManagerDataSource("jdbc:a");
		DriverManagerDataSource b = new DriverManagerDataSource("jdbc:b");
		Map<Object, Object> targets = new HashMap<Object, Object>();
		targets.put("a", a);
		targets.put("b", b);
		DynamicDataSource ds = new DynamicDataSource();
		ds.setTargetDataSources(targets);
		ds.setDefaultTargetDataSource(a);
		// Configured the way a container would do it: targets and default first, then
		// afterPropertiesSet, before any lookup.
		ds.afterPropertiesSet();
		DataSourceManager.setDataSource("b");
		assertSame(b, ds.unwrap(DriverManagerDataSource.class));
		DataSourceManager.releaseDataSource();
		assertSame(a, ds.unwrap(DriverManagerDataSource.class));
	}
}
