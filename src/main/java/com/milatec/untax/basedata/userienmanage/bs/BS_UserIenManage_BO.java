/*
 * Maintains the untax_ienusermanage link table, which pairs sys_user rows with
 * ele_income_enterprise rows. The query methods list live enterprises, list live users, or join
 * links to both tables, either by enterprise code prefix or by user id. The two save methods
 * rebuild the links of one ien_id or one user: they delete that side's rows first, then insert one
 * row per list entry, each with a fresh UUIDRandom id and the session set year. setDao must supply
 * the DAO before any other call.
 */
package com.milatec.untax.basedata.userienmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.userienmanage.ibs.IBS_UserIenManage;

import java.util.List;

public class BS_UserIenManage_BO implements IBS_UserIenManage {
	private GeneralDAO dao ; 
	public void setDao(GeneralDAO dao){
		this.dao =  dao; 
	}

	/**
	 * Caller values are escaped here before they are concatenated into '...' literals, while
	 * generated chr_id values are inserted without escaping.
	 */
	private static String sqlLiteral(String value){
		return value == null ? null : value.replaceAll("'", "''");
	}
	public List qryIendata() throws Exception {
		// Soft-deleted enterprises are excluded, and rows come back in chr_code order.
		String sql = "select * from ele_income_enterprise where is_deleted = 0 order by chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		return list;
	}

	public List qryIenToUserManage(String sId) throws Exception {
		// sId is matched as a code prefix, so "01" matches codes such as "0101", and an empty sId
		// matches every non-null code. c.chr_id is returned as ien_chr_id, the key SaveDatapri
		// compares with ien_id.
		String sql = " select a.chr_id,a.ien_id,a.user_id,b.user_code,b.user_name,c.chr_code,c.chr_name,c.chr_id ien_chr_id" +
			" from untax_ienusermanage a,sys_user b,ele_income_enterprise c " +
			" where a.user_id=b.user_id and a.ien_id=c.chr_id and c.chr_code like '"+sqlLiteral(sId)+"%' " +
					" order by c.chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		return list;
	}
	
	/**
	 * Replaces every user link for one ien_id: all existing links are deleted, then the listed
	 * ones are inserted. Errors are printed and rethrown to the caller.
	 */
	public boolean SaveDatapri(XMLData xmlCondition, List list)throws Exception {
		String sSql = null;
		// The set year is read from the session once and is written on every inserted link.
		String sSet_Year = SessionUtil.getUserInfoContext().getSetYear();

		try {
			
			String sIen_id = (String)xmlCondition.get("ien_id");
			// The delete runs before the list is read, so an empty list leaves this ien_id with no
			// links.
			sSql = " delete from untax_ienusermanage where ien_id='"+sqlLiteral(sIen_id)+"' ";
			Log.debug(sSql);
			this.dao.executeBySql(sSql);
			
			for(int i=0;i<list.size();i++){
				
				XMLData lData = (XMLData)list.get(i);
				
				// The id is generated for each entry, even for one the check below skips.
				String sChr_Id = UUIDRandom.generate();
				String sUser_Id = (String)lData.get("user_id");
				String sIen_Chr_Id = (String)lData.get("ien_chr_id");
				
				// Only entries that belong to this ien_id, or that carry no ien_chr_id, are
				// linked.
				if(sIen_id.equals(sIen_Chr_Id) || sIen_Chr_Id == null){
					// The not exists guard keeps a user listed twice from producing a duplicate
					// pair.
					sSql = " insert into untax_ienusermanage(chr_id,ien_id,user_id,SET_YEAR) " +
							" select '"+sChr_Id+"' chr_id,'"+sqlLiteral(sIen_id)+"' ien_id,'"+sqlLiteral(sUser_Id)+"' user_id,'"+sqlLiteral(sSet_Year)+"' set_year " +
									" from dual where not exists(select 1 from untax_ienusermanage b " +
											" where b.user_id='"+sqlLiteral(sUser_Id)+"' and b.ien_id='"+sqlLiteral(sIen_id)+"')";
					Log.debug(sSql);
					this.dao.executeBySql(sSql);
				}
			}
			
		} catch (Exception e) {
			System.out.println("执收单位对应的用户添加 保存 :"+e.toString());
			throw e;
		}

		return true;
	}
	
	/**
	 * 用户分配企业处理
	 */
	public List qryUserdata() throws Exception {
		// Soft-deleted users are excluded.
		String sql = "select * from sys_user where is_deleted = 0 order by chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		return list;
	}
	public List qryIenByUserId(String sId) throws Exception {
		// The link id is aliased unitiemid and the enterprise id is aliased chr_id, so each row's
		// chr_id is the same key SaveData reads from its list entries.
		String sql = "select a.chr_id unitiemid, "+
		" a.ien_id chr_id,  "+
		" c.chr_code, c.chr_name,  "+
		" a.user_id, "+
		" b.user_code,  "+
		" b.user_name from untax_ienusermanage a, sys_user b, ele_income_enterprise c "+
		" where a.user_id = b.user_id "+
		" and a.ien_id = c.chr_id and "+
		" a.user_id='"+sqlLiteral(sId)+"' "+
		" order by c.chr_code";
		System.out.println(sql);
		List list = null;
		try {
			list = dao.findBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		return list;
	}
	
	/**
	 * Replaces every enterprise link for one user by deleting, then inserting. Errors are printed
	 * and rethrown to the caller.
	 */
	public boolean SaveData(String userid, List ienList) throws Exception{
			String sSql = null;
			String sSet_Year = SessionUtil.getUserInfoContext().getSetYear();
			try {
				// All of this user's links are removed first, so an empty ienList clears them.
				sSql = " delete from untax_ienusermanage where user_id='"+sqlLiteral(userid)+"' ";
				Log.debug(sSql);
				this.dao.executeBySql(sSql);
				
				for(int i=0;i<ienList.size();i++){
					
					XMLData lData = (XMLData)ienList.get(i);
					
					String sChr_Id = UUIDRandom.generate();
					// Each entry's chr_id is taken as the enterprise id, and the not exists guard
					// skips a pair that is already stored.
					String sIen_id = (String)lData.get("chr_id");
					
					sSql = " insert into untax_ienusermanage(chr_id,ien_id,user_id,SET_YEAR) " +
							" select '"+sChr_Id+"' chr_id,'"+sqlLiteral(sIen_id)+"' ien_id,'"+sqlLiteral(userid)+"' user_id,'"+sqlLiteral(sSet_Year)+"' set_year " +
									" from dual where not exists(select 1 from untax_ienusermanage b " +
											" where b.user_id='"+sqlLiteral(userid)+"' and b.ien_id='"+sqlLiteral(sIen_id)+"')";
					Log.debug(sSql);
					this.dao.executeBySql(sSql);
				}
			} catch (Exception e) {
				System.out.println("执收单位对应的用户添加 保存 :"+e.toString());
				throw e;
			}
			return true;
		}
	

}
