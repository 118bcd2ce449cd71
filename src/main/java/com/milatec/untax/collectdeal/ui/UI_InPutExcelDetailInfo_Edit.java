/*
 * Lets the user pick an .xls file, loads the data rows of its first sheet into a table as records
 * keyed by field name, and sends those records to the collect-gather service as detail data.
 * jbInit builds the layout from an XML definition, gets the service bean from a Spring bean
 * factory, embeds the list panel and attaches a RefAdapter for this dialog to each button; click
 * then acts on the source control's id. select_file runs doPutinTest, which fills mTable.
 * btn_input starts a thread named "save", and run, keyed on that name, calls dataVerify to submit
 * mTable's rows and refresh the parent window. The table's data is what carries rows from parsing
 * to submission.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.BeanFactory;

/**
 * Runnable so that the import started from click runs on a separate thread, with this dialog as
 * that thread's task.
 */
public class UI_InPutExcelDetailInfo_Edit extends JDialog implements Runnable{

	 private static final long serialVersionUID = 1L;
	 private IBS_CollectGather beanCollectGather;//业务bean
	 private FCard accountCard; // 卡片控件
	 private FListPanel mTable;// 表格
	 private String fileName = "";  //读取到exlce文件名
     private String outfilePath = "";  //Excel路径
     /**
      * Parent main window: its flowstatus is copied at construction, and its refreshDb is called
      * after a successful import.
      */
     private UI_CollectGather_Main praMain;

     private String flowstatus = "";

	 public UI_InPutExcelDetailInfo_Edit(UI_CollectGather_Main main) {
	        // The dialog is modal and owned by the application's main frame, so the
	        // setVisible(true) at the end of jbInit blocks this constructor until the dialog is
	        // disposed.
	        super(Global.mainFrame, "单位数据导入", true);
	        try {
	        	praMain=main;
	        	// praMain must be non-null. A null parent throws NullPointerException here, the
	        	// catch below prints it, and jbInit never runs, so no dialog appears.
	        	flowstatus=praMain.flowstatus;
	            jbInit();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    public void jbInit() throws Exception {
	        try {
	        	/*******************加载公共控件*********************/
	            UIControlFactory factory = new UIControlFactory("com/milatec/untax/collectdeal/xml/UI_InPutExcelInfo_Edit.xml");
	            FPanel panel = (FPanel) factory.createControlById("panel_main");
	            getContentPane().add(panel);
	            //获取ibs对象
	            BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
	            beanCollectGather = (IBS_CollectGather) beanfactory.getBean("UnTax.CollectGather_Service");
	            mTable=new FListPanel();
	            // The table's columns come from the "collectiondetail_data" view in the
	            // "collectgather" configuration; doPutinTest fills it with records keyed by the
	            // names in its columname array.
	            mTable.create(ConfigUtil.getStrViewObject("collectgather", "collectiondetail_data"));
	            mTable.setId("mainTable");
	            FPanel mtable = (FPanel)panel.getSubControl("lTable");
	            mtable.addControl(mTable);
	            mTable.setVisible(true);
	            mTable.setTableRowVisible(true);

	            // Fixed 980x600 size; setLocationRelativeTo(null) centres the dialog on the
	            // screen.
	            Dimension d = new Dimension(980, 600);
	            this.setSize(d);
	            this.setLocationRelativeTo(null);

	           // Every button in the dialog gets its own RefAdapter on this dialog; the null check
	           // means a layout without buttons simply wires nothing.
	           List list =  UITools.getControlByType(this, "button");
	            for(int i = 0;list!= null && i < list.size(); i++)
	            {

	              System.out.println(i + ":" + list.get(i).toString());
	              ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
	            }
	            // Because the dialog is modal, this call does not return until the dialog is
	            // closed, so all wiring has to happen before it.
	            this.setVisible(true);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    //添加监听方法
	    public void click(ActionEvent e){
	    	String id = "";
	        try {
	            // getMethod with a null parameter list finds the no-argument getId. A source
	            // without it throws, the message is logged and the event is ignored.
	            Method m = e.getSource().getClass().getMethod("getId",null);
	            id = (String) m.invoke(e.getSource(), null);
	        } catch (Exception ex) {
	            LogClient.error(ex.getMessage());
	            return;
	        }
	        if(id.equalsIgnoreCase("btn_input")){
	        	 ProgressFrame pf = null;
	             try {
	            	 			// run checks for the thread name "save", so the two strings must
	            	 			// stay equal. Doing the import on this thread leaves the event
	            	 			// thread free while the service call runs.
	            	 			Thread save = new Thread(this, "save");
	                            save.start();
	                        } catch (Exception err) {
	                            err.printStackTrace();
	                            (new MessageBox(err.getMessage(), 1,
	                                            1)).show();
	                            pf.dispose();
	                            this.setEnabled(true);
	                            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	                        }

	       }else if(id.equalsIgnoreCase("btn_cancel")){
	        	try {
	        		// Disposing the modal dialog ends the blocking setVisible call made in jbInit.
	        		this.dispose();
	            } catch (Exception err) {
	                (new MessageBox(err.getMessage(), 1,
	                                1)).show();
	            }
	       }
	        else if(id.equalsIgnoreCase("select_file")){
	        	doPutinTest();
		    }

	    }

	  /**
	   * Submits the whole table in one service call. If DataCheck fails it returns quietly, since
	   * DataCheck has already shown the warning. Service exceptions propagate to run, which
	   * reports them. Only after the call returns are the success message shown, the table emptied
	   * and the parent refreshed.
	   */
	  private void dataVerify()throws Exception
	  {

		  if(!DataCheck())
		  {
			  return;
		  }
		  List lstReceiveData=mTable.getData();
		  beanCollectGather.doInPutFineDetailData(lstReceiveData);
          (new MessageBox("已成功将所选择的文件导入！", 3,
                  1)).show();
          mTable.removeData();
          praMain.refreshDb();
	  }

	  /**
	   * Shows a warning and returns false when the table holds no records, whether its data is
	   * null or an empty list; otherwise it returns true.
	   */
	  public boolean DataCheck()throws Exception
		{
		  if(mTable.getData()==null ||mTable.getData().isEmpty())
		  {
			  (new MessageBox("请选择要导入的文件！", 2,
		                1)).show();
		    return false;
		  }
		  return true;
		}

	  public void doPutinTest() {
	        List lstReceiveData = new ArrayList();
	        // The chooser opens in the JVM's working directory, taken from user.dir.
	        JFileChooser jFileChooser = new JFileChooser(System.getProperty("user.dir"));
	        XMLData rowdata = new XMLData();
	        Workbook book = null;
	        WritableWorkbook workbook = null;
	        try {
	            jFileChooser.setFileFilter
	                    (new FileFilter()
	                     {
	                      public boolean accept(File f){
	                          String filename = f.getName().toLowerCase();
	                          // Accepts names ending in .xls in any letter case, plus directories
	                          // so the user can browse into folders.
	                          return (filename.endsWith(".xls") || f.isDirectory());
	                      }
	                      //设置后缀名
	                      public String getDescription(){
	                          return "EXCEL文件(.xls)";

	                      }
	                  }
	                    );
	            int isReturn = jFileChooser.showOpenDialog(this);
	            File importFile = null;
	            if (isReturn == JFileChooser.APPROVE_OPTION) {
	                importFile = jFileChooser.getSelectedFile();
	            }
	            // Cancelling or closing the chooser leaves importFile null, so the table keeps
	            // whatever it held before.
	            if (importFile != null) {
	                mTable.clearCellAttribute();
	                String filePath = "";
	                filePath = jFileChooser.getSelectedFile().getPath();
	                fileName=  jFileChooser.getSelectedFile().getName();
	                outfilePath= jFileChooser.getSelectedFile().getParent();
	                book = Workbook.getWorkbook(new File(filePath));
	                // Only the first sheet is read.
	                Sheet sheet = book.getSheet(0);
	                // 获得行数
	                int rows = sheet.getRows();
	                //各列对应的字段名，第一行为表头
	                String[] columname={"CHR_ID","MAIN_ID","INCITEMID","MEASURE","CHARGENUM","CHARGESTANDARD","CHARGEMONEY","UNITITEM_ID","ITEM_CHKCODE"};

	                // Row 0 is the header and is skipped. A sheet of 4 rows yields 3 records, with
	                // rowno 1, 2 and 3.
	                for (int i = 1; i < rows; i++) {
	                    // The cell count is taken per row, and column j maps to columname[j]. A
	                    // row with more than 9 cells throws ArrayIndexOutOfBoundsException; the
	                    // catch below reports it and the table is not updated.
	                    int m_PerRowLength = sheet.getRow(i).length;
	                    Cell cell;
	                    for (int j = 0; j < m_PerRowLength; j++) {
	                  	cell = sheet.getCell(j, i);
	                      if ((cell.getType() == CellType.NUMBER) ||
	                          (cell.getType() == CellType.NUMBER_FORMULA)) {
	                          // Numbers are stored as String.valueOf of a double, so a cell
	                          // holding 12 becomes "12.0".
	                          double d_Value = ((NumberCell) cell).getValue();
	                          rowdata.put(columname[j],
	                                      String.valueOf(d_Value));
	                      } else if ((cell.getType() == CellType.DATE) ||
	                                 (cell.getType() == CellType.DATE_FORMULA)) {
	                          Date d_Value = ((DateCell) cell).getDate();
	                          rowdata.put(columname[j],
	                                      DateTimeUtils.DateToString(d_Value,
	                                      DateTimeUtils.JAVA_DATE_FORMATTER));
	                      } else {
	                          // Text and any other cell type keep their displayed contents, with
	                          // surrounding spaces trimmed.
	                          rowdata.put(columname[j],
	                                      cell.getContents().trim());
	                      }
	                  }
	                  // rowno records the sheet row index of the record, and WRONG_INFO starts
	                  // empty.
	                  rowdata.put("rowno", new Integer(i));
	                  rowdata.put("WRONG_INFO","");
	                  // One rowdata object serves every row. rowdata.clone() is what the list
	                  // stores, and clearing afterwards means the next row starts with none of
	                  // this row's keys.
	                  lstReceiveData.add(rowdata.clone());
	                  rowdata.clear();
	              }
	                // The table is replaced only after every row has parsed. An exception partway
	                // leaves the earlier table contents in place.
	                mTable.setData(lstReceiveData);
	          }
         } catch (Exception e) {
              e.printStackTrace();
              (new MessageBox(e.getMessage(), 1,
                              1)).show();
          } finally {
              // The source workbook is closed whether parsing succeeded or failed; errors from
              // close are ignored.
              if (book != null) {
                  try {
                      book.close();
                  } catch (Exception e) {
                      ;
                  }
              }
              if (workbook != null) {
                  try {
                      workbook.close();
                  } catch (Exception e) {
                      ;
                  }
              }
          }
      }


    public void AfterClickUnitDefault() {

   }



	/**
	 * Acts only on the thread named "save"; on any other thread run does nothing.
	 */
	public void run() {
		ProgressFrame pf = null;
        try {
        	if(Thread.currentThread().getName().equalsIgnoreCase("save"))
        	{
        		 	// While dataVerify runs, the dialog is disabled and a progress frame and wait
        		 	// cursor are shown. All three are undone afterwards, both on normal return and
        		 	// in the catch.
        		 	this.setEnabled(false);
	                pf = new ProgressFrame(this,
	                                       "正在导入数据，请稍候......", false);
	                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	                dataVerify();
	                pf.dispose();
	                this.setEnabled(true);
	                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        	}
        } catch (Exception e) {
            // Any failure from dataVerify, including a service exception, is printed and shown to
            // the user in a message box.
            e.printStackTrace();
            (new MessageBox(e.getMessage(), 1,
                            1)).show();
            pf.dispose();
            this.setEnabled(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
	}



}
