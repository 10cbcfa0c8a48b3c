/*
 * Reads and writes a city smart card through ISO 7816 commands, working with two wallet
 * applications that the code selects by DFI_MF_JT and DFI_MF_ZJ, plus a path that selects DFI_MF
 * and DFI_EP by ID. The static loaders select an application, read its info file, balance and
 * transaction logs, and pass the raw responses to instance parsers. Those parsers fill inherited
 * fields such as cash, serl, date, zjcash and zjserl. The credit, spend and OpenBike methods run
 * multi-step exchanges: a first card command yields random data and a MAC, a CallService backend
 * call returns the data to write back, and a second card command applies it before the outcome is
 * reported. Card commands act on whatever application the last select chose, so the order of
 * select, read and write calls must be kept; most failures end in a null return.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.ralsalia.ntsmk.Kyy.kcz.FileUtil;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from the static methods below, and each of
 * them builds a fresh instance whose logList starts empty.
 */
final class NanTongCPU extends PbocCard {// 市民卡CPU卡控制类
	// -------------------常量---------------------------	
	private static final int SFI_EXTRA_CNT = 0x15;	// 扩展信息文件 - 计数器文件
	private static final int SFI_EXTRA_LOG = 0x04;	// 扩展信息文件 - 交易记录文件
	/**
	 * Every parseLog(int, ...) call on this instance appends to this one list, which is also
	 * handed out as jyjlList, so entries pile up in call order: loadjyjl adds JT records first and
	 * then the records of the second wallet.
	 */
	private final List<HashMap<String,String>> logList = new ArrayList<HashMap<String,String>>();
	// -------------------构造---------------
	private NanTongCPU(Iso7816.Tag tag, Resources res) {
		super(tag);
		// The display name comes from a string resource, not from anything read from the card.
		this.name = res.getString(R.string.name_ks);
	}
	// -------------------载入---------------
	static final NanTongCPU load(Iso7816.Tag tag, Resources res) {//加载基类解析交易记录	
		NanTongCPU ret = null;		
		Iso7816.Response _rtSelectByName=tag.selectByName(DFI_MF_JT);
		if(_rtSelectByName.isOkey()){	
			Iso7816.Response INFO = tag.readBinary(21);	
            Iso7816.Response CNT  = tag.readBinary(SFI_EXTRA_CNT);	
            Iso7816.Response CASH = tag.getBalance(true);			
            tag.readRandom();
            ArrayList<byte[]> LOG  = readLog(tag, 24);        //读取乘车卡交易记录
            ret = new NanTongCPU(tag, res);
            ret.parseBalance(CASH);
            ret.parseInfo(INFO,CNT);
            ret.parseLog(LOG);
		}	
		return ret;
	}
	/**
	 * Turns raw log records into display maps with keys rq, jylx, jyje and qblx; each record must
	 * hold at least 23 bytes, because bytes 5–9 and 16–22 are read. Index 2 sets qblx to 交通部,
	 * index 1 sets it to 住建部, and any other index leaves qblx out. Null lists among the varargs
	 * are skipped.
	 */
	protected void parseLog(int index, ArrayList<byte[]>...array){			
		StringBuilder r=new StringBuilder();
		List<HashMap<String,String>> mapList=this.logList;
		for(ArrayList<byte[]> list:array){
			if(list!=null){
				for(byte[] v:list){
					// A record whose amount decodes as negative is dropped and gets no map entry.
					int cash=Util.toInt(v, 5, 4);      //重要！！！ 刷卡消费的金额
					if(cash<0){
						continue;
					}
					// Each date byte prints as two hex digits, so bytes 0x12 0x34 0x05 0x06 0x07
					// 0x08 give "1234-05-06 07:08 " with a trailing space.
					String rq=String.format("%02X%02X-%02X-%02X %02X:%02X ",v[16],v[17],v[18],v[19],v[20],v[21],v[22]);
					String jylx="";
					// The sign shown in the list comes from this byte alone: 0x06 or 0x09 give " -
					// ", and 0x02 gives " + ".
					if(v[9]==0x06){
						jylx=" - ";
					}else if(v[9]==0x09){
						jylx=" - ";
					}else if(v[9]==0x02){
						jylx=" + ";
					}
					// A type byte that matches none of the three is shown as its unsigned
					// lowercase hex, so (byte)0xA1 becomes "a1" and 0x05 becomes "5".
					if(""==jylx){
						jylx=Integer.toHexString(v[9]&0x00FF);		
					}
					// The amount is in hundredths, so a cash value of 250 passes 2.5 to
					// toAmountString.
					String jyje=Util.toAmountString(cash/100.0f);
					HashMap<String,String> mapItem=new HashMap<String,String>();//创建HashMap对象
					mapItem.put("rq", rq);
					mapItem.put("jylx", jylx);
					mapItem.put("jyje", jyje);
					if(2==index){
						mapItem.put("qblx", "交通部");
					}else if(1==index){
						mapItem.put("qblx", "住建部");
					}
					mapList.add(mapItem);
				}	
			}
		}
		this.log=r.toString();
		// jyjlList is the same object as logList, so later parseLog calls on this instance also
		// change the list a caller already holds.
		this.jyjlList = mapList;
	}
	
	/**
	 * Collects the history of both wallets. It first selects JT by name, reads log 24 and tags
	 * those records with index 2. It then selects DFI_MF and DFI_EP by ID and appends logs 24 and
	 * 26 with index 1. The instance is returned even when neither select succeeds, in which case
	 * no records are added.
	 */
	static final NanTongCPU loadjyjl(Iso7816.Tag tag, Resources res) {		
		NanTongCPU ret = new NanTongCPU(tag, res);  //创建一个结果，并新建一个 相应城市的通卡
		Iso7816.Response _rtSelectByName=tag.selectByName(DFI_MF_JT);
		if(_rtSelectByName.isOkey()){
			ArrayList<byte[]> LOG  = readLog(tag, 24);        //读取交通部交易记录
			ret.parseLog(2, LOG);
		}
		if(tag.selectByID(DFI_MF).isOkey()&&tag.selectByID(DFI_EP).isOkey()){
		        ArrayList<byte[]> LOGa  = readLog(tag, 24);        //读取住建部交易记录
		        ArrayList<byte[]> LOGb  = readLog(tag, 26);        //读取住建部脱机交易记录
		        // Records from log 26 follow those from log 24 in the combined list.
		        LOGa.addAll(LOGb);
		        ret.parseLog(1, LOGa);
		}   
		return ret;
	}

	/**
	 * Reads one wallet's history. Index 1 selects DFI_MF_ZJ by name and combines logs 24, 16 and
	 * 26 in that order. Index 2 selects DFI_MF_JT and reads log 24. Any other index, or a failed
	 * select, returns the instance with nothing parsed.
	 */
	static final NanTongCPU loadjyjl(Iso7816.Tag tag, Resources res,int index) {		
		NanTongCPU ret = new NanTongCPU(tag, res);  //创建一个结果，并新建一个 相应城市的通卡
		ArrayList<byte[]> LOG   ;
		if(1==index){
			Iso7816.Response _rtSelectByID=tag.selectByName(DFI_MF_ZJ);
			if(_rtSelectByID.isOkey()){
			 	LOG  = readLog(tag, 24);        //读取住建部交易记录
			 	ArrayList<byte[]> LOGb  = readLog(tag, 16);        //读取住建部交易记录
			 	LOG.addAll(LOGb);
			 	ArrayList<byte[]> LOGc  = readLog(tag, 26);        //读取住建部脱机交易记录
			 	LOG.addAll(LOGc);
		        ret.parseLog(1, LOG);        
			}
		}else if(2==index){
			Iso7816.Response _rtSelectByName=tag.selectByName(DFI_MF_JT);
			if(_rtSelectByName.isOkey()){			
				LOG  = readLog(tag, 24);        //读取乘车卡交易记录
	            ret.parseLog(2, LOG);
			}			
		}		
		return ret;
	}
	//加载余额
	static final NanTongCPU loadye(Iso7816.Tag tag, Resources res) {		
		NanTongCPU ret = new NanTongCPU(tag, res);  //创建一个结果，并新建一个 相应城市的通卡
		Iso7816.Response zjFO;
		Iso7816.Response zjCash;
		Iso7816.Response INFO;
		Iso7816.Response CASH;
		Iso7816.Response _rtSelectByName=tag.selectByName(DFI_MF_ZJ);
		if(_rtSelectByName.isOkey()){
			zjFO = tag.readBinary(21);	
			zjCash = tag.getBalance(true);			    
			// Passing 1 routes the balance into zjcash, as parseBalance does for any value other
			// than 2.
			ret.parseBalance(zjCash, 1);   
            // A length of 8 selects the zjserl and zjdate branch of parseInfo.
            ret.parseInfo(zjFO, 12,8);  
		}
		else{
			ret.zjcash = null;
			ret.zjserl= null;
		}		
		// The JT select runs regardless of the ZJ outcome; its result decides, together with the
		// ZJ one, whether null is returned.
		Iso7816.Response _rtSelectByID=tag.selectByName(DFI_MF_JT);
		if(_rtSelectByID.isOkey()){
			INFO = tag.readBinary(21);	
			CASH = tag.getBalance(true);			    
			ret.parseBalance(CASH, 2);    
            // A length of 10 selects the serl and date branch.
            ret.parseInfo(INFO,10,10);  
		}else{
			ret.cash = null;
			ret.serl= null;
			if(!_rtSelectByName.isOkey()){
				return null;   // 两个钱包都没有：不是市民卡，交给Unknow
			}
		}		
		return ret;
	}
	/**
	 * Chooses the branch by Len, not by wallet: 10 writes serl and date, and any other value
	 * writes zjserl and zjdate. The response must hold at least 30 bytes (0x1E) because the dates
	 * come from bytes 20–27. A failed or short read clears count, date, version and serl,
	 * whichever wallet was requested.
	 */
	private void parseInfo(Iso7816.Response info,int iStart,int Len){
        if(!info.isOkey() || info.size()<0x1E) {
            this.count = null;
            this.date = null;
            this.version= null;
            this.serl = null;
        } 
        else {
            byte[] d = info.getBytes();      
          
            if( 10 == Len)                   //根据获取卡号长度，10则为交通部通卡，否则为住建部
            {
            	// Ten bytes give 20 hex digits; dropping the first digit leaves a 19-character
            	// card number.
            	this.serl = Util.toHexString(d, iStart, Len).substring(1);
            	// Bytes 20–23 and 24–27 print as hex pairs, so 0x12 0x34 0x05 0x06 and 0x23 0x45
            	// 0x07 0x08 give "1234.05.06-2345.07.08".
            	this.date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X", d[20], d[21], d[22], d[23], d[24], d[25], d[26], d[27]);
            }
            else
            {
            	// Eight bytes give a 16-digit number, kept whole.
            	this.zjserl = Util.toHexString(d, iStart, Len);                            //城市通卡编号
            	this.zjdate = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X", d[20], d[21], d[22], d[23], d[24], d[25], d[26], d[27]);   
            }
            this.count = null;                                                          //有效次数
            
        }
    }
	/**
	 * Len picks the target field: 2 fills cash and anything else fills zjcash. The first four
	 * bytes are the balance in hundredths, so 1234 becomes 12.34 before formatting. A failed
	 * reply, or one shorter than four bytes, leaves the chosen field null.
	 */
	protected void parseBalance(Iso7816.Response data, int Len) {		
		if(!data.isOkey() || data.size()<0x04) {
			if(2 == Len)
			{
				cash = null;
			}
			else
			{
				zjcash = null;
			}
		}else {
			int n = Util.toInt(data.getBytes(), 0, 4);
			if(2 == Len )
			{
				cash =  Util.toAmountString(n / 100.0f);
			}
			else
			{
				zjcash = Util.toAmountString( n / 100.0f);
			}
		}
	}

	/**
	 * Called only from load. It fills the JT card number and the two dates from INFO, using the
	 * same layout as the Len 10 branch of the three-argument parseInfo.
	 */
	private void parseInfo(Iso7816.Response info, Iso7816.Response cnt) {		
        if(!info.isOkey() || info.size()<0x1E) {                                   //长度至少达到30
            this.count = null;
            this.date = null;
            this.version= null;
            this.serl = null;
        } else {
        	byte[] d = info.getBytes();      
			this.serl = Util.toHexString(d, 10, 10).substring(1);                    //序列号
        	this.date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X", d[20], d[21], d[22], d[23], d[24], d[25], d[26], d[27]);
        	this.count = null;                                                          //有效次数
            
        }
	}
	
	//----------------------------------------------------------
	private void parseInfo(Iso7816.Response pay) {		
		byte[] e = pay.getBytes();
		this.serl=Util.toHexString(e,0,e.length);	
	}
	private void parseRescode(String s) {		
		this.rescode=s;	
	}
	/**
	 * Always yields a quoted JSON string. String.valueOf turns null into the text "null", which is
	 * then quoted, and any quotes or backslashes inside are escaped before the value goes into the
	 * hand-built request strings.
	 */
	private static String jsonString(String s) {
		return JSONObject.quote(String.valueOf(s));
	}
	
	/**
	 * Returns a list holding the card number and then the formatted balance, for the wallet chosen
	 * by index ("2" is JT, anything else is ZJ). It returns null when the select fails, the info
	 * read fails, or the balance reply is shorter than four bytes.
	 */
	static final List<String> loadCardInfo(Iso7816.Tag tag, Resources res, String index) {     //卡号及余额信息
		/**
		 * 参数1主要配置，解析不同城市通卡的不同路径
		 */
		byte[] CardIndex;
		// The defaults describe the JT layout (offset 10, 10 bytes, first hex digit dropped); the
		// else branch switches to offset 12, 8 bytes, with nothing dropped.
		int CardNumIndex = 10, CardNumLength = 10,CardNumSubth = 1;	
		if("2".equalsIgnoreCase(index))
		{
			CardIndex=DFI_MF_JT;
		}
		else
		{			
			CardIndex=DFI_MF_ZJ;	
			CardNumIndex = 12;
			CardNumLength = 8;
			CardNumSubth = 0;
		}
		ArrayList<String> list = null;
	    if(tag.selectByName(CardIndex).isOkey()){
	    	Iso7816.Response INFO = tag.readBinary(21);			   
            String kh;
            if(!INFO.isOkey()) {
                return null;
            } else {
                byte[] d = INFO.getBytes();    
                 kh =  Util.toHexString(d, CardNumIndex, CardNumLength).substring(CardNumSubth);}
                 Iso7816.Response Cash = tag.getBalance(true);  
                 String cashye;
                 // A bad balance reply discards the card number already read; callers never get a
                 // one-element list.
                 if(!Cash.isOkey() || Cash.size()<0x04) {
      				return null;
      			} else {                 
                  int n = Util.toInt(Cash.getBytes(), 0, 4);
                  // A value outside ±100000 has bit 31 flipped by subtracting 0x80000000 in int
                  // arithmetic. For example, 0x80000064 (-2147483548) becomes 100, which gives 1.0
                  // after the division by 100.
                  if (n > 100000 || n < -100000) {
                      n = n - 0x80000000;}
                    cashye =Util.toAmountString(n / 100.0f);
                    list = new ArrayList<String>();
                    list.add(kh);  //序列号
                    list.add(cashye);
	    	}       
	     }	   
		return  list;		
	};
	
	
	// -------------------充值---------------------------------------
	static final PbocCard credit(Iso7816.Tag tag, Resources res, String mon) {//市民卡金额充值
		 if(tag.selectByName(DFI_MF_ZJ).isOkey()){
			 Iso7816.Response INFO = tag.readBinary(21);			   
	            String kh;

	            if(!INFO.isOkey()) {
	                return null;
	            } else {
	                byte[] d = INFO.getBytes();      
	                 kh = Util.toHexString(d, 12, 8);	                 
	            }

				// mon is a decimal string turned into hex by Msg.dec2Hex; the result must decode
				// to at least four bytes, because bytes 0–3 are sent to the card as the amount.
				String MON1 = Msg.dec2Hex(mon);                       //充值金额
				byte[] MON = Msg.hexStringToBytes(MON1);
				byte m1 = MON[0];
				byte m2 = MON[1];
				byte m3 = MON[2];
				byte m4 = MON[3];

				// The device MAC address must decode to at least six bytes; those six go to the
				// card as the terminal number, and the same text goes to the backend as posno.
				String posno = Util.getMacAddress(); // 机器号
				byte[] BposNo = Msg.hexStringToBytes(posno);
				byte BposNo1 = BposNo[0];
				byte BposNo2 = BposNo[1];
				byte BposNo3 = BposNo[2];
				byte BposNo4 = BposNo[3];
				byte BposNo5 = BposNo[4];
				byte BposNo6 = BposNo[5];

				Iso7816.Response COD = tag.RunCos(m1, m2, m3, m4, BposNo1,                //现金圈存的第一步COS命令
					BposNo2, BposNo3, BposNo4, BposNo5, BposNo6);

				if (COD.isOkey()) {
					NanTongCPU cpu = new NanTongCPU(tag, res);
					// The reply must be at least 16 bytes: 0–3 hold the balance before the load,
					// 4–5 kjsq, 6 the key version, 7 the algorithm id, 8–11 the random value and
					// 12–15 MAC1.
					byte[] c = COD.getBytes();

					// 解析返回报文的各个数值
					String sprepay = Util.toAmountString(Util.toInt(c, 0, 4));    // 解析圈存前金额
					String kjsq = Util.toHexString(c, 4, 2);                    // 解析卡访问授权
					String mybbh = Util.toHexString(c, 6, 1);                    // 解析密钥版本号
					String sfbs = Util.toHexString(c, 7, 1);                    // 解析算法标识
					String random = Util.toHexString(c, 8, 4);                    // 解析随机数
					String mac1 = Util.toHexString(c, 12, 4);                    // 解析mac1
					// spay is formatted from mon parsed as an int, the same integer value that was
					// sent to the card.
					String spay =Util.toAmountString( Integer.parseInt(mon));                     
					String params = null;                   //后台发送的报文
					
					String responsecode = null;             //二次发送的响应码
					String jyrq = null;                     //请求发送的交易日期
					String jysj = null;                     //请求发送的交易时间
					String mac = null;                      //请求发送的MAC2
					
					// Keys are unquoted in this hand-built string, the card number is followed by
					// three spaces, and prepay_id is sent as the literal text prepay_id.
					params = "{paytpye:\""+"0200"+"\",cardno:\""+kh+"   \",posno:\""+posno+"\",cardindex:\""+kjsq+"\",paypre:\""+sprepay+"\",paymoney:\""+spay+"\",keyindex:\""+mybbh+"\",algidenty:\""+sfbs+"\",prn:\""+random+"\",MAC1:\""+mac1+"\",prepay_id:\""+"prepay_id"+"\"}";   
					String resultString;
					String strErrcode;
					try{                    
						resultString = CallService.NFCPreService("prepay", params);
						JSONObject job = new JSONObject(resultString); 
						strErrcode = (String) job.get("rescode");  
						if(resultString.equals("{}") || !"0000".equalsIgnoreCase(strErrcode)){
							return null;
						}
						JSONObject reader = job.getJSONObject("data");
						responsecode=reader.getString("tradenum");
						jyrq=reader.getString("tradedate");
						jysj=reader.getString("tradetime");
						mac=reader.getString("MAC2");
						}catch(Exception e){
							e.printStackTrace();                
					}
					
					// These are still null when the service call or the JSON parsing threw,
					// because the catch above only logs the error.
					if(jyrq == null || jysj == null || mac == null){
						return null;
					}
					// tradedate needs three '/'-separated parts and tradetime three ':'-separated
					// parts. The digits are joined and read as hex, so each pair of decimal digits
					// becomes one byte unchanged: "12:30:45" gives 0x12 0x30 0x45. The date must
					// yield eight digits to fill the four bytes read below.
					String [] ary1 = jyrq.split("\\/");
					String [] ary2 = jysj.split("\\:");
	                String zjjyrq1=ary1[0] + ary1[1] + ary1[2];  
	            	String zjjysj1=ary2[0] + ary2[1] + ary2[2];
	            	byte[] RQ = Msg.hexStringToBytes(zjjyrq1); 
					byte RQ1 = RQ[0];                 // 修改后日期
					byte RQ2 = RQ[1];                 // 修改后日期
					byte RQ3 = RQ[2];                 // 修改后日期
					byte RQ4 = RQ[3];                 // 修改后日期			
					byte[] SJ = Msg.hexStringToBytes(zjjysj1);
					byte SJ1 = SJ[0];                 // 修改后时间
					byte SJ2 = SJ[1];                 // 修改后时间
					byte SJ3 = SJ[2];                 // 修改后时间
					// MAC2 must decode to at least four bytes; only the first four are written
					// back to the card.
					byte[] MAC2 = Msg.hexStringToBytes(mac);
					byte M1 = MAC2[0];                //回填MAC2的第一位
					byte M2 = MAC2[1];                //回填MAC2的第K位
					byte M3 = MAC2[2];                //回填MAC2的第K位
					byte M4 = MAC2[3];                //回填MAC2的第N位
					Iso7816.Response Pay = tag.RunPay(RQ1, RQ2, RQ3, RQ4, SJ1, SJ2,SJ3, M1, M2, M3, M4);//接收卡片的响应
					if(!Pay.isOkey()){
						return null;
					}
					cpu.parseInfo(Pay);// 解析卡返回的是回填tips
					byte[] p = Pay.getBytes();
					// The full RunPay reply is sent as TAC, whatever its length.
					String TAC = Util.toHexString(p, 0, p.length);
					
					String TradeResult="1";              //交易结果需要判断上送 				
					//交易结果上送 开始
					if("".equalsIgnoreCase(TradeResult)){
		        		TradeResult="2";}   
		    		// CreateText runs before the report. An IOException from it is only logged, so
		    		// the afterpay call still takes place.
		    		try {
		    			Util.toHexString(Pay.getBytes(), 0, Pay.size());
		    			final FileUtil fileutil=new FileUtil();
		    			fileutil.CreateText();
		    		} catch (IOException e1) {
		    			e1.printStackTrace();
		    		}					
					// The report carries the tradenum from prepay and repeats TradeResult in
					// TradeResultZY.
					params = "{tradenum:\""+responsecode+"\",cardno:\""+kh+"\",TAC:\""+TAC+"\",TradeResult:\""+TradeResult+"\",TradeResultZY:\""+TradeResult+"\",prepay_id:\""+"prepay_id"+"\"}";   
		    		try{         
		    			resultString = CallService.NFCAFTService("afterpay", params);
		    
		    			LogUtil.i("返回码：", resultString);
		    			JSONObject job = new JSONObject(resultString); 
		    			strErrcode = (String) job.get("rescode");  
		    			if(!(resultString.equals("{}"))){              		
		    				if("0000".equalsIgnoreCase(strErrcode)){
		                    	String s = (String) job.get("data");
		                    	return cpu;
		                    }    //确认情况不需要解析    	           	              
		    			}
		    			return null;
		    			}catch(Exception e){
		    				e.printStackTrace();                
		    				return cpu;
		    		}
				}
		    }
		return null;
	}
	
	/**
	 * Runs the same three-stage load as the three-argument credit, for either wallet. Index "2"
	 * uses JT with paytpye 0220 and the 19-digit card number; any other index uses ZJ with 0200
	 * and the 16-digit number. The prepay endpoint depends on ConstantUtils.czbzw. When RunPay
	 * fails, it checks the balance to decide whether the load arrived anyway. After a successful
	 * RunPay, the instance is returned whatever afterpay answers.
	 */
	static final PbocCard credit(Iso7816.Tag tag, Resources res, String mon,String index,String prepay_id) {//市民卡金额充值
		byte[] CardIndex;
		int CardNumIndex = 10, CardNumLength = 10,CardNumSubth = 1;	
		String paytpye = "0220";                //交易类型
		String spay;                            //交易金额
		if("2".equalsIgnoreCase(index))
		{
			CardIndex=DFI_MF_JT;
		}
		else
		{			
			CardIndex=DFI_MF_ZJ;	
			CardNumIndex = 12;
			CardNumLength = 8;
			paytpye = "0200";
			CardNumSubth = 0;
		}
		 if(tag.selectByName(CardIndex).isOkey()){
			 Iso7816.Response INFO = tag.readBinary(21);			   
	            String kh;

	            if(!INFO.isOkey()) {
	                return null;
	            } else {
	                byte[] d = INFO.getBytes();      
	                 kh = Util.toHexString(d, CardNumIndex, CardNumLength).substring(CardNumSubth);	                 
	            }

				String MON1 = Msg.dec2Hex(mon);                       //充值金额
				byte[] MON = Msg.hexStringToBytes(MON1);
				byte m1 = MON[0];
				byte m2 = MON[1];
				byte m3 = MON[2];
				byte m4 = MON[3];

				String posno = Util.getMacAddress(); // 机器号
				byte[] BposNo = Msg.hexStringToBytes(posno);
				byte BposNo1 = BposNo[0];
				byte BposNo2 = BposNo[1];
				byte BposNo3 = BposNo[2];
				byte BposNo4 = BposNo[3];
				byte BposNo5 = BposNo[4];
				byte BposNo6 = BposNo[5];
			    /****************************************/ 
				if("1".equals(index))
				{   
					// Only index exactly "1" sends this command before the RunCos that carries the
					// amount; another non-"2" index such as "3" uses the ZJ layout but skips it.
					tag.RunCos();                //现金圈存的第一步COS命令
				}
			    /****************************************/ 
				Iso7816.Response COD = tag.RunCos(m1, m2, m3, m4, BposNo1,                //现金圈存的第一步COS命令
					BposNo2, BposNo3, BposNo4, BposNo5, BposNo6);


				if (COD.isOkey()) {
					NanTongCPU cpu = new NanTongCPU(tag, res);
					byte[] c = COD.getBytes();

					// 解析返回报文的各个数值
					String sprepay = Util.toAmountString(Util.toInt(c, 0, 4));    // 解析圈存前金额
					String kjsq = Util.toHexString(c, 4, 2);                    // 解析卡访问授权
					String mybbh = Util.toHexString(c, 6, 1);                    // 解析密钥版本号
					String sfbs = Util.toHexString(c, 7, 1);                     // 解析算法标识
					String random = Util.toHexString(c, 8, 4);                    // 解析随机数
					String mac1 = Util.toHexString(c, 12, 4);                    // 解析mac1
					spay =Util.toAmountString( Integer.parseInt(mon));                  // 支付金额
					// These values come from static ConstantUtils state, so they must be set
					// before this method is called.
					String groupid=ConstantUtils.groupid;                         // 账户区域
					String czyh=ConstantUtils.czyh;                               // 操作员号号	
					String czbzw=ConstantUtils.czbzw;                               // 口岸标志位
					String uuid =ConstantUtils.UUID;
					String ticket =ConstantUtils.TICKET;
					String params = "";                   //后台发送的报文
					
					String responsecode = null;             //二次发送的响应码
					String jyrq = null;                     //请求发送的交易日期
					String jysj = null;                     //请求发送的交易时间
					String mac = null;                      //请求发送的MAC2
                    String resultString="";
                    String [] ary1 ;
                    String [] ary2 ;
                    LogUtil.i("mac1", mac1);
                    LogUtil.i("groupid", groupid);
                    LogUtil.i("czyh", czyh);
                    try{
    					
                    // czbzw "1" calls prepay, and "2" calls prepayTwo with uuid, ticket and diff
                    // added. Any other value leaves resultString empty, so the JSONObject
                    // constructor throws, the catch leaves mac null, and the method returns null.
                    if(czbzw.equals("1"))
                    {
                    	// kh is left-justified to 19 characters, so a 16-digit ZJ number gets
                    	// three trailing spaces and a 19-digit JT number gets none.
                    	params = "{paytpye:\""+paytpye+"\",cardno:\""+String.format("%-19s", kh)+"\",posno:\""+posno+"\",cardindex:\""+kjsq+"\",paypre:\""+sprepay+"\",paymoney:\""+spay+"\",keyindex:\""+mybbh+"\",algidenty:"+jsonString(ConstantUtils.zfid)+",prn:\""+random+"\",MAC1:\""+mac1+"\",prepay_id:"+jsonString(prepay_id)+",groupid:"+jsonString(groupid)+",czyh:"+jsonString(czyh)+"}";   
                    	LogUtil.i("NanTongCPU params:",params);
						resultString = CallService.NFCPreService("prepay", params);
						
						
                    }
    				if(czbzw.equals("2"))
                    {
    					params = "{paytpye:\""+paytpye+"\",cardno:\""+String.format("%-19s", kh)+"\",posno:\""+posno+"\",cardindex:\""+kjsq+"\",paypre:\""+sprepay+"\",paymoney:\""+spay+"\",keyindex:\""+mybbh+"\",algidenty:"+jsonString(ConstantUtils.zfid)+",prn:\""+random+"\",MAC1:\""+mac1+"\",prepay_id:"+jsonString(prepay_id)+",groupid:"+jsonString(groupid)+",czyh:"+jsonString(czyh)+",uuid:"+jsonString(uuid)+",ticket:"+jsonString(ticket)+",diff:\""+"01"+"\"}"; 
                    	resultString = CallService.NFCPreService("prepayTwo", params);
                    	
                    }
						
						JSONObject job = new JSONObject(resultString); 
						String strErrcode = (String) job.get("rescode");  
						// An empty reply or a non-0000 code stops here, before the card is touched
						// again.
						if(resultString.equals("{}") || !"0000".equalsIgnoreCase(strErrcode)){
							return null;
						}
						JSONObject reader = job.getJSONObject("data");
						responsecode=reader.getString("tradenum");
						jyrq=reader.getString("tradedate");
						jysj=reader.getString("tradetime");
						mac=reader.getString("MAC2");
						}catch(Exception e){
							e.printStackTrace();                
					}
	                               
					if(jyrq == null || jysj == null || mac == null){
						return null;
					}
					ary1 = jyrq.split("\\/");
					ary2 = jysj.split("\\:");
	                String zjjyrq1=ary1[0] + ary1[1] + ary1[2];  
	            	String zjjysj1=ary2[0] + ary2[1] + ary2[2];
	            	byte[] RQ = Msg.hexStringToBytes(zjjyrq1); 
					byte RQ1 = RQ[0];               //修改后日期
					byte RQ2 = RQ[1];               //修改后日期
					byte RQ3 = RQ[2];               //修改后日期
					byte RQ4 = RQ[3];               //修改后日期			
					byte[] SJ = Msg.hexStringToBytes(zjjysj1);
					byte SJ1 = SJ[0];               //修改后时间
					byte SJ2 = SJ[1];               //修改后时间
					byte SJ3 = SJ[2];               //修改后时间
					byte[] MAC2 = Msg.hexStringToBytes(mac);
					byte M1 = MAC2[0];              //回填MAC2的第一位
					byte M2 = MAC2[1];              //回填MAC2的第K位
					byte M3 = MAC2[2];              //回填MAC2的第K位
					byte M4 = MAC2[3];              //回填MAC2的第N位
					Iso7816.Response Pay = tag.RunPay(RQ1, RQ2, RQ3, RQ4, SJ1, SJ2,SJ3, M1, M2, M3, M4);//接收卡片的响应
					// The card may still have applied the load after a failed RunPay, so it is
					// re-read. The load counts as done only if the same card number comes back and
					// the balance equals the pre-load balance plus the amount; that case is
					// reported with an empty TAC. Any failed read or mismatch returns null.
					if(!Pay.isOkey())                //等于fail，需要判断是否扣款成功
					{
						INFO = tag.readBinary(21);			   
			            if(!INFO.isOkey()) {
			                return null;
			            } else {
			                byte[] d = INFO.getBytes();      
			                String kh1 =  Util.toHexString(d, CardNumIndex, CardNumLength).substring(CardNumSubth);
			                // Comparing card numbers ensures only the originally presented card's
			                // balance is used to judge the outcome.
			                if(kh.equals(kh1)){
			                Iso7816.Response Cash = tag.getBalance(true);  
			                String cashye;
			                if(!Cash.isOkey() || Cash.size()<0x04) {
			      				return null;
			      			} else {                 
			                  int n = Util.toInt(Cash.getBytes(), 0, 4);
			                  // This applies the same bit-31 flip as loadCardInfo to out-of-range
			                  // balances.
			                  if (n > 100000 || n < -100000) {
			                      n = n - 0x80000000;}
			                    cashye =Util.toAmountString(n / 100.0f);
			                    // sprepay and spay are parsed back from their formatted text and
			                    // divided by 100 so they match the units of cashye. If they parse
			                    // to 1000 and 500, the sum is 15.0, and it must format to exactly
			                    // the same text as the re-read balance.
			                    float sprepay2f = Float.parseFloat(Util.toAmountString( Float.parseFloat(sprepay) / 100.0f));
			                    float spay2f = Float.parseFloat(Util.toAmountString( Float.parseFloat(spay) / 100.0f));
			                    LogUtil.i("sprepay2f",sprepay2f+ "");
			                    LogUtil.i("spay2f",spay2f+ "");
			                    if(cashye.equals(Util.toAmountString(sprepay2f+spay2f)))
			                    {
			                    	//余额已到账，按成功上送交易结果，TAC为空
			                    	String TradeResult="1";
			                    	if("".equalsIgnoreCase(TradeResult)){
			                    		TradeResult="2";}
			                    	params = "{tradenum:"+jsonString(responsecode)+",cardno:\""+String.format("%-19s", kh)+"\",TAC:\"\",TradeResult:\""+TradeResult+"\",TradeResultZY:\""+TradeResult+"\",prepay_id:"+jsonString(prepay_id)+",jyrq:"+jsonString(jyrq)+",jysj:"+jsonString(jysj)+",groupid:"+jsonString(groupid)+",czyh:"+jsonString(czyh)+"}";
			                    	try{
			                    		resultString = CallService.NFCAFTService("afterpay", params);
			                    		JSONObject job = new JSONObject(resultString); 
			                    		String strErrcode = (String) job.get("rescode");  
			                    		if(!(resultString.equals("{}"))){
			                    			if("0000".equalsIgnoreCase(strErrcode)){
			                    				String s = (String) job.get("data");
			                    			}
			                    		}
			                    		// In this recovery path the instance is returned whatever
			                    		// afterpay answers or throws, and parseInfo(Pay) never
			                    		// runs, so serl is not set from a card reply.
			                    		return cpu;
			                    	}catch(Exception e){
			                    		e.printStackTrace();
			                    		return cpu;
			                    	}
			                    }else{return null;}
				    		}    
			               }else{return null;}
	    		          }
			        }
						
					// This point is reached only when RunPay succeeded, since every branch of the
					// recovery block above returns.
					cpu.parseInfo(Pay);                 // 解析卡返回的是回填tips
					byte[] p = Pay.getBytes();
					
					String TAC = Util.toHexString(p, 0, p.length);
					
					String TradeResult="1";             //交易结果需要判断上送 				
					//交易结果上送 开始
					if("".equalsIgnoreCase(TradeResult)){
		        		TradeResult="2";}      
		    		try {
		    			Util.toHexString(Pay.getBytes(), 0, Pay.size());
		    			final FileUtil fileutil=new FileUtil();
		    			fileutil.CreateText();    		   
		    		} catch (IOException e1) {
		    			e1.printStackTrace();
		    		}					
					
					params = "{tradenum:"+jsonString(responsecode)+",cardno:\""+String.format("%-19s", kh)+"\",TAC:\""+TAC+"\",TradeResult:\""+TradeResult+"\",TradeResultZY:\""+TradeResult+"\",prepay_id:"+jsonString(prepay_id)+",jyrq:"+jsonString(jyrq)+",jysj:"+jsonString(jysj)+",groupid:"+jsonString(groupid)+",czyh:"+jsonString(czyh)+"}";           
					try{
		    			resultString = CallService.NFCAFTService("afterpay", params);
		    		    JSONObject job = new JSONObject(resultString); 
		    			String strErrcode = (String) job.get("rescode");  
		    			if(!(resultString.equals("{}"))){              		
		    				if("0000".equalsIgnoreCase(strErrcode)){
		                    	String s = (String) job.get("data");
		                    	
		                    	
		                    }    //确认情况不需要解析    	           	              
		    			}}catch(Exception e){
		    				e.printStackTrace();                
		    		}
		    		// Returned after any afterpay outcome, including a non-0000 code or an
		    		// exception, because the card has already taken the load.
		    		return cpu;
				}
		    }
		return null;
	}
	
	/**
	 * Opens a bike service on the card in a fixed order. It reads the UID under the ZJ
	 * application, then reads file 05 for a card number and checks it against ConstantUtils.zjkh.
	 * It then gets a card random value and asks the openBike service for mac2 and resstr. The
	 * remaining steps are RunWbrz, RunKtZxc, RunUpdateTongzhou1 and RunUpdateTongzhou2, followed
	 * by confirmWriteCardSuccess. Any failed step or exception gives null, and
	 * ConstantUtils.isSameCard is left for the caller as "", "0" or "1".
	 */
	@SuppressLint("SimpleDateFormat") 
	static final PbocCard OpenBike(Iso7816.Tag tag, Resources res,String mon,String prepay_id)
	{
		String yj = mon;
		String uid = null;
		String smkh= "";
		// This is reset first so a caller never reads a value from an earlier call; it becomes "0"
		// only on a card-number mismatch and "1" once the number is accepted.
		ConstantUtils.isSameCard ="";
		// mon is in hundredths and is truncated to whole units for the card, so "2050" gives 20;
		// the untruncated mon is what goes to the backend as zfje.
		int intMon = (int)(Integer.parseInt(mon)/100.0); 
		String strMon = String.format("%d", intMon);
		NanTongCPU ret = null;  // 创建结果
		try{		
			if (!ConstantUtils.jtkh.equals("")) {
				smkh = ConstantUtils.jtkh; 
			}	
			Iso7816.Response CODa = tag.RunOpenFile3f();  //3F00文件打开
			// A failed 3F00 open or ZJ select only skips the UID; uid then stays null, and
			// jsonString sends it as the text "null".
			if (CODa.isOkey()){
				if(tag.selectByName(DFI_MF_ZJ).isOkey()){       //选定住建部目录
				Iso7816.Response COD0 = tag.RunGetUid();  //获取UID
				LogUtil.i("COD0", ""+COD0);
				if (COD0.isOkey()){  //获取UID成功
					byte[] c0 = COD0.getBytes();
					uid = Util.toHexString(c0, 0, 4);
					LogUtil.i("卡的uid", uid); 
				}}
			}
		        Iso7816.Response COD = tag.RunOpenFile3f();  //3F00文件打开
		        // ret exists from here on, but the assignment after the nested checks sets it back
		        // to null, so only the confirm path returns a non-null result.
		        ret = new NanTongCPU(tag, res);
			    if (COD.isOkey()){  //3F00文件打开	
				    LogUtil.i("3F00文件打开", "");
				    Iso7816.Response COD1 = tag.RunOpenFile05();  //05文件打开
				    if (COD1.isOkey()){  //05文件打开
				    	 LogUtil.i("05文件打开", "");
					     byte[] c1 = COD1.getBytes();
					     // Bytes 8–15 of file 05 give a 16-digit card number.
					     String kh =  Util.toHexString(c1, 8, 8);//获取卡号
					     // The check applies only when zjkh is non-empty; with zjkh empty, any
					     // card passes and isSameCard becomes "1".
					     if(!ConstantUtils.zjkh.equals("")&& !kh.equals("") && !ConstantUtils.zjkh.equals(kh))
				         {        	
						     ConstantUtils.isSameCard = "0";
				        	 return null;
				         }else
				         {        	
				        	 ConstantUtils.isSameCard = "1";
				         }
					     LogUtil.i ("Ktzxc>>kh",kh);
					     Iso7816.Response COD2 = tag.RunGetRandom();  //获取随机数 8100
					     if (COD2.isOkey()){  //获取随机数8100	
						     LogUtil.i("随机数获取", "");
						     byte[] c2 = COD2.getBytes();
						     String random =  Util.toHexString(c2, 0, c2.length);
						     LogUtil.i("kh+random", kh+"random:"+random);
					    	 // After this call serl holds the random value's hex, not a card
					    	 // number.
					    	 ret.parseInfo(COD2); 
					    	 LogUtil.i("ret", ""+ret);
					    	 String params;                   //后台发送的报文					
					    	 String mac2 ;
					    	 String resstr;
					    	 try{                    
			                      // smkh is left-justified to 19 characters and kh to 16, prefix
			                      // 09 and ywlx 07 are fixed, and appjyddh and uuid come from
			                      // ConstantUtils.
			                      params = "{prefix:\""+"09"+"\",smkh:"+jsonString(String.format("%-19s", smkh))+",zjbkh:\""+String.format("%-16s", kh)+"\",randomData:\""+random+"\",uid:"+jsonString(uid)+",uuid:"+jsonString(ConstantUtils.UUID)+",appjyddh:"+jsonString(ConstantUtils.appddhzxc1)+",zfje:"+jsonString(yj)+",ywlx:\""+"07"+"\"}";   
			                      LogUtil.i("NanTongCPU params:",params);
			                      String resultString = CallService.CheckStatusBeforeOpenBike("openBike", params);
			                
			    			
			                      JSONObject job = new JSONObject(resultString); 
				    			  String strErrcode = (String) job.get("rescode");  
				    			  // Success here is rescode "1", unlike the "0000" of the recharge
				    			  // services. "0" and every other value return null. A rescode
				    			  // that is not a string fails the cast and is caught, which also
				    			  // returns null.
				    			  if(strErrcode.equals("1")){                   	
				    				  mac2=job.getString("mac2");
				    				  resstr= job.getString("resstr");
				                      LogUtil.i("获取mac2成功mac2:", mac2);
				                      LogUtil.i("获取resstr成功resstr:", resstr);
				    			  }
				    			  else							
				    			  {
				    				  if(strErrcode.equals("0"))
				    				  {
				    				      LogUtil.i("异常", "");
				    					  return null;}
				    				  else
				    				  {
				    					  LogUtil.i("开通失败", "");
				    					  return null;
				    				  }
				    			  }
				    			} catch (Exception e) {
				    				e.printStackTrace();
				    				return null;
				    			}
					    	 // Bytes 2–9 of the decoded mac2, eight in all, go to RunWbrz, so mac2
					    	 // must decode to at least ten bytes; bytes 0 and 1 are not used.
					    	 byte[] MAC = Msg.hexStringToBytes(mac2);  		         
				             byte M1 = MAC[2];                //回填MAC2的第一位
							 byte M2 = MAC[3];                //回填MAC2的第K位
							 byte M3 = MAC[4];                //回填MAC2的第K位
							 byte M4 = MAC[5];                //回填MAC2的第N位
							 byte M5 = MAC[6];                //回填MAC2的第一位
							 byte M6 = MAC[7];                //回填MAC2的第K位
							 byte M7 = MAC[8];                //回填MAC2的第K位
							 byte M8 = MAC[9];                //回填MAC2的第N位
							 LogUtil.i("M1, M2, M3, M4, M5, M6, M7, M8:", M1+","+M2+","+M3+","+M4+","+M5+","+M6+","+M7+","+M8);
							 Iso7816.Response COD3 = tag.RunWbrz( M1, M2, M3, M4,M5, M6, M7, M8);  //外部认证
							 if (COD3.isOkey()){  
								 LogUtil.i("外部认证COD3:", ""+COD3);
			 					 String file_05 = Util.toHexString(c1, 0 , c1.length);
			 					 // The first 96 hex digits are the first 48 bytes of file 05. A
			 					 // shorter file throws here, and the outer catch returns null.
			 					 byte[] f = Msg.hexStringToBytes(file_05.substring(0, 96));       
								 LogUtil.i("96位16进制", file_05.substring(0, 96));   
								 LogUtil.i("48个字节", ""+ f);   
			 					 // Only bytes 2 and 3 of the converted whole amount are written,
			 					 // so dec2Hex must produce at least four bytes.
			 					 String oxyj = Msg.dec2Hex(strMon);
			 					 byte[] byteyj = Msg.hexStringToBytes(oxyj);
			 					 byte J1 = byteyj[2];
			 					 byte J2 = byteyj[3];
			 					  	
			 					
			 					 LogUtil.i("oxyj:",""+ oxyj);
			 					 LogUtil.i("byteyj[0]  byteyj[1]",byteyj[0]+","+byteyj[1]);
			 					 LogUtil.i("J1  J2",J1+","+J2);				
								 // Today's date from the device clock is joined into eight digits
								 // and read as hex, so each digit pair stays as written; digits 1
								 // and 2 become 0x12.
								 SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");        
						         Date curDate =  new Date(System.currentTimeMillis());//获取当前时间        
						         String rq = formatter.format(curDate);
						         LogUtil.i("rq:", ""+rq);
						         
						         String [] ary1 = rq.split("\\/");
			 					 
				                 String rq1=ary1[0] + ary1[1] + ary1[2];
				                 LogUtil.i("rq1:", ""+rq1);
								 byte[] RQ = Msg.hexStringToBytes(rq1); 
								 byte RQ1 = RQ[0];
								 byte RQ2 = RQ[1];
								 byte RQ3 = RQ[2];
								 byte RQ4 = RQ[3];


								 for(int i=0;i<48;i++)
								 {
									 LogUtil.i("J1  J2",J1+","+J2);
								 }
								 LogUtil.i("RQ1 RQ2 RQ3 RQ4",RQ1+","+RQ2+","+RQ3+","+RQ4);
								 // Sends the 48 file-05 bytes together with the two amount bytes
								 // and the four date bytes.
								 Iso7816.Response COD4 = tag.RunKtZxc( f , J1, J2, RQ1, RQ2,RQ3,RQ4);  //开通自行车COD4
								 LogUtil.i("COD4", ""+COD4);
								 if (COD4.isOkey()){  //开通自行车COD4
									 LogUtil.i("开通自行车COD4:",""+COD4);
									 Iso7816.Response COD5 = tag.RunUpdateTongzhou1();  //更新通州COD5
									 if (COD5.isOkey()){  //更新通州COD5	
										 LogUtil.i("更新通州记录COD5:", ""+COD5);
										 // resstr from the openBike reply is decoded from hex and
										 // written by the second update.
										 byte [] resstrbyte = Msg.hexStringToBytes(resstr);
										 Iso7816.Response COD6 = tag.RunUpdateTongzhou2( resstrbyte );  //更新通州COD6
										 LogUtil.i("COD6:", ""+COD6);
										 if (COD6.isOkey()){  //更新通州COD6
											 LogUtil.i("更新通州记录COD6:", ""+COD6);
											 params = "{appjyddh:"+jsonString(ConstantUtils.appddhzxc1)+",uuid:"+jsonString(ConstantUtils.UUID)+"}";
											 											 
					    			         try {
					    			        	 
												 // The reply to the confirm call is ignored; only an
												 // exception turns the result into null, after the
												 // card has already been written.
												 CallService.CheckStatusBeforeOpenBike("confirmWriteCardSuccess", params);
												 return ret;
											     
											} catch (Exception e) {
												  e.printStackTrace();
												  return null;
											}						                		                	
											
										 }
									 }
								 }	    					 		
				    			
							}
				    	}
				    }
					}
			    // Every path that drops out of the nested checks, including any failed card step,
			    // ends here with null.
			    ret = null;}	
		catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}//自行车开通



	/**
	 * Debits the wallet reached by selecting DFI_MF and DFI_EP by ID. Runcos returns the pre-debit
	 * balance, kjsq, key version, algorithm id and random value, and MsgOpt.msgsend builds a tips
	 * string from them. The device date and time, plus a MAC cut from tips, are then sent with
	 * RunSpend. It returns the instance with serl holding the card's reply, or null when a select,
	 * Runcos or RunSpend fails.
	 */
	static final PbocCard spend(Iso7816.Tag tag, Resources res, String mon) {// 市民卡金额消费
		if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()){        // 如果定位 MF和EP文件成功
				Iso7816.Response INFO = tag.readBinary(21);
				byte[] d = INFO.getBytes();
				// Bytes 12–19 give the 16-digit card number, so the info reply must hold at least
				// 20 bytes.
				String kh = Util.toHexString(d, 12, 8);                                 //获取卡号
				Msg msg = new Msg();
				String MON1 = Msg.dec2Hex(mon);                                          //消费金额
				byte[] MON = Msg.hexStringToBytes(MON1);
				byte m1 = MON[0];
				byte m2 = MON[1];
				byte m3 = MON[2];
				byte m4 = MON[3];

				Iso7816.Response COD = tag.Runcos(m1, m2, m3, m4);                      //COS命令
				if (COD != null && COD.isOkey()) {                                      //如果响应成功
					NanTongCPU cpu = new NanTongCPU(tag, res);
					// The reply must be at least 15 bytes: 0–3 hold the balance before the debit,
					// 4–5 kjsq, 9 the key version, 10 the algorithm id and 11–14 the random value;
					// bytes 6–8 are not used here.
					byte[] c = COD.getBytes();
					int jyqje = Util.toInt(c, 0, 4);
					String kjsq = Util.toHexString(c, 4, 2);                            //卡访问授权
					String mybbh = Util.toHexString(c, 9, 1);                           //密钥版本号
					String sfbs = Util.toHexString(c, 10, 1);                           //算法标识
					String random = Util.toHexString(c, 11, 4);                         //随机数
					int mon1 = Integer.parseInt(mon);
					MsgOpt Msgopt = new MsgOpt();
					// tips must be at least 106 characters long, since the MAC is cut from
					// characters 98–105.
					String tips = Msgopt.msgsend(kjsq, jyqje, mon1, kh, random, mybbh, sfbs);                   //授权创建tips

					String DF9e = tips.substring(68, 72);
					// Date and time come from the device clock, not from a backend reply as in
					// credit; the digits are packed as in credit, so "123045" gives 0x12 0x30
					// 0x45.
					SimpleDateFormat rq = new SimpleDateFormat("yyyy/MM/dd");               //获取日期
					SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");         //获取时间
					String str_date = rq.format(new Date());
					String str_time = formatTime.format(new Date());
					String[] ary1 = str_date.split("\\/");
					String[] ary2 = str_time.split("\\:");
					String zjjyrq1 = ary1[0] + ary1[1] + ary1[2];
					String zjjysj1 = ary2[0] + ary2[1] + ary2[2];
					byte[] RQ = Msg.hexStringToBytes(zjjyrq1);                          // 日期修改
					byte RQ1 = RQ[0];
					byte RQ2 = RQ[1];
					byte RQ3 = RQ[2];
					byte RQ4 = RQ[3];                                                   // 日期修改
					byte[] SJ = Msg.hexStringToBytes(zjjysj1);
					byte SJ1 = SJ[0];                                                   // 时间修改
					byte SJ2 = SJ[1];
					byte SJ3 = SJ[2];

					// Eight hex characters give the four MAC bytes passed to RunSpend.
					String sMac = tips.substring(98, 106);                              //解析tips中的MAC2
					byte[] MAC1 = Msg.hexStringToBytes(sMac);                           //MAC1
					byte M1 = MAC1[0];
					byte M2 = MAC1[1];
					byte M3 = MAC1[2];
					byte M4 = MAC1[3];
					Iso7816.Response Pay = tag.RunSpend(RQ1, RQ2, RQ3, RQ4, SJ1, SJ2,
						SJ3, M1, M2, M3, M4);                                           //回填tips
					if(!Pay.isOkey()){
						return null;
					}

					cpu.parseInfo(Pay);                                                 //解析卡返回的是回填tips
					return cpu;
				}
			}
		return null;
	}
}
