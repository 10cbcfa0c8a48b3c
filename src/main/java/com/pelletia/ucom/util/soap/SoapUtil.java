/*
 * Sends a SOAP 1.1 call described by a SoapEntity and hands back the reply. prepareSoapObject
 * reads the namespace, method, service and base URL from the entity, adds its parameters in list
 * order and posts the envelope. getSoapResult(SoapEntity) wraps that call and throws when no reply
 * comes back. Both getSoapResult overloads return the reply's first property as text.
 */
package com.pelletia.ucom.util.soap;

import com.pelletia.ucom.util.soap.entity.SoapEntity;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapUtil {

	private static final Log logger = LogFactory.getLog(SoapUtil.class);

	/**
	 * No instances are created; every member is static.
	 */
	private SoapUtil() {
	}

	public static String getSoapResult(SoapObject soap) {
		return soap.getProperty(0).toString();
	}

	public static String getSoapResult(SoapEntity entity) {
		SoapObject result = prepareSoapObject(entity);
		// Null here means prepareSoapObject logged an I/O or parse error, or the call gave no
		// response value.
		if (result == null) {
			throw new IllegalStateException("SOAP call returned no result for method "
					+ entity.getMethod() + "; see the logged error for the cause");
		}
		return result.getProperty(0).toString();
	}

	public static SoapObject prepareSoapObject(SoapEntity soap) {
		String ns = soap.getNameSpace();
		String service = soap.getService();
		String url = soap.getServiceUrl();
		String method = soap.getMethod();
		SoapObject so = new SoapObject(ns, method);
		List<Object> dataList = soap.getDataList();
		if (dataList != null && !dataList.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				// Parameters are named by position, so a list of "abc" and 5 becomes arg0="abc"
				// and arg1=5.
				so.addProperty("arg" + i, dataList.get(i));
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = so;
		// The endpoint is the base URL followed by the service name. The SOAPAction passed to call
		// is the namespace followed by the service name.
		HttpTransportSE ht = new HttpTransportSE(url + service);
		ht.debug = true;
		try {
			ht.call(ns + service, envelope);
			// The body is returned only when a response value exists. Otherwise, and after a
			// logged exception, the method returns null.
			if (envelope.getResponse() != null) {
				return (SoapObject) envelope.bodyIn;
			}
		} catch (IOException e) {
			logger.error("文件流读取失败，失败原因：", e);
		} catch (XmlPullParserException e) {
			logger.error("XML文件解析失败，失败原因：", e);
		}
		return null;
	}

}
