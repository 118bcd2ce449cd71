package com.milatec.untax.basedata;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Map;

/** The bean files of the base data screens, and records as their dialogs hand them on. */
class BaseDataSupport {

	static Object bean(String conf, String id) {
		return BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/" + conf).getBean(id);
	}

	/** A record of key, value pairs. */
	static XMLData xml(String... pairs) {
		XMLData data = new XMLData();
		for (int i = 0; i < pairs.length; i += 2)
			data.put(pairs[i], pairs[i + 1]);
		return data;
	}

	/** The row whose key has this value, or null. */
	static XMLData row(List rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (value.equals(((Map) rows.get(i)).get(key)))
				return (XMLData) rows.get(i);
		return null;
	}
}
