/*
 * Groups values under a key: the first addList for a key creates an ArrayList and puts it in the
 * map, and later calls append to that same list in call order.
 */
package com.milatec.untax.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一个键对应一组值的Map：addList把值追加到该键的List中
 */
public class ValueListMap extends HashMap {

    public void addList(Object key, Object value) {
        List list = (List) get(key);
        if (list == null) {
            list = new ArrayList();
            put(key, list);
        }
        list.add(value);
    }
}
