// Stand-in for ksoap2's SoapObject: an element (namespace, name) with named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** A reply's properties are its child elements' texts, as strings. */
	public Object getProperty(int index) {
		// ksoap2 would give a SoapPrimitive here for a text element, not a String.
		return values.get(index);
	}
}
