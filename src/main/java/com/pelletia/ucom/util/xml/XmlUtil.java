/*
 * Converts between flat key-value maps and simple XML, and turns a map into HTTP name-value pairs.
 * keyValueToXmlString writes each entry as a tag named after its key inside an <xml> root.
 * decodeXml reads such a document back into a WMap, one entry per element. getXmlString copies the
 * entries into BasicNameValuePair objects in iteration order.
 */
package com.pelletia.ucom.util.xml;

import com.pelletia.ucom.base.WMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML帮助类
 * 
 */
public class XmlUtil {

	/**
	 * 将对应数据转化为XML
	 */
	@SuppressWarnings("rawtypes")
	public static String keyValueToXmlString(WMap m) {

		Set es = m.entrySet();
		Iterator it = es.iterator();
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry) it.next();
			sb.append("<" + entry.getKey() + ">");
			// & is replaced before < and >, so the &lt; and &gt; inserted afterwards are not
			// escaped a second time. The value "a<b&c" becomes "a&lt;b&amp;c", and a null value
			// becomes the text "null". Keys are written without escaping.
			sb.append(String.valueOf(entry.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</" + entry.getKey() + ">");
		}

		sb.append("</xml>");
		return sb.toString();
	}

	public static WMap decodeXml(byte[] xmlByte) throws XmlPullParserException,
			IOException {
		try {
			WMap resultMap = new WMap();
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			int initialDepth = xmlPullParser.getDepth();
			InputStream is = new ByteArrayInputStream(xmlByte);
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// The loop ends at an end tag at or above the starting depth, or at the end of the
			// document.
			while (true) {
				if (eventType == XmlPullParser.END_TAG
						&& xmlPullParser.getDepth() <= initialDepth) {
					break;
				}
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The <xml> root is skipped, and every other start tag is read with nextText.
					// For <xml><a>1</a><b>2</b></xml> the map gets a=1 and b=2. An element that
					// contains child elements makes nextText throw.
					if (!"xml".equals(nodeName)) {
						resultMap.setString(nodeName, xmlPullParser.nextText());
					}
					break;
				}
				eventType = xmlPullParser.next();
			}

			return resultMap;
		} catch (XmlPullParserException e) {
			throw new XmlPullParserException("XML文件解析出现异常！");
		} catch (IOException e) {
			throw new IOException("文件里出现异常！");
		}
	}

	/**
	 * 将WMap的参数列表转化为List<NameValuePair>
	 */
	public static List<NameValuePair> getXmlString(WMap params) {

		List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while (it.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) (Map.Entry) it
					.next();
			packageParams.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		return packageParams;
	}
}
