/*
 * Builds the column layout and data source for an account lookup table, chosen by a source type
 * from 1 to 5. The constructor stores the type before calling initial, because initial reads it.
 * initial fills the inherited nameField, columnId and columnTitle arrays in matching order, so
 * position i pairs a card field with a table column. It then builds the column model that the
 * lookup dialog copies into its table.
 */
package com.milatec.untax.collection.operation;

import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FBaseTableColumnModel;
import com.milatec.pf.dictionary.control.DefaultTableAssistRefModel;

public class Account_tableModel extends DefaultTableAssistRefModel {

	private String dataSource;

	private String colTitle;

	private FBaseTableColumnModel colModel = new FBaseTableColumnModel();

	private String[] cardField;

	private int sourceType;

	public Account_tableModel(int sourceType) {
		this.sourceType = sourceType;
		initial();
	}

	protected void initial() {
		nameField = new String[4];
		// Types 1, 3 and 5 map the card's payer fields, and types 2 and 4 its receiver fields;
		// types 2 and 3 share one data source, as do 4 and 5. Any other type matches no case and
		// leaves dataSource, colTitle and every nameField entry null.
		switch (sourceType) {
		case 1:
			dataSource = "UNTAX_PAYACCOUNT";
			colTitle = "缴款";
			nameField[0] = "payerid";
			nameField[1] = "payer";
			nameField[2] = "payeraccount";
			nameField[3] = "payerbank";
			break;
		case 2:
			dataSource = "UNTAX_RECACCOUNT";
			colTitle = "收款";
			nameField[0] = "receiverid";
			nameField[1] = "receiver";
			nameField[2] = "receiveraccount";
			nameField[3] = "receiverbank";
			break;
		case 3:
			dataSource = "UNTAX_RECACCOUNT";
			colTitle = "付款";
			nameField[0] = "payerid";
			nameField[1] = "payer";
			nameField[2] = "payeraccount";
			nameField[3] = "payerbank";
			break;
		case 4:
			dataSource = "UNTAX_BAC";
			colTitle = "退付";
			nameField[0] = "receiverid";
			nameField[1] = "receiver";
			nameField[2] = "receiveraccount";
			nameField[3] = "receiverbank";
			break;
		case 5:
			dataSource = "UNTAX_BAC";
			colTitle = "付款";
			nameField[0] = "payerid";
			nameField[1] = "payer";
			nameField[2] = "payeraccount";
			nameField[3] = "payerbank";
			break;
		}

		columnId = new String[4];
		columnId[0] = "chr_id";
		columnId[1] = "account_name";
		columnId[2] = "account_no";
		columnId[3] = "bank_name";

		columnTitle = new String[4];
		// Each title starts with colTitle, so type 2 gives 收款人ID, 收款人全称, 收款人账号 and 收款银行.
		columnTitle[0] = colTitle + "人ID";
		columnTitle[1] = colTitle + "人全称";
		columnTitle[2] = colTitle + "人账号";
		columnTitle[3] = colTitle + "银行";

		int[] columnWidth = new int[4];
		columnWidth[0] = 100;
		columnWidth[1] = 170;
		columnWidth[2] = 130;
		columnWidth[3] = 120;

		for (int i = 0; i < columnId.length; i++) {
			FBaseTableColumn colTemp = new FBaseTableColumn();
			colTemp.setId(columnId[i]);
			colTemp.setTitle(columnTitle[i]);
			colTemp.setWidth(columnWidth[i]);

			colModel.addColumn(colTemp);
		}
		// The chr_id column stays in the model so its value can be copied to the card and used for
		// deletion, but it is not displayed.
		colModel.getColumn(0).setVisible(false);
		setDataSource(dataSource);
	}

	public FBaseTableColumnModel getColModel() {
		return colModel;
	}

	public String[] getCardField() {
		return cardField;
	}
}
