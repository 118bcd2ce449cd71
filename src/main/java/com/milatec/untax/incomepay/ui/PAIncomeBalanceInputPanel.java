/*
 * Lets a user edit transfer-balance rows, either by collection unit or by budget revenue item
 * depending on the flag argument, and saves the edits in one batch. Selecting a row snapshots it
 * into lastDTO. When the selection moves, is_modify compares the row being left against that
 * snapshot and, if anything changed, caches the row in UICache.cacheSaveBal under its id. refresh
 * asks whether to save the cached rows, clears the cache and the snapshot, and then reloads the
 * list in a LoadPAIncomeBalThread. LAST_FLAG and lastDTO are static, so every instance of the
 * panel shares them.
 */
package com.milatec.untax.incomepay.ui;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.ui.FramePanel;
import com.milatec.untax.common.ui.FramePanelWithQuery;
import com.milatec.untax.common.ui.OperationPanel;
import com.milatec.untax.common.ui.SingleListWithExplain;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.UICache;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeBalDTO;
import com.milatec.untax.incomepay.exception.PayIncomeException;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.thread.LoadPAIncomeBalThread;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.beanutils.BeanUtils;

/**
 * <p>Description: 转移余额录入
 */
public class PAIncomeBalanceInputPanel extends DisplayPanel {
    /**
     * Holds 1 or 2, parsed from the flag argument; it selects the key column and the balance type
     * passed to the business layer.
     */
    private int flag;
    private SingleListWithExplain operPanel;
    private FramePanelWithQuery sheet;
    private FListPanel listPanel;
    private FQueryPanel queryPanel;
    /**
     * param[0] is the element code whose lowercase form plus _id names the row key column;
     * param[1] is its display label.
     */
    private Object[] param;
    private XMLData currentData;
    private XMLData lastData;
    public static PayIncomeBalDTO lastDTO = null;
    /**
     * Holds the flag of the panel that refreshed last and is shared across instances; 0 means none
     * yet. refresh offers to save cached edits only when this matches the panel's own flag.
     */
    private static int LAST_FLAG = 0;

    private IPayIncomeBusiness business = BusinessFactory.getPayIncomeBusiness();

    public PAIncomeBalanceInputPanel() {
    }

    public void init() {
        // The shared edit cache and snapshot are reset so that edits from an earlier panel are not
        // offered for saving here.
        UICache.cacheSaveBal.clear();
        lastDTO = null;
        initParam();
        //面板
        operPanel = new SingleListWithExplain();
        operPanel.getSingleListOprPanel().hidePageRoller(true);
        operPanel.hideExplainArea(true);
        //表格主体
        sheet = new FramePanelWithQuery(operPanel);
        //明细list
        listPanel = operPanel.getTable();
        //查询
        queryPanel = new FQueryPanel();
        try {
            //动态装载查询面板
            queryPanel.create(getCurrentUiID("003", 1));
            //动态装载明细表
            listPanel.create(getCurrentUiID("002", 1));
        } catch (Exception ex) {
            LogClient.error(ex.getMessage());
            throw new ViewException(ex.getMessage(), ex);
        }
        addListener();
        sheet.addMainQueryArea(queryPanel);
        this.setLayout(new BorderLayout());
        this.add(sheet, BorderLayout.CENTER);
    }

    private void initParam() {
        String fl = getArg("flag");
        // Any value other than "1" or "2", including a missing argument, stops initialisation with
        // a PayIncomeException.
        if (fl == null || (!fl.equals("1") && !fl.equals("2"))) {
            throw new PayIncomeException("界面参数flag配置不正确!");
        }
        param = new Object[2];
        // Example: flag 2 makes in_bis_id the key column for the edit cache.
        if (fl.equals("1")) {
            param[0] = "IEN";
            param[1] = "执收单位";
        } else {
            param[0] = "IN_BIS";
            param[1] = "预算收入项目";
        }
        flag = Integer.parseInt(fl);
        // Only the first panel initialised sets LAST_FLAG; later panels leave it for refresh to
        // update.
        if (LAST_FLAG == 0) {
            LAST_FLAG = flag;
        }
    }

    protected void refresh() {
        // A different LAST_FLAG means a panel with another flag refreshed last. No save is offered
        // in that case; this panel takes over LAST_FLAG and the cache is cleared below without
        // saving.
        if (LAST_FLAG == flag) {
            currentData = listPanel.getCurrentRow();
            // Checks the row that is still selected, because its edits are only cached when the
            // selection moves.
            if (currentData != null && lastData != null && lastDTO != null) {
                is_modify();
            }
            if (UICache.cacheSaveBal.size() != 0) {
                MessageBox box = new MessageBox("当前有"
                        + UICache.cacheSaveBal.size() + "条数据已经修改是否保存?",
                        2, 3);
                box.setVisible(true);
                // Only result 1 saves; any other answer leaves the cached edits to be discarded
                // when the cache is cleared below.
                if (box.result == 1) {
                    //更新
                    List xmlList = new ArrayList();
                    Iterator it = UICache.cacheSaveBal.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        XMLData data = (XMLData) UICache.cacheSaveBal.get(key);
                        xmlList.add(data);
                    }
                    business.saveOrUpdateBalance(xmlList, flag);
                }
            }
        } else {
            LAST_FLAG = flag;
        }
        // The cache and snapshot are reset in every case, so edits not saved above are lost before
        // the reload.
        UICache.cacheSaveBal.clear();
        lastData = null;
        lastDTO = null;
        WhereObject object = getWhere(queryPanel);
        new LoadPAIncomeBalThread(this, business, object, flag).start();
    }

    public FTable[] getOperationTable() {
        // Only the first slot is filled; the second stays null.
        FTable[] table = new FTable[2];
        table[0] = listPanel;
        return table;
    }

    public FramePanel getSheet() {
        return sheet;
    }

    public OperationPanel getPanel() {
        return operPanel;
    }

    public int loadRowsCount() {
        return business.loadPAIncomeBalIntByFlag(flag);
    }

    public FPageRoller getPageRoller() {
        return operPanel.getPageRoller();
    }

    public FQueryPanel getQueryPanel() {
        return null;
    }

    /**
     * The paging arguments are ignored: refresh reloads the whole list and the method returns 0.
     */
    public int jump(int pageIndex, int pageRows) {
        refresh();
        return 0;
    }

    /**
     * lastData refers to the selected row's map, while lastDTO holds the values that row had at
     * selection; is_modify later compares the two.
     */
    private void setLastValue() {
        lastData = currentData;
        lastDTO = new PayIncomeBalDTO();
        PlatformTools.populate(lastDTO, lastData);
    }

    /**
     * 判断lastDTO中用户是否修改了数据，
     */
    private boolean is_modify() {
        // Ends any cell edit in progress so that its value is in the row before the comparison.
        listPanel.stopEditing();
        Iterator it = lastData.keySet().iterator();
        String value1 = "";
        String value2 = "";
        while (it.hasNext()) {
            String key = (String) it.next();
            //注意当xmldata中的内容和DTO中的类型相匹配的时候才可以使用此方法
            if (key.equals("rownum_")) {
                continue;
            }
            // Both sides are turned into strings, so a null value becomes "null". If reading the
            // property fails, value2 keeps the previous key's value.
            value1 = lastData.get(key) + "";
            try {
                value2 = BeanUtils.getProperty(lastDTO, key) + "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The first differing key decides the result: a null cell is set to "0", the whole row
            // is cached under its id, and the loop stops. A row edited twice simply replaces its
            // earlier cache entry.
            if (!value1.equals(value2)) {
                if (value1.equals("null")) {
                    lastData.put(key, "0");
                }
                UICache.cacheSaveBal.put(lastData.get(param[0].toString()
                        .toLowerCase()
                        + "_id"), lastData);
                //代表是修改过了
                return true;
            }
        }
        return false;
    }

    private void addListener() {
        listPanel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while the selection is still changing. The first
                // selection only takes a snapshot; later ones check the row being left before
                // snapshotting the new one.
                if (!e.getValueIsAdjusting()) {
                    currentData = listPanel.getCurrentRow();
                    if (lastData == null) {
                        setLastValue();
                        return;
                    }
                    is_modify();
                    setLastValue();
                }
            }
        });
    }

    public PayIncomeBalDTO getLastDTO() {
        return lastDTO;
    }

}
