/*
 * Forwards each ActionEvent by reflection to a public method, looked up by name on every event,
 * that takes exactly one ActionEvent. A missing method and errors from the call are logged or
 * printed and never rethrown to the Swing caller.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.service.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Action监听事件
 * 将按钮等的ActionEvent分发给其它对象的方法处理，默认为click(ActionEvent)。
 */

public class RefAdapter implements ActionListener {
	// 处理事件的对象
	private Object adapter = null;

	private String funcName = "click";

	/**
	 * 构造方法
	 * 
	 * @param adapter
	 *            java.lang.Object: 要处理事件的组件
	 */
	public RefAdapter(Object adapter) {
		this.adapter = adapter;
	}

	/**
	 * 构造方法
	 * 
	 * @param adaptee
	 *            java.lang.Object: 要处理事件的组件
	 * @param funcName
	 *            处理事件的方法名
	 */
	public RefAdapter(Object adaptee, String funcName) {
		this.adapter = adaptee;
		// A null or empty name keeps the default click.
		if (funcName != null && !funcName.equalsIgnoreCase("")) {
			this.funcName = funcName;
		}
	}

	/**
	 * 调用处理对象的同名公共方法，参数为一个ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// getMethod finds only public methods, inherited ones included; a method taking a
			// subclass of ActionEvent or no parameter does not match.
			Method m = adapter.getClass().getMethod(funcName, new Class[] { ActionEvent.class });
			m.invoke(adapter, new Object[] { e });
		} catch (NoSuchMethodException ex) {
			Log.error("has no method '"+funcName+"' in Class "+adapter.getClass().getName()+",please provide it.");
		} catch (InvocationTargetException ex) {
			Log.error("error in invoking method '"+funcName+"' of Class "+adapter.getClass().getName());
			ex.getTargetException().printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
