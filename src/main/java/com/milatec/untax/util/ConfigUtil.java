/*
 * Reads the view id configured for a menu and view from the classpath file untax-view-id.xml. It
 * decodes the file as GBK and walks to menu, then view, then that node's view child, reading and
 * parsing the file on every call.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.FileUtil;
import com.milatec.pf.util.ParseXML;
import com.milatec.pf.util.XMLData;

/**
 * 从配置文件中加载视图id
 */
public class ConfigUtil {

    /**
     * 按菜单和视图取配置的视图id
     * @param   menu 菜单节点
     * @param   view 视图节点
     * @return  String 视图id
     */
    public static String getStrViewObject(String menu, String view) {
        XMLData xml = new XMLData();
        String str_mess =null;
        // Any exception while reading or walking the file is printed, and the method then returns
        // null.
        try {
            byte[] byteFile = FileUtil.file2Bytes(
                    "com/milatec/untax/util/untax-view-id.xml");
            String str = new String(byteFile,"GBK");
            xml = ParseXML.convertXmlToObj(str);
            XMLData xml2 = (XMLData)xml.getSubObject(menu);
            xml2 = (XMLData)xml2.getSubObject(view);
            str_mess = xml2.getSubObject("view").toString();
            System.out.println("加载视图id : " + str_mess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str_mess;
    }
}
