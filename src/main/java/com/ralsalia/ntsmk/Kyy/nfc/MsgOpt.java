/*
 * Builds fixed-layout request messages for two transaction kinds from card data and exchanges each
 * one with a server over TCP. msgDeal and msgsend each join a header and a body, then pass the
 * text through Msg.addMsgLength and Msg.addMAC in that order before calling sendAndRecMsg.
 * sendAndRecMsg holds a class-wide lock, so only one exchange runs at a time across all instances.
 * It returns the reply text, or an empty string when the exchange fails.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgOpt {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public MsgOpt() {
	}

	/**
	 * The code GetResponse treats as success.
	 */
	final public String SUCCESS = "0000";

	private static final Object lock = new Object();

	/**
	 * 返回码
	 *
	 * @param strCode
	 */
	public String GetResponse(String strCode) {
		// Only "0000" and "1000" map to text; any other code gives an empty string. strCode must
		// not be null, because equals is called on it.
		String str = "";
		if (strCode.equals(SUCCESS))
			str = "通讯成功";
		else if (strCode.equals("1000"))
			str = "远程主机无响应";

		return str;
	}

	/**
	 * 处理信息
	 *
	 * @param kjsq
	 *            卡结算区
	 * @param jyqje
	 *            交易前金额
	 * @param mon1
	 *            交易金额
	 * @param kh
	 *            卡号
	 * @param random
	 *            随机数
	 * @param mac1
	 */
	public String msgDeal(String kjsq, int jyqje, int mon1, String kh, String random, String mac1, String mybbh,
			String sfbs) {

		SimpleDateFormat rq = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

		// A six-character placeholder that addMsgLength replaces later.
		String msgLength = "000000";
		String bwbz = "0";

		String reqLSH = "00000745  ";

		String jym = "31059";
		String khdm = Msg.appendBlankRight("900010", 11);// 卡片代码
		String jyjgh = Msg.appendBlankRight("900011", 9);// 交易机构号

		String jyrq = rq.format(new Date());
		String jysj = formatTime.format(new Date());
		String czyh = Msg.appendBlankRight("3", 8);
		String xym = "0000";// 响应码
		// An eight-character placeholder at positions 72 to 79, which addMAC overwrites with the
		// check string.
		String messageCheckNo = "00000000";

		String jylx = "0290";
		String zdsbbh = "AB1234567890";
		String zdjyrq = rq.format(new Date());
		String zdjysj = formatTime.format(new Date());
		String zxljjylsh = "0000000003";
		String kjyjsq = Msg.appendBlankRight(kjsq, 5);
		String jyqye;
		
		// 超出范围的金额加上2^31修正
		if(jyqje > 100000 || jyqje < -100000 ){
			// Subtracting Integer.MIN_VALUE adds 2^31 in wrapping int arithmetic, so -2147483548
			// becomes 100. Values within ±100000 are left unchanged.
			jyqje = jyqje - Integer.MIN_VALUE;
		}
		
		String jyqje1 = Util.toAmountString(jyqje / 100.0f);// 显示卡片余额
		
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		// The Util result must be a numeric string that BigDecimal accepts. It is formatted to
		// exactly two decimals and then padded to 14 bytes.
		String jyqye1 = df.format(new BigDecimal(jyqje1));
		jyqye = Msg.appendBlankRight(jyqye1, 14);// 卡片交易前余额
		String jyje;// 交易金额
		String jyje1 = Util.toAmountString(mon1 / 100.0f);// 交易金额
		String jyje2 = df.format(new BigDecimal(jyje1));
		jyje = Msg.appendBlankRight(jyje2, 14);// 卡片交易金额

		// The header fields are 6, 1, 10, 5, 11, 9, 10, 8, 8 and 4 characters wide, which adds up
		// to 72 before messageCheckNo. That puts the check slot exactly where addMAC expects it,
		// so changing any header width moves the slot.
		String messageHead = msgLength + bwbz + reqLSH + jym + khdm + jyjgh + jyrq + jysj + czyh + xym
				+ messageCheckNo;
		// Only kjsq (5 bytes) and the two amounts (14 bytes each) are padded here. The widths of
		// kh, random, mac1, mybbh and sfbs depend on the caller.
		String messageBody = jylx + kh + zdsbbh + kjyjsq + jyqye + jyje + zdjyrq + zdjysj + zxljjylsh + mybbh + sfbs
				+ random + mac1;
		String message = messageHead + messageBody;
		message = Msg.addMsgLength(message);
		int macType = 0;
		// Runs after addMsgLength because the check covers the length prefix. In the other order
		// the check would be computed over "000000".
		message = Msg.addMAC(message, macType);

		String dsName = "192.168.128.54";// 服务器地址

		String str = "";

		str = sendAndRecMsg(dsName, message, 6986);
		String result = str;
		return result;

	}

	/**
	 * MSG接口发送
	 * 
	 * @param kjsq
	 * @param jyqje
	 * @param mon1
	 * @param kh
	 * @param random
	 * @param mybbh
	 * @param sfbs
	 */
	public String msgsend(String kjsq, int jyqje, int mon1, String kh, String random, String mybbh, String sfbs) {

		SimpleDateFormat rq = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

		String msgLength = "000000";
		String bwbz = "0";

		String reqLSH = "00000745  ";

		String jym = "31034";
		String khdm = Msg.appendBlankRight("900010", 11);// 卡片代码
		String jyjgh = Msg.appendBlankRight("900011", 9);// 交易机构号

		String jyrq = rq.format(new Date());
		String jysj = formatTime.format(new Date());
		String czyh = Msg.appendBlankRight("3", 8);
		String xym = "0000";// 响应码
		String messageCheckNo = "00000000";
		
		// Unlike msgDeal, the terminal date and time here have no separators, so they are 8 and 6
		// characters wide instead of 10 and 8. The header still uses the separated forms.
		SimpleDateFormat rq1 = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat formatTime1 = new SimpleDateFormat("HHmmss");
		String jylx = "0693";
		String zdsbbh = "AB1234567890";
		String zdjyrq = rq1.format(new Date());
		String zdjysj = formatTime1.format(new Date());
		String zxljjylsh = "0000000003";
		String kjyjsq = Msg.appendBlankRight(kjsq, 5);
		String jyqye;
		
		// 超出范围的金额加上2^31修正
		if(jyqje > 100000 || jyqje < -100000 ){
			jyqje = jyqje - Integer.MIN_VALUE;
		}
		
		String jyqje1 = Util.toAmountString(jyqje / 100.0f);// 显示卡片余额
		
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		String jyqye1 = df.format(new BigDecimal(jyqje1));
		jyqye = Msg.appendBlankRight(jyqye1, 14);// 卡片交易前余额
		String jyje;// 交易金额
		String jyje1 = Util.toAmountString(mon1 / 100.0f);// 交易金额
		String jyje2 = df.format(new BigDecimal(jyje1));
		jyje = Msg.appendBlankRight(jyje2, 14);// 卡片交易金额

		/**
		 * msg head
		 */
		String messageHead = msgLength + bwbz + reqLSH + jym + khdm + jyjgh + jyrq + jysj + czyh + xym
				+ messageCheckNo;

		/**
		 * msg body
		 */
		String messageBody = jylx + kh + zdsbbh + kjyjsq + jyqye + jyje + zdjyrq + zdjysj + zxljjylsh + random;

		String message = messageHead + messageBody;
		message = Msg.addMsgLength(message);
		int macType = 0;
		message = Msg.addMAC(message, macType);

		String dsName = "192.168.136.245";// 服务器地址

		String str = "";

		str = sendAndRecMsg(dsName, message, 6975);
		String result = str;
		return result;

	}

	private String sendAndRecMsg(String dsName, String message, int SERVERPORT) {

		// The static lock serializes exchanges across every MsgOpt instance. A slow server can
		// hold other callers for up to 100 s to connect plus 100 s for each read.
		synchronized (lock) {

			String result = "";

			Socket socket = new Socket();
			try {

				// The thread policy is replaced with one that only logs disk and network access,
				// so network use on the calling thread is reported rather than rejected. The
				// policy stays in force on that thread after this method returns.
				StrictMode.ThreadPolicy mPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
						.detectDiskWrites().detectNetwork().penaltyLog().build();

				StrictMode.setThreadPolicy(mPolicy);

				InetAddress serverAddr = InetAddress.getByName(dsName);
				InetSocketAddress isa = new InetSocketAddress(serverAddr, SERVERPORT);// 跟服务器连接，设置超时时间
				// The connect timeout and the read timeout are both 100000 ms.
				socket.connect(isa, 100000);
				socket.setSoTimeout(100000);

				OutputStream ops = socket.getOutputStream();

				// 写入ISO-8859-1编码的报文
				DataOutputStream dos = new DataOutputStream(ops);
				// ISO-8859-1 writes one byte per character. Characters above U+00FF become '?'.
				dos.write(message.getBytes("ISO-8859-1"));
				dos.flush();
				BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				// The reply is read into a fixed buffer of 106 characters. Anything beyond that is
				// not read.
				char[] ch = new char[106];

				// 读数据到ch
				int off = 0;
				int n;
				// Keeps reading across partial reads until the buffer is full or the server closes
				// the stream.
				while (off < ch.length && (n = br.read(ch, off, ch.length - off)) != -1) {
					off += n;
				}

				// If the stream ends early, only the characters received are kept; no data gives
				// "".
				String mstr = String.valueOf(ch, 0, off);

				if (mstr != null) {
					result = mstr;
				}

				br.close();

			} catch (UnknownHostException e) {
				// Exceptions are only printed. result is assigned after a completed read, so any
				// failure returns "".
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closes the socket on every path, including failures.
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
