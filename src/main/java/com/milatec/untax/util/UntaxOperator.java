/*
 * Reads untax-configure.xml as GBK text, parses it into XMLData and returns the record list of the
 * sub-object named by the argument.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.FileUtil;
import com.milatec.pf.util.ParseXML;
import com.milatec.pf.util.XMLData;

import java.util.List;

public class UntaxOperator {
	/**
	 * 获取untax-configure.xml中指定对象的子对象列表
	 * 
	 */
	public static List getUnTaxSubObject(String data){
		XMLData xml = new XMLData();
		List list = null;
		try
		{
		   byte[] byteFile = FileUtil.file2Bytes("untax-configure.xml");
		   String str = new String(byteFile, "GBK");
		   xml = ParseXML.convertXmlToObj(str);
		   XMLData xml2 = (XMLData)xml.getSubObject(data);
		   list = xml2.getRecordList();
		}
		catch (Exception e)
		{
		   // Any exception from reading, parsing or the lookup is wrapped with the sub-object
		   // name, so callers get an unchecked exception.
		   throw new IllegalStateException("Failed to read sub-object '" + data + "' from untax-configure.xml", e);
		}
		return list;
	}
}
