/*
 * Value-change listener that forwards each ValueChangeEvent by reflection to a public method on
 * another object, named valueChanged unless a non-empty name is given. Like the key forwarder it
 * logs a missing method, but it unwraps the cause of a failed call before logging and printing it.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.util.service.Log;

import java.lang.reflect.Method;

/**
 * Value变化监听事件 该类有两个功能：1、将事件分发给其它对象处理；2、实现在BeanFactory中配置。
 * 由于本类可以分发事件，所以Model类一般不用该类。
 * 
 */

public class RefValueChange implements ValueChangeListener {
	// 子事件
	private Object adapter = null;

	private String funcName = "valueChanged";

	/**
	 * 构造方法
	 * 
	 */
	public RefValueChange(Object adapter) {
		this.adapter = adapter;
	}

	/**
	 * 构造方法
	 * 
	 * @param adaptee
	 *            java.lang.Object: 要处理事件的组件
	 */
	public RefValueChange(Object adaptee, String funcName) {
		this.adapter = adaptee;
		// A null or empty name keeps the default valueChanged.
		if (funcName != null && !funcName.equalsIgnoreCase("")) {
			this.funcName = funcName;
		}
	}

	/**
	 * 组件对事件处理完成后的成功处理
	 * 
	 * @return void
	 */
	public void valueChanged(ValueChangeEvent e) {
		Class[] param = new Class[1];

		try {
			param[0] = Class.forName("com.milatec.pf.control.ValueChangeEvent");
		} catch (ClassNotFoundException ex) {
			Log.error("error in handling ActionEvent of"+adapter.getClass().getName()+",please confirm classpath is right.");
			return;
		}
		try {
			Method m = adapter.getClass().getMethod(funcName, param);
			Object[] args = new Object[1];
			args[0] = e;
			m.invoke(adapter, args);
		} catch (NoSuchMethodException ex) {
			Log.error("has no method '"+funcName+"' in Class "+adapter.getClass().getName()+",please provide it.");
			return;
		} catch (Exception ex) {
			// When the target itself throws, invoke wraps that exception in
			// InvocationTargetException. Using the cause reports the target's own exception, and
			// the wrapper is used only when no cause exists.
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			Log.error("error in invoking method '"+funcName+"' of Class"+adapter.getClass().getName()+",please check again! "+cause);
			cause.printStackTrace();
			return;
		}
	}
}
