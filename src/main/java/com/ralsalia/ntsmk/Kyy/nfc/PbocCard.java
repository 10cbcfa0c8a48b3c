/*
 * Entry points that open an NFC IsoDep connection, pass it to a card-specific reader, and turn the
 * parsed data into strings or lists for the caller. Each public static method wraps the tag and
 * connects, then delegates to NanTongCPU. The read methods fall back to Unknow.load, and every
 * method closes the tag afterwards. Parsed values such as serl, date, name and cash are static
 * fields, so all instances share them and they hold whatever the most recent parse wrote.
 * parseInfo, parseBalance and parseLog turn raw card responses into those fields and jyjlList.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import com.ralsalia.ntsmk.Kyy.nfc.Iso7816.Response;
import com.ralsalia.ntsmk.Kyy.nfc.Iso7816.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <em>支持金融IC的非接触卡</em>
 *
 */
public class PbocCard {

	/**
	 * These values match byte 9 of a log record in parseLog: 0x02 is labelled a recharge, 0x09 a
	 * compound purchase and 0x06 a purchase.
	 */
	protected static final byte TRANS_CREDIT = 0x02;
	protected static final byte TRANS_CSU_CPX = 0x09;
	protected static final byte TRANS_CSU = 0x06;
	/**
	 * Static, so shared by every card. parseInfo writes it; loadye and formatInfo read it.
	 */
	protected static String serl;
	protected static String date;
	protected static String zjserl;
	protected static String zjdate;
	protected static String name;
	protected static String cash;
	protected static String zjcash;
	protected String log;

	/**
	 * Built by parseLog. Each map has the keys "rq", "jylx" and "jyje".
	 */
	protected List<HashMap<String, String>> jyjlList;
	protected List<HashMap<String, String>> zjjyjlList;

	protected String id;
	protected String version;
	protected String count;
	protected String mac1;
	protected String ran;
	protected String strrandom;

	protected static final int MAX_LOG = 10;
	protected static final int ZJB_LOG = 0x1A;
	protected static final int ZJB_YDG = 0x10;
	protected static final int SFI_LOG = 0x18;
	protected static final int SFI_EXTRA = 0x15;

	protected static final byte[] DFI_MF = { (byte) 0x3F, (byte) 0x00 };
	protected static final byte[] DFI_EP = { (byte) 0x3F, (byte) 0x01 };
	protected static final byte[] DFI_MF_JT = { (byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x06, (byte) 0x32,
			(byte) 0x01, (byte) 0x01, (byte) 0x05, };
	protected static final byte[] DFI_MF_ZJ = { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x03,
			(byte) 0x86, (byte) 0x98, (byte) 0x07, (byte) 0x01 };
	protected static final byte[] TER_NUM = { (byte) 0x41, (byte) 0x42, (byte) 0x31, (byte) 0x32, (byte) 0x33,
			(byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38, (byte) 0x39, (byte) 0x30, };
	protected static final byte[] DFN_PSE = { (byte) 0x31, (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2e,
			(byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2e, (byte) 0x44, (byte) 0x44, (byte) 0x46, (byte) 0x30,
			(byte) 0x31 };
	protected static final byte[] DFN_PXX = { (byte) 0x50 };
	// 标记共享单车是否开启
	protected static String bikeIsOpened = null;
	public static String rescode = "";
	
	/**
	 * 加载一公交民余额卡
	 * 
	 * @param tech
	 * @param res
	 */
	public static List<String> loadye(IsoDep tech, Resources res) {

		// NanTongCPU is tried first. Unknow.load runs on the same connected tag only if that
		// returns null.
		Tag tag = new Tag(tech);
		tag.connect();
		PbocCard card = NanTongCPU.loadye(tag, res);

		if (card == null) {
			card = Unknow.load(tag, res);
		}
		tag.close();
		// Callers read the list by position: 0 serl, 1 date, 2 cash, 3 name, 4 zjserl, 5 zjdate, 6
		// zjcash, 7 bikeIsOpened. The list is built from the statics in every case, but null is
		// returned when no loader produced a card.
		List<String> itemList = new ArrayList<String>();
		itemList.add(serl);
		itemList.add(date);
		itemList.add(cash);
		itemList.add(name);
		itemList.add(zjserl);
		itemList.add(zjdate);
		itemList.add(zjcash);
		itemList.add(bikeIsOpened);

		return card != null ? itemList : null;
	}

	/**
	 * 加载一公交民可查询的交易记录
	 * 
	 * @param tech
	 * @param res
	 */
	public static List<HashMap<String, String>> loadjl(int index, IsoDep tech, Resources res) {
		Tag tag = new Tag(tech);
		tag.connect();
		// index is passed through to NanTongCPU unchanged.
		PbocCard card = NanTongCPU.loadjyjl(tag, res, index);

		if (card == null) {
			card = Unknow.load(tag, res);
		}
		tag.close();
		return card != null ? card.jyjlList : null;
	}

	public static List<HashMap<String, String>> loadjl(IsoDep tech, Resources res) {
		Tag tag = new Tag(tech);
		tag.connect();
		PbocCard card = NanTongCPU.loadjyjl(tag, res);

		if (card == null) {
			card = Unknow.load(tag, res);
		}
		tag.close();
		return card != null ? card.jyjlList : null;
	}

	/**
	 * The same steps as loadjl(int, IsoDep, Resources), with index as the last argument.
	 */
	public static List<HashMap<String, String>> loadjl(IsoDep tech, Resources res, int index) {
		Tag tag = new Tag(tech);
		tag.connect();
		PbocCard card = NanTongCPU.loadjyjl(tag, res, index);

		if (card == null) {
			card = Unknow.load(tag, res);
		}
		tag.close();
		return card != null ? card.jyjlList : null;
	}

	protected PbocCard(Tag tag) {
		id = tag.getID().toString();
	}

	protected void parseInfo(Response data, int dec, boolean bigEndian) {
		// Needs at least 30 bytes, because bytes up to index 27 are read. Otherwise date, serl,
		// version and count are cleared.
		if (data.isOkey() && data.size() >= 30) {
			byte[] d = data.getBytes();
			if (dec >= 1 && dec <= 10) {
				// When dec is between 1 and 10, the serial is read as a number of dec bytes ending
				// at byte 19. Masking with 0xffffffffL prints it as unsigned 32-bit, so a value
				// read as -1 shows as 4294967295.
				long n = bigEndian ? Util.toIntR(d, 19, dec) : Util.toInt(d, 20 - dec, dec);
				serl = String.format("%d", n & 0xffffffffL);
			} else {
				// Any other dec value, such as 11 from Unknow, gives the hex of 8 bytes starting
				// at offset 12.
				serl = Util.toHexString(d, 12, 8);
			}
			// Each of bytes 20 to 27 is printed as two hex digits, so packed decimal digits appear
			// as they are. The result is two dotted groups joined by '-'.
			date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X", d[20], d[21], d[22], d[23], d[24], d[25],
					d[26], d[27]);
		} else {
			date = serl = version = count = null;
		}
	}

	protected static boolean addLog(Response r, ArrayList<byte[]> l) {
		if (r.isOkey()) {
			byte[] raw = r.getBytes();
			// Splits the data into consecutive 23-byte records and drops trailing bytes that don't
			// fill a record. With 48 bytes, N is 25, records start at 0 and 23, and the next start
			// of 46 exceeds 25, so 2 bytes are dropped. Fewer than 23 bytes returns false.
			int N = raw.length - 23;
			if (N >= 0) {
				for (int s = 0, e = 0; s <= N; s = e) {
					e = s + 23;
					l.add(Arrays.copyOfRange(raw, s, e));
				}
				return true;
			}
		}
		return false;
	}

	protected static ArrayList<byte[]> readLog(Tag tag, int sfi) {
		ArrayList<byte[]> ret = new ArrayList<byte[]>(10);
		// First tries one read of the whole file. If that fails, it reads records 1 to 10 one by
		// one and stops at the first failure.
		Response rsp = tag.readRecord(sfi);
		if (rsp.isOkey()) {
			addLog(rsp, ret);
		} else {
			for (int i = 1; i <= 10; i++) {
				if (!addLog(tag.readRecord(sfi, i), ret)) {
					break;
				}
			}
		}
		return ret;
	}

	protected void parseLog(ArrayList<byte[]>... logs) {
		StringBuilder r = new StringBuilder();
		List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		for (ArrayList<byte[]> log : logs) {
			if (log != null) {
				for (byte[] v : log) {
					// The amount comes from bytes 5 to 8. Records with a negative amount are
					// skipped.
					int cash = Util.toInt(v, 5, 4);
					if (cash >= 0) {
						// Year, month, day, hour and minute come from bytes 16 to 21, printed in
						// hex, and the string ends with a space.
						String rq = String.format("%02X%02X-%02X-%02X %02X:%02X ", v[16], v[17], v[18], v[19], v[20],
								v[21], v[22]);
						// An unrecognized type byte leaves the type empty.
						String jylx = "";
						if (v[9] == (byte) 0x06) {
							jylx = "消费";
						} else if (v[9] == (byte) 0x09) {
							jylx = "复合消费";
						} else if (v[9] == (byte) 0x02) {
							jylx = "充值";
						} else if (v[9] == (byte) 0x00) {
							jylx = "初始化";
						}

						String jyje = Util.toAmountString(cash / 100.0f);
						HashMap<String, String> mapItem = new HashMap<String, String>();
						mapItem.put("rq", rq);
						mapItem.put("jylx", jylx);
						mapItem.put("jyje", jyje);

						mapList.add(mapItem);
					}
				}
			}
		}
		this.log = r.toString();
		// Replaces any earlier list on this card.
		jyjlList = mapList;
	}

	protected void parseBalance(Response data) {
		if (data.isOkey() && data.size() >= 4) {
			// The first four bytes hold the balance in cents.
			int n = Util.toInt(data.getBytes(), 0, 4);
			
			// 超出范围的金额加上2^31修正
			if(n > 100000 || n < -100000 ){
				n = n - Integer.MIN_VALUE;
			}
			
			cash = Util.toAmountString(n / 100.0f);
		} else {
			cash = null;
		}
	}

	protected String formatInfo(Resources res) {
		// The result is serl alone, or null if no serial was parsed.
		if (serl == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		s.append(serl);

		return s.toString();
	}

	protected String toString(Resources res) {
		String info = formatInfo(res);
		return info;
	}

	/**
	 * 充值
	 * 
	 * @param isodep
	 * @param res
	 */
	public static Object credit(IsoDep isodep, Resources res, String mon) {
		Tag tag = new Tag(isodep);
		tag.connect();

		// Write operations have no Unknow fallback. The result is the serial string, or null when
		// NanTongCPU returns no card.
		PbocCard card = NanTongCPU.credit(tag, res, mon);
		tag.close();

		return card != null ? card.toString(res) : null;
	}

	/**
	 * 余额认证充值
	 * 
	 * @param isodep
	 * @param res
	 * @param mon
	 * @param index_wallet
	 * @param prepay_id
	 */
	public static Object credit(IsoDep isodep, Resources res, String mon, String index_wallet, String prepay_id) {
		Tag tag = new Tag(isodep);
		tag.connect();

		PbocCard card = NanTongCPU.credit(tag, res, mon, index_wallet, prepay_id);
		tag.close();

		return card != null ? card.toString(res) : null;
	}

	/**
	 * 消费
	 * 
	 * @param isodep
	 * @param res
	 * @param mon
	 */
	public static Object spend(IsoDep isodep, Resources res, String mon) {

		Tag tag = new Tag(isodep);
		tag.connect();

		PbocCard card = NanTongCPU.spend(tag, res, mon);
		tag.close();

		return card != null ? card.toString(res) : null;
	}

	/**
	 * 共享单车开锁
	 * 
	 * @param isodep
	 * @param res
	 * @param str
	 */
	public static Object OpenBike(IsoDep isodep, Resources res, String str, String prepay_id) {

		Tag tag = new Tag(isodep);
		tag.connect();

		PbocCard card = NanTongCPU.OpenBike(tag, res, str, prepay_id);
		
		tag.close();

		return card != null ? card.toString(res) : null;
	}
}
