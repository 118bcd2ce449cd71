/*
 * Combo box model that lists the rows of a named data source. Each row keeps its primary key as
 * its value and shows its display fields joined by spaces, indented by tree level. Constructors
 * either let the parent load the data, or set the source and name fields themselves and call
 * excuteQuery before the list is built. resetComboBoxData turns the loaded rows into the key
 * vector and the display strings passed to setRefModel.
 */
package com.milatec.untax.util;

import com.milatec.pf.dictionary.control.DefaultFAssistComboBoxModel;

import java.util.Map;
import java.util.Vector;

/**
 * 无单据的辅助下拉框Model
 *通用的，通过数据源dataSource作为关键词设定下拉框的内容。
 */
public class NoCode_AssistComboxModel extends DefaultFAssistComboBoxModel {
	
	/**
	 * Shows the chr_name column unless the three-argument constructor supplies other fields.
	 */
	private String[] displayField = {"chr_name"};
	
	public NoCode_AssistComboxModel() {
		super();
		super.resetComboBoxData();
		
	}
	
	/**
	 * 设置数据源的Model
	 * @param source
	 */
	public NoCode_AssistComboxModel(String source) {
		super(source);
		resetComboBoxData();
	}
	
	/**
	 * 不用辅助的情况,使用这个构造函数
	 * @param source
	 * @param nameField
	 */
	public NoCode_AssistComboxModel(String source, String[] nameField) {
		super();
		setNameField(nameField);
		this.dataSource=source;
		// Only this constructor adds the is_deleted=0 condition before querying; the
		// three-argument form sets no condition.
		setSearchCondition(" and is_deleted=0");
		excuteQuery();
		resetComboBoxData();
	}	

	/**
	 * 
	 * @param source 构造函数
	 * @param nameField
	 * @param displayField String名称字段，显示在Combox中
	 */
	public NoCode_AssistComboxModel(String source, String[] nameField, String[] displayField) {
		super();
		this.displayField = displayField;
		setNameField(nameField);
		this.dataSource=source;
		excuteQuery();
		resetComboBoxData();

	}	
	/**重载function，只改变控件的显示字段*/
	@Override
	public void resetComboBoxData() {
		Vector vector = new Vector();
		String[] displayValues = new String[data.size()];
		int levelNum;
		for (int i = 0; i < data.size(); i++) {
			Map map = (Map) data.get(i);
			levelNum = 0;
			// A missing level counts as 0. Levels 0 and 1 get no indent, and each level above 1
			// adds four spaces, so level 3 gives eight spaces.
			if (map.get(level) != null)
				levelNum = Integer.valueOf(map.get(level).toString()).intValue();
			vector.add(map.get(pkField));
			StringBuffer showValue = new StringBuffer();
			for (int p = levelNum; p > 1; p--)
				showValue.append("    ");
			for (int j = 0; j < displayField.length; j++) {
				showValue.append(map.get(displayField[j]));
				showValue.append(" ");
			}
			// Every field is followed by a space, so the final character is dropped; fields valued
			// 01 and Cash display as "01 Cash", and a null field value shows as "null".
			displayValues[i] = showValue.substring(0, showValue.length() - 1);
		}
		setRefModel(vector, displayValues);
	}

	public void setNameField(String[] nameField) {
		this.nameField = nameField;
	}
	
	public String[] getNameField(){
		return this.nameField;
	}
	

}
