/*
 * Change listener that hands each state change, by reflection on every event, to a public
 * stateChanged(ChangeEvent) method on another object. The method name is fixed because only one
 * constructor exists.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.service.Log;

import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tab键监听事件 该类有两个功能：1、将事件分发给其它对象处理；2、实现在BeanFactory中配置。
 * 由于该类可以分发事件，所以Model类一般不用该类。
 */

public class RefTabChange implements ChangeListener {

	private Object adapter = null;

	private String funcName = "stateChanged";

	/**
	 * 构造方法
	 * 
	 * @param adapter
	 *            java.lang.Object: 要处理事件的组件
	 */
	public RefTabChange(Object adapter) {
		this.adapter = adapter;
	}

	/**
	 * 组件对事件处理完成后的成功处理
	 * 
	 * @return void
	 */
	public void stateChanged(ChangeEvent e) {
		Class[] param = new Class[1];

		try {
			param[0] = Class.forName("javax.swing.event.ChangeEvent");
		} catch (ClassNotFoundException ex) {
			Log.error("error in handling RefTabChange of"+adapter.getClass().getName()+",please confirm classpath is right.");
			return;
		}
		try {
			Method m = adapter.getClass().getMethod(funcName, param);
			Object[] args = new Object[1];
			args[0] = e;
			m.invoke(adapter, args);
		} catch (NoSuchMethodException ex) {
			return;
		} catch (Exception ex) {
			// Other failures, including target exceptions wrapped in InvocationTargetException,
			// are printed but not logged.
			ex.printStackTrace();
			return;
		}
	}
}
