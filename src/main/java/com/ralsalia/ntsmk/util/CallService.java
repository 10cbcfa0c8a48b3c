/*
 * Sends SOAP requests to a set of remote web services and hands each reply back as plain text.
 * Each call packs its string arguments, in call order, into properties arg0, arg1 and so on, and
 * wraps them in a VER10 envelope. It uses a SOAP action made of the namespace followed by the
 * operation name, and posts over HTTPS with a 60-second timeout. The class has no fields and every
 * method builds its own request, envelope and transport, so calls share no state and need no
 * set-up order. Failures reach the caller as a bare Exception.
 */
package com.ralsalia.ntsmk.util;

import com.ralsalia.ntsmk.NTSMKApplication;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Static SOAP client helpers. Each method builds one request for the operation named by
 * strFunName, sends it over HTTPS to ConstantUtils.url and ConstantUtils.post and returns the response as
 * text. Methods differ only in service path, namespace and the number of positional arguments. A
 * new operation can reuse any method whose path, namespace and argument count already match.
 */
public class CallService {
	
	
	/** 统一信息查询 */
	public static String queryRemoteInfor(String strFunName, String vUserID)
			throws Exception {
		// The first method shows the pipeline that all the others repeat: name the operation, add
		// positional properties, wrap them in an envelope, post, read the first response value,
		// turn it into text and map the two empty markers to an empty string.
		String result = "";
		// This is only the path part of the address. HttpsTransportSE puts it after the host and
		// port taken from ConstantUtils, so the ?wsdl query stays on the path the request is
		// posted to.
		String url = "/APPZHYWService/webService?wsdl";
		// The namespace is used twice, for the body element and as the prefix of the SOAP action.
		// It has to match the service behind the path above, and changing one without the other
		// sends a well-formed request the service does not recognise.
		String namespace = "http://service.web.smartcard.example/";
		
		String METHOD_NAME = strFunName;
		// The two parts are joined with no separator added. The namespace's own trailing slash is
		// the only divider, so an operation named getInfo gives the namespace text followed
		// directly by getInfo.
		String SOAP_ACTION = namespace + METHOD_NAME;
		// Whatever strFunName holds becomes the local name of the body element unchecked. A
		// misspelt operation name is therefore only detected by the server's reply or fault.
		SoapObject request = new SoapObject(namespace, METHOD_NAME);
		
		// Properties go by position, not by meaning: the server reads the first argument as arg0.
		// Adding or reordering addProperty calls changes which value lands in which server
		// parameter.
		request.addProperty("arg0", vUserID);
		
		
		// Every method here uses the VER10 constant. A change made in one method only would give
		// that request a different envelope version from all the rest.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;// 可以不写
		envelope.setOutputSoapObject(request);
		// The constructor arguments are host, port, path and timeout in milliseconds.
		// ConstantUtils.url is the host, ConstantUtils.post is the port, and 60000 is a 60-second
		// limit.
		HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
		try {
			// This call blocks the calling thread until a reply arrives or the 60-second timeout
			// expires. It also fills envelope.bodyIn, which the next line reads.
			ht.call(SOAP_ACTION, envelope);
			// getResponse returns the first value in the reply body. A SOAP fault reply makes it
			// throw instead, and that lands in the catch below like a network error would.
			Object resultObj = envelope.getResponse();
			// The reply object is turned into text with String.valueOf, so callers always receive
			// a String and never the ksoap2 object itself.
			result = String.valueOf(resultObj);
			// Two reply texts count as empty: a reply that prints as anyType{} and one that prints
			// as [] both return "". Any other text, such as a single status value, is passed
			// through unchanged.
			if (result == null || result.equals("anyType{}")
					|| result.equals("[]")) {
				result = "";
			}
		} catch (Exception e) {
			// The stack trace is printed before the original exception is thrown away, so its
			// details exist only in the printed output.
			e.printStackTrace();
			// Every failure, whether timeout, I/O error or SOAP fault, becomes a new Exception
			// with no message and no cause. Callers can tell success from failure but not which
			// kind of failure occurred.
			throw new Exception();
		}
		return result;
	}
	
		/**
		 * Posts to userInfoService with personName, idCode, authcode and date as arg0 to arg3.
		 * Gjjservice takes the same four arguments in the same order but posts to gjjService under
		 * its own namespace, so the two cannot be swapped.
		 */
		public static String queryRemoteInfor1(String strFunName, String personName,
				String idCode, String authcode, String date)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", personName);
			request.addProperty("arg1", idCode);
			
			// authcode comes third, after the two identity values, so a caller that builds the
			// arguments in another order sends the authcode into the wrong server slot.
			request.addProperty("arg2", authcode);
			request.addProperty("arg3", date);
			
			
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				
				// No stack trace is printed here, so the cause of a failure is lost entirely; only
				// the bare Exception reaches the caller.
				throw new Exception();
			}
			return result;
		}
		
	
		/**
		 * Sends idCode as arg0 and devId as arg1 to userInfoService. queryRemoteInfor31 builds the
		 * same two-property request against the same endpoint, so for equal inputs the two produce
		 * identical messages and differ only in their parameter names.
		 */
		public static String queryRemoteInfor3(String strFunName, String idCode,
				String devId) throws Exception {
		String result = "";
		String url = "/APPZHYWService/userInfoService?wsdl";
		String namespace = "http://service.user.smartcard.example/";

		String METHOD_NAME = strFunName;
		String SOAP_ACTION = namespace + METHOD_NAME;

		SoapObject request = new SoapObject(namespace, METHOD_NAME);
		// idCode must be first. Swapping the two arguments at the call site sends the device value
		// where the server expects the id.
		request.addProperty("arg0", idCode);
		request.addProperty("arg1", devId);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;// 可以不写
		envelope.setOutputSoapObject(request);
		HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
		try {
			ht.call(SOAP_ACTION, envelope);
			Object resultObj = envelope.getResponse();
			result = String.valueOf(resultObj);
			if (result == null || result.equals("anyType{}")
					|| result.equals("[]")) {
				result = "";
			}
		} catch (Exception e) {
			// This catch discards the cause without printing it, unlike queryRemoteInfor.
			throw new Exception();
		}
		return result;
	}
		/**
		 * Sends teacherId as arg0 and session as arg1 to userInfoService. On the wire it matches
		 * queryRemoteInfor3 exactly, with only the Java parameter names differing.
		 */
		public static String queryRemoteInfor31(String strFunName, String teacherId,
				String session) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;

			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", teacherId);
			request.addProperty("arg1", session);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// A failure here leaves no log trace; the caller only sees a bare Exception.
				throw new Exception();
			}
			return result;
		}
	
		/**
		 * Builds a six-property userInfoService request: authcode, name, iphone, pwd, email and
		 * account become arg0 to arg5. It is the only method on this endpoint that sends six
		 * values, so a seventh server field needs a new method rather than reuse.
		 */
		public static String ZcInfor(String strFunName, String authcode, String name,
				String iphone, String pwd, String email, String account)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			request.addProperty("arg2", iphone);
			// pwd is added as given, with no encoding or hashing in this method; whatever form the
			// caller passes is what goes into arg3.
			request.addProperty("arg3", pwd);
			request.addProperty("arg4", email);
			request.addProperty("arg5", account);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
	
		/**
		 * Sends authcode, name, session and pwd as arg0 to arg3 to userInfoService.
		 * quickloginInfor and queryRemoteInforDC build the same request from the same four values,
		 * so for equal inputs all three send identical messages.
		 */
		public static String ZcInfor1(String strFunName, String authcode, String name,
				String session, String pwd) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			// session sits between name and pwd. The same slot order holds in quickloginInfor and
			// queryRemoteInforDC, which lets the three be used interchangeably.
			request.addProperty("arg2", session);
			request.addProperty("arg3", pwd);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// This method prints the trace before rethrowing; queryRemoteInforDC, with the
				// same request shape, does not.
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		// 验证码service
		public static String CodeInfor(String strFunName) throws Exception {
			// Sends an operation with no properties to userInfoService, so the body is just an
			// empty element named after strFunName. The existing comment above says this is used
			// for verification codes.
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";

			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			// No addProperty call follows, so any parameter the server operation expects arrives
			// absent.
			SoapObject request = new SoapObject(namespace, METHOD_NAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}

		/**
		 * Builds a five-property userInfoService request: authcode, name, session, handlerid and
		 * pwd as arg0 to arg4. queryMapList takes the same five values in the same order but posts
		 * to webService under another namespace and writes no log line.
		 */
		public static String loginInfor(String strFunName, String authcode, String name,
				String session, String handlerid, String pwd) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";

			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			// The value returned by getInstance is discarded; nothing from it goes into the
			// request.
			NTSMKApplication.getInstance();
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			request.addProperty("arg2", session);
			// handlerid is the fourth value, placed between session and pwd. Leaving it out would
			// shift pwd into arg3 and break the server's binding.
			request.addProperty("arg3", handlerid);
			request.addProperty("arg4", pwd);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				// The raw reply is logged under the tag response before the empty-marker mapping
				// below. A reply printing as anyType{} therefore shows up in the log as anyType{},
				// while the caller receives "". A null reply is logged as null through string
				// concatenation.
				LogUtil.i("response", resultObj + "");
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends authcode, name, session and pwd as arg0 to arg3 to userInfoService, the same
		 * request ZcInfor1 builds. It prints the trace on failure before throwing the bare
		 * Exception.
		 */
		public static String quickloginInfor(String strFunName, String authcode, String name,
				String session, String pwd) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			request.addProperty("arg2", session);
			request.addProperty("arg3", pwd);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Same four-value userInfoService request as ZcInfor1 and quickloginInfor: authcode, name,
		 * session and pwd in slots arg0 to arg3. Unlike those two, it prints nothing when the call
		 * fails.
		 */
		public static String queryRemoteInforDC(String strFunName, String authcode,
				String name, String session, String pwd) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			request.addProperty("arg2", session);
			request.addProperty("arg3", pwd);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// The cause is dropped silently here; enable printing in this catch if failures
				// need to be traced.
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends captchaToken, captchaValue and manual as arg0 to arg2 to userInfoService. manual
		 * is passed as a string, so any flag the server expects must already be in text form when
		 * the caller passes it.
		 */
		public static String Ticketcheck(String strFunName, String captchaToken,
				String captchaValue, String manual) throws Exception {
			String result = "";
			String url = "/APPZHYWService/userInfoService?wsdl";
			String namespace = "http://service.user.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", captchaToken);
			request.addProperty("arg1", captchaValue);
			request.addProperty("arg2", manual);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
					
				}
			} catch (Exception e) {
				
				// Failures are rethrown without printing, so a rejected token and a timeout look
				// the same to the caller.
				throw new Exception();
			}
			return result;
		}
		//Lost
		public static String CardService(String strFunName, String loginToken, String cardId, String type, String loginFlg, String subCardId, String reason)
				throws Exception {
			// Posts six values to cardService: loginToken, cardId, type, loginFlg, subCardId and
			// reason as arg0 to arg5. It is the only cardService method with six positional
			// arguments.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", type);
			// loginFlg is fourth here but second in CardService1, so the two methods are not
			// interchangeable even though they share the endpoint.
			request.addProperty("arg3", loginFlg);
			request.addProperty("arg4", subCardId);
			request.addProperty("arg5", reason);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		//changepsd
		public static String CardService123(String strFunName, String cardId, String oldPassword, String newPassword,
				String confirmPassword, String subCardId)
				throws Exception {
			// Sends cardId, oldPassword, newPassword, confirmPassword and subCardId as arg0 to
			// arg4 to cardService.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", cardId);
			request.addProperty("arg1", oldPassword);
			// newPassword and confirmPassword are not compared in this method; both are sent as
			// they are, as arg2 and arg3.
			request.addProperty("arg2", newPassword);
			request.addProperty("arg3", confirmPassword);
			request.addProperty("arg4", subCardId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		public static String CardService1243(String strFunName, String loginToken)
				throws Exception {
			// Sends loginToken alone as arg0 to cardService. getBindExpandCardList builds the same
			// request, and CardServiceWdxq differs only in calling its single value cardId, so for
			// the same operation name and value the three send identical messages.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			// With one property, the server receives only arg0, and any further parameters of the
			// target operation arrive absent.
			request.addProperty("arg0", loginToken);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		//getwdmc
		public static String CardServiceWdmc(String strFunName, String cardId,String subCardId)
				throws Exception {
			// Sends cardId as arg0 and subCardId as arg1 to cardService. ksqsc also sends two
			// values to cardService but puts cardId second, after loginToken, so passing a card id
			// to the wrong method lands it in the other slot.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", cardId);
			request.addProperty("arg1", subCardId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		public static String CardService1(String strFunName, String loginToken,
				String loginFlg, String status, String subCardId)
				throws Exception {
			// Sends loginToken, loginFlg, status and subCardId as arg0 to arg3 to cardService.
			// status is passed as text, so numeric states must be converted by the caller.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", loginFlg);
			request.addProperty("arg2", status);
			request.addProperty("arg3", subCardId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		public static String getBindExpandCardList(String strFunName, String loginToken)
				throws Exception {
			// One-value cardService request with loginToken as arg0; on the wire it matches
			// CardService1243.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		//getwdxq
		public static String CardServiceWdxq(String strFunName, String cardId)
				throws Exception {
			// Sends cardId as the single arg0 to cardService. Its request has the same shape as
			// CardService1243 and getBindExpandCardList, with only the meaning of the value
			// differing at the call site.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", cardId);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		//Ksq
		public static String CardServiceKSQ(String strFunName, String cardId, String subCardId,String studentId)
				throws Exception {
			// Sends cardId, subCardId and studentId as arg0 to arg2 to cardService. It is the only
			// three-value method on this endpoint, and studentId comes last.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", cardId);
			request.addProperty("arg1", subCardId);
			request.addProperty("arg2", studentId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		//getIDType
		public static String getIDType(String strFunName)
				throws Exception {
			// Calls a cardService operation with no properties, so the request body is an empty
			// element named after strFunName.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts studentId as arg0 to CheckService under its own namespace, not cardService. ksqyz
		 * sends the same one-value shape to the same endpoint.
		 */
		public static String CardSqQuery(String strFunName, String studentId)
				throws Exception {
			String result = "";
			// CheckService is spelled with a capital C here, matching ksqyz; the path is
			// case-sensitive on most servers, so it should be copied exactly.
			String url = "/APPZHYWService/CheckService?wsdl";
			String namespace = "http://service.check.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", studentId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends loginToken as arg0 and cardId as arg1 to cardService. Note the order:
		 * CardServiceWdmc puts cardId first.
		 */
		public static String ksqsc(String strFunName, String loginToken,String cardId
				) throws Exception {
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// Failures are rethrown without printing.
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends one value as arg0 to CheckService. The single param string carries whatever the
		 * operation needs, so any packing of several fields into it happens at the call site.
		 */
		public static String ksqyz(String strFunName,String param
				) throws Exception {
			String result = "";
			String url = "/APPZHYWService/CheckService?wsdl";
			String namespace = "http://service.check.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", param);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// Like ksqsc, this method prints nothing before rethrowing.
				throw new Exception();
			}
			return result;
		}
		
		
		//CardService2
		public static String CardService2(String strFunName, String param0, String param1,String param2,String param3,String param4,String param5, String param6,String param7,String param8,String param9
				,String param10, String param11,String param12,String param13,String param14,String param15, String param16,String param17,String param18,String param19
				,String param20, String param21,String param22,String param23,String param24,String param25, String param26,String param27,String param28,String param29
				,String param30, String param31,String param32,String param33,String param34,String param35)
				throws Exception {
			// Sends 36 positional values to cardService, with param0 to param35 mapped to arg0 to
			// arg35. Java fixes the arity, so every call must supply all 36 strings after the
			// operation name, even for operations that read fewer.
			String result = "";
			String url = "/APPZHYWService/cardService?wsdl";
			String namespace = "http://service.card.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			// Each paramN goes to argN with the same index; for example param17 becomes arg17.
			// Element order follows these calls, so they should stay sorted by index when edited.
			request.addProperty("arg0", param0);
			request.addProperty("arg1", param1);
			request.addProperty("arg2", param2);
			request.addProperty("arg3", param3);
			request.addProperty("arg4", param4);
			request.addProperty("arg5", param5);
			request.addProperty("arg6", param6);
			request.addProperty("arg7", param7);
			request.addProperty("arg8", param8);
			request.addProperty("arg9", param9);
			request.addProperty("arg10", param10);
			request.addProperty("arg11", param11);
			request.addProperty("arg12", param12);
			request.addProperty("arg13", param13);
			request.addProperty("arg14", param14);
			request.addProperty("arg15", param15);
			request.addProperty("arg16", param16);
			request.addProperty("arg17", param17);
			request.addProperty("arg18", param18);
			request.addProperty("arg19", param19);
			request.addProperty("arg20", param20);
			request.addProperty("arg21", param21);
			request.addProperty("arg22", param22);
			request.addProperty("arg23", param23);
			request.addProperty("arg24", param24);
			request.addProperty("arg25", param25);
			request.addProperty("arg26", param26);
			request.addProperty("arg27", param27);
			request.addProperty("arg28", param28);
			request.addProperty("arg29", param29);
			request.addProperty("arg30", param30);
			request.addProperty("arg31", param31);
			request.addProperty("arg32", param32);
			request.addProperty("arg33", param33);
			request.addProperty("arg34", param34);
			// param35 is the last slot, arg35. Supporting a 37th value needs a new parameter and a
			// new addProperty call here.
			request.addProperty("arg35", param35);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}

		/**
		 * Sends loginToken, cardId, subCardId and other as arg0 to arg3 to chargeService.
		 * JyjlService1 and JyjlService2 start with the same four slots and add more after them.
		 */
		public static String JyjlService(String strFunName, String loginToken, String cardId,String subCardId,String other) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			// other is the last of the four shared slots. Values added by the longer variants
			// begin at arg4.
			request.addProperty("arg3", other);
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		
		
		/**
		 * Extends the JyjlService request with day as arg4 and ljzt as arg5, on the same
		 * chargeService endpoint.
		 */
		public static String JyjlService1(String strFunName, String loginToken, String cardId,String subCardId,String other,String day,String ljzt) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			request.addProperty("arg3", other);
			// day is arg4 here, whereas in JyjlService2 arg4 holds date and day moves to arg6. A
			// caller switching between the two must move its arguments accordingly.
			request.addProperty("arg4", day);
			request.addProperty("arg5", ljzt);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends nine values to chargeService: loginToken, cardId, subCardId, other, date, ljzt,
		 * day, ljzt2 and payKind as arg0 to arg8.
		 */
		public static String JyjlService2(String strFunName, String loginToken, String cardId,String subCardId,String other,String date,String ljzt,String day,String ljzt2,String payKind) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			request.addProperty("arg3", other);
			// date takes arg4 in this method, pushing day to arg6, so the shared prefix with
			// JyjlService1 ends after arg3.
			request.addProperty("arg4", date);
			request.addProperty("arg5", ljzt);
			request.addProperty("arg6", day);
			request.addProperty("arg7", ljzt2);
			// payKind is the ninth value and only appears in this variant; operations that read
			// arg8 need this method.
			request.addProperty("arg8", payKind);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends studentId as arg0 to chargeService. checkCardService builds the same request, so
		 * the two are equivalent on the wire.
		 */
		public static String chargeService(String strFunName, String studentId) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", studentId);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends loginFlg, userId, content, subUserId and payType as arg0 to arg4 to chargeService.
		 * Unlike the Jyjl methods, the first slot is loginFlg rather than loginToken.
		 */
		public static String busService2(String strFunName, String loginFlg,
				String userId, String content, String subUserId, String payType)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginFlg);
			request.addProperty("arg1", userId);
			// content goes into the middle slot as a single string, so any structure inside it is
			// produced by the caller.
			request.addProperty("arg2", content);
			request.addProperty("arg3", subUserId);
			request.addProperty("arg4", payType);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts personName, idCode, authcode and date as arg0 to arg3 to gjjService under the
		 * NTGjjService path root, not APPZHYWService. It builds the same argument layout as
		 * queryRemoteInfor1 but for another endpoint.
		 */
		public static String Gjjservice(String strFunName, String personName,
				String idCode, String authcode, String date)
				throws Exception {
			String result = "";
			// The path root here is NTGjjService, so this request reaches a different service tree
			// on the same host and port as the APPZHYWService calls.
			String url = "/NTGjjService/gjjService?wsdl";
			String namespace = "http://service.gjj.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", personName);
			request.addProperty("arg1", idCode);
			
			request.addProperty("arg2", authcode);
			request.addProperty("arg3", date);
			
			
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends sno, type, strpwd and bh as arg0 to arg3 to loanService under the NTGjjService
		 * root.
		 */
		public static String DKCXservice(String strFunName, String sno, String type, String strpwd, String bh)
				throws Exception {
			String result = "";
			String url = "/NTGjjService/loanService?wsdl";
			String namespace = "http://service.loan.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", sno);
			request.addProperty("arg1", type);
			
			// strpwd is added as given, in third position after the two identifying values.
			request.addProperty("arg2", strpwd);
			request.addProperty("arg3", bh);
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends dwzh, dwmc, dwfbl, grfbl and grzh as arg0 to arg4 to gjjService. The order must
		 * match the server's parameter list, because the values carry no names on the wire.
		 */
		public static String GjjserviceList(String strFunName, String dwzh,
				String dwmc, String dwfbl, String grfbl, String grzh)
				throws Exception {
			String result = "";
			String url = "/NTGjjService/gjjService?wsdl";
			String namespace = "http://service.gjj.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", dwzh);
			request.addProperty("arg1", dwmc);
			request.addProperty("arg2", dwfbl);
			request.addProperty("arg3", grfbl);
			request.addProperty("arg4", grzh);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends authcode, loanId, mobile, name and person_id as arg0 to arg4 to loanService under
		 * the NTGjjService root.
		 */
		public static String LoanListService(String strFunName, String authcode, String loanId,
				String mobile, String name, String person_id)
				throws Exception {
			String result = "";
			String url = "/NTGjjService/loanService?wsdl";
			String namespace = "http://service.loan.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", loanId);
			
			request.addProperty("arg2", mobile);
			request.addProperty("arg3", name);
			
			// person_id is last, after name; this layout differs from queryRemoteInfor1, where the
			// id comes second.
			request.addProperty("arg4", person_id);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		//消息推送
		public static String GetPushInfoList(String strFunName, String studentId) throws Exception {
			// Posts studentId as arg0 to pushService under its own namespace. The existing comment
			// above says this is used for message push.
			String result = "";
			String url = "/APPZHYWService/pushService?wsdl";
			String namespace = "http://service.push.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", studentId);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Calls a webService operation with no properties, on the same endpoint and namespace as
		 * queryRemoteInfor.
		 */
		public static String queryMapCoor(String strFunName) throws Exception {
			String result = "";
			String url = "/APPZHYWService/webService?wsdl";
			String namespace = "http://service.web.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Builds the same five-slot request as loginInfor, with authcode, name, session, handlerid
		 * and pwd as arg0 to arg4, but posts to webService and neither logs the reply nor calls
		 * getInstance.
		 */
		public static String queryMapList(String strFunName, String authcode, String name,
				String session, String handlerid, String pwd) throws Exception {
			String result = "";
			String url = "/APPZHYWService/webService?wsdl";
			String namespace = "http://service.web.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", authcode);
			request.addProperty("arg1", name);
			request.addProperty("arg2", session);
			request.addProperty("arg3", handlerid);
			request.addProperty("arg4", pwd);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends eight values to chargeService: loginToken, cardId, subCardId, other, day, ljzt,
		 * cardType and extra as arg0 to arg7. ctsyService1 builds the identical request from the
		 * same arguments.
		 */
		public static String czcsyService1(String strFunName, String loginToken,
				String cardId, String subCardId, String other, String day,
				String ljzt, String cardType, String extra) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			request.addProperty("arg3", other);
			request.addProperty("arg4", day);
			request.addProperty("arg5", ljzt);
			// cardType and extra take the last two slots. Without them the request would match
			// JyjlService1's six-value shape.
			request.addProperty("arg6", cardType);
			request.addProperty("arg7", extra);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		
		
		/**
		 * Identical in path, namespace and slot order to czcsyService1; for the same operation
		 * name and values the two send the same message.
		 */
		public static String ctsyService1(String strFunName, String loginToken,
				String cardId, String subCardId, String other, String day,
				String ljzt, String cardType, String extra) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			request.addProperty("arg3", other);
			request.addProperty("arg4", day);
			request.addProperty("arg5", ljzt);
			request.addProperty("arg6", cardType);
			request.addProperty("arg7", extra);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends loginToken, cardId, date, other, day and ljzt as arg0 to arg5 to chargeService.
		 * Here arg2 is date, where ctsyService1 and JyjlService1 put subCardId.
		 */
		public static String ctsyService(String strFunName, String loginToken,
				String cardId, String date, String other, String day, String ljzt)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			// date occupies the slot that other chargeService methods use for subCardId, so these
			// arguments cannot be reused for those methods unchanged.
			request.addProperty("arg2", date);
			request.addProperty("arg3", other);
			request.addProperty("arg4", day);
			request.addProperty("arg5", ljzt);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		
		
		/**
		 * Sends strUserName as arg0 and password as arg1 to bookService. TsgGetCard posts to the
		 * same endpoint with one value.
		 */
		public static String libraryService(String strFunName, String strUserName,
				String password)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/bookService?wsdl";
			String namespace = "http://service.book.smartcard.example/";

			
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", strUserName);
			// password is added as given, so any required encoding happens before this call.
			request.addProperty("arg1", password);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends studentId as arg0 to chargeService, giving the same request as chargeService for
		 * the same inputs.
		 */
		public static String checkCardService(String strFunName, String studentId) throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", studentId);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		/**
		 * Sends ten values to chargeService: loginToken, cardId, subCardId, other, day, ljzt,
		 * ffzt, money, psw and extra as arg0 to arg9.
		 */
		public static String txjl(String strFunName, String loginToken,
				String cardId, String subCardId, String other, String day,
				String ljzt, String ffzt, String money, String psw, String extra)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			request.addProperty("arg3", other);
			request.addProperty("arg4", day);
			request.addProperty("arg5", ljzt);
			request.addProperty("arg6", ffzt);
			// money is sent as a string, so its format, such as the number of decimal places, is
			// fixed by the caller and not checked here.
			request.addProperty("arg7", money);
			// psw follows money as arg8 and is added as given, with no encoding in this method.
			request.addProperty("arg8", psw);
			request.addProperty("arg9", extra);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts student_id as arg0 to payService under the PAYService path root.
		 */
		public static String NFCPreService(String strFunName, String student_id) throws Exception{
			String result = "";
			String url = "/PAYService/payService?wsdl";
			String namespace = "http://service.pay.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", student_id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception message is passed to LogUtil.i under the tag e.Message() after the
				// trace is printed, so a failure appears twice in the output.
				LogUtil.i("e.Message()", e.getMessage());
				throw new Exception(); 
			}
			return result;
		}
		
		/**
		 * Builds the same request as NFCPreService from the same arguments. On failure it prints
		 * the trace but does not pass the message to LogUtil.
		 */
		public static String NFCAFTService(String strFunName, String student_id) throws Exception{
			String result = "";
			String url = "/PAYService/payService?wsdl";
			String namespace = "http://service.pay.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			// the SOAP action is built from the namespace, as in NFCPreService
			String SOAP_ACTION = namespace + METHOD_NAME;
			// The body element also carries the namespace, so the request matches NFCPreService's
			// in shape.
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", student_id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception(); 
			}
			return result;
		}
		
		
		/**
		 * Posts vUserID as arg0 to OnlineAccountService under the PAYService root.
		 * OnlineAccountService with two arguments, OnlineAccountService1 and payService1 build the
		 * same one-value request to the same endpoint.
		 */
		public static String queryRemoteInforZF(String strFunName, String vUserID)
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", vUserID);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// The cause is dropped without printing.
				throw new Exception();
			}
			return result;
		}
		
		
		/**
		 * Calls an OnlineAccountService operation with no properties. The one-argument
		 * OnlineAccountService overload builds the same request.
		 */
		public static String queryRemoteInforZFFS(String strFunName)
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends loginToken, cardId and subCardId as arg0 to arg2 to chargeService under the
		 * PAYService root. The namespace is the one the APPZHYWService chargeService methods use,
		 * but the path root differs, so the request goes to another service.
		 */
		public static String WeChat(String strFunName, String loginToken, String cardId,String subCardId) throws Exception {
			String result = "";
			// Only the path root distinguishes this endpoint from the APPZHYWService chargeService
			// endpoint; copying the path from JyjlService would silently send the request there
			// instead.
			String url = "/PAYService/chargeService?wsdl";
			String namespace = "http://service.charge.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", loginToken);
			request.addProperty("arg1", cardId);
			request.addProperty("arg2", subCardId);
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts one value as arg0 to MessageService. Any fields the operation needs must already
		 * be packed into param by the caller.
		 */
		public static String sendMessage(String strFunName, String param)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/MessageService?wsdl";
			String namespace = "http://service.message.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			request.addProperty("arg0", param);
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts param as arg0 to TransferOrder under the PAYService root and its own namespace.
		 */
		public static String transferorder(String strFunName, String param)
				throws Exception {
			String result = "";
			String url = "/PAYService/TransferOrder?wsdl";
			String namespace = "http://service.transfer.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			
			request.addProperty("arg0", param);
			
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		
		/**
		 * Sends param as arg0 to bookService, the same endpoint libraryService uses with two
		 * values.
		 */
		public static String TsgGetCard(String strFunName, String param)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/bookService?wsdl";
			String namespace = "http://service.book.smartcard.example/";
			
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			
			request.addProperty("arg0", param);
			
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends loginToken as arg0 to bikeService. It is the only method for this path and
		 * namespace.
		 */
		public static String CheckStatusBeforeOpenBike(String strFunName, String loginToken)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/bikeService?wsdl";
			String namespace = "http://service.bike.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
		
			request.addProperty("arg0", loginToken);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * This overload is chosen whenever a second string is passed: OnlineAccountService(name,
		 * p) sends p as arg0, while OnlineAccountService(name) sends an empty body.
		 */
		public static String OnlineAccountService(String strFunName, String param )
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
				// A null param still goes through addProperty; how it is serialized is left to
				// ksoap2.
				request.addProperty("arg0", param);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Builds the same one-value OnlineAccountService request as the two-argument
		 * OnlineAccountService overload; the two differ only in name.
		 */
		public static String OnlineAccountService1(String strFunName, String param )
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
				request.addProperty("arg0", param);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		/**
		 * The no-argument overload sends an operation element with no properties, the same request
		 * as queryRemoteInforZFFS.
		 */
		public static String OnlineAccountService(String strFunName)
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Calls an OnlineShopService operation with no properties. MallService1 and payService2
		 * post to the same endpoint with one value.
		 */
		public static String MallService(String strFunName)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/OnlineShopService?wsdl";
			String namespace = "http://service.onlineshop.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Sends param as arg0 to OnlineShopService, the same request payService2 builds.
		 */
		public static String MallService1(String strFunName, String param)
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/OnlineShopService?wsdl";
			String namespace = "http://service.onlineshop.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", param);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts param as arg0 to OnlineAccountService under the PAYService root, not to
		 * payService. It matches queryRemoteInforZF and the two-argument OnlineAccountService
		 * overload on the wire.
		 */
		public static String payService1(String strFunName, String param )
				throws Exception {
			String result = "";
			String url = "/PAYService/OnlineAccountService?wsdl";
			String namespace = "http://service.zxzh.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", param);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				throw new Exception();
			}
			return result;
		}
		
		/**
		 * Posts param as arg0 to OnlineShopService under the APPZHYWService root, the same request
		 * MallService1 builds.
		 */
		public static String payService2(String strFunName, String param )
				throws Exception {
			String result = "";
			String url = "/APPZHYWService/OnlineShopService?wsdl";
			String namespace = "http://service.onlineshop.smartcard.example/";
			String METHOD_NAME = strFunName;
			String SOAP_ACTION = namespace + METHOD_NAME;
			SoapObject request = new SoapObject(namespace, METHOD_NAME);
			request.addProperty("arg0", param);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;// 可以不写
			envelope.setOutputSoapObject(request);
			HttpsTransportSE ht=new HttpsTransportSE(ConstantUtils.url, ConstantUtils.post, url, 60000);
			try {
				ht.call(SOAP_ACTION, envelope);
				Object resultObj = envelope.getResponse();
				result = String.valueOf(resultObj);
				if (result == null || result.equals("anyType{}")
						|| result.equals("[]")) {
					result = "";
				}
			} catch (Exception e) {
				// Like every catch in this class, this one turns the failure into a bare
				// Exception. It prints nothing first, so the cause is lost.
				throw new Exception();
			}
			return result;
		}

}
