// Stand-in for kSOAP2's org.ksoap2.serialization.SoapObject: a named node with ordered, possibly repeated children.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are kept in order; a child is a String (text), a SoapObject, or any value added by the caller.
 * A parsed element without text or children is an empty SoapObject named "anyType", printed "anyType{}".
 */
public class SoapObject {

	protected String namespace;
	protected String name;
	protected List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.name = name;
		pi.value = value;
		properties.add(pi);
		return this;
	}

	/** Adds a child that is written under its own name. */
	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first child with that name; throws RuntimeException when there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo pi : properties) {
			if (pi.name.equals(name)) {
				return pi.value;
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/** The text of the named child, or "" when it is not text. */
	public String getPrimitivePropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null || value instanceof SoapObject ? "" : value.toString();
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo pi : properties) {
			if (pi.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Copies the name and the value of the child at index into propertyInfo. */
	public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
		PropertyInfo pi = properties.get(index);
		propertyInfo.name = pi.name;
		propertyInfo.value = pi.value;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name).append('{');
		for (PropertyInfo pi : properties) {
			buf.append(pi.name).append('=').append(pi.value).append("; ");
		}
		return buf.append('}').toString();
	}
}
