/*
 * Saves a user's edit to the current row of the balance table. The "flag" panel argument picks the
 * id column ("ien_id" for 1, otherwise "in_bis_id") and is also passed to saveOrUpdateBalance. The
 * row is compared key by key with PAIncomeBalanceInputPanel.lastDTO. On the first difference the
 * row is stored in the shared UICache.cacheSaveBal map under its id. Every row in that map is then
 * saved in one call. The finally block clears lastDTO, the cache and currentData, then reloads the
 * page, whether the save succeeded, failed or was skipped.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.UICache;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeBalDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.PAIncomeBalanceInputPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class PASaveIncomeBalanceAction extends CommonAction {

    /**
     * Set from getPanel() on each run; the finally block uses it for the cursor reset and the
     * reload.
     */
    private DisplayPanel panel;

    /**
     * Looked up once, when the action object is constructed.
     */
    private IPayIncomeBusiness business = BusinessFactory.getPayIncomeBusiness();
    private FTable table;
    private List xmlList;
    private XMLData currentData;
    private PayIncomeBalDTO lastDTO;
    /**
     * Lower-cased and suffixed with "_id" to name the column that keys a row in the cache.
     */
    private String ele;
    private int flag ;
    

    public PASaveIncomeBalanceAction() {
        super();
    }
    public PASaveIncomeBalanceAction(DisplayPanel panel) {
        super(panel);
    }
    public void realActionPerform(ActionEvent en) {
        // A missing or non-numeric "flag" makes parseInt throw before the try, so the cursor,
        // cache and lastDTO are left untouched.
        flag = Integer.parseInt(getPanel().getArg("flag"));
        panel = this.getPanel();
        // Example: flag 1 gives "IEN", so rows are keyed by "ien_id". Flag 2 gives "IN_BIS", so
        // they are keyed by "in_bis_id".
        if(flag == 1){
            ele = "IEN";
        }else{
            ele = "IN_BIS";
        }
        {

            try {
                panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                table = panel.getOperationTable()[0];
                currentData = table.getCurrentRow();
                if(currentData != null){
                    // lastDTO holds the row's earlier values, and it is nulled again in the
                    // finally block after each run.
                    lastDTO = PAIncomeBalanceInputPanel.lastDTO;
                	// Any in-progress cell edit is stopped before the row's values are compared.
                	table.stopEditing();                    
                    Iterator it = currentData.keySet().iterator();
                    String value2 = "";
                    while(it.hasNext()){
                    	String key = (String)it.next();
                    	// The rownum_ key is never compared, so a change to it alone does not mark
                    	// the row as edited.
                    	if(key.equals("rownum_"))continue;
                        // Concatenation turns a null cell into the text "null". Example: a null
                        // cell against a DTO value "0" compares as different, and the cell is set
                        // to "0" before caching.
                        String value1 = currentData.get(key)+"";
                        
                        try {
                            // If the lookup throws, value2 keeps the previous key's value, or ""
                            // for the first key, and that value is used in the comparison below.
                            value2 =   BeanUtils.getProperty(lastDTO,key)+"";                            
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if(!value1.equals(value2)){
                        	if(value1.equals("null")){
                        		currentData.put(key, "0");
                        	}
                            UICache.cacheSaveBal.put(currentData.get(ele.toString().toLowerCase() + "_id"), currentData);
                            // One difference is enough: the row is cached once and the remaining
                            // keys are not checked.
                            break;
                        }
                    }
                }
                // Reached with an empty cache when there is no current row or no key differed. The
                // finally block still clears state and reloads the page.
                if (UICache.cacheSaveBal.size() == 0) {
                    PlatformTools.showWarningDialog("请修改数据！");
                    return;
                }
                xmlList = new ArrayList();
                Iterator it = UICache.cacheSaveBal.keySet().iterator();
                while(it.hasNext()){
                    String key = (String)it.next();
                    XMLData data = (XMLData)UICache.cacheSaveBal.get(key);
                    xmlList.add(data);
                }
                // All cached rows go in one call together with flag, which tells the business
                // which kind of balance is being saved.
                boolean saved = business.saveOrUpdateBalance(xmlList,flag);
                if (saved) {
                    PlatformTools.showSuccessDialog("保存成功！");
                } else {
                    PlatformTools.showWarningDialog("保存失败！");
                }
            } finally {
            	PAIncomeBalanceInputPanel.lastDTO = null;
                currentData = null;
                // The shared cache is emptied after every run, so no row carries over to the next
                // save.
                UICache.cacheSaveBal.clear();
                panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // Reloading the page also covers the warning path, so the table shows stored
                // values again.
                panel.onJumpCurrentPage() ;
                
            }
        }
    }

}
