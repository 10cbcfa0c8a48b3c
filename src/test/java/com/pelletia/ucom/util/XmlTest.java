/*
 * Checks two XML helpers. XmlUtil turns a flat WMap into XML text and back. Dom4jUtil creates,
 * edits, saves and queries an XML file on disk. The Dom4jUtil test writes with saveXMLFile and
 * reads the file again through getXMLFile before the XPath lookup, so the lookup also proves the
 * save.
 */
package com.pelletia.ucom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelletia.ucom.base.WMap;
import com.pelletia.ucom.util.xml.XmlUtil;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so no file carries over from
	 * one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlUtilReadsBackWhatItWrites() throws Exception {
		WMap m = new WMap();
		m.setString("return_code", "SUCCESS");
		m.setString("total_fee", "100");
		WMap back = XmlUtil.decodeXml(XmlUtil.keyValueToXmlString(m).getBytes("UTF-8"));
		// The map must survive encoding to text and parsing of the UTF-8 bytes, as judged by
		// WMap's equals.
		assertEquals(m, back);
		List<NameValuePair> pairs = XmlUtil.getXmlString(back);
		assertEquals(2, pairs.size());
		// getXmlString yields one pair per key, and each pair's value matches the map's value for
		// that name.
		assertEquals(back.getString(pairs.get(0).getName()), pairs.get(0).getValue());
	}

	@Test(expected = XmlPullParserException.class)
	public void nestedElementsAreAnError() throws Exception {
		// decodeXml reads only one level of children under the root, so an element inside a child
		// makes it throw.
		XmlUtil.decodeXml("<xml><a><b>1</b></a></xml>".getBytes("UTF-8"));
	}

	@Test
	public void dom4jUtilSavesAndFindsByXpath() throws Exception {
		Dom4jUtil x = new Dom4jUtil(new File(tmp.getRoot(), "cards.xml").getPath());
		x.createXMLFile("cards");
		Document doc = x.getXMLFile();
		// addChild returns the parent it was given, so the new child is looked up on it by name;
		// setAttribute likewise returns its element, which setText then fills.
		Element card = x.addChild(doc.getRootElement(), "card").element("card");
		x.setText(x.setAttribute(card, "no", "3105"), "市民卡");
		x.saveXMLFile(doc);
		// The lookup runs on a fresh read of the file, so it finds the card only if saveXMLFile
		// wrote it.
		List<Element> found = x.getChild(x.getXMLFile(), "/cards/card[@no='3105']");
		assertEquals("市民卡", found.get(0).getText());
		assertTrue(x.deleteAttribute(found.get(0), "no"));
		// an existing file is kept
		x.createXMLFile("other");
		assertEquals("cards", x.getXMLFile().getRootElement().getName());
	}

	@Test(expected = IllegalArgumentException.class)
	public void blankRootNameIsRefused() throws Exception {
		new Dom4jUtil(new File(tmp.getRoot(), "x.xml").getPath()).createXMLFile(" ");
	}
}
