/*
 * Reads bank-interface collection records and their detail lines through an injected GeneralDAO,
 * building Oracle SQL text and returning the DAO's row list. getCollectionList selects the session
 * year's collections marked is_get = 1, each with the total of its detail charges, and
 * getDetailList then loads one collection's detail lines by its chr_id. getButtonIDByCodeAndMID
 * resolves a button id from a module id and an action code.
 */
package com.milatec.untax.bankinterface.untaxgetcollectdata.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankinterface.untaxgetcollectdata.ibs.IBS_UntaxGetCollectData;

import java.util.List;

public class BS_UntaxGetCollectData_BO implements IBS_UntaxGetCollectData{
    /**
     * Used by every query method and set only through setDao, so any query called before injection
     * fails with a NullPointerException.
     */
    private GeneralDAO dao;

    public BS_UntaxGetCollectData_BO() {
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /* Doubles single quotes so a value can be placed inside an SQL string literal */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
	@Override
	public List getCollectionList() throws Exception {
		String str_Sql = "";
        try {
            // The windowed count puts the total row count, countnum, on every row, and recno
            // numbers the rows. Each decode turns a flag of 1 into 'true' and any other value,
            // null included, into 'false'. summoney sums chargemoney over the detail rows whose
            // main_id is this chr_id. No paging filter is applied, so the whole year comes back.
            str_Sql = "select * from (\nselect count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
                "       c.set_year,\n" +
                "       c.rg_code,\n" +
                "       c.create_user,\n" +
                "       c.create_date,\n" +
                "       c.lastest_op_user,\n" +
                "       c.lastest_op_date,\n" +
                "       c.billtype_id,\n" +
                "       c.bill_no,\n" +
                "       c.flow_bill_no,\n" +
                "       c.en_id,\n" +
                "       c.pm_id,\n" +
                "       c.cheque_no,\n" +
                "       c.payer,\n" +
                "       c.payeraccount,\n" +
                "       c.payerbank,\n" +
                "       c.makedate,\n" +
                "       c.receiverid,\n" +
                "       c.receiver,\n" +
                "       c.payerid,\n" +
                "       c.receiveraccount,\n" +
                "       c.receiverbank,\n" +
                "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                "       c.printflag,\n" +
                "       c.inputername,\n" +
                "       decode(c.payflag,1,'true','false') payflag,\n" +
                "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                "       c.remark,\n" +
                "       c.org_type,\n" +
                "       c.belong_org,\n" +
                "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
                "  from untax_collection c where is_get =1 and set_year="+SessionUtil.getUserInfoContext().getSetYear()+")\n ";    
            
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            // The statement is printed before rethrowing so the failing SQL can be read, and the
            // caller still gets the original exception.
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
	}
	
	@Override
	public List getDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			// Detail rows are joined to untax_item for the item code and name, so a detail whose
			// item is missing or flagged is_deleted is left out. A null id reaches the SQL as the
			// text null because escapeSql uses String.valueOf.
			str_Sql = "select cd.chr_id,\n" + 
				"       cd.main_id,\n" + 
				"       cd.incitemid,\n" + 
				"       ui.chr_code incitemcode,\n" + 
				"       ui.chr_name incitemname,\n" + 
				"       cd.measure,\n" + 
				"       cd.chargenum,\n" + 
				"       cd.chargestandard,\n" + 
				"       cd.chargemoney\n" + 
				"  from untax_collectiondetail cd,\n" + 
				"       untax_item ui\n" + 
				" where cd.incitemid=ui.chr_id" +
				"   and ui.is_deleted=0" +
				"   and cd.main_id='" + escapeSql(id) +"'";
            
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        String sSql =
            "select a.button_id as exp1 from sys_button " +
            " a ,sys_action b where a.module_id='" + escapeSql(sModuleID) +
            "' and a.action_id=b.action_id and b.action_code='" + escapeSql(sCode) + "'";
        // Only the first row is read. The result is an empty string, never null, when the list is
        // null or empty or when exp1 is null.
        List buttonList = dao.findBySql(sSql);
        if (buttonList != null && buttonList.size() > 0) {
           if (((XMLData) (buttonList.get(0))).get("exp1") != null) {
            buttonId = ((XMLData) (buttonList.get(0))).get("exp1").toString();
           }
        }
        return buttonId;
    }
}
