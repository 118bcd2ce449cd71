/*
 * Modal Swing dialog for adding or editing a unit's charge-item record. It has an item picker, a
 * basic-information form and tabs for file bases, bill forms, operators, collecting banks,
 * delegations, upper/lower-level fiscal splits and pooled splits. The constructor calls initize,
 * which builds every panel from XML view definitions, loads the record through
 * UnitItemManage_Operation when editing, wires listeners and then shows the dialog. Slow work runs
 * on threads started with this dialog as the Runnable: run picks the job by thread name, either
 * loading defaults for a picked item or saving. A save runs the validators in turn, writes the
 * basic record, then writes each child list under the id that write returns.
 */
package com.milatec.untax.basedata.unititemmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FRadioGroup;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.itemmanage.operation.Item_Operation;
import com.milatec.untax.basedata.unititemmanage.operation.UnitItemManage_Operation;
import com.milatec.untax.collection.operation.Collect_Operation;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.RefValueChange;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Implements Runnable so background jobs can be started as new Thread(this, name). run compares
 * the current thread name with "select" and "untax_unititemsave", so the names passed in doSelect
 * and click must match those strings exactly or the thread does nothing.
 */
public class UI_UnitItemManage_Modify extends JDialog implements Runnable {

    /**
     * Fixed for the dialog's lifetime. It sets the title, whether the item search filter is
     * applied, which row supplies tempdata and en_id, whether doAdd or doModify runs, and whether
     * a successful save keeps the dialog open (add) or closes it (edit).
     */
    private boolean isNew;
    //树型
    private FTree tree;
    //单表类型
    private FTable table;
    //上层面板
    private FPanel panel = null;
    //收入项目选择面板
    private FInputPanel itemselectPanel = null;
    //基本信息面板
    private FInputPanel bascinfoinputPanel = new FInputPanel();
    //文件依据面板
    private FListPanel fileprooflistPanel = new FListPanel();
    //票据样式面板
    private FListPanel billformlistPanel = new FListPanel();
    //操作人员面板
    private FListPanel userinfolistPanel = new FListPanel();
    //收费银行面板
    private FListPanel banklistpanel = new FListPanel();
    //单位项目委托关系
    private FListPanel accreditlistpanel = new FListPanel();
    //上下级财政分成信息
    private FInputPanel tdlevelinputPanel = new FInputPanel();
    /**
     * Detail rows of the level split. tpvalidate checks their value column against the mode in
     * div_mode, and doSaveTDLevel sends them together with the header fields of tdlevelinputPanel.
     */
    private FListPanel tdlevellistpanel = new FListPanel();
    //统筹分成信息
    private FListPanel wholeallotlistpanel = new FListPanel();

    /**
     * Service object behind every read and write of the unit item and its child lists, and the
     * source of the uniform switch and flag that decide whether the level split may be edited.
     */
    private UnitItemManage_Operation op = new UnitItemManage_Operation();
    /**
     * Used here only to ask whether a bill form or a delegation is already in use before its row
     * may be removed from the list.
     */
    private Collect_Operation ceop = new Collect_Operation();

    /**
     * Replaced in initize by the picker panel's own item_id control, so listeners and setters must
     * be applied after that assignment or they act on a detached instance.
     */
    FTreeAssistInput item_id = new FTreeAssistInput();
    /**
     * Loads an item's full data by id in run's select job; the result replaces the basic form's
     * contents.
     */
    Item_Operation itop = new Item_Operation();

    /**
     * Passed through to createBaseInfo, updateBaseInfo and the getItems query that refreshes the
     * list table after a save.
     */
    String module_id;
    /**
     * Unit id: the tree node's chr_id when adding, the checked row's ien_id when editing. It is
     * handed to the operator dialog.
     */
    String en_id;

    //用于存放单位项目状态
    public FComboBox cmbxstatus;
    //开始时间控件
    private FTimeChooser start_time;
    //结束时间控件
    private FTimeChooser end_time;

    //启用有效期控件
    private FCheckBox fcusedate = new FCheckBox();
    //下限控件
    private FDecimalField lowlimit;
    //上限控件
    private FDecimalField uplimit;
    //收费标准类型控件
    private FComboBox fcfeestandardtype;
    //会计科目控件
    private FComboBox accflag;
    //入帐单位控件
    private FTreeAssistInput in_ad_id;
    //文件依据序号控件
    private FTextArea file_no;

    /**
     * Last non-null values read from the basic form by dofeestandchange and doUsedate. If the form
     * data lacks the key, the earlier value stays in force and keeps driving the enable state of
     * the controls.
     */
    private String feestandardtype = "";
    private String enable_usedate = "";
    /**
     * Stays null when adding. The bill form and delegation delete handlers test it and skip their
     * in-use check while it is null.
     */
    String schr_id = null; //单位项目id

    //凭证号
    private FTextField verify_no = null;
    /**
     * Used only for its title; initize hides its editor and disables it.
     */
    private FTextField t = null;
    private FTextField code = null;

    /**
     * The tree node when adding, the first checked row when editing. run reads its chr_code as the
     * unit code when building the verify number.
     */
    private XMLData tempdata = null;

    /**
     * Its row_data is the template each new pooled split row starts from.
     */
    private DefaultValue defaultValue;

    //上下级分成中分成方式
    private FRadioGroup div_mode;

    /**
     * Auto flag of the level split. It is locked, and filled from the central setting, when the
     * uniform switch is 1 and the flag is not 0.
     */
    private FCheckBox is_auto;

    //统筹分成中最后编辑的是否为第一比例列
    private boolean firstRatioEdited = false;

    /**
     * initize catches its own errors too, so the catch here only covers what escapes it. Either
     * way the caller gets a constructed dialog, possibly without its content.
     */
    public UI_UnitItemManage_Modify(
        JFrame frame,
        FTree tree,
        FTable table,
        boolean isNew,
        String module_id,FComboBox cmbxstatus){
        // The third argument makes the dialog modal, so setVisible(true) at the end of initize
        // blocks the constructing thread until the dialog is closed.
        super(frame,isNew ? "单位项目新增" : "单位项目修改",true);
        this.tree = tree;
        this.isNew = isNew;
        this.table = table;
        this.module_id = module_id;
        this.cmbxstatus = cmbxstatus;
        try{
            initize();
        }
        catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }
    }

    /**
    * 设置初始化操作
    */
    public void initize() throws Exception {
        // Steps run in order. Panels are created and attached first, and their controls are then
        // fetched by id. Next the edited record is loaded. Only after that are the item_id
        // listeners and button adapters added, and the dialog is shown last.
        try{

            // The outer layout comes from the XML file. Its named sub-panels (baicinfopanel,
            // mpanel, the tab panels) receive the generated view panels below, so those ids must
            // exist in the file.
            UIControlFactory factory = new UIControlFactory("com/milatec/untax/basedata/unititemmanage/xml/UnitItemEdit.xml");
            panel = (FPanel) factory.createControlById("panel");
            this.getContentPane().add(panel);
            //基本信息
            String sbaicinfo = ConfigUtil.getStrViewObject("unititem", "basic_id");
            // Each view id is read from configuration, mostly from the unititem section, and the
            // panel builds its fields from that view definition.
            bascinfoinputPanel.create(sbaicinfo);
            FPanel baicinfopanel = (FPanel) panel.getSubControl("baicinfopanel");
            bascinfoinputPanel.setRightInset(10);
            bascinfoinputPanel.setLeftInset(10);
            bascinfoinputPanel.setTitle("基本信息");
            bascinfoinputPanel.setFontSize(18);
            baicinfopanel.addControl(bascinfoinputPanel);

            //收入项目选择面板
            String stemp = ConfigUtil.getStrViewObject("unititem", "itemselect_id");
            itemselectPanel = new FInputPanel();
            FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
            itemselectPanel.create(stemp);
            itemselectPanel.setFontSize(18);
            mpanel.addControl(itemselectPanel);
            FTreeAssistInput ien_id = null;
            ien_id = (FTreeAssistInput) itemselectPanel.getSubControl("ien_id");
            // The unit field is filled from the tree node or the edited row and is never typed in
            // here.
            ien_id.setEnabled(false);

            item_id = (FTreeAssistInput)itemselectPanel.getSubControl("item_id");
            item_id.setSource("IN_BIS");
            // Only leaf items of the IN_BIS source can be chosen.
            item_id.setOnlyLeafCanBeSelected(true); //只有叶子节点能被选中
            //得到当前时间
            String now_time = DateTimeUtils.getNowStrTime();
            // In add mode the picker lists only items whose period contains now, or starts between
            // now and the item's end_time. The now string is spliced into the SQL fragment inside
            // quotes.
            if(isNew)
            {
                //拼生效时间段的SQL语句
                item_id.setSearchCondition(" and ("+"'" + now_time + "' between begin_time  and end_time  or begin_time between '" + now_time + "' and end_time)");
            }
            else
            {
                // An existing record's item cannot be changed, so the picker is disabled in edit
                // mode.
                item_id.setEnabled(false);
            }
            verify_no = (FTextField)itemselectPanel.getSubControl("verify_no");
            verify_no.setTitleVisible(false);
            code = (FTextField)itemselectPanel.getSubControl("code");
            code.setTitle("完整项目码");
            code.setTitleVisible(false);

            t = (FTextField)itemselectPanel.getSubControl("t");
            t.getEditor().setVisible(false);
            t.setEditable(false);
            t.setEnabled(false);
            t.setTitleVisible(true);

            //----初始化时间控件（查看使用）----begin----
            start_time = (FTimeChooser) UITools.getFirstControlById(this, "begin_time");
            end_time = (FTimeChooser) UITools.getFirstControlById(this, "end_time");
            fcusedate = (FCheckBox) UITools.getFirstControlById(this, "enable_usedate");
            // The validity checkbox starts checked and both time pickers start disabled. doUsedate
            // enables them when the box is cleared.
            fcusedate.setValue(Boolean.TRUE);
            start_time.setEditable(false);
            start_time.setEnabled(false);
            end_time.setEditable(false);
            end_time.setEnabled(false);
            // A RefValueChange built on this dialog is attached to the validity checkbox, the fee
            // standard type combo and later item_id.
            fcusedate.addValueChangeListener(new RefValueChange(this));
            //---初始化时间控制(查看使用)----end----
            //----初始化收费标准控件----begin------
            fcfeestandardtype=(FComboBox) UITools.getFirstControlById(this, "feestandardtype");
            fcfeestandardtype.addValueChangeListener(new RefValueChange(this));
            // Enabled, or locked at 0.00, by dofeestandchange according to the fee standard type.
            lowlimit=(FDecimalField) UITools.getFirstControlById(this, "lowlimit");
            uplimit=(FDecimalField) UITools.getFirstControlById(this, "uplimit");
            //---初始化收费标准控件-----end----

            accflag=(FComboBox) UITools.getFirstControlById(this, "accflag");
            in_ad_id= (FTreeAssistInput) UITools.getFirstControlById(this, "in_ad_id");
            in_ad_id.setIsSetValueByExistingData(false);
            file_no = (FTextArea)UITools.getFirstControlById(this, "file_no");
            //-------------------------创建页签-------------------------------
            //文件依据
            fileprooflistPanel.create(ConfigUtil.getStrViewObject("unititem", "filelist_id"));
            FPanel filedependpanel = (FPanel) panel.getSubControl("filedependpanel");
            filedependpanel.addControl(fileprooflistPanel);
            //票据样式
            billformlistPanel.create(ConfigUtil.getStrViewObject("billname", "table_id"));
            FPanel billformpanel = (FPanel) panel.getSubControl("billformpanel");
            billformpanel.addControl(billformlistPanel);
            //操作人员
            userinfolistPanel.create(ConfigUtil.getStrViewObject("unititem", "userinfo_id"));
            FPanel meninfopanel = (FPanel) panel.getSubControl("meninfopanel");
            meninfopanel.addControl(userinfolistPanel);
            //收费银行
            this.banklistpanel.create(ConfigUtil.getStrViewObject("unititem", "bank_id"));
            FPanel bankpanel = (FPanel) panel.getSubControl("bankpanel");
            bankpanel.addControl(banklistpanel);
            //单位项目委托关系
            this.accreditlistpanel.create(ConfigUtil.getStrViewObject("unititem", "accredit_id"));
            FPanel accreditpanel = (FPanel) panel.getSubControl("accreditpanel");
            accreditpanel.addControl(accreditlistpanel);
            //添加上下级财政分成页签
            tdlevelinputPanel.create(ConfigUtil.getStrViewObject("unititem", "tdlevel_id"));
            FPanel tdlevelpanel = (FPanel) panel.getSubControl("tdlevelpanel");
            tdlevelpanel.addControl(tdlevelinputPanel);
            //---初始化上下级单位分成控件 --- begin ----
            div_mode = (FRadioGroup)tdlevelinputPanel.getSubControl("div_mode");
            // Mode 1 is the default. In that mode tpvalidate requires the detail values to sum to
            // 1, and tdEditingEvent fills the other row with the remainder.
            div_mode.setValue("1");
            is_auto = (FCheckBox)tdlevelinputPanel.getSubControl("is_auto");
            //---初始化上下级单位分成控件 --- end ----
            //添加上下级财政分成详细信息页签
            tdlevellistpanel.create(ConfigUtil.getStrViewObject("unititem", "tdlevellist_id"));
            FPanel detailpanel = (FPanel) panel.getSubControl("detailpanel");
            detailpanel.addControl(tdlevellistpanel);

            tdlevellistpanel.getColumnById("value").getCellEditor().addCellEditorListener(
                new CellEditorListener()
                {
                    public void editingCanceled(ChangeEvent e)
                    {
                    }
                    public void editingStopped(ChangeEvent e)
                    {
                    }
                }
            );

            //----添加统筹分成页签-----begin------
            wholeallotlistpanel.create(ConfigUtil.getStrViewObject("unititem", "wholeallot_id"));
            FPanel whole_allotpanel = (FPanel) panel.getSubControl("whole_allotpanel");
            whole_allotpanel.addControl(wholeallotlistpanel);
            //统筹分成新增行使用的默认数据
            defaultValue = new DefaultValue(this);

            // Each of the two ratio columns, a001001 and a001002, recomputes its row through
            // numEditingEvent when editing stops. Each first records in firstRatioEdited which
            // column was edited; that decides the row when both cells are nonzero.
            wholeallotlistpanel.getColumnById("a001001").getCellEditor().addCellEditorListener(
                new CellEditorListener()
                {
                    public void editingCanceled(ChangeEvent e)
                    {
                    }
                    public void editingStopped(ChangeEvent e)
                    {
                        firstRatioEdited = true;
                        numEditingEvent();
                    }
                }
            );
            wholeallotlistpanel.getColumnById("a001002").getCellEditor().addCellEditorListener(
                new CellEditorListener()
                {
                    public void editingCanceled(ChangeEvent e)
                    {
                    }
                    public void editingStopped(ChangeEvent e)
                    {
                        firstRatioEdited = false;
                        numEditingEvent();
                    }
                }
            );
            //----添加统筹分成页签-----end------
            //修改功能时，在工具栏及右键菜单点击添加，要判断有没有选择数据
            if (!isNew)
            {
                //取选中的树形表的数据
                List lst = (List) table.getSelectedDataByCheckBox();
                // Edit mode needs a checked row. With none, initize returns here before loading
                // and before setVisible, so the dialog is never shown.
                if (lst.size() <= 0)
                {
                    new MessageBox("请选择一条数据再双击修改!", 2, 1).show();
                    return;
                }
                tempdata = (XMLData) lst.get(0);
                en_id = tempdata.get("ien_id").toString();
            }
            else {
                // Add mode takes the unit from the tree's selected node and keeps that node's
                // chr_id as en_id.
                tempdata = (XMLData) tree.getSelectedData();
                en_id = tempdata.get("chr_id").toString();
            }

            //若为新增
            if (isNew) {
                XMLData xmldata = new XMLData();
                // Only the unit id is pre-filled in the picker panel; item, code and verify number
                // stay empty until an item is picked and the select job runs.
                if(null != tempdata && tempdata.containsKey("chr_id"))
                    xmldata.put("ien_id", tempdata.get("chr_id"));

                if (null != xmldata)
                {
                    this.itemselectPanel.setData(xmldata);
                }
            }
            //修改
            else {
                //收入项目选择面板不可编辑
                itemselectPanel.setEditable(false);
                itemselectPanel.setEnabled(false);

                XMLData temp = null;
                List lst1 = (List) table.getSelectedDataByCheckBox();
                temp = (XMLData) lst1.get(0);
                // The list row holds the item code as chr_code. Copying it to code lets setData
                // fill the code field.
                temp.put("code",temp.get("chr_code"));

                if (null != temp) {
                    this.itemselectPanel.setData(temp);
                    // schr_id keys every load below, and later the in-use checks of the delete
                    // handlers.
                    schr_id = temp.get("chr_id").toString();//得到单位项目的ID，供后面保存时使用
                    //单位项目基本信息
                    this.bascinfoinputPanel.setData(op.getBasicInfoByUnititemID(schr_id));
                    //文件依据
                    this.fileprooflistPanel.setData(op.findUntaxFileproofsByUnititemID(schr_id));
                    //票据样式
                    this.billformlistPanel.setData(op.findUntaxBillformByUnititemID(schr_id));
                    //操作人员信息
                    this.userinfolistPanel.setData(op.findUntaxUserInfoByUnititemID(schr_id));
                    //收费银行信息
                    this.banklistpanel.setData(op.findUntaxBankInfoByUnititemID(schr_id));
                    //委托机构
                    this.accreditlistpanel.setData(op.findUntaxAccreditInfoByUnititemID(schr_id));
                    //上下级中上下级财政分成信息

                    String sSwitch="";
                    String sFlag="";
                    // When the uniform switch is 1 and the flag is anything but 0, the split is
                    // set centrally. Mode and auto flag are locked, and the rows come from
                    // getLevel_divset for the record's item. In every other case the record's own
                    // stored split header and detail rows are loaded.
                    sSwitch = op.getUniformSwitch();
                    if(sSwitch.equals("1"))
                    {
                     sFlag = op.getUniformFlag();
                    if(!sFlag.equals("0"))
                    {
                        div_mode.setEditable(false);
                        is_auto.setEditable(false);
                        List livset = op.getLevel_divset( item_id.getValue().toString());
                        if(livset != null && livset.size() > 0)
                        {
                        XMLData lData = (XMLData)livset.get(0);

                        // is_auto is only ever set to true here; a stored value other than 1
                        // leaves the checkbox in its prior state.
                        if(lData.get("is_auto").toString().equals("1"))
                             is_auto.setValue(Boolean.TRUE);
                        div_mode.setValue(lData.get("div_mode").toString());
                            tdlevellistpanel.setData(livset);
                        }
                        else
                        {
                            is_auto.setValue(Boolean.FALSE);
                            div_mode.setValue("1");
                            // When no central setting exists for the item, auto is cleared, the
                            // mode is reset to 1 and the detail rows are emptied.
                            tdlevellistpanel.removeData();
                        }
                    }
                    else{
                    this.tdlevelinputPanel.setData(op.findUntaxTopdownAllotByUnititemID(schr_id));
                    this.tdlevellistpanel.setData(op.findUntaxTopdownAllotDetailInfoByUnititemID(schr_id));
                    }

                    }
                    else
                    {
                       this.tdlevelinputPanel.setData(op.findUntaxTopdownAllotByUnititemID(schr_id));
                       this.tdlevellistpanel.setData(op.findUntaxTopdownAllotDetailInfoByUnititemID(schr_id));
                    }

                    //------判断是否启用有效期------begin--------
                    XMLData tmp = bascinfoinputPanel.getData();
                    // The time pickers were already disabled above. This repeats it for records
                    // with the period on; either way they stay as they are until doUsedate runs on
                    // a value change.
                    if( null != tmp.get("enable_usedate"))
                        enable_usedate = tmp.get("enable_usedate").toString();
                    if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1"))
                    {
                        start_time.setEditable(false);
                        start_time.setEnabled(false);
                        end_time.setEditable(false);
                        end_time.setEnabled(false);
                    }
                    //------判断是否启用有效期------end--------

                    //统筹分成信息
                    List lit = wholeallotlistpanel.getSubControls();
                    // Collects the ids of the ratio columns, meaning every column except lowlimit
                    // and uplimit, so the query returns one value per ratio column for each row.
                    // WAvalidate and doSaveWholeAllot build the same list.
                    List strlist = new ArrayList();
                    //得到页面初始化的所有Grid列名
                    for (int i=0;i<lit.size();i++)
                    {
                        FBaseTableColumn ft = (FBaseTableColumn)lit.get(i);
                        if (!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit"))
                            strlist.add(ft.getId());
                    }

                    //为了统筹分成界面显示刷统筹分成内容
                    wholeallotlistpanel.setData(op.findUntaxWholeAllotsByUnititemID(schr_id,strlist));
                }
            }
            // Picking an item starts the select job on a new thread, which loads that item's
            // defaults into the basic form and builds the verify number.
            item_id.addValueChangeListener(
                    new ValueChangeListener(){
                        public void valueChanged(ValueChangeEvent vce) {
                            doSelect();
                    }
            });

            //从下拉式列表中增加上限、下限联系
            item_id.addValueChangeListener(new RefValueChange(this));

            //为按钮加入事件监听
            List list = UITools.getControlByType(this, "button");
            // Every button control in the dialog gets a RefAdapter built on this dialog. The loop
            // index and control are printed to standard output as each is wired.
            for (int i = 0; list != null && i < list.size(); i++)
            {
                System.out.println(i+":"+list.get(i).toString());
                FButton btn = (FButton) list.get(i);
                btn.addActionListener(
                    new RefAdapter(this)
                );
            }

            // Shown last, once all listeners exist. Because the dialog is modal, this call blocks
            // until it is closed.
            Dimension d = new Dimension(800, 600);
            this.setSize(d);
            this.setLocation(100, 100);
            this.setVisible(true);
        }
        catch (Exception e) {

            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
            return;
        }
    }

    private void doSelect()
    {
        // Runs the item-defaults load off the calling thread; "select" is the name run checks for.
        Thread save = new Thread(this, "select");
        save.start();
    }
    /**
         * 按钮控件的事件处理方法
         * @param e ActionEvent
         */
        public void click(ActionEvent e) {
            // Reads the source's id through a reflective getId call, so any control with that
            // method works. If the lookup fails the error is logged and the click is ignored. The
            // id then selects the action. Every tab's save button starts the same full save on the
            // untax_unititemsave thread rather than a save of its own tab.
            String id = "";
            try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            }
            catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
            }
            //保存单位项目信息
            if (id.equalsIgnoreCase("btn_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
            else if (id.equalsIgnoreCase("btn_cancel1") ||
                     id.equalsIgnoreCase("btn_cancel2") ||
                     id.equalsIgnoreCase("btn_cancel3") ||
                     id.equalsIgnoreCase("btn_cancel4") ||
                     id.equalsIgnoreCase("btn_cancel5") ||
                     id.equalsIgnoreCase("btn_cancel6") ||
                     id.equalsIgnoreCase("btn_cancel7") ||
                     id.equalsIgnoreCase("btn_cancel")) {
                // Any of the eight cancel ids closes the dialog without saving; changes made in
                // the tabs are dropped.
                this.dispose();
            }
            //文件依据添加
            if (id.equalsIgnoreCase("btn_filedepend_increase")) {
                // The file basis picker dialog gets this dialog as an argument alongside the main
                // frame.
                new UI_FileproofTreeDialog(Global.mainFrame, this, true);
            }
            //文件依据删除
            if (id.equalsIgnoreCase("btn_filedepend_delete")) {
                // Works on the selected row index; the row is removed from the list only when the
                // message box result is 1, and nothing is written until a save.
                if (fileprooflistPanel.getSelectedRowModelIndex() < 0) {
                    MessageBox msg = new MessageBox("请选择要删除的文件依据数据", 2, 1);
                    msg.setVisible(true);
                }
                else {
                    MessageBox msg = new MessageBox("确定删除该文件依据数据", 2, 3);
                    msg.setVisible(true);
                    // Deletion changes only the in-memory list; the server copy is replaced at the
                    // next save, because each child save sends the whole list.
                    if (msg.result == 1) {
                        fileprooflistPanel.deleteSelectedRows();
                    }
                }
            }
            //保存文件依据信息
            if (id.equalsIgnoreCase("btn_filedepend_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
            //票据样式添加
            if (id.equalsIgnoreCase("btn_billform_increase")) {
                new UI_BillformTreeDialog(Global.mainFrame, this,true);
            }
            else if (id.equalsIgnoreCase("btn_billform_delete")) {
                // Here emptiness is judged by the checkbox selection, and the in-use check looks
                // only at the first checked row.
                if (this.billformlistPanel.getSelectedDataByCheckBox().size() <= 0) {
                    MessageBox msg = new MessageBox("请选择要删除的票据样式数据",
                                                    2,
                                                    1);
                    msg.setVisible(true);
                }
                else {
                    MessageBox msg = new MessageBox("确定删除该票据样式数据",
                                                    2,
                                                    3);
                    msg.setVisible(true);
                    if (msg.result == 1) {

                        XMLData temp = new XMLData();
                        List selectData = this.billformlistPanel.getSelectedDataByCheckBox();
                        XMLData billformData = (XMLData) selectData.get(0);
                        temp.put("chr_id", schr_id);
                        temp.put("billtype_id",billformData.get("chr_id"));
                        try
                        {
                            // While adding, schr_id is null and the in-use check is skipped, so
                            // the row is simply removed. If the check throws, the error is printed
                            // and nothing is removed.
                            if(schr_id!= null && ceop.isBillFormUsed(temp))
                            {
                                MessageBox msg1 = new MessageBox("该票据样式已经被使用，不能删除！",
                                                                 2,
                                                                 1);
                                msg1.setVisible(true);
                            }
                            else
                            {
                                this.billformlistPanel.deleteSelectedRows();
                            }
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            //保存票据样式
            else if (id.equalsIgnoreCase("btn_billform_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
            //操作用户信息添加
            if (id.equalsIgnoreCase("btn_men_info_increase")) {
                // Passes en_id so the operator dialog is bound to this unit.
                new UI_UserinfoTreeDialog(Global.mainFrame, this, en_id, true);
            }
            else if (id.equalsIgnoreCase("btn_men_info_delete")) {
                if (this.userinfolistPanel.getSelectedRowModelIndex() < 0) {
                    MessageBox msg = new MessageBox("请选择要删除的操作用户数据", 2, 1);
                    msg.setVisible(true);
                }
                else {
                    MessageBox msg = new MessageBox("确定删除该操作用户数据", 2, 3);
                    msg.setVisible(true);
                    if (msg.result == 1) {
                      this.userinfolistPanel.deleteSelectedRows();
                    }
                  }
            }
            //保存操作用户信息
            else if (id.equalsIgnoreCase("btn_men_info_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
            //收费银行添加
            if (id.equalsIgnoreCase("btn_bank_increase")) {
                new UI_BankTreeDialog(Global.mainFrame,
                    this, true);
            }
            else if (id.equalsIgnoreCase("btn_bank_delete")) {
                if (this.banklistpanel.getSelectedDataByCheckBox().size() <= 0) {
                    MessageBox msg = new MessageBox("请选择要删除的征收银行数据",
                                                    2,
                                                    1);
                    msg.setVisible(true);
                }
                else {
                    MessageBox msg = new MessageBox("确定删除该征收银行数据",
                                                    2,
                                                    3);
                    msg.setVisible(true);
                    if (msg.result == 1) {
                     this.banklistpanel.deleteSelectedRows();
                    }
                }
             }
                 //保存收费银行信息
            else if (id.equalsIgnoreCase("btn_bank_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
            //单位项目委托关系添加
            if (id.equalsIgnoreCase("btn_accredit_increase")) {
                new UI_UnitTreeDialog(Global.mainFrame, this, true);
            }
            else if (id.equalsIgnoreCase("btn_accredit_delete")) {
                if (this.accreditlistpanel.getSelectedDataByCheckBox().size() <= 0) {
                    MessageBox msg = new MessageBox("请选择要删除的委托关系数据",
                                                    2,
                                                    1);
                    msg.setVisible(true);
                }
                else {
                    MessageBox msg = new MessageBox("确定删除该委托关系数据",
                                                    2,
                                                    3);
                    msg.setVisible(true);
                    XMLData temp = new XMLData();
                    temp.put("chr_id",schr_id);
                    // The unit id for the in-use check is taken from the table's current row, and
                    // it is read before the message box result is tested.
                    temp.put("unit_id",this.accreditlistpanel.getCurrentRow().get("chr_id").toString());
                    if (msg.result == 1) {
                        try
                        {
                            if(schr_id!= null && ceop.isAccreditUsed(temp))
                            {
                                MessageBox msg1 = new MessageBox("该委托关系已经被使用，不能删除！",
                                                                 2,
                                                                 1);
                                msg1.setVisible(true);
                            }
                            else
                            {
                                this.accreditlistpanel.deleteSelectedRows();
                            }
                        } catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }

                    }
                }
            }
            //保存单位项目委托关系信息
            else if (id.equalsIgnoreCase("btn_accredit_save")) {
                Thread save = new Thread(this, "untax_unititemsave");
                save.start();
            }
        //上下级分成信息添加

        if (id.equalsIgnoreCase("btn_tdlevel_increase")) {
             String sSwitch = "";
             String sFlag = "";
           try{
            // Adding split rows is refused only when the switch is 1 and the flag is not 0, the
            // same condition that locks the split in initize and valueChanged. Errors from the
            // service are printed and no dialog opens.
            sSwitch = op.getUniformSwitch();
           if(sSwitch.equals("1")){
            sFlag = op.getUniformFlag();
            if(!sFlag.equals("0"))
            {
                 new MessageBox("对不起，您没有新增上下级财政分成的权限！", 2,
                                1).show();
                 return;
            }
           }
           new UI_TdLevelTreeDialog(Global.mainFrame, this,false,true);
        }catch(Exception e1)
        {
          e1.printStackTrace();
        }
        }
        else if (id.equalsIgnoreCase("btn_tdlevel_delete")) {
             String sFlag = "";
           try{
            // Deletion is refused whenever the flag is not 0; the switch is not read in this
            // branch.
            sFlag = op.getUniformFlag();
            if(!sFlag.equals("0"))
            {
                 new MessageBox("对不起，您没有删除上下级财政分成的权限！", 2,
                                1).show();
                 return;
            }
           if (tdlevellistpanel.getSelectedRowModelIndex() < 0) {
               MessageBox msg = new MessageBox("请选择要删除的分成财政数据", 2, 1);
               msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("确定删除该分成财政数据", 2, 3);
                msg.setVisible(true);
                if (msg.result == 1) {
                    tdlevellistpanel.deleteSelectedRows();
                }
            }
        }catch(Exception e1)
        {
          e1.printStackTrace();
        }
        }
        //保存上下级分成信息
        else if (id.equalsIgnoreCase("btn_tdlevel_save")) {
            Thread save = new Thread(this, "untax_unititemsave");
            save.start();
        }
        //为统筹分成添加一行数据
        if (id.equalsIgnoreCase("btn_whole_allot_increase")) {
            try {
                // The new row's lower limit is the largest upper limit among existing rows.
                // Example: upper limits 100, 250 and an empty one give 250, so the new row starts
                // at 250 with an empty upper limit. With no rows, or only empty upper limits, it
                // starts at 0.
                BigDecimal max_uplimit = new BigDecimal("0");
                List list = wholeallotlistpanel.getData();
                if(list != null && list.size()>0)
                {
                    for(int i =0;i<list.size();i++)
                    {
                        Object up = ((XMLData)list.get(i)).get("uplimit");
                        if(up != null && !"".equalsIgnoreCase(up.toString()))
                        {
                            if(max_uplimit.compareTo(new BigDecimal(up.toString()))<0)
                                max_uplimit = new BigDecimal(up.toString());
                        }
                    }
                }
                // Each new row starts from the default row_data template; only the two limits are
                // overwritten.
                XMLData temp = (XMLData) this.defaultValue.row_data.clone();
                //设置新增的数据的下限为最大的上限
                //给新行数据设置数据
                temp.put("lowlimit",max_uplimit.toString()) ;
                temp.put("uplimit","");
                this.wholeallotlistpanel.addRow(temp);
            } catch (Exception e1) {
                System.out.println("   addrow err +" + e1.toString());
            }
        } else if (id.equalsIgnoreCase("btn_whole_allot_delete")) {
          if (wholeallotlistpanel.getSelectedRowModelIndex() < 0) {
                MessageBox msg = new MessageBox("请选择要删除的统筹分成数据", 2, 1);
                msg.setVisible(true);
            } else {
                MessageBox msg = new MessageBox("确定删除该统筹分成数据", 2, 1);
              msg.setVisible(true);
                if (msg.result == 1) {
                    wholeallotlistpanel.deleteSelectedRows();
                }
            }
        }
        //保存统筹分成信息
        else if (id.equalsIgnoreCase("btn_whole_allot_save")) {
            Thread save = new Thread(this, "untax_unititemsave");
            save.start();

        }
    }

    /**
     * 增加单位项目
     */
    private String doAdd() {
        // Builds the basic record from the form plus the item, unit and verify number from the
        // picker panel, creates it, then refreshes the list table. Returns the new id, or an empty
        // string if creation throws.
        XMLData baicinfo = bascinfoinputPanel.getData();
        XMLData tempinfo = itemselectPanel.getData();
        //如果启用有效期，则重新设置begin_time和end_time字段
        if("1".equalsIgnoreCase(baicinfo.get("enable_usedate").toString()))
        {
            // With the period on, the form's times are ignored: begin is today and end is the
            // first day of the login year plus the configured time/year offset. For example, login
            // year Y with offset 3 gives the first day of Y+3.
            baicinfo.remove("begin_time");
            baicinfo.put("begin_time",DateTimeUtils.getNowStrDate());
            baicinfo.remove("end_time");
            baicinfo.put("end_time", DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear)+Integer.parseInt(ConfigUtil.getStrViewObject("time", "year")),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
        }
        if (null != tempinfo)
        {
            if(tempinfo.containsKey("item_id"))
                baicinfo.put("item_id", tempinfo.get("item_id"));
            if(tempinfo.containsKey("ien_id"))
                baicinfo.put("ien_id", tempinfo.get("ien_id"));
            if(tempinfo.containsKey("verify_no"))
                baicinfo.put("verify_no", tempinfo.get("verify_no"));
        }
        String chr_id = "";
        try {
            chr_id = op.createBaseInfo(baicinfo,module_id);
            //完成以上操作后刷新单位项目列表数据
            XMLData temp1 = new XMLData();
            // Reloads the items of the current status filter and module for the same unit, and
            // replaces the list table's data with the result.
            temp1.put("status",cmbxstatus.getValue());
            temp1.put("module_id",module_id);
            temp1.put("chr_id", baicinfo.get("ien_id").toString());
            List list = op.getItems(temp1);
            table.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chr_id;

    }

    /**
     * 修改单位项目
     */
    private String doModify() {
        // Like doAdd, but the record id comes from the first checked table row. With the period
        // on, begin is the first day of the login year rather than today.
        XMLData baicinfo = bascinfoinputPanel.getData();
        XMLData tempinfo = itemselectPanel.getData();
        String chr_id = "";
        // Any chr_id already in the form data is replaced by the checked row's id.
        if (baicinfo.containsKey("chr_id")) {
            baicinfo.remove("chr_id");
        }
        List lst = (List) table.getSelectedDataByCheckBox();
        XMLData tmpData = (XMLData) lst.get(0);
        baicinfo.put("chr_id", tmpData.get("chr_id").toString());
        try {
            if(null != tempinfo)
            {
                if(tempinfo.containsKey("item_id"))
                    baicinfo.put("item_id", tempinfo.get("item_id"));
                if(tempinfo.containsKey("ien_id"))
                    baicinfo.put("ien_id", tempinfo.get("ien_id"));
                if(tempinfo.containsKey("verify_no"))
                    baicinfo.put("verify_no", tempinfo.get("verify_no"));
            }
            //如果启用有效期，则将登录年度年初的日期给begin_time字段赋值
            if("1".equalsIgnoreCase(baicinfo.get("enable_usedate").toString()))
            {
                baicinfo.remove("begin_time");
                baicinfo.put("begin_time", DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
                baicinfo.remove("end_time");
                baicinfo.put("end_time", DateTimeUtils.DateToString(DateTimeUtils.getDate(Integer.parseInt(Global.loginYear)+Integer.parseInt(ConfigUtil.getStrViewObject("time", "year")),0,1),DateTimeUtils.JAVA_DATE_FORMATTER));
            }
            chr_id = op.updateBaseInfo(baicinfo,module_id);
            //完成以上操作后刷新单位项目列表数据
            XMLData temp1 = new XMLData();
            temp1.put("status",cmbxstatus.getValue());
            temp1.put("module_id",module_id);
            temp1.put("chr_id", baicinfo.get("ien_id").toString());
            List list = op.getItems(temp1);
            table.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chr_id;
    }
    /**
     * 保存操作
     */
    private boolean doSaveAll() {
        // Returns true only if all validators pass and the basic record was written. The
        // validators are joined with &&, so the first failure shows its message and the later ones
        // are not run. The order is: basic form with bill forms, then banks, then pooled splits,
        // then level splits. Child lists are saved only after the main id is known, in a fixed
        // order.
        boolean b = false;
        //说明是新增保存
        if (isNew) {
            //收入项目选择
            XMLData tempinfo = itemselectPanel.getData();
            //基本信息
            XMLData baicinfo = bascinfoinputPanel.getData();
            if (null != tempinfo)
            {
                if(tempinfo.containsKey("item_id"))
                    baicinfo.put("item_id", tempinfo.get("item_id"));
                if(tempinfo.containsKey("ien_id"))
                    baicinfo.put("ien_id", tempinfo.get("ien_id"));
            }
            //基本信息数据校验
            b = validate(baicinfo) && bankvalidate() && WAvalidate() &&tpvalidate();

            //如果数据校验通过可以进行相应的保存操作
            if (b) {
                String main_id = "";
                // If creation fails, the exception is printed and main_id stays "". The save then
                // stops before any child record is written.
                main_id = doAdd();
                // An empty id means doAdd caught an exception, so the save stops here with a
                // failure message.
                if (null == main_id || "".equals(main_id)) {
                    new MessageBox(this, "保存失败", 2, 1).show();
                    return false;
                }
                //文件依据保存
                doSaveFilePoof(main_id);
                //票据样式保存
                doSaveBillForm(main_id);
                //操作用户信息保存
                doSaveMenInfo(main_id);
                //收费银行保存
               doSaveBank(main_id);
                //单位项目委托关系保存
                doSaveAccredit(main_id);
                //上下级财政分成信息
                doSaveTDLevel(main_id);
                //统筹分成信息
                doSaveWholeAllot(main_id);
                //程序主动提示数据保存成功
                MessageBox mesg = new MessageBox("操作成功",
                                                 2,
                                                 1);
                // A failing child save stops the rest; run() then shows its error instead of this
                // success message.
                mesg.setVisible(true);
            }
            return b;
        }
        //进行修改保存
        //基本信息
        XMLData baicinfo = bascinfoinputPanel.getData();
        //收入项目选择
        XMLData tempinfo = itemselectPanel.getData();
        //清除基本信息中的单位项目主键
        if (baicinfo.containsKey("chr_id")) {
            baicinfo.remove("chr_id");
        }
        //重新赋值单位项目主键
        List lst = (List) table.getSelectedDataByCheckBox();
        XMLData tmp = (XMLData) lst.get(0);
        // The picker panel is disabled in edit mode, yet its data still supplies the item and unit
        // ids for validation.
        baicinfo.put("chr_id", tmp.get("chr_id").toString());
        if (null != tempinfo)
        {
            if(tempinfo.containsKey("item_id"))
                baicinfo.put("item_id", tempinfo.get("item_id"));
            if(tempinfo.containsKey("ien_id"))
                baicinfo.put("ien_id", tempinfo.get("ien_id"));
        }
        //数据校验
        b = validate(baicinfo) && bankvalidate() && WAvalidate() && tpvalidate();
        if (b) {
            List lstTmp = (List) table.getSelectedDataByCheckBox();
            XMLData tmpData = (XMLData) lstTmp.get(0);

            String main_id = tmpData.get("chr_id").toString();
            //执行修改操作，并返回单位项目主键码
            main_id = doModify();
            if (null == main_id || "".equals(main_id)) {
                new MessageBox(this, "保存失败", 2, 1).show();
                return false;
            }
            //文件依据保存
            doSaveFilePoof(main_id);
            //票据样式保存
            doSaveBillForm(main_id);
            //操作用户信息保存
            doSaveMenInfo(main_id);
            //收费银行保存
            doSaveBank(main_id);
            //单位项目委托关系保存
            doSaveAccredit(main_id);
            //上下级财政分成信息
            doSaveTDLevel(main_id);
            //统筹分成信息
            doSaveWholeAllot(main_id);
            //程序主动提示数据保存成功
            MessageBox mesg = new MessageBox("操作成功", 2, 1);
            mesg.setVisible(true);
        }
        return b;
    }
    /**
    * 文件依据的保存
    */
    private void doSaveFilePoof(String main_id) {
        // Each row becomes a link entry holding the file basis chr_id, its list position as
        // order_num, and the parent id; the whole list goes in one call. A service exception is
        // rethrown as RuntimeException, so doSaveAll stops and run shows the message.
        XMLData savedata = new XMLData();
        if (null != this.fileprooflistPanel.getData()) {
            List list = new ArrayList();
            for (int i = 0; i < this.fileprooflistPanel.getData().size(); i++) {
                XMLData temp = (XMLData) this.fileprooflistPanel.getData().get(i);
                XMLData newtemp = new XMLData();
                newtemp.put("fileproof_id", temp.get("chr_id"));
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                list.add(newtemp);
            }
            savedata.put("fileproof_list", list);
        }
        //上面没数据情况下，也需要此参数！
            savedata.put("main_id", main_id);
            try
            {
                op.saveorUpdateUntaxFileProof(savedata);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage(), e1);
            }
	}
    /**
    * 票据样式的保存
    */
    private void doSaveBillForm(String main_id) {
        XMLData savedata = new XMLData();
        if (null != this.billformlistPanel.getData()) {
            List list = new ArrayList();
            try{
            // When getunititemisend returns 1, the service first copies the item's bill forms in.
            // This step runs only when the list is not null. Failures are rethrown.
            if(op.getunititemisend(main_id).equals("1")){
            op.InsertBillForm(main_id);//将收费项目的票据样式信息同步到单位项目的票据样式表中
               }
            }catch(Exception e)
             {
             e.printStackTrace();
             throw new RuntimeException(e.getMessage(), e);
             }
            for (int i = 0; i < this.billformlistPanel.getData().size(); i++) {
                XMLData temp = (XMLData) this.billformlistPanel.getData().get(i);
                XMLData newtemp = new XMLData();
                newtemp.put("billtype_id", temp.get("chr_id"));
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                list.add(newtemp);
            }
            savedata.put("billform_list", list);
        }
        //无数据情况下也需要此参数。
            savedata.put("main_id", main_id);
            try
            {
                op.saveorUpdateUntaxBillform(savedata);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage(), e1);
            }
	}
    /**
    * 操作用户信息的保存
    */
    private void doSaveMenInfo(String main_id) {
        XMLData savedata = new XMLData();
        if (null != userinfolistPanel.getData()) {
            List list = new ArrayList();
            for (int i = 0; i < userinfolistPanel.getData().size(); i++) {
                XMLData temp = (XMLData) userinfolistPanel.getData().get(i);
                XMLData newtemp = new XMLData();
                if(temp.containsKey("zs_address") && null != temp.get("zs_address"))
                    newtemp.put("zs_address", temp.get("zs_address"));
                if(temp.containsKey("remark") && null != temp.get("remark"))
                    newtemp.put("remark", temp.get("remark"));
                newtemp.put("user_id", temp.get("user_id"));
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                list.add(newtemp);
            }
            savedata.put("userinfo_list", list);
        }
        //无数据情况下仍旧需要对此参数赋值！
            savedata.put("main_id", main_id);
            try
            {
                op.saveorUpdateUntaxUserInfo(savedata);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage(), e1);
            }
    }
    /**
    * 收费银行的保存
    */
    private void doSaveBank(String main_id) {
        XMLData savedata ;
        // With no list, main_id is still sent on its own. Otherwise each row maps its chr_id to
        // account_id with its position as order_num, after the same getunititemisend-gated copy
        // step used for bill forms.
        if (null != banklistpanel.getData()) {
            List list = new ArrayList();
            Boolean isAllInput = true;
               try
               {
               if(op.getunititemisend(main_id).equals("1")){
               op.InsertBank(main_id);//将收费项目的收费银行信息同步到单位项目的收费银行表中
               }
               }catch(Exception e)
                {
                   e.printStackTrace();
                   throw new RuntimeException(e.getMessage(), e);
               }
             for (int i = 0; i < banklistpanel.getData().size(); i++) {
                XMLData temp = (XMLData) banklistpanel.getData().get(i);
                XMLData newtemp = new XMLData();
                newtemp.put("account_id", temp.get("chr_id"));
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                list.add(newtemp);
                if(isAllInput)
                {
                 savedata = new XMLData();
                 savedata.put("bank_list", list);
                 savedata.put("main_id", main_id);
                 try
                 {
                  op.saveorUpdateUntaxBankInfo(savedata);
                 } catch (Exception e1)
                 {
                   e1.printStackTrace();
                   throw new RuntimeException(e1.getMessage(), e1);
                 }
                }
            }
        } else {
            XMLData newtemp = new XMLData();
            newtemp.put("main_id", main_id);
            try
            {
                op.saveorUpdateUntaxBankInfo(newtemp);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage(), e1);
            }
        }
    }
    /**
    * 单位项目委托关系的保存
    */
    private void doSaveAccredit(String main_id) {
        XMLData savedata ;
        List accredit_list = new ArrayList();
         try{
             // Unlike bill forms and banks, the delegation copy step runs before the null check,
             // so it happens even when the list is null.
             if(op.getunititemisend(main_id).equals("1")){
             op.InsertAccredit(main_id);//将收费项目的委托关系同步到单位项目的委托关系表中
             }
           }catch(Exception e)
              {
             e.printStackTrace();
             throw new RuntimeException(e.getMessage(), e);
              }
        if (null != accreditlistpanel.getData()) {

            for (int i = 0; i < accreditlistpanel.getData().size(); i++) {
                XMLData temp = (XMLData) accreditlistpanel.getData().get(i);
                XMLData newtemp = new XMLData();
                newtemp.put("unit_id", temp.get("chr_id"));
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                accredit_list.add(newtemp);
            }
        }
        //无数据情况下需要赋此参数！
            savedata = new XMLData();
            // The list is sent even when empty, together with the parent id.
            savedata.put("accredit_list", accredit_list);
            savedata.put("main_id", main_id);
            try
            {
             op.saveorUpdateUntaxAccreditInfo(savedata);
            } catch (Exception e1)
            {
               e1.printStackTrace();
               throw new RuntimeException(e1.getMessage(), e1);
            }
    }

    /**
    * 上下级分成信息
    */
    private void doSaveTDLevel(String main_id) {
        // Detail rows carry their value and a td_allot_id. That id is the row's td_allot_id when
        // present, otherwise its chr_id. The header fields is_auto, bg_time, ed_time and div_mode
        // are copied from the input panel only when non-null, and everything goes in one call.
        XMLData savedata = new XMLData();
        List tdlevel_list = new ArrayList();
        if (null != tdlevellistpanel.getData()) {

            for (int i = 0; i < tdlevellistpanel.getData().size(); i++) {

                XMLData temp = (XMLData) tdlevellistpanel.getData().get(i);
                XMLData newtemp = new XMLData();
                if(temp.containsKey("value") && null != temp.get("value"))
                    newtemp.put("value", temp.get("value"));
                if(temp.containsKey("td_allot_id") && null != temp.get("td_allot_id"))
                    newtemp.put("td_allot_id", temp.get("td_allot_id").toString());
                else
                    newtemp.put("td_allot_id", temp.get("chr_id"));
                // order_num is the row's position in the list, so the saved order follows the grid
                // order.
                newtemp.put("order_num", String.valueOf(i));
                newtemp.put("main_id", main_id);
                tdlevel_list.add(newtemp);
            }
            savedata.put("level_list", tdlevel_list);
        }
        //无数据情况下需要赋此参数！
            savedata.put("main_id", main_id);
        //下面为分成信息
            if(null != tdlevelinputPanel.getData())
        {
            XMLData tempData = tdlevelinputPanel.getData();
            if(tempData.containsKey("is_auto") && null != tempData.get("is_auto"))
                savedata.put("is_auto",tempData.get("is_auto"));
            if(tempData.containsKey("bg_time") && null != tempData.get("bg_time"))
                savedata.put("bg_time",tempData.get("bg_time"));
            if(tempData.containsKey("ed_time") && null != tempData.get("ed_time"))
                savedata.put("ed_time",tempData.get("ed_time"));
            if(tempData.containsKey("div_mode") && null != tempData.get("div_mode"))
                savedata.put("div_mode",tempData.get("div_mode"));
        }
        try
            {
               op.saveorUpdateUntaxTopdownAllotInfo(savedata);
            } catch (Exception e1)
            {
               e1.printStackTrace();
               throw new RuntimeException(e1.getMessage(), e1);
            }
    }


    /**
    * 统筹分成信息
    */
    private void doSaveWholeAllot(String main_id) {
        // Writes one entry per row and ratio column. Example: two rows and ratio columns a001001,
        // a001002 give four entries. Row 1, column a001002 gets row_num 1, col_num 1, that row's
        // limits, wl_allot_code 001002 (the id without its first character) and scale_value from
        // the cell.
        XMLData wholeallotData = new XMLData();
            //获得表格控件当前的所有属性列
        if (null != wholeallotlistpanel.getData() && wholeallotlistpanel.getData().size() > 0) {
            wholeallotlistpanel.getSubControl("whole_allot");
            List lit = wholeallotlistpanel.getSubControls();
            // col_num counts only ratio columns, because lowlimit and uplimit are skipped here
            // just as in WAvalidate and in the load in initize.
            List guidlist = new ArrayList();
            //得到页面初始化的所有Grid列名
            for (int i=0;i<lit.size();i++)
            {
                FBaseTableColumn ft1 = (FBaseTableColumn)lit.get(i);
                if (!ft1.getId().equals("lowlimit") && !ft1.getId().equals("uplimit"))
                    guidlist.add(lit.get(i));
            }

            List list = new ArrayList();
            //统筹分成按分录保存
            for (int i = 0; i < wholeallotlistpanel.getData().size(); i++) {
                XMLData temp = (XMLData) wholeallotlistpanel.getData().get(i);
                for (int j=0;j<guidlist.size();j++)
                {
                    XMLData newtemp = new XMLData();
                    // row_num and col_num are positions as strings, with no row or column ids.
                    newtemp.put("row_num",String.valueOf(i));
                    newtemp.put("col_num",String.valueOf(j));
                    newtemp.put("uplimit", temp.get("uplimit"));
                    newtemp.put("lowlimit", temp.get("lowlimit"));
                    FBaseTableColumn ft1=(FBaseTableColumn)guidlist.get(j);
                    newtemp.put("wl_allot_code",ft1.getId().substring(1));
                    newtemp.put("scale_value",temp.get(ft1.getId()));
                    list.add(newtemp);
                }
            }
            wholeallotData.put("wholeAllot_list", list);
        }
        //无统筹分成数据情况下需要赋此参数！
            wholeallotData.put("main_id", main_id);
            try
            {
                op.saveorUpdateUntaxWholeAllots(wholeallotData);
            } catch (Exception e1)
            {
                e1.printStackTrace();
                throw new RuntimeException(e1.getMessage(), e1);
            }
    }

    /**
    * 基本信息数据校验
    */
    private boolean validate(Map data) {
        // Checks in this order and stops at the first failure with one message: item, charge kind,
        // times when the period is off, fee type, limits, overlap with other records for the same
        // item, and at least one bill form. enable_usedate and ien_id must be present in the data,
        // since toString is called on them.
        MessageBox msg = null;



        //首先校验收入项目是否为空
        if (!data.containsKey("item_id") || data.get("item_id") == null) {
            msg = new MessageBox(this, "收入项目不能为空",
                                 2,
                                 1);
            msg.setVisible(true);
            return false;
        }
        //收费性质是否为空
        if (!data.containsKey("chargekind_id") ||
            null == data.get("chargekind_id")) {
            msg = new MessageBox(this, "收费性质不能为空", 2,
                                 1);
            msg.setVisible(true);
            return false;
        }
        //如果未启用有效期判断起始时间是否为空，结束时间是否为空，以及结束时间是否小于起始时间
        if ("1".equalsIgnoreCase(data.get("enable_usedate").toString()))
             ;
        else {
             //生效时间不能为空
            if (!data.containsKey("begin_time")||null == data.get("begin_time")) {
                    // Reached only when enable_usedate is not 1. With it on, the empty if above
                    // skips every time check.
                    msg = new MessageBox(this, "生效时间不能为空", 2,
                                         1);
                    msg.setVisible(true);
                    return false;
                }
                //失效时间不能为空
                if (!data.containsKey("end_time")||null == data.get("end_time")) {
                    msg = new MessageBox(this, "失效时间不能为空", 2,
                                         1);
                    msg.setVisible(true);
                    return false;
                }
                try {
                    // Both times are parsed with the default locale's date format. A parse failure
                    // is printed and the record passes this check.
                    Date end_time = DateFormat.getDateInstance().parse(data.get("end_time").toString());
                    Date begin_time = DateFormat.getDateInstance().parse(data.get("begin_time").toString());
                    //结束时间不能早于启用时间
                    if (end_time.compareTo(begin_time) < 0) {
                        msg = new MessageBox(this, "终止时间不能小于启用时间",
                                             2,
                                             1);
                        msg.setVisible(true);
                        return false;
                    }
                }catch (Exception e) {
                     e.printStackTrace();
                }
        }
       //收费标准类型是否为空
        String feestandardtype  = (String)data.get("feestandardtype");
        if(feestandardtype== null || feestandardtype.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "收费标准类型不能为空", 2,
                                 1);
            msg.setVisible(true);
            ((FComboBox) UITools.getFirstControlById(this, "feestandardtype")).setFocus();
            return false;
        }
        //如果不是定额收费方式，上下限非空
		if(!"0".equalsIgnoreCase(data.get("feestandardtype").toString()))
		{
		   // Reached only when the fee type is not 0. Type 0 needs no limits, and dofeestandchange
		   // sets both to 0.00 for it.
		   if(null == data.get("uplimit") ){
            msg = new MessageBox(this, "上限不能为空", 2, 1);
            msg.setVisible(true);
            return false;
		   }
           if(data.get("lowlimit") == null ){
                msg = new MessageBox(this, "下限不能为空", 2, 1);
                msg.setVisible(true);
                return false;
               }
         }
         // Compared as Double: upper 100 with lower 200 fails, and equal limits pass.
         if (data.containsKey("uplimit") && data.containsKey("lowlimit") && null != data.get("uplimit") && null != data.get("lowlimit")) {
            Double duplimit = Double.valueOf(data.get("uplimit").toString());
            Double dlowlimit = Double.valueOf(data.get("lowlimit").toString());
            if (duplimit.compareTo(dlowlimit) < 0) {
                msg = new MessageBox(this, "下限不能大于上限",
                                     2,
                                     1);
                msg.setVisible(true);
                return false;
            }
        }

        //如果收入项目已经被挂接使用过，则不能重复使用
        try{
              // The record's own id is passed only in edit mode, null when adding, and missing
              // times become empty strings. Any exception here blocks the save with its own
              // message.
              if (op.getSameItems(data.get("ien_id").toString(), data.get("item_id").toString(),
                                  !isNew ? data.get("chr_id").toString() : null,
                                  data.get("begin_time")==null?"":data.get("begin_time").toString(),
                                  data.get("end_time")==null?"":data.get("end_time").toString(),
                                  data.get("enable_usedate").toString())) {
                msg = new MessageBox(this, "生效时间段有冲突，不能重复挂靠同一收费项目！", 2, 1);
                msg.setVisible(true);
                return false;
        }
        }catch(Exception e)
        {
         e.printStackTrace();
         new MessageBox(this, "生效时间段校验失败", 2, 1).show();
         return false;
        }
        //校验票据样式是否为空
        if (null == this.billformlistPanel.getData() ||this.billformlistPanel.getData().size() <= 0) {
            new MessageBox(this, "必须选择票据样式数据！", 2,
                                 1).show();
            return false;
        }
        return true;
    }

    /**
     * Validates the level split. A mode is required. In mode 1 every detail value must be numeric
     * and the values must sum to 1. In any other mode exactly one detail value must be x, marking
     * the balance.
     */
    private boolean tpvalidate() {
        XMLData tempData = tdlevelinputPanel.getData();
        MessageBox msg = null;
        //(1）当设置了上下级财政分成时，分成方式不能为空
        String div_mode  = (String)tempData.get("div_mode");
        if(div_mode== null || div_mode.trim().equalsIgnoreCase(""))
        {
            msg = new MessageBox(this, "上下级分成中分成方式不能为空", 2,
                                 1);
            msg.setVisible(true);
            return false;
        }

        //(2) 若实现上下级财政分成，当用户选择了分比例（定额）情况下，分比例 参数为必填数据，且必须输入数值型数据。(余额可输入x)
        if (null != tdlevellistpanel.getData())
        {
            // Example for mode 1: 0.6 and 0.4 pass, 0.6 and 0.3 fail, and a missing or non-numeric
            // value fails at once.
            if(div_mode.equalsIgnoreCase("1")) //按比例分成时
            {
                double sum = 0;
                for (int i = 0; i < tdlevellistpanel.getData().size(); i++)
                {
                    try
                    {
                        String p = ((XMLData) tdlevellistpanel.getData().get(i)).get("value").toString();
                        sum += Double.parseDouble(p);
                    }
                    catch(Exception e)
                    {
                         msg = new MessageBox(this, "上下级分成,比例情况下，比例（定额） 必须是数值型数据！ ", 2,
                                              1);
                        msg.setVisible(true);
                        return false;
                    }
                }
                // A tolerance of 0.001 absorbs double rounding, so 0.1 + 0.2 + 0.7 still passes.
                if (Math.abs(sum - 1.0) > 0.001)
                {
                    msg = new MessageBox(this, "上下级分成,比例情况下总和要保持为1", 2,
                                         1);
                    msg.setVisible(true);
                    return false;
                }
            }
            else //按定额分成时
            {
                int num = 0;
                try
                {
                    for (int i = 0; i < tdlevellistpanel.getData().size(); i++)
                    {
                        String temp = ((XMLData) tdlevellistpanel.getData().get(i)).get("value").toString();
                        if("x".equalsIgnoreCase(temp))
                            num++;
                    }

                    // Exactly one x passes, compared ignoring case. Zero or two or more fail, and
                    // a missing value makes toString throw, which the catch reports.
                    if(num==1)
                        return true;
                    else{
                        msg = new MessageBox(this, "上下级分成,定额情况下必须要有个一个且只有一个余额，余额要用 'x'表示！ ",
                                             2, 1);
                        msg.setVisible(true);
                        return false;
                    }
                }
                catch(Exception e) {
                    msg = new MessageBox(this, "上下级分成,定额情况下，比例（定额） 必须要输入数值型数据！ ", 2,
                                         1);
                    msg.setVisible(true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
    * 收费银行数据校验
    */
    private boolean bankvalidate() {
        //收费银行数据为空校验
        if (null == this.banklistpanel.getData() ||this.banklistpanel.getData().size() <= 0) {
            // At least one collecting bank is required.
            new MessageBox(this, "必须选择征收银行数据！", 2,
                                 1).show();
            return false;
        }
        return true;
    }

    /**
     * Each row needs both limits. Each ratio cell must lie between 0 and 1 inclusive, and each
     * row's ratios must sum to exactly 1 as BigDecimal: 0.7 and 0.3 pass, 0.7 and 0.2 fail. A row
     * with a missing limit ends the loop, and one message follows. An empty grid passes.
     */
    private boolean WAvalidate()
    {
        //无统筹分成数据时不做校验
        if (null == this.wholeallotlistpanel.getData() ||this.wholeallotlistpanel.getData().size() <= 0)
        {
            return true;
        }
        else
        {
            List lit = wholeallotlistpanel.getSubControls();
            List guidlist = new ArrayList();
            //得到页面初始化的所有Grid列名
            for (int i=0;i<lit.size();i++)
            {
                FBaseTableColumn ft = (FBaseTableColumn)lit.get(i);
                if (!ft.getId().equals("lowlimit") && !ft.getId().equals("uplimit"))
                    guidlist.add(lit.get(i));
            }

            Boolean isAllInput = true;
            for (int i = 0; i < this.wholeallotlistpanel.getData().size(); i++)
            {
                XMLData temp = (XMLData) this.wholeallotlistpanel.getData().get(i);
                //若当没有输入上下限时
                if((null == temp.get("lowlimit") || "".equalsIgnoreCase(temp.get("lowlimit").toString())) ||
                   (null == temp.get("uplimit") || "".equalsIgnoreCase(temp.get("uplimit").toString())))
                {
                    isAllInput = false;
                    break;
                }
                else
                {
                    BigDecimal sum = new BigDecimal("0");
                    for( int j=0;j<guidlist.size();j++)
                    {
                        FBaseTableColumn ft1=(FBaseTableColumn)guidlist.get(j);
                        double number = 0;
                        if(null != temp.get(ft1.getId()))
                        {
                            // A non-numeric cell throws NumberFormatException. It is not caught
                            // here; it leaves doSaveAll and run shows it.
                            number = Double.parseDouble(temp.get(ft1.getId()).toString());
                        }
                        else
                        {
                            MessageBox msg1 = new MessageBox("数据保存操作不成功，请输入大于0并且小于等于1范围内的统筹分成比例。",
                                                       2,
                                                       1);
                            msg1.setVisible(true);
                            return false;
                        }
                        if(number < 0 || number > 1)
                        {
                            MessageBox msg1 = new MessageBox("数据保存操作不成功，请输入大于0并且小于等于1范围内的统筹分成比例。",
                                                       2,
                                                       1);
                            msg1.setVisible(true);
                            return false;
                        }
                        // BigDecimal.valueOf goes through the double's shortest decimal string, so
                        // 0.7 is added as exactly 0.7 and a row can total exactly 1.
                        sum = sum.add(BigDecimal.valueOf(number));
                    }
                    // compareTo ignores scale, so a sum of 1.0 equals 1.
                    if(sum.compareTo(new BigDecimal("1")) != 0)
                    {
                        MessageBox msg1 = new MessageBox("数据保存操作不成功，请输入总和为1的统筹分成比例。",
                                                   2,
                                                   1);
                        msg1.setVisible(true);
                        return false;
                    }
                }
            }

            //若有一行数据下上下限，没有输入，则提示不能保存
            if(!isAllInput)
            {
                MessageBox msg = new MessageBox("数据保存操作不成功，请输入完整的统筹分成数据。",
                                           2,
                                           1);
                msg.setVisible(true);
                return false;
            }
            return true;
        }
    }

    /**
     * 取文件依据列表数据.
     */
    protected List getFileproofsTableData() {
        // Accessors over the tab lists. Each returns or replaces the panel's whole data list.
        return this.fileprooflistPanel.getData();
    }

    /**
     * 设置文件依据列表数据.
     */
    protected void setFileproofsTableData(List fileproofs) {
      this.fileprooflistPanel.setData(fileproofs);
    }

    /**
    * 取票据样式列表数据.
    */
    protected List getBillformsTableData() {
        return this.billformlistPanel.getData();
    }

    /**
    * 设置票据样式列表数据.
    */
    protected void setBillformsTableData(List billforms) {
        this.billformlistPanel.setData(billforms);
    }

    /**
    * 取操作用户信息列表数据.
    */
    protected List getUserinfosTableData() {
        return this.userinfolistPanel.getData();
    }

    /**
    * 设置操作用户信息列表数据.
    */
    protected void setUserinfosTableData(List userinfos) {
        this.userinfolistPanel.setData(userinfos);
    }

    /**
     * 取开票银行列表数据.
     */
    protected List getBankinfosTableData() {
        return this.banklistpanel.getData();
    }

    /**
     * 设置开票银行列表数据.
     */
    protected void setBankinfosTableData(List bankinfos) {
        this.banklistpanel.setData(bankinfos);
    }

    /**
     *获取委托机构列表数据.
     */
    protected List getAccreditinfosTableData() {
        return this.accreditlistpanel.getData();
    }

    /**
     * 设置委托机构列表数据.
     */
    protected void setAccreditinfosTableData(List accreditinfos) {
         this.accreditlistpanel.setData(accreditinfos);
    }

    /**
     *获取分成单位列表数据.
     */
    protected List getTdlevelinfosTableData() {
        return this.tdlevellistpanel.getData();
    }

    /**
     * 设置分成单位列表数据.
     */
    protected void setTdlevelinfosTableData(List accreditinfos) {
         this.tdlevellistpanel.setData(accreditinfos);
    }

    /**
    * 控件的值改变时的事件处理
    * @param e ValueChangeEvent
    */
    public void valueChanged(ValueChangeEvent e) {
        // Runs doUsedate and dofeestandchange on every change whatever its source, so the pickers
        // and limits follow the form after any edit. Only an item_id change with a non-null value
        // goes on to reload the level split settings.
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }

        doUsedate();
        dofeestandchange();
        //此处当收入项目内容改变时，自动按规则取系统缺省值
        if (id.equalsIgnoreCase("item_id")&&item_id.getValue()!=null)
		{
            String sSwitch="";
            String sFlag="";
                        try
                        {
                         sSwitch = op.getUniformSwitch();
                        if(sSwitch.equals("1")){
                         sFlag = op.getUniformFlag();
                        if(!sFlag.equals("0"))
                        {
                            div_mode.setEditable(false);
                            is_auto.setEditable(false);
                            List livset = op.getLevel_divset( item_id.getValue().toString());
                            if(livset != null && livset.size() > 0)
                            {
                            XMLData lData = (XMLData)livset.get(0);

                            // Unlike the load in initize, is_auto is set both ways here, from
                            // whether the stored value equals 1.
                            is_auto.setValue(Boolean.valueOf(lData.get("is_auto").toString().equals("1")));
                            div_mode.setValue(lData.get("div_mode").toString());

                               tdlevellistpanel.setData(livset);
                            }
                            else
                            {
                                is_auto.setValue(Boolean.FALSE);
                                div_mode.setValue("1");
                                tdlevellistpanel.removeData();
                            }
                        }
                       }

                        }catch(Exception e1)
                 {
                    e1.printStackTrace();
                 }
		}
    }

    /**
     * 启用有效期与时间控件的设置
     * 若启用有效期，时间控件不可用，若不启用有效期则取当前系统时间
     */
    private void doUsedate() {

        //-----启用有效期改变的设置-----begin------------
        XMLData tmp = bascinfoinputPanel.getData();
        // With the period on, both pickers are cleared, locked and lose the asterisk in their
        // titles. With it off, they are enabled and given asterisk titles as required fields.
        if( null != tmp.get("enable_usedate"))
            enable_usedate = tmp.get("enable_usedate").toString();
        if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1"))
        {
            start_time.setTitle("生效时间");
            start_time.setEditable(false);
            start_time.setEnabled(false);
            start_time.setValue(null);
            end_time.setTitle("失效时间");
            end_time.setEditable(false);
            end_time.setEnabled(false);
            end_time.setValue(null);
        }
        else {
            // With the validity period off, an empty start time is set to now.
            if (null == tmp.get("begin_time"))
                start_time.timeSelect(new Date());
            start_time.setTitle("生效时间*");
            start_time.setEditable(true);
            start_time.setEnabled(true);
            end_time.setTitle("失效时间*");
            end_time.setEditable(true);
            end_time.setEnabled(true);
        }
        //-----启用有效期改变的设置-----end------------
    }
    /**
     * 收费标准类型改变时,对上限，下线的影响
     */
    private void dofeestandchange() {
        //-----收费标准类型改变的设置-----begin------------
        XMLData tmp = bascinfoinputPanel.getData();
        // Type 0 locks both limits at 0.00. Any other type unlocks them and gives them asterisk
        // titles; their values are kept.
        if( null != tmp.get("feestandardtype"))
            feestandardtype = tmp.get("feestandardtype").toString();
        if(null != feestandardtype && feestandardtype.equalsIgnoreCase("0"))
        {
            uplimit.setTitle("上限(元)");
            uplimit.setEditable(false);
            uplimit.setEnabled(false);
            uplimit.setValue("0.00");
            lowlimit.setTitle("下限(元)");
            lowlimit.setEditable(false);
            lowlimit.setEnabled(false);
            lowlimit.setValue("0.00");
        }
        else {
            uplimit.setTitle("上限(元)*");
            uplimit.setEditable(true);
            uplimit.setEnabled(true);
            lowlimit.setTitle("下限(元)*");
            lowlimit.setEditable(true);
            lowlimit.setEnabled(true);
        }
        //-----收费标准类型改变的设置-----end------------

    }

    /**
     * 后台线程：按线程名执行取数或保存
     */
    public void run() {
        // Each job disables the dialog, shows a progress frame and a wait cursor, and restores all
        // three on both success and failure before any message.
        if (Thread.currentThread().getName().equalsIgnoreCase("select")){
            setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this,"正在获取数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try
            {
                if(item_id.getSelectedData()!=null)
                {
                    XMLData temp= item_id.getSelectedData();
                    XMLData infotemp = null;//非树节点数据也需要类型转换
                    try {
                        infotemp = itop.getItemDataByID(temp.get("chr_id").toString());
                    }catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    this.bascinfoinputPanel.setData(infotemp);
                    // The accounting flag is set to 1 after every item load, overriding whatever
                    // the item data held.
                    this.accflag.setValue(new Integer(1));

                    //------判断是否启用有效期------begin--------
                    if( null != infotemp.get("enable_usedate"))
                        enable_usedate = infotemp.get("enable_usedate").toString();
                    if(null != enable_usedate && enable_usedate.equalsIgnoreCase("1"))
                    {
                        start_time.setEditable(false);
                        start_time.setEnabled(false);
                        end_time.setEditable(false);
                        end_time.setEnabled(false);
                        start_time.setValue(null);
                        end_time.setValue(null);
                    }
                    //------判断是否启用有效期------end--------
                      XMLData data = new XMLData();
                      // The verify number is built from the unit code in tempdata and the picked
                      // item's code; the item code also fills the full code field.
                      data.put("en_code",tempdata.get("chr_code"));
                      data.put("it_code",temp.get("chr_code"));
                      verify_no.setValue(CollectVerify.getUnitItemVerifyCode(data));
                     code.setValue(temp.get("chr_code"));
                }

                pf.dispose();
                setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                show();

            } catch (Exception err) {
                System.out.println("正在获取数据... run:" + err.toString());
                pf.dispose();
                setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
           }
        }
        //保存相关信息
        else if (Thread.currentThread().getName().equalsIgnoreCase("untax_unititemsave"))
        {
            setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this,"正在保存数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
              try{
                // doSaveAll both validates and writes. A RuntimeException from a child save lands
                // in the catch below.
                boolean b = doSaveAll();
                pf.dispose();
                setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if(b) {
                    // After a successful add, the item is cleared and the dialog stays open for
                    // the next entry. A successful edit closes it, and a failed validation keeps
                    // it open.
                    if (isNew) {
                        this.item_id.setValue(null);
                        this.show();
                    }
                    else{
                        this.dispose();
                    }
                }
                else
                {
                    this.show();
                }
              }catch(Exception err)
              {
                    System.out.println("保存... run:" + err.toString());
                    pf.dispose();
                    setEnabled(true);
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    new MessageBox(err.getMessage(), 1, 1).show();
              }
           }
    }

    /**
     * 分成信息（上下级）表格值修改时的编辑事件
     */
    public void tdEditingEvent()
    {
        try
        {
            // Only in mode 1 with rows present. The edited value v is written as 1 - v into row 1
            // if the current row is row 0, and into row 0 otherwise. Example: editing row 1 to
            // 0.35 sets row 0 to 0.65. An empty value or the exact string 0 changes nothing.
            // Errors are printed.
            XMLData retData = (XMLData)tdlevellistpanel.getCurrentRow();
            String value = "0";
            List list = tdlevellistpanel.getData();
            BigDecimal big_value = new BigDecimal(value);
            if( list != null && list.size()>0
               && tdlevelinputPanel.getData().get("div_mode") != null
               && "1".equalsIgnoreCase(tdlevelinputPanel.getData().get("div_mode").toString()))
            {
                if(retData.get("value") != null && !retData.get("value").equals(""))
                {
                    value = retData.get("value").toString();
                    big_value = new BigDecimal(value);
                }
                if(!value.equalsIgnoreCase("0"))
                {
                   // With more than two rows, only row 0 or row 1 receives the remainder.
                   tdlevellistpanel.getDataByIndex(0==tdlevellistpanel.getCurrentRowIndex() ? 1 : 0).put("value",new BigDecimal("1.0").subtract(big_value).toString());
                }
            }
        }catch(Exception e)
        {
            System.out.println("tdEditingEvent err +" + e.toString());
        }
    }

    /**
     * 统筹分成表格值修改时的编辑事件
     */
    public void numEditingEvent()
    {
          try
          {
              // Called by the editors of a001001 and a001002 after firstRatioEdited is set. A
              // non-numeric cell makes the BigDecimal constructors throw before any write, so the
              // row is left as it was and the error is printed.
              XMLData retData = (XMLData)wholeallotlistpanel.getCurrentRow();
              String a001001 = "0";
              String a001002 = "0";
              if(retData.get("a001002") != null && !retData.get("a001002").equals(""))
                  a001002 = retData.get("a001002").toString();
              if(retData.get("a001001") != null && !retData.get("a001001").equals(""))
                  a001001 = retData.get("a001001").toString();
              BigDecimal big_a001001 = new BigDecimal(a001001);
              BigDecimal big_a001002 = new BigDecimal(a001002);

              // Keeps the two columns summing to 1. For example, if a001001 is 0.3 and a001002 is
              // empty, a001002 becomes 0.7. If a001002 is 0.25 and a001001 is empty, a001001
              // becomes 0.75. Both blocks use the values read before any write. When both cells
              // are nonzero, the column edited last decides the
              // row. The test is string equality with "0", so "0.0" or "0.00" counts as nonzero.
              if(!a001001.equals("0"))
              {
                  String x_bgn = a001001;
                  this.wholeallotlistpanel.getCurrentRow().put("a001001",x_bgn);
                  this.wholeallotlistpanel.getCurrentRow().put("a001002", new BigDecimal("1.0").subtract(big_a001001).toString());
              }

              // Example with both cells set, a001001 0.3 and a001002 0.5. If a001001 was edited
              // last, the first block writes 0.7 to a001002 and this block is skipped, giving 0.3
              // and 0.7. If a001002 was edited last, this block then writes 0.5 to a001001 and
              // puts back 0.5 in a001002.
              if(!a001002.equals("0") && (a001001.equals("0") || !firstRatioEdited))
              {
                  String x_end = a001002;
                  this.wholeallotlistpanel.getCurrentRow().put("a001001", new BigDecimal("1.0").subtract(big_a001002).toString());
                  this.wholeallotlistpanel.getCurrentRow().put("a001002",x_end);
              }
          }catch(Exception err)
          {
              System.out.println("numEditingEvent : "+err.toString());
          }
    }
}
