/*
 * Maintains a tree of archive classification records in untax_filebymanage, where each level adds
 * three characters to chr_code and parent_id holds the parent's chr_id. Add, Mod and Del build SQL
 * text by concatenation, passing string values through escapeLiteral, and run it through the
 * injected GeneralDAO. Each of them then calls UpdateIs_Leaf to keep the tree's is_leaf flags
 * consistent. Deletion is soft: rows get is_deleted=1, and only some queries filter them out,
 * while attached objects in untax_filebymanage_ob are removed outright. The other methods are read
 * queries that return the DAO's row lists.
 */
package com.milatec.untax.basedata.filebymanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_FileByManage_BO implements IBS_FileByManage {
	/**
	 * Injected through setDao; every method that touches the database uses it, so it must be set
	 * before those calls.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned as null, which concatenation then writes as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Returns "1" when the node has no non-deleted child (matched by parent_id), otherwise "0".
	 */
	private String getIsLeafByChrId(String chrId) throws Exception {
		// Any non-deleted row that names chrId as its parent makes the node a non-leaf, so only
		// the presence of a row matters, not the count.
		List rows = dao.findBySql("select 1 from untax_filebymanage b where b.parent_id='"
				+ escapeLiteral(chrId) + "' and b.is_deleted=0");
		return rows.size() > 0 ? "0" : "1";
	}

	/**
	 * 
	 * 增加档案明细对照信息
	 * 
	 * 新增后，上级节点的“是否末级”变为“否”。
	 * 
	 * @param FileByManageData
	 * @throws Exception
	 */
	public void Add(XMLData FileByManageData) throws Exception {

		// file_id carries the hierarchical code, not a row key; the row key is read separately
		// from chr_id.
		String sChr_Code = (String) FileByManageData.get("file_id");
		String sChr_Name = (String) FileByManageData.get("file_no");
		String sChr_Title = (String) FileByManageData.get("file_title");
		String sChr_Type = (String) FileByManageData.get("file_type");
		String sChr_Key = (String) FileByManageData.get("file_key");
		String sRemark = (String) FileByManageData.get("remark");
		String s_fwdate = (String) FileByManageData.get("fw_date");
		String s_shdate = (String) FileByManageData.get("sh_date");
		String s_sidate = (String) FileByManageData.get("si_date");

		// Each level uses three characters, so a six-character code such as 001002 gives 6/3-1 =
		// 1; a null file_id throws NullPointerException here, before any SQL runs.
		Integer iLevel_Num = new Integer(sChr_Code.length() / 3 - 1);
		// A newly added node has no children yet, so it starts as a leaf.
		String sIs_Leaf = "1"; // 默认是为叶子站点
		String sParent_id = (String) FileByManageData.get("parentid");// 父节点chr_id
		String sDisp_Code = (String) FileByManageData.get("file_id");

		String sChr_id = (String) FileByManageData.get("chr_id");

		// Region, set year and creating user are taken from the current session's user context
		// rather than from the input.
		String sRg_Code = SessionUtil.getUserInfoContext().getCurrRegion();
		String sSet_year = SessionUtil.getUserInfoContext().getSetYear();
		String sCreate_Userid = SessionUtil.getUserInfoContext().getUserID();
		String sCreate_date = DateTimeUtils.getNowStrDate();

		String sSql = null;
		// The literal values write is_deleted 0, last_ver empty, enabled 1 and empty strings into
		// the ten chr_code1 to chr_id5 columns, so the column list and value list must be edited
		// together to stay aligned.
		try {
			// 新增档案信息
			sSql = " insert into untax_filebymanage (set_year,chr_id,chr_code,chr_name,chr_title,chr_type, "
					+ "fw_date,sh_date,si_date,chr_key,"
					+ "create_date,create_user, latest_op_date,"
					+ "is_deleted,latest_op_user,last_ver,rg_code,remark,"
					+ "enabled,level_num, is_leaf,chr_code1,chr_code2,chr_code3,"
					+ "chr_code4,chr_code5,chr_id1,chr_id2,chr_id3,"
					+ "chr_id4, chr_id5,parent_id,disp_code) "
					+ " values ( '"
					+ escapeLiteral(sSet_year)
					+ "','"
					+ escapeLiteral(sChr_id)
					+ "','"
					+ escapeLiteral(sChr_Code)
					+ "','"
					+ escapeLiteral(sChr_Name)
					+ "','"
					+ escapeLiteral(sChr_Title)
					+ "','"
					+ escapeLiteral(sChr_Type)
					+ "','"
					+ escapeLiteral(s_fwdate)
					+ "','"
					+ escapeLiteral(s_shdate)
					+ "','"
					+ escapeLiteral(s_sidate)
					+ "','"
					+ escapeLiteral(sChr_Key)
					+ "','"
					+ escapeLiteral(sCreate_date)
					+ "','"
					+ escapeLiteral(sCreate_Userid)
					+ "','"
					+ escapeLiteral(sCreate_date)
					+ "','0','"
					+ escapeLiteral(sCreate_Userid)
					+ "','','"
					+ escapeLiteral(sRg_Code)
					+ "','"
					+ escapeLiteral(sRemark)
					+ "',1,"
					+ iLevel_Num
					+ ","
					+ sIs_Leaf
					+ ",'','','','','','','','','','','"
					+ escapeLiteral(sParent_id)
					+ "','" + escapeLiteral(sDisp_Code) + "')";

			Log.debug(sSql);
			// The row is inserted before the parent is touched; UpdateIs_Leaf then drops the last
			// three characters of the code and sets is_leaf 0 on that row, e.g. adding 001002
			// marks 001 as a non-leaf.
			dao.executeBySql(sSql);

			// 处理父节点的状态
			UpdateIs_Leaf(sChr_Code, "0");
		} catch (Exception e) {
			// The SQL text is printed with the stack trace, and the same exception is rethrown to
			// the caller.
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * 
	 * 保存档案明细信息
	 * 
	 */
	public void Mod(XMLData FileByManageData) throws Exception {

		String sChr_Code = (String) FileByManageData.get("file_id");
		String sChr_Name = (String) FileByManageData.get("file_no");
		String sChr_Title = (String) FileByManageData.get("file_title");
		String sChr_Type = (String) FileByManageData.get("file_type");
		String sChr_Key = (String) FileByManageData.get("file_key");
		String sRemark = (String) FileByManageData.get("remark");
		String s_fwdate = (String) FileByManageData.get("fw_date");
		String s_shdate = (String) FileByManageData.get("sh_date");
		String s_sidate = (String) FileByManageData.get("si_date");

		// Same level rule as in Add, so changing the code's length also changes the stored level.
		Integer iLevel_Num = new Integer(sChr_Code.length() / 3 - 1);
		// Computed before the update, from the node's non-deleted children matched by parent_id.
		String sIs_Leaf =  getIsLeafByChrId((String) FileByManageData.get("chr_id"));
		// A new parentid together with a new file_id moves the node; the flag fixes below handle
		// both the new and the old parent.
		String sParent_id = (String) FileByManageData.get("parentid");// 父节点chr_id
		String sDisp_Code = (String) FileByManageData.get("file_id");

		String sChr_id = (String) FileByManageData.get("chr_id");

		String sCreate_Userid = SessionUtil.getUserInfoContext().getUserID();
		String sCreate_date = DateTimeUtils.getNowStrDate();

		String sSql = null;
		try {
			// 修改档案信息
			sSql = " Update untax_filebymanage set "
					+ " chr_code='"
					+ escapeLiteral(sChr_Code)
					+ "', "
					+ " chr_name='"
					+ escapeLiteral(sChr_Name)
					+ "', "
					+ " chr_title='"
					+ escapeLiteral(sChr_Title)
					+ "', "
					+ " chr_type='"
					+ escapeLiteral(sChr_Type)
					+ "', "
					+ " chr_key='"
					+ escapeLiteral(sChr_Key)
					+ "', "
					+ " remark='"
					+ escapeLiteral(sRemark)
					+ "', "
					+ " fw_date='"
					+ escapeLiteral(s_fwdate)
					+ "', "
					+ " sh_date='"
					+ escapeLiteral(s_shdate)
					+ "', "
					+ " si_date='"
					+ escapeLiteral(s_sidate)
					+ "', "
					+ " level_num='"
					+ iLevel_Num
					+ "', "
					+ " is_leaf='"
					+ sIs_Leaf
					+ "', "
					+ " parent_id='"
					+ escapeLiteral(sParent_id)
					+ "', "
					+ " disp_code='"
					+ escapeLiteral(sDisp_Code)
					+ "', "
					+ " latest_op_user='"
					+ escapeLiteral(sCreate_Userid)
					+ "', "
					+ " latest_op_date='"
					+ escapeLiteral(sCreate_date)
					+ "' "
					+ " where chr_id='" + escapeLiteral(sChr_id) + "'";

			// latest_op_user and latest_op_date record the current user and date, while
			// create_user, create_date, enabled and is_deleted keep the values written by Add.
			Log.debug(sSql);
			dao.executeBySql(sSql);

			// 处理父节点状态
			UpdateIs_Leaf(sChr_Code, "0");
			// After the new parent is marked non-leaf, mode 1 recomputes is_leaf across the table,
			// setting 1 on every non-deleted row with no non-deleted child, which covers an old
			// parent left childless by a move.
			UpdateIs_Leaf(sChr_Code, "1");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}

	}

	/**
	 * 
	 * 删除档案明细信息
	 * 
	 * @throws Exception
	 */
	public void Del(XMLData FileByManageData) throws Exception {

		// The code is read from key chr_code here, whereas Add and Mod take it from file_id.
		String sChr_id = (String) FileByManageData.get("chr_id");
		String sChr_Code = (String) FileByManageData.get("chr_code");

		String sUserid = SessionUtil.getUserInfoContext().getUserID();// 登录userid
		String sSql = null;
		String sSqlob = null;

		try {
			// The row is kept with is_deleted=1 and enabled=0; LATEST_OP_DATE comes from the
			// database clock via Oracle's sysdate as yyyy-mm-dd, not from the application date
			// used by Add and Mod.
			sSql = " update untax_filebymanage set  is_deleted=1,enabled=0,"
					+ "LATEST_OP_USER='"
					+ escapeLiteral(sUserid)
					+ "',"
					+ "LATEST_OP_DATE=to_char(sysdate,'yyyy-mm-dd') "
					+ " where chr_id='" + escapeLiteral(sChr_id) + "'";
			// Attached objects link to the record's chr_id through file_id and are deleted
			// physically.
			sSqlob = "delete from untax_filebymanage_ob where file_id='"
					+ escapeLiteral(sChr_id) + "'";

			Log.debug(sSql);
			Log.debug(sSqlob);
			// The statements run in this order; if the second fails, its exception propagates
			// after the first has already been executed.
			dao.executeBySql(sSql);
			dao.executeBySql(sSqlob);

			// Mode 1 recomputes leaf flags table-wide, so the parent becomes a leaf when this was
			// its last non-deleted child.
			UpdateIs_Leaf(sChr_Code, "1");

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List getFileByManageList(XMLData xmlWhere) throws Exception {
		return null;
	}

	/**
	 * 查询所有档案分类档案数据
	 * 
	 * @return List
	 * @throws Exception
	 */
	public List qrydata() throws Exception {
		// Ordering by chr_code puts each parent before its descendants, because a child's code
		// extends its parent's code.
		String sql = "select * from untax_filebymanage where is_deleted=0 order by chr_code";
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
	 * 按chr_id查询档案编码
	 * 
	 * @param chrId
	 * @return chr_code列表
	 * @throws Exception
	 */
	public List QryFileByManageByChrId(String chrId) throws Exception {
		// Deleted rows are not filtered out, so a soft-deleted record still returns its code.
		String hql = "select chr_code from untax_filebymanage a where a.chr_id='"
				+ escapeLiteral(chrId) + "'";
		List list = null;
		try {
			list = dao.findBySql(hql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/**
	 * 更改父节点末级状态
	 * 
	 * @param sChr_Code
	 * @param sMod
	 *            0,修改为非末级；1，修改为末级
	 */
	public void UpdateIs_Leaf(String sChr_Code, String sMod) throws Exception {
		// 每级编码3位，去掉末3位得到父节点编码
		sChr_Code = sChr_Code.substring(0, sChr_Code.length() - 3);

		// sChr_Code now holds the parent code; a code shorter than three characters makes
		// substring throw StringIndexOutOfBoundsException, and a top-level code of exactly three
		// gives an empty parent code.
		String sSql = null;
		try {
			// Mode 0 touches only the parent row found by code; any other value ignores the code
			// and sets is_leaf 1 on every non-deleted row that no non-deleted row names as parent,
			// e.g. 001 after its only child is deleted.
			if (sMod.equals("0")) {
				sSql = " update untax_filebymanage set is_leaf='0' where chr_code='"
						+ escapeLiteral(sChr_Code) + "' ";
			} else {
				sSql = " update untax_filebymanage a set is_leaf='1' where not exists(select  null from untax_filebymanage b where b.parent_id=a.chr_id and b.is_deleted=0)  and a.is_deleted=0 ";
			}
			if (sSql.equals("")) {
			} else {
				// 处理父节点状态
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List findAllFlieproofs() throws Exception {
		List list = null;
		// Unlike qrydata this includes deleted rows and returns is_deleted so callers can tell
		// them apart.
		String sql = "select chr_id,chr_code,chr_name,is_deleted,level_num,is_leaf,parent_id from untax_filebymanage order by chr_code";
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		}
		return list;
	}

	public String getRandomGuid() {
		// Delegates to UUIDRandom for a new identifier string.
		return UUIDRandom.generate();
	}

	public List finaFileproofbyID(String id) throws Exception {
		List list = null;
		// Returns every column for the given chr_id, deleted rows included.
		String sql = "select * from untax_filebymanage where chr_id='" + escapeLiteral(id)
				+ "'";
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		}
		return list;
	}

	/**
	 * 查询单位档案名称，自动联想
	 */
	public List findDatabyInsert(String chr_name) throws Exception {
		List lstResult = null;
		try {
			String sName = escapeLiteral(chr_name);
			// Returns rows whose name contains the text, their children and their parents, sorted
			// by code; a match on 001002 also brings back 001 and the children of 001002. Only
			// quotes are escaped, so % and _ in the input act as LIKE wildcards.
			String sSql = "select * from untax_filebymanage where  chr_id in ( select chr_id from untax_filebymanage where chr_name like '%"
					+ sName
					+ "%') "
					+ " or parent_id in ( select chr_id from untax_filebymanage where chr_name like '%"
					+ sName
					+ "%') "
					+ " or  chr_id in ( select parent_id from untax_filebymanage where chr_name like '%"
					+ sName + "%') " + " order by chr_code ";

			lstResult = dao.findBySql(sSql);
		} catch (Exception e) {
			// Exceptions are rethrown here without being printed.
			throw e;
		}
		return lstResult;
	}

}
