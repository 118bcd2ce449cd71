/*
 * Shows a modal, fixed-size dialog centred on the screen that lists request numbers and amounts
 * from the given rows and shows their total. The constructor places every control with absolute
 * bounds and binds the list to a table with two columns, keyed by bill_no and pay_money. It then
 * sums pay_money into a label with two decimal places. actionPerformed records whether the user
 * approved or cancelled and disposes the dialog, and callers read that choice through isValue once
 * the modal dialog returns.
 */
package com.milatec.untax.centerpay.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * 征收结算办-申请单DIALOG
 * 
 */
public class PAMessageBox extends FDialog implements ActionListener
{

	private FTable table;
	private FScrollPane scrollPane;
	private FButton btn_OK;
	private JButton btn_cancel;
	private boolean value;

	public PAMessageBox(JFrame owner, String title, List payInfo)
	{
		super(owner);
		// The size is set before centring because the location is computed from getWidth and
		// getHeight. A 1280x1024 screen gives (459, 312).
		setBounds(100, 100, 361, 400);
		Dimension dim = getToolkit().getScreenSize();
		setLocation((dim.width - this.getWidth()) / 2, (dim.height - this.getHeight()) / 2);
		setModal(true);
		setResizable(false);

		setTitle(title);
		JPanel panel = new JPanel();
		// With a null layout, each child added below must carry its own bounds.
		panel.setLayout(null);
		getContentPane().add(panel, BorderLayout.CENTER);

		// 支出信息表格
		scrollPane = new FScrollPane();
		scrollPane.setBounds(10, 10, 345, 265);

		table = new FTable();
		table.setBounds(10, 12, 334, 276);
		table.getHorizontalScrollBar().setAutoscrolls(true);
		table.getVerticalScrollBar().setAutoscrolls(true);
		panel.add(table);
		table.setData(payInfo);

		FBaseTableColumn accountNumColumn = new FBaseTableColumn();
		accountNumColumn.setTitle("申请单号");
		accountNumColumn.setWidth(160);
		accountNumColumn.setId("bill_no");
		table.addColumn(accountNumColumn);

		FBaseTableColumn payMoneyColumn = new FBaseTableColumn();
		payMoneyColumn.setFormat("decimal");
		payMoneyColumn.setTitle("申请金额");
		payMoneyColumn.setWidth(120);
		payMoneyColumn.setId("pay_money");
		table.addColumn(payMoneyColumn);

		btn_OK = new FButton();
		btn_OK.addActionListener(this);
		btn_OK.setText("审核");
		btn_OK.setBounds(176, 332, 77, 25);
		panel.add(btn_OK);

		btn_cancel = new JButton();
		btn_cancel.setText("取消");
		btn_cancel.addActionListener(this);
		btn_cancel.setBounds(261, 332, 77, 25);
		panel.add(btn_cancel);

		// 金额合计
		JLabel label = new JLabel();
		label.setText("金额合计:");
		label.setBounds(19, 296, 87, 25);
		panel.add(label);

		// Sums pay_money by parsing each row's value as text. Rows "10.5" and "2.25" give 12.75,
		// which shows as "12.75元", and an empty list shows "0.00元".
		double all = 0;
		BigDecimal allmoney = new BigDecimal(all);
		for (int i = 0; i < payInfo.size(); i++)
		{
			XMLData date = (XMLData) payInfo.get(i);
			BigDecimal money = new BigDecimal(Double.parseDouble(date.get("pay_money").toString()));
			allmoney = allmoney.add(money);
		}
		NumberFormat cFormat = NumberFormat.getNumberInstance();
		cFormat.setMaximumFractionDigits(2);
		cFormat.setMinimumFractionDigits(2);

		JLabel lbl_All = new JLabel();
		lbl_All.setText(cFormat.format(allmoney) + "元");
		lbl_All.setBounds(109, 296, 150, 25);
		panel.add(lbl_All);
	}

	/**
	 * Branches on the action command, which for a JButton defaults to its label, so changing
	 * either button's text changes which branch runs.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		if (action.equals("审核"))
		{
			this.setValue(true);
			this.dispose();
		}

		if (action.equals("取消"))
		{
			this.setValue(false);
			this.dispose();
		}
	}

	/**
	 * Stays false unless 审核 was pressed, so closing the dialog any other way reads as a cancel.
	 */
	public boolean isValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
}
