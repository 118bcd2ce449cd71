/*
 * Key listener that forwards each key press to another object through reflection. The target must
 * be a public method taking one KeyEvent, named keyPressed unless the constructor gives another
 * name. Key releases and typed keys are ignored. Errors from the lookup or from the called method
 * are logged and not rethrown, so the key event ends normally.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.service.Log;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;

/**
 * Key监听事件
 * 该类有两个功能：1、将事件分发给其它对象处理；2、实现在BeanFactory中配置。 由于该类可以分发事件，所以Model类一般不用该类。
 */

public class RefKeyAdapter implements KeyListener {
	// 子事件
	private Object adapter = null;

	private String funcName = "keyPressed";

	/**
	 * 构造方法
	 * 
	 */
	public RefKeyAdapter(Object adapter) {
		this.adapter = adapter;
	}

	/**
	 * 构造方法
	 * 
	 * @param adaptee
	 *            java.lang.Object: 要处理事件的组件
	 */
	public RefKeyAdapter(Object adaptee, String funcName) {
		this.adapter = adaptee;
		// A null or empty name keeps the default keyPressed.
		if (funcName != null && !funcName.equalsIgnoreCase("")) {
			this.funcName = funcName;
		}
	}

	/**
	 * 组件对事件处理完成后的成功处理
	 * 
	 * @return void
	 */
	public void keyPressed(KeyEvent e) {
		Class[] param = new Class[1];

		try {
			param[0] = Class.forName("java.awt.event.KeyEvent");
		} catch (ClassNotFoundException ex) {
			Log.error("error in handling ActionEvent of"+adapter.getClass().getName()+",please confirm classpath is right.");
			return;
		}
		try {
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly KeyEvent; the lookup is repeated on every key press.
			Method m = adapter.getClass().getMethod(funcName, param);
			Object[] args = new Object[1];
			args[0] = e;
			m.invoke(adapter, args);
		} catch (NoSuchMethodException ex) {
			Log.error("has no method '"+funcName+"' in Class "+adapter.getClass().getName()+",please provide it.");
			return;
		} catch (Exception ex) {
			// Exceptions thrown by the target arrive wrapped in InvocationTargetException, so the
			// cause is appended to the log text.
			Log.error("error in invoking method '"+funcName+"' of Class"+adapter.getClass().getName()+",please check again! "+ex+(ex.getCause() != null ? ", cause: "+ex.getCause() : ""));
			ex.printStackTrace();
			return;
		}
	}

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }
}
