// Stand-in for kSOAP2's org.ksoap2.serialization.PropertyInfo (name and value of one SoapObject child).
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
