/*
 * Converts between nested XMLData maps and a fixed XML layout: a root holding a header section and
 * a body of object, record and attribute elements nested up to three levels deep.
 * CreateXMLByXMLData builds the whole document as text from the header map and bill list through
 * the private builders, re-parses it with dom4j and writes it pretty-printed in GBK.
 * ChangeXMLtoXMLData reads such a file back, turning header children into a flat map and body
 * records into main, detaillist and OBJLIST structures keyed by lower-cased attribute names.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.FileUtil;
import com.milatec.pf.util.XMLData;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class UnTaxXMLUtil {

	String localurl = "";

	/**
	 * 把XMLData变为XML
	 * 
	 * @param headbody
	 *            表头
	 * @param lstInfo
	 *            表体
	 * @param filePath
	 *            存放路径
	 * @param fileAdjust
	 *            文件名
	 * @throws Exception
	 * @return 含文件路径(urlfile)的XMLData
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public XMLData CreateXMLByXMLData(Map headbody, List lstInfo, String filePath, String fileAdjust)
			throws Exception {
		XMLData ret = new XMLData();
		StringBuffer sb = new StringBuffer();
		// The pieces must go in this order because each helper emits only part of a tag pair:
		// getXMLHeader opens root and header, getXMLHeaderFoot closes header and opens body, and
		// getXMLFooter closes both, so any other order gives text that parseText rejects.
		sb.append(getXMLHeader());
		sb.append(getHeadContent(headbody)); // 表头
		sb.append(getXMLHeaderFoot());
		sb.append(getMain(lstInfo)); // 表体
		sb.append(getXMLFooter());
		// The path is plain concatenation, so filePath needs its own trailing separator: "out/"
		// with "a" gives "out/a.xml", while "out" with "a" gives "outa.xml".
		String fileXML = fileAdjust + ".xml";

		XMLWriter writer = null;
		FileWriter filewriter = null;
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			// GBK matches the declaration written by getXMLHeader and is reused as the FileWriter
			// charset, so the bytes agree with the header.
			format.setEncoding("GBK");
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Opening the FileWriter creates or truncates the file before parsing, so a parse
			// failure below leaves the file empty.
			filewriter = new FileWriter(new File(filePath + fileXML), java.nio.charset.Charset.forName(format.getEncoding()));
			writer = new XMLWriter(filewriter, format);
			// Re-parsing the assembled string means malformed content throws here rather than
			// being written as-is.
			writer.write(DocumentHelper.parseText(sb.toString()));

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing, so callers never receive a result for a
			// failed write.
			throw e;
		} finally {
			// Close failures are swallowed so they cannot hide an exception already thrown from
			// the try block.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
			if (filewriter != null) {
				try {
					filewriter.close();
				} catch (Exception e) {
				}
			}
		}
		// The returned map carries only the written path, under the key "urlfile".
		ret.put("urlfile", filePath+fileXML);
		return ret;
	}

	/**
	 * 将文件解析成xml对象
	 * 
	 * @param fileurl
	 * @param type
	 *            单据类型
	 * @throws Exception
	 * @return 含header(表头)和body(单据列表)的XMLData，每张单据含main和detaillist
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public XMLData ChangeXMLtoXMLData(String fileurl, String type) throws Exception {
		XMLData xmlFile = new XMLData();
		try {
			String sXml = FileUtil.file2String(fileurl);
			// 禁止解析外部实体
			SAXReader reader = new SAXReader();
			// External general and parameter entities are turned off before the document is read.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(new StringReader(sXml));
			Element root = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> sections = root.elements();
			// Each root child is a section; only one named header or body, case-insensitively, is
			// stored at the end.
			for (int i = 0; i < sections.size(); i++) {
				Element ee = sections.get(i);
				List<Element> sectionElements = ee.elements();
				XMLData xmlHead = new XMLData();
				List lstBody = new ArrayList();
				
	
				for (int y = 0; y < sectionElements.size(); y++) {
					Element yee = sectionElements.get(y);
					// Names and texts of every section's children land in xmlHead, later
					// duplicates overwriting earlier ones, but the map is kept only for the header
					// section.
					if(yee.getName()!=null)
						xmlHead.put(yee.getName(), yee.getText());
						
					List<Element> billRecords = yee.elements();
					for (int j = 0; j < billRecords.size(); j++) {
						// 每一张单据
						XMLData xmlOneBill = new XMLData();
						XMLData main = new XMLData();
						List detaillist = new ArrayList();

						Element jee = billRecords.get(j);
						// 主表
						List<Element> billAttributes = jee.elements();
						// A record's children are its named attributes, which fill main with
						// lower-cased keys (name="BILLNO" becomes "billno"), and the nested object
						// element, whose records become detail maps.
						for (int t = 0; t < billAttributes.size(); t++) {
							Element tee = billAttributes.get(t);
							if(tee.attributeValue("name")!=null&&tee.attributeValue("name").length()>0)
								main.put(tee.attributeValue("name").toLowerCase(), tee.getText());
							List<Element>  detailRecords=tee.elements();
							for (int h = 0; h < detailRecords.size(); h++) {
								// A new list per detail record keeps each detail's info rows
								// separate.
								List infolist = new ArrayList();
								Element hee = detailRecords.get(h);
								//检测到子表
								List<Element>  detailAttributes=hee.elements();
								XMLData detail = new XMLData();
								for (int l = 0; l < detailAttributes.size(); l++) {
									Element lee = detailAttributes.get(l);
									if(lee.attributeValue("name")!=null&&lee.attributeValue("name").length()>0)
										detail.put(lee.attributeValue("name").toLowerCase(), lee.getText());
									List<Element>  infoRecords=lee.elements();	
									for (int n = 0; n < infoRecords.size(); n++) {
										Element nee = infoRecords.get(n);
										//检测到子子表
										List<Element>  infoAttributes=nee.elements();
										XMLData info = new XMLData();
										for (int v = 0; v < infoAttributes.size(); v++) {
											Element vee = infoAttributes.get(v);
											// Unlike the upper levels, only null is checked here,
											// so an empty name is stored under the key "".
											if(vee.attributeValue("name")!=null)
												info.put(vee.attributeValue("name").toLowerCase(), vee.getText());

										}
										infolist.add(info);
									}
								}
								// OBJLIST is set only when rows exist; the writer skips this key
								// and tolerates its absence.
								if(infolist.size()>0)
									detail.put("OBJLIST",infolist);
								detaillist.add(detail);
							}

						}

						// A bill without any named main attribute is dropped together with its
						// details.
						if (main.size()>0){
							xmlOneBill.put("detaillist", detaillist);
							xmlOneBill.put("main", main);
							lstBody.add(xmlOneBill);
						}
							
					}

					
				}
				// An empty header or body leaves its key absent, and a later section of the same
				// name replaces an earlier one.
				if (ee.getName().equalsIgnoreCase("header")&&xmlHead!=null&&xmlHead.size()>0){
					xmlFile.put("header", xmlHead);
				}else if (ee.getName().equalsIgnoreCase("body")&&lstBody!=null&&lstBody.size()>0){
					xmlFile.put("body", lstBody);
				}
			}

			return xmlFile;
		} catch (Exception e) {
			System.out.println(e);
			throw e;
		}
	}

	/**
	 * xml文件头
	 * 
	 */
	private String getXMLHeader() {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?>\n" + "<root>\n" + "<header>";
	}

	/**
	 * 表头结束及表体开始
	 * 
	 */
	private String getXMLHeaderFoot() {
		return "</header>\n" + "<body>\n";
	}

	/**
	 * 表头内容
	 * 
	 */
	private String getHeadContent(Map data) {
		StringBuffer hc = new StringBuffer();
		// For an IndexHashMap, entries are read by position through get(i) and getKey(i), and a
		// Map value recurses into a wrapping element; a plain Map is written flat in keySet order.
		if (data instanceof IndexHashMap) {
			IndexHashMap ihmData = (IndexHashMap) data;
			for (int i = 0; i < ihmData.size(); i++) {
				if (ihmData.get(i) instanceof Map) {
					hc.append(XMLUtil.buildbyline(Util.UIValueToDBValue(ihmData.getKey(i), ""), getHeadContent((Map) ihmData.get(i)))).append(
							"\n");
				} else {
					hc.append(XMLUtil.build(Util.UIValueToDBValue(ihmData.getKey(i), ""), Util.UIValueToDBValue(ihmData.get(i), ""))).append(
							"\n");
				}
			}
		} else {// hashmap
			Iterator l = (data).keySet().iterator();
			while (l.hasNext()) {
				Object o = l.next();
				hc.append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), "")))
						.append("\n");
			}
		}
		return hc.toString();
	}

	/**
	 * 表体内容
	 * 
	 */
	private String getMain(List lstMain) {
		StringBuffer sb = new StringBuffer();

		// All bills share one object element whose empty name and description the reader ignores.
		sb.append("<object name=\"\" description=\"\">\n");

		for (int i = 0; i < lstMain.size(); i++) {
			XMLData xmlList = (XMLData) lstMain.get(i);
			// Each item must hold an XMLData under "main"; a missing one fails with
			// NullPointerException at keySet.
			XMLData data = (XMLData) xmlList.get("main");

			List list = (ArrayList) xmlList.get("detaillist");
			sb.append("\t<record>\n\t");

			Iterator l = data.keySet().iterator();
			while (l.hasNext()) {
				Object o = l.next();
				// Main fields become attribute elements whose names the three-argument build
				// upper-cases.
				sb.append("\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			// The detail object follows the attributes, the position the reader walks to find
			// detail records.
			sb.append(getDetail(list));
			sb.append("\t</record>\n");
		}
		sb.append("</object>\n");

		return sb.toString();
	}

	/**
	 * A null detail list writes no nested object at all.
	 */
	private String getDetail(List list) {
		if (list == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("\t\t<object name=\"\" description=\"\">\n");
		for (int i = 0; i < list.size(); i++) {
			XMLData data = (XMLData) list.get(i);
			List lstInfo = (ArrayList) data.get("OBJLIST");

			Iterator l = (data).keySet().iterator();
			sb.append("\t\t<record>\n");
			while (l.hasNext()) {
				Object o = l.next();
				// 子子表由getDetailInfo单独输出
				if (!"OBJLIST".equals(o.toString()))
					sb.append("\t\t")
							.append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			sb.append(getDetailInfo(lstInfo));
			sb.append("\t\t</record>\n");
		}
		sb.append("\t\t</object>\n");
		return sb.toString();
	}

	/**
	 * The innermost level writes every key, since nothing nests below it.
	 */
	private String getDetailInfo(List lstInfo) {
		if (lstInfo == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("\t\t\t<object name=\"\" description=\"\">\n");
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData data = (XMLData) lstInfo.get(i);
			Iterator l = (data).keySet().iterator();
			sb.append("\t\t\t<record>\n");
			while (l.hasNext()) {
				Object o = l.next();
				sb.append("\t\t\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			sb.append("\t\t\t</record>\n");
		}
		sb.append("\t\t\t</object>\n");
		return sb.toString();
	}

	/**
	 * xml文件尾
	 * 
	 */
	private String getXMLFooter() {
		// Closes the body and root opened by getXMLHeaderFoot and getXMLHeader.
		return "</body>\n" + "</root>";
	}

}
