/*
 * Gives typed string access to one report-configuration record kept in an XMLData, with one key
 * for each getter and setter pair. Two names differ from their keys: getDiplay_order uses
 * "display_order" and getReport_title uses "report_name". Getters never return null, because
 * getValue turns a missing key into an empty string and trims what it finds.
 */
package com.milatec.untax.controlproperty.bean;

import com.milatec.pf.util.XMLData;

public class ReportFormBean {
	/**
	 * 数据存储结构
	 */
	private XMLData data;
	
	/**
	 * Leaves data null, so setData must be called before any getter or setter, or they throw a
	 * NullPointerException.
	 */
	public ReportFormBean(){
		
	}
	public ReportFormBean(XMLData data){
		this.data = data;
	}
	/**
	 * 额外参数列表
	 * @return
	 */
	public String getArg_list() {
		return getValue("arg_list");
	}
	public void setArg_list(String arg_list) {
		data.put("arg_list",arg_list);
	}
	
	/**
	 * 收费项目ID
	 * @return
	 */
	public String getBilltype_id() {
		return getValue("billtype_id");
	}
	public void setBilltype_id(String billtype_id) {
		data.put("billtype_id",billtype_id);
	}
	
	/**
	 * 显示顺序
	 * @return
	 */
	public String getDiplay_order() {
		return getValue("display_order");
	}
	public void setDiplay_order(String display_order) {
		data.put("display_order",display_order);
	}
	
	/**
	 * 报表ID
	 * @return
	 */
	public String getId() {
		return getValue("id");
	}
	public void setId(String id) {
		data.put("id",id);
	}
	
	/**
	 * 报表文件
	 * @return
	 */
	public String getReport_file() {
		return getValue("report_file");
	}
	public void setReport_file(String report_file) {
		data.put("report_file",report_file);
	}
	
	/**
	 * 参数列表
	 * @return
	 */
	public String getPara_list() {
		return getValue("para_list");
	}
	public void setPara_list(String para_list) {
		data.put("para_list",para_list);
	}
	
	/**
	 * 报表标题
	 * @return
	 */
	public String getReport_title() {
		return getValue("report_name");
	}
	public void setReport_title(String report_title) {
		data.put("report_name",report_title);
	}
	public XMLData getData() {
		return data;
	}
	public void setData(XMLData data) {
		this.data = data;
	}
	
	/**
	 * A missing key gives "", and a present value is cast to String and trimmed, so "  R01 " comes
	 * back as "R01"; a value that is not a String throws ClassCastException.
	 */
	private String getValue(String key){
		Object object = data.getSubObject(key);
		String m = object == null?"":(String)object;
		m = m.trim();
		return m;
	}
	
}
