/*
 * Provides the panel for maintaining income item codes: a tree of all items, a paged table
 * filtered by the tree selection or by a name search, a list of history records for the chosen
 * item, and actions to add, modify, delete, export to XML and import from XML. initize builds the
 * layout from an XML definition, looks up the tree, table, query panel, history list and page
 * roller by id, and wires their listeners. Tree clicks and searches rewrite the shared condition
 * string and then reset the page roller to its first page. The panel registers itself as the
 * roller's Rollable, and jump is the method it implements to fetch a page with that condition. The
 * chr_id field remembers the chosen item so that jump can reselect its row after a reload, and
 * successful edits rebuild the tree.
 */
package com.milatec.untax.basedata.itemmanage.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.itemmanage.operation.Item_Operation;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.UnTaxXMLUtil;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * 类UI_Item_Main.java的实现描述：收入项目码表UI类
 */
public class UI_Item_Main extends FModulePanel implements Rollable {

    private static final long serialVersionUID = 1L;
    private String moduleCode;
    private String moduleId;

    /**
     * SQL fragment that jump passes to the Item_Operation query, where empty means no filter. A
     * tree click sets it to match rows whose chr_id, parent_id or chr_id2 to chr_id5 equal the
     * clicked id, and doSearch sets it to a name match. Both forms end with an order by chr_code
     * clause.
     */
    private String condition = "";
    public FPageRoller pageroller;

    public FTree tree;
    private FTable table;
    private FPanel panel;
    /**
     * The roller the panel actually uses: it is found by id in initize and receives this panel as
     * its Rollable.
     */
    private FPageRoller pageRoller;
    /**
     * Id of the item last clicked in the tree or opened for modification. jump uses it to reselect
     * that row after a reload, and it is null when no item filter applies.
     */
    private String chr_id;
    /**
     * Starts false, and jump sets it to false again after each non-empty load. While it is false,
     * jump selects a row after loading.
     */
    boolean isFirst;
    private FTextField ftf_chr_name;
    private String str_Year;

    /**
     * Data of the last single-clicked tree node, or null. refreshTree passes it to getBranchNO to
     * choose the row to expand.
     */
    public XMLData CurrentDate = null;
    FQueryPanel qTable = new FQueryPanel();
    Item_Operation op = new Item_Operation();//操作类对象
    private FListPanel historylistPanel = new FListPanel();//显示历史记录控件

    public void initize() {
        try {
            setLayout(new BorderLayout());
            // Builds the whole control hierarchy from the XML layout. Every later lookup by id
            // depends on ids defined there, and a missing one ends setup in the catch below, which
            // shows the error message.
            UIControlFactory e = new UIControlFactory("com/milatec/untax/basedata/itemmanage/xml/UI_Item_Main.xml");
            add((FPanel) e.createControl());
            List list_panel = UITools.getControlById(this, "panel");
            this.panel = (FPanel) list_panel.get(0);
            tree = (FTree) this.panel.getSubControl("item_tree");//收入项目码表
            table = (FTable) this.panel.getSubControl("item_table");//收入项目列表
            table.addMouseListener(new MouseListener() { //给当前表添加监听器
                /**
                 * 鼠标点击事件
                 * 双击进入修改操作，单击显示该记录的历史项目
                 */
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the modify dialog only when the current row's item is
                    // not reported as used. A single click loads that row's history into the lower
                    // list.
                    if (e.getClickCount() == 2) {
                        try {
                            if (UI_Item_Main.this.table.getCurrentRow() == null)//没有当前行则直接返回
                            {
                                return;
                            }
                            //判断当前行的项目是否已被使用
                            if (!UI_Item_Main.this.op.judgeItemIsUsed(UI_Item_Main.this.table.getCurrentRow().get("chr_id").toString())) {
                                new UI_Item_Modify(UI_Item_Main.this.tree, UI_Item_Main.this.table, false, true);
                            } else {
                                MessageBox msg = new MessageBox("该项目或者该项目下的子项目已经使用禁止修改！", 3, 1);
                                msg.setVisible(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (e.getClickCount() == 1) {
                        try {
                            // Failures are printed and leave the history list unchanged.
                            UI_Item_Main.this.historylistPanel.setData(UI_Item_Main.this.op.findHistoryItems(UI_Item_Main.this.table
                                    .getCurrentRow()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }
            });
            // The tree's listener is a RefMouseAdapter built on this panel. The panel's own
            // mouseClicked below handles sources whose id is item_tree.
            RefMouseAdapter ref = new RefMouseAdapter(this);
            tree.addMouseListener(ref);

            qTable.create(ConfigUtil.getStrViewObject("item", "select_id"));
            FPanel panelOutTable = (FPanel) this.panel.getSubControl("qTable");
            panelOutTable.add(qTable);

            ftf_chr_name = (FTextField) this.panel.getSubControl("chr_name");
            ftf_chr_name.setEditable(true);
            ftf_chr_name.setEnabled(true);

            //分页器拿过来
            pageRoller = (FPageRoller) UITools.getFirstControlById(this, "pageroller");
            // pageRoller must be assigned before refreshTree below, which calls onFirst on it.
            pageRoller.addRollable(this);
            //最近收入项目列表 拿过来
            historylistPanel.create(ConfigUtil.getStrViewObject("item", "list_id"));
            FPanel panel02 = (FPanel) this.panel.getSubControl("panel02");
            panel02.addControl(historylistPanel);

            refreshTree();
            createToolBar();
        } catch (Exception e) {
            e.printStackTrace();
            new MessageBox(e.getMessage(), 2, 1).show();
        }

        // Sizing and showing also run when setup failed, after the error box.
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setVisible(true);
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    //获取所有记录 返回到左tree上
    private void refreshTree() throws Exception {
        // Passes page index and count 0 with only an order clause. jump, by contrast, passes the
        // roller's paging and the current condition.
        tree.setData(new Item_Operation().getItemByCondition(0, 0, " order by chr_code"));
        pageRoller.onFirst();
        // Expands the row that getBranchNO finds for the last clicked node, or row 0 when no node
        // has been clicked.
        int branchNo = getBranchNO(CurrentDate);
        tree.expandRow(branchNo);
    }

    /**
     * 按当前条件分页查询并填充表格，返回总记录数
     */
    public int jump(int pageIndex, int pageCount) {
        XMLData data = null;
        try {
            data = op.getItemByCondition(pageIndex, pageCount, condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query leaves data null, which counts as zero rows: the total becomes 0 and the
        // table is cleared below. A total_count of "37" reports 37 rows to the roller.
        String total_count = data != null ? (String) data.getSubObject("total_count") : null;
        int total = Integer.parseInt(total_count != null ? total_count : "0");
        pageRoller.setTotalRows(total);
        if (data != null && data.getRecordList().size() != 0) {
            table.setData(data);
            try {
                historylistPanel.setData(op.findHistoryItems(tree.getSelectedData()));//右下角最近记录清单
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reselects the loaded row whose chr_id matches ignoring case. For example, with page
            // ids A, B and C and chr_id "b", row 1 is selected. If chr_id is set but not on this
            // page, no row is selected, and with no chr_id the first row is selected.
            if (isFirst == false) {
                if (chr_id != null) {
                    List list = data.getRecordList();
                    for (int i = 0; i < list.size(); i++) {
                        if (chr_id.equalsIgnoreCase((String) ((XMLData) list.get(i)).get("chr_id"))) {
                            table.setRowSelectionInterval(i, i);
                            break;
                        }
                    }
                } else {
                    table.setRowSelectionInterval(0, 0);
                }
            }
            isFirst = false;
        } else {
            // The table is cleared only if it already holds data, and the history list is emptied
            // at the same time.
            if (table.getData() != null) {
                table.deleteAllRows();
                XMLData temp = null;
                historylistPanel.setData(temp);//右下角最近记录清单
            }
        }
        return total;

    }

    /**
     * 新增
     */
    public void doNew() {
        try {
            // The tree is rebuilt as soon as the UI_Item_Modify constructor returns.
            new UI_Item_Modify(tree, table, true);
            refreshTree();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改
     */
    public void doModify() {
        try {
            // Modification needs a selected tree node and at least one checked table row. The
            // dialog then opens on the current row, whose chr_id is stored so that jump can
            // reselect it.
            if (tree.getSelectionCount() > 0 &&      //当tree上选中的大于0的时候
                    tree.getSelectedData() != null &&              // 并且当前tree上有数据
                    table.getSelectedDataByCheckBox().size() > 0)    //并且tabel上选中的大于0
            {
                if (table.getCurrentRow() != null) {
                    chr_id = (String) table.getCurrentRow().get("chr_id");
                    new UI_Item_Modify(tree, table, false, true);
                }
            } else {
                MessageBox msg = new MessageBox("请选择您要修改的数据！", 2, 1);
                msg.setVisible(true);
            }
            // Runs on both branches, including when only the warning box was shown.
            refreshTree();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public void doDelete() {
        // A selected node and a checked row only allow the action. The child check, the usage
        // check and the delete all act on the current row, not on the checked rows.
        if (tree.getSelectionCount() > 0 &&
                tree.getSelectedData() != null &&
                table.getSelectedDataByCheckBox().size() > 0) {
            try {
                XMLData temp = new XMLData();
                MessageBox msg = null;
                temp = table.getCurrentRow();
                if (op.hasChild(temp)) {
                    msg = new MessageBox("该结点存在子结点，不能直接删除！",
                            2, 1);
                    msg.setVisible(true);
                } else if (op.isUsed(temp)) {
                    msg = new MessageBox("该收入项目正在使用，不能删除！",
                            2, 1);
                    msg.setVisible(true);
                } else {
                    msg = new MessageBox("确定删除数据？",
                            2, 3);

                    msg.setVisible(true);
                    // Deletion goes ahead only when the confirmation box reports result 1, and the
                    // tree is rebuilt only when deleteItem returns true.
                    if (msg.result == 1) {
                        try {
                            if (new Item_Operation().deleteItem(table.getCurrentRow())) {
                                refreshTree();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//if  end
        else {
            MessageBox msg = new MessageBox("请选择您要删除的数据！",
                    2, 1);
            msg.setVisible(true);
        }
    }

    /**
     * 查询
     */
    public void doSearch() {
        try {
            // A null or blank name clears any tree or name filter and reloads from page one, but
            // only if a filter was set, so a blank search on an unfiltered table does nothing.
            if (ftf_chr_name.getValue() == null ||
                    "".equalsIgnoreCase(ftf_chr_name.getValue().toString().trim())) {
                if (chr_id != null || condition.length() > 0) {
                    chr_id = null;
                    condition = "";
                    pageRoller.onFirst();
                }
            } else {
                // 转义单引号，避免拼接进SQL条件时出错
                condition = " and chr_name like '%" +
                        ftf_chr_name.getValue().toString().trim().replace("'", "''") +
                        "%'  order by chr_code";
                pageRoller.onFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出
     */
    public void doOutput() {
        List lstSendData = new ArrayList();
        XMLData data = new XMLData();
        List lstSend_Data = new ArrayList();
        String chr_code = "";
        JFileChooser jFileChooser = new JFileChooser(
                System.getProperty("user.dir"));
        try {
            if (tree.getSelectionCount() > 0 && tree.getSelectedData() != null
                    && table.getSelectedDataByCheckBox().size() > 0) {
                // Exports the items returned for the selected tree node's chr_id, not the checked
                // rows. The file name prefix is a code looked up for the logged-in user.
                lstSendData = op.OutputItemByID(tree.getSelectedData().get("chr_id").toString());
                chr_code = op.getChr_code(Global.getUserId());

                //导出文件名称
                String fileAdjust = "\\" + chr_code + "_" + "Item" +
                        "" + "_" + getNowTime_NoSeparator();

                jFileChooser.setSelectedFile(new File(fileAdjust));
                jFileChooser.setFileFilter(new FileFilter() {
                    public boolean accept(File file) {
                        String name = file.getName().toLowerCase();
                        return (name.endsWith(".xml") || file.isDirectory());
                    }

                    public String getDescription() {
                        return "XML文件(.xml)";
                    }
                });
                // Cancelling or closing the save dialog ends the export without writing.
                if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // The chosen name is reused with a trailing .xml removed in any letter case, so
                // items.XML becomes \items. The directory is passed separately, from the chooser's
                // current directory.
                fileAdjust = "\\" + jFileChooser.getSelectedFile().getName().replaceFirst("(?i)\\.xml$", "");
                //获取导出数据的头信息
                data = (XMLData) lstSendData.get(0);
                Map xmlHead = getItemXMLHead(data);
                for (int i = 0; i < lstSendData.size(); i++) {
                    XMLData xmlMain = null;
                    List lstDetail = null;
                    // Each item is wrapped as a main record with a null detail list. xmlMain stays
                    // null only if the tree selection is null at that moment, and then the export
                    // aborts.
                    if (tree.getSelectedData() != null) {
                        xmlMain = (XMLData) lstSendData.get(i);
                        lstDetail = null;
                    }
                    // 如果xmlMain为空，说明传进来的数据类型不对。
                    if (null == xmlMain) {
                        throw new Exception(
                                "业务数据类型不对，没有找到相应的业务数据，请开发员检查导出的数据！");
                    }
                    XMLData xml_SendData = new XMLData();
                    xml_SendData.put("main", xmlMain);
                    xml_SendData.put("detaillist", lstDetail);
                    lstSend_Data.add(i, xml_SendData);
                }
                UnTaxXMLUtil xu = new UnTaxXMLUtil();
                xu.CreateXMLByXMLData(xmlHead, lstSend_Data, jFileChooser
                        .getCurrentDirectory().getPath(), fileAdjust);
            } else {
                new MessageBox("请选择您要导出的数据", 2, 1).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取年度
     */
    public String getStr_Year() {
        // Falls back to the session's set year whenever str_Year is null.
        return str_Year == null ? SessionUtil.getUserInfoContext()
                .getSetYear() : str_Year;
    }

    /**
     * 获取时间
     */

    private String getNowTime_NoSeparator() {
        String s_NowDate = DateTimeUtils.DateToString(DateTimeUtils.getNowDate(),
                "yyyyMMddHHmmss");
        return s_NowDate;
    }

    /**
     * 获取导出文件的xml头
     */
    private Map getItemXMLHead(XMLData data) {
        // Names the header after the item's chr_name and adds the current date and the year. All
        // other fields, including receiver in the nested receivers map, are empty strings.
        IndexHashMap xmldhead = new IndexHashMap();
        try {
            xmldhead.put("name", data.get("chr_name"));
            xmldhead.put("responseFlag", "");
            xmldhead.put("sendTime", DateTimeUtils.getNowStrDate());
            xmldhead.put("year", getStr_Year());
            xmldhead.put("sendApp", "");
            xmldhead.put("sender", "");
            IndexHashMap xmlReceiver = new IndexHashMap();
            xmlReceiver.put("receiver", "");
            xmldhead.put("receivers", xmlReceiver);
            xmldhead.put("dataType", "");
            xmldhead.put("agencyCode", "");
            xmldhead.put("admDivCode", "");
            xmldhead.put("payBankCode", "");
            xmldhead.put("clearBankCode", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmldhead;
    }

    /**
     * 导入
     */
    public void doPutin() {
        List lstReceiveData = new ArrayList();
        XMLData xmlHead = new XMLData();// 文件头
        JFileChooser jFileChooser = new JFileChooser(System
                .getProperty("user.dir"));// 获取当前目录

        try {
            jFileChooser.setFileFilter(new FileFilter() {
                // 只能选择XML文件
                public boolean accept(File file) {
                    String name = file.getName().toLowerCase();
                    return (name.endsWith(".xml") || file.isDirectory());
                }

                public String getDescription() {
                    return "XML文件(.xml)";
                }
            });
            // The dialog's return value is not checked: cancelling is detected by a null selected
            // file.
            jFileChooser.showOpenDialog(this);
            File selectedFile = jFileChooser.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            String filePath = "";
            filePath = jFileChooser.getSelectedFile().getPath();
            UnTaxXMLUtil xmlop = new UnTaxXMLUtil();

            // The parsed file must contain both a header and a body entry. If either is missing,
            // the message box shows and the import stops.
            XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath, "");
            try {
                if (null != xmlFile && xmlFile.size() > 0) {
                    try {
                        xmlHead = (XMLData) xmlFile.get("header");
                        lstReceiveData = (List) xmlFile.get("body");
                        if (xmlHead == null || lstReceiveData == null) {
                            throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageBox(e.getMessage(), 2, 1).show();
                        return;
                    }
                }
                // If parsing yields null or an empty map, the checks above are skipped and Updata
                // receives the initial empty list before the tree is rebuilt.
                op.Updata(lstReceiveData);//更新到数据库
                refreshTree();
            } catch (Exception e) {
                e.printStackTrace();
                new MessageBox(e.getMessage(), 2, 1).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取节点位置
    int getBranchNO(XMLData CurrentDate) {
        // Returns the tree row number that the Item_Operation lookup gives for the node's
        // disp_code, so a lookup result of "5" gives 5. A null node gives 0, and so does a result
        // that fails to parse as a number, because the exception leaves Branch_NO at 0.
        int Branch_NO = 0;
        String chr_code = null;
        if (CurrentDate != null) {
            chr_code = CurrentDate.get("disp_code").toString();

            try {
                Branch_NO = Integer.parseInt(op.getRowNo(chr_code));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Branch_NO;

        } else {
            return 0;
        }
    }

    /**
     * 鼠标事件的触发
     */

    public void mouseClicked(MouseEvent e) {
        String id = "";
        try {
            // Reads the source's id by calling its public no-argument getId through reflection.
            // Sources without such a method are ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception ex) {
            return;
        }
        // 树
        if (id.equalsIgnoreCase("item_tree")) {
            // A single tree click filters the table to the clicked item and records it in
            // CurrentDate. Clicking the item that is already the filter does nothing. A click that
            // selects no node clears the filter only if one was set. Single quotes in the id are
            // doubled before it is placed in the quoted SQL literals.
            if (e.getClickCount() == 1) {
                XMLData treeData = tree.getSelectedData();
                CurrentDate = tree.getSelectedData();

                if (treeData != null) {
                    if (!treeData.get("chr_id").equals(chr_id)) {
                        chr_id = (String) treeData.get("chr_id");
                        String idLiteral = chr_id == null ? null : chr_id.replace("'", "''");
                        condition = " and ( chr_id='" + idLiteral
                                + "' or parent_id='" + idLiteral + "' "
                                + " or chr_id2='" + idLiteral
                                + "' or chr_id3='" + idLiteral + "' or chr_id4='" + idLiteral
                                + "' or chr_id5='" + idLiteral + "')  order by chr_code";

                        pageRoller.onFirst();


                    }
                } else if (chr_id != null) {

                    chr_id = null;
                    condition = "";
                    pageRoller.onFirst();
                }
            }
        }
        // 表格双击
        else if (id.equalsIgnoreCase(table.getId())) {
            // A left double click from a source whose id matches the table's id opens the modify
            // dialog through the three-argument constructor. It does so when a row is checked,
            // without the usage check that the table's own listener makes.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                if (table.getSelectedDataByCheckBox().size() > 0) {
                    new UI_Item_Modify(tree, table, false);
                } else {// 选择提示
                    MessageBox msg = new MessageBox("请选择您要修改的数据！",
                            2, 1);
                    msg.setVisible(true);
                }
            }
        }
    }
}
