/*
 * Lets the user move the print position (page and row) of a receipt book record to a later slot.
 * The constructor takes the first selected row of the given table and asks
 * BillReciveCetificate_Operation for the lowest unprinted page and row. It shows them read-only
 * and wires the buttons to this dialog. SaveDb then checks the new page and row against the
 * highest page and row already printed on that page, and writes them through the same operation
 * object. chr_id and table are set in the constructor and reused by SaveDb.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FIntegerField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.billreceivebookmanage.operation.BillReciveCetificate_Operation;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReceiveBook_AdjustPostion extends JDialog {

	private static final long serialVersionUID = 1L;

	private FPanel panel;

	private UI_BillReceiveBook_Main par_Main;

	/**
	 * Set only after the unprinted lookup returns rows; SaveDb uses it both to query and to key
	 * the update.
	 */
	private String chr_id = null;        //主单号

	private FTextField old_printPage;     //原始打印页
	private FTextField old_printRow ;

	private FIntegerField new_printPage;  //新的打印页
	private FIntegerField new_printRow;

	/**
	 * Assigned from the constructor's tableName argument, because the constructor's own table
	 * parameter is the FTable and hides this field there.
	 */
	private String table = null;         //领票单据表名

	private BillReciveCetificate_Operation op = new BillReciveCetificate_Operation();

	public UI_BillReceiveBook_AdjustPostion(FTable table,String tableName) {
		super(Global.mainFrame, "领购证打印位置调整", true);
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/billreceivebookmanage/xml/Untax_BillReceiveBook_AdjustPos.xml");
			panel = (FPanel) factory.createControlById("panel_main");

			this.table = tableName; //领票单据表名

			old_printPage = (FTextField) panel.getSubControl("oldprintpage");
			old_printRow = (FTextField) panel.getSubControl("oldprintrow");

			new_printPage = (FIntegerField) panel.getSubControl("newprintpage");
			new_printRow = (FIntegerField) panel.getSubControl("newprintrow");

			// Only the first selected row is used; with nothing selected get(0) throws, and the
			// catch below just prints the error, so no dialog appears.
			XMLData xmlDb = (XMLData) table.getSelectedData().get(0);

			List unPrintPageRowList = op.findBillReceiveUnPrintPageRow(xmlDb.get("chr_id").toString(),tableName);
			// On an empty result the constructor returns before the panel is added or the dialog
			// made visible, so the user sees only the message.
			if (unPrintPageRowList.size() == 0) {
				new MessageBox("无可打印数据，不需要调整打印位置。", 2, 1).show();
				return;
			}

			// The first row carries min_page and min_row, the earliest unprinted position, which
			// is shown as the current one.
			XMLData pageRowData = (XMLData) unPrintPageRowList.get(0);

			old_printPage.setValue(pageRowData.get("min_page"));
			old_printRow.setValue(pageRowData.get("min_row"));

			old_printPage.setEditable(false);
			old_printRow.setEditable(false);

			chr_id = xmlDb.get("chr_id").toString();

			getContentPane().add(panel);

			List list = UITools.getControlByType(this,"button");

		 // Each control of type button gets a RefAdapter bound to this dialog; the null test in
		 // the loop condition skips the loop when no list is returned.
		 for (int i = 0; list != null && i < list.size(); i++) {
			 System.out.println(i +":" + list.get(i).toString());
			 ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
		 }

		 	Dimension d = new Dimension(350, 300);
			setSize(d);

			// Centres the 350 by 300 dialog on the screen; setVisible comes last so the fields are
			// filled before it shows.
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
						(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			setVisible(true);


		} catch (Exception err) {
			 System.out.println("票据领购维护:" + err.toString());
		}
	}

	public void click(ActionEvent e) {

		String id="";

		try {
			// Button ids are read by reflection, so any source with a public getId method works;
			// if that call fails the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if(id.equalsIgnoreCase("btn_save")){  //调整打印位置
			SaveDb();
		}

		if(id.equalsIgnoreCase("btn_cancel")){ //关闭
			try{
				this.dispose();
			}catch(Exception err){
				new MessageBox(err.getMessage(),1,1).show();
			}
		}
	}

	private void SaveDb(){
		XMLData BillRecBuyBookData = new XMLData();

		try{

			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml");
			IBS_BillReceiveBook beanBillRecBuyBook= (IBS_BillReceiveBook)factory.getBean("UnTax.BillReceiveBook_Service");


			// Page and row are checked in three steps: null, empty text, then the text "0"; each
			// failure shows a message and leaves the dialog open.
			if (new_printPage.getValue() == null || new_printRow.getValue() == null) {
				new MessageBox("调整后的打印页和行不能为空！", 2, 1).show();
				return;
			}

			String sNew_PrintPage = new_printPage.getValue().toString();
			String sNew_PrintRow = new_printRow.getValue().toString();


			if (sNew_PrintPage.equals("") || sNew_PrintRow.equals("")) {
				new MessageBox("调整后的打印页和行不能为空！", 2, 1).show();
				return;
			}

			if (sNew_PrintPage.equals("0") || sNew_PrintRow.equals("0")) {
				new MessageBox("调整后的打印页和行不能为0！", 2, 1).show();
				return;
			}

			//判断打印页和行
			//取该打印页上已打印的最大页和行
			List PrintPageRowList = op.findBillReceivePrintPageRow(chr_id,table,sNew_PrintPage);

			// With no printed rows on the chosen page the position is accepted without further
			// checks. Example: max_page 3 and max_row 5 reject page 2, reject page 3 row 5, and
			// accept page 3 row 6; the row test applies whatever the page.
			if (PrintPageRowList.size() > 0) {

				XMLData pageRowData = (XMLData) PrintPageRowList.get(0);

				int oldPage = Integer.parseInt(pageRowData.get("max_page").toString());
				int oldRow = Integer.parseInt(pageRowData.get("max_row").toString());

				int newPage = Integer.parseInt(sNew_PrintPage);
				int newRow = Integer.parseInt(sNew_PrintRow);

				if (newPage < oldPage) {
					new MessageBox("调整后的打印页已经打印了数据,请修改打印页！", 2, 1).show();
					return;
				}

				if (newRow <= oldRow) {
					new MessageBox("调整后的打印行已经打印了数据，请修改打印行！", 2, 1).show();
					return;
				}
			}

			// The update record carries the master id, the new page and row as text, and the table
			// name.
			BillRecBuyBookData.put("chr_id", chr_id);
			BillRecBuyBookData.put("new_printPage", sNew_PrintPage);
			BillRecBuyBookData.put("new_printRow", sNew_PrintRow);
			BillRecBuyBookData.put("table", table);

			op.updatePrintPosion(BillRecBuyBookData);

			new MessageBox("打印位置调整成功！", 3, 1).show();

			// The dialog closes only after a successful update; any exception leaves it open and
			// shows the error message.
			this.dispose();


		}catch(Exception err){
			new MessageBox(err.getMessage(),1,1).show();
		}
	}

}
