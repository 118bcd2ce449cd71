/*
 * Builds a modal dialog, laid out from an XML control file, that adds or edits one fee-collection
 * setting and saves it through the IBS_PoundageSet service bean. The constructor wires the
 * controls and, in "mod" mode, fills them from the first selected row of the owning main panel's
 * list. The public click and valueChanged methods take the button and baltype events; the
 * listeners attached are RefAdapter and RefValueChange objects built on this dialog. SaveDb
 * validates the inputs, builds an XMLData record, calls Add or Mod by save type, then makes the
 * main panel reload its current page and closes the dialog.
 */
package com.milatec.untax.basedata.poundageset.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FormatManager;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.poundageset.ibs.IBS_PoundageSet;
import com.milatec.untax.util.NoCode_AssistComboxModel;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.StringUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_PoundageSet_Edit extends JDialog {
    private static final long serialVersionUID = 1L;

    private FPanel panel;
    /**
     * Only "add" and "mod" get a title; SaveDb treats any value other than "add" (ignoring case)
     * as a modify. A null value throws at the first equals and lands in the outer catch.
     */
    private String sSaveType; //编辑方式:add--添加, mod--修改
    private UI_PoundageSet_Main par_Main;
    /**
     * Stays null in add mode and is still put into the saved record; in mod mode it holds the
     * selected row's chr_id, which identifies the row Mod updates.
     */
    private String chr_id = null;
    /**
     * 以下控件用于数据查询或更新
     */
    private FTreeAssistInput banktype;
    protected FAssistComboBox paytype;
    public FComboBox baltype;
    private FDecimalField balnormal;
    private FLabel buck;
    private FTextArea remark;
    /**
    * 本类构造函数:初始化控件
    * */
    public UI_PoundageSet_Edit(FModulePanel bgMain, String saveType){
        super(Global.mainFrame, "代收手续费设置编辑", true);
        // Every setup step shares one try, and setVisible is its last step. Any failure (wrong
        // panel type, no selected row, bad control id) is printed to the console and shown in a
        // message box, and the dialog is never shown.
        try{
            //获得代收手续费设置编辑Panel的Xml配置
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/poundageset/xml/PoundageSet_Edit.xml");
            panel = (FPanel)factory.createControlById("panel_main");

            // The caller must pass the UI_PoundageSet_Main instance; its lTable, pageIndex and
            // pageRows are read here and in SaveDb.
            par_Main = (UI_PoundageSet_Main)bgMain;
            sSaveType = saveType;

            if(sSaveType.equals("add")){
                FLabel lbl_Title= (FLabel)panel.getSubControl("poundagetitle");
                lbl_Title.setTitle("代收手续费设置添加");
            }else if(sSaveType.equals("mod")){
                FLabel lbl_Title= (FLabel)panel.getSubControl("poundagetitle");
                lbl_Title.setTitle("代收手续费设置修改");
            }

            banktype = (FTreeAssistInput)panel.getSubControl("banktype");
            banktype.setIsSetValueByExistingData(false);

            paytype = (FAssistComboBox)panel.getSubControl("paytype");
            // The pay method list comes from the UNTAX_PAYMODE reference model with its chr_name
            // and is_cash fields.
            paytype.setRefModel(new NoCode_AssistComboxModel("UNTAX_PAYMODE", StringUtil.split("chr_name,is_cash")));
            //  设置初始值为下拉数据的第一项
            try {
            // Preselects the first row's chr_id. If the model has no rows, the get(0) exception is
            // swallowed and paytype stays empty; since the combo is then disabled, SaveDb will
            // stop at the pay method check.
            paytype.setValue(((XMLData) ((NoCode_AssistComboxModel) paytype.
                                         getRefModel()).getData().get(0)).get("chr_id"));
            }
            catch (Exception ex) {
            }
            //将下拉框设为禁用状态
            paytype.setEnabled(false);

            baltype = (FComboBox)panel.getSubControl("baltype");

            balnormal = (FDecimalField)panel.getSubControl("balnormal");

            buck = (FLabel)panel.getSubControl("buck");

            remark = (FTextArea)panel.getSubControl("remark");
            //赋修改时需要的值
            if(sSaveType.equals("mod")){
                // Only the first selected row is loaded, even when several are selected.
                XMLData xmlDb = (XMLData)par_Main.lTable.getSelectedData().get(0);

                chr_id = xmlDb.get("chr_id").toString();
                banktype.setValue(xmlDb.get("banktype"));

                baltype.setValue(xmlDb.get("baltype"));
                // A per-mille value is stored as a fraction, so it is scaled back for display:
                // stored 0.002 becomes ChangeData("0.002", 1), about 2, on screen.
                if(baltype.getValue().toString().equals("1")){
                    balnormal.setValue(ChangeData(xmlDb.get("balnormal").toString(),1));
                }else{
                    balnormal.setValue(xmlDb.get("balnormal"));
                }

                // The unit label follows the loaded baltype: "0" is a fixed amount in yuan, any
                // other value is per-mille.
                if(baltype.getValue().equals("0")){
                    buck.setTitle(" 元");
                }else{
                    buck.setTitle(" ‰");
                }

                remark.setValue(xmlDb.get("remark"));
            }

            getContentPane().add(panel);

            //为界面按钮添加监听
            List list = UITools.getControlByType(this, "button");
            // Every control of type "button" in the dialog gets a RefAdapter on this dialog; each
            // index and control is also printed to the console.
            for (int i = 0; list != null && i < list.size(); i++) {
                System.out.println(i + ":" + list.get(i).toString());
                ( (FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            baltype.addValueChangeListener(new RefValueChange(this));

            //设置界面大小
            Dimension d = new Dimension(450,320);
            setSize(d);
            // Centers the 450x320 dialog: on a 1920x1080 screen its top-left corner lands at (735,
            // 380).
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                        (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            balnormal.setFormat(FormatManager.getDecimalNumberFormat());
            balnormal.getEditor().addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent fe) {
                    System.out.println("+");
                }
                public void focusLost(FocusEvent fe) {
                    // Writing the value back on focus loss re-applies it through the decimal
                    // format set just above.
                    balnormal.setValue(balnormal.getValue());
                }
            }
            );
            // On a modal dialog this call blocks until dispose, so the constructor returns only
            // after the dialog closes.
            setVisible(true);
        }catch(Exception err){
            System.out.println("代收手续费设置:" + err.toString());
            new MessageBox("代收手续费设置:" + err.toString(), 1, 1).show();
        }
    }
   /**
   * 界面大按钮触发事件
   * */
    public void click(ActionEvent e){
        String id = "";
        try {
            // The source's id is read through a public no-argument getId found by reflection; a
            // source without one is logged and the click ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //保存
        if (id.equalsIgnoreCase("btn_save")) {
            SaveDb();
        }
        //取消
        if (id.equalsIgnoreCase("btn_cancel")) {
            //关闭窗口
            try{
                dispose();
            }catch(Exception err){
                new MessageBox(err.getMessage(), 1 ,1).show() ;
            }
        }
    }
    /**
    * 界面控件触发事件
    * */
    public void valueChanged(ValueChangeEvent e) {
        // Only the field title changes between yuan ("0") and per-mille (anything else); the
        // number already entered is not converted.
        if (baltype.getValue().equals("0")) {
            balnormal.setTitle("结算标准(元):     ");
        }
        else {
            balnormal.setTitle("结算标准(‰):     ");
        }
    }
    /**
    * 数据库保存
    * */
    private void SaveDb() {
        XMLData PoundageSetData = new XMLData();
        try {
            // The Spring bean factory and service bean are looked up again on every save.
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/poundageset/conf/PoundageSet_Conf.xml");
            IBS_PoundageSet beanPoundageSet = (IBS_PoundageSet)factory.getBean("UnTax.PoundageSet_Service");

            // Checks run in order: bank type, settlement standard, pay method. A value counts as
            // missing when it is null or its string form is empty; the first missing one shows a
            // warning and returns, leaving the dialog open and nothing saved.
            if ( banktype.getValue() == null ||
                banktype.getValue().toString().equals("")) {
                new MessageBox("请选择银行类别！", 2 , 1).show();
                return;
            }
            if (balnormal.getValue() == null  ||
                balnormal.getValue().toString().equals("")) {
                new MessageBox("请设置结算标准！", 2, 1).show();
                return;
            }
            if (paytype.getValue() == null ||
                paytype.getValue().toString().equals("")) {
                new MessageBox("请选择缴款方式！", 2, 1).show();
                return;
            }
            PoundageSetData.put("chr_id", chr_id);
            PoundageSetData.put("banktype", banktype.getValue().toString());
            PoundageSetData.put("paytype", paytype.getValue().toString());
            PoundageSetData.put("baltype", baltype.getValue().toString());
            //按千分比结算时，以小数形式存入数据库

            if(baltype.getValue().toString().equals("1")){
                PoundageSetData.put("balnormal", ChangeData(balnormal.getValue().toString(),0));
            }else{
                PoundageSetData.put("balnormal", balnormal.getValue().toString());
            }

            // A null remark value makes toString throw, which the catch below reports in a message
            // box without saving.
            PoundageSetData.put("remark", remark.getValue().toString());

            if(sSaveType.equalsIgnoreCase("add")){
                beanPoundageSet.Add(PoundageSetData);
                new MessageBox("该代收手续费设置添加成功！",3,1).show();
            }else{
                beanPoundageSet.Mod(PoundageSetData);
                new MessageBox("该代收手续费设置修改成功！",3,1).show();
            }
            // Reached only after Add or Mod returns; the main panel reloads the page it shows with
            // the same page size. A service exception skips this, keeping the dialog open with the
            // error shown.
            par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
            dispose();
        } catch (Exception err) {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }
  /**
   * 根据参数转换 千分比数据
   * @param sBal String double
   * @param flag int 0：表示计算格式为数据库中存储格式；1：表示计算格式为页面显示格式
   * @return String
   */
  public String ChangeData(String sBal,int flag){
      // Flag 0 multiplies by 0.001 (screen per-mille to stored fraction), flag 1 divides by 0.001
      // (back); any other flag returns "". A non-numeric sBal throws NumberFormatException, and
      // the result is a double's text, carrying double rounding.
      String sBalNormal = "";
      if(flag==0){
          double dbTmp = Double.parseDouble(sBal)*(0.001);
          sBalNormal = String.valueOf(dbTmp);
      }else if(flag==1){
          double dbTmp = Double.parseDouble(sBal)/(0.001);
          sBalNormal = String.valueOf(dbTmp);
      }
      return sBalNormal;
  }
}
