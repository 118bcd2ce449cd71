/*
 * Modal registration dialog for the payers of one withholding template. Its card shows the chosen
 * template read-only, and the card's chr_id field serves as the template key. Add and batch add
 * will not open without it, and setTable uses it with module_id to reload the payer list in
 * mTable. mouseClicked dispatches the buttons by id. setSupplyTemple loads a template into the
 * card and refreshes the list, and the add dialog calls setTable after it saves.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class UI_SupplyPersonnel_Edit extends JDialog{
	
	private static final long serialVersionUID = 1L;
	
	private FPanel panel;
	
	private boolean isNew;
	
	String module_id = null;
	
	private FTable table;
	
	private FCard card_01;
	
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
	
	private UI_SupplyPersonnel_Main parentMain = null;
	
	/**
	 * This field does not take its value from existing data, and it is locked like the other card
	 * fields.
	 */
	private FTreeAssistInput ien_id = null;
	
	// 代扣模版信息
	private FTextField item_id = null;
	// 开户名称
	private FTextField account_name = null;
	
	// 开户银行
	private FTextField bank_id = null;
	// 开户账号
	private FTextField account_no = null;
	// 开始时间
	private FTimeChooser bgn_time = null;
	// 结束时间
	private FTimeChooser end_time = null;
	// 金额
	private FDecimalField supplymoney = null;
	private FCheckBox is_batch = null;
	//代扣模版id
	private FTextField supplytemplet_id = null;
	
	
	/**
	 * Payer list for the current template. Only setTable fills it, and modify and delete act on
	 * its checked rows.
	 */
	private FListPanel mTable;
	
	public UI_SupplyPersonnel_Edit(UI_SupplyPersonnel_Main main, FTable listpanl,String module_id,boolean isNew) {
		super(Global.mainFrame,"登记",true);
		parentMain = main;
		table = listpanl;
		this.module_id = module_id;
		this.isNew = isNew;
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_SupplyPersonnel_Edit.xml");
			panel = (FPanel) factory.createControlById("panel_main");
			getContentPane().add(panel);
			
            card_01 = (FCard)UITools.getFirstControlById(this,"card_01");
            ien_id = (FTreeAssistInput) card_01.getSubControl("ien_id");
            ien_id.setIsSetValueByExistingData(false);
    		item_id = (FTextField)card_01.getSubControl("supplytempletinfo");
    		bank_id = (FTextField)card_01.getSubControl("receiverbank");
    		account_no = (FTextField)card_01.getSubControl("receiveraccount");
    		account_name = (FTextField)card_01.getSubControl("receiver");
    		bgn_time = (FTimeChooser)card_01.getSubControl("bgn_date");
    		end_time = (FTimeChooser)card_01.getSubControl("end_date");
    		supplymoney = (FDecimalField)card_01.getSubControl("supplymoney");
    		is_batch = (FCheckBox)card_01.getSubControl("is_batch");
    		supplytemplet_id = (FTextField)card_01.getSubControl("chr_id");
    		// Each template field on the card is made non-editable and disabled, except
    		// supplymoney and is_batch, which are only made non-editable. The card's content comes
    		// from setSupplyTemple.
    		ien_id.setEditable(false);
    		ien_id.setEnabled(false);
    		item_id.setEditable(false);
    		item_id.setEnabled(false);
    		bank_id.setEditable(false);
    		bank_id.setEnabled(false);
    		account_no.setEditable(false);
    		account_no.setEnabled(false);
    		account_name.setEditable(false);
    		account_name.setEnabled(false);
    		bgn_time.setEditable(false);
    		bgn_time.setEnabled(false);
    		end_time.setEditable(false);
    		end_time.setEnabled(false);
    		supplymoney.setEditable(false);
    		is_batch.setEditable(false);
			
    		mTable = new FListPanel();
    		// The list's columns come from the "splist" view of the "supplypersonnel"
    		// configuration, and the list is placed inside panel_detail.
    		mTable.create(ConfigUtil.getStrViewObject("supplypersonnel", "splist"));
    		FPanel mtable = (FPanel)panel.getSubControl("panel_detail");
    		mtable.addControl(mTable);
			// Each button gets a RefMouseAdapter bound to this dialog, and mouseClicked handles
			// the click by button id.
			List btn = UITools.getControlByType(this,"button");
			for(int i=0;i<btn.size();i++)
				((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));

			// Centred on screen: on 1920x1080 the origin is ((1920-910)/2, (1080-600)/2) = (505,
			// 240). The dialog is modal, so the constructor returns only after it is closed.
			Dimension d=new Dimension(910,600);
			this.setSize(d);
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		} catch (Exception err) {
			// A failure anywhere above is only printed, and setVisible is skipped, so the dialog
			// is not shown.
			System.out.println("批量代扣新增变更:"+err.toString());
		}
		
		
	}
	
	/**
	 * Reads the clicked control's id through a reflective getId call. Only a left click sets it,
	 * so other mouse buttons do nothing. Every id except batchadd is compared ignoring case.
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id ="";
		if (e.getButton() == MouseEvent.BUTTON1) {
			try {
				Method m = e.getSource().getClass().getMethod(
						"getId", null);
				id = (String) m.invoke(e.getSource(), null);
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 2, 1).show();
				return;
			}
		}

		if(id.equalsIgnoreCase("btn_select")){
			doSelect();
		}else if(id.equalsIgnoreCase("btn_add")){
			//添加
			MessageBox msg = null;
			// Adding needs a template loaded in the card. The add dialog gets a null table because
			// it reads one only in edit mode, and it reloads this list itself after saving.
			if( null != supplytemplet_id.getValue() && !"".equalsIgnoreCase((String)supplytemplet_id.getValue())){
				@SuppressWarnings("unused")
				UI_SupplyPersonnel_AddMod adminDialog =
						new UI_SupplyPersonnel_AddMod(UI_SupplyPersonnel_Edit.this,null,
								module_id,supplytemplet_id.getValue().toString(),true);
			}else{
				msg = new MessageBox(this, "请先选择代扣模版",2,1 );
				msg.setVisible(true);
			}
		}else if(id.equalsIgnoreCase("btn_mod")){
			//修改
			if(mTable.getSelectedDataByCheckBox() != null && mTable.getSelectedDataByCheckBox().size()==1)
			{
				@SuppressWarnings("unused")
				UI_SupplyPersonnel_Mod adminDialog = 
						new UI_SupplyPersonnel_Mod(UI_SupplyPersonnel_Edit.this,mTable, module_id,false);
			}else if(mTable.getSelectedDataByCheckBox().size()>1)
			{
				MessageBox msg  = new MessageBox("一次只能选择一条要修改的缴款人数据！",2, 1 );
				msg.setVisible(true);
			}else
			{
				MessageBox msg  = new MessageBox("请选择所要修改的缴款人数据！",2, 1 );
				msg.setVisible(true);
			}
		}else if(id.equalsIgnoreCase("btn_del")){

			//删除
			if(mTable.getSelectedDataByCheckBox() != null && mTable.getSelectedDataByCheckBox().size()>0){
				// The box is built with 3 as its last argument, and rows are deleted only when its
				// result is 1.
				MessageBox msg  = new MessageBox("确定删除所选代扣人员数据？",2, 3);	
				msg.setVisible(true);
				if(msg.result==1){
					try{
						List supplyData = mTable.getSelectedDataByCheckBox();
						// Rows are deleted one at a time, each tagged with ModuleID. If one
						// throws, the loop stops and the rows deleted before it stay deleted. The
						// error is then shown and the list refreshed.
						for(int i=0;i<supplyData.size();i++)
						{
							XMLData temp = (XMLData)supplyData.get(i);
							temp.put("ModuleID", module_id);
							op.deleteSupplyPersonnel(temp);
						}
						new MessageBox("您选择的代扣人员数据删除成功！", 2, 1).show();
						setTable();
					}catch(Exception e1){
						e1.printStackTrace();
						new MessageBox(e1.getMessage(), 2, 1).show();
						// The list is reloaded after a failure as well, so rows deleted before the
						// error no longer appear.
						setTable();
					}
				}
			}else{
				MessageBox ms = new MessageBox("请选择所要删除的缴款人数据！",2, 1);
				ms.setVisible(true);
			}
		}else if(id.equalsIgnoreCase("btn_close")){
			this.dispose();
		}
		else if(id.equals("batchadd")){
			//批量添加
			MessageBox msg = null;
			// Batch add uses the same template guard, and the list is reloaded once the selection
			// dialog's constructor returns.
			if( null != supplytemplet_id.getValue() && !"".equalsIgnoreCase((String)supplytemplet_id.getValue())){

				@SuppressWarnings("unused")
				UI_StaffInfo_SelectUI adminDialog =
						new UI_StaffInfo_SelectUI(UI_SupplyPersonnel_Edit.this,supplytemplet_id.getValue().toString());
				setTable();
			}else{
				msg = new MessageBox(this, "请先选择代扣模版",2,1 );
				msg.setVisible(true);
			}
		}
	}
	
	private void doSelect(){
		@SuppressWarnings("unused")
		UI_Supplytemplet_Select selectDialog = 
				new UI_Supplytemplet_Select(UI_SupplyPersonnel_Edit.this);
	}
	
	/**
	 * Loads a template record into the card, which sets chr_id from that record, then reloads the
	 * payer list for it.
	 */
	public void setSupplyTemple(XMLData data){
		card_01.setData(data);
		setTable();
	}
	
	/**
	 * The list is cleared first, so it stays empty when no template id is set or the query throws.
	 * Any non-null result, even an empty one, replaces the rows.
	 */
	public void setTable(){
		mTable.removeData();
		try {
			if(supplytemplet_id.getValue()!= null)
			{
				List list = op.getAllSupplyPersonnelbySupplytemplet_id(supplytemplet_id.getValue().toString(),module_id);

				if (null != list && list.size() >= 0) {
					mTable.setData(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}
}
