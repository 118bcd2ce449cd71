/*
 * Runs a modal dialog that edits one withholding record picked from a caller's table. The layout
 * comes from an XML description. A read-only card shows the record's withholding template, an
 * input panel holds the record's own fields, and a list holds its detail items, all loaded through
 * SupplyPersonnel_Operation. Button clicks reach mouseClicked and are routed by control id to
 * template selection, save or close. Saving checks the payer fields and every detail amount, sends
 * the record and its details to the operation object, refreshes whichever caller opened the dialog
 * and then disposes it.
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
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class UI_SupplyPersonnel_Mod extends JDialog
{
    private FPanel panel;
    //是否是新增
    private boolean isNew;
    private String module_id = null;
    private FTable table;

    private FCard card_01;
    private SupplyPersonnel_Operation op= new SupplyPersonnel_Operation();
    /**
     * Only one of parentMain and edit_main is set, depending on which constructor ran; doSave
     * refreshes whichever one is non-null.
     */
    private  UI_SupplyPersonnel_Main parentMain=null;

	private FTreeAssistInput ien_id=null;
	private FTreeAssistInput item_id=null;
	private FTextField supplytemplet_info=null;
	private FTextField bank_id=null;
	private FTextField account_no=null;
	private FTimeChooser end_time=null;
	private FTimeChooser bgn_time=null;
	private FDecimalField supplymoney=null;
	private FCheckBox is_batch=null;
    /**
     * Template id of the selected record, used to load the card; doSave later takes the id from
     * the card instead, so a newly selected template wins.
     */
    private String supplytemplet_id=null;
	private com.milatec.pf.control.FTextField account_name=null;
	private FInputPanel mTable;
    private UI_SupplyPersonnel_Edit edit_main;
	private FListPanel dTable;                   //明细表
    private XMLData xmlData;
    private XMLData tempData;
    /**
     * The selected record's chr_id, used as the key for loading its detail items.
     */
    private String supplyPerson_id;
    /**
     * 构造器
     */
	public UI_SupplyPersonnel_Mod(UI_SupplyPersonnel_Main main,FTable listpanl,
			String module_id,boolean isNew) {
		// The dialog is modal, so once initDialog makes it visible the constructor blocks until
		// the dialog is disposed.
		super(Global.mainFrame,"代扣信息修改",true);
        this.parentMain=main;
        this.table = listpanl;
        this.module_id=module_id;
        this.isNew=isNew;
        initDialog();
	}
    public UI_SupplyPersonnel_Mod(UI_SupplyPersonnel_Edit main,FTable listpanl,
			String module_id,boolean isNew) {
        super(Global.mainFrame,"代扣信息修改",true);
        this.edit_main=main;
        this.table = listpanl;
        this.module_id=module_id;
        this.isNew=isNew;
        initDialog();
	}
    protected void initDialog() {
        try {
            UIControlFactory factory=new UIControlFactory("com/milatec/untax/supplypersonnel/xml/UI_SupplyPersonnel_Mod.xml");
            panel=(FPanel)factory.createControlById("panel_main");
            getContentPane().add(panel);
            // The card's fields are looked up by the ids in the XML layout, so renaming an id
            // there breaks these casts at runtime.
            card_01 = (FCard)UITools.getFirstControlById(this,"card_01");
	        ien_id = (FTreeAssistInput)card_01.getSubControl("ien_id");
	        ien_id.setIsSetValueByExistingData(false);
	        supplytemplet_info = (FTextField)card_01.getSubControl("supplytempletinfo");
	        supplytemplet_info.setEditable(false);
	        supplytemplet_info.setEnabled(false);
	        bank_id = (FTextField)card_01.getSubControl("receiverbank");
	        account_no = (FTextField)card_01.getSubControl("receiveraccount");
	        account_name = (FTextField)card_01.getSubControl("receiver");
	        account_name.setEditable(false);
	        account_name.setEnabled(false);
	        end_time = (FTimeChooser)card_01.getSubControl("end_date");
	        bgn_time = (FTimeChooser)card_01.getSubControl("bgn_date");
	        supplymoney = (FDecimalField)card_01.getSubControl("supplymoney");
	        is_batch = (FCheckBox)card_01.getSubControl("is_batch");

	        // The card only displays template and receiver data. Every field is made read-only and
	        // most are also disabled; a new template can only come in through btn_select.
	        ien_id.setEditable(false);
	        ien_id.setEnabled(false);
	        bank_id.setEditable(false);
	        bank_id.setEnabled(false);
	        account_no.setEditable(false);
	        account_no.setEnabled(false);
	        end_time.setEditable(false);
	        end_time.setEnabled(false);
	        bgn_time.setEditable(false);
	        bgn_time.setEnabled(false);
	        supplymoney.setEditable(false);
	        is_batch.setEditable(false);
//  	      创建FInputpanel
            mTable = new FInputPanel();
            // The input panel and the detail list are built from named view definitions in the
            // supplypersonnel configuration.
            mTable.create(ConfigUtil.getStrViewObject("supplypersonnel","spmodlist"));
            FPanel mtable=(FPanel)panel.getSubControl("panel_detail");
            mtable.addControl(mTable);

//  	      创建FListPanel
            dTable = new FListPanel();
            dTable.create(ConfigUtil.getStrViewObject("supplypersonnel","supply_detail"));
            dTable.setId("listTable");
            FPanel dtable=(FPanel)panel.getSubControl("dTable");
            dtable.add(dTable);
            if (null != table)
            {
	            // Only the first checked row is used; it is read again below to fill the input
	            // panel.
	            xmlData = (XMLData)table.getSelectedDataByCheckBox().get(0);
	            supplytemplet_id = xmlData.get("supplytemplet_id").toString();
                supplyPerson_id = xmlData.get("chr_id").toString();
	            List tmpList = op.getSupplyTempletbyID(supplytemplet_id);
	            if((tmpList.size()>0)&&(tmpList!=null))
	            {
	                   tempData = (XMLData)tmpList.get(0);
                       // The template id is copied into the card data so doSave can read it back
                       // from card_01.
                       tempData.put("supplytemplet_id",supplytemplet_id);

	            }
	            List itemList=op.getSupplyPersonDetail(supplyPerson_id);
	            card_01.setData(tempData);
	            mTable.setData((XMLData)table.getSelectedDataByCheckBox().get(0));
	            dTable.setData(itemList);
            }
            // Every button gets a RefMouseAdapter bound to this dialog, which links the layout's
            // buttons to mouseClicked.
            List btn = UITools.getControlByType(this,"button");
            for(int i = 0; i < btn.size(); i++)
            {
                ((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
            Dimension d = new Dimension(750,580);
            this.setSize(d);
            // Centers the 750 by 580 dialog on the screen; on a 1920 by 1080 screen it lands at
            // (585, 250).
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                             (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            this.setVisible(true);
        }
        catch (Exception err)
        {
            // Any failure while building or loading is logged and shown in a message box, and the
            // dialog is never made visible.
            System.out.println("批量代扣新增变更:"+err.toString());
            new MessageBox("批量代扣新增变更:"+err.toString(),2,1).show();
        }
    }
    /**
     * Gets the source control's id by calling its getId method through reflection, which works for
     * any control type that has one.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        // Only the left button sets an id; other buttons leave it empty, so no branch below
        // matches.
        if(e.getButton() == MouseEvent.BUTTON1) {
            try {
                Method m = e.getSource().getClass().getMethod("getId",null);
                id = (String)m.invoke(e.getSource(),null);
            } catch (Exception e1) {
                new MessageBox(e1.getMessage(),2,1).show();
                return;
            }
        }
        if(id.equalsIgnoreCase("btn_select")) {
            doSelect();
        }
        else if(id.equalsIgnoreCase("btn_save")) {
        	try {
				doSave();
			} catch (Exception e1) {
				e1.printStackTrace();
				new MessageBox(e1.getMessage(),2,1).show();
			}
        }

        else if(id.equalsIgnoreCase("btn_close")) {
            this.dispose();
        }
     }
   private void doSave() throws Exception {
     if (datavalidate())
     {
  	 // The record comes from the input panel and the details from the list, so any edits the user
  	 // made in either are what get saved.
  	 XMLData temp = mTable.getData(); 
  	 List infoItemList = dTable.getData();
  	 	String supplytemplet_id = null;
  	 	// Whatever template id the record carried is replaced by the card's id, which is null when
  	 	// the card has none.
  	 	if(card_01.getData().get("supplytemplet_id")!=null){
  	 		supplytemplet_id=card_01.getData().get("supplytemplet_id").toString();
  	 	}
  	 	temp.remove("supplytemplet_id");
  	 	temp.put("supplytemplet_id",supplytemplet_id); 	   
  	 	temp.put("ModuleID",module_id);                                 
  	 	try{
  	 		// On failure the method returns early, so the dialog stays open with its data and the
  	 		// user can retry.
  	 		op.updateSupplyPersonnel(temp,infoItemList);
  	 		new MessageBox("代扣人员信息修改成功！", 2,1).show();
  	 	}catch(Exception e){ 
  	 		e.printStackTrace();
  	 		new MessageBox("代扣人员信息修改失败！"+e.getMessage(), 2,1).show();
  	 		return;

  	 	} 		
     if(parentMain!=null){
   	  parentMain.refreshDb();
     }
     if(edit_main!=null){
       edit_main.setTable();
     }
  	 this.dispose(); 
  	  

  }}
   /**
    * 选择代扣模板
    */
   private void doSelect(){
	   // The selector receives this dialog and can send its choice back through setSupplyTemple.
	   new UI_Supplytemplet_Select(this);
   }
   public void setSupplyTemple(XMLData data){
	   // Replaces all of the card's data, including the supplytemplet_id that doSave reads.
	   card_01.setData(data);
   }  
  /**
   * 数据校验
   * @throws Exception
   */
  private boolean datavalidate() throws Exception                                                                               
  {
      // Fields are checked in a fixed order and only the first empty one is reported. A value made
      // only of spaces counts as empty.
      MessageBox msg=null; XMLData data = mTable.getData(); 
      String chr_code = (String)data.get("chr_code");
      if (chr_code == null || chr_code.trim().equalsIgnoreCase(""))
      {
          msg=new MessageBox(this,"缴款人编号不能为空!",2,1);
          msg.setVisible(true);
          return false;
      }
      String chr_name = (String)data.get("chr_name");
      if (chr_name == null || chr_name.trim().equalsIgnoreCase(""))
      {
          msg=new MessageBox(this,"缴款人姓名不能为空!",2,1);
          msg.setVisible(true);
          return false;
      }
     String account_name = (String)data.get("payer");
      if (account_name == null || account_name.trim().equalsIgnoreCase(""))
      {
          msg=new MessageBox(this,"缴款人开户名称不能为空!",2,1);
          msg.setVisible(true);
          return false;
      }
      // payeraccount goes through String.valueOf rather than a cast, so a value that is not a
      // String is still accepted.
      String payeraccount = data.get("payeraccount") == null ? null : String.valueOf(data.get("payeraccount"));
      if (payeraccount == null || payeraccount.trim().equalsIgnoreCase(""))
      {
          msg=new MessageBox(this,"缴款人账号不能为空!",2,1);
          msg.setVisible(true);
          return false;
      }
      String pay_bank_id = (String)data.get("payerbank");
      if (pay_bank_id == null || pay_bank_id.trim().equalsIgnoreCase(""))
      {
          msg=new MessageBox(this,"开户银行不能为空！",2,1);
          msg.setVisible(true);
          return false;
      }
		if(!CheckDetailInput()){
			return false;
		}      
      return true;
  }
	/**
	 * Checks every detail row in order and stops at the first bad one. Its message gives the
	 * one-based row number, so the list's first row is reported as row 1.
	 */
	public boolean CheckDetailInput()throws Exception{
	    XMLData xmlTmp = null;
		for (int i = 0; i < dTable.getData().size(); i++) {
			xmlTmp = (XMLData) dTable.getData().get(i);
			// A missing amount or an empty-string amount fails before any number is parsed.
			if (xmlTmp.get("supply_money") == null
					|| xmlTmp.get("supply_money").equals("")) {
				new MessageBox("第"+String.valueOf(i+1)+"行没有金额，请确认！", 2, 1).show();
				return false;
			}
			// chargenum is passed 1.0 as its default and the amount 0.0, so a row without a count
			// is checked against the standard for one unit.
			double num = Util.ObjToFloat(xmlTmp.get("chargenum"), 1.0);
			double money = Util.ObjToFloat(xmlTmp.get("supply_money"), 0.0);
			String standard = Util.UIValueToDBValue(xmlTmp
					.get("chargestandard"), "");
			// chargestandard is split on the em dash; only a value that yields exactly two parts,
			// such as "10—20", gets the range check below.
			String[] st_Limit = standard.split("—");
			if (MathTool.sub(0.0, money) > 0.001) {
				new MessageBox("第"+String.valueOf(i+1)+"行金额为负数，请修改！", 2, 1).show();
				return false;
			}
			// An exact zero is reported separately from a negative amount.
			if (MathTool.sub(0.0, money) == 0.0) {
				new MessageBox("第"+String.valueOf(i+1)+"行金额为零，请修改！", 2, 1).show();
				return false;
			}
			if (st_Limit.length == 2) {
				// Both limits are scaled by the count. With "10—20" and chargenum 2 the allowed
				// range is 20 to 40, and the 0.001 margin absorbs rounding at either end.
				double lowmoney = Util.ObjToFloat(st_Limit[0].trim(), 0.0) * num;
				double highmoney = Util.ObjToFloat(st_Limit[1].trim(), 0.0) * num;
				if ((MathTool.sub(lowmoney,money)> 0.001) || (MathTool.sub(money, highmoney) > 0.001)) {
					new MessageBox("第"+String.valueOf(i+1)+"行金额不符合收费标准，请确认！", 2, 1)
							.show();
					return false;
				}
			}
		}	
		return true;
	}

}
