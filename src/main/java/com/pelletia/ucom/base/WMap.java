/*
 * A string-keyed map: setString stores a value and getString casts it back, so a non-String value
 * under that key throws ClassCastException.
 */
package com.pelletia.ucom.base;

import java.util.HashMap;

/**
 * 键值对数据(配置项、XML节点、查询结果的一行)
 */
public class WMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public void setString(String key, String value) {
		put(key, value);
	}

	public String getString(String key) {
		return (String) get(key);
	}
}
