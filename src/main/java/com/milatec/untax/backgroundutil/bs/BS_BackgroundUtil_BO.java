/*
 * Answers small lookups for the rest of the system from three sources: per-session parameters in
 * SessionUtil's parameter map, most with a fixed default when the key is absent; one-row queries
 * whose first column value is pulled out by getStr; and stored procedures run by name. getItem
 * combines BS_InItemUniform_BO queries with UntaxIntegrationUtil to build one XML message listing
 * items and their up/down split settings. All database access goes through the injected
 * GeneralDAO, so setDao must be called before any query method.
 */
package com.milatec.untax.backgroundutil.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;
import com.milatec.untax.interfacemanage.integrationservice.bs.UntaxIntegrationUtil;
import com.milatec.untax.uniformmanage.initemuniform.bs.BS_InItemUniform_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class BS_BackgroundUtil_BO implements IBS_BackgroundUtil {
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	/**
	 * Returns "" when no UNTAX_BILLNAME row matches or its packnum is null, because getStr turns
	 * both cases into an empty string.
	 */
	public String getPackNumByBillType(String billType) {
		String sql = "select packnum from UNTAX_BILLNAME where chr_id = '"
			+ escapeSql(billType) + "'";
		List rList = dao.findBySql(sql);
		return getStr(rList, "packnum");
	}

	/**
	 * Doubles every single quote so the value stays inside one quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	// 从LIST里面获得字符串，数据库一行一列的待数据
	public static String getStr(List dataList, String col) {
		// Only the first row is read and any further rows are ignored; a null or empty list, or a
		// null column value, yields "".
		String retStr = "";
		if ((dataList != null) && (dataList.size() > 0)) {
			XMLData val = (XMLData)dataList.get(0);
			Object obj = val.get(col);
			if (obj != null)
				retStr = obj.toString();
		}
		return retStr;
	}
	
	/**
	 * Unlike the getters below, returns the raw parameter, which may be null.
	 */
	public String getTaskFlag() {
		return (String) SessionUtil.getParaMap().get("untax_displaytaskhint");
	}
	
	/**
	 * The remaining getters share this pattern: a missing session parameter gives a hard-coded
	 * default ("1" here, "0" or " ; " in others), while a present one is returned as-is.
	 */
	public String getUntaxReceiveFlag() {
		if (SessionUtil.getParaMap().get("untax_receiveflag") != null) {
			return (String) SessionUtil.getParaMap().get("untax_receiveflag");
		} else {
			return "1";			
		}		
	}
	
	public String getUntaxPeccancyComment(){
		if (SessionUtil.getParaMap().get("untax_peccancy_comment")!=null) {
			return (String) SessionUtil.getParaMap().get("untax_peccancy_comment");
		}else{
			return " ; ";
		}
	}
	
	public String getUntaxBillVerify() {
		if (SessionUtil.getParaMap().get("untaxbillverify") != null) {
			return (String) SessionUtil.getParaMap().get("untaxbillverify");
		} else {
			return "";
		}		
	}
	
	
	/**
	 * FunName is placed directly inside the JDBC call escape, so it must be a procedure name,
	 * optionally with its literal arguments.
	 */
	public boolean executeUpDownData(String FunName) throws Exception {
		CallableStatement proc = null;
		try {
			Session session = dao.getSession();
            Connection connection = session.connection();
            proc = connection.prepareCall("{ call "+FunName+" }");
            proc.execute();
		} catch(SQLException ex){
			ex.printStackTrace();
			return false;
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		} finally {
			if (proc != null) {
				proc.close();
			}
		}
		return true;
	}
	
	public String getUserPara(String sKey)
	{
		String sValue = (String)SessionUtil.getParaMap().get(sKey);
		if(sValue == null)
			sValue = "";
		return sValue;
	}
	
    /**
     * 获得用户支票金额相同是否可疑的参数
     */
    public String getUntaxSameMoneyFlag() {
        if (SessionUtil.getParaMap().get("untax_samemoneyflag") != null) {
            return (String) SessionUtil.getParaMap().get("untax_samemoneyflag");
        } else {
            return "0";		
        }		
    }
    
	public String getNosourceFlag() {
		if (SessionUtil.getParaMap().get("untax_nosourceflag") != null) {
			return (String) SessionUtil.getParaMap().get("untax_nosourceflag");
		} else {
			return "0";			
		}		
	}
	public String getuntax_sameofEn() {
		if (SessionUtil.getParaMap().get("untax_sameofEn") != null) {
			return (String) SessionUtil.getParaMap().get("untax_sameofEn");
		} else {
			return "0";
		}		
	}
	public String getuntax_bankcollectinputprintflag() {
		if (SessionUtil.getParaMap().get("untax_bankcollectinputprintflag") != null) {
			return (String) SessionUtil.getParaMap().get("untax_bankcollectinputprintflag");
		} else {
			return "1";
		}		
	}
	public String getuntax_bankgatherchangetime() {
		if (SessionUtil.getParaMap().get("untax_bankgatherchangetime") != null) {
			return (String) SessionUtil.getParaMap().get("untax_bankgatherchangetime");
		} else {
			return "0";
		}		
	}
	public String getPermitSecondEN() {
		if (SessionUtil.getParaMap().get("untax_seconddisforen") != null) {
			return (String) SessionUtil.getParaMap().get("untax_seconddisforen");
		} else {
			return "0";
		}		
	}
	
	public String getChargeStand(){
		//chargestand
		if (SessionUtil.getParaMap().get("untax_chargestand") != null) {
			return (String) SessionUtil.getParaMap().get("untax_chargestand");
		}else{
			return "0";
		}
	}
    
	public String getItemCost() {
		if (SessionUtil.getParaMap().get("untax_itemcost") != null) {
			return (String) SessionUtil.getParaMap().get("untax_itemcost");
		}else{
			return "0";
		}
	}
	
	/**
	 * Uses the database clock rather than the JVM's, returning e.g. "2000-01-31 13:05:09", or ""
	 * if the query returns no row.
	 */
	public String getDataBaseTime() {
		String sql = "select to_char(sysdate,'YYYY-MM-DD HH24:MI:SS') nowtime from dual";
		List list = dao.findBySql(sql);
		return getStr(list, "nowtime");
	}
	
	public String getDataBaseDate() {
		String sql = "select to_char(sysdate, 'yyyy-mm-dd') nowdate from dual";
		List list = dao.findBySql(sql);
		return getStr(list, "nowdate");
	}

	/**
	 * Same key as getUntaxBillVerify, but returns null instead of "" when the parameter is absent.
	 */
	public String getbillverify() {
		return (String) SessionUtil.getParaMap().get("untaxbillverify");
		
	}

	// 系统报数据定义：统管设置的收入项目及其上下级分成，按接口报文格式（head、body下object/record）
	public String getItem() {
		UntaxIntegrationUtil util = new UntaxIntegrationUtil();
		BS_InItemUniform_BO uniform = new BS_InItemUniform_BO();
		uniform.setDao(dao);
		try {
			List items = uniform.qryInItemdata();
			List records = new ArrayList();
			// Each record pairs the item row under "main" with the up/down split rows for that
			// item's chr_id under "detaillist".
			for (int i = 0; i < items.size(); i++) {
				XMLData item = (XMLData) items.get(i);
				XMLData record = new XMLData();
				record.put("main", item);
				record.put("detaillist", new ArrayList(uniform.qrySetUpDownData(item.get("chr_id").toString())));
				records.add(record);
			}
			// The head names the sender code, a fresh random message id and today's date, then is
			// wrapped between the XML header and header-foot pieces before the body.
			IndexHashMap head = new IndexHashMap();
			head.put("src", GlobalPara.Exc_Untax_UserCode);
			head.put("msgId", UUIDRandom.generate());
			head.put("workDate", DateTimeUtils.getNowStrDate());
			return util.getXMLHeader() + util.getHeadContent(head) + util.getXMLHeaderFoot()
					+ util.getMain(records) + util.getXMLFooter();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
