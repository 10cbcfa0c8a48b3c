/*
 * A list of SQL parameter values; addString appends in call order with no conversion.
 */
package com.pelletia.ucom.base;

import java.util.ArrayList;

/**
 * SQL参数列表，按语句中?的顺序添加
 */
public class Ps extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;

	public void addString(String value) {
		add(value);
	}
}
