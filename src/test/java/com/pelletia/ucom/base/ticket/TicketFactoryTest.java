/*
 * Tests TicketFactory against an in-memory dao that keeps one ticket per UUID in a map.
 * updateTicket must give a fresh 32-character ticket that replaces the previous one, and
 * checkTicket must find a row only for the UUID the ticket was issued to.
 */
package com.pelletia.ucom.base.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelletia.ucom.base.Ps;
import com.pelletia.ucom.base.WMap;
import com.pelletia.ucom.base.dao.IBaseDao;
import com.pelletia.ucom.util.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class TicketFactoryTest {
	/** T_UCOM_TICKET: UUID -> TICKET. */
	private final Map<String, String> table = new HashMap<String, String>();
	private final TicketFactory factory = new TicketFactory();

	@Before
	public void injectDao() throws Exception {
		IBaseDao dao = new IBaseDao() {
			// "WHERE UUID=?" or "WHERE TICKET=? AND UUID=?"
			public WMap getMap(String sql, Ps ps) {
				// The UUID is the last parameter in both query shapes; with two parameters, the
				// first must also equal the stored ticket.
				String uuid = (String) ps.get(ps.size() - 1);
				if (!table.containsKey(uuid) || ps.size() == 2 && !table.get(uuid).equals(ps.get(0))) {
					return null;
				}
				WMap row = new WMap();
				row.setString("UUID", uuid);
				return row;
			}

			public void update(String sql, Ps ps) {
				// Update parameters are read as the ticket, then the UUID.
				table.put((String) ps.get(1), (String) ps.get(0));
			}

			public void save(String sql, Ps ps) {
				// Save parameters are the UUID, the ticket, then a time string that must match
				// StringUtil's date model 1.
				assertTrue(StringUtil.isDateModel((String) ps.get(2), 1));
				table.put((String) ps.get(0), (String) ps.get(1));
			}
		};
		// The fake is written into the private baseDao field by reflection before every test.
		Field f = TicketFactory.class.getDeclaredField("baseDao");
		f.setAccessible(true);
		f.set(factory, dao);
	}

	@Test
	public void aNewTicketReplacesTheOldOne() throws Exception {
		String first = factory.updateTicket("u1");
		assertEquals(32, first.length());
		assertNotNull(factory.checkTicket("u1", first));
		String second = factory.updateTicket("u1");
		assertNotEquals(first, second);
		assertNull(factory.checkTicket("u1", first));
		assertNotNull(factory.checkTicket("u1", second));
		assertEquals(1, table.size());
	}

	@Test
	public void aTicketHoldsOnlyForItsOwnUuid() throws Exception {
		String t = factory.updateTicket("u1");
		factory.updateTicket("u2");
		assertNull(factory.checkTicket("u2", t));
		// u3 never got a ticket, so its lookup fails before any ticket is compared.
		assertNull(factory.checkTicket("u3", t));
	}
}
