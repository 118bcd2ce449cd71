/*
 * Presents one bean, held in dto, as a java.util.Map so voucher data can be read and written by
 * property name. Most reads call BeanUtils.describe, which builds a fresh map of each readable
 * property to its value as a String, so nothing is cached and every call sees the bean as it is at
 * that moment. get and put go straight to BeanUtils.getProperty and setProperty, while putAll and
 * remove do nothing. setDto must be called before clear, since clear calls getClass on the held
 * bean. Reflection failures are rethrown as BaseException carrying only the message.
 */
package com.milatec.untax.common.bean;

import com.milatec.untax.common.exception.BaseException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 凭证数据的DTO
 * 
 */
public class PayXMLData implements Map {
    /**
     * The wrapped bean; every Map call reads or changes this object, and clear swaps it for a new
     * instance of the same class.
     */
    private Object dto;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#size()
     */
    public int size() {
        int number = 0;
        try {
            // Counts readable properties; a NoSuchMethodException is swallowed below, leaving
            // number at 0 instead of throwing as the other methods do.
            number = BeanUtils.describe(dto).size();
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
        }
        return number;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#clear()
     */
    public void clear() {
        try {
            // Needs a public no-argument constructor; the old bean is left as it was, so code
            // still holding it from getDto keeps seeing its old values.
            this.dto = this.dto.getClass().newInstance();
        } catch (Exception e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty() {
        try {
            // True only when describe finds no readable properties on the bean.
            return BeanUtils.describe(this.dto).isEmpty();
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key) {
        try {
            return BeanUtils.describe(this.dto).containsKey(key);
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value) {
        try {
            // Values from describe are Strings, so an Integer 5 passed in will not equal the
            // stored "5" and gives false.
            return BeanUtils.describe(this.dto).containsValue(value);
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#values()
     */
    public Collection values() {
        try {
            return BeanUtils.describe(this.dto).values();
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map t) {
        // 不实现
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#entrySet()
     */
    public Set entrySet() {
        try {
            // The set belongs to a map built only for this call, so changing it or its entries
            // does not reach the bean; keySet and values behave the same way.
            return BeanUtils.describe(this.dto).entrySet();
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#keySet()
     */
    public Set keySet() {
        try {
            return BeanUtils.describe(this.dto).keySet();
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#get(java.lang.Object)
     */
    public Object get(Object key) {
        try {
            // The key must be a String property name, otherwise the cast throws
            // ClassCastException; the value comes back converted to a String.
            return BeanUtils.getProperty(this.dto, (String) key);
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new BaseException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove(Object key) {
        // 不实现
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object key, Object value) {
        try {
            // setProperty converts value to the property's declared type, so "12" can fill an int
            // property.
            BeanUtils.setProperty(this.dto, (String) key, value);
        } catch (IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new BaseException(e.getMessage());
        }
        // Returns the wrapped bean itself, not the property's earlier value.
        return this.dto;
    }

    /**
     * @return Returns the dto.
     */
    public Object getDto() {
        return dto;
    }

    /**
     * @param dto
     *            The dto to set.
     */
    public void setDto(Object dto) {
        this.dto = dto;
    }
}
