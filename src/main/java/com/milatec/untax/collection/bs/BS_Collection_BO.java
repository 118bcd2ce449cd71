/*
 * Business service for collection slips. Each method builds SQL text scoped by the session user
 * and runs it through the injected GeneralDAO. The lookup methods read enterprises, unit items,
 * bill types and finance units. The check, void-and-reprint and print methods write several tables
 * in sequence. setDao must run before any other call, because every method reaches the database
 * through dao. Most lookups swallow errors and return null, an empty string or false, while the
 * check, void and print methods rethrow. ContinuePrintCollect rejects slips whose printflag is
 * already 1, and CloseBillno sets that flag, so for the same slips ContinuePrintCollect has to run
 * first.
 */
package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.BillInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.util.List;
import java.util.Vector;

/**
 * Implements IBS_Collection. Its only instance state is the DAO and a lazily filled organization
 * list.
 */
public class BS_Collection_BO implements IBS_Collection
{

	/**
	 * Set through setDao. Every method except getOrgCode and getNowDate dereferences it, so
	 * calling them before setDao fails with a NullPointerException.
	 */
	private GeneralDAO dao;
	/**
	 * Holds the organization rows for the session user's org code and belong org. The first
	 * getEnterpriseCode or getEnterpriseName call fills it, and this class does not reload it
	 * afterwards.
	 */
	private List dbOrg = null;

	public BS_Collection_BO()
	{
	}

	public void setDao(GeneralDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * Doubles every single quote so the text can sit inside a quoted SQL literal, e.g. ab'c
	 * becomes ab''c. Null stays null, and string concatenation then writes the word null between
	 * the quotes.
	 */
	private static String escapeSql(String s)
	{
		return s == null ? null : s.replaceAll("'", "''");
	}

	public void init()
	{
		// Looks up the element rows for the current session's org code and belong org. A later
		// change of session on the same instance is not seen, because the getters only call init
		// while dbOrg is null.
		dbOrg = BackgroundUtil.getElementValue(dao, SessionUtil
				.getUserInfoContext().getOrgCode(), SessionUtil
				.getUserInfoContext().getBelongOrg());

	}

	public String getEnterpriseCode()
	{
		if (dbOrg == null)
			init();
		// Only the first organization row counts. An empty result gives an empty string rather
		// than null.
		if (dbOrg.size() > 0)
			return (String) ((XMLData) dbOrg.get(0)).get("chr_code");
		else
			return "";

	}

	public String getEnterpriseName()
	{
		if (dbOrg == null)
			init();
		if (dbOrg.size() > 0)
			return (String) ((XMLData) dbOrg.get(0)).get("chr_name");
		else
			return "";
	}

	public String getOrgCode()
	{
		return SessionUtil.getUserInfoContext().getOrgCode();
	}
	
	public Vector getMeasure() throws Exception
	{
		Vector v_Return = new Vector();
		try
		{
			// A null list from the lookup yields an empty Vector. A row whose chr_name is null
			// fails on toString, and that error is logged and rethrown.
			List lstDb = BackgroundUtil.getElementValue(dao, "UNIT");
			for(int i = 0; lstDb != null && i < lstDb.size(); i++)
				v_Return.add(((XMLData)lstDb.get(i)).get("chr_name").toString());
			return v_Return;
		}
		catch(Exception e)
		{
			Log.error(e.getMessage());
			throw e;
		}
		
	}

	public XMLData getEnterPriseInfo(String guid)
	{
		// Returns the first IEN row for the guid. An empty result throws IndexOutOfBoundsException
		// to the caller, since nothing here catches it.
		return (XMLData) BackgroundUtil.getElementValue(dao, "IEN", guid).get(
				0);
	}
	
	public void CheckDealRelation(String user_id, String en_id, String consign_en_id, String billtype_id, String receiver_id, String[] item_ids) throws Exception
	{
		// Joins the item ids with commas so the SQL below can test membership in a single string
		// literal.
		String item_id = StringUtil.combineStringArray(item_ids, ",");
		// Wrapping both sides in commas makes instr match whole ids only: for item ids 3,12 the
		// text is ,3,12, which contains ,12, but not ,1,. Rows must also be end-level, enabled,
		// not deleted, and valid at the current time.
		String sql = "select chr_id from untax_unit_item \n" +
					 " where ien_id='" + consign_en_id + "' and instr(','||'"+item_id+"'||',',','||item_id||',')>0 and isend=1 and is_deleted=0 and enabled=1 \n" +
					 " and '"+DateTimeUtils.getNowStrTime()+"' between begin_time and end_time"; 
		List lstUnitItem = dao.findBySql(sql);
		// No active unit-item row for the consigning enterprise and the listed items means the
		// relation is rejected outright.
		if(lstUnitItem == null || lstUnitItem.size() <= 0)
		{
			throw new Exception("列表内明细项目与选定的执收单位没有关联，请确认！");
		}
		else
		{
			XMLData xmlResult = null;
			for(int i = 0; i < lstUnitItem.size(); i++)
			{
				xmlResult = (XMLData)lstUnitItem.get(i);
				List lstTemp = null;
				//check accredit
				if(!en_id.equals(consign_en_id))
				{
					sql = "select null from untax_unititem_accredit \n" +
						  " where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n" +
						  " and unit_id='"+en_id+"'";
					List lstTemp1 = dao.findBySql(sql);
					if(lstTemp1 == null || lstTemp1.size() == 0)
					{
						throw new Exception("当前缴款书单位委托关系不对,请检查！");
					}
				}
				else
				{					
					sql = "select null from untax_unititem_userinfo \n" +
						  " where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n" +
						  " and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'";
					lstTemp = dao.findBySql(sql);
					if(lstTemp == null || lstTemp.size() == 0)
					{
						throw new Exception("当前缴款书单位项目关联的操作用户不对,请检查！");
					}
				}
                //check billtype
				sql = "select null from untax_unititem_billform \n" +
				  	  " where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n" +
				  	  " and billtype_id='"+billtype_id+"'";
                // Every matched unit item must also allow the chosen bill type. The first row that
                // fails stops the loop with an exception.
                lstTemp = dao.findBySql(sql);
                if(lstTemp == null || lstTemp.size() == 0)
                {
                	throw new Exception("当前缴款书单位项目关联的票据样式不对,请检查！");
                }
                //check bank
                sql = "select null from untax_unititem_bank a\n" +
                " where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n" +
                " and account_id='"+receiver_id+"'";
	  			// The same rule applies to the receiving account: it must be one of the banks
	  			// linked to the unit item.
	  			lstTemp = dao.findBySql(sql);
	  			if(lstTemp == null || lstTemp.size() == 0)
	  			{
	  				throw new Exception("当前缴款书单位项目关联的征收银行不对,请检查！");
	  			}
			}
		}
	}

	/**
	 * Runs any SQL text as given. Null means the query threw, while an empty list means it ran and
	 * found nothing.
	 */
	public List getSqlValue(String sql)
	{
		try
		{
			return dao.findBySql(sql);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		return null;
	}

	public XMLData getDefaultSqlValue(String sql)
	{
		try
		{
			// Returns only the first row. Null covers both no rows and a failed query.
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			else
				return (XMLData) lstDb.get(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public XMLData getDefaultUserEnterprise()
	{
		String sql = "";
		try
		{
			// Picks enterprises the session user manages that also have unit items linked to that
			// user. The isend, is_deleted and enabled filters sit inside the untax_ienusermanage
			// subquery.
			sql = "select ien_id from untax_unit_item \n"
					+ " where ien_id in (select ien_id from untax_ienusermanage \n"
					+ " where user_id='"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "'"
					+ " and isend=1 and is_deleted=0 and enabled=1) \n"
					+ " and chr_id in (\n"
					+ "select main_id from untax_unititem_userinfo\n"
					+ " where user_id='"
					+ SessionUtil.getUserInfoContext().getUserID() + "'\n"
					+ ")";
			List lstDb = dao.findBySql(sql);
			// Candidates are tried in query order. The first one that resolves to exactly one
			// non-deleted leaf enterprise wins, and any other count moves on to the next
			// candidate.
			for (int i = 0; i < lstDb.size(); i++)
			{
				String s_IEN_ID = Util.UIValueToDBValue(((XMLData) lstDb.get(i))
						.get("ien_id"), "");
				sql = "select chr_code,chr_name from ele_income_enterprise \n"
						+ "where chr_id='"
						+ s_IEN_ID
						+ "'"
						+ " and is_deleted=0 and is_leaf=1";
				List lstTemp = dao.findBySql(sql);
				if (lstTemp.size() == 1)
				{
					XMLData xml_List = (XMLData) lstTemp.get(0);
					// The enterprise row carries only code and name, so its id is added under
					// chr_id for the caller.
					xml_List.put("chr_id", s_IEN_ID);
					return xml_List;
				}
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Unlike the other lookups here, failures are rethrown wrapped in a RuntimeException,
			// so callers do not see null for an error.
			throw new RuntimeException(e);
		}
	}

	public String getCollectEnterpriseSql(boolean is_consign)
	{
		is_consign = true;
		String sPurview = "select ien_id from untax_ienusermanage \n"
				+ " where user_id='" + SessionUtil.getUserInfoContext().getUserID()
				+ "'\n";
		if (!is_consign)
			sPurview += " intersect \n" + "select ien_id from untax_unit_item \n"
					+ " where isend=1 and is_deleted=0 and enabled=1 \n"
					+ " and chr_id in (\n"
					+ "select main_id from untax_unititem_userinfo\n"
					+ " where user_id='"
					+ SessionUtil.getUserInfoContext().getUserID() + "'\n" + ")";
		// Returns a clause tail starting with and, for the caller to append to an enterprise
		// query. connect by chr_id = prior parent_id walks from each permitted enterprise up
		// through its ancestors, so parent nodes are included in the result.
		String sWhere = " and is_deleted=0 "
				+ "connect by  chr_id=prior parent_id \n" + " start with chr_id in ("
				+ sPurview + ")";
		return sWhere;
	}

	public String getBankEnterpriseSql()
	{
		// Keeps enterprises the user manages whose unit items are linked to a receiving account.
		// That account's exchange bank code must map to some enterprise the same user manages.
		String sPurview = "select distinct a.ien_id from untax_unit_item a,untax_unititem_bank b,vw_untax_receiveraccount c where a.chr_id=b.main_id and a.is_deleted=0 and c.CHR_ID=b.account_id\n "+
		" and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and c.excbank_code=e.bank_code and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"+
		"  and exists (select null from untax_ienusermanage where ien_id=a.ien_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;
		String sWhere = " and is_deleted=0 "
			+ " connect by chr_id=prior parent_id \n" + " start with chr_id in ("
			+ sPurview + ")";
		return sWhere;
	}
	
	public String getCollectConsignEnterpriseSql(String IEN_ID)
	{
		// Starts the ancestor walk from enterprises whose active unit items are accredited to the
		// given enterprise id.
		String sPurview = "select ien_id from untax_unit_item \n"
				+ " where isend=1 and is_deleted=0 and enabled=1 \n"
				+ " and chr_id in (\n"
				+ "select main_id from untax_unititem_accredit\n"
				+ " where unit_id='" + IEN_ID + "'\n" + ")";
		String sWhere = " and is_deleted=0 "
				+ "connect by chr_id=prior parent_id \n" + " start with chr_id in ("
				+ sPurview + ")";
		return sWhere;
	}

	public XMLData getBillTypeInfo(String guid)
	{
		// bill_totallen is bill_length plus verify_length, e.g. 8 and 2 give 10. The print methods
		// use these two columns to cut the flow number out of a full bill number.
		String sql = "select t.*,t.bill_length+t.verify_length bill_totallen \n"
				+ " from untax_billname t where chr_id='" + guid + "'";
		try
		{
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			else
				return (XMLData) lstDb.get(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public XMLData getIncItemInfo(String ien_id, String incitem_id)
	{
		String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n"
				+ " from untax_unit_item where ien_id='"
				+ ien_id
				+ "'\n"
				+ "" + " and item_id='" + incitem_id + "' and enabled=1 and is_deleted=0";
		try
		{
			// Takes the first enabled, non-deleted unit item for the enterprise and income item.
			// Its chr_id is renamed unititem_id in the result.
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			XMLData xmlResult = (XMLData) lstDb.get(0);
			sql = "select measure from untax_item where chr_id='"
					+ incitem_id + "'";
			// The measure comes from the income item itself. If that row is missing, the whole
			// result is null even though the unit item was found.
			lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			xmlResult
					.put("measure", ((XMLData) lstDb.get(0)).get("measure"));
			return xmlResult;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public boolean CheckReportExists(String report_id) throws Exception
	{
		try
		{
			// An existing report row only counts when enable is 1.
			String sql = " select * from reportcy_manager \n"
					+ " where report_id='" + report_id + "' and enable=1";
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public boolean CheckEnIsUnitItemUserEn(String ien_id)
	{
		try
		{
			String sql = "select 1 from untax_unititem_userinfo\n"
				+ " where user_id='"
				+ SessionUtil.getUserInfoContext().getUserID()
				+ "'\n"
				+ " and main_id in (select chr_id from untax_unit_item \n"
				+ " where isend=1 and is_deleted=0 and enabled=1 and ien_id='"
				+ ien_id + "')";
			// Runs a one-row existence test for the session user against the enterprise's active
			// unit items. A query failure also returns false, so false does not distinguish errors
			// from no link.
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public String getRgcodeByUserID(String userID) throws Exception
	{
		String str_rgcode = "";
		
		try
		{
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			
			// A null argument falls back to the session user's id.
			if(userID != null) str_userid = userID;
			
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
			System.out.println("rgcode_sql -> " + rgcode_sql);
			
			List list_sel = dao.findBySql(rgcode_sql);
			if(null != list_sel && list_sel.size() > 0)
			{
				
				XMLData xmldata_sel =  null;
				// The loop reads only the first row and breaks, so it behaves as a get(0) guarded
				// by the size check above.
				for(int i = 0 ; i < list_sel.size() ; i ++)
				{
					xmldata_sel = (XMLData)list_sel.get(i);
					
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					
					break;
				}
			}
		}
		catch(RuntimeException e)
		{
			System.out.println("getRgcodeByUserID() : " + e.toString());
		}
		
		return str_rgcode;
	}
	public boolean isBillFormUsed(XMLData data) throws Exception
	{
		if(null != data)
		{
			// Expects chr_id to be a unit item id, and a missing chr_id throws here, before the
			// try. A null billtype_id is concatenated as the text null.
			String sql = "select 1  from untax_collection c, untax_collectiondetail d where c.chr_id = d.main_id and d.unititem_id ='"+data.get("chr_id").toString()+"' and c.billtype_id = '"+data.get("billtype_id")+"'";
			try
			{
				 
				List list = dao.findBySql(sql);
				if(null == list || list.size() <= 0)
					return false;
				else
					return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		return false;
	}
	public boolean isAccreditUsed(XMLData data) throws Exception
	{
		if(null != data)
		{
			// Counts only consigned slips (isconsign 1) whose consigning enterprise equals the
			// record's unit_id for the same unit item.
			String sql = "select *  from untax_collection c, untax_collectiondetail d where c.chr_id = d.main_id and d.unititem_id ='"+data.get("chr_id").toString()+"' and c.isconsign='1' and c.consign_en_id = '"+data.get("unit_id").toString()+"'";
			try
			{
				 
				List list = dao.findBySql(sql);
				if(null == list || list.size() <= 0)
					return false;
				else
					return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		return false;
	}
	public String getFinanceUnit()
	{
		try
		{
			// The finance unit is configured as an enterprise code in the session parameter map
			// and resolved to an id within the session's set year.
			String sIen_code = (String)SessionUtil.getParaMap().get("untax_finance_unit");
			String sql = "select chr_id from ele_income_enterprise where chr_code='"+sIen_code+"' and set_year="+SessionUtil.getUserInfoContext().getSetYear();
			List result = dao.findBySql(sql);
			if(result == null || result.size() <= 0)
				return "";
			XMLData temp = (XMLData)result.get(0);
			return Util.UIValueToDBValue(temp.get("chr_id"), "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	public XMLData getFinanceUnitList()
	{
		try
		{
			String sIen_code = (String)SessionUtil.getParaMap().get("untax_finance_unit");
					
			String sql = "select chr_id,chr_code,chr_name from ele_income_enterprise where chr_code='"+sIen_code+"' and set_year="+SessionUtil.getUserInfoContext().getSetYear();
			List result = dao.findBySql(sql);
			// An empty result throws inside the try and ends up as null, the same as a query
			// error.
			return (XMLData)result.get(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public XMLData getCollectionMain(String guid, String receivetype)
	throws Exception
	{
		// Receive type 3 slips live in the gather table, matching the recevietype == 3 branches of
		// the print methods.
		if("3".equals(receivetype))
			return BackgroundUtil.getCollectionGatherInfo(dao, guid);
		else
			return BackgroundUtil.getCollectionInfo(dao, guid);
	}
	public List queryCollectInfoById(String chr_id) {
		// The inner join with the summed detail amounts drops a slip that has no detail rows, so
		// the list is then empty.
		String sql = "select * from (select * from UNTAX_COLLECTION where chr_id = '"+chr_id+"') m "+
		" inner  join (select main_id , sum(CHARGEMONEY) CHARGEMONEY " +
				"from UNTAX_COLLECTIONDETAIL " +
				"   where main_id = '"+chr_id+"' group by main_id) s on m.chr_id = s.main_id";
		return  dao.findBySql(sql);
	}
	/**
	 * 根据模块id和活动code取按钮id
	 * @param sCode
	 * @param sModuleID
	 * @return 按钮id，未找到时为空串
	 */
	public String getButtonIDByCodeAndMID(String sCode,String sModuleID){
		String buttonId = "";
		String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='"+sModuleID+"' and a.action_id=b.action_id and b.action_code='"+sCode+"'";
		List buttonList = dao.findBySql(sSql);
		if(buttonList != null && buttonList.size() > 0){
			// A matching row with a null button id also yields the empty string.
			if(((XMLData) buttonList.get(0)).get("exp1") != null){
				buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
			}			
		}
	
		return buttonId;
	}
	public String ErasePrintCollect(XMLData xmlDb,String sNewBillNo,String sNewFlowBillNo)throws Exception
		{
			String sql = null;
			try
			{
				// xmlDb must carry main_id (the slip being voided), en_id and billtype_id. The new
				// slip id is generated up front so every copy below can point at it.
				String guidMain = xmlDb.get("main_id").toString();
				String MoudleID = (String)xmlDb.get("ModuleID");
				String sENID = (String)xmlDb.get("en_id");
				String guidNew = UUIDRandom.generate();
				sql = "select autocollectflag,receivetype,payflag,eraseflag,bank_supply_flag " + "from untax_collection where chr_id='" + guidMain + "'";// 验证单据是否已经收款
				List listFlag = dao.findBySql(sql);
				// If no slip row is found, none of the state checks below run.
				if(!listFlag.equals(null) && listFlag.size() > 0)
				{
					XMLData dataFlag = (XMLData)listFlag.get(0);
					// Slips built by automatic collection can only be voided when their receive
					// type is 4. Manual slips are instead blocked once paid or already voided.
					if(!dataFlag.get("autocollectflag").toString().equals("0"))
					{
						if(!dataFlag.get("receivetype").toString().equals("4"))// 汇缴缴款书由汇缴明细生成，不能删除
						{
							throw new Exception("该缴款书由汇缴明细生成，不能删除！请重新选择。");
						}
					}
					else
					{
						// 如果该缴款书已收款不能作废
						if(!dataFlag.get("payflag").toString().equals("0"))
						{
							throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择!");
						}
						// 如果该缴款书已作废，不能再作废
						if(dataFlag.get("eraseflag").toString().equals("1"))
						{
							throw new Exception("您选择的单据已经作废,请刷新数据后再操作!");
						}
					}

					// 原缴款书关联的清单转到新缴款书
					if(dataFlag.get("receivetype").toString().equals("4"))
					{
						// Receive type 4 slips own supply list rows. Both the templet and the
						// history rows are moved to the new id before the old slip is closed.
						sql = "update untax_supplytemplet set collect_id='" + guidNew + "' where collect_id='" + guidMain + "'";
						dao.executeBySql(sql);
						dao.executeBySql("update untax_supplyhistory set collection_id = ? where collection_id = ?", new Object[] { guidNew, guidMain });
					}
				}
				// The old slip is marked voided with the time and a forward link to its
				// replacement.
				sql = "update untax_collection\n" + "   set EraseFlag=1,EraseDate='" + DateTimeUtils.getNowStrTime() + "',ERASEAFTERID='" + guidNew
						+ "'\n" + " where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);

				// Queues a bank check record only when the old slip was sent to the bank and is
				// unpaid. The where clause makes this insert nothing in any other case.
				sql = " insert into untax_bank_checkhistory" + " (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5," + "  info_flag,remark,typeflag,create_date,bank_code)"
						+ "   select '820101',chr_id,null,null,null,null,"
						+ " 2,null,1,'" + DateTimeUtils.getNowStrTime() + "',excbank_code" + " from vw_untax_collect_incomebank "
						+ " where chr_id='" + guidMain + "' and payflag=0 and is_send=1";
				dao.executeBySql(sql);

				// Copies the header onto the new id with the new bill numbers. It clears verify_no
				// and resets the pay, return, erase and print flags to 0.
				sql = "insert into untax_collection\n"
						+ "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, " 
						+ " billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"
						+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
						+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
						+ "  receivetype, inputername, \n"
						+ "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
						+ "  remark, belong_org, rcid, isend, nosource_id, nosource_ids,supplytemplet_id,autocollectflag,last_ver)\n"
						+ " select set_year, '" + guidNew + "', rg_code, create_user, create_date, lastest_op_user, lastest_op_date,"
						+ "  billtype_id, '" + escapeSql(sNewBillNo) + "', '" + escapeSql(sNewFlowBillNo) + "', null, en_id, consignee_en_id, consign_en_id, pm_id,\n"
						+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
						+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
						+ "  receivetype, inputername, \n"
						+ "  0, 0, 0, lateflag, 0, org_type,\n"
						+ "  remark, belong_org, rcid, isend, nosource_id, nosource_ids,supplytemplet_id,autocollectflag,'" + DateTimeUtils.getLastVerTime() + "' from untax_collection \n"
						+ " where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);

				// Copies every detail row onto the new slip. The amounts stay unchanged and a
				// fresh last_ver is set.
				sql = "insert into untax_collectiondetail\n" + "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n"
						+ " select newid, '" + guidNew + "', unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,'" + DateTimeUtils.getLastVerTime() + "' from untax_collectiondetail"
						+ " where main_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
				
				// In socket mode 1, bank return records of the old slip are dropped.
				if(GlobalPara.getsocketMode().equals("1"))
				{
					sql = "delete from bankcheck_return where collect_id='" + guidMain + "'";
					dao.executeBySql(sql);
				}
				// Bill allotment rows follow the same copy pattern as the details.
				sql = "insert into untax_collection_billallot\n"
						+ "  (CHR_ID, COLLECT_ID, BILLTYPE_ID, BG_BILL_NO, EN_BILL_NO, BILL_MONEY,last_ver)\n"
						+ " select newid, '"
						+ guidNew
						+ "', BILLTYPE_ID, BG_BILL_NO, EN_BILL_NO, BILL_MONEY,'" + DateTimeUtils.getLastVerTime() + "' from untax_collection_billallot"
						+ " where collect_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);

				// ============================计算校验码================//
				String ActionType = xmlDb.get("ActionType") != null ? (String)xmlDb.get("ActionType") : "NEXT";
				String OperMemo = xmlDb.get("OperMemo") != null ? (String)xmlDb.get("OperMemo") : "打印";
				// 缴款书完结标志
				String sIsEnd = "1";
				// 票据编号
				String billtype_id = (String)xmlDb.get("billtype_id");
				String bill_no = sNewBillNo;
				String flow_bill_no = sNewFlowBillNo;
				// The verify code is computed for the new slip id together with the new bill
				// number, so it differs from the old slip's code.
				String fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidNew, bill_no);
				// Finalizes the reprint by setting the numbers, print flag and date, verify code
				// and end flag. For notice slips, the statement after this one replaces bill_no
				// and flow_bill_no with the old slip's values, and the new numbers stay only in
				// req_bill_no and req_flow_bill_no.
				sql = "update untax_collection\n" + "   set bill_no='" + escapeSql(bill_no) + "',flow_bill_no='" + escapeSql(flow_bill_no) + "',\n" 
						+ "       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',";

				sql = sql + "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd + ",last_ver='" + DateTimeUtils.getLastVerTime() + "'" 
							+ " where chr_id='" + guidNew + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
				// 作废重打的是通知单时，新单仍是通知单，新号记在通知单号上（同通知单的打印）
				dao.executeBySql("update untax_collection set req_bill_no = ?, req_flow_bill_no = ?, (isnotice, req_billtype_id, bill_no, flow_bill_no) ="
						+ " (select isnotice, req_billtype_id, bill_no, flow_bill_no from untax_collection where chr_id = ?)"
						+ " where chr_id = ? and exists (select null from untax_collection where chr_id = ? and isnotice = 1)",
						new Object[] { sNewBillNo, sNewFlowBillNo, guidMain, guidNew, guidMain });

				BillInterface bo_Interface = new BillInterface();
				bo_Interface.setDao(dao);
				// Closes the single-number range from flow_bill_no to flow_bill_no as used, for
				// the slip's enterprise and the session user. A false result aborts with an
				// exception after the earlier writes have already run.
				if(!bo_Interface.ColseBillNumbersBySection(billtype_id, flow_bill_no, flow_bill_no, "is_used", sENID, SessionUtil.getUserInfoContext().getUserID()))
				{
					throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");
				}

				// ============================计算校验码完毕==========//
				return guidNew;
			}
			catch(Exception e)
			{
				// Prints the last SQL text built, which points to the step that failed, then
				// rethrows.
				e.printStackTrace();
				System.out.println("sSql : " + sql);
				throw e;
			}
		}
	public String getFullCheckCodePara(String collect_id){
		return BackgroundUtil.getFullCheckCodePara(dao, collect_id, "");
	}
	/**
	 * Null means the code could not be computed and the error was only printed.
	 */
	public String getFullCheckCode(String collect_id)
	{
		try
		{
			return BackgroundUtil.getFullCheckCode(dao, collect_id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// 继续打印
	public void ContinuePrintCollect(List data,List bill_nos,XMLData xmlBillType,int recevietype)throws Exception
	{
		// Missing length keys default to 0, which makes every flow number an empty string.
		int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
		int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
		String sql = null;
		try
		{
			int j = 0;
			// Slips and bill numbers are paired by index, and the loop stops at the shorter list,
			// so extra entries in either list are ignored.
			for(int i = 0;i < data.size() && j < bill_nos.size();i++,j++)
			{
				XMLData xmlDb = (XMLData)data.get(i);
				String guidMain = xmlDb.get("chr_id").toString();
				// 缴款书完结标志
				String sIsEnd = "1";
				// 取票据号码
				String bill_no = bill_nos.get(j).toString();
				// The flow number is the bill number without its trailing verify digits. With
				// bill_totallen 10 and verify_length 2, AB12345678 gives AB123456, and a bill
				// number shorter than 8 characters throws here.
				String flow_bill_no = bill_no.substring(0, billno_len - billno_verify_len);
				String fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidMain, bill_no);
				if(recevietype == 3)
				{
					// 汇缴
					sql = "select 1 from untax_collection_gather where chr_id='" + guidMain + "' and printflag=1 and is_deleted=0";
					List rs = dao.findBySql(sql);
					// Exactly one printed, non-deleted row means this slip was already printed.
					// Numbers are then not reassigned, and earlier slips in the list stay updated.
					if(rs != null && rs.size() == 1)
						throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");
					sql = "update untax_collection_gather\n" 
							+ "   set bill_no='" + bill_no + "',flow_bill_no='" + flow_bill_no + "',";	
				}
				else
				{
					sql = "select 1 from untax_collection where chr_id='" + guidMain + "' and printflag=1 and is_deleted=0";
					List rs = dao.findBySql(sql);
					if(rs != null && rs.size() == 1)
						throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");
					sql = "update untax_collection\n"
							+ "   set bill_no='" + bill_no + "',flow_bill_no='" + flow_bill_no + "',";
				}

				// Writes the number, verify code and end flag but not the print flag. CloseBillno
				// sets that flag afterwards.
				sql = sql + "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd + " where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	public void CloseBillno(List data,List bill_nos,XMLData xmlBillType,int recevietype)throws Exception
	{
		int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
		int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
		// The bill type id comes from xmlBillType, so all slips in one call must share one bill
		// type.
		String billtype_id = xmlBillType.get("chr_id").toString();
		String sql = null;
		try
		{
			int j = 0;
			for(int i = 0;i < data.size() && j < bill_nos.size();i++,j++)
			{
				XMLData xmlDb = (XMLData)data.get(i);
				String guidMain = xmlDb.get("chr_id").toString();
				String sENID = (String)xmlDb.get("en_id");
				String bill_no = bill_nos.get(j).toString();
				// The flow number is derived exactly as in ContinuePrintCollect, so the same
				// number range is closed that was written there.
				String flow_bill_no = bill_no.substring(0, billno_len - billno_verify_len);
				if(recevietype == 3)
				{
					// 汇缴
					sql = "update untax_collection_gather set printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "'\n"
							+ " where chr_id='" + guidMain + "'";
				}
				else
				{
					sql = "update untax_collection set printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "'\n"
							+ " where chr_id='" + guidMain + "'";
				}
				Log.debug(sql);
				dao.executeBySql(sql);
				BillInterface bo_Interface = new BillInterface();
				bo_Interface.setDao(dao);
				// Each slip's single number is closed as used under its own en_id. The first
				// failure throws, and slips already processed stay marked printed.
				if(!bo_Interface.ColseBillNumbersBySection(billtype_id, flow_bill_no, flow_bill_no, "is_used", sENID, SessionUtil.getUserInfoContext().getUserID()))
				{
					throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	public String getEnId()
	{
		String sSql = "";
		List data = null;
		try
		{
			// Returns the first enterprise the user manages that appears in the bank-to-enterprise
			// view. With several matches, the choice depends on row order.
			sSql = "select e.ien_id from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and user_id='" 
					+ SessionUtil.getUserInfoContext().getUserID() + "' ";
			data = dao.findBySql(sSql);
			if(data == null || data.size() <= 0)
			{
				return "";
			}
			else
			{
				XMLData endata = (XMLData)data.get(0);
				return endata.get("ien_id").toString();
			}
		}
		catch(Exception err)
		{
			System.out.println("" + err.toString());
		}

		return "";
	}
	public XMLData getBillTypeBillValueInfo()
	{
		// Covers only enabled, non-deleted bill types with ration 1.
		String sql = "select chr_id,bill_value \n"
			+ " from untax_billname where enabled=1 and ration=1 and is_deleted=0 ";
		XMLData xdRet = new XMLData();
		try
		{
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			else{
				// Builds a map from bill type id to bill value. No rows or an error give null, not
				// an empty map.
				for(int i=0;i<lstDb.size();i++){
					XMLData xd = (XMLData) lstDb.get(i);
					xdRet.put(xd.get("chr_id"), xd.get("bill_value"));
				}
				return xdRet;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public String getNowDate() {
		String nowDate="";
		// Same clock string used for the print, erase and check-history dates above.
		nowDate=DateTimeUtils.getNowStrTime();
		return nowDate;
	}
}
