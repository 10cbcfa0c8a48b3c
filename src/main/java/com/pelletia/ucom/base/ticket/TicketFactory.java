/*
 * Issues and checks per-UUID tickets stored in T_UCOM_TICKET. updateTicket looks up the UUID, then
 * either inserts a row or replaces the row's ticket with a freshly generated key. checkTicket
 * matches the UUID and ticket together.
 */
package com.pelletia.ucom.base.ticket;

import com.pelletia.ucom.base.Ps;
import com.pelletia.ucom.base.WMap;
import com.pelletia.ucom.base.dao.IBaseDao;
import com.pelletia.ucom.util.CalendarUtil;
import com.pelletia.ucom.util.StringUtil;

import java.sql.SQLException;

import javax.annotation.Resource;

public class TicketFactory {
	@Resource(name = "baseDao")
	private IBaseDao baseDao;

	/**
	 * 新建唯一密钥
	 */
	public String newTicket() {
		return StringUtil.createPrimaryKey();
	}

	/**
	 * 更新唯一密钥
	 * 
	 * @param uuid
	 * @throws SQLException
	 */
	public String updateTicket(String uuid) throws SQLException {
		String isExist = "SELECT UUID " + "FROM T_UCOM_TICKET "
				+ "WHERE UUID=?";
		Ps existPs = new Ps();
		existPs.addString(uuid);
		WMap uuidMap = baseDao.getMap(isExist, existPs);
		// The key is generated once before branching, so both paths store and return the same
		// value.
		String ticket = newTicket();
		// A null lookup result is read as no stored row and selects the insert path.
		if (uuidMap == null)
			saveTicket(uuid, ticket);
		else {
			String sql = "UPDATE T_UCOM_TICKET SET TICKET=? WHERE UUID=?";
			Ps ps = new Ps();
			ps.addString(ticket);
			ps.addString(uuid);
			baseDao.update(sql, ps);
		}
		return ticket;
	}

	/**
	 * 检查唯一密钥
	 * 
	 * @param uuid
	 * @param ticket
	 * @return
	 */
	public WMap checkTicket(String uuid, String ticket) {
		String sql = "SELECT UUID "
				+ "FROM T_UCOM_TICKET " + "WHERE TICKET=? AND UUID=?";
		Ps ps = new Ps();
		ps.addString(ticket);
		ps.addString(uuid);
		WMap map = baseDao.getMap(sql, ps);
		return map;
	}

	/**
	 * 保存唯一密钥
	 * 
	 * @param uuid
	 * @param ticket
	 * @throws SQLException
	 */
	public void saveTicket(String uuid, String ticket) throws SQLException {
		String sql = "INSERT INTO T_UCOM_TICKET(UUID,TICKET,CREATETIME)VALUES(?,?,?)";
		Ps ps = new Ps();
		ps.addString(uuid);
		ps.addString(ticket);
		// CREATETIME is stored as local text in yyyy-MM-dd HH:mm:ss form. Only inserts set it, so
		// later updates keep the first creation time.
		ps.addString(CalendarUtil.getCurrentTime());
		baseDao.save(sql, ps);
	}
}
