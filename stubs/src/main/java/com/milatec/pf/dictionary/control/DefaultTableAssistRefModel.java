package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.TableAssistRefModel;
import com.milatec.pf.dictionary.client.DictionaryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's table reference model: the rows a table assist input or pick list
 * chooses from, read from a data source (see DictionaryService) page by page, with the columns
 * shown (columnId, columnTitle) and the card fields they fill (nameField).
 */
public class DefaultTableAssistRefModel implements TableAssistRefModel {

	protected String dataSource;

	protected String searchCondition = "";

	protected String[] columnId = { "chr_code", "chr_name" };

	protected String[] columnTitle = { "编码", "名称" };

	protected String[] nameField;

	public List data = new ArrayList();

	protected Map ctrlElementValues;

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition == null ? "" : searchCondition;
	}

	/**
	 * Reads one page of the rows whose shown columns contain findText; returns the number of all
	 * matching rows.
	 */
	public int excuteQuery(int pageIndex, int pageRows, String findText) {
		List all = DictionaryService.query(dataSource, "*", searchCondition);
		List found = new ArrayList();
		for (int i = 0; i < all.size(); i++) {
			Map row = (Map) all.get(i);
			boolean match = findText == null || findText.trim().length() == 0;
			for (int c = 0; !match && c < columnId.length; c++) {
				Object v = row.get(columnId[c]);
				match = v != null && v.toString().indexOf(findText.trim()) >= 0;
			}
			if (match)
				found.add(row);
		}
		int from = pageRows > 0 ? Math.max(0, (pageIndex - 1) * pageRows) : 0;
		int to = pageRows > 0 ? Math.min(found.size(), from + pageRows) : found.size();
		data = from < to ? new ArrayList(found.subList(from, to)) : new ArrayList();
		return found.size();
	}

	/** All rows of the source (no paging). */
	public List excuteQuery() {
		excuteQuery(1, 0, null);
		return data;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data == null ? new ArrayList() : data;
	}

	public String[] getColumnId() {
		return columnId;
	}

	public String[] getColumnTitle() {
		return columnTitle;
	}

	public String[] getNameField() {
		return nameField;
	}

	public void setCtrlElementValues(Map ctrlElementValues) {
		this.ctrlElementValues = ctrlElementValues;
	}
}
