package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.TreeAssistRefModel;
import com.milatec.pf.dictionary.client.DictionaryService;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's tree reference model: the records a tree assist input chooses
 * from, read from an element source (see DictionaryService) with a search condition, or handed
 * in as data.
 */
public class DefaultTreeAssistRefModel implements TreeAssistRefModel {

	private String source;

	private String searchCondition = "";

	private List data;

	private Map ctrlElementValues;

	public DefaultTreeAssistRefModel() {
	}

	public DefaultTreeAssistRefModel(String source) {
		this.source = source;
	}

	/** Records handed in: those under "row", else the record list. */
	public DefaultTreeAssistRefModel(XMLData xml) {
		setData(xml == null ? null : xml.get("row") instanceof List ? (List) xml.get("row") : xml.getRecordList());
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
		data = null;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition == null ? "" : searchCondition;
		if (source != null)
			data = null;
	}

	public String getSearchCondition() {
		return searchCondition;
	}

	/** The records, read from the source on first use. */
	public List getData() {
		if (data == null)
			data = source == null ? new ArrayList() : DictionaryService.query(source, "*", searchCondition);
		return data;
	}

	public void setData(List data) {
		this.data = data == null ? new ArrayList() : new ArrayList(data);
	}

	/** The element values of related (primary) controls, element code to chosen code. */
	public void setCtrlElementValues(Map ctrlElementValues) {
		this.ctrlElementValues = ctrlElementValues;
	}

	public Map getCtrlElementValues() {
		return ctrlElementValues;
	}
}
