/*
 * Modal dialog that adds or modifies one printing-house record on behalf of the
 * UI_BillPrintery_Main panel passed in. The constructor builds the form from an XML layout,
 * pre-fills it from the panel's first selected list row in "Mod" mode, attaches a RefAdapter to
 * every button, then shows itself. click dispatches by control id: btn_save runs SaveDb and
 * btn_cancel closes the dialog. SaveDb validates the code and name, writes through the
 * IBS_BillPrintery service bean, then reloads the parent list and closes. GUID and sSaveType carry
 * the mode from the constructor to SaveDb.
 */
package com.milatec.untax.billbaseinfo.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrintery;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrintery_Edit  extends JDialog   {
    private FPanel panel;
    /**
     * Holds the saveType argument. The constructor compares it case-sensitively with "Add" and
     * "Mod", but SaveDb calls Add only for "Add" in any case and Mod for every other value.
     */
    private String sSaveType;
    private UI_BillPrintery_Main par_Main;
    /**
     * Stays null in Add mode. In Mod mode it holds the selected row's chr_id, which SaveDb passes
     * to both existence checks and writes back as chr_id.
     */
    private String GUID=null;

    private FTextField ftxt_Code;
    private FTextField ftxt_Name;
    private FTextField ftxt_LinkMan;
    private FTextField ftxt_LinkTel;
    private FTextField ftxt_Corporation;
    private FTextField ftxt_CorporationTel;
    private FTextField ftxt_Postcode;
    private FTextField ftxt_Address;
    private FTextArea fta_Remark;

    /**
     * bgMain must be a UI_BillPrintery_Main. A failed cast, a missing layout control or a missing
     * selection is caught below, printed, and the dialog is never shown.
     */
    public UI_BillPrintery_Edit(FModulePanel bgMain ,String urlType, String saveType) {
        super(Global.mainFrame, "印刷厂维护", true);
        try
        {
            UIControlFactory factory = new UIControlFactory(urlType);
            panel= (FPanel) factory.createControlById("panel_main");
            sSaveType=saveType;
            if (sSaveType.equals("Add"))
            {
                FLabel lbl_Title =(FLabel)panel.getSubControl("billtitle");
                lbl_Title.setTitle("印刷厂添加");
            }
            else if (sSaveType.equals("Mod"))
            {
                FLabel lbl_Title =(FLabel)panel.getSubControl("billtitle");
                lbl_Title.setTitle("印刷厂修改");
            }
            par_Main = (UI_BillPrintery_Main)bgMain;

            ftxt_Code=(FTextField)panel.getSubControl("chr_code");
            ftxt_Name=(FTextField)panel.getSubControl("chr_name");
            ftxt_LinkMan=(FTextField)panel.getSubControl("linkman");
            ftxt_LinkTel=(FTextField)panel.getSubControl("linktel");
            ftxt_Corporation=(FTextField)panel.getSubControl("corporation");
            ftxt_CorporationTel=(FTextField)panel.getSubControl("corporationtel");
            ftxt_Postcode=(FTextField)panel.getSubControl("postcode");
            ftxt_Address=(FTextField)panel.getSubControl("address");
            fta_Remark=(FTextArea)panel.getSubControl("remark");

            // Mod mode needs at least one selected row in the parent's lTable; only the first one
            // is used. A row without chr_id fails on toString and ends construction in the catch.
            if(sSaveType.equals("Mod")){
                XMLData xmlDb = (XMLData) par_Main.lTable.getSelectedData().get(0);
                GUID=xmlDb.get("chr_id").toString();
                ftxt_Code.setValue(xmlDb.get("chr_code"));
                ftxt_Name.setValue(xmlDb.get("chr_name"));
                ftxt_LinkMan.setValue(xmlDb.get("linkman"));
                ftxt_LinkTel.setValue(xmlDb.get("linktel"));
                ftxt_Corporation.setValue(xmlDb.get("corporation"));
                ftxt_CorporationTel.setValue(xmlDb.get("corporationtel"));
                ftxt_Postcode.setValue(xmlDb.get("postcode"));
                ftxt_Address.setValue(xmlDb.get("address"));
                fta_Remark.setValue(xmlDb.get("remark"));
            }
            getContentPane().add(panel);

            List list =null;
            list = UITools.getControlByType(this,"button");
            // A null result from getControlByType counts as zero buttons, so the dialog still
            // opens but nothing reacts to clicks.
            for(int i=0;i<(list==null?0:list.size());i++)
            {
                System.out.println(i + ":" + list.get(i).toString());
                ((FButton)list.get(i)).addActionListener(new RefAdapter(this));
            }
            Dimension d = new Dimension(650, 350);
            this.setSize(d);
            // Centres the dialog on the screen; on a 1920x1080 screen the corner lands at
            // ((1920-650)/2, (1080-350)/2) = (635, 365).
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height -d.height)/2);
            // Because the dialog was created modal, this call blocks until the dialog is disposed,
            // so the constructor returns only after save or cancel.
            this.setVisible(true);
        }
        catch(Exception err)
        {
            System.out.println("印刷厂维护:"+err.toString());
        }
    }

    /**
     * A source without a public no-argument getId makes the reflective lookup fail; the error is
     * logged and the event is ignored. Ids are matched case-insensitively, and any other id does
     * nothing.
     */
    public void click(ActionEvent e)
    {
        String id="";
        try
        {
            // the source control's id is read reflectively through its getId method
            Method m=e.getSource().getClass().getMethod("getId",null);
            id=(String)m.invoke(e.getSource(),null);
        }
        catch (Exception e1)
        {
            LogClient.error(e1.getMessage());
            return;
        }
        if(id.equalsIgnoreCase("btn_save"))
        {
            SaveDb();
        }
        if (id.equalsIgnoreCase("btn_cancel"))
        {
            try
            {
                dispose();
            }
            catch (Exception err)
            {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }
           
    }


    /**
     * The checks run in order (code empty, code taken, name empty, name taken), and the first
     * failure shows a warning and returns with the dialog still open and the input kept. Only an
     * empty string fails the emptiness checks, so a value of spaces passes.
     */
    private void SaveDb(){
        XMLData BillPrinteryData=new XMLData();
        try
        {
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrintery_Conf.xml");
            IBS_BillPrintery beanBillPrintery = (IBS_BillPrintery) factory.getBean("UnTax.BillPrintery_Service");

            String s_code , s_name , s_linkman  , s_linktel  , s_corporation , s_corporationtel, s_postcode  , s_address , s_remark ;

            s_code=ftxt_Code.getValue().toString();
            if (s_code.equals(""))
            {
                new MessageBox("您必须填写印刷厂编码！",2,1).show();
                return;
            }
            // Runs only after the empty check, so the service is never asked about an empty code.
            // GUID (null when adding) is sent along with the code.
            if(beanBillPrintery.IsCodeExists(GUID,s_code))
            {
                new MessageBox("您输入的印刷厂编码已经存在！",2,1).show();
                return;
            }

            s_name=ftxt_Name.getValue().toString();
            if (s_name.equals(""))
            {
                new MessageBox("您必须填写印刷厂名称！",2,1).show();
                return;
            }
            if(beanBillPrintery.IsNameExists(GUID,s_name))
            {
                new MessageBox("您输入的印刷厂名称已经存在！",2,1).show();
                return;
            }

            // The remaining fields are not validated. A null getValue here, as in any field above,
            // throws and is reported by the catch at the end.
            s_linkman =ftxt_LinkMan.getValue().toString();
            s_linktel =ftxt_LinkTel.getValue().toString();
            s_corporation=ftxt_Corporation.getValue().toString();
            s_corporationtel=ftxt_CorporationTel.getValue().toString();
            s_postcode =ftxt_Postcode.getValue().toString();
            s_address =ftxt_Address.getValue().toString();
            s_remark =fta_Remark.getValue().toString();

            // When adding, chr_id is put as null.
            BillPrinteryData.put("chr_id", GUID);
            BillPrinteryData.put("chr_code", s_code);
            BillPrinteryData.put("chr_name", s_name);
            BillPrinteryData.put("linkman", s_linkman );
            BillPrinteryData.put("linktel", s_linktel );
            BillPrinteryData.put("corporation", s_corporation);
            BillPrinteryData.put("corporationtel",  s_corporationtel);
            BillPrinteryData.put("postcode",s_postcode);
            BillPrinteryData.put("address", s_address);
            BillPrinteryData.put("remark", s_remark);

            // Reaching this point means all four checks passed; the record map is complete for
            // both branches.
            if(sSaveType.equalsIgnoreCase("Add"))
            {
                beanBillPrintery.Add(BillPrinteryData);
                new MessageBox("该印刷厂增加成功！", 3, 1).show();
            }
            else
            {
                beanBillPrintery.Mod(BillPrinteryData);
                new MessageBox("该印刷厂修改成功！", 3, 1).show();
            }
            // The parent list is reloaded before the dialog closes, so the new or changed row
            // appears as soon as the dialog is gone.
            par_Main.refreshDb();
            this.dispose();
        }
        catch (Exception err)
        {
            // A failure from the service or from refreshDb leaves the dialog open, so the user can
            // retry or cancel.
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }
}
