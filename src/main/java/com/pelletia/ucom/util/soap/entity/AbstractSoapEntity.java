/*
 * Base for SOAP call descriptions. It holds the method name and property keys; getService and
 * getServiceUrl look those keys up in service.config.properties on every call.
 */
package com.pelletia.ucom.util.soap.entity;

import com.pelletia.ucom.util.PropertyService;

/**
 * 通信接口基类
 * 
 */
public abstract class AbstractSoapEntity {
	public String serviceKey;
	public String serviceUrlKey;
	public String method;

	public String getServiceUrlKey() {
		return serviceUrlKey;
	}

	public void setServiceUrlKey(String serviceUrlKey) {
		this.serviceUrlKey = serviceUrlKey;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getService() {
		return PropertyService.loadProperties("service.config.properties").getString(
				serviceKey);
	}
	
	public String getServiceUrl(){
		return PropertyService.loadProperties("service.config.properties").getString(
				serviceUrlKey);
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}
}
