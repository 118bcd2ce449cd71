/*
 * Sums charge money per income enterprise and per item-code prefix level, using rollup for
 * subtotals, and returns one page of the result with a total row count. getUnitReceiveStatList
 * first calls getLevel_Num to learn how many prefix levels to generate. It then builds the grouped
 * query and wraps it once for paging and once for counting. Both SQL strings go to getUntax, which
 * runs them through the injected GeneralDAO. Errors are printed and rethrown.
 */
package com.milatec.untax.querystat.unitreceivestat.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.querystat.unitreceivestat.ibs.IBS_UnitReceiveStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_UnitReceiveStat_BO implements IBS_UnitReceiveStat {
	
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	private static String escapeQuote(Object value) {
		return value == null ? null : value.toString().replaceAll("'", "''");
	}
	
	/**
	 * 0：获取归集单位项目统计信息
	 * @return List
	 * @throws Exception
	 */
	public List getUnitReceiveStatList(XMLData retData) throws Exception {
		List data = null;
		// If pageRows is absent it stays 0, so the window rownum<=0 returns no rows whatever
		// pageIndex is.
		int pageIndex = 12;
    	int pageRows = 0;

		String sSql = "";
		String sWhere = "";
		String sTerm = "";
		
		XMLData xmlDb = new XMLData();
		
		if (retData.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
		}
		
		if (retData.get("pageRows") != null) {
			pageRows = Integer.parseInt(retData.get("pageRows").toString());
		}
		
		try	{
			// min() lets ungrouped columns sit beside the rollup groups. The decode gives the
			// grand-total row, whose ie.chr_code is null, the 合计 label and an empty name; in
			// Oracle '' is null, so the match holds.
			sSql = " select  min(uc.en_id) en_id,"
				+ "min(uct.incitemid) incitemid,"
				+ "min(uc.makedate) makdate,"
				+ " decode(ie.chr_code,'','合计',ie.chr_code) ien_id,"
				+ " decode(ie.chr_code,'','',min(ie.chr_name)) ien_name,"
				+ " ";
			 //得到最大级数,拼接项目级次语句
			List lstCurr = getLevel_Num();
			xmlDb = (XMLData)lstCurr.get(0);
			// level_num comes back as text from the single result row; if no item is used in any
			// detail row the max is null and parseInt throws.
			String level_num = (String)xmlDb.get("level_num");
			
			// Level i takes the first i*level_num characters of the item code: with level_num 3
			// the prefixes have lengths 3, 6 and 9. They are selected as iid1 to iid3 and listed
			// without aliases in sTerm for the rollup.
			for (int i = 1; i <= Integer.parseInt(level_num); i++) {
				String tmp = "iid" + i;
		        
					if(i!=Integer.parseInt(level_num)){
						sTerm = sTerm +" substr(ui.chr_code,1," + i +" * "+Integer.parseInt(level_num)+"),";
					}else{
						sTerm = sTerm +" substr(ui.chr_code,1," + i +" * "+Integer.parseInt(level_num)+")";
					}
		        
		        sWhere = sWhere+" substr(ui.chr_code,1," + i + " * "+Integer.parseInt(level_num)+") " + tmp + ", " ;

	
		      }	
			sSql = sSql + sWhere;
			
			sSql = sSql +  " sum(uct.chargemoney) summoney " ; 
			sSql = sSql + " from untax_collection uc,untax_collectiondetail uct,untax_item ui,ele_income_enterprise ie " ;
			sSql = sSql + " where uc.chr_id = uct.main_id and uct.incitemid=ui.chr_id and uc.en_id=ie.chr_id "; 
			if (retData.get("ien_id")!= null && !retData.get("ien_id").equals("")){	
	        	sSql = sSql + " and uc.en_id='"+escapeQuote(retData.get("ien_id"))+"' "; 
			}
			//日期范围
				if (retData.get("bgndate")!= null && retData.get("enddate")!= null){	
		        	sSql = sSql + " and uc.makedate between '"+escapeQuote(retData.get("bgndate"))+"' and '"+escapeQuote(retData.get("enddate"))+"' "; 
				}
				
				// rollup adds subtotal rows for each leading part of the grouping list, from
				// enterprise plus full item path down to the single grand total.
				sSql = sSql + " group by rollup(ie.chr_code,"+sTerm+")";
			
		    
		     // A pageIndex of 0 is treated as page 1.
		     if(pageIndex == 0){
		     	 pageIndex = 1;
		     	 System.out.print("11111111111");
		     }
		     
			// Page 2 of 20 rows keeps ids 21 to 40; id is captured in the middle query because
			// rownum alone cannot be filtered with >.
			String sql = "select * from (select rownum id,p.* from (" + sSql + " ) p"
		     	+ " where rownum<=" + pageIndex*pageRows + ")"
		     	+ " where id>" + (pageIndex-1)*pageRows+ " ";
		     
		     // The count runs over the whole rollup result, so subtotal and total rows count along
		     // with the detail rows.
		     String countSql = "select count(*) from ("+ sSql + " ) p" ;
			 data = getUntax(sql,countSql);
		 } catch (Exception err) {
            System.out.println("" + err.toString());
            throw err;
        }
		 return data;
	 }
	
    /**
     * 1：获取项目最大级数
     * @return List
     * @throws Exception
     */
	public List getLevel_Num() throws Exception
    {
        List list = null;
        String sSql = "";
        try
        {
        	 // Returns one row holding the highest level among non-deleted items used in detail
        	 // rows. Throws if the query fails.
        	 sSql = " select max(level_num) level_num from untax_item a,untax_collectiondetail c " +
             " where a.chr_id=c.incitemid and a.is_deleted='0' ";              
        	 list = dao.findBySql(sSql);

        } catch (Exception err)
        {
            System.out.println("" + err.toString());
            throw err;
        }
        return list;
    }
	
	/**
     * 2:获取归集单位项目汇总信息
     * @return
     * @throws Exception
     */
    public List getUntax(String sql,String countSql) throws Exception
    {
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try
        {
            rs = dao.findBySql(sql);
            if(countSql != null && ! countSql.equalsIgnoreCase(""))
            {
                count = dao.findBySql(countSql);
                // The total is read from the first row under the key count(*), the label of the
                // unaliased column.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
            }
            // Result layout: index 0 holds the total count as a String, 0 when countSql is null or
            // empty; index 1 holds the page rows.
            data.add(0,""+totalCount+"");
            data.add(1,rs);
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
	
}
