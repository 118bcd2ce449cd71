/*
 * Turns GBK XML text into nested XMLData maps and back. ChangeXMLtoXMLData produces a "head" map
 * and a "body" list of bills, each with a "main" field map and a "detaillist"; a detail map may
 * carry an "OBJLIST" of info maps. Main and detail fields are keyed by their name attribute or
 * else by their tag name, while info fields need a name attribute. CreateXMLByXMLData reparses
 * text into a pretty-printed GBK file. The string builders emit the same layout, concatenated as
 * getXMLHeader, head content, getXMLHeaderFoot, records from getMain or getBatchMain, then
 * getXMLFooter.
 */
package com.milatec.untax.interfacemanage.jlbankservice.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class UntaxBankUtil {

	/** 解析XML文本，不加载外部实体 */
	private Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		// Every parse in this class uses this reader setup, whether it is writing a file or
		// building maps.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * @description:根据传入的XML文本，生成接口XML文件
	 * @param:
	 * @return: XMLData <br/> ret.put("urlfile",文件全路径)
	 * @throws
	 */
	public XMLData CreateXMLByXMLData(String xmlData, String filePath,
			String fileAdjust) throws Exception {
		XMLData ret = new XMLData();

		String path = filePath;
		// The file name is joined straight onto filePath, so the directory string needs a trailing
		// separator; for example "out/" and "R7" give "out/R7.xml".
		String fileXML = fileAdjust + ".xml";

		XMLWriter writer = null;
		Writer filewriter = null;
		try {
			// The format's GBK encoding matches the charset of the OutputStreamWriter below, so
			// the bytes agree with the encoding named in the written file. Pretty printing
			// replaces whatever indentation xmlData had.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("GBK");

			File dir = new File(path);
			// The mkdirs result is ignored; a directory that cannot be created surfaces as an
			// exception when the file is opened.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			filewriter = new OutputStreamWriter(new FileOutputStream(new File(path + fileXML)), "GBK");
			writer = new XMLWriter(filewriter, format);

			// The file is already created when parsing runs, so invalid xmlData throws here and
			// leaves an empty file at the target path.
			writer.write(parseXml(xmlData));
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the XMLWriter first flushes it into the stream, and close errors are
			// swallowed so any exception from the try block is the one that propagates.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ewr) {
				}
			}
			if (filewriter != null) {
				try {
					filewriter.close();
				} catch (Exception ef) {
				}
			}
		}
		// This is reached only after a successful write, so "urlfile" always names a file that was
		// written.
		ret.put("urlfile", path + fileXML);
		return ret;
	}

	/**
	 * @description:将接口XML文本解析为XMLData
	 * @param:
	 * @return: XMLData <br/> head为头部数据，body为单据列表
	 * @throws
	 */
	public XMLData ChangeXMLtoXMLData(String fileurl, String type)
			throws Exception {
		XMLData xmlFile = new XMLData();
		try {
			// The text in fileurl is itself the document and is not read from disk.
			Document doc = parseXml(fileurl);
			Element root = doc.getRootElement();
			List sections = root.elements();
			for (int i = 0; i < sections.size(); i++) {
				Element ee = (Element) sections.get(i);
				List sectionElements = ee.elements();
				// Both collectors are new for each section. Only a section named head, in any
				// case, keeps xmlHead, and only one named body keeps lstBody.
				XMLData xmlHead = new XMLData();
				List lstBody = new ArrayList();
				for (int y = 0; y < sectionElements.size(); y++) {
					Element yee = (Element) sectionElements.get(y);
					if (yee.getName() != null) {
						// Each section child adds its tag name and text; in a body section this
						// map is built but discarded.
						xmlHead.put(yee.getName(), yee.getText());
					}
					List billRecords = yee.elements();
					for (int j = 0; j < billRecords.size(); j++) {
						XMLData xmlOneBill = new XMLData();
						XMLData main = new XMLData();
						List detaillist = new ArrayList();
						Element jee = (Element) billRecords.get(j);
						List billAttributes = jee.elements();
						for (int t = 0; t < billAttributes.size(); t++) {
							Element tee = (Element) billAttributes.get(t);
							// As at the info level below, a field with a name attribute is keyed
							// by it, any other by its tag name. A nested object element is not a field.
							if (!"object".equalsIgnoreCase(tee.getName())) {
								// For example, <field name="BILLNO">A1</field> gives billno=A1,
								// <TaxCode>9</TaxCode> gives taxcode=9, and a prefixed tag such as
								// ns:Code gives ns:code, since the qualified name keeps its
								// prefix.
								main.put((tee.attributeValue("name") != null ? tee.attributeValue("name")
										: tee.getQualifiedName()).toLowerCase(), tee.getText());
							}
							// An object child is not a field, but its children are still read
							// here, and each becomes one detail map.
							List detailRecords = tee.elements();
							for (int h = 0; h < detailRecords.size(); h++) {

								// A single infolist gathers info records from every field of one
								// detail record.
								List infolist = new ArrayList();

								Element hee = (Element) detailRecords.get(h);
								List detailAttributes = hee.elements();
								XMLData detail = new XMLData();
								for (int l = 0; l < detailAttributes.size(); l++) {
									Element lee = (Element) detailAttributes.get(l);
									// Detail fields likewise. A nested object element is not a field.
									if (!"object".equalsIgnoreCase(lee.getName())) {
										// The key is lower-cased, so names differing only in case
										// map to the same key.
										detail.put((lee.attributeValue("name") != null ? lee.attributeValue("name")
												: lee.getQualifiedName()).toLowerCase(), lee.getText());
									}
									List infoRecords = lee.elements();
									for (int n = 0; n < infoRecords.size(); n++) {
										Element nee = (Element) infoRecords
												.get(n);
										List infoAttributes = nee.elements();
										XMLData info = new XMLData();
										for (int v = 0; v < infoAttributes.size(); v++) {
											Element vee = (Element) infoAttributes
													.get(v);
											// At this level only fields with a name attribute are
											// kept; an info map is still added when none of its
											// fields is named.
											if (vee.attributeValue("name") != null) {
												info.put(vee.attributeValue(
														"name").toLowerCase(),
														vee.getText());
											}

										}
										infolist.add(info);

									}
								}
								// OBJLIST exists only when at least one info record was found, so
								// getDetail checks for null.
								if (infolist.size() > 0) {
									detail.put("OBJLIST", infolist);
								}
								detaillist.add(detail);

							}
						}
						// A record with no fields is dropped here.
						if (main.size() > 0) {
							// Because unnamed fields are keyed by tag name, main is empty only
							// when the record has no children or they are all object elements.
							xmlOneBill.put("detaillist", detaillist);
							xmlOneBill.put("main", main);
							lstBody.add(xmlOneBill);
						}
					}
				}
				// Empty head data or an empty bill list leaves that key unset, so a result can
				// lack "head" or "body".
				if (ee.getName().equalsIgnoreCase("head")
						&& xmlHead != null && xmlHead.size() > 0) {
					xmlFile.put("head", xmlHead);
				} else if (ee.getName().equalsIgnoreCase("body")
						&& lstBody != null && lstBody.size() > 0) {
					xmlFile.put("body", lstBody);
				}
			}
			return xmlFile;
		} catch (Exception e) {
			System.out.println(e);
			throw e;
		}
	}

	/** 1, 生成XML文件头部 */
	public String getXMLHeader() {
		// The header leaves root and head open without a newline after <head>; getXMLHeaderFoot
		// and getXMLFooter close them.
		String xmlHeader = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n"
				+ "<root>\n" + "<head>";
		return xmlHeader;
	}

	/** 2, 生成 </head>结束标签 与<body>开始标签 */
	public String getXMLHeaderFoot() {
		return "</head>\n" + "<body>\n";
	}

	/** 4, 生成xml文件中:方法内的head */
	public String getHeadContent(Map data) {
		StringBuffer hc = new StringBuffer();

		// An IndexHashMap is walked by index, which keeps its order, and a Map value is expanded
		// by recursion and passed to XMLUtil.buildbyline under its key.
		if (data instanceof IndexHashMap) {
			IndexHashMap ihmData = (IndexHashMap) data;
			for (int i = 0; i < ihmData.size(); i++) {
				if (ihmData.get(i) instanceof Map) {
					hc.append(XMLUtil.buildbyline(Util.UIValueToDBValue(ihmData
							.getKey(i), ""), getHeadContent((Map) ihmData
							.get(i)))).append("\n");
				} else {
					hc.append(XMLUtil.build(Util.UIValueToDBValue(ihmData
							.getKey(i), ""), Util.UIValueToDBValue(ihmData
							.get(i), ""))).append("\n");
				}
			}
		} else {

			// Other maps use their iterator order and get no recursion; each value passes through
			// Util.UIValueToDBValue.
			for (Iterator l = data.keySet().iterator(); l.hasNext();) {
				Object o = l.next();
				hc.append(XMLUtil.build(o.toString(), Util
						.UIValueToDBValue(data.get(o), "")))
						.append("\n");
			}
		}
		return hc.toString();
	}

	/** 5, 生成XML文件包中方法内head */
	public String getbatchHead(XMLData data) {

		StringBuffer sb = new StringBuffer();

		// Fields go inside batchhead through the three-argument XMLUtil.build, each prefixed by a
		// tab, with no newline appended.
		sb.append("<batchhead>\n");
		for (Iterator l = data.keySet().iterator(); l.hasNext();) {
			Object o = l.next();

			sb.append("\t").append(XMLUtil.build(o.toString(), Util
					.UIValueToDBValue(data.get(o), ""), ""));

		}
		sb.append("</batchhead>\n");

		return sb.toString();

	}

	/** 6, 生成主单object节点 */
	public String getMain(List lstMain) {

		StringBuffer sb = new StringBuffer();
		// All bills share one object element. Each bill needs a "main" map and a "detaillist" that
		// is null or an ArrayList, matching what ChangeXMLtoXMLData builds.
		sb.append("<object name=\"\" description=\"\">\n");

		for (int i = 0; i < lstMain.size(); i++) {

			XMLData xmlList = (XMLData) lstMain.get(i);

			XMLData data = (XMLData) xmlList.get("main");

			List list = (ArrayList) xmlList.get("detaillist");

			sb.append("\t<record>\n\t");
			for (Iterator l = data.keySet().iterator(); l.hasNext();) {
				Object o = l.next();

				sb.append("\t").append(XMLUtil.build(o.toString(), Util
						.UIValueToDBValue(data.get(o), ""), ""));

			}
			sb.append(getDetail(list));
			sb.append("\t</record>\n");

		}
		sb.append("</object>\n");
		return sb.toString();

	}
	
	/** 7, 生成主单record节点 */
	public String getBatchMain(List lstMain) {

		StringBuffer sb = new StringBuffer();

		// These are the same records as getMain without the outer object element, each opened on a
		// new line, for callers that write their own wrapper.
		for (int i = 0; i < lstMain.size(); i++) {

			XMLData xmlList = (XMLData) lstMain.get(i);

			XMLData data = (XMLData) xmlList.get("main");

			List list = (ArrayList) xmlList.get("detaillist");

			sb.append("\n\t<record>\n\t");
			for (Iterator l = data.keySet().iterator(); l.hasNext();) {
				Object o = l.next();

				sb.append("\t").append(XMLUtil.build(o.toString(), Util
						.UIValueToDBValue(data.get(o), ""), ""));
			}
			sb.append(getDetail(list));
			sb.append("\t</record>\n");

		}

		return sb.toString();

	}

	/** 8, 生成明细object节点 */
	private String getDetail(List list) {

		// Only getMain and getBatchMain call this; a null list means no detail object, and an
		// empty one yields an empty object element.
		if (list == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("\t\t<object name=\"\" description=\"\">\n");

		for (int i = 0; i < list.size(); i++) {

			XMLData data = (XMLData) list.get(i);
			
			// The cast needs OBJLIST to be an ArrayList when present.
			List lstInfo = (ArrayList) data.get("OBJLIST");

			sb.append("\t\t<record>\n");

			for (Iterator l = data.keySet().iterator(); l.hasNext();) {
				Object o = l.next();

				// OBJLIST由getDetailInfo单独输出
				if (!"OBJLIST".equals(o.toString())) {

					sb.append("\t\t").append(
							XMLUtil.build(o.toString(), Util.UIValueToDBValue(
									data.get(o), ""), ""));
				}
				
			}
			sb.append(getDetailInfo(lstInfo));
			sb.append("\t\t</record>\n");
		}

		sb.append("\t\t</object>\n");

		return sb.toString();

	}
	
	

	/**
	 * Each info map becomes a record in one object element, and all of its keys are written.
	 */
	private String getDetailInfo(List lstInfo) {
		if (lstInfo == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("\t\t\t<object name=\"\" description=\"\">\n");

		for (int i = 0; i < lstInfo.size(); i++) {

			XMLData data = (XMLData) lstInfo.get(i);

			sb.append("\t\t\t<record>\n");

			for (Iterator l = data.keySet().iterator(); l.hasNext();) {
				Object o = l.next();

					sb.append("\t\t\t").append(
							XMLUtil.build(o.toString(), Util.UIValueToDBValue(
									data.get(o), ""), ""));
				
			}
			sb.append("\t\t\t</record>\n");
		}
		sb.append("\t\t\t</object>\n");
		return sb.toString();

	}

	/** 10, 生成</body>与</root>结束标签 */
	public String getXMLFooter() {
		// This closes body and root, which getXMLHeaderFoot and getXMLHeader opened.
		return "</body>\n" + "</root>";
	}

}
