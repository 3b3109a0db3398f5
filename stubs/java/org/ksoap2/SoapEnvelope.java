// Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (SOAP envelope holding the outgoing and incoming body).
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	/** the object sent as the body */
	public Object bodyOut;
	/** the first element of the reply's body, once call() has run */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
