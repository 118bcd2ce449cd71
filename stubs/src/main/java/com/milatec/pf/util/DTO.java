package com.milatec.pf.util;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's data transfer object base: its bean properties to and from a map
 * (names matched ignoring case); values without a property are kept beside them.
 */
public class DTO implements Serializable {

	private XMLData others = new XMLData();

	/** The properties with a value, and the other values, keyed by lower-case name. */
	public XMLData toXMLData() {
		XMLData data = new XMLData();
		data.putAll(others);
		Method[] ms = getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			String prop = property(ms[i], "get");
			if (prop == null || ms[i].getParameterTypes().length != 0 || ms[i].getDeclaringClass() == Object.class)
				continue;
			try {
				Object v = ms[i].invoke(this, new Object[0]);
				if (v != null && !(v instanceof XMLData) && !(v instanceof List))
					data.put(prop.toLowerCase(), v);
			} catch (Exception e) {
				// a getter that fails has no value to give
			}
		}
		return data;
	}

	/** The same as toXMLData: the values of this object as a map. */
	public XMLData mapping() {
		return toXMLData();
	}

	/** Takes each value of the map into the property of that name, converted to its type. */
	public void copy(Map map) {
		if (map == null)
			return;
		Method[] ms = getClass().getMethods();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = String.valueOf(e.getKey());
			boolean set = false;
			for (int i = 0; i < ms.length && !set; i++) {
				String prop = property(ms[i], "set");
				if (prop == null || ms[i].getParameterTypes().length != 1 || !prop.equalsIgnoreCase(key))
					continue;
				try {
					ms[i].invoke(this, new Object[] { convert(e.getValue(), ms[i].getParameterTypes()[0]) });
					set = true;
				} catch (Exception ex) {
					// a value of another type: try the next setter of that name
				}
			}
			if (!set)
				others.put(key, e.getValue());
		}
	}

	private static String property(Method m, String prefix) {
		String n = m.getName();
		if (!n.startsWith(prefix) || n.length() == prefix.length())
			return null;
		return Introspector.decapitalize(n.substring(prefix.length()));
	}

	/** value as an instance of type: numbers from text, text from anything. */
	public static Object convert(Object value, Class type) {
		if (value == null || type.isInstance(value))
			return value == null && type.isPrimitive() ? convert("0", type) : value;
		String s = value.toString().trim();
		if (type == String.class)
			return value.toString();
		if (s.length() == 0)
			return type.isPrimitive() ? convert("0", type) : null;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(new BigDecimal(s).intValue());
		if (type == long.class || type == Long.class)
			return Long.valueOf(new BigDecimal(s).longValue());
		if (type == double.class || type == Double.class)
			return Double.valueOf(s);
		if (type == float.class || type == Float.class)
			return Float.valueOf(s);
		if (type == short.class || type == Short.class)
			return Short.valueOf(new BigDecimal(s).shortValue());
		if (type == BigDecimal.class)
			return new BigDecimal(s);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
		if (java.util.Date.class.isAssignableFrom(type)) {
			java.sql.Timestamp t = java.sql.Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
			if (type == java.sql.Date.class)
				return new java.sql.Date(t.getTime());
			return type == java.sql.Timestamp.class ? (Object) t : new java.util.Date(t.getTime());
		}
		throw new IllegalArgumentException("cannot convert " + value + " to " + type.getName());
	}
}
