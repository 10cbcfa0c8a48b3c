/*
 * Stand-in for the city card, a contactless CPU card that can't be had here. It keeps its own
 * state and answers the APDUs that the app's Kyy/nfc/Iso7816 sends, with status 9000 or an error
 * status. Its applications are the two e-purses: wallet 1 住建部 (AID A00000000386980701, card
 * number in bytes 12..19 of the issuer file) and wallet 2 交通部 (AID A000000632010105, card
 * number in bytes 10..19), each with its balance in fen and its transaction records (SFI 0x18,
 * 23 bytes each, newest first). Commands: SELECT by name and by id (3F00), READ BINARY of the
 * issuer file (SFI 0x15, 30 bytes), GET BALANCE, READ RECORD (one record), GET CHALLENGE.
 * IsoDepCard hands it to the app as an NFC tag.
 */
package card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SmartCard {
	private static final String[] AID = { null, "A00000000386980701", "A000000632010105" };
	private static final int SFI_ISSUER = 0x15, SFI_LOG = 0x18;

	final byte[] uid;
	/** Per wallet: the 20 hex digits of bytes 10..19 of its issuer file; null: no such application. */
	private final String[] number = new String[3];
	private final int[] balance = new int[3];
	private final List<List<byte[]>> records = Arrays.asList(null, new ArrayList<byte[]>(), new ArrayList<byte[]>());
	private int atc;
	private int selected;

	/** A city card: its number (19 digits) with the 交通部 balance, the 住建部 number (16 digits) with its balance. */
	public SmartCard(String smkh, int jtFen, String zjbkh, int zjFen) {
		uid = int4(smkh.hashCode());
		number[1] = "0000" + zjbkh;
		number[2] = "0" + smkh;
		balance[1] = zjFen;
		balance[2] = jtFen;
	}

	/** A contactless card of another issuer: none of the applications above. */
	public SmartCard() {
		uid = new byte[] { 0x08, 0x11, 0x22, 0x33 };
	}

	/** Adds a transaction record to a wallet's log: type 02 load, 06 purchase, 09 compound purchase; time yyyyMMddHHmmss. */
	public SmartCard record(int wallet, int type, int fen, String time) {
		byte[] r = new byte[23];
		atc++;
		r[0] = (byte) (atc >> 8);
		r[1] = (byte) atc;
		System.arraycopy(int4(fen), 0, r, 5, 4);
		r[9] = (byte) type;
		System.arraycopy(bytes(time), 0, r, 16, 7);
		records.get(wallet).add(0, r);
		return this;
	}

	/** One command APDU in, the response (data and status word) out. */
	public byte[] transceive(byte[] c) {
		byte[] bike = answerBike(c); // 自行车功能的指令，见类末
		if (bike != null) return bike;
		int ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		switch (ins) {
		case 0xA4: // SELECT
			String name = hex(Arrays.copyOfRange(c, 5, 5 + c[4]));
			for (int w = 1; w <= 2 && p1 == 0x04; w++) {
				if (name.equals(AID[w]) && number[w] != null) {
					selected = w;
					return ok(new byte[0]);
				}
			}
			if (p1 == 0x00 && name.equals("3F00")) {
				selected = 0;
				return ok(new byte[0]);
			}
			return sw(0x6A82);
		case 0xB0: // READ BINARY by SFI
			if (selected == 0 || p1 != (0x80 | SFI_ISSUER)) {
				return sw(0x6A82);
			}
			byte[] f = new byte[30];
			System.arraycopy(bytes(number[selected] + "2015010120351231"), 0, f, 10, 18);
			return ok(f);
		case 0x5C: // GET BALANCE of the e-purse
			return selected == 0 ? sw(0x6985) : p2 != 0x02 ? sw(0x6A86) : ok(int4(balance[selected]));
		case 0x20: case 0x50: case 0x52: // VERIFY, INITIALIZE FOR LOAD, CREDIT FOR LOAD
			return answerLoad(c);
		case 0xB2: // READ RECORD, record P1 of file P2 >> 3
			if ((p2 & 7) != 4) {
				return sw(0x6A86);
			}
			if (selected == 0 || p2 >> 3 != SFI_LOG) {
				return sw(0x6A82);
			}
			List<byte[]> log = records.get(selected);
			return p1 < 1 || p1 > log.size() ? sw(0x6A83) : ok(log.get(p1 - 1));
		case 0x84: // GET CHALLENGE
			byte[] r = challenge = new byte[c[4]];
			new Random().nextBytes(r);
			return ok(r);
		default:
			return sw(0x6D00);
		}
	}

	// ---- loading a wallet (top-up) ----
	/** The load key that the card shares with its issuer's server; MAC1, MAC2 and TAC are keyed checksums under it. */
	private static final String LOAD_KEY = "citycard-load-key";
	private static final String PIN = "123456";
	/** The load that INITIALIZE FOR LOAD began, as the hex its MACs run over: random, ATC, amount, "02", terminal; null: none. */
	private String loading;
	private int loadFen;

	/**
	 * VERIFY (the PIN); INITIALIZE FOR LOAD of the selected wallet (key index, amount, terminal):
	 * balance, ATC, key version, algorithm id, random and MAC1; CREDIT FOR LOAD right after it
	 * (date, time, MAC2): with the server's right MAC2 the amount goes onto the wallet, with a
	 * load record, and the answer is the TAC; a wrong MAC2 is refused (9302) and nothing changes.
	 */
	private byte[] answerLoad(byte[] c) {
		String data = hex(Arrays.copyOfRange(c, 5, 5 + c[4]));
		if (c[1] == 0x20) {
			return data.equals(PIN) ? ok(new byte[0]) : sw(0x63C2);
		}
		if (c[1] == 0x50) {
			loading = null;
			if (selected == 0 || c[2] != 0x00 || c[3] != 0x02) {
				return sw(selected == 0 ? 0x6985 : 0x6A86);
			}
			loadFen = Integer.parseInt(data.substring(2, 10), 16);
			byte[] random = new byte[4];
			new Random().nextBytes(random);
			loading = hex(random) + String.format("%04X", atc) + data.substring(2, 10) + "02" + data.substring(10, 22);
			String head = String.format("%08X%04X0100", balance[selected], atc) + hex(random);
			return ok(bytes(head + mac(loading.substring(0, 12) + String.format("%08X", balance[selected]) + loading.substring(12))));
		}
		String load = loading;
		loading = null;
		if (load == null) {
			return sw(0x6985);
		}
		if (!data.substring(14).equals(mac(load + data.substring(0, 14)))) {
			return sw(0x9302);
		}
		balance[selected] += loadFen;
		record(selected, 0x02, loadFen, data.substring(0, 14));
		return ok(bytes(mac(String.format("%08X", balance[selected]) + load.substring(8) + data.substring(0, 14))));
	}

	/** The keyed checksum over these hex digits that the card shares with the backend: under the load key, 4 bytes. */
	public static String mac(String hex) {
		return hex(Arrays.copyOf(hmac(LOAD_KEY.getBytes(), bytes(hex)), 4));
	}

	/** The stand-in's own keyed checksum (not the real card algorithm): HMAC-SHA256 over the parts. */
	private static byte[] hmac(byte[] key, byte[]... parts) {
		try {
			javax.crypto.Mac m = javax.crypto.Mac.getInstance("HmacSHA256");
			m.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
			for (byte[] part : parts) {
				m.update(part);
			}
			return m.doFinal();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	// ---- end of loading ----

	private static byte[] ok(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] int4(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/** Hex or BCD digits to bytes. */
	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	// ---- 自行车功能 (bike) ----
	// The master file's EF05 (READ BINARY SFI 05, 64 bytes: the 住建部 number in bytes 8..15, the
	// bike deposit in yuan in bytes 48..49 and the opening date, BCD, in 50..53) is written (UPDATE
	// BINARY SFI 05) only after EXTERNAL AUTHENTICATE with the 8 bytes mac(challenge, 住建部 number);
	// then the 住建部 application takes the backend's bike record (UPDATE BINARY SFI 0x19 with
	// secure messaging, CLA 04: data, then the first 4 bytes of mac(challenge, header and data)).
	private static final int SFI_FILE05 = 0x05, SFI_BIKE = 0x19;
	private static final byte[] BIKE_KEY = "BIKEKEY1".getBytes();
	private byte[] challenge;
	private boolean authenticated;
	private byte[] file05;
	private byte[] bikeRecord;

	/** The keyed checksum the card shares with the backend (the stand-in's own, HMAC-SHA256 cut to 8 bytes). */
	public static byte[] mac(byte[] random, byte[] data) {
		return Arrays.copyOf(hmac(BIKE_KEY, random, data), 8);
	}

	/** The bike function as written: EF05's deposit and date, then the bike record (hex); null before. */
	public String bike() {
		return bikeRecord == null ? null : hex(Arrays.copyOfRange(file05, 48, 54)) + " " + hex(bikeRecord);
	}

	/** The answer to a bike command, or null for the other commands. */
	private byte[] answerBike(byte[] c) {
		int ins = c[1] & 0xFF, p1 = c[2] & 0xFF;
		if (number[1] == null || !(ins == 0xB0 && p1 == (0x80 | SFI_FILE05) || ins == 0x82 || ins == 0xD6)) {
			return null;
		}
		if (file05 == null) {
			file05 = new byte[64];
			System.arraycopy(bytes(number[1].substring(4)), 0, file05, 8, 8);
		}
		byte[] data = Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF));
		if (ins == 0xB0) {
			return selected == 0 ? ok(file05) : sw(0x6A82);
		}
		if (ins == 0x82) { // EXTERNAL AUTHENTICATE
			authenticated = challenge != null && Arrays.equals(data, mac(challenge, bytes(number[1].substring(4))));
			return authenticated ? ok(new byte[0]) : sw(0x6300);
		}
		if (p1 == (0x80 | SFI_FILE05) && selected == 0) { // UPDATE BINARY EF05
			if (!authenticated || data.length > file05.length) {
				return sw(authenticated ? 0x6700 : 0x6982);
			}
			System.arraycopy(data, 0, file05, 0, data.length);
			return ok(new byte[0]);
		}
		if (c[0] == 0x04 && p1 == (0x80 | SFI_BIKE) && selected == 1 && data.length > 4) { // the bike record, with its MAC
			byte[] record = Arrays.copyOf(data, data.length - 4);
			byte[] signed = Arrays.copyOf(c, 4 + record.length);
			System.arraycopy(record, 0, signed, 4, record.length);
			if (challenge == null || !Arrays.equals(Arrays.copyOf(mac(challenge, signed), 4), Arrays.copyOfRange(data, record.length, data.length))) {
				return sw(0x6988);
			}
			bikeRecord = record;
			return ok(new byte[0]);
		}
		return sw(0x6A82);
	}
}
