/*
 * Gathers client helpers for screens: message boxes, null-to-empty text, bean copying and a
 * loading placeholder for tables. Bean copying matches properties by lower-cased name through
 * JavaBeans introspection: populate copies from a Map, while copy, behind copyProperties and
 * dto2pojo, copies bean to bean. Both share setProperty for type conversion and wrap failures in
 * PlatformException. replaceTableAsDoing and replaceTableAsDone work as a pair: the first swaps a
 * label into the table's place and returns it, the second swaps the table back, both through swap
 * on the Swing event thread.
 */
package com.milatec.untax.common.util;

import com.milatec.pf.control.MessageBox;
import com.milatec.untax.common.exception.PlatformException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 常用工具：提示框、空串转换、DTO与Map/POJO之间按属性名复制、表格加载时的"正在读取"占位
 */
public class PlatformTools {

    /**
     * 失败(错误)提示
     */
    public static void showFailDialog(String message) {
        new MessageBox(message, 0, 1).show();
    }

    /**
     * 警告提示
     */
    public static void showWarningDialog(String message) {
        new MessageBox(message, 2, 1).show();
    }

    /**
     * 成功(信息)提示
     */
    public static void showSuccessDialog(String message) {
        new MessageBox(message, 3, 1).show();
    }

    /**
     * null转为空串，其余取toString()
     */
    public static String convertStrNullToEmpty(Object value) {
        // Any non-null value, a number included, becomes its toString text.
        return value == null ? "" : value.toString();
    }

    /**
     * 把Map中的值按属性名(不分大小写)设到bean上，类型不同时转换；空串不设到非字符串属性上
     */
    public static void populate(Object bean, Map data) {
        if (bean == null || data == null)
            return;
        // Keys are lower-cased so a key "BILL_ID" finds property bill_id; null keys are dropped,
        // and of keys differing only in case the one iterated last wins.
        Map values = new HashMap();
        for (Iterator it = data.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (key != null)
                values.put(key.toString().toLowerCase(), data.get(key));
        }
        PropertyDescriptor[] pds = getProperties(bean);
        for (int i = 0; i < pds.length; i++) {
            String name = pds[i].getName().toLowerCase();
            // Read-only properties and properties without a key are left as they are; a key mapped
            // to null still reaches setProperty.
            if (pds[i].getWriteMethod() != null && values.containsKey(name))
                setProperty(bean, pds[i], values.get(name), true);
        }
    }

    /**
     * 把orig的可读属性复制到dest的同名(不分大小写)可写属性上
     */
    public static void copyProperties(Object dest, Object orig) {
        copy(dest, orig, true);
    }

    /**
     * 把每个DTO的属性复制到一个与pojo同类的新对象上
     *
     * @param copyNull
     *            为false时DTO中为null的属性不复制
     */
    public static List dto2pojo(List dtoList, Object pojo, boolean copyNull) {
        List result = new ArrayList();
        if (dtoList == null)
            return result;
        try {
            for (int i = 0; i < dtoList.size(); i++) {
                // Each element gets a new instance from pojo's no-argument constructor, so pojo is
                // used only for its class; if that constructor can't be called, the whole call
                // fails with PlatformException.
                Object target = pojo.getClass().newInstance();
                copy(target, dtoList.get(i), copyNull);
                result.add(target);
            }
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }
        return result;
    }

    private static void copy(Object dest, Object orig, boolean copyNull) {
        if (dest == null || orig == null)
            return;
        // Readers are indexed by lower-cased name, so getBillId on orig pairs with setBillid on
        // dest.
        Map reads = new HashMap();
        PropertyDescriptor[] origPds = getProperties(orig);
        for (int i = 0; i < origPds.length; i++) {
            if (origPds[i].getReadMethod() != null)
                reads.put(origPds[i].getName().toLowerCase(), origPds[i].getReadMethod());
        }
        PropertyDescriptor[] destPds = getProperties(dest);
        for (int i = 0; i < destPds.length; i++) {
            Method read = (Method) reads.get(destPds[i].getName().toLowerCase());
            if (destPds[i].getWriteMethod() == null || read == null)
                continue;
            try {
                Object value = read.invoke(orig, new Object[0]);
                // With copyNull false a null leaves dest's value in place; skipEmpty is false
                // here, so a blank string bound for a non-string property is still converted.
                if (value != null || copyNull)
                    setProperty(dest, destPds[i], value, false);
            } catch (PlatformException e) {
                throw e;
            } catch (Exception e) {
                throw new PlatformException(e.getMessage(), e);
            }
        }
    }

    private static PropertyDescriptor[] getProperties(Object bean) {
        try {
            // Stopping at Object.class leaves out the class property, so it is never copied or
            // set.
            return Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
        } catch (Exception e) {
            throw new PlatformException(e.getMessage(), e);
        }
    }

    private static void setProperty(Object bean, PropertyDescriptor pd, Object value, boolean skipEmpty) {
        Class type = pd.getPropertyType();
        // A primitive can't take null, so the property keeps its value instead of failing in
        // invoke.
        if (value == null && type.isPrimitive())
            return;
        // Conversion is skipped when the value already fits, including Integer into an int
        // property, which invoke unboxes.
        if (value != null && !type.isInstance(value) && !(type.isPrimitive() && isWrapperOf(type, value))) {
            // Only populate sets this, so a blank form value such as " " leaves an int or Date
            // property unchanged instead of being converted.
            if (skipEmpty && type != String.class && value.toString().trim().equals(""))
                return;
            // Conversion goes through the text, e.g. a Long 5 for an int property becomes "5" and
            // then 5; byte and char wrappers are absent from isWrapperOf, so they also pass
            // through here.
            value = ConvertUtils.convert(value.toString(), type);
        }
        try {
            pd.getWriteMethod().invoke(bean, new Object[] { value });
        } catch (Exception e) {
            // The property name is prefixed so the failing setter can be found from the message.
            throw new PlatformException(pd.getName() + ": " + e.getMessage(), e);
        }
    }

    private static boolean isWrapperOf(Class primitive, Object value) {
        return (primitive == Integer.TYPE && value instanceof Integer) || (primitive == Long.TYPE && value instanceof Long)
                || (primitive == Double.TYPE && value instanceof Double) || (primitive == Boolean.TYPE && value instanceof Boolean)
                || (primitive == Float.TYPE && value instanceof Float) || (primitive == Short.TYPE && value instanceof Short);
    }

    /**
     * 加载数据时用"正在读取数据"的提示替换表格(或树)，返回该提示，加载完后交给replaceTableAsDone换回
     */
    public static Component replaceTableAsDoing(final Component table) {
        final JLabel doing = new JLabel("正在读取数据，请稍候......", SwingConstants.CENTER);
        // The label takes the table's current size so the layout gives it the same area.
        doing.setPreferredSize(table.getSize());
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        swap(table, doing);
        // The caller must keep this label and hand it to replaceTableAsDone.
        return doing;
    }

    /**
     * 用表格(或树)换回replaceTableAsDoing放上的提示
     */
    public static void replaceTableAsDone(Component doing, Component table) {
        table.setCursor(Cursor.getDefaultCursor());
        // Without a label only the cursor is reset, and the layout is left alone.
        if (doing != null)
            swap(doing, table);
    }

    // 在界面线程中把old在其父容器中的位置换成now
    private static void swap(final Component old, final Component now) {
        Runnable r = new Runnable() {
            public void run() {
                Container parent = old.getParent();
                // A component with no container is not replaced.
                if (parent == null)
                    return;
                // Inside a scroll pane only the viewport's view changes, so the scroll pane stays
                // in place.
                if (parent instanceof JViewport) {
                    ((JViewport) parent).setView(now);
                } else {
                    LayoutManager layout = parent.getLayout();
                    Object constraints = null;
                    // BorderLayout's constraint for old can be read back, e.g. CENTER, so the new
                    // component takes the same region.
                    if (layout instanceof BorderLayout)
                        constraints = ((BorderLayout) layout).getConstraints(old);
                    else if (layout instanceof LayoutManager2)
                        return; // 其他需约束的布局取不到原约束，不替换
                    // The index is found before removal, since removing shifts later components
                    // down one place.
                    int index = -1;
                    for (int i = 0; i < parent.getComponentCount(); i++) {
                        if (parent.getComponent(i) == old)
                            index = i;
                    }
                    parent.remove(old);
                    // Re-adding at the old index keeps the order for layouts that place components
                    // by order.
                    parent.add(now, constraints, index);
                }
                parent.validate();
                parent.repaint();
            }
        };
        // Swing components must be changed on the event dispatch thread; from another thread the
        // swap is queued and may not be done when the caller returns.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
