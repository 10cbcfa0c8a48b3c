/*
 * Wraps an IsoDep card link so each card command is one method call that returns a Response. Tag
 * methods build command bytes with the two apdu helpers or literal arrays and pass them to
 * transceive, which turns an IOException into a 6F 00 Response instead of throwing. Response keeps
 * the raw reply and splits off the last two status bytes: isOkey tests for 90 00 and getBytes
 * returns the rest. Callers connect before sending and close afterwards; a PBOC load pairs the
 * ten-argument RunCos (initialize) with RunPay (credit).
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

/**
 * ISO 7816-4 / PBOC 电子钱包指令：Tag 通过 IsoDep 向卡片发送APDU，Response 是卡片的应答
 */
public class Iso7816 {

	/**
	 * 卡片应答：数据 + 两字节状态字（SW1 SW2）
	 */
	public static final class Response {
		private final byte[] data;

		Response(byte[] bytes) {
			// 没有应答（通讯失败）按 6F 00 处理
			data = (bytes == null || bytes.length < 2) ? new byte[] { 0x6F, 0x00 } : bytes;
		}

		/** 状态字 90 00 为成功 */
		public boolean isOkey() {
			// The cast matters: 0x90 as an int is 144, while the byte holds -112.
			return data[data.length - 2] == (byte) 0x90 && data[data.length - 1] == 0x00;
		}

		/** 数据长度，不含状态字 */
		public int size() {
			return data.length - 2;
		}

		/** 数据，不含状态字 */
		public byte[] getBytes() {
			// Returns a copy; a 6-byte balance reply yields 4 bytes.
			return Arrays.copyOf(data, size());
		}

		@Override
		public String toString() {
			// Includes the status word, e.g. "9000" for an empty success.
			return Util.toHexString(data, 0, data.length);
		}
	}

	/**
	 * 一张卡：每个方法发一条APDU并返回应答，通讯异常时返回失败的应答，不抛出
	 */
	public static final class Tag {
		/**
		 * Master file id 3F00.
		 */
		private static final byte[] MF = { 0x3F, 0x00 };
		/**
		 * Application name selected by RunUpdateTongzhou1.
		 */
		private static final byte[] AID_ZJ = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07,
				0x01 };
		// 终端机编号 AB1234567890（消费）
		private static final byte[] TERMINAL = { (byte) 0xAB, 0x12, 0x34, 0x56, 0x78, (byte) 0x90 };
		private final IsoDep nfcTag;

		public Tag(IsoDep tag) {
			nfcTag = tag;
		}

		/** 卡片UID，十六进制 */
		public Object getID() {
			byte[] uid = uid();
			return Util.toHexString(uid, 0, uid.length);
		}

		public void connect() {
			try {
				nfcTag.connect();
				// setTimeout runs only after a successful connect; a failed connect is only
				// logged, not rethrown.
				nfcTag.setTimeout(5000); // 圈存等指令需要较长时间
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void close() {
			try {
				nfcTag.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/** SELECT 按名称（AID） */
		public Response selectByName(byte[] name) {
			// Case 4 command: Lc and the name, then Le 00 so the card may return its file control
			// data.
			return transceive(apdu(0x00, 0xA4, 0x04, 0x00, name, 0x00));
		}

		/** SELECT 按文件标识 */
		public Response selectByID(byte[] id) {
			// No Le byte, so the status word is the expected reply.
			return transceive(apdu(0x00, 0xA4, 0x00, 0x00, id));
		}

		/** READ BINARY，短文件标识 */
		public Response readBinary(int sfi) {
			// P1 with the high bit set carries the short file id in its low five bits, offset 0
			// and Le 00 read up to the whole file; sfi 5 gives P1 0x85.
			return transceive(new byte[] { 0x00, (byte) 0xB0, (byte) (0x80 | sfi), 0x00, 0x00 });
		}

		/** READ RECORD，读出该文件全部记录 */
		public Response readRecord(int sfi) {
			// P2 = sfi<<3 | 5 reads all records from record P1 onward; sfi 0x18 gives P2 0xC5.
			return transceive(new byte[] { 0x00, (byte) 0xB2, 0x01, (byte) ((sfi << 3) | 0x05), 0x00 });
		}

		/** READ RECORD，第index条 */
		public Response readRecord(int sfi, int index) {
			// P2 low bits 100 read only record number P1; sfi 0x18 with index 3 gives P1 03 and P2
			// C4.
			return transceive(new byte[] { 0x00, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 0x04), 0x00 });
		}

		/** GET BALANCE，电子钱包(02)或电子存折(01)，4字节余额（分） */
		public Response getBalance(boolean isEP) {
			// Le 04 asks for exactly four balance bytes, readable with Util.toInt(bytes, 0, 4).
			return transceive(new byte[] { (byte) 0x80, 0x5C, 0x00, (byte) (isEP ? 0x02 : 0x01), 0x04 });
		}

		/** GET CHALLENGE，4字节随机数 */
		public Response readRandom() {
			return transceive(new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x04 });
		}

		/** VERIFY 个人密码（默认PIN 123456），住建部钱包圈存前校验 */
		public Response RunCos() {
			// Lc 03 carries the PIN as packed BCD digits.
			return transceive(apdu(0x00, 0x20, 0x00, 0x00, new byte[] { 0x12, 0x34, 0x56 }));
		}

		/** INITIALIZE FOR LOAD：密钥索引01，金额4字节，终端机号6字节 */
		public Response RunCos(byte m1, byte m2, byte m3, byte m4, byte p1, byte p2, byte p3, byte p4, byte p5, byte p6) {
			// P2 02 picks the electronic purse; Lc 0B covers the key index, 4-byte amount and
			// 6-byte terminal id, and Le 10 asks for the 16-byte reply that holds balance,
			// sequence number, random and MAC1.
			return transceive(apdu(0x80, 0x50, 0x00, 0x02, new byte[] { 0x01, m1, m2, m3, m4, p1, p2, p3, p4, p5, p6 },
					0x10));
		}

		/** CREDIT FOR LOAD：日期4字节、时间3字节、MAC2 4字节，应答为TAC */
		public Response RunPay(byte d1, byte d2, byte d3, byte d4, byte t1, byte t2, byte t3, byte m1, byte m2,
				byte m3, byte m4) {
			// Lc 0B again; the card checks MAC2 before crediting.
			return transceive(apdu(0x80, 0x52, 0x00, 0x00, new byte[] { d1, d2, d3, d4, t1, t2, t3, m1, m2, m3, m4 },
					0x04));
		}

		/** INITIALIZE FOR PURCHASE：密钥索引01，金额4字节，终端机号 */
		public Response Runcos(byte m1, byte m2, byte m3, byte m4) {
			// P1 01 marks purchase rather than load, the terminal id is the fixed TERMINAL array,
			// and Le 0F covers the 15-byte reply.
			return transceive(apdu(0x80, 0x50, 0x01, 0x02, new byte[] { 0x01, m1, m2, m3, m4, TERMINAL[0],
					TERMINAL[1], TERMINAL[2], TERMINAL[3], TERMINAL[4], TERMINAL[5] }, 0x0F));
		}

		/** DEBIT FOR PURCHASE：终端交易序号(0)、日期、时间、MAC1 */
		public Response RunSpend(byte d1, byte d2, byte d3, byte d4, byte t1, byte t2, byte t3, byte m1, byte m2,
				byte m3, byte m4) {
			// Lc 0F: four zero bytes of terminal transaction number, then date, time and MAC1; Le
			// 08 returns TAC and MAC2.
			return transceive(apdu(0x80, 0x54, 0x01, 0x00,
					new byte[] { 0x00, 0x00, 0x00, 0x00, d1, d2, d3, d4, t1, t2, t3, m1, m2, m3, m4 }, 0x08));
		}

		/** 选择主目录 3F00 */
		public Response RunOpenFile3f() {
			return selectByID(MF);
		}

		/** 卡片UID（非接触卡防冲突时的卡号），前4字节 */
		public Response RunGetUid() {
			// No command is sent: the UID read at discovery gets 90 00 appended so it reads like
			// any card reply, and an absent tag gives just the status word.
			byte[] uid = uid();
			byte[] rsp = Arrays.copyOf(uid, uid.length + 2);
			rsp[uid.length] = (byte) 0x90;
			return new Response(rsp);
		}

		/** 读主目录下05文件（发卡信息，48字节，卡号在第8~15字节） */
		public Response RunOpenFile05() {
			// READ BINARY with short file id 5, so P1 is 0x85.
			return readBinary(0x05);
		}

		/** GET CHALLENGE，8字节随机数（外部认证用） */
		public Response RunGetRandom() {
			// Same as readRandom but with Le 08 for eight bytes.
			return transceive(new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 });
		}

		/** EXTERNAL AUTHENTICATE，后台算出的8字节认证数据 */
		public Response RunWbrz(byte a1, byte a2, byte a3, byte a4, byte a5, byte a6, byte a7, byte a8) {
			// Lc 08 and no Le; success is judged by the status word alone.
			return transceive(apdu(0x00, 0x82, 0x00, 0x00, new byte[] { a1, a2, a3, a4, a5, a6, a7, a8 }));
		}

		/** 开通自行车：UPDATE BINARY 05文件，原48字节 + 押金2字节(元) + 开通日期4字节 */
		public Response RunKtZxc(byte[] file05, byte j1, byte j2, byte d1, byte d2, byte d3, byte d4) {
			// Appends six bytes after the old content and writes it all at offset 0 of short file
			// 5 (P1 0x85); a 48-byte file makes a 54-byte payload.
			byte[] data = Arrays.copyOf(file05, file05.length + 6);
			System.arraycopy(new byte[] { j1, j2, d1, d2, d3, d4 }, 0, data, file05.length, 6);
			return transceive(apdu(0x00, 0xD6, 0x85, 0x00, data));
		}

		/** 更新通州记录第一步：进入住建部应用 */
		public Response RunUpdateTongzhou1() {
			return selectByName(AID_ZJ);
		}

		/** 更新通州记录第二步：发送后台生成的写卡指令（resstr） */
		public Response RunUpdateTongzhou2(byte[] cmd) {
			// Sends the bytes unchanged, so the caller must supply a complete command.
			return transceive(cmd);
		}

		private byte[] uid() {
			android.nfc.Tag tag = nfcTag.getTag();
			// A missing Tag yields an empty array, so getID returns an empty string instead of
			// failing.
			return tag != null ? tag.getId() : new byte[0];
		}

		// CLA INS P1 P2 Lc data
		private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data) {
			// Short form only: Lc holds data.length in one byte, so data must not exceed 255
			// bytes.
			byte[] cmd = new byte[5 + data.length];
			cmd[0] = (byte) cla;
			cmd[1] = (byte) ins;
			cmd[2] = (byte) p1;
			cmd[3] = (byte) p2;
			cmd[4] = (byte) data.length;
			System.arraycopy(data, 0, cmd, 5, data.length);
			return cmd;
		}

		// CLA INS P1 P2 Lc data Le
		private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data, int le) {
			// Copies the case 3 command into an array one byte longer and puts Le last; select by
			// name with the 9-byte AID gives 15 bytes.
			byte[] cmd = Arrays.copyOf(apdu(cla, ins, p1, p2, data), 6 + data.length);
			cmd[cmd.length - 1] = (byte) le;
			return cmd;
		}

		private Response transceive(byte[] cmd) {
			try {
				// Response absorbs a null or short reply, so every failure reaches callers in the
				// same shape.
				return new Response(nfcTag.transceive(cmd));
			} catch (IOException e) {
				e.printStackTrace();
				return new Response(null);
			}
		}
	}
}
