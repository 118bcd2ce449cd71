/*
 * Compact input made of a summary text field and a tree button that opens PaySummaryPanel. When
 * the modal dialog closes with a choice, the chosen name goes into the field and the chosen record
 * into summaryData. getValue matches the typed text against the PAY_SUMMARY dictionary, narrowed
 * by any filter from setSql, and falls back to summaryData.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 摘要助手录入面板
 * 
 */
public class PayeeSummaryAssistInput extends JPanel {

	private static final long serialVersionUID = 119502597046210312L;

	private FTextField summaryField;
	private JButton treebtn;

	/**
	 * Condition text placed before the name condition in getValue; null means no extra filter.
	 */
	private String fiterSql = null;

	private XMLData summaryData = null;

	public PayeeSummaryAssistInput() {
		init();
	}

	private void init() {
		summaryField = new FTextField();
		summaryField.setTitle("摘要：");
		summaryField.setPreferredSize(new Dimension(240, 20));
		treebtn = new JButton(Resource.getImage("tree.gif"));
		treebtn.setPreferredSize(new Dimension(20, 20));
		treebtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Blocks until the dialog closes. An empty name means the user left without
				// choosing, and the field and summaryData are then kept.
				PaySummaryPanel paySummaryPanel = new PaySummaryPanel(
						Global.mainFrame, summaryField);
				if (paySummaryPanel.getSummaryName() == null
						|| paySummaryPanel.getSummaryName().equals("")) {
					return;
				}
				setText(paySummaryPanel.getSummaryName());
				setValue(paySummaryPanel.getSummaryData());
			}
		});
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
		controlPanel.add(summaryField);
		controlPanel.add(treebtn);

		setLayout(new GridLayout(1, 1));
		add(controlPanel);
		setPreferredSize(new Dimension(260, 20));
	}

	public XMLData getValue() {
		// With no field or no typed text, the record from the last dialog choice or setValue is
		// returned, which may be null.
		if (summaryField == null) {
			return summaryData;
		}
		String strValue = (String) summaryField.getValue();
		if (strValue == null || strValue.equals("")) {
			return summaryData;
		} else {
			StringBuffer inSql = new StringBuffer();
			if (fiterSql != null) {
				inSql.append(fiterSql);
			}
			// 转义单引号，防止拼接SQL出错
			inSql.append("  and chr_name='" + strValue.replace("'", "''") + "'");
			String[] selectFields = { "*" };
			List loadList = ServiceFactory.getDictionary().findEleValues(
					"PAY_SUMMARY", null, selectFields, false, null, null,
					inSql.toString());
			// When no row matches, summaryData is changed in place to hold the typed name with an
			// empty id and code, so a record set earlier loses its id.
			if (loadList == null || loadList.size() == 0)
			{
				if (summaryData == null)
				{
					summaryData = new XMLData();
				}
				summaryData.put("chr_name", strValue);
				summaryData.put("chr_id", "");
				summaryData.put("chr_code", "");
				return summaryData;
			}
			// With several matches, only the first returned row is used.
			return (XMLData) loadList.get(0);
		}
	}

	public void setValue(XMLData summaryData) {
		this.summaryData = summaryData;
	}

	public String getText() {
		return summaryField.getValue().toString();
	}

	public void setText(String text) {
		summaryField.setValue(text);
	}

	public FTextField getField() {
		return summaryField;
	}

	public void setField(FTextField summaryField) {
		this.summaryField = summaryField;
	}

	public String getTitle() {
		return summaryField.getTitle();
	}

	public void setTitle(String title) {
		summaryField.setTitle(title);
	}

	public float getProportion() {
		return summaryField.getProportion();
	}

	public void setProportion(float f) {
		summaryField.setProportion(f);
	}

	/**
	 * Sizes only the text field, not this panel, whose preferred size is set in init.
	 */
	public void setPreferredSize(int width, int height) {
		summaryField.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Enables or disables the text field and the dialog button together.
	 */
	public void setEditable(boolean b) {

		treebtn.setEnabled(b);
		summaryField.setEditable(b);
	}

	public String getSql() {
		if (fiterSql == null) {
			return "";
		} else {
			return fiterSql;
		}
	}

	public void setSql(String fiterSql) {
		this.fiterSql = fiterSql;
	}

}
