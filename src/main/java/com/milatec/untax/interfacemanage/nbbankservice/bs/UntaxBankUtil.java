/*
 * Turns bank-interface XML to and from the nested XMLData form used by the bank service, and
 * writes it to disk. CreateXMLByXMLData parses an XML string with dom4j and writes it
 * pretty-printed in GBK to a file. ChangeXMLtoXMLData parses an XML string into a map holding a
 * "head" map and a "body" list of bills. Each bill carries a "main" map and a "detaillist". The
 * string builders hold no state and fit together by their tags: getXMLHeader opens root and head,
 * getXMLHeaderFoot closes head and opens body, and getXMLFooter closes body and root. The record
 * builders consume the same main/detaillist shape that the parser produces.
 */
package com.milatec.untax.interfacemanage.nbbankservice.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * @说明:用于银行接口的底层XML拼串函数
 */
public class UntaxBankUtil {
	/**
	 * CreateXMLByXMLData. 将xml字符串以GBK编码写入filePath目录下的fileAdjust.xml文件，返回文件路径(urlfile)
	 * @param String xmlData,
	 *            String filePath, String fileAdjust
	 * @throws Exception
	 */
	public XMLData CreateXMLByXMLData(String xmlData, String filePath, String fileAdjust) throws Exception {
		XMLData ret = new XMLData();
		// The file name is appended to filePath with no separator, so filePath must end with one;
		// for example "/out/" plus "a" gives "/out/a.xml".
		String fileXML = fileAdjust + ".xml";
		XMLWriter writer = null;
		Writer filewriter = null;
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("GBK");

			// Missing parent directories are created first so that opening the FileOutputStream
			// does not fail on a fresh path.
			File dir = new File(filePath);
			if (!dir.exists())
				dir.mkdirs();
			// The stream is opened with GBK to match the encoding in the OutputFormat, so the XML
			// declaration agrees with the bytes written.
			filewriter = new OutputStreamWriter(new FileOutputStream(new File(filePath + fileXML)), "GBK");
			writer = new XMLWriter(filewriter, format);
			// The argument is parsed before writing, so malformed text raises a DocumentException,
			// which is printed and rethrown.
			writer.write(DocumentHelper.parseText(xmlData));
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close failures are swallowed so they cannot replace an exception already propagating
			// from the try block.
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
		// 返回文件
		ret.put("urlfile", filePath + fileXML);
		return ret;
	}

	/**
	 * ChangeXMLtoXMLData. 将XML转换成XMLData
	 * @param String fileurl,
	 *            String type
	 * @throws Exception
	 */
	public XMLData ChangeXMLtoXMLData(String fileurl, String type) throws Exception {

		// 设置file最外层XMLData
		XMLData xmlFile = new XMLData();
		try {
			// The fileurl argument is parsed as XML text, not read as a path.
			Document doc = DocumentHelper.parseText(fileurl);

			Element root = doc.getRootElement();
			// beginTypeList
			List sections = root.elements();
			// Each child of root is a section; only sections named head or body (case-insensitive)
			// reach the result, and any other name is ignored.
			for (int i = 0; i < sections.size(); i++) {
				Element ee = (Element) sections.get(i);
				// bill_Items_List
				List sectionElements = ee.elements();
				XMLData xmlHead = new XMLData();
				List lstBody = new ArrayList();
				for (int y = 0; y < sectionElements.size(); y++) {
					Element yee = (Element) sectionElements.get(y);
					// In a head section, every child's text is stored under its element name. The
					// same happens in body sections, but there xmlHead is discarded.
					if (yee.getName() != null) {
						xmlHead.put(yee.getName(), yee.getText());
					}
					// In a body section, each child of a section element is a bill record.
					List billRecords = yee.elements();
					for (int j = 0; j < billRecords.size(); j++) {
						// 设置单个税票头的XMLData
						XMLData xmlOneBill = new XMLData();
						XMLData main = new XMLData();
						List detaillist = new ArrayList();
						Element jee = (Element) billRecords.get(j);
						List billAttributes = jee.elements();
						for (int t = 0; t < billAttributes.size(); t++) {
							Element tee = (Element) billAttributes.get(t);
							// Elements named object hold nested records, not a value, so they are
							// kept out of main. Keys use the name attribute when present,
							// otherwise the tag name, always lower-cased.
							if (!"object".equalsIgnoreCase(tee.getName()))
								// 单个字段的put
								main.put((tee.attributeValue("name") != null ? tee.attributeValue("name") : tee.getQualifiedName()).toLowerCase(), tee.getText());
							// Children of a bill field, normally its object element, become detail
							// records.
							List detailRecords = tee.elements();
							for (int h = 0; h < detailRecords.size(); h++) {
								List infolist = new ArrayList();
								Element hee = (Element) detailRecords.get(h);
								List detailAttributes = hee.elements();
								XMLData detail = new XMLData();
								for (int l = 0; l < detailAttributes.size(); l++) {
									Element lee = (Element) detailAttributes.get(l);
									if (!"object".equalsIgnoreCase(lee.getName()))
										detail.put((lee.attributeValue("name") != null ? lee.attributeValue("name") : lee.getQualifiedName()).toLowerCase(), lee.getText());
									// Children of a detail field, again normally an object
									// element, are info records. Each info record keeps only
									// sub-elements that have a name attribute.
									List infoRecords = lee.elements();
									for (int n = 0; n < infoRecords.size(); n++) {
										Element nee = (Element) infoRecords.get(n);
										List infoAttributes = nee.elements();
										XMLData info = new XMLData();
										for (int v = 0; v < infoAttributes.size(); v++) {
											Element vee = (Element) infoAttributes.get(v);
											// 单个字段的put
											if (vee.attributeValue("name") != null)
												info.put(vee.attributeValue("name").toLowerCase(), vee.getText());

										}
										infolist.add(info);
									}
								}
								// OBJLIST is set only when at least one info record was found, so
								// getDetailInfo later receives null and writes nothing.
								if (infolist.size() > 0)
									detail.put("OBJLIST", infolist);
								detaillist.add(detail);

							}
						}
						// A bill with no plain fields is dropped along with any details it had.
						if (main.size() > 0) {
							xmlOneBill.put("detaillist", detaillist);
							xmlOneBill.put("main", main);
							lstBody.add(xmlOneBill);
						}
					}
				}

				// head和body赋值
				if (ee.getName().equalsIgnoreCase("head") && xmlHead != null && xmlHead.size() > 0) {
					xmlFile.put("head", xmlHead);
				} else if (ee.getName().equalsIgnoreCase("body") && lstBody != null && lstBody.size() > 0) {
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
	 * Opens root and head and leaves head open for getHeadContent output.
	 */
	public String getXMLHeader() {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<root>\n<head>";
	}

	/**
	 * Must follow the head content: it closes head and opens body.
	 */
	public String getXMLHeaderFoot() {
		return "</head>\n<body>\n";
	}

	/**
	 * 拼装head节点的内容，IndexHashMap中嵌套的Map递归拼装
	 * 
	 * @param Map
	 *            data
	 */
	public String getHeadContent(Map data) {
		StringBuffer hc = new StringBuffer();
		// IndexHashMap is walked by position, so output follows its index order. A nested Map
		// value is rendered recursively and wrapped with XMLUtil.buildbyline under its key.
		if (data instanceof IndexHashMap) {
			IndexHashMap ihmData = (IndexHashMap) data;
			for (int i = 0; i < ihmData.size(); i++) {
				if (ihmData.get(i) instanceof Map) {
					hc.append(XMLUtil.buildbyline(Util.UIValueToDBValue(ihmData.getKey(i), ""),
							getHeadContent((Map) ihmData.get(i)))).append("\n");
				} else {
					hc.append(XMLUtil.build(Util.UIValueToDBValue(ihmData.getKey(i), ""),
							Util.UIValueToDBValue(ihmData.get(i), ""))).append("\n");
				}
			}
		} else {
			// 获取头字段的数据
			Iterator l = data.keySet().iterator();
			while (l.hasNext()) {
				Object o = l.next();
				hc.append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""))).append("\n");
			}
		}
		return hc.toString();
	}

	/**
	 * 拼装batchhead节点
	 * 
	 * @param XMLData
	 *            data
	 */
	public String getbatchHead(XMLData data) {
		// Every key of data becomes one tab-indented element inside a batchhead element.
		StringBuffer sb = new StringBuffer();
		sb.append("<batchhead>\n");
		// 获取BatchHead头字段的数据
		Iterator l = data.keySet().iterator();
		while (l.hasNext()) {
			Object o = l.next();
			sb.append("\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
		}
		sb.append("</batchhead>\n");
		return sb.toString();
	}

	/**
	 * 主表内容
	 * 
	 * @param List
	 *            lstMain
	 */
	public String getMain(List lstMain) {
		// All bills go into one object element with empty name and description. Each list entry
		// must be an XMLData with a "main" XMLData; a missing main throws NullPointerException at
		// keySet.
		StringBuffer sb = new StringBuffer();
		// 设置Object的name值
		sb.append("<object name=\"\" description=\"\">\n");
		for (int i = 0; i < lstMain.size(); i++) {
			XMLData xmlList = (XMLData) lstMain.get(i);
			XMLData data = (XMLData) xmlList.get("main");
			// The cast requires detaillist to be an ArrayList or null, matching what
			// ChangeXMLtoXMLData builds.
			List list = (ArrayList) xmlList.get("detaillist");
			// 设置主表的record节点
			sb.append("\t<record>\n\t");
			// 拼装主表的内容
			Iterator l = data.keySet().iterator();
			while (l.hasNext()) {
				Object o = l.next();
				sb.append("\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			// Details are written inside the record after the main fields.
			sb.append(getDetail(list));
			sb.append("\t</record>\n");
		}
		sb.append("</object>\n");
		return sb.toString();
	}

	/**
	 * Same records as getMain but without the surrounding object element, which the caller must
	 * supply.
	 */
	public String getBatchMain(List lstMain) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lstMain.size(); i++) {
			XMLData xmlList = (XMLData) lstMain.get(i);
			XMLData data = (XMLData) xmlList.get("main");
			List list = (ArrayList) xmlList.get("detaillist");
			// 设置主表的record节点
			sb.append("\n\t<record>\n\t");
			// 拼装主表的内容
			Iterator l = data.keySet().iterator();
			while (l.hasNext()) {
				Object o = l.next();
				sb.append("\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			sb.append(getDetail(list));
			sb.append("\t</record>\n");
		}
		return sb.toString();
	}

	/**
	 * 子表内容
	 * 
	 * @param List
	 *            list
	 */
	private String getDetail(List list) {
		// A null list writes no object element at all, while an empty list writes an empty one.
		if (list == null)
			return "";

		StringBuffer sb = new StringBuffer();
		sb.append("\t\t<object name=\"\" description=\"\">\n");
		for (int i = 0; i < list.size(); i++) {
			XMLData data = (XMLData) list.get(i);
			// 处理child表信息
			List lstInfo = (ArrayList) data.get("OBJLIST");
			Iterator l = data.keySet().iterator();
			sb.append("\t\t<record>\n");// 拼装record行
			// 拼装子表的内容，OBJLIST另行拼装
			while (l.hasNext()) {
				Object o = l.next();
				// OBJLIST holds nested info records rather than a field, so it is skipped here and
				// written by getDetailInfo below.
				if (!("OBJLIST").equals(o.toString()))
					sb.append("\t\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}
			// 添加扩展信息
			sb.append(getDetailInfo(lstInfo));
			// record结尾
			sb.append("\t\t</record>\n");
		}
		// object的结尾
		sb.append("\t\t</object>\n");
		return sb.toString();
	}

	/**
	 * 扩展信息内容
	 * 
	 * @param List
	 *            lstInfo
	 */
	private String getDetailInfo(List lstInfo) {
		// A null list writes nothing, which is what a detail without OBJLIST passes in.
		if (lstInfo == null)
			return "";

		StringBuffer sb = new StringBuffer();
		// for循环外面拼装一个扩展信息的节点
		sb.append("\t\t\t<object name=\"\" description=\"\">\n");
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData data = (XMLData) lstInfo.get(i);
			Iterator l = data.keySet().iterator();
			sb.append("\t\t\t<record>\n");

			while (l.hasNext()) {
				Object o = l.next();
				// 扩展信息文件拼装
				sb.append("\t\t\t").append(XMLUtil.build(o.toString(), Util.UIValueToDBValue(data.get(o), ""), ""));
			}

			sb.append("\t\t\t</record>\n");
		}
		sb.append("\t\t\t</object>\n");// 扩展信息的结尾
		return sb.toString();
	}

	/**
	 * Closes body and root, so it must come last after getXMLHeader and the body content.
	 */
	public String getXMLFooter() {
		return "</body>\n</root>";
	}
}

/*
 * XMLData  ->  main    单据主表，XMLData格式内容
 *              detaillist   扩展信息list列表  ，ArrayList格式内容
 */
