/*
 * Lets the user pick an .xls file, loads the data rows of its first sheet into a table as records
 * keyed by 34 field names, and submits them to the collect-gather service. jbInit builds the
 * layout from an XML definition, gets the service bean from a Spring bean factory, embeds the list
 * panel and attaches a RefAdapter for this dialog to each button; click acts on the source
 * control's id. select_file runs doPutinTest, which fills mTable and remembers the file's name and
 * folder. btn_input starts a thread named "save", whose run calls dataVerify. When the service
 * returns rejected records, dataVerify writes them to an error workbook beside the source file;
 * otherwise it empties the table and refreshes the parent window.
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
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.BeanFactory;

/**
 * Runnable so that the import started from click runs on its own thread, with this dialog as the
 * task.
 */
public class UI_InPutExcelInfo_Edit extends JDialog implements Runnable{

	 private static final long serialVersionUID = 1L;
	 private IBS_CollectGather beanCollectGather;//业务bean
	 private FCard accountCard; // 卡片控件
	 private FListPanel mTable;// 表格
	 /**
	  * Set by doPutinTest; dataVerify builds the error file name from it, so it holds a usable
	  * value only after a file has been chosen.
	  */
	 private String fileName = "";  //读取到exlce文件名
     /**
      * Folder of the chosen file, set by doPutinTest; the error workbook is written there.
      */
     private String outfilePath = "";  //Excel路径
     /**
      * Parent main window: its flowstatus is copied at construction, and its refreshDb is called
      * after a fully accepted import.
      */
     private UI_CollectGather_Main praMain;

     private String flowstatus = "";

	 public UI_InPutExcelInfo_Edit(UI_CollectGather_Main main) {
	        // Modal and owned by the main frame, so the setVisible(true) at the end of jbInit
	        // blocks this constructor until the dialog is disposed.
	        super(Global.mainFrame, "单位数据导入", true);
	        try {
	        	praMain=main;
	        	// A null parent throws NullPointerException here. The catch prints it, and jbInit
	        	// never runs, so no dialog appears.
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
	            // The table's columns come from the "collection_data" view in the "collectgather"
	            // configuration.
	            mTable.create(ConfigUtil.getStrViewObject("collectgather", "collection_data"));
	            mTable.setId("mainTable");
	            FPanel mtable = (FPanel)panel.getSubControl("lTable");
	            mtable.addControl(mTable);
	            mTable.setVisible(true);
	            mTable.setTableRowVisible(true);

	            // Fixed 980x600 size, centred on the screen by setLocationRelativeTo(null).
	            Dimension d = new Dimension(980, 600);
	            this.setSize(d);
	            this.setLocationRelativeTo(null);

	           // Each button gets its own RefAdapter on this dialog; a null list wires nothing.
	           List list =  UITools.getControlByType(this, "button");
	            for(int i = 0;list!= null && i < list.size(); i++)
	            {

	              System.out.println(i + ":" + list.get(i).toString());
	              ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
	            }



	            // Modal, so this call returns only once the dialog is closed.
	            this.setVisible(true);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    //添加监听方法
	    public void click(ActionEvent e){
	    	String id = "";
	        try {
	            // Looks up the no-argument getId on the event source. If that fails, the message
	            // is logged and the click is ignored.
	            Method m = e.getSource().getClass().getMethod("getId",null);
	            id = (String) m.invoke(e.getSource(), null);
	        } catch (Exception ex) {
	            LogClient.error(ex.getMessage());
	            return;
	        }
	        //导入操作
	        if(id.equalsIgnoreCase("btn_input")){
	        	ProgressFrame pf = null;
	             try {
	            	   // The name "save" must match the check in run. The import then runs off the
	            	   // event thread.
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
	        		// Disposing ends the blocking setVisible call made in jbInit.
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
	   * Returns quietly when DataCheck fails, because DataCheck has already warned the user.
	   * Otherwise it sends every table record to the service in one call. Exceptions propagate to
	   * run, which reports them.
	   */
	  private void dataVerify()throws Exception
	  {
		  //检验数据是否合法
		  if(!DataCheck())
	      {
	        return ;
	      }
		  XMLData data = new XMLData();
		  List lstReceiveData=mTable.getData();
		  WritableWorkbook workbook=null;
		  // A non-empty result holds one XMLData per rejected record, read below through "billno"
		  // and "errinfo". A null or empty result means every record was accepted.
		  List returndata=beanCollectGather.doInPutFineData(lstReceiveData);
		  if(returndata!=null && returndata.size()>0){
			   // On the error path the table keeps its rows and only its cell attributes are
			   // cleared; it is not emptied and the parent is not refreshed.
			   mTable.clearCellAttribute();
			   // 错误信息写入源文件所在目录下的“<文件名>err.xls”
			   String fileAdjust = "\\" + fileName.substring(0, fileName.length() - 4) + "err";
			   String	fileXLS = fileAdjust + ".xls";
			   workbook = Workbook.createWorkbook
                 (new File(outfilePath + fileXLS));
              WritableSheet sheetout = workbook.createSheet("EXCEL导入失败原因",0);
			   // The header row 0 puts the bill number title in column 1 and the reason title in
			   // column 2; column 0 stays empty.
			   Label label1 = new Label(1, 0, "票据号码");
                 sheetout.addCell(label1);
                 Label label2 = new Label(2, 0, "导入失败原因");
                 sheetout.addCell(label2);
			   // Rejected record i goes to row i+1, below the header, so 2 rejects fill rows 1 and
			   // 2.
			   for(int i=0;i<returndata.size();i++){
				   XMLData xmlTemp=(XMLData)returndata.get(i);
				   // Calling toString means a reject lacking billno or errinfo throws
				   // NullPointerException, which run reports.
				   Label labelbiino=new Label(1,i+1,xmlTemp.get("billno").toString());
				   sheetout.addCell(labelbiino);
				   Label labelien=new Label(2,i+1,xmlTemp.get("errinfo").toString());
				   sheetout.addCell(labelien);
			   }
			   // write() outputs the added cells to the file, after which close() finishes it.
			   workbook.write();
			   workbook.close();

			    (new MessageBox("数据有错误，请将错误数据重新导入！", 3,
	                  1)).show();
		  }else{
			  (new MessageBox("已成功将所选择的文件导入！", 3,
	                  1)).show();
	          // Only a fully accepted import empties the table and refreshes the parent.
	          mTable.removeData();
	          praMain.refreshDb();
		  }
	  }

	  /**
	   * Shows a warning and returns false when the table data is null or has size 0; otherwise it
	   * returns true.
	   */
	  public boolean DataCheck()throws Exception
		{
		  if(mTable.getData()==null ||mTable.getData().size()==0)
		  {
			  (new MessageBox("请选择要导入的文件！", 2,
		                1)).show();
		    return false;
		  }
		  return true;
		}

	  public void doPutinTest() {
	        List lstReceiveData = new ArrayList();
	        // The chooser opens in the JVM's working directory.
	        JFileChooser jFileChooser = new JFileChooser(System.getProperty("user.dir"));
	        XMLData rowdata = new XMLData();

	        Workbook book =null;
	        WritableWorkbook workbook=null;
	        try {
	            jFileChooser.setFileFilter
	                    (new FileFilter()
	                     {
	                      public boolean accept(File f){
	                          String filename = f.getName().toLowerCase();
	                          // Accepts names ending in .xls in any case, plus directories for
	                          // browsing.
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
	            // A cancelled chooser leaves importFile null, so nothing changes.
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
	                String[] columname={
	        				"SET_YEAR",
	        				"CHR_ID",
	        				"RG_CODE",
	        				"BILL_NO",
	        				"VERIFY_BILL_NO",
	        				"VERIFY_NO",
	        				"EN_ID",
	        				"PM_ID",
	        				"CHEQUE_NO",
	        				"MAKEDATE",
	        				"PAYERID",
	        				"PAYER",
	        				"PAYERACCOUNT",
	        				"PAYERBANK",
	        				"RECEIVERID",
	        				"RECEIVER",
	        				"RECEIVERACCOUNT",
	        				"RECEIVERBANK",
	        				"ISCONSIGN",
	        				"RECEIVETYPE",
	        				"INPUTERNAME",
	        				"PAYDATE",
	        				"REMARK",
	        				"FLOW_BILL_NO",
	        				"BILLTYPE_ID",
	        				"CONSIGN_EN_ID",
	        				"BANK_INDATE",
	        				"BANK_ACCDATE",
	        				"BANK_CHILDCODE",
	        				"IS_OTHERPLACE",
	        				"IS_HANDWORK",
	        				"REQ_BILLTYPE_ID",
	        				"REQ_BILL_NO",
	        				"CONSIGNEE_EN_ID"
	                };
	                // Row 0 is the header. Data rows start at 1, so a sheet of 5 rows yields 4
	                // records with rowno 1 to 4.
	                for (int i = 1; i < rows; i++) {
	                    // Column j is stored under columname[j]: the fourth cell (j=3) goes to
	                    // BILL_NO. A row with more than 34 cells throws
	                    // ArrayIndexOutOfBoundsException, which the catch reports, and the table
	                    // is left unchanged.
	                    int m_PerRowLength = sheet.getRow(i).length;
	                    Cell cell;
	                    for (int j = 0; j < m_PerRowLength; j++) {
	                   	cell = sheet.getCell(j, i);
	                        if ((cell.getType() == CellType.NUMBER) ||
	                            (cell.getType() == CellType.NUMBER_FORMULA)) {
	                            // Numeric cells are stored as String.valueOf of a double, so 2023
	                            // becomes "2023.0".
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
	                            // Other cell types keep their displayed text, trimmed.
	                            rowdata.put(columname[j],
	                                        cell.getContents().trim());
	                        }
	                    }
	                    // rowno keeps the sheet row index; WRONG_INFO starts empty.
	                    rowdata.put("rowno", new Integer(i));
	                    rowdata.put("WRONG_INFO","");
	                    // The single rowdata is reused. Its clone is stored, and clearing it keeps
	                    // one row's keys from carrying into the next.
	                    lstReceiveData.add(rowdata.clone());
	                    rowdata.clear();
	                }
	                // The table is replaced only after all rows have parsed.
	                mTable.setData(lstReceiveData);
	            }
         } catch (Exception e) {
              e.printStackTrace();
              (new MessageBox(e.getMessage(), 1,
                              1)).show();
          } finally {
              // Closes the source workbook on success or failure, ignoring errors from close.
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
	 * Does its work only on the thread named "save".
	 */
	public void run() {
		ProgressFrame pf = null;
        try {
        	if(Thread.currentThread().getName().equalsIgnoreCase("save")){
        		 // The dialog is disabled and a progress frame and wait cursor are shown while
        		 // dataVerify runs; all three are undone on normal return and in the catch.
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
            // Failures from dataVerify, including those from the service and from writing the
            // error file, are printed and shown in a message box.
            e.printStackTrace();
            (new MessageBox(e.getMessage(), 1,
                            1)).show();
            pf.dispose();
            this.setEnabled(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
	}



}
