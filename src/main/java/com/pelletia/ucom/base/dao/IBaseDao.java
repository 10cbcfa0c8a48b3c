/*
 * Data-access contract that takes SQL with ? placeholders plus a Ps of values in placeholder
 * order; the two write methods report database errors as SQLException.
 */
package com.pelletia.ucom.base.dao;

import com.pelletia.ucom.base.Ps;
import com.pelletia.ucom.base.WMap;

import java.sql.SQLException;

/**
 * 基础数据访问(bean名称 "baseDao")
 */
public interface IBaseDao {
	/** 查询一行，没有记录时返回null */
	public WMap getMap(String sql, Ps ps);

	public void update(String sql, Ps ps) throws SQLException;

	public void save(String sql, Ps ps) throws SQLException;
}
