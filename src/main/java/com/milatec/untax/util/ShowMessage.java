/*
 * Shows message boxes whose text is looked up by menu and method name in a packaged XML
 * configuration. getStrMessageObject reads that file as GBK text, parses it, and walks the menu,
 * then the method, then the message element. Any failure along the way is printed and yields null.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.FileUtil;
import com.milatec.pf.util.ParseXML;
import com.milatec.pf.util.XMLData;

public class ShowMessage {


	public static void showMessageBox(String menu, String method) {
		try {
			new MessageBox(getStrMessageObject(menu, method),2,1).show();
		} catch (Exception err) {
			// Errors are swallowed and only a blank line is printed, so the caller cannot tell
			// whether the box appeared.
			System.out.println();
		}
	}
	public static int showMessageBoxCanel(String menu, String method) {
		try {
		   MessageBox msg = new MessageBox(getStrMessageObject(menu, method),2,3);
		   msg.show();
			// This returns 0 (No) if building or showing the box fails.
			return msg.getResult();
		} catch (Exception err) {
			err.printStackTrace();
			return 0;
		}
	}
	public static String getStrMessageObject(String menu, String method)	{
		XMLData xml = new XMLData();
		String str_mess=null;
		try {
			byte[] byteFile = FileUtil.file2Bytes("com/milatec/untax/util/untax-configure.xml");
			// The bytes are decoded as GBK, so the configuration file must be saved in that
			// encoding.
			String str=new String(byteFile,"GBK");
					xml=ParseXML.convertXmlToObj(str);
			
			XMLData xml2 = (XMLData) xml.getSubObject(menu);
			xml2=(XMLData)xml2.getSubObject(method);
			str_mess=xml2.getSubObject("message").toString();
			System.out.println("show message box : "+str_mess);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str_mess;
	}

}
