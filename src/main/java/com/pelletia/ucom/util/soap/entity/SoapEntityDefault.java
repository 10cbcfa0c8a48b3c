/*
 * Call description whose keys are derived from one module id, using a shared base URL.
 */
package com.pelletia.ucom.util.soap.entity;

import com.pelletia.ucom.util.PropertyService;

public class SoapEntityDefault extends SoapEntity {

	public SoapEntityDefault(String moduleId) {
		// For module id "pay", the keys become "pay.ns" and "pay.service".
		this.nsKey = moduleId + ".ns";
		this.serviceKey = moduleId + ".service";
	}

	@Override
	public String getServiceUrl() {
		// Always reads the fixed "service.url" key and ignores serviceUrlKey.
		return PropertyService.loadProperties("service.config.properties")
				.getString("service.url");
	}

}
