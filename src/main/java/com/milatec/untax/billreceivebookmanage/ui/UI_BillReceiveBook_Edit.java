/*
 * Shows a modal form for adding or editing one receipt purchase book record, with the mode taken
 * from the "opstatus" entry of controlStatus. The constructor calls initize, which fetches the
 * IBS_BillReceiveBook service bean first. initByControlStatus needs that bean to filter the
 * enterprise tree and, in modify mode, to load the existing record by chr_id. Both modes load the
 * same XML panel and attach a RefMouseAdapter to the buttons. mouseClicked then gathers the fields
 * with getRecord, validates them with check, and calls saveReceiveBook or updateSaveBookData
 * before closing.
 */
package com.milatec.untax.billreceivebookmanage.ui;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.util.DateTimeUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReceiveBook_Edit extends FDialog {

	private static final long serialVersionUID = 1L;
	
	//页面传输参数
	XMLData controlStatus ;
	
	//数据库处理类
	IBS_BillReceiveBook receivBookOp;
	
	//父窗口
	UI_BillReceiveBook_Main parentView;
	
	//UI工厂
	UIControlFactory uiFactory ;

	//领票本类别
	FTreeAssistInput  book_id;

	//领票证编号
	FTextField		  bookNo;

	//票据名称类别
	FTreeAssistInput  billTypeTree;

	//用票单位
	FTreeAssistInput  ienTree;
	
	//领购日期
	FTimeChooser      apply_data;
	
	//备注
	FTextField        remark;
	
	//新领票证编号
	FTextField		  newbookNo;
	
	//新领购日期
	FTimeChooser      newapply_data;
	
	//模块id
	String            module_id;
	
	//保存、取消按钮
	FButton             btn_Save;
	FButton             btn_Cancel;

	private FPanel panel;

	public UI_BillReceiveBook_Edit(JFrame frame, UI_BillReceiveBook_Main parentView, XMLData controlStatus) {
		super(frame, " 领购证信息", true);
		this.parentView = parentView;
		this.controlStatus = controlStatus;

		try
		{
			initize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 初始化界面，和页面传递过来的参数相关
	 */
	public void initize()
	{
		try
		{
			//数据库操作bean
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveBook_Conf.xml");
			receivBookOp = (IBS_BillReceiveBook)beanfactory.getBean("UnTax.BillReceiveBook_Service");
			
			initByControlStatus(controlStatus);
			Dimension d = new Dimension(400,360);
			setSize(d);
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/2,
    		        	(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)/2);
    		// Runs after setup returns; a ControlException during setup is only printed there, so
    		// the dialog can still open.
    		setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}
	/**
	 * 保存和取消按钮的点击处理
	 *
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";

		// Only left-button clicks are handled; other mouse buttons fall through with no effect.
		if(e.getButton() == MouseEvent.BUTTON1)       //如果是按下了鼠标左键
		{
    		try{
    			Method m = e.getSource().getClass().getMethod("getId",null);
    			id = (String)m.invoke(e.getSource(),null);
    		}catch(Exception e1){
    			e1.printStackTrace();
    			return;
    		}

    		// 保存
    		if(id.equalsIgnoreCase("btn_save"))
    		{
	    		try
	    		{
	    			//保存按钮对数据插入和修改
	    			if(controlStatus.get("opstatus").equals("add"))//数据插入
	    	    	{
	    	    		XMLData bookData = getRecord();

	    	    		//数据进行校验
						if (check(bookData)) {
		                     //插入数据
		                     receivBookOp.saveReceiveBook(bookData);
		             		 new MessageBox("领购证保存成功！", 3, 1).show();

		                     this.dispose();
						}

	    	    	}
	    			//保存按钮对数据插入和修改
    	    		if(controlStatus.get("opstatus").equals("modify")){
	    				//取得界面记录
	    				XMLData bookData=getRecord();
	    				// Modify mode adds the record's chr_id from controlStatus so the update
	    				// can target the existing row.
	    				bookData.put("chr_id", (String)controlStatus.get("chr_id"));
	    				
	    				//数据进行校验
	    				if (check(bookData)) {
		                     //修改数据
		    	    		 receivBookOp.updateSaveBookData(bookData);
		                     new MessageBox("领购证修改成功！", 3, 1).show();
		                     this.dispose();
						}
    	    		}
	    		}
	    		catch (Exception e1)
	    		{
	    			new MessageBox(e1.getMessage(),1,1).show();
	    		}
	    	// 取消
    		}else if(id.equalsIgnoreCase("btn_cancel")){
    			try{
    				this.dispose();
    			}catch(Exception err){
    				new MessageBox(err.getMessage(),1,1).show();
    			}
    		}
		}
	}

	/**
	 * 获得显示的全部记录
	 *
	 */
	private XMLData getRecord() {
		// Builds the record under the keys that check reads: book_id, Book_No, billname_id, En_Id,
		// apply_date and remark.
		XMLData record = new XMLData();
		
		String book_id="";   //领票类别
		String bookNo="";    //领票证号
		String BILLNAME_ID="";//票据名称
		String ienId="";     //用票单位
		String apply_date="";//领票日期
		
		XMLData remarkData=this.book_id.getSelectedData();
		XMLData remarkData1=billTypeTree.getSelectedData();
		XMLData remarkData2=ienTree.getSelectedData();
		
		// Each tree contributes the chr_id of its selected item; with no selection the empty
		// string stays, and check then rejects it.
		if(null!=remarkData){
			book_id=(String)remarkData.get("chr_id");
		}
		
		if(null!=remarkData1){
			BILLNAME_ID=(String)remarkData1.get("chr_id");
		}
		
		if(null!=remarkData2){
			ienId=(String)remarkData2.get("chr_id");
		}
		
		bookNo=(String)this.bookNo.getValue();
		
		
		Object dateObject = apply_data.getValue();
		
		// The date defaults to an empty string when the chooser holds no value.
		if(null!=dateObject){
			apply_date = (String)apply_data.getValue();
		}
		
		
		String remark=(String)this.remark.getValue();
		
		record.put("book_id", book_id);
		record.put("Book_No", bookNo);
		record.put("billname_id", BILLNAME_ID);
		record.put("En_Id", ienId);
		record.put("apply_date", apply_date);
		record.put("remark", remark);
		
		return record;
	}

	/**
	 * Tests the fields in a fixed order (category, number, bill style, enterprise, date) and stops
	 * at the first empty one, showing its message and returning false; remark is never checked.
	 */
	boolean check(XMLData recode) throws Exception
	{
		if (recode.get("book_id").equals(""))
		{
			new MessageBox("对不起,领购证类别不能为空！", 2, 1).show();
			return false;
		}
		if (recode.get("Book_No").equals(""))
		{
			new MessageBox("对不起,领购证编号不能为空！", 2, 1).show();
			return false;
		}
		if (recode.get("billname_id").equals(""))
		{
			new MessageBox("对不起,票据样式不能为空！", 2, 1).show();
			return false;
		}
		if (recode.get("En_Id").equals(""))
		{
			new MessageBox("对不起,用票单位不能为空！", 2, 1).show();
			return false;
		}
		if (recode.get("apply_date").equals(""))
		{
			new MessageBox("对不起,领购时间不能为空！", 2, 1).show();
			return false;
		}
		
		
		return  true;
	}
	

	/**
	 * Both modes build the same panel from Untax_BillReceiveBook_Edit.xml; modify also fills the
	 * controls from the stored record.
	 */
	private void initByControlStatus(XMLData controlStatus) throws Exception {

  		try
		{
			// 判断可操作性
  			if ("add".equals(controlStatus.get("opstatus")))//如果是增加数据
  			{
  				uiFactory = new UIControlFactory("com/milatec/untax/billreceivebookmanage/xml/Untax_BillReceiveBook_Edit.xml");
  				
  				//初始化面板的控件
  				panel = (FPanel) uiFactory.createControlById("panel");
	    		book_id=(FTreeAssistInput)panel.getSubControl("book_id");
	    		bookNo=(FTextField)panel.getSubControl("bookno");
	    		billTypeTree=(FTreeAssistInput)panel.getSubControl("billtypetree");
	    		ienTree=(FTreeAssistInput)panel.getSubControl("ientree");
				// The enterprise tree is limited by the service's search condition, and only leaf
				// entries can be picked.
				ienTree.setSearchCondition(receivBookOp.getEnterpriseSql(false));

				ienTree.setOnlyLeafCanBeSelected(true);
	    		
	    		apply_data=(FTimeChooser)panel.getSubControl("apply_date");
	    		remark=(FTextField)panel.getSubControl("remark");
	    		
	    		//新领票证编号和领购日期
	    		newbookNo=(FTextField)panel.getSubControl("newbook_no");
	    		newapply_data=(FTimeChooser)panel.getSubControl("apply_date");
	    		// In add mode the control under apply_date starts at the current time from
	    		// DateTimeUtils.getNowStrTime.
	    		newapply_data.setValue(DateTimeUtils.getNowStrTime());
	    		
	    		//保存、取消按钮
	    		btn_Save=(FButton)panel.getSubControl("btn_save");
	    		btn_Cancel=(FButton)panel.getSubControl("btn_cancel");
	    		
	    		//添加监听事件
	    		List btn = UITools.getControlByType(panel, "button");
				for(int i=0;i<btn.size();i++){
					((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
				}

	    		getContentPane().add(panel);
  			}
  			//如果是修改领票单本
  			if("modify".equals(controlStatus.get("opstatus"))){
  				
  				uiFactory = new UIControlFactory("com/milatec/untax/billreceivebookmanage/xml/Untax_BillReceiveBook_Edit.xml");
  				panel = (FPanel) uiFactory.createControlById("panel");
	    		
	    		String chr_id = (String) this.controlStatus.get("chr_id");
	    		XMLData oldData=new XMLData();
	    		// Takes the first row returned for chr_id; an empty result makes get(0) throw, and
	    		// that exception is not a ControlException, so it leaves this method for initize's
	    		// catch.
	    		oldData=(XMLData)receivBookOp.getSingleData(chr_id).get(0);
	    		
	    		book_id=(FTreeAssistInput)panel.getSubControl("book_id");
	    		bookNo=(FTextField)panel.getSubControl("bookno");
	    		billTypeTree=(FTreeAssistInput)panel.getSubControl("billtypetree");
	    		ienTree=(FTreeAssistInput)panel.getSubControl("ientree");
				ienTree.setSearchCondition(receivBookOp.getEnterpriseSql(false));
				ienTree.setOnlyLeafCanBeSelected(true);

	    		apply_data=(FTimeChooser)panel.getSubControl("apply_date");
	    		this.remark=(FTextField)panel.getSubControl("remark");
	    		String remark=(String)oldData.get("remark");
	    		// The remark is copied only when the stored value is not null.
	    		if(remark!=null){
	    			this.remark.setValue(oldData.get("remark"));
	    		}
	    		
	    		((FPanel)(panel.getSubControl("panel01"))).setTitle("修改领购证");
	    		
	    		book_id.setValue((String)oldData.get("book_id"));
	    		bookNo.setValue((String)oldData.get("book_no"));
	    		ienTree.setValue((String)oldData.get("en_id"));
	    		billTypeTree.setValue((String)oldData.get("billname_id"));
	    		apply_data.setValue(oldData.get("apply_date"));
	    		
	    		String is_renew=(String)oldData.get("is_renew");
	    		// A record with is_renew equal to "1" has its category, bill type and enterprise
	    		// controls disabled; the other controls are left as the panel defines them.
	    		if(is_renew.equals("1")){
	    			book_id.setEnabled(false);
	    			billTypeTree.setEnabled(false);
	    			ienTree.setEnabled(false);
	    		}
	    		
	    		//保存、取消按钮
	    		btn_Save=(FButton)panel.getSubControl("btn_save");
	    		btn_Cancel=(FButton)panel.getSubControl("btn_cancel");
	    		
	    		getContentPane().add(panel);
	    		//添加监听事件
	    		List btn = UITools.getControlByType(panel, "button");
				// Every control of type button in the panel gets a mouse listener bound to this
				// dialog, and mouseClicked ignores ids other than btn_save and btn_cancel.
				for(int i=0;i<btn.size();i++){
					((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
				}
  			}
		}
		catch (ControlException e)
		{
			// Only ControlException is swallowed here, after its trace is printed; other
			// exceptions reach initize.
			e.printStackTrace();
		}
	}
}
