/*
 * Adds an ordered parameter list and a namespace key to the call description. The order in which
 * addProperty is called sets each parameter's argN index in SoapUtil.
 */
package com.pelletia.ucom.util.soap.entity;

import com.pelletia.ucom.util.PropertyService;

import java.util.ArrayList;
import java.util.List;

public class SoapEntity extends AbstractSoapEntity {
	protected List<Object> dataList = new ArrayList<Object>();
	protected String nsKey;

	public void addProperty(Object para) {
		dataList.add(para);
	}

	/**
	 * Returns the live list, not a copy, so changes to it change the parameters that are sent.
	 */
	public List<Object> getDataList() {
		return dataList;
	}

	public void setNsKey(String nsKey) {
		this.nsKey = nsKey;
	}

	public String getNameSpace() {
		return PropertyService.loadProperties("service.config.properties").getString(
				nsKey);
	}
}
