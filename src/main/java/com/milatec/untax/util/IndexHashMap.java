/*
 * Keeps a HashMap plus a parallel key list, so entries can be read back by insertion position.
 */
package com.milatec.untax.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按放入顺序可用下标取键和值的HashMap，用于按顺序拼装报文头
 */
public class IndexHashMap extends HashMap {
	// 键的放入顺序
	private List keys = new ArrayList();

	public Object put(Object key, Object value) {
		// Replacing an existing key keeps its first position.
		if (!containsKey(key))
			keys.add(key);
		return super.put(key, value);
	}

	public Object remove(Object key) {
		keys.remove(key);
		return super.remove(key);
	}

	public void clear() {
		keys.clear();
		super.clear();
	}

	/**
	 * 第index个放入的键
	 */
	public Object getKey(int index) {
		return keys.get(index);
	}

	/**
	 * 第index个放入的值
	 */
	public Object get(int index) {
		// An int argument picks this index lookup; a boxed Integer key goes to the map lookup.
		return get(keys.get(index));
	}
}
