package com.milatec.pf.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the platform's mouse adapter: hands each click on the component it listens to on
 * to the target's public mouseClicked(MouseEvent), which tells the sources apart by their ids.
 */
public class RefMouseAdapter extends MouseAdapter {

	private Object target;

	public RefMouseAdapter(Object target) {
		this.target = target;
	}

	public void mouseClicked(MouseEvent e) {
		call(target, "mouseClicked", MouseEvent.class, e);
	}

	/** Calls target.name(event) when the target has that method; false when it has not. */
	static boolean call(Object target, String name, Class type, Object event) {
		Method m;
		try {
			m = target.getClass().getMethod(name, new Class[] { type });
		} catch (NoSuchMethodException ex) {
			return false;
		}
		try {
			m.setAccessible(true);
			m.invoke(target, new Object[] { event });
		} catch (InvocationTargetException ex) {
			ex.getTargetException().printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
