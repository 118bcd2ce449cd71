/*
 * Maintains a tree of non-tax item sorts in untax_itemsort, where each level adds three characters
 * to the code. Create and update fill audit fields from the session and save through saveorUpdate
 * with the mapping name in table_name. Delete only flags the row. After each write, the affected
 * parent's is_leaf is recomputed from its live longer codes. The write must come first so that
 * query sees the changed child.
 */
package com.milatec.untax.basedata.itemsort.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.itemsort.ibs.IBS_ItemSort;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;
import java.util.Map;

public class BS_ItemSort_BO implements IBS_ItemSort  {
	
	private GeneralDAO dao = null;
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	/**
	 * 查询所有的非税项目科目
	 * */
	public List findAllUnTaxItemSorts() throws Exception {
		String sql = "select " +
		"* from untax_itemsort where is_deleted=0 order by chr_code";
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
	 * 保存新增的项目科目
	 * */
	public void createUntaxItemSort(XMLData xmldata) throws Exception{
		 xmldata.put("table_name","mappingfiles.untax.UntaxItemsort");
		 String set_year=SessionUtil.getUserInfoContext().getSetYear();
		 String create_User=SessionUtil.getUserInfoContext().getUserID();
		 String rg_code=SessionUtil.getUserInfoContext().getCurrRegion();
		 String create_date=DateTimeUtils.getNowStrDate();
		 String latest_Op_User=SessionUtil.getUserInfoContext().getUserID();
         xmldata.put("setyear",set_year);
         xmldata.put("createuser",create_User);
         xmldata.put("rgcode",rg_code);
         xmldata.put("createdate",create_date);
         xmldata.put("latestopuser",latest_Op_User);
         xmldata.put("latestopdate",create_date);
         xmldata.put("isdeleted","0");
         // A new item has no children yet, so it starts as a leaf.
         xmldata.put("isleaf","1");
         xmldata.put("dispcode",xmldata.get("chr_code"));
         // Level follows code length in steps of three: 001 gives 3/3-1=0 and 001002 gives
         // 6/3-1=1. chr_code must be present for the cast and length call.
         xmldata.put("levelnum",new Integer(((String)xmldata.get("chr_code")).length()/3-1));
         try{
            dao.saveorUpdate(xmldata);
            //update parent is_leaf
            String ParentCode=(String)xmldata.get("ParentCode");
            // Runs after the save, so isLeaf finds the new child and sets the parent to 0. A null
            // ParentCode is skipped by updateIsLeaf.
            updateIsLeaf( ParentCode );
            }
         catch(Exception e2){
            e2.printStackTrace();
            throw e2;
         }
	}

	/**
	 * 保存所修改的项目科目
	 * */
	public void updateUntaxItemSort(XMLData xmldata) throws Exception{		
		 xmldata.put("table_name","mappingfiles.untax.UntaxItemsort");
		 String set_year=SessionUtil.getUserInfoContext().getSetYear();
		 String latest_Op_User=SessionUtil.getUserInfoContext().getUserID();
		 String rg_code=SessionUtil.getUserInfoContext().getCurrRegion();
		 String latestopdate=DateTimeUtils.getNowStrDate();
         xmldata.put("setyear",set_year);
         xmldata.put("latestopuser",latest_Op_User);
         xmldata.put("rgcode",rg_code);
         xmldata.put("latestopdate",latestopdate);
         xmldata.put("isdeleted","0");
         xmldata.put("levelnum",new Integer(((String)xmldata.get("chr_code")).length()/3-1));
         xmldata.put("dispcode",xmldata.get("chr_code"));
         try{
    		 dao.saveorUpdate(xmldata);
    		 //update parent is_leaf
          	 String oldParentCode=(String)xmldata.get("oldParentCode");
          	 String newParentCode=(String)xmldata.get("newParentCode");
          	 // Both parents are recomputed. The old one may have lost its last child and become a
          	 // leaf, and the new one gains a child. An unmoved item just recomputes the same
          	 // parent twice.
          	 updateIsLeaf(oldParentCode);
          	 updateIsLeaf(newParentCode);
         }
         catch(Exception e2){
             e2.printStackTrace();
             throw e2;
         }         	
	}
	/**
	 * 删除所选中的项目科目
	 * */
	public void deleteUnTaxItemSort(XMLData xmldata) throws Exception{
		xmldata.put("table_name","mappingfiles.untax.UntaxItemsort");	
        try {
    	String sql =" update untax_itemsort set enabled=0,is_deleted=1 ,last_ver='"+
    	DateTimeUtils.getNowStrTime()+"' " +
    	                " where chr_id=? ";
        
        dao.executeBySql(sql, new Object[]{ xmldata.get("chr_id").toString() });
        // The parent is recomputed because it may become a leaf again after losing its last child.
        List deleted = findItemSortByChrId(xmldata.get("chr_id").toString());
        if (deleted != null && !deleted.isEmpty()) {
            String code = (String) ((Map) deleted.get(0)).get("chr_code");
            // Codes of three characters or fewer have no parent. Otherwise 001002 gives parent
            // 001, and since the child is already flagged, isLeaf no longer counts it.
            if (code != null && code.length() > 3) {
                updateIsLeaf(code.substring(0, code.length() - 3));
            }
        }
        } catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
    /**
     * Stores the Integer from isLeaf as is_leaf. A null code changes nothing.
     */
    public void updateIsLeaf( String chr_code ) throws Exception {
        String updateIsLeafSql = "update untax_itemsort set is_leaf = ? where chr_code = ? ";
        if ( chr_code != null ) {
            dao.executeBySql(updateIsLeafSql,
            		new Object[]{isLeaf(chr_code),chr_code });
        }
    }
       
    public Integer isLeaf( String chr_code ) throws Exception {
        // The LIKE prefix match returns the item itself as well as its live descendants; getIsLeaf
        // tells them apart by length.
        String hql = "from UntaxItemsort as it where it.chr_code like '"+ escapeLiteral(chr_code) +"%' and it.isDeleted=0 ";
        List itemsorts = null;
        try {
            itemsorts = dao.findByHql( hql );
            itemsorts = dao.getClientMap( itemsorts );
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return getIsLeaf(chr_code,itemsorts);
    }
    
    /**
     * Returns 0 once any code starts with chr_code and is longer, so deeper descendants count too.
     * For 001, rows 001 and 001002 give 0, while 001 alone gives 1. An empty code returns 1
     * without looking.
     */
    private Integer getIsLeaf( String chr_code , List itemsorts ){
        int isLeaf = 1;
        Map itemsort = null;
        String tempItemSortCode = null;
        if ( "".equals( chr_code )){
            return new Integer( isLeaf );
        }else{
            for( int i = 0; itemsorts != null && i < itemsorts.size(); i++ ){
                itemsort = (Map) itemsorts.get( i );
                tempItemSortCode = (String) itemsort.get( "chr_code" );
                if( tempItemSortCode != null && tempItemSortCode.startsWith( chr_code )
                    && tempItemSortCode.length()> chr_code.length()){
                    isLeaf = 0;
                    break;
                }
            }
            return new Integer(isLeaf);
        }
    }

	/**
	 * Soft-deleted rows are returned too. getClientMap turns them into the maps that
	 * deleteUnTaxItemSort reads chr_code from.
	 */
	public List findItemSortByChrId(String chrId) throws Exception {
		String hql ="from UntaxItemsort as it where it.chr_id='"+escapeLiteral(chrId)+"'";			
		List list = null;
		try {
			list =  dao.findByHql(hql);
			list = dao.getClientMap(list); 
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/**
	 * Doubles single quotes so the value stays inside its quoted HQL literal.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


}
