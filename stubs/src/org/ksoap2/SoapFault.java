/* Stand-in for the ksoap2 library: a fault that the server returned instead of a result. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
