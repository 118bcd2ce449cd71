/*
 * Opens the account lookup dialog when the card's action fires, then writes the chosen account
 * back into the card. The dialog is modal, so setVisible blocks until the dialog is hidden or
 * closed, and only then is getSelectedData read.
 */
package com.milatec.untax.collection.operation;

import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.collection.ui.UI_AccountTableAssistDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Account_tableactionAdapter implements ActionListener {

	FCard adaptee = new FCard();

	private int sourceType = 0;

	/**
	 * Passed on to the dialog, which hands it to the add-account form as the unit of a new record;
	 * the two-argument constructor leaves it empty.
	 */
	private String IEN_Id = "";

	/**
	 * 构造方法
	 * 
	 * @param adaptee
	 * @param IEN_Id
	 *            单位ID（缴款必用 付款忽略 ）
	 * @param sourceType
	 *            业务款项类型
	 */
	public Account_tableactionAdapter(FCard adaptee, String IEN_Id,
			int sourceType) {
		this.adaptee = adaptee;
		this.IEN_Id = IEN_Id;
		this.sourceType = sourceType;
	}

	public Account_tableactionAdapter(FCard adaptee, int sourceType) {
		this.adaptee = adaptee;
		this.sourceType = sourceType;
		this.IEN_Id = "";
	}

	public void actionPerformed(ActionEvent e) {
		try {
			UI_AccountTableAssistDialog selectTree = new UI_AccountTableAssistDialog(
					adaptee, "内容选择", "", IEN_Id, sourceType);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			selectTree.setSize(520, 380);
			Dimension frameSize = selectTree.getSize();
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}
			// Centres the dialog, clamped to the screen size: on a 1920x1080 screen the 520x380
			// dialog lands at (700, 350).
			selectTree.setLocation(
					(screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
			selectTree.setVisible(true);
			XMLData data = selectTree.getSelectedData();
			// After cancel getSelectedData returns the card's own data, so the card stays as it was.
			adaptee.setData(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
