/*
 * Maintains the ele_banksubsection table as a tree of bank sub-branches, listing, paging, reading,
 * inserting, updating and soft-deleting rows through the injected GeneralDAO with SQL built as
 * strings whose input values pass through escapeSql. Add and Mod derive level_num as the parent's
 * stored level plus one, and Add, Mod and Del then adjust is_leaf flags through UpdateIs_Leaf,
 * which either marks one row as non-leaf or recomputes leaf flags across the whole table. Deleted
 * rows keep is_deleted=1 and are filtered out of qrydata and getResultSet. getResultSet pages with
 * Oracle rownum and hands its page and count queries to getUntax, which pairs the total with the
 * rows.
 */
package com.milatec.untax.basedata.banksubsection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.banksubsection.ibs.IBS_BankSubsection;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_BankSubsection_BO implements IBS_BankSubsection {
    /**
     * Set through setDao; every query and update goes through it, so it must be set before any
     * other method is called.
     */
    private GeneralDAO dao;


    /**
     * 查询操作
     * @return List
     * @throws Exception
     */
    public List qrydata() throws Exception {
		// Returns all columns of every non-deleted row sorted by code; DAO failures reach the
		// caller unchanged.
		String sql = "select * from ele_banksubsection where is_deleted=0 order by chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			throw e;
		}
		return list;
	}

    /**
     * 添加操作
     * @param xmlBankSubsection XMLData
     * @throws Exception
     */
    public void Add(XMLData xmlBankSubsection) throws Exception
    {
        try
        {
            // Year, user and region come from the session rather than the input, so Add needs a
            // logged-in user context.
            String set_year= SessionUtil.getUserInfoContext().getAttribute("set_year").toString();
            String chr_id = xmlBankSubsection.get("chr_id").toString();
            String chr_code = xmlBankSubsection.get("chr_code").toString();
            String chr_name = xmlBankSubsection.get("chr_name").toString();

            int iLevel_Num  = 1;
            if(xmlBankSubsection.get("parentid")!=null && !xmlBankSubsection.get("parentid").equals(""))
            {
                List lstDb = FindCurrentParentId(xmlBankSubsection.get("parentid").toString());
                if(lstDb!=null)
                {
                    // Takes level_num from the first row of the parent lookup and adds one, so a
                    // parent stored at level 2 gives 3; an empty lookup result throws here because
                    // get(0) is read without a size check.
                    iLevel_Num = Integer.valueOf(((HashMap)lstDb.get(0)).get("level_num").toString()).intValue()+1;
                }
            }
            else
            {
                iLevel_Num  = 1;
            }

            // A new node is always inserted as a leaf; only the parent's flag can change.
            int iIs_Leaf = 1;
            if(xmlBankSubsection.get("parentid")!=null && !xmlBankSubsection.get("parentid").equals(""))
            {
                // ExistChlid returns rows whose chr_id equals parentid, so a non-empty result
                // means the parent exists, and its is_leaf is set to 0 before the insert.
                List list = ExistChlid(xmlBankSubsection.get("parentid").toString());
                if(list!=null && list.size()>0)
                    UpdateIs_Leaf(xmlBankSubsection.get("parentid").toString(),"0");
            }
            else
            {
                iIs_Leaf =1;
            }

            String user = SessionUtil.getUserInfoContext().getUserID();
            String date = DateTimeUtils.getNowStrTime();

            // parentid is read with toString even when empty, so the key must be present in the
            // input; an empty value is stored as given for a top-level node.
            String parentid = xmlBankSubsection.get("parentid").toString();
            String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
            
            String bank_id =  xmlBankSubsection.get("bank_id").toString();
            String exchange_code = xmlBankSubsection.get("exchange_code").toString();
            String relation_tel = xmlBankSubsection.get("relation_tel").toString();
            String address = xmlBankSubsection.get("address").toString();
            String remark = xmlBankSubsection.get("remark").toString();
            
            // disp_code gets the same value as chr_code, and create_date, latest_op_date and
            // last_ver all get the same timestamp.
            String sSql = "insert into ele_banksubsection (" +
                    "set_year,"+
                    "chr_id,"+
                    "chr_code,"+
                    "disp_code,"+
                    "chr_name,"+
                    "level_num,"+
                    "is_leaf,"+
                    "create_date,"+
                    "create_user,"+
                    "latest_op_date,"+
                    "latest_op_user,"+
                    "last_ver,"+
                    "rg_code,"+                    
                    "bank_id,"+
                    "parent_id,"+
                    "exchange_code,"+
                    "relation_tel,"+
                    "address,"+
                    "remark"+
                    ")"+
                    " values (" +
                    "'"+set_year+"',"+
                    "'"+escapeSql(chr_id)+"',"+
                    "'"+escapeSql(chr_code)+"',"+
                    "'"+escapeSql(chr_code)+"',"+
                    "'"+escapeSql(chr_name)+"',"+
                    "'"+iLevel_Num+"',"+
                    "'"+iIs_Leaf+"',"+
                    "'"+date+"',"+
                    "'"+user+"',"+
                    "'"+date+"',"+
                    "'"+user+"',"+
                    "'"+date+"',"+
                    "'"+rg_code+"',"+
                    "'"+escapeSql(bank_id)+"',"+
                    "'"+escapeSql(parentid)+"',"+
                    "'"+escapeSql(exchange_code)+"',"+
                    "'"+escapeSql(relation_tel)+"',"+
                    "'"+escapeSql(address)+"',"+
                    "'"+escapeSql(remark)+"'"+
                    ")";

            System.out.println(">>>>>>>>>>>......"+sSql);
            dao.executeBySql(sSql);
        }
        catch(Exception e)
        {
            throw e;
        }
    }
    /**
     * Returns the rows whose chr_id equals the given id; DAO errors are printed and swallowed,
     * leaving null, which Add treats as no match.
     */
    private List ExistChlid(String parentid)
    {
        List list = null;
        try
        {
            String sSql = "select chr_id from ele_banksubsection where chr_id='"+escapeSql(parentid)+"'";
            list = dao.findBySql(sSql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the stored level_num of the row with the given id; on a DAO error it prints the
     * trace and returns null, and the caller keeps level 1.
     */
    private List FindCurrentParentId(String parentid)
    {
        List list = null;
        try
        {
            String sSql = "select level_num from ele_banksubsection where chr_id='"+escapeSql(parentid)+"'";
            list = dao.findBySql(sSql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * With sMod "0" it marks only the given row as non-leaf. Any other value ignores chr_id and
     * sets is_leaf to 1 on every non-deleted row that has no non-deleted child, across the whole
     * table; this mode never sets a flag to 0.
     */
    private void UpdateIs_Leaf(String chr_id,String sMod)throws Exception
    {
        String sSql = null;
        try
        {
            if(sMod.equals("0"))
                sSql = " update ele_banksubsection set is_leaf=0 where chr_id='"+escapeSql(chr_id)+"' ";
            else
                sSql = " update ele_banksubsection a set is_leaf=1 where not exists(select  null from ele_banksubsection b "+
                           "where b.parent_id=a.chr_id and b.is_deleted=0) "+
                           " and a.is_deleted=0 ";
            if(!sSql.equals(""))
            {
                Log.debug(sSql);
                dao.executeBySql(sSql);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * 通过chr_id 获得bankSubsection 实体
     * @param chr_id String 主键
     * @return List 实体
     * @throws Exception
     */
    public List getSingleRecord(String chr_id) throws Exception {
		List listData = null;
		try {
			// The returned bank_id column holds the linked bank's chr_name from ele_bank, not the
			// raw id. The row is found whether or not it is deleted.
			String sSql = "select chr_code,chr_name,level_num,is_leaf,disp_code,create_date,create_user, "
					+ "latest_op_date,latest_op_user,last_ver,rg_code,parent_id,"
					+ "(select chr_name from ele_bank where chr_id = (select bank_id from ele_banksubsection where chr_id='"+escapeSql(chr_id)+"')) bank_id "
					+ ",exchange_code,relation_tel,address,remark"
					+ " from ele_banksubsection  where chr_id='"
					+ escapeSql(chr_id) + "'";
			listData = dao.findBySql(sSql);
		} catch (Exception e) {
			throw e;
		}
		return listData;
	}

    /**
     * 分页查询所有未删除的BankSubsection实体
     * @param xmlWhere XMLData 分页参数
     * @return List
     * @throws Exception
     */
    public List getResultSet(XMLData xmlWhere) throws Exception
    {
        List data = null;
        // pageRows defaults to 0, which makes the window id>0 and id<=0 select no rows while the
        // count is still returned.
        int pageIndex = 1;
        int pageRows = 0;
        if (xmlWhere.get("pageIndex") !=null) {
            pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows") !=null) {
            pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        // A page index of 0 is treated as the first page; negative values are used as given.
        if(pageIndex == 0){
            pageIndex = 1;
        }
        // rownum is taken in the outer select over the already ordered subquery, so id numbers
        // rows 1, 2, 3 in chr_code then chr_id order.
        String sql_p = " select rownum id,t.* from (select a.chr_id,a.chr_code,a.disp_code,a.chr_name,a.level_num,a.parent_id, "
							+ "a.create_date, a.create_user,a.latest_op_date,a.latest_op_user, "
							+ "a.rg_code,a.exchange_code,a.relation_tel,a.address,a.remark, "
							+ "(select chr_name from ele_bank where chr_id=a.bank_id) bank_id "
							+ "from ele_banksubsection a where a.is_deleted=0 order by a.chr_code,a.chr_id) t ";

        // For example pageIndex 3 with pageRows 20 keeps ids 41 to 60.
        String sql = "select p.* from ("+sql_p+" ) p"
            +" where p.id>"+ (pageIndex-1)*pageRows +" and p.id<="+(pageIndex)*pageRows
            + " ";

        String countSql = "select count(*) from ("+sql_p+" ) p";

        System.out.println("sql ->  "+ sql);
        System.out.println("countSql ->  "+ countSql);
        data = getUntax(sql, countSql);
        return data;
    }

    /**
     * 修改操作
     * @param xmlBankSubsection XMLData
     * @throws Exception
     */
    public void Mod(XMLData xmlBankSubsection) throws Exception
    {
        try
        {
            // Level is recomputed from the new parent. set_year, rg_code and the create fields
            // keep their stored values; is_leaf flags are recomputed after the update.
            String chr_id = xmlBankSubsection.get("chr_id").toString();
            String chr_code = xmlBankSubsection.get("chr_code").toString();
            // disp_code follows the new chr_code, as in Add.
            String disp_code = xmlBankSubsection.get("chr_code").toString();
            String chr_name = xmlBankSubsection.get("chr_name").toString();

            int iLevel_Num  = 1;
            if(xmlBankSubsection.get("parentid")!=null && !xmlBankSubsection.get("parentid").equals(""))
            {
                List lstDb = FindCurrentParentId(xmlBankSubsection.get("parentid").toString());
                // As in Add, a parent at level 2 gives 3, and the parent row must exist since
                // get(0) is read without a size check.
                if(lstDb!=null)
                {
                    iLevel_Num = Integer.valueOf(((HashMap)lstDb.get(0)).get("level_num").toString()).intValue()+1;
                }
            }
            else
            {
                iLevel_Num  = 1;
            }

            String date = DateTimeUtils.getNowStrTime();
            String user = SessionUtil.getUserInfoContext().getUserID();

            String parentid = xmlBankSubsection.get("parentid").toString();

            String exchange_code = xmlBankSubsection.get("exchange_code").toString();
            String relation_tel = xmlBankSubsection.get("relation_tel").toString();
            String bank_id = xmlBankSubsection.get("bank_id").toString();
            String address = xmlBankSubsection.get("address").toString();
            String remark = xmlBankSubsection.get("remark").toString();
            
            String sSql = "update ele_banksubsection set "
                + " chr_code='"+escapeSql(chr_code)+"',"
                + " disp_code='"+escapeSql(disp_code)+"',"
                + " chr_name='"+escapeSql(chr_name)+"',"
                + " level_num='"+iLevel_Num+"',"
                + " latest_op_date='"+date+"',"
                + " latest_op_user='"+user+"',"
                + " last_ver='"+date+"',"
                + " parent_id='"+escapeSql(parentid)+"',"
                + " exchange_code='"+escapeSql(exchange_code)+"',"
                + " bank_id='"+escapeSql(bank_id)+"',"
                + " relation_tel='"+escapeSql(relation_tel)+"',"
                + " address='"+escapeSql(address)+"',"
                + " remark='"+escapeSql(remark)+"'"
                + " where chr_id='" + escapeSql(chr_id) + "'";
            System.out.println(">>>>>>>>>>"+sSql);
            dao.executeBySql(sSql);
            // This mode ignores chr_id and recomputes leaf flags for the whole table, so an old
            // parent that lost its last child becomes a leaf again; the new parent is then marked
            // non-leaf.
            UpdateIs_Leaf(chr_id,"1");
            if(!parentid.equals(""))
                UpdateIs_Leaf(parentid,"0");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    
    public List getBankInfo(String bank_id) throws Exception
    {
        List listBankInfo = null;
        try
        {
            String sSql = "select * from ele_bank where chr_id ='"+escapeSql(bank_id)+"'";
            listBankInfo = dao.findBySql(sSql);
        }
        catch(Exception e)
        {
            throw e;
        }
        return listBankInfo;
    }
    
    /**
     * 删除操作
     * @param xmlData XMLData
     * @throws Exception
     */
    public void Del(XMLData xmlData) throws Exception
    {
        String sChr_id = null;
        // chr_id is cast rather than converted, so it must be stored as a String in the input.
        sChr_id = (String) xmlData.get("chr_id");
        String sSql = null;

        try
        {
            // The row stays in the table; the following table-wide recompute makes the former
            // parent a leaf again when this was its last non-deleted child.
            sSql = "update  ele_banksubsection set is_deleted = 1 where chr_id='" + escapeSql(sChr_id) + "'";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            UpdateIs_Leaf(sChr_id,"1");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获得查询表中具体的数据
     * @param countSql String
     * @param sql String
     * @return List
     * @throws Exception
     */
    public List getUntax(String sql, String countSql) throws Exception {
        // Returns two elements: index 0 is the total count as a String and index 1 the row list
        // from sql. With a null or empty countSql the total is "0".
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {
            rs = dao.findBySql(sql);
            if(countSql != null && !countSql.equalsIgnoreCase("")){
                count = dao.findBySql(countSql);
                // The count is read from the first row under the key "count(*)".
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
            }
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * 转义SQL字符串常量中的单引号
     * @param value String
     * @return String
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so a value stays inside its quoted literal, for example it's
        // becomes it''s; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
