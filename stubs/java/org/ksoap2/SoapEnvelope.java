// Stand-in for ksoap2's SOAP envelope: the outgoing and incoming body objects (SOAP 1.2 is the only version spoken).
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER12 = 120;
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

	public Object bodyIn;
	public Object bodyOut;

	/**
	 * The version argument is ignored here, unlike ksoap2, which sets its envelope namespaces from
	 * it.
	 */
	public SoapEnvelope(int version) {
	}
}
