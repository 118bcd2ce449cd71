/*
 * Links income enterprises to system users through untax_ienusermanage. One query lists live
 * enterprises. Another joins mapping, user and enterprise rows for enterprises whose code starts
 * with a prefix. SaveData rewrites one enterprise's mappings from a list of entries carrying
 * user_id and ien_chr_id.
 */
package com.milatec.untax.basedata.ienusermanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;

import java.util.List;

public class BS_IenUserManage_BO implements IBS_IenUserManage {
    private GeneralDAO dao;
    
    public void setDao( GeneralDAO idao ) {
        dao = idao;
    }
    
    //查询出来的数据都是Map形式的
    public List qryIendata() throws Exception {
        String sql = "select * from ele_income_enterprise where is_deleted = 0 order by chr_code";
        List list = null;
        try {       
            list = dao.findBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();       
            throw e;
        }
        return list;
    }
    
    public List qryIenToUserManage(String sId) throws Exception {
        // The prefix also matches longer codes: sId 001 matches 001 and 001002. ien_chr_id is the
        // enterprise chr_id, aliased so it is not confused with the mapping's own chr_id.
        String sql = " select a.chr_id,a.ien_id,a.user_id,b.user_code,b.user_name,c.chr_code,c.chr_name,c.chr_id ien_chr_id from untax_ienusermanage a,sys_user b,ele_income_enterprise c "
        			+ " where a.user_id=b.user_id and a.ien_id=c.chr_id and c.chr_code like '"+escapeLiteral(sId)+"%' "
        			+ " order by c.chr_code";

        List list = null;
        try {       
            list = dao.findBySql(sql);
        	} catch (Exception e) {
        		e.printStackTrace();       
        		throw e;
        	}
        	return list;
       }
    
    
    /**
     * Replaces one enterprise's user list: all its mappings are deleted, then each entry is
     * inserted again. Errors are printed and thrown on to the caller.
     */
    public boolean SaveData(XMLData xmlCondition, List list) throws Exception {
    	// The session year is read once and written into every inserted mapping.
    	String sSql=null;
    	String sSet_Year = SessionUtil.getUserInfoContext().getSetYear();   
    	try {
    		String sIen_id = (String) xmlCondition.get("ien_id");


    		// The delete runs before any insert, so users missing from the list lose their mapping
    		// and the list becomes the complete new set.
    		sSql=" delete from untax_ienusermanage where ien_id=? ";
    		Log.debug(sSql);
    		dao.executeBySql(sSql, new Object[]{ sIen_id });
    		
    		for(int i=0;i<list.size();i++){
    			XMLData lData=(XMLData) list.get(i);
    			String sChr_Id = UUIDRandom.generate();    						
    			String sUser_Id = (String) lData.get("user_id");  
    			String sIen_Chr_Id = (String) lData.get("ien_chr_id"); 
    			
    			// Entries tied to another enterprise are skipped, and entries without ien_chr_id
    			// count as this one. ien_id must be present once the list is non-empty, since
    			// equals is called on it.
    			if (sIen_id.equals(sIen_Chr_Id) || sIen_Chr_Id==null){
    			

    			
	        		//对应关系不存在时插入
	        		sSql = " insert into untax_ienusermanage(chr_id,ien_id,user_id,SET_YEAR) " +
	        			   " select ? chr_id,? ien_id," +
	        			   "? user_id,? set_year "+
	        			   " from dual where not exists(select 1 from untax_ienusermanage b "+
	        			   " where b.user_id=? and b.ien_id=?)";

	        		Log.debug(sSql);
	        		// Because the delete already cleared this enterprise, the not-exists guard
	        		// only stops a user listed twice from being inserted twice.
	        		dao.executeBySql(sSql, new Object[]{ sChr_Id, sIen_id, sUser_Id,
	        				sSet_Year, sUser_Id, sIen_id });
	        		
    			}
    		}
    		
    	} catch (Exception e) {
    		System.out.println("执收单位对应的用户添加 保存 :" + e.toString());
    		throw e;
    	}

    	return true;
    }

    /**
     * Doubles single quotes so the prefix stays inside its quoted literal.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
}
