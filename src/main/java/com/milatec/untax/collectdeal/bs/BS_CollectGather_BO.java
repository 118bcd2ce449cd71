/*
 * Keeps gathered payment slips in untax_collection_gather and their detail lines in
 * untax_collection_gather_detail, and turns them into collection records in untax_collection and
 * untax_collectiondetail. Most methods build Oracle SQL as text, run it through the shared
 * GeneralDAO, and read user, region, year and org from SessionUtil, so every call needs a live
 * session context. Saves enter through SaveCollectDb, which dispatches to Add, Mod or Del.
 * BuildTotalCollect merges printed, uncollected slips into new collection records and SwitchData
 * copies each slip one to one; returnCollect and returnSwitch undo them. Spreadsheet imports stage
 * rows in two *_imp tables tagged with a batch guid, validate them in checkImpRelation and copy
 * clean batches with newInsertData.
 */
package com.milatec.untax.collectdeal.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Every query goes through the dao field, so setDao must run before any other method.
 * impSessionguid is per-instance state shared by doInPut, CheckDealRelation and insertData, so a
 * second doInPut on the same instance clears the batch tagged by the first.
 */
public class BS_CollectGather_BO implements IBS_CollectGather {
	private GeneralDAO dao;
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example a'b
     * becomes a''b. A null argument throws NullPointerException from String.replace.
     */
    public static String escapeSql(String s)
    {
        return s.replace("'", "''");
    }
    
    /**
     * Returns the main_id of the slip that was handled. For add, renew and switch a fresh UUID is
     * written into data before Add runs, so both Add and the caller read the new id from the same
     * map. For mod and del the caller's main_id is used as given. A savetype matching none of the
     * five words runs no SQL and just returns data's main_id, and a null savetype throws before
     * any work. Exceptions are printed and rethrown unchanged.
     */
    public String SaveCollectDb(XMLData data, List info) throws Exception
	{
		String s_Result = "-1";
		try
		{
			if (data.get("savetype") == null)
				throw new Exception("内部数据保存类型没有设置，请检查！");
			else if (data.get("savetype").toString().equalsIgnoreCase("add")
					|| data.get("savetype").toString().equalsIgnoreCase("renew")
					|| data.get("savetype").toString().equalsIgnoreCase("switch"))
			{
				//新增缴款单
				data.put("main_id", UUIDRandom.generate());
				Add(data, info);
			}else if (data.get("savetype").toString().equalsIgnoreCase("mod"))
			{
				Mod(data, info);
			} else if (data.get("savetype").toString().equalsIgnoreCase("del"))
			{
				Del(data, info);
			}
			// toString throws here if main_id is absent, which can only happen for mod, del or an
			// unknown savetype, since the add branches always set it.
			s_Result = data.get("main_id").toString();
			return s_Result;

		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Enforces the delete rule before touching rows. An unprinted slip can always be deleted. A
	 * printed slip with lateflag 0 never can. A printed late-entered slip can be deleted only
	 * while collectflag is not 1. Detail lines are removed before the header, so a failure between
	 * the two statements leaves the header in place rather than orphaned lines.
	 */
	private void Del(XMLData data, List info) throws Exception
	{
		String sql = null;
		try
		{
			//打印了就不能删除或修改
			String guidMain = data.get("main_id").toString();
			sql = "select en_id,billtype_id,flow_bill_no,printflag,lateflag,collectflag"
					+ " from untax_collection_gather where chr_id='" + guidMain + "'";
			List rs = this.dao.findBySql(sql);
			// Zero rows and more than one row with this chr_id both abort, so the flag checks
			// below always read a single header.
			if (rs == null || rs.size()!= 1)
				throw new Exception("内部数据错误，没有找到相关单据！");
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1"))
			{
				if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0"))
					throw new Exception("当前缴款单据已经打印，您不可以删除");
				else
				{
					if (((XMLData) rs.get(0)).get("collectflag").toString().equals("1"))
                        throw new Exception("当前单据已经汇总，您不可以删除！");
                 }
			}


			// untax_collection_gather_detail
            sql = "delete from untax_collection_gather_detail where main_id='"
					+ guidMain + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);

            // untax_collection_gather
            sql = "delete from unTax_collection_gather where chr_id='" + guidMain + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);


		}catch(Exception e)
        {
	        e.printStackTrace();
			System.out.println("sSql : "+sql);
            throw e;
        }

    }

    /**
     * Applies the same print, late and collect rule as Del, then rewrites every header column from
     * data. All detail lines are deleted and reinserted from info, so an edit replaces lines
     * rather than merging them, and each line gets a new chr_id. Finally it recomputes
     * is_notexistsagent from the new lines.
     */
    private void Mod(XMLData data, List info) throws Exception
	{
		String sql = null;
		try
		{
            //打印了就不能删除或修改
            String guidMain = data.get("main_id").toString();
            sql = "select billtype_id,flow_bill_no,printflag,lateflag,collectflag"
                    +" from untax_collection_gather where chr_id='" + guidMain + "'";

            List rs = this.dao.findBySql(sql);
            String sPrintFlag = "0";
            String sEnId = (String)data.get("en_id");
            if (rs == null || rs.size()!=1)
                throw new Exception("内部数据错误，没有找到相关单据！");
            sPrintFlag = ((XMLData) rs.get(0)).get("printflag").toString();
			if (sPrintFlag.equals("1"))
			{
				if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0"))
					throw new Exception("当前单据已经打印，您不可以修改！");
				else
				{
					if (((XMLData) rs.get(0)).get("collectflag").toString().equals("1"))
					throw new Exception("当前单据已经汇总，您不可以修改！");
				}
			}
			// rcid is fixed at '' and isend at 1. org_type and belong_org are taken again from the
			// session of the user making the edit, and lastest_op_user and lastest_op_date record
			// that user and the current time.
			String RCID = "";

			String sIsEnd = "1";
            // Every key read with toString must be present in data, or a NullPointerException
            // stops the method before the update runs. consign_en_id is the only header value
            // passed through Util.UIValueToDBValue with a "" fallback.
            sql = "update untax_collection_gather"
					+	"\n   set lastest_op_user = '"+SessionUtil.getUserInfoContext().getUserID()+"',"
					+	"\n       lastest_op_date = '"+DateTimeUtils.getNowStrTime()+"',"
					+	"\n       billtype_id = '"+escapeSql(data.get("billtype_id").toString())+"',"
                    +	"\n       bill_no = '"+escapeSql(data.get("bill_no").toString())+"',"
                    +	"\n       flow_bill_no = '"+escapeSql(data.get("flow_bill_no").toString())+"',"
					+	"\n       verify_no = '"+escapeSql(data.get("verify_no").toString())+"',"
					+	"\n       en_id = '"+escapeSql(data.get("en_id").toString())+"',"
					+	"\n       consign_en_id = '"+escapeSql(Util.UIValueToDBValue(data.get("consign_en_id"), ""))+"',"
					+	"\n       pm_id = '"+escapeSql(data.get("pm_id").toString())+"',"
					+	"\n       cheque_no = '"+escapeSql(data.get("cheque_no").toString())+"',"
					+	"\n       makedate = '" + escapeSql(data.get("makedate").toString()) + "'," 
					+ "\n       payerid = '" + escapeSql(data.get("payerid").toString()) + "'," 
					+ "\n       payer = '" + escapeSql(data.get("payer").toString()) + "'," 
					+ "\n       payeraccount = '" + escapeSql(data.get("payeraccount").toString()) + "'," 
					+ "\n       payerbank = '" + escapeSql(data.get("payerbank").toString()) + "'," 
					+ "\n       receiverid = '" + escapeSql(data.get("receiverid").toString()) + "'," 
					+ "\n       receiver = '" + escapeSql(data.get("receiver").toString()) + "'," 
					+ "\n       receiveraccount = '" + escapeSql(data.get("receiveraccount").toString()) + "'," 
					+ "\n       receiverbank = '" + escapeSql(data.get("receiverbank").toString()) + "'," 
					+ "\n       isconsign = '" + escapeSql(data.get("isconsign").toString()) + "'," 
					+ "\n       inputername = '" + escapeSql(data.get("inputername").toString()) + "'," 
					+ "\n       remark = '" + escapeSql(data.get("remark").toString()) + "'," 
					+ "\n       org_type = '"+SessionUtil.getUserInfoContext().getOrgType()+"',"
					+ "\n       belong_org = '"+SessionUtil.getUserInfoContext().getBelongOrg()+"',"
					+ "\n       rcid = '"+RCID+"'," 
					+ "\n       isend = " + sIsEnd + "\n"
					+ " where chr_id='" + guidMain+"'";
            Log.debug(sql);
            this.dao.executeBySql(sql);

            // untax_collection_gather_detail
            sql = "delete from untax_collection_gather_detail where main_id='"
                    + guidMain + "'";
            Log.debug(sql);
            this.dao.executeBySql(sql);
            // One pass per line in info; the size check in the condition adds nothing beyond
            // i<size. Each line's incitemid is resolved to its item sort through untax_item, and
            // the sort's agentflag in untax_itemsort chooses which insert is used. get(0) throws
            // on an empty result, so every incitemid must exist in untax_item and its sort must be
            // an undeleted untax_itemsort row. Otherwise the method ends after the header update
            // and the detail delete have already been issued.
            for(int i=0;i<info.size() && info.size()>0;i++)
            {
                XMLData infodata = (XMLData)info.get(i);
                String itemsort_sql = "select a.itemsort_id from untax_item a where a.chr_id='"
                        +infodata.get("incitemid").toString()+"'";
                XMLData xmlItemsort = (XMLData)dao.findBySql(itemsort_sql).get(0);
                if(xmlItemsort!=null)
                {
                    String agentFlag="select agentflag from untax_itemsort where chr_id='"+
                             xmlItemsort.get("itemsort_id").toString()+"' and  is_deleted=0";
                    XMLData xmlAgentFlag = (XMLData)dao.findBySql(agentFlag).get(0);



                    // The flag is compared with the string "1", so only a value equal to that
                    // string marks the line with is_agent=1. Any other value takes the insert that
                    // leaves is_agent out of the column list.
                    if("1".equals(xmlAgentFlag.get("agentflag")))
                    {
                        // chargenum and chargemoney are spliced without quotes, so they must be
                        // numeric text. unititem_id, measure and chargestandard go through
                        // UIValueToDBValue with a "" fallback.
                        sql = "insert into untax_collection_gather_detail" +
                                "\n  (chr_id, main_id, unititem_id, incitemid, measure, " +
                                "chargenum, chargestandard, chargemoney,is_agent)" +
                                "\nvalues" +
                                "\n  ('" + UUIDRandom.generate() +"', '" + guidMain +"',"+
                                "'" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") +"', \n"+
                                " '" + infodata.get("incitemid").toString() +"', '" +
                                Util.UIValueToDBValue(infodata.get("measure"), "") +"',"+
                                " " + infodata.get("chargenum").toString() +", '" +
                                Util.UIValueToDBValue(infodata.get("chargestandard"), "") +"',"+
                                " " + infodata.get("chargemoney").toString() +",1)";
                        Log.debug(sql);
                        this.dao.executeBySql(sql);
                    }

                    else
                    {
                        sql = "insert into untax_collection_gather_detail" +
                                "\n  (chr_id, main_id, unititem_id, incitemid, measure, " +
                                "chargenum, chargestandard, chargemoney)" +
                                "\nvalues" +
                                "\n  ('" + UUIDRandom.generate() +"', '" + guidMain +"',"+
                                "'" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") +"', \n"+
                                " '" + infodata.get("incitemid").toString() +"', '" +
                                Util.UIValueToDBValue(infodata.get("measure"), "") +"',"+
                                " " + infodata.get("chargenum").toString() +", '" +
                                Util.UIValueToDBValue(infodata.get("chargestandard"), "") +"',"+
                                " " + infodata.get("chargemoney").toString() +")";
                        Log.debug(sql);
                        this.dao.executeBySql(sql);
                    }

                }

            }
            // Two existence probes drive is_notexistsagent. It is first set to 1. If any
            // is_agent=1 line exists it becomes 0, and if in addition no is_agent=0 line exists it
            // becomes 2. So lines [agent, normal] give 0, [agent] gives 2 and [normal] gives 1.
            sql = " select chr_id from untax_collection_gather a where exists(select 1 from " +
                    "untax_collection_gather_detail b where a.chr_id=b.main_id and b.is_agent=1 )" +
                    " and a.chr_id='" + guidMain+"'";
                List lstTmp = this.dao.findBySql(sql);
                sql = " select chr_id from untax_collection_gather a where exists(select 1 from " +
                    "untax_collection_gather_detail b where a.chr_id=b.main_id and b.is_agent=0 )" +
                    " and a.chr_id='" + guidMain+"'";
                List lstItem = this.dao.findBySql(sql);
                // Writing 1 before the two conditional updates matters for edits: a slip that had
                // agent lines before the edit and has none now drops back to 1 instead of keeping
                // its old 0 or 2.
                sql = "update untax_collection_gather set is_notexistsagent=1 where chr_id='" + guidMain+"'";
                dao.executeBySql(sql);
                if(lstTmp!=null && lstTmp.size()>0)
                {
                    sql = "update untax_collection_gather set is_notexistsagent=0 where chr_id='" + guidMain+"'";
                    dao.executeBySql(sql);
                    if(lstItem==null || lstItem.size()<=0)
                    {
                        sql = "update untax_collection_gather set is_notexistsagent=2 where chr_id='" + guidMain+"'";
                        dao.executeBySql(sql);
                    }

                }
		} catch (Exception e)
		{
            e.printStackTrace();
            System.out.println("sSql : "+sql);
            throw e;
		}
	}

    /**
     * Derives the state flags from savetype. add gives printflag 0 and lateflag 0. renew gives
     * printflag 1 and lateflag 1. switch gives printflag 1 and lateflag 0 and also writes
     * switch_type and switch_id. The header insert runs first, then the detail lines with the same
     * agent lookup as Mod, then agent marking.
     */
    public void Add(XMLData data, List info) throws Exception
	{
        String sql = null;
		try
		{
			String guidMain = (String) data.get("main_id");
			String sENID = (String) data.get("en_id");
			String RCID = "";

			String sIsEnd = "1";
			String sLateFlag = data.get("savetype").toString().equalsIgnoreCase("renew") ? "1" : "0";
			String sPrintFlag = data.get("savetype").toString().equalsIgnoreCase("add") ? "0" : "1";
			// For switch with switch_type 3 and switch_id abc, the column list gains
			// ",switch_type,switch_id" and the value list gains ",3,'abc'". switch_type is
			// unquoted, so its "null" fallback becomes the SQL keyword null rather than text.
			String sInsertList = data.get("savetype").toString().equalsIgnoreCase("switch") ?
					",switch_type,switch_id" : "";
			String sValueList = data.get("savetype").toString().equalsIgnoreCase("switch") ?
					"," + Util.UIValueToDBValue(data.get("switch_type"), "null") + ",'" + 
							Util.UIValueToDBValue(data.get("switch_id"), "") + "'" : "";
			// Any slip saved as already printed (renew or switch) must carry both bill_no and
			// flow_bill_no; either one being empty stops the save before the insert.
			if (sPrintFlag.equals("1"))
			{
				if ("".equals(data.get("bill_no").toString()) || "".equals(data.get("flow_bill_no").toString()))
               {
                   //缴款书票号为空,不能保存
                throw new Exception("该缴款书票号为空，不能保存！");
               }
            }

			// create_user and lastest_op_user are both the session user, and create_date and
			// lastest_op_date each take their own call to getNowStrTime. eraseflag starts at 0,
			// isend at 1 and rcid at ''. set_year, rg_code, org_type and belong_org come from the
			// session.
			sql = "insert into untax_collection_gather" + "\n  (set_year, chr_id, rg_code, create_user, create_date," +
					" lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no,"
					+ " en_id, consign_en_id, pm_id,"
					+ "\n  cheque_no, makedate, payerid, payer, payeraccount, payerbank,"
					+ "\n  receiverid, receiver, receiveraccount, receiverbank, isconsign,"
					+ "\n  inputername, eraseflag, lateflag, printflag, org_type,"
					+ "\n  remark, belong_org, rcid, isend" + sInsertList + ")" + "\n" + "values" + "\n" + "  ("
					+ SessionUtil.getUserInfoContext().getSetYear() + ",\n" + "  '"
					+ guidMain + "', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" 
					+ "  '" + SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+ "  '" + 
					SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',\n"
					+ "  '" + data.get("billtype_id").toString() + "', '" + 
					data.get("bill_no").toString() +"',\n" + "  '" + data.get("flow_bill_no").toString() + "', '" + 
					data.get("verify_no").toString() + "',\n" + "  '" + sENID +"','" + 
					Util.UIValueToDBValue(data.get("consign_en_id"), "") + "', '" + data.get("pm_id").toString() + "',\n" 
					+ "  '" + escapeSql(data.get("cheque_no").toString()) + "', '" + 
					data.get("makedate").toString() + "'," + "\n" + "  '" + data.get("payerid").toString() + "', '" + 
					escapeSql(data.get("payer").toString()) + "'," + "\n" + "  '" + 
					escapeSql(data.get("payeraccount").toString()) + "', '" + escapeSql(data.get("payerbank").toString()) + "',"+ "  '" + 
					data.get("receiverid").toString() + "', '" + escapeSql(data.get("receiver").toString()) + "',\n" 
					+ "  '" + escapeSql(data.get("receiveraccount").toString()) + "', '" + 
					escapeSql(data.get("receiverbank").toString())+"'," + "  '" + data.get("isconsign").toString()+"', " + "  '" + 
					escapeSql(data.get("inputername").toString()) +"', 0, " + sLateFlag + "," + sPrintFlag + ",\n" + "  '" + 
					SessionUtil.getUserInfoContext().getOrgType()+"', '" + escapeSql(data.get("remark").toString())+"'," + "  '" + 
					SessionUtil.getUserInfoContext().getBelongOrg()+"','" + RCID + "'," + sIsEnd + sValueList + ")";
            Log.debug(sql);
	this.dao.executeBySql(sql);

            // untax_collection_gather_detail
			for (int i = 0; i < info.size() && info.size() > 0; i++)
			{
				XMLData infodata = (XMLData) info.get(i);
                String itemsort_sql = "select a.itemsort_id from untax_item a where a.chr_id='"
                        +infodata.get("incitemid").toString()+"'";
                XMLData xmlItemsort = (XMLData)dao.findBySql(itemsort_sql).get(0);
                if(xmlItemsort!=null)
                {
                      String agentFlag="select agentflag from untax_itemsort where chr_id='"+
                               xmlItemsort.get("itemsort_id").toString()+"' and  is_deleted=0";
                      XMLData xmlAgentFlag = (XMLData)dao.findBySql(agentFlag).get(0);
					if("1".equals(xmlAgentFlag.get("agentflag")))
                      {
                          sql = "insert into untax_collection_gather_detail" +
                                     "\n  (chr_id, main_id, unititem_id, incitemid, measure, " +
                                     "chargenum, chargestandard, chargemoney,is_agent)" + "\n" +
                             "values" + "\n" + "  ('" + 
                             UUIDRandom.generate() +"', '" + guidMain +"',"+
                                "'" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") +"', " + "\n" + 
                             " '" + infodata.get("incitemid").toString()+"', '" + 
                                Util.UIValueToDBValue(infodata.get("measure"), "")+"'," + " " + 
                                infodata.get("chargenum").toString()+", '" + 
                                Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "'," + " " + 
                                infodata.get("chargemoney").toString()+",1)";
                            Log.debug(sql);
                          this.dao.executeBySql(sql);
                      }

					else
					{
						sql = "insert into untax_collection_gather_detail" + "\n  (chr_id, main_id, unititem_id, "
								+"incitemid, measure, " +
								"chargenum, chargestandard, chargemoney)" + "\n" +
								"values" + "\n" + "  ('" + 
								UUIDRandom.generate() +"', '" +
								guidMain +"',"+
										"'" + 
								Util.UIValueToDBValue(infodata.get("unititem_id"), "") +"', " + "\n" + 
								" '" + infodata.get("incitemid").toString()+"', '" + 
								Util.UIValueToDBValue(infodata.get("measure"), "")+"'," + " " + 
								infodata.get("chargenum").toString()+", '" + 
								Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "'," + " " + 
								infodata.get("chargemoney").toString()+")";
                    Log.debug(sql);
						this.dao.executeBySql(sql);
					}

                }

			}
				// Unlike Mod, Add never writes 1 first, and the header insert does not list
				// is_notexistsagent. A slip with no agent lines therefore keeps whatever value the
				// insert left in that column.
				sql = " select chr_id from untax_collection_gather a where exists(select 1 from " +
                                     "untax_collection_gather_detail b where a.chr_id=b.main_id and b.is_agent=1 )" +
                                     " and a.chr_id='" + guidMain+"'";
                List lstTmp = this.dao.findBySql(sql);
                sql = " select chr_id from untax_collection_gather a where exists(select 1 from " +
                    "untax_collection_gather_detail b where a.chr_id=b.main_id and b.is_agent=0 )" +
                    " and a.chr_id='" + guidMain+"'";
                List lstItem = this.dao.findBySql(sql);
				if (lstTmp != null && lstTmp.size() > 0)
				{
                    sql = "update untax_collection_gather set is_notexistsagent=0 where chr_id='" + guidMain + "'";
                    dao.executeBySql(sql);
                    if (lstItem == null || lstItem.size() <= 0)
					{
                        sql = "update untax_collection_gather set is_notexistsagent=2 where chr_id='" + guidMain + "'";
                        dao.executeBySql(sql);
                    }

                }


			}

	  catch (Exception e)
        {
	e.printStackTrace();
	System.out.println("sSql : "+sql);
        throw e;
         }
     }

	/**
	 * Lists untax_collection rows with Autocollectflag=1 and isnotice=0 that at least one gathered
	 * slip points to through collect_id and whose en_id the user manages. Each row is joined to
	 * its summed detail money; the inner join drops collections without detail lines. Filters
	 * apply to the joined set t, and paging uses recno.
	 */
	public List getCollect(XMLData xmlWhere) throws Exception
	{
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String sStatus = "";
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		if (xmlWhere.get("Status") != null)
			sStatus = xmlWhere.get("Status").toString();

		// Paging arithmetic: pageIndex 2 with pageRows 50 gives iBgnNum 50 and iEndNum 100, so
		// recno 51 to 100 are returned. Both values must be integer text, or parseInt throws
		// before any query runs.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;

		try
		{
			// count(*) over(order by 1) orders by a constant, so every row is a peer and each row
			// carries the total count of the filtered set. That count and rownum sit in the same
			// block as where 1=1, so both are computed after the appended filters.
			String str_Sql =
				"select * from (\n" + 
					"     select count(*) over(order by 1) countnum,rownum recno,t.* from\n" + 
				 "     (select * from ( select * from UNTAX_COLLECTION a where a.Autocollectflag=1 and a.isnotice=0\n" + 
					"     and exists(select null from untax_collection_gather where collect_id=a.chr_id)\n" + 
					"  \t  and exists (select null from untax_ienusermanage where ien_id=en_id and user_id='"
				+ SessionUtil.getUserInfoContext().getUserID()
				+ "')  ) m\n"
					+"     inner  join\n" + 
					"           (select main_id , sum(CHARGEMONEY) CHARGEMONEY from UNTAX_COLLECTIONDETAIL\n" + 
					"            group by main_id ) s on m.chr_id = s.main_id) t where 1=1 ";
			if (xmlWhere.get("main_id") != null)
				str_Sql = str_Sql +  " and chr_id='" + xmlWhere.get("main_id") + "'\n";
			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals(""))
				str_Sql = str_Sql +  " and billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			if (xmlWhere.get("inputername") != null
						&& !xmlWhere.get("inputername").equals(""))
				str_Sql = str_Sql +  " and inputername like '%" + escapeSql(xmlWhere.get("inputername").toString()) + "%'\n";
			if (xmlWhere.get("payer") != null
					&& !xmlWhere.get("payer").equals(""))
				str_Sql = str_Sql +  " and payer like '%" + escapeSql(xmlWhere.get("payer").toString()) + "%'\n";
			if (xmlWhere.get("remark") != null && !xmlWhere.get("remark").equals(""))
				str_Sql = str_Sql + " and remark like '%" + xmlWhere.get("remark") + "%'\n";
			if (xmlWhere.get("user_id") != null && "1".equals(xmlWhere.get("user_id")))
				str_Sql = str_Sql + " and create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
			if (xmlWhere.get("incitemid") != null && !xmlWhere.get("incitemid").equals(""))
				str_Sql = str_Sql +
						" and exists(select null from untax_collection_gather_detail \n" +
						" where main_id=t.chr_id and incitemid='" +
						xmlWhere.get("incitemid")+"')\n";
			// An exact bill_no takes precedence, and the range pair is read only when bill_no is
			// empty. With the nvl defaults, a null flow_bill_no passes the lower bound through the
			// large default and the upper bound through 0. Both bounds are spliced unquoted, so
			// they must be numeric, and to_number fails on a non-numeric flow_bill_no.
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals(""))
				str_Sql = str_Sql + " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null)
			{
				if (!xmlWhere.get("bgnbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,999999999999999999))>=" + 
						xmlWhere.get("bgnbillno").toString() + "\n";
				if (!xmlWhere.get("endbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,0))<="  + 
						xmlWhere.get("endbillno").toString() + "\n";
			}
			// Both dates must be present for the filter to apply. makedate is compared between
			// quoted literals, so the bounds must use the same text format as the stored makedate.
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null)
				str_Sql = str_Sql + " and makedate between '" + 
						xmlWhere.get("bgndate").toString() + "' and '" + 
						xmlWhere.get("enddate").toString() + "'\n";

			// Condition is appended verbatim after " and ", so the caller must pass a complete SQL
			// predicate over the columns of t.
			if (!sWhere.equals(""))
				str_Sql = str_Sql + " and " + sWhere;
			Object[] params = null;
			// receiveType is the only bound parameter. When it is absent, params stays null and
			// findBySql receives null.
			if (xmlWhere.get("receiveType") != null) {
				str_Sql = str_Sql + " and receivetype=?\n";
				params = new Object[] { xmlWhere.get("receiveType") };
			}
			//分页处理
			str_Sql = str_Sql + ") f where recno>" + String.valueOf(iBgnNum)
							+ " and recno<=" + String.valueOf(iEndNum);
		 Log.debug(str_Sql);
			return this.dao.findBySql(str_Sql, params);
		} catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Lists gathered slips for the session's set_year whose en_id the user manages, newest edit
	 * first. Flags come back as the strings 'true' and 'false', and a null collectflag reads as
	 * 'false'. summoney adds all detail lines, agent ones included; unlike the two getCanSum
	 * methods, no is_agent filter is applied.
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception
	{
		String str_Sql = "";

		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String sStatus = "";
		String supplyflag = "2";
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		if (xmlWhere.get("Status") != null)
			sStatus = xmlWhere.get("Status").toString();

		if (xmlWhere.get("supplyflag") != null)
			sStatus = xmlWhere.get("supplyflag").toString();

		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;

		try
		{
			// row_number over lastest_op_date desc fixes the paging order, and countnum carries
			// the total filtered count on every row, as in getCollect.
			str_Sql =
					"select * from (\n" +
					"select count(*) over(order by 1) countnum," +
					"       row_number() over(order by c.lastest_op_date desc) recno,"+
					"c.chr_id,\n" +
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
					"       c.consign_en_id,\n" +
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
					"       c.inputername,\n" +
					"       decode(c.isconsign,1,'true','false') isconsign,\n" +
					"       decode(c.printflag,1,'true','false') printflag,\n" +
					"       decode(nvl(c.collectflag,0),0,'false','true') collectflag,\n" +
					"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
					"       decode(c.lateflag,1,'true','false') lateflag,\n" +
					"       decode(c.inputflag,1,'true','false') inputflag,\n" +
					"       c.remark,\n" +
					"       c.org_type,\n" +
					"       c.belong_org,\n" +
					"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id) summoney\n" +
					"  from unTax_collection_gather c where set_year=" 
				+ SessionUtil.getUserInfoContext().getSetYear() + "\n ";
			str_Sql = str_Sql + "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"
						+ SessionUtil.getUserInfoContext().getUserID()+"')\n";
			if (xmlWhere.get("main_id") != null)
				str_Sql = str_Sql + " and chr_id='" + xmlWhere.get("main_id") + "'\n";
			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals(""))
				str_Sql = str_Sql + " and billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			if (xmlWhere.get("inputername") != null 
					&& !xmlWhere.get("inputername").equals(""))
				str_Sql = str_Sql + " and inputername like '%" + escapeSql(xmlWhere.get("inputername").toString()) + "%'\n";
			if (xmlWhere.get("payer") != null 
					&& !xmlWhere.get("payer").equals(""))
				str_Sql = str_Sql + " and payer like '%" + escapeSql(xmlWhere.get("payer").toString()) + "%'\n";
			if (xmlWhere.get("remark") != null && !xmlWhere.get("remark").equals(""))
				str_Sql = str_Sql + " and remark like '%" + xmlWhere.get("remark") + "%'\n";
				if (xmlWhere.get("incitemid") != null && !xmlWhere.get("incitemid").equals(""))
				str_Sql = str_Sql +
						" and exists(select null from untax_collection_gather_detail \n" +
						" where main_id=c.chr_id and incitemid='" + 
					xmlWhere.get("incitemid")+"')\n";
			if (xmlWhere.get("user_id") != null && "1".equals(xmlWhere.get("user_id")))
				str_Sql = str_Sql + " and c.create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals(""))
				str_Sql = str_Sql + " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null)
			{
				if (!xmlWhere.get("bgnbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,999999999999999999))>=" + 
						xmlWhere.get("bgnbillno").toString() + "\n";
				if (!xmlWhere.get("endbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,0))<=" + 
															xmlWhere.get("endbillno").toString() + "\n";
			}
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null)
				str_Sql = str_Sql + " and makedate between '" + 
						xmlWhere.get("bgndate").toString() + "' and '" + 
						xmlWhere.get("enddate").toString() + "'\n";
			
			// 录入 limits to lateflag 0, then Status 001 gives unprinted and unerased, 002 printed
			// and unerased, and 103 erased. 补录 limits to lateflag 1 and ignores Status. 作废 uses
			// Status 001 for unerased and 103 for erased. Any other flowstatus adds nothing.
			if (xmlWhere.get("flowstatus") != null)
			{
				if (xmlWhere.get("flowstatus").equals("录入"))
				{
					str_Sql = str_Sql + " and lateflag=0 \n";
					if (xmlWhere.get("Status") != null)
					{
						if (xmlWhere.get("Status").toString().equals("001"))
							str_Sql = str_Sql + " and c.printflag=0 and c.eraseflag=0 \n";
						else if (xmlWhere.get("Status").toString().equals("002"))
							str_Sql = str_Sql + " and c.printflag=1 and c.eraseflag=0 \n";
						else if (xmlWhere.get("Status").toString().equals("103"))
							str_Sql = str_Sql + " and c.eraseflag=1 \n";
					}
				} else if (xmlWhere.get("flowstatus").equals("补录"))
				{
					str_Sql = str_Sql + " and c.lateflag=1 \n";
				} else if (xmlWhere.get("flowstatus").equals("作废"))
				{
					if (xmlWhere.get("Status") != null)
					{
						if (xmlWhere.get("Status").toString().equals("001"))
							str_Sql = str_Sql + " and c.eraseflag=0 \n";
						else if (xmlWhere.get("Status").toString().equals("103"))
							str_Sql = str_Sql + " and c.eraseflag=1 \n";
					}
				} 
			}

            // supplyflag 0 means no filter. Any other value must equal is_notexistsagent exactly,
            // using the 1, 0 and 2 encoding set by Add and Mod.
            if (xmlWhere.get("supplyflag") != null)
            {
                if(!xmlWhere.get("supplyflag").equals("0"))
					str_Sql = str_Sql + " and is_notexistsagent='" + xmlWhere.get("supplyflag")+"'\n";
            }


			if (!sWhere.equals(""))
				str_Sql = str_Sql + " and " + sWhere;
			//分页处理
			str_Sql = str_Sql + " ) t where recno>" + String.valueOf(iBgnNum)
					+ " and recno<=" + String.valueOf(iEndNum);
			System.out.println("内部报表需要SQL:   "+str_Sql);
			Log.debug(str_Sql);
			return this.dao.findBySql(str_Sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

	/**
	 * The join keeps only lines whose item is an undeleted untax_item row, so lines pointing at
	 * deleted or missing items are left out. incitemcode and incitemname come from that item.
	 */
	public List getCollectDetailList(String id) throws Exception
	{
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id,\n" +
					"       cd.main_id,\n" +
					"       cd.unititem_id,\n" +
					"       cd.incitemid,\n" +
					"       ui.chr_code incitemcode,\n" +
					"       ui.chr_name incitemname,\n" +
					"       cd.measure,\n" +
					"       cd.chargenum,\n" +
					"       cd.chargestandard,\n" +
					"       cd.chargemoney\n" +
					"  from untax_collection_gather_detail cd,\n" +
					"       untax_item ui\n" +
					" where cd.incitemid=ui.chr_id   and ui.is_deleted=0" +
					"   and cd.main_id='" + id + "'";
			Log.debug(str_Sql);
			return this.dao.findBySql(str_Sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

	/**
	 * Sets one caller-named flag column plus an optional date column on one slip, and always sets
	 * isend=1. Example: flagfield printflag, flagvalue 1 and flagfielddate printdate give "set
	 * printflag = ?, printdate = '<now>', isend=1 where chr_id=?" with params ["1", main_id]. With
	 * no flagfield, only the date (if any) and isend are written.
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception
	{
		String sql = null;
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String MoudleID = (String)xmlFlag.get("ModuleID");
		String ActionType = xmlFlag.get("ActionType")!=null?(String)xmlFlag.get("ActionType"):"NEXT";
		String OperMemo = xmlFlag.get("OperMemo")!=null?(String)xmlFlag.get("OperMemo"):"审核";
		String sENID = (String)xmlFlag.get("en_id");
		String sIsEnd = "1";
		try
		{
			sql = "update untax_collection_gather" +
				"\n   set ";
			// A column name cannot be bound, so flagfield goes into the text while flagvalue is
			// bound. It is added to params before guidMain, matching the order of the two ? marks.
			// flagfield without flagvalue throws on toString.
			if (xmlFlag.get("flagfield") != null) {
				sql = sql + xmlFlag.get("flagfield").toString() + " = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			//记录日期
			if (xmlFlag.get("flagfielddate") != null && xmlFlag.get("flagvalue") != null)
				sql = sql + xmlFlag.get("flagfielddate").toString() + " = '" + 
						(xmlFlag.get("flagvalue").toString().equals("1") ? DateTimeUtils.getNowStrTime() : "") + 
						"',\n";
				sql = sql + "   isend=" + sIsEnd + " where chr_id=?";
			params.add(guidMain);
			Log.debug(sql);
			this.dao.executeBySql(sql, params.toArray());
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}

	/**
	 * Only ModuleID is read from xmlDb; the task comes from UnTaxWorkFlow.getTask.
	 */
	public XMLData getTask(XMLData xmlDb) throws Exception
	{
		String MoudleID = (String)xmlDb.get("ModuleID");
		return UnTaxWorkFlow.getTask(MoudleID);
	}

	/**
	 * Marks the slip erased and stamps EraseDate with no check of print or collect state;
	 * CancelEraseCollectList reverses both columns.
	 */
	public void EraseCollectList(XMLData xmlDb) throws Exception
	{
		String sql = null;
		try
		{
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String)xmlDb.get("ModuleID");
			String sENID = (String)xmlDb.get("en_id");
			sql = "update untax_collection_gather"+ "\n   set EraseFlag=1,EraseDate='" + 
					DateTimeUtils.getNowStrTime()+"'\n" + " where chr_id='" + guidMain+"'";
			Log.debug(sql);
			this.dao.executeBySql(sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}

	public void CancelEraseCollectList(XMLData xmlDb) throws Exception
	{
		String sql = null;
		try
		{
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String)xmlDb.get("ModuleID");
			String ActionType = "RECALL";
			String sENID = (String)xmlDb.get("en_id");
			sql = "update UNTAX_COLLECTION_GATHER"+ "\n   set EraseFlag=0,EraseDate=null\n"
					+ " where chr_id='" + guidMain+"'";
			Log.debug(sql);
			this.dao.executeBySql(sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}

	//汇总的时候要用的数据....
	public List getCanSumList(XMLData xmlWhere) throws Exception
	{
		// Returns printed slips for the session year and the user's managed enterprises, joined to
		// pay mode so pm_name is filled. A slip whose pm_id has no ele_untaxpaymode row is dropped
		// by that join. summoney counts only is_agent=0 lines. There is no paging.
		String str_Sql = "";

		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		if (xmlWhere.get("ModuleID") != null)
			ModuleID = xmlWhere.get("ModuleID").toString();
		if (xmlWhere.get("Status") != null)
			sStatus = xmlWhere.get("Status").toString();

		try
		{
			str_Sql =
					"select count(*) over(order by 1) countnum," +
					"c.chr_id,\n" +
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
					"       p.chr_name pm_name,\n" +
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
					"       c.collect_id,\n" +
					"       decode(c.isconsign,1,'true','false') isconsign,\n" +
					"       decode(c.printflag,1,'true','false') printflag,\n" +
					"       c.inputername,\n" +
					"       decode(nvl(c.collectflag,0),0,'false','true') collectflag,\n" +
					"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
					"       decode(c.lateflag,1,'true','false') lateflag,\n" +
					"       c.remark,\n" +
					"       c.org_type,\n" +
					"       c.belong_org,\n" +
					"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id and is_agent=0) summoney\n" +
					"  from unTax_collection_gather c,ele_untaxpaymode p \n" +
					" where c.pm_id=p.chr_id and c.set_year=" 
					+ SessionUtil.getUserInfoContext().getSetYear() + "\n ";
			str_Sql = str_Sql + "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"
						+ SessionUtil.getUserInfoContext().getUserID()+"')\n";
  //判断是汇总表还是汇总分发表
			//receiveType为1时汇总标记取2，否则取1
			int collectFlag ;
			// receiveType must be present, or equals is called on null. BuildTotalCollect writes
			// collectflag 1 and SwitchData writes collectflag 2. So receiveType 1 looks at
			// SwitchData's slips, and any other value looks at BuildTotalCollect's.
			if(xmlWhere.get("receiveType").equals("1"))
			{
				collectFlag = 2;
			}
			else
			{
				collectFlag =1 ;
			}
					// Printed slips only, and unerased as well unless Status is 103. Example:
					// Status 002 with receiveType 1 adds "nvl(eraseflag,0)=0 and collectflag=2".
					// Status 001 asks for slips not yet collected, and any other Status accepts
					// both uncollected and collected.
					str_Sql = str_Sql + "  and c.printflag=1" + (sStatus.equals("103") ? "" : " and c.eraseflag=0");
					if (sStatus.equals("002"))
						str_Sql = str_Sql + " and nvl(c.eraseflag,0)=0 and c.collectflag=" + collectFlag;
					else if (sStatus.equals("001"))
						str_Sql = str_Sql + " and nvl(c.eraseflag,0)=0 and c.collectflag=0";
	                else if (sStatus.equals("103"))
		                str_Sql = str_Sql + " and nvl(c.eraseflag,0)=1 and c.collectflag in(0," + collectFlag + ")";
				    else
					str_Sql = str_Sql + "and c.collectflag in(0," + collectFlag + ")";

			if (xmlWhere.get("main_id") != null)
				str_Sql = str_Sql + " and c.chr_id='" + xmlWhere.get("main_id") + "'\n";

			// total_id narrows the list to slips already attached to one collection record.
			if (xmlWhere.get("total_id") != null)
				str_Sql = str_Sql + " and collect_id='" + xmlWhere.get("total_id") + "'\n";

			if (xmlWhere.get("billtype_id") != null)
				str_Sql = str_Sql + " and billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals(""))
				str_Sql = str_Sql + " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null)
			{
				if (!xmlWhere.get("bgnbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,999999999999999999))>=" + 
						xmlWhere.get("bgnbillno").toString() + "\n";
				if (!xmlWhere.get("endbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,0))<=" + 
						xmlWhere.get("endbillno").toString() + "\n";
			}
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null)
				str_Sql = str_Sql + " and makedate between '" + 
						xmlWhere.get("bgndate").toString() + "' and '" + 
						xmlWhere.get("enddate").toString() + "'\n";
			
			if (xmlWhere.get("remark") != null && !xmlWhere.get("remark").equals(""))
				str_Sql = str_Sql + " and remark like '%" + xmlWhere.get("remark") + "%'\n";
			if (xmlWhere.get("user_id") != null && "1".equals(xmlWhere.get("user_id")))
				str_Sql = str_Sql + " and c.create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
			//如果按收入项目分组，则拼接数据权限之内的条件
			if (xmlWhere.get("itemname") != null){
				// When itemname is present, the only effect is to require at least one detail
				// line; the name itself is not used in the SQL.
				str_Sql = str_Sql + 
					" and exists (select null from untax_collection_gather_detail\n" +
					"       where main_id=c.chr_id)";
			}
			    

			if (!sWhere.equals(""))
				str_Sql = str_Sql + " and " + sWhere;

			return this.dao.findBySql(str_Sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}


	//汇总的时候要用的数据
	public List getCanSumListForUncollect(XMLData xmlWhere) throws Exception
	{
		// Same columns as getCanSumList, with four differences. It also excludes agent-only slips
		// (is_notexistsagent 2). It always requires eraseflag=0. It accepts an inputername filter.
		// It pages the result.
		String str_Sql = "";

		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		if (xmlWhere.get("ModuleID") != null)
			ModuleID = xmlWhere.get("ModuleID").toString();
		if (xmlWhere.get("Status") != null)
			sStatus = xmlWhere.get("Status").toString();

		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;

		try
		{
			str_Sql =
					"select count(*) over(order by 1) countnum,"+
					"c.chr_id,\n" +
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
					"       p.chr_name pm_name,\n" +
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
					"       c.collect_id,\n" +
					"       decode(c.isconsign,1,'true','false') isconsign,\n" +
					"       decode(c.printflag,1,'true','false') printflag,\n" +
					"       c.inputername,\n" +
					"       decode(nvl(c.collectflag,0),0,'false','true') collectflag,\n" +
					"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
					"       decode(c.lateflag,1,'true','false') lateflag,\n" +
					"       c.remark,\n" +
					"       c.org_type,\n" +
					"       c.belong_org,\n" +
					"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id and is_agent=0) summoney\n" +
					"  from unTax_collection_gather c,ele_untaxpaymode p \n" +
					" where c.pm_id=p.chr_id and c.set_year=" 
					+ SessionUtil.getUserInfoContext().getSetYear() + "\n ";
			str_Sql = str_Sql + "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" 
						+ SessionUtil.getUserInfoContext().getUserID()+"')\n";
			//判断是汇总表还是汇总分发表
			//receiveType为1时汇总标记取2，否则取1
			int collectFlag ;

			if(xmlWhere.get("receiveType").equals("1"))
			{
				collectFlag = 2;
			}
			else
			{
				collectFlag =1 ;
			}
			str_Sql = str_Sql + "  and c.printflag=1 and c.eraseflag=0 and c.is_notexistsagent<>2";
			if (sStatus.equals("002"))
				str_Sql = str_Sql + " and nvl(c.eraseflag,0)=0 and c.collectflag=" + collectFlag;
			else if (sStatus.equals("001"))
				str_Sql = str_Sql + " and nvl(c.eraseflag,0)=0 and c.collectflag=0";
			else if (sStatus.equals("103"))
				str_Sql = str_Sql + " and nvl(c.eraseflag,0)=1 and c.collectflag in(0," + collectFlag + ")";
			else
				str_Sql = str_Sql + "and c.collectflag in(0," + collectFlag + ")";

			if (xmlWhere.get("main_id") != null)
				str_Sql = str_Sql + " and c.chr_id='" + xmlWhere.get("main_id") + "'\n";

			if (xmlWhere.get("total_id") != null)
				str_Sql = str_Sql + " and collect_id='" + xmlWhere.get("total_id") + "'\n";

			if (xmlWhere.get("inputername") != null 
						&& !xmlWhere.get("inputername").equals(""))
				str_Sql = str_Sql + " and inputername like '%" + escapeSql(xmlWhere.get("inputername").toString()) + "%'\n";

			if (xmlWhere.get("billtype_id") != null)
				str_Sql = str_Sql + " and billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals(""))
				str_Sql = str_Sql + " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null)
			{
				if (!xmlWhere.get("bgnbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,999999999999999999))>=" + 
						xmlWhere.get("bgnbillno").toString() + "\n";
				if (!xmlWhere.get("endbillno").equals(""))
					str_Sql = str_Sql + " and to_number(nvl(flow_bill_no,0))<=" + 
						xmlWhere.get("endbillno").toString() + "\n";
			}
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null)
				str_Sql = str_Sql + " and makedate between '" + 
						xmlWhere.get("bgndate").toString() + "' and '" + 
						xmlWhere.get("enddate").toString() + "'\n";
			
			if (xmlWhere.get("remark") != null && !xmlWhere.get("remark").equals(""))
				str_Sql = str_Sql + " and remark like '%" + xmlWhere.get("remark") + "%'\n";
			if (xmlWhere.get("user_id") != null && "1".equals(xmlWhere.get("user_id")))
				str_Sql = str_Sql + " and c.create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
			//如果按收入项目分组，则拼接数据权限之内的条件
			if (xmlWhere.get("itemname") != null)
				str_Sql = str_Sql + " and exists (select null from untax_collection_gather_detail\n" +
					"       where main_id=c.chr_id)";
			if (!sWhere.equals(""))
				str_Sql = str_Sql + " and " + sWhere;
			//分页处理
			str_Sql = "select * from (select rownum recno, q.* from (" + str_Sql + ") q where rownum<=" + String.valueOf(iEndNum) + ") where recno>" + String.valueOf(iBgnNum);
			return this.dao.findBySql(str_Sql);

		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

	public int getBillTypeInfoRows(String str_id) throws Exception
	{
      // Returns the detail-row capacity of a bill type. A missing row, an empty value or any value
      // of 0 or less throws, so callers can rely on a positive limit.
      int INFOROWS = 0;
      String queryRowNumSQL = "select inforows from untax_billname where CHR_ID='" + str_id + "'";
      List dataList = this.dao.findBySql(queryRowNumSQL);
      if ((dataList != null) && (dataList.size() > 0))
      {
          Object infoRows = ((XMLData)dataList.get(0)).get("inforows");
          if ((infoRows != null) && (infoRows.toString().length() > 0))
              INFOROWS = Integer.parseInt(infoRows.toString());
      }
      if (INFOROWS <= 0) {
          throw new Exception("请正确设置汇总的票据样式明细行数！");
      }
      return INFOROWS;
	}

	/**
	 * Merges printed, uncollected, unerased, non-agent-only slips from v_Ids into new
	 * untax_collection records of type billTypeId. Slips share a record when billtype, pay mode,
	 * enterprise, consign enterprise and receiver match, the pay mode is cash, and the record
	 * stays within INFOROWS distinct items. Each slip's non-agent lines are summed into the
	 * record's details, and the slip is marked collectflag 1 with collect_id set. Returns how many
	 * records remain created.
	 */
	public int BuildTotalCollect(String ModuleID, Vector v_Ids, String billTypeId, boolean chk_userid)
			throws Exception
	{

		// Raised for each record inserted and lowered when a freshly inserted record is deleted
		// again, so the return value counts records that still exist.
		int iBuildTotal = 0;//生成了几张缴款书
		int INFOROWS = getBillTypeInfoRows(billTypeId);
		XMLData xmlTemp = BackgroundUtil.getUserInfo(dao, SessionUtil.getUserInfoContext().getUserID());
		String sUserName = xmlTemp == null ? "" : (String)xmlTemp.get("user_name");
		StringBuffer sMakeSql = new StringBuffer();
		String sFilterIDs = "";
		// Each chunk starts with " union all", so chunks can be concatenated; the leading one is
		// cut off when sCollectSql is built.
		String sTempletSql =
             " union all \n" +
				"    select c.chr_id,\n" +
				"       c.billtype_id,\n" +
				"       c.bill_no,\n" +
				"       c.en_id,\n" +
				"       c.consign_en_id,\n" +
				"       c.pm_id,\n" +
				"       c.cheque_no,\n" +
				"       c.makedate,\n" +
				"       c.payerid,\n" +
				"       c.payer,\n" +
				"       c.payeraccount,\n" +
				"       c.payerbank,\n" +
				"       c.receiverid,\n" +
				"       c.receiver,\n" +
				"       c.receiveraccount,\n" +
				"       c.receiverbank,\n" +
				"       c.isconsign,\n" +
				"       c.inputername,\n" +
				"       c.remark\n" +
				" from untax_collection_gather c where printflag=1 and collectflag=0 and eraseflag=0 " +
                " and is_notexistsagent<>2" +
				"and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" 
		+ SessionUtil.getUserInfoContext().getUserID()+"')\n";
		// With chk_userid set, only slips created by the current user qualify.
		if (chk_userid)
			sTempletSql = sTempletSql + " and c.create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'";
		// The flush happens before id i is added, so at i=19 the chunk holds ids 0 to 18 (19 ids)
		// and id 19 starts the next chunk. Later chunks hold 20 ids each, and the remainder is
		// flushed after the loop.
		for (int i = 0; i < v_Ids.size(); i++)
		{
			//按20个一组拼接查询
			if ((i + 1) % 20 == 0)
			{
				sMakeSql.append(sTempletSql + " and chr_id in (" + sFilterIDs.substring(1) + ") \n");
				sFilterIDs = "";
			}

			sFilterIDs = sFilterIDs + ",'" + v_Ids.get(i) + "'";
		}

		if (!sFilterIDs.equals(""))
			sMakeSql.append(sTempletSql + " and chr_id in (" + sFilterIDs.substring(1) + ") \n");
		// An empty v_Ids leaves sMakeSql empty, so the bare template is used and every qualifying
		// slip visible to the user is collected.
		if (sMakeSql.toString().equals(""))
			sMakeSql.append(sTempletSql);
		// " union all \n" is 12 characters and the select line begins with four spaces, so
		// substring(15) removes the first union and three spaces, leaving " select c.chr_id,...".
		// The order by puts slips of one group next to each other, which the prior/next comparison
		// depends on.
		String sCollectSql =
				" select t.* from (" + sMakeSql.toString().substring(15) + 
				") t order by t.billtype_id,t.pm_id,t.en_id,t.consign_en_id,t.receiverid,t.bill_no";
		Log.debug(sCollectSql);
		List lstMake = this.dao.findBySql(sCollectSql);
		String sql = null;

		try
		{
			String guidMain = "";
			XMLData dataPrior = null;
			XMLData dataNext = null;

			// v_SumInfo holds the distinct incitemids of the record currently being tested.
			// v_SamInfo holds ids of records created for the current group, and they are tried in
			// creation order. is_Cash starts at 1 so it does not force a split on the first slip;
			// afterwards it holds the cash flag of the last record created.
			Vector v_SumInfo = new Vector();
			Vector v_SamInfo = new Vector();
			String is_Cash = "1";
			for (int i = 0; i < lstMake.size(); i++)
			{
				dataPrior = dataNext;
				dataNext = (XMLData)lstMake.get(i);

				boolean isNew = false;
				// A new record is opened on the first slip, on any key change, after a non-cash
				// record, or when v_SumInfo exceeds INFOROWS. That last test reads what the
				// previous slip's candidate scan left, which is above the limit only when that
				// scan ended in overflow and stepped i back.
				if (
						(dataPrior == null) || (!dataPrior.get("billtype_id").equals(dataNext.get("billtype_id")))
								|| (!dataPrior.get("pm_id").equals(dataNext.get("pm_id")))
								|| (!is_Cash.equals("1"))
								|| (!dataPrior.get("en_id").equals(dataNext.get("en_id")))
								|| (!dataPrior.get("consign_en_id").equals(dataNext.get("consign_en_id")))
								|| (!dataPrior.get("receiverid").equals(dataNext.get("receiverid")))
								|| (v_SumInfo.size() > INFOROWS))
				{

					// The same tests without the overflow one. A key change or non-cash mode
					// discards the earlier candidates, while an overflow alone keeps them so
					// earlier records of the same group are still tried.
					if (
							dataPrior == null
									||
									(!dataPrior.get("billtype_id").equals(dataNext.get("billtype_id")))
									|| (!dataPrior.get("pm_id").equals(dataNext.get("pm_id")))
									|| (!is_Cash.equals("1"))
									|| (!dataPrior.get("en_id").equals(dataNext.get("en_id")))
									|| (!dataPrior.get("consign_en_id").equals(dataNext.get("consign_en_id")))
									|| (!dataPrior.get("receiverid").equals(dataNext.get("receiverid"))))
					{

						v_SamInfo.clear();
					}

					String sENID = (String)dataNext.get("en_id");
					guidMain = UUIDRandom.generate();
					v_SamInfo.add(guidMain);
					String RCID = "";

					String sIsEnd = "1";

					// The pay mode is read once per new record. For cash modes the payer becomes
					// the enterprise name and payerid, account and bank are blanked. pm_id is part
					// of the key, so a non-cash slip sets is_Cash to something other than 1 and
					// the next slip always opens its own record; non-cash slips are therefore
					// never merged.
					XMLData xmlPaymode = BackgroundUtil.getPayMode(dao, (String)dataNext.get("pm_id"));
					is_Cash = Util.UIValueToDBValue(xmlPaymode.get("is_cash"), "0");
					if (is_Cash.equals("1"))
					{
						dataNext.put("payerid", "");
						dataNext.put("payer", BackgroundUtil.getIENInfo(dao, 
								(String)dataNext.get("en_id")).get("chr_name"));
						dataNext.put("payeraccount", "");
						dataNext.put("payerbank", "");
					}

					// The record is inserted with receivetype 2 and AutoCollectFlag 1. bill_no,
					// flow_bill_no and verify_no are null and makedate is today. en_id and
					// consignee_en_id are both the slip's enterprise, inputername is the current
					// user's name, and billtype_id is the billTypeId argument rather than the
					// slip's own type.
					sql = "insert into untax_collection" + "\n  (set_year, chr_id, rg_code, " +
							"create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, " +
							"bill_no, flow_bill_no, verify_no, receivetype, en_id, " +
							"consignee_en_id, consign_en_id, pm_id," + 
							"\n  cheque_no, makedate, payerid, payer, payeraccount, payerbank," + 
							"\n  receiverid, receiver, receiveraccount, receiverbank, isconsign," + 
							"\n  AutoCollectFlag, inputername, org_type,"
						+ "\n  remark, belong_org, rcid, isend)" + "\n" + "values" + "\n" + "  (" 
						+ SessionUtil.getUserInfoContext().getSetYear() + ",\n" + 
						"  '" + guidMain + "', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" 
							+ "  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + 
							DateTimeUtils.getNowStrTime()+"'," + "  '" + 
							SessionUtil.getUserInfoContext().getUserID() +"','" + 
							DateTimeUtils.getNowStrTime()+"'," + "  '" + billTypeId + "'," + 
							"null, null, null,2,\n" + "  '" + sENID +"', '" + 
							sENID +"', '" + dataNext.get("consign_en_id").toString() +"', '" + 
							dataNext.get("pm_id").toString() +"',\n" + "  '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("cheque_no"), "")) + "', '" + 
							DateTimeUtils.getNowStrDate() + "',\n" + "  '" + 
							Util.UIValueToDBValue(dataNext.get("payerid"), "") + "', '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("payer"), "")) + "'," + "\n" + 
							"  '" + escapeSql(Util.UIValueToDBValue(dataNext.get("payeraccount"), "")) + "', '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("payerbank"), "")) + "'," + "  '" + 
							Util.UIValueToDBValue(dataNext.get("receiverid"), "") + "', '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("receiver"), "")) + "',\n" + 
							"  '" + escapeSql(Util.UIValueToDBValue(dataNext.get("receiveraccount"), "")) + "', '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("receiverbank"), "")) + "'," + "  '" + 
							Util.UIValueToDBValue(dataNext.get("isconsign"), "") + "', " + "  1,'" + 
							sUserName +"', \n" + "  '" + SessionUtil.getUserInfoContext().getOrgType()+"', '" + 
							escapeSql(Util.UIValueToDBValue(dataNext.get("remark"), "")) + "'," + "  '" + 
							SessionUtil.getUserInfoContext().getBelongOrg()+"','" + RCID + "'," + sIsEnd + ")";
					Log.debug(sql);
					this.dao.executeBySql(sql);
				iBuildTotal++;
					isNew = true;
			}

			// The current slip's non-agent lines, summed per (unititem_id, incitemid); measure and
			// chargestandard take the maximum within each group.
			sql = "select unititem_id,incitemid,max(measure) measure,sum(chargenum) chargenum,\n" + 
					" max(chargestandard) chargestandard,sum(chargemoney) chargemoney \n" + 
					" from untax_collection_gather_detail \n" + " where main_id='" + 
					dataNext.get("chr_id") + "' and is_agent=0 group by unititem_id,incitemid";
				 Log.debug(sql);
			List lstInfo = this.dao.findBySql(sql);
			// h advances only in the overflow branch; a record that fits ends the scan through
			// break.
			for (int h = 0; h < v_SamInfo.size();)
			{
				String guidSam = (String)v_SamInfo.get(h);

				// Existing items are reloaded from the database for each candidate, so v_SumInfo
				// includes lines already written for slips merged earlier.
				sql = "select incitemid from untax_collectiondetail where main_id='" + guidSam + "'";
				List lstSumInfo = this.dao.findBySql(sql);

				v_SumInfo.clear();
				for (int m = 0;(lstSumInfo != null) && (m < lstSumInfo.size()); m++)
				{
					XMLData xmlSumInfo = (XMLData)lstSumInfo.get(m);
					v_SumInfo.add(xmlSumInfo.get("incitemid"));
				}

				List lstSql = new ArrayList();

				// The statements are collected without running so the capacity can be tested
				// first. Example: INFOROWS 5, a record holding items A, B, C, D and a slip
				// bringing D, E, F. D becomes an update and E and F become inserts, giving 6
				// items, which is over 5, so nothing is written to that record.
				for (int j = 0; j < lstInfo.size(); j++)
				{
					XMLData xmlInfo = (XMLData)lstInfo.get(j);

					// An item already on the record adds this slip's money and count to the
					// existing line, which the update finds by unititem_id.
					if (v_SumInfo.indexOf(xmlInfo.get("incitemid").toString()) >= 0)
					{
						sql =
							" update untax_collectiondetail set chargemoney=chargemoney+" + 
									Util.UIValueToDBValue(xmlInfo.get("chargemoney"), "0") + " ,chargenum=chargenum+" + 
									Util.UIValueToDBValue(xmlInfo.get("chargenum"), "0") + " where main_id='" + 
									guidSam + "' and unititem_id='" + 
									Util.UIValueToDBValue(xmlInfo.get("unititem_id"), "") + "'";
					}else
					{
						v_SumInfo.add(xmlInfo.get("incitemid").toString());
						sql =
			              "insert into untax_collectiondetail\n  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)" + "\n" + 
									" values " + "\n" + "  ('" + 
									UUIDRandom.generate() +"', '" + guidSam +"',"+
									"'" + xmlInfo.get("unititem_id").toString() +"',\n"+
										" '" + xmlInfo.get("incitemid").toString() +"', '" + 
									Util.UIValueToDBValue(xmlInfo.get("measure"), "") +"',"+
									" " + xmlInfo.get("chargenum").toString() +", '" + 
									Util.UIValueToDBValue(xmlInfo.get("chargestandard"), "") +"',"+
									" " + xmlInfo.get("chargemoney").toString() +")";
					}
					Log.debug(sql);
					lstSql.add(sql);
				}

				// When the last candidate overflows and its record was created for this slip, the
				// slip alone exceeds the limit and the method throws. When the record is older, i
				// is stepped back, so the same slip is processed again and the size test opens a
				// fresh record for it.
				if (v_SumInfo.size() > INFOROWS)
				{
					if (h == v_SamInfo.size() - 1)
					{
						if (isNew)
							throw new Exception("票号为[" + dataNext.get("bill_no").toString() + 
									"]的明细行数已超出目标缴款书设定的最大行数，不能汇总，请核实！");
						//重新处理当前数据
						i--;
					}
					h++;
					continue;
				}

				// The candidate fits, so its queued detail statements run and then the slip is
				// bound to it.
				for (int k = 0; k < lstSql.size(); k++)
				{
					this.dao.executeBySql((String)lstSql.get(k));
				}

				sql = " update untax_collection_gather set collect_id='" + 
							guidSam + "'," + "collectflag=1,collectdate='" + 
							DateTimeUtils.getNowStrTime() + "'\n" + " where chr_id='" + 
							dataNext.get("chr_id").toString() + "'";
					 Log.debug(sql);
				this.dao.executeBySql(sql);

				//只要比第一个大就要删除
				if ((h < v_SamInfo.size() - 1) && (isNew))
				{
					sql = "delete from untax_collection where chr_id='" + guidMain + "'";
					this.dao.executeBySql(sql);

					v_SamInfo.remove(guidMain);
					iBuildTotal--;
				}
				break;
			}
		}

		return iBuildTotal;
		}catch(Exception e)
        {
		e.printStackTrace();
			System.out.println("sSql : "+sql);
            throw e;
         }
	}


	public void PrintCollect(XMLData xmlDb) throws Exception
	{
		String sql = null;
		String guidMain = xmlDb.get("main_id").toString();
		String MoudleID = (String)xmlDb.get("ModuleID");
		String ActionType = xmlDb.get("ActionType")!=null?(String)xmlDb.get("ActionType"):"NEXT";
		String OperMemo = xmlDb.get("OperMemo")!=null?(String)xmlDb.get("OperMemo"):"审核";
		String sENID = (String)xmlDb.get("en_id");
		String sIsEnd = "1";
		String billtype_id = (String)xmlDb.get("billtype_id");
		String bill_no = (String)xmlDb.get("bill_no");
		String flow_bill_no = (String)xmlDb.get("flow_bill_no");

		try
		{
			//验证打印之前的数据库状态；
			sql = "select 1 from untax_collection_gather where chr_id='" + guidMain + 
							"' and printflag=1 and is_deleted=0";
			List rs = this.dao.findBySql(sql);
			if ((rs != null) && (rs.size() == 1))
				throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");


			// The caller's bill_no and flow_bill_no are stored as given, printdate is set to now
			// and isend to 1.
			sql = "update untax_collection_gather"+ "\n   set bill_no='" + bill_no + 
					"',flow_bill_no='" + flow_bill_no +
							"',\n" +
					"       printflag=1,printdate='" + 
					DateTimeUtils.getNowStrTime() + "',";
			sql = sql + "   isend=" + sIsEnd + " where chr_id='" + guidMain+"'";
			Log.debug(sql);
			this.dao.executeBySql(sql);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}

	/**
	 * Copies each printed, uncollected, unerased slip in v_Ids into its own untax_collection
	 * record with no merging, and marks the slip collectflag 2. billTypeId is not used; each
	 * record keeps the slip's own bill type and numbers.
	 */
	public void SwitchData(Vector v_Ids, String billTypeId) throws Exception
	{

		XMLData xmlTemp = BackgroundUtil.getUserInfo(dao, SessionUtil.getUserInfoContext().getUserID());
		String sUserName = xmlTemp == null ? "" : (String)xmlTemp.get("user_name");
		StringBuffer sMakeSql = new StringBuffer();
		String sFilterIDs = "";
		String sTempletSql =
				" union all \n" +
				"    select c.chr_id,\n" +
				"       c.billtype_id,\n" +
				"       c.bill_no,\n" +
				"\t\tc.flow_bill_no,\n" +
				"\t\tc.verify_no,\n" +
				"       c.en_id,\n" +
				"       c.consign_en_id,\n" +
				"       c.pm_id,\n" +
				"       c.cheque_no,\n" +
				"       c.makedate,\n" +
				"       c.payerid,\n" +
				"       c.payer,\n" +
				"       c.payeraccount,\n" +
				"       c.payerbank,\n" +
				"       c.receiverid,\n" +
				"       c.receiver,\n" +
				"       c.receiveraccount,\n" +
				"       c.receiverbank,\n" +
				"       c.isconsign,\n" +
				"       c.inputername,\n" +
				"       c.remark\n" +
				" from untax_collection_gather c where printflag=1 and collectflag=0 and eraseflag=0 ";

		// Same 19-then-20 id chunking as BuildTotalCollect. This template has no enterprise,
		// creator or agent filter, so any qualifying slip whose id is listed is copied.
		for (int i = 0; i < v_Ids.size(); i++)
		{
			//按20个一组拼接查询
			if ((i + 1) % 20 == 0)
			{
				sMakeSql.append(sTempletSql + " and chr_id in (" + sFilterIDs.substring(1) + ") \n");
				sFilterIDs = "";
			}

			sFilterIDs = sFilterIDs + ",'" + v_Ids.get(i) + "'";
		}

		if (!sFilterIDs.equals(""))
			sMakeSql.append(sTempletSql + " and chr_id in (" + sFilterIDs.substring(1) + ") \n");
		if (sMakeSql.toString().equals(""))
			sMakeSql.append(sTempletSql);
		String sCollectSql =
				" select t.* from (" + sMakeSql.toString().substring(15) + 
				") t order by t.billtype_id,t.pm_id,t.en_id,t.consign_en_id,t.receiverid";
		Log.debug(sCollectSql);
		List lstMake = this.dao.findBySql(sCollectSql);
		String sql = null;
		try
		{
			String guidMain = "";
			XMLData dataNext = null;
			for (int i = 0; i < lstMake.size(); i++)
			{
				dataNext = (XMLData)lstMake.get(i);

				String sENID = (String)dataNext.get("en_id");
				guidMain = UUIDRandom.generate();

				// The record gets receivetype 1, the slip's bill numbers, printflag 1, printtimes
				// 1, printdate now, rcid ' ' and isend '0'. makedate is today rather than the
				// slip's own date.
				sql = "insert into untax_collection" + "\n  (set_year, chr_id, rg_code, " +
						"create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, " +
						"bill_no, flow_bill_no, verify_no, receivetype, en_id, " +
						"consignee_en_id, consign_en_id, pm_id," + 
						"\n  cheque_no, makedate, payerid, payer, payeraccount, payerbank," + 
						"\n  receiverid, receiver, receiveraccount, receiverbank, isconsign," + 
						"\n  AutoCollectFlag, inputername, org_type,"
							+ "\n  remark, belong_org, rcid, isend,printflag,printtimes,printdate)" + "\n" + 
					"values" + "\n" + "  (" + SessionUtil.getUserInfoContext().getSetYear()+ ",\n" + 
								"  '" + guidMain + "', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" 
									+ "  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + 
									DateTimeUtils.getNowStrTime()+"'," + "  '" + 
					SessionUtil.getUserInfoContext().getUserID() +"','" + 
					DateTimeUtils.getNowStrTime()+"'," + "  '" + 
									Util.UIValueToDBValue(dataNext.get("billtype_id"), "") + "'," + "  '" + 
									Util.UIValueToDBValue(dataNext.get("bill_no"), "") +"', " + "  '" + 
									Util.UIValueToDBValue(dataNext.get("flow_bill_no"), "") +"', " + "  '" + 
									Util.UIValueToDBValue(dataNext.get("verify_no"), "") + "',1,\n" + 
									"  '" + sENID +"', '" + 
									sENID +"', '" + dataNext.get("consign_en_id").toString() +"', '" + 
									dataNext.get("pm_id").toString() +"',\n" + "  '" + 
									Util.UIValueToDBValue(dataNext.get("cheque_no"), "") + "', '" + 
									DateTimeUtils.getNowStrDate() + "',\n" + "  '" + 
									Util.UIValueToDBValue(dataNext.get("payerid"), "") + "', '" + 
									Util.UIValueToDBValue(dataNext.get("payer"), "") + "'," + "\n" + 
									"  '" + Util.UIValueToDBValue(dataNext.get("payeraccount"), "") + "', '" + 
									Util.UIValueToDBValue(dataNext.get("payerbank"), "") + "'," + "  '" + 
									Util.UIValueToDBValue(dataNext.get("receiverid"), "") + "', '" + 
									Util.UIValueToDBValue(dataNext.get("receiver"), "") + "',\n" + 
									"  '" + Util.UIValueToDBValue(dataNext.get("receiveraccount"), "") + "', '" + 
									Util.UIValueToDBValue(dataNext.get("receiverbank"), "") + "'," + "  '" + 
									Util.UIValueToDBValue(dataNext.get("isconsign"), "") + "', " + "  1,'" + 
									sUserName +"', \n" + "  '" + SessionUtil.getUserInfoContext().getOrgType()+"', '" + 
									Util.UIValueToDBValue(dataNext.get("remark"), "") + "'," + "  '" + 
									SessionUtil.getUserInfoContext().getBelongOrg()+"',' ','0',1,1,'" + 
									DateTimeUtils.getNowStrTime()+"')";
							dao.executeBySql(sql);


				// collectflag 2 and collect_id link the slip to its copy, which getCanSumList
				// selects with receiveType 1 and returnSwitch releases.
				sql = "update untax_collection_gather\n set collectflag=2,collectdate='" + 
						DateTimeUtils.getNowStrTime() +"',collect_id='" +
								guidMain+"'\n" +
						" where chr_id='" +
						 Util.UIValueToDBValue(dataNext.get("chr_id"), "")+"'";
				dao.executeBySql(sql);


                // All lines are copied, agent ones included, through insert-select; newid in the
                // select list supplies each new chr_id.
                sql = "insert into untax_collectiondetail\n" +
						" (chr_id, main_id, unititem_id, incitemid, measure, " +
						"chargenum, chargestandard, chargemoney)" + "\n" + " select newid,'" + 
						guidMain+"',unititem_id,incitemid,measure,chargenum," +
						"chargestandard,chargemoney " + "\n" + 
						" from untax_collection_gather_detail where main_id='" + 
						Util.UIValueToDBValue(dataNext.get("chr_id"), "")+"'";
				System.out.println("sSql : "+sql);
				dao.executeBySql(sql);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}
	public void returnSwitch(XMLData  xmlTmp) throws Exception
	{
	    String  strDelList = null;// untax_collectiondetail
	    String  strDelMain = null;//untax_collection
	    String  strUpd = null;//untax_collection_gather
		// strColl_ID is a collection record id, not a slip id. Detail lines and the record are
		// deleted, then every slip pointing at it goes back to collectflag 0 with collect_id
		// cleared. The print state is not checked here.
		String  strColl_ID = xmlTmp.get("chr_id").toString();
		//删除两张表并恢复归集状态
		try
		{
			strDelList = "delete from untax_collectiondetail where main_id='" + strColl_ID + "'";
			strDelMain = "delete from untax_collection where chr_id='" + strColl_ID + "'";
			strUpd = "update untax_collection_gather set collectflag=0,collect_id=null where collect_id='" + 
					strColl_ID + "'";
			this.dao.executeBySql(strDelList);
			this.dao.executeBySql(strDelMain);
			this.dao.executeBySql(strUpd);
		}catch(Exception e)
		{
			throw e;
		}
	}

	//未执行查询，始终返回null
	public String findCollIDByGatherID(String gatherID) throws Exception
	{
		try
		  {
			  String sql = "select collect_id from untax_collection_gather where chr_id='" + gatherID + "'";
			  return null;
		  }   catch(Exception ex)
		{
			throw ex;
		}
	}
	//导入模块
	public void doInPut(List lstReceiveData,String flowstatus) throws Exception
	{
		// Stages spreadsheet rows in the two *_imp tables without a batch guid, translating codes
		// to ids. CheckDealRelation must run next to tag and check the rows, and insertData after
		// it to copy them into the main tables.
		String sql = null;
		//首先清空中间表中未标批次的数据及本客户端上次导入的批次
		sql = "delete from untax_collection_gather_imp where sessionguid is null";
		dao.executeBySql(sql);
		sql = "delete from collection_gather_detail_imp where sessionguid is null";
		dao.executeBySql(sql);
		if (impSessionguid != null)
			deleteImp(impSessionguid);
		try
		{
			for (int i = 0; i < lstReceiveData.size(); i++)
			{
				XMLData data = (XMLData)lstReceiveData.get(i);

				String chr_id = UUIDRandom.generate();
				// Each code lookup returns "" when nothing matches; dataCheck later reports those
				// rows as empty or missing.
				String billtype_code =getBilltype_id(data.get("BILLTYPE_CODE").toString());
				String bill_no = data.get("BILL_NO").toString();
				// "/" is replaced by "-" before java.sql.Date.valueOf, so the date must then read
				// yyyy-m-d. Anything else throws IllegalArgumentException and ends the whole
				// import.
				String makedate = java.sql.Date.valueOf(StringUtil.replace(
                        Util.UIValueToDBValue(data.get("MAKEDATE"), ""),"/","-")).toString();
				String rg_code = data.get("RG_CODE").toString();

				String pm_code = getPm_id(data.get("PM_CODE").toString());
				String cheque_no = data.get("CHEQUE_NO").toString();
				String is_consign = data.get("IS_CONSIGN").toString();
				String ien_code = getEn_id(data.get("IEN_CODE").toString());
				String consign_ien_id = getEn_id(data.get("CONSIGN_IEN_ID").toString());
				String receiver = data.get("RECEIVER").toString();
				String receiverbank = data.get("RECEIVERBANK").toString();
				String receiveraccount =data.get("RECEIVERACCOUNT").toString();
				// Payer and receiver ids are found by matching account number, name and bank name
				// together, and are "" when no account matches.
				String receiverid = getaccount_id(receiveraccount,receiver,receiverbank);
				String payer = data.get("PAYER").toString();
				String payerbank = data.get("PAYERBANK").toString();
				String payeraccount = data.get("PAYERACCOUNT").toString();
				String payerid = getaccount_id(payeraccount,payer,payerbank);
				String inputername = data.get("INPUTERNAME").toString();
				String remark = data.get("REMARK").toString();
				String rowno = data.get("rowno").toString();
				// For a slip that is not consigned, the consign unit is the collecting unit
				// itself, so the unit-item lookups below use that unit.
				if(is_consign.equals("0"))
                    consign_ien_id =  ien_code;

				//执行插入语句
				String printFlag = null;
				String lateFlag = null;
				// 录入 derives printflag from whether a bill number was given, while 补录 is always
				// printed and late. Any other flowstatus leaves both null, which concatenates into
				// the SQL as the text null.
				if(flowstatus.equals("录入"))
				{
					lateFlag = "0";
					if(bill_no.equals(""))
					{
						printFlag = "0";
					}
					else
					{
						printFlag = "1";
					}
				}
				else if(flowstatus.equals("补录"))
				{
					printFlag = "1";
					lateFlag = "1";
				}

				// create_date takes makedate instead of the current time. rowno keeps the sheet
				// row number for error reports, and sessionguid stays null so CheckDealRelation
				// can tag the row.
				sql = "insert into untax_collection_gather_imp\n" +
						"  (set_year, chr_id, rg_code, create_user, create_date," +
						" lastest_op_user, lastest_op_date,  billtype_id, bill_no,en_id," +
						" consign_en_id, pm_id,"
							+ "\n  cheque_no, makedate, payerid,payer, payeraccount, payerbank,"
							+ "\n  receiverid,receiver, receiveraccount, receiverbank, isconsign,"
							+ "\n  inputername, eraseflag, lateflag, printflag,printdate,inputflag, org_type,"
							+ "\n  remark, belong_org,rowno,last_ver)"
							+ "\nvalues"
							+ "\n  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n"
							+ "  '" +chr_id + "', '"+rg_code+"',\n"
							+ "  '" + SessionUtil.getUserInfoContext().getUserID()
							+ "','" + makedate+"',"
							+ "  '" + SessionUtil.getUserInfoContext().getUserID()
							+ "','"+ DateTimeUtils.getNowStrTime()+"',\n"
							+ "  '" + billtype_code + "', '" + escapeSql(bill_no) +"',\n"
							+ "  '" + ien_code +"','" + consign_ien_id +"', '" + pm_code +"',\n"
							+ "  '" + cheque_no +"', '" + makedate +"',\n"
							+ "  '" + payerid +"','" + escapeSql(payer) +"',\n"
							+ "  '" + escapeSql(payeraccount) +"', '" + escapeSql(payerbank) +"'," +
							"  '" + receiverid +"','" +receiver +"',\n"
							+ "  '" + receiveraccount +"', '" + receiverbank +"'," +
							"  '" + is_consign +"', " +
							"  '" + escapeSql(inputername) +"', 0,'" + lateFlag+"','"+printFlag+"','"+ DateTimeUtils.getNowStrTime()+"',1,\n"

							+ "  '" +
							SessionUtil.getUserInfoContext().getOrgType()+"', '" + escapeSql(remark) +"',"
							+ "  '" + SessionUtil.getUserInfoContext().getBelongOrg()
							+ "','" + rowno+"','"+DateTimeUtils.getNowStrTime()+"')";
				Log.debug(sql);
				this.dao.executeBySql(sql);

				//18列之后为收入项目编码与金额成对的明细列
				 int infolength = Math.round((data.size()-18)/2.0F);
				for (int j = 1; j <= infolength; j++)
				{
					String chargemoney="";
					String incitemcode = getItem_id(data.get("INCITEMCODE"+String.valueOf(j)+"").toString());
					if(j != infolength || (data.size()-18)%2 == 0)
					{
						chargemoney = Util.UIValueToDBValue(data.get("CHARGEMONEY"+String.valueOf(j)+"").
						toString(), "");
						//判断是否数值,是正确,否就置空
						if(!chargemoney.matches("[\\d.]+"))
							chargemoney = "";
					}

					sql = "select cd.measure,cd.lowlimit,cd.uplimit,cd.feestandardtype \n" +
							"  from ele_income_item cd \n" +
							"  where  cd.chr_id='" + incitemcode+"'";
					List chr_code = dao.findBySql(sql);
					String measure = "";
					String chargestandard = "";
					//收费标准类型
					String feestandardtype = null;
					// For feestandardtype 1 the standard becomes a range, for example lowlimit 10
					// and uplimit 50 give "10.00—50.00". checkImpRelation later splits this on "—"
					// to test the money.
					if(chr_code.size()>0 && chr_code!= null)
					 {
						measure=  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("measure"), "");
						feestandardtype=  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("feestandardtype"), "");
						if(feestandardtype.equals("1"))
						 chargestandard =  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("lowlimit"), "")+".00"+
									"—"+  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("uplimit"), "")+".00";

					 }
					//根据委托单位和收入项目id添和约束条件
					String unititem_id =getunititem_id(consign_ien_id,incitemcode) ;
					sql = "insert into collection_gather_detail_imp\n" +
							"(chr_id, main_id, incitemid, chargemoney,unititem_id,measure,chargestandard,chargenum,last_ver)" +
							"\nvalues\n" +
							"('" + UUIDRandom.generate() +"', '" +chr_id+"','" +incitemcode+"', \n" +
							" '" + Util.UIValueToDBValue(chargemoney, "") +"','" +
							unititem_id+"','" +measure+"','" + chargestandard+"',1,'"+ DateTimeUtils.getNowStrTime()+"')";
					this.dao.executeBySql(sql);
				}
				//去除交款书无金额
				sql = "delete  from collection_gather_detail_imp \n" +
						"  where  incitemid is null \n" +
						"  and  chargemoney is null\n";
				dao.executeBySql(sql);
			}
		}   catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			    throw e;
		 }

	}
	//删除临时表的数据
	private void deleteImp(String sessionguid) throws Exception
	{
		// Removes one batch from both staging tables.
		String sql = "delete from untax_collection_gather_imp where sessionguid='"+sessionguid+"'";
		dao.executeBySql(sql);
		sql = "delete from collection_gather_detail_imp where sessionguid='"+sessionguid+"'";
		dao.executeBySql(sql);
	}
	//Excel导入（doInPut）批次的标识，由CheckDealRelation给出，insertData使用
	private String impSessionguid;
	//将通过校验的导入数据写入正式表，并清空中间表
	public void insertData()
	{
		// Uses the guid set by the last CheckDealRelation on this instance: the batch is copied
		// into the main tables and then cleared. Checked exceptions are rethrown wrapped in
		// RuntimeException.
		try
		{
			newInsertData(impSessionguid);
			deleteImp(impSessionguid);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	/**
	 * @param sessionguid 缴款单导入批次
		* @param  flowstatus 缴款单状态
	 * @return 错误数据列表
	 * @throws Exception
	 */
	//缴款单导入数据校验，无错误时写入正式表
	public List newCheckDealRelation(String sessionguid,String flowstatus) throws Exception
	{
		// All or nothing per batch: a single error row means nothing is copied. The batch is
		// cleared either way, so errors are only available in the returned list.
		List errdata = checkImpRelation(sessionguid, flowstatus);
		if(errdata==null || errdata.size()<=0)
		{
			newInsertData(sessionguid);
		}
		deleteImp(sessionguid);
		return errdata;
	}
	//校验中间表中该批次的缴款数据，返回错误数据列表
	private List checkImpRelation(String sessionguid,String flowstatus) throws Exception
	{
		// Runs the checks on each staged header of the batch in billtype and bill_no order. The
		// first failing check records one error with rowno, billno and errinfo, and the loop moves
		// on to the next row. Rows that pass leave no trace.
		String sql = null;
		try
		{
		 sql = "select * from untax_collection_gather_imp where sessionguid='"
				 +sessionguid+"'"+" order by billtype_id,bill_no";
		List tempdata = this.dao.findBySql(sql);
		List errdata = new ArrayList();
		// One map is reused for all errors: each is filled, cloned into errdata and cleared, so
		// every list entry is an independent copy.
		XMLData errinfodata = new XMLData();
		String strTemp = "";

			List lstCanUseBillno = null;

			//调用获得票据样式和拥有该票据样式的单位
			XMLData xmlBillType = null;

		for(int i=0;i<tempdata.size() && tempdata.size()>0;i++)
		{
			XMLData rowdata = (XMLData)tempdata.get(i);
			//数据校验
			strTemp = dataCheck(rowdata,flowstatus);
			if(!strTemp.equals(""))
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo",strTemp);
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
			//缴款人校验
			strTemp = checkpayer(rowdata);
			if(!strTemp.equals(""))
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo",strTemp);
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
			//按本行的票据样式和单位取票据信息
			xmlBillType = getBillTypeInfo(Util.UIValueToDBValue(rowdata.get("billtype_id"),""));
			// Bill type and usable ranges are fetched for every row, including rows whose bill
			// number is not checked.
			lstCanUseBillno = getCanUseBillData(rowdata);
			//票号校验
			if(!Util.UIValueToDBValue(rowdata.get("bill_no"),"").equals("") || flowstatus.equals("补录"))
			{

				strTemp =	checkBillNo(xmlBillType,
						Util.UIValueToDBValue(rowdata.get("bill_no"),""),
						Util.UIValueToDBValue(rowdata.get("flow_bill_no"),""),lstCanUseBillno);
				if(!strTemp.equals(""))
				{
					errinfodata.put("rowno",rowdata.get("rowno").toString());
					errinfodata.put("billno",rowdata.get("bill_no").toString());
					errinfodata.put("errinfo",strTemp);
					errdata.add(errinfodata.clone());
					errinfodata.clear();
					continue;
				}
			}

			//数据校验
			List lstTempchk = isexists(rowdata);
			if(lstTempchk!=null && lstTempchk.size()>0)
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费票据已经存在！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
			//数据校验
			lstTempchk = isrepeat(rowdata,sessionguid);
			// The row itself is in the batch, so a count above 1 means another staged row has the
			// same bill type, number and enterprise.
			if(lstTempchk!=null && lstTempchk.size()>1)
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据在Excel中重复存在！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
//查询缴款书的主表所对应的明细数据集
		 sql = "select * from collection_gather_detail_imp where main_id='"+
		 				rowdata.get("chr_id").toString()+"' and sessionguid='"+sessionguid+"'";
			List infodata = this.dao.findBySql(sql);
			if(infodata==null || infodata.size()==0)
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据没有明细项目！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
			//明细行数不能超出票据限定行数
			if(infodata.size() > Util.ObjToInt(xmlBillType.get("inforows"),0))
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据明细行数超出票据限定行数！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
		boolean breakFor=false;
		String[] item_ids = new String[infodata.size()];
		for (int j = 0; j < infodata.size() && infodata.size()>0; j++)
		{
			XMLData xmlTmp = (XMLData)infodata.get(j);
			if(xmlTmp.get("incitemid")==null || xmlTmp.get("incitemid").equals(""))
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据的收费项目为空！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				breakFor=true;
				break;
			}
			// The text "null" counts as blank, as do a null value and "".
			if(xmlTmp.get("chargemoney") == null || xmlTmp.get("chargemoney").equals("null") ||
						xmlTmp.get("chargemoney").equals("") )
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据的收费项目金额为空！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				breakFor=true;
				break;
			}
			// Example: standard "10.00—50.00" and money 60 give money minus high 10, above 0.001,
			// so the row fails, while 50.0005 passes. A standard that does not split into exactly
			// two parts is not checked.
			if(xmlTmp.get("chargestandard") != null)
			{
				double money = Util.ObjToFloat(xmlTmp.get("chargemoney"), 0.0);
				String standard =  Util.UIValueToDBValue(xmlTmp.get("chargestandard"), "");
				String [] st_Limit = standard.split("—");
				if (st_Limit.length == 2)
				{
					double lowmoney =    Util.ObjToFloat(st_Limit[0].trim(), 0.0);
					double highmoney =  Util.ObjToFloat(st_Limit[1].trim(), 0.0);
					if (MathTool.sub(lowmoney,money)  > 0.001 || MathTool.sub(money , highmoney) > 0.001)
					{
						errinfodata.put("rowno",rowdata.get("rowno").toString());
						errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
						errinfodata.put("errinfo","该收费数据的金额不符合收费标准！");
						errdata.add(errinfodata.clone());
						errinfodata.clear();
						breakFor=true;
						break;
					}
				}
			}
			 //校验收入项目id在明细行中是否有重复
			//在错误表中新增一条错误数据
			boolean breakFor2 =false;
				// Each line is compared only with later lines, so items A, B, A fail at j=0 and
				// k=2, and each pair is tested once.
				for (int k = j+1; k < infodata.size() ; k++)
				{
					XMLData xmlTmp_compare = (XMLData)infodata.get(k);
					if(xmlTmp_compare.get("incitemid")==null ||
								xmlTmp_compare.get("incitemid").equals(""))
					{
						errinfodata.put("rowno",rowdata.get("rowno").toString());
						errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
						errinfodata.put("errinfo","该收费数据的收费项目为空！");
						errdata.add(errinfodata.clone());
						errinfodata.clear();
						breakFor2=true;
						break;
					}
					if(xmlTmp_compare.get("incitemid").equals((xmlTmp.get("incitemid"))))
					{
						errinfodata.put("rowno",rowdata.get("rowno").toString());
						errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
						errinfodata.put("errinfo","该收费数据的收费项目重复！");
						errdata.add(errinfodata.clone());
						errinfodata.clear();
						breakFor2=true;
						break;
					}
				}
			if(breakFor2)
			{
				breakFor=true;
				break;
			}
			//将所有收入项目id拼成字符串
			item_ids[j] = ((XMLData)infodata.get(j)).get("incitemid").toString();
		}
		if(breakFor)
		{
			continue;
		}

			//开始单位项目校验

		if (!checkString(item_ids)) continue;

		String item_id = StringUtil.combineStringArray(item_ids,",");
		String consign_en_id = rowdata.get("consign_en_id").toString();
			// instr tests membership in the comma list. With list A,B, item B is found because
			// ",A,B," contains ",B,", while A1 is not found. Only enabled, undeleted, final unit
			// items of the consign unit that are valid at the current time count.
			sql = "select chr_id from untax_unit_item \n" +
					" where ien_id='"+consign_en_id+"' " +
					"and instr(','||'"+item_id+"'||',',','||item_id||',')>0 and isend=1 and is_deleted=0 and enabled=1 \n" +
					" and '"+DateTimeUtils.getNowStrTime() +"' between begin_time and end_time";
			List lstUnitItem = dao.findBySql(sql);
			// The number of matching unit items must equal the number of items, so a missing
			// mapping or a duplicate one makes the row fail.
			if (lstUnitItem != null && lstUnitItem.size() == item_ids.length)
			{
				XMLData xmlResult =  null;
				for(int m = 0; m < lstUnitItem.size(); ++m)
				{
					xmlResult = (XMLData)lstUnitItem.get(m);
					// A consigned slip needs each unit item to be accredited to the collecting
					// unit en_id.
					if(rowdata.get("isconsign").equals("1"))
					{
						//判断该委托单位能否对应缴款单位
						sql = "select null from untax_unititem_accredit \n" +
								" where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n"+
								" and unit_id='"+rowdata.get("en_id").toString()+"'";
						List lstTemp = dao.findBySql(sql);
						if (lstTemp == null ||lstTemp.size() == 0)
						{
							errinfodata.put("rowno",rowdata.get("rowno").toString());
							errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
							errinfodata.put("errinfo","该收费数据单位委托关系不对！");
							errdata.add(errinfodata.clone());
							errinfodata.clear();
							break;
						}
					}

					//判断票据种类是否和该单位项目关联
					sql = "select null from untax_unititem_billform \n" +
							" where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n"+
							" and billtype_id='"+rowdata.get("billtype_id").toString()+"'";
					List lstTemp = dao.findBySql(sql);

					if (lstTemp != null &&lstTemp.size() != 0)
					{
						//判断收款单位银行信息是否和该单位项目关联
						sql = "select null from untax_unititem_bank a\n" +
								" where main_id='"+Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1")+"'\n"+
								" and account_id='"+rowdata.get("receiverid").toString()+"'";
						lstTemp = dao.findBySql(sql);
						if (lstTemp == null ||lstTemp.size() == 0)
						{
							errinfodata.put("rowno",rowdata.get("rowno").toString());
							errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
							errinfodata.put("errinfo","该收费数据单位项目关联的征收银行不对！");
							errdata.add(errinfodata.clone());
							errinfodata.clear();
							break;
						}
					}else
					{
						errinfodata.put("rowno",rowdata.get("rowno").toString());
						errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
						errinfodata.put("errinfo","该收费数据单位项目关联的票据样式不对！");
						errdata.add(errinfodata.clone());
						errinfodata.clear();
						break;
					}
				}
			}else
			{
				errinfodata.put("rowno",rowdata.get("rowno").toString());
				errinfodata.put("billno",Util.UIValueToDBValue(rowdata.get("bill_no"),""));
				errinfodata.put("errinfo","该收费数据明细项目与选定的执收单位没有关联！");
				errdata.add(errinfodata.clone());
				errinfodata.clear();
				continue;
			}
		}

		return errdata;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
			 
	}
		
	
	/**
	 * Asks BS_BillPubManage_BO whether the bill type checks dates, adding BillCalcAreaView's date
	 * condition if so, then returns the ranges the enterprise may still use for that type.
	 */
	private List getCanUseBillData(XMLData xmlDb) throws Exception
	{
        try
		{
            String billtype_id = xmlDb.get("billtype_id").toString();
			String en_id = xmlDb.get("en_id").toString();
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			//控制票号日期
			String sPreWhere = "";
			if(bo_Interface.BillIsCheckDate(billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();
			String sql = BillCalcAreaView.findCanUseArea(billtype_id, en_id, null, sPreWhere);
			return this.dao.findBySql(sql);
		}
        catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	/*
	 * 获取票据样式id
	 * @param  billtype_code 票据样式编码
	 * @return
	 * @throws Exception
	 */
	public String getBilltype_id (String billtype_code) throws Exception
	{
		// Code-to-id lookup among undeleted bill types; the code is trimmed, "" is returned when
		// nothing matches, and the first row wins when several match.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from untax_billname cd \n" +
					"  where  cd.chr_code='" + billtype_code.trim()+"'\n" +
					"   and cd.is_deleted=0";
			List billtype_id =  this.dao.findBySql(str_Sql);
			   if(billtype_id.size()==0)
			  	return "";
			else
				return ((XMLData)billtype_id.get(0)).get("chr_id").toString();

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}
	/*
	* 获取执收单位id
	* @param   en_code 执收单位编码
	* @return
	* @throws Exception
	*/
	public String getEn_id (String en_code) throws Exception
	{
		// Same pattern over ele_income_enterprise.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from ele_income_enterprise cd \n" +
					"  where  cd.chr_code='" + en_code.trim()+"'\n" +
					"   and cd.is_deleted=0";
			List en_id =  this.dao.findBySql(str_Sql);
			if(en_id.size()==0)
				return "";
			else
				return ((XMLData)en_id.get(0)).get("chr_id").toString();

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}
	/*
	* 获取收入项目id
	* @param   item_code 收入项目编码
	* @return
	* @throws Exception
	*/
	public String getItem_id (String item_code) throws Exception
	{
		// Same pattern over ele_income_item.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from ele_income_item cd \n" +
					"  where  cd.chr_code='" + item_code.trim()+"'\n" +
					"   and cd.is_deleted=0";
			List item_id =  this.dao.findBySql(str_Sql);
			if(item_id.size()==0)
				return "";
			else
			return ((XMLData)item_id.get(0)).get("chr_id").toString();

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}
	/*
		* 获取缴款方式id
		* @param   pm_code 缴款方式编码
		* @return
		* @throws Exception
		*/
	public String getPm_id (String pm_code) throws Exception
	{
		// Same pattern over ele_untaxpaymode.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from ele_untaxpaymode cd \n" +
					"  where  cd.chr_code='" + pm_code.trim()+"'\n" +
					"   and cd.is_deleted=0";
			List pm_id =  this.dao.findBySql(str_Sql);
			 if(pm_id.size()==0)
				return "";
			else
				return ((XMLData)pm_id.get(0)).get("chr_id").toString();

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}
	/*
		 * 获取银行账户信息id
		 * @param   account_no 银行账号
		 * @param   account_name 缴款人或收款人
		 * @param   bank_code 开户行
		 * @return
		 * @throws Exception
		 */
	public String getaccount_id (String account_no,String account_name,String bank_code) throws Exception
	{
		// All three inputs are trimmed and must match the same account row. bank_code is compared
		// with bank_name, so the bank's name must be passed.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from VW_UNTAX_RECEIVERACCOUNT cd \n" +
					"  where  cd.account_no='" + escapeSql(account_no.trim())+"'\n" +
					"  and  cd.account_name='" + escapeSql(account_name.trim())+"'\n" +
					"  and  cd.bank_name='" + escapeSql(bank_code.trim())+"'\n" +
					"   and cd.is_deleted=0";
			List account_id =  this.dao.findBySql(str_Sql);
				if(account_id.size()==0)
				return "";
			else
				return ((XMLData)account_id.get(0)).get("chr_id").toString();

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}
	/**
	 * @param  rowdata 缴款主表的行数据
	 * @param flowstatus 收款单据阶段标记（录入->补录->作废）
	 * @return 校验通过返回空串，否则返回错误信息
	 * @throws Exception
	 */
	//验证数据
  public String dataCheck(XMLData rowdata,String flowstatus ) throws Exception
  {
  	 //验证是否为空或者不存在
  	if(rowdata.get("billtype_id")==null || rowdata.get("billtype_id").equals(""))
  		return "票据样式编码为空或不存在！";
  	// Checks run in order and the first failure's message is returned. isconsign is tested for
  	// null before equals("1"), so a consigned row without a consign unit is caught without an
  	// exception.
  	if (flowstatus.equals("补录"))
	{
		if (rowdata.get("bill_no")==null || rowdata.get("bill_no").equals(""))
			return "票据号码为空！";
	}
  	if(rowdata.get("rg_code")==null || rowdata.get("rg_code").equals(""))
  		return "区划码为空！";
  	if(rowdata.get("pm_id")==null || rowdata.get("pm_id").equals(""))
  		return "缴费方式为空或不存在！";
  	if(rowdata.get("isconsign")==null || rowdata.get("isconsign").equals(""))
  		return "是否委托为空！";
  	if(rowdata.get("en_id")==null || rowdata.get("en_id").equals(""))
  		return "执收单位为空或不存在！";
  	if(rowdata.get("isconsign").equals("1"))
  	{
  		if(rowdata.get("consign_en_id")==null || rowdata.get("consign_en_id").equals(""))
				return "委托单位为空或不存在！";
  	}
  	if(rowdata.get("receiverid")==null ||
  				rowdata.get("receiver")==null ||
					rowdata.get("receiveraccount")==null ||
					rowdata.get("receiverbank")==null ||
			rowdata.get("receiverid").equals("") ||
					rowdata.get("receiver").equals("")||
					rowdata.get("receiveraccount").equals("")||
					rowdata.get("receiverbank").equals("")
			)
			return "收款人信息不全或不存在，请检查！";
		if(rowdata.get("inputername")==null || rowdata.get("inputername").equals(""))
				return "经办人为空！";
  	return "";
  }

  //查看缴款主表里是否已经存在该缴款数据
  /**
 	 * @param  rowdata 缴款主表的行数据
   * @return 主表中已存在的匹配记录
   * @throws Exception
   */
  public List isexists(XMLData rowdata) throws Exception
  {
  	// Matches the main slip table on bill type, bill number and enterprise together; any row
  	// returned means the slip already exists.
  	String str_Sql = "";
		try
		{
			str_Sql = "select null \n" +
					"  from untax_collection_gather \n" +
					"  where billtype_id='" + rowdata.get("billtype_id")+"'\n" +
					"  and  bill_no='" + rowdata.get("bill_no")+"'\n" +
					"  and  en_id='" + rowdata.get("en_id")+"'";
			return this.dao.findBySql(str_Sql);


		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
  }
	//查看同一导入批次的临时表里是否有重复的缴款数据
	/**
	 * @param  rowdata 缴款主表的行数据
	 * @return 临时表中同批次的匹配记录
	 * @throws Exception
	 */
	public List isrepeat(XMLData rowdata,String sessionguid) throws Exception
	{
		// Same match within one batch of the staging table.
		String str_Sql = "";
		try
		{
			str_Sql = "select null \n" +
					"  from untax_collection_gather_imp \n" +
					"  where billtype_id='" + rowdata.get("billtype_id")+"'\n" +
					"  and  bill_no='" + rowdata.get("bill_no")+"'\n" +
					"  and  en_id='" + rowdata.get("en_id")+"'\n" +
					"  and  sessionguid='" + sessionguid+"'";
			return this.dao.findBySql(str_Sql);


		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

  /**
 	 * @param rowdata 缴款主表的行数据
   * @return
   * @throws Exception
   */
  //对缴款人的数据验证
  public String checkpayer(XMLData rowdata) throws Exception
  {
  	// Looks up the pay mode's code. Code 002 needs payer name, account and bank, code 001 needs
  	// the payer name only, and any other code or a missing pay mode passes with "".
  	String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_code \n" +
					"  from ele_untaxpaymode cd \n" +
					"  where  cd.chr_id='" + rowdata.get("pm_id")+"'\n" +
					"   and cd.is_deleted=0";
			List chr_code =  this.dao.findBySql(str_Sql);
			if(chr_code.size()<=0 || chr_code==null)
				return "";
			else
			{
				String pm_code = ((XMLData)chr_code.get(0)).get("chr_code").toString();
				//验证
				if(pm_code.equals("002"))
				{
					if(rowdata.get("payer")==null ||
					rowdata.get("payeraccount")==null ||
					rowdata.get("payerbank")==null ||
					rowdata.get("payer").equals("")||
					rowdata.get("payeraccount").equals("")||
					rowdata.get("payerbank").equals("")
					)
						return "缴款人信息不全！";
				}
				else if(pm_code.equals("001"))
				{
					if(rowdata.get("payer")==null || rowdata.get("payer").equals(""))
						return "缴款人信息不全！";
				}
				return "";
			}

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
  }

	/*
	 * 将缴款信息临时表的数据复制到主表和明细表
	 * @param  sessionguid 缴款单导入的批次
	 * @return
	 * @throws Exception
	 */
  public void newInsertData(String sessionguid) throws Exception
  {
	  	// Copies a batch's headers and then its lines with insert-select; sessionguid and rowno
	  	// stay behind in staging. is_agent comes from the staged line, which doInPutVerify fills
	  	// and doInPut does not.
	  	String sql = "";
		try{
					sql = "insert into untax_collection_gather" +
						"\n  (set_year, chr_id, rg_code, create_user, create_date," +
						" lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no," +
						" en_id, consign_en_id, pm_id," +
						"\n  cheque_no, makedate, payerid,payer, payeraccount, payerbank," +
						"\n  receiverid,receiver, receiveraccount, receiverbank, isconsign,"
							+ "\n  inputername, eraseflag, lateflag, printflag, printdate, inputflag, org_type," +
						"\n  remark, belong_org,last_ver) select " +
						"\n  set_year, chr_id, rg_code, create_user, create_date," +
						" lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no," +
						" en_id, consign_en_id, pm_id," +
						"\n  cheque_no, makedate, payerid,payer, payeraccount, payerbank," +
						"\n  receiverid,receiver, receiveraccount, receiverbank, isconsign," +
							"\n  inputername, eraseflag, lateflag, printflag,printdate,inputflag, org_type," +
						"\n  remark, belong_org,last_ver from untax_collection_gather_imp " +
						"\n  where sessionguid='"+sessionguid+"'";

				dao.executeBySql(sql);

				sql = "insert into untax_collection_gather_detail(chr_id, main_id, incitemid, measure, " +
						"\n chargenum, chargestandard, chargemoney, unititem_id, last_ver, is_agent) select" +
						" chr_id, main_id, incitemid, measure, chargenum, chargestandard,\n" +
						"  chargemoney, unititem_id, last_ver, is_agent\n" +
						"  from collection_gather_detail_imp " +
						" where sessionguid='"+sessionguid+"'";
				dao.executeBySql(sql);

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}

  }
  //判断数组是否有空串
  public boolean checkString(String [] itemids) throws Exception
  {
  	 // An empty array returns false, and so does any null or empty entry; only a non-empty array
  	 // of non-empty strings returns true.
  	 if (itemids.length == 0) return false;
  	 for (int i = 0 ; i < itemids.length; i++)
  	 	{
  	 		if (itemids[i] == null ||itemids[i].equals(""))
  	 			return false;
  	 	}
  	 	return true;
  }
	 public XMLData getBillTypeInfo(String guid)
	 {
		  // bill_totallen is bill_length plus verify_length. A missing type and any query failure
		  // both return null.
		  String sql =
				  "select t.*,t.bill_length+t.verify_length bill_totallen \n"+
						  " from untax_billname t where chr_id='"+guid+"'\n" +
						  "   and t.is_deleted=0";
		  try
		  {
			  List lstDb = this.dao.findBySql(sql);
			  if (lstDb == null || lstDb.size() <=0)
				  return null;
			  return (XMLData)lstDb.get(0);
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  return null;
		  }
	 }
	//判断此号码是否适用
	private boolean checkBillCanDo(List lstBillArea, String bgn, String end) throws Exception
	{
		// Returns true when some range covers bgn to end inclusively. BigInteger handles numbers
		// of any length, and a non-numeric bound throws NumberFormatException.
		try
		{
			for (int i = 0; lstBillArea != null && i < lstBillArea.size(); i++)
			{
				XMLData xmlDb = (XMLData)lstBillArea.get(i);
				BigInteger bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no").toString());
				BigInteger end_Bill_no = new BigInteger(xmlDb.get("end_bill_no").toString());
				BigInteger bgnbillno = new BigInteger(bgn);
				BigInteger endbillno = new BigInteger(end);
				if ((bgn_Bill_no.compareTo(bgnbillno) <= 0) && (end_Bill_no.compareTo(endbillno) >= 0))
					return true;
			}
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	//收款导入模块验证票号
	public String checkBillNo(XMLData xmlBillType ,String Bill_no,
							String flow_Bill_no,List lstCanUseBillno) throws Exception
	{
		 // Example: bill_length 8 and verify_length 2 give bill_totallen 10. A 10-digit number
		 // passes the length check, and with no flow number given its first 8 digits are tested
		 // against the usable ranges as a single number.
		 try
		 {
			 if(xmlBillType==null)
				 return "未找到对应票据样式或数据库操作异常";
			 int BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);

		 //设置号码宽度不对.
			 if(Bill_no.length()!= BILL_NO_LENGTH)
				 return "该收费数据票号宽度不对";
			 if(flow_Bill_no.equals(""))
				 flow_Bill_no = Bill_no.substring(0, Util.ObjToInt(xmlBillType.get("bill_length"), 0));

	 //票号已用光或者数据库操作异常.
		if(lstCanUseBillno==null || lstCanUseBillno.size()==0)
			return "该单位票据已用光或数据库操作异常";

		if(checkBillCanDo(lstCanUseBillno,flow_Bill_no,flow_Bill_no))
			return "";
		return "该收费数据票据号码不可用";
		 }catch(Exception e)
		 {
			 e.printStackTrace();
			 throw e;
		 }
	}

	public void AddPayAccount(XMLData xmlDb) throws Exception
	{
		try
		{
			// Creates one level-1 leaf account in which chr_name and account_name are both the
			// payer. set_year comes from the session attribute rather than getSetYear.
			String set_year = SessionUtil.getUserInfoContext().
					getAttribute("set_year").toString();
			String chr_id = UUIDRandom.generate();
			String chr_name =  Util.UIValueToDBValue(xmlDb.get("payer"), "");
			String create_date = DateTimeUtils.getNowStrTime();
			String create_user = SessionUtil.getUserInfoContext().getUserID();
			String latest_op_date = DateTimeUtils.getNowStrTime();
			String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String last_ver = DateTimeUtils.getNowStrTime();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();

			String account_no =  Util.UIValueToDBValue(xmlDb.get("payeraccount"), "");
			String bank_name =  Util.UIValueToDBValue(xmlDb.get("payerbank"), "");
			String ien_id =  Util.UIValueToDBValue(xmlDb.get("ien_id"), "");

			String sSql = "insert into ele_untaxaccount(set_year,chr_id,chr_name,level_num,is_leaf,create_date,create_user,"
				+"latest_op_date,latest_op_user,last_ver,rg_code,account_no,account_name,bank_name,ien_id)"
				+" values ('"+set_year+"','"+chr_id+"','"+chr_name+"',1,1,'"
				+create_date+"',"+"'"+create_user	+"','"+latest_op_date+"','"+latest_op_user+"','"
				+last_ver+"'," +"'"+rg_code+"','"+account_no+"','"+chr_name+"','"+bank_name+"','"+ien_id+"')";
			this.dao.executeBySql(sSql);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
        /*
 	 * 获取约束条件ID
 	 * @param   unit_id               执收单位
     * @param   item_id				收入项目
 	 * @return
 	 * @throws Exception
 	 */
    public String getunititem_id (String unit_id,String item_id) throws Exception
	{
		// Finds the undeleted unit item tying an enterprise to an income item; returns "" when
		// none matches, and the first row when several do.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.chr_id \n" +
					"  from untax_unit_item cd \n" +
					"  where  cd.ien_id='" + unit_id+"'\n" +
					"  and  cd.item_id='" + item_id+"'\n" +
					"   and cd.is_deleted=0";
			List account_id =  this.dao.findBySql(str_Sql);
			if(account_id.size()==0)
				return "";
			else
				return ((XMLData)account_id.get(0)).get("chr_id").toString();
		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

    /**
     * rownum is zero-based, so rownum 2 is reported as row 3. An erased record that has a
     * successor, or a printed record that is not erased, cannot be undone; a missing record
     * passes.
     */
    public void checkEraseAboutReturnCollect(String collid, int rownum) throws Exception
    {
       List lstDb = null;
       XMLData xmlDB = null;
       try {
           String sEraseAbout = "select printflag,eraseflag,eraseafterid from UNTAX_COLLECTION where chr_id='" + collid + "'";
           lstDb = dao.findBySql(sEraseAbout);
           if (lstDb != null && lstDb.size() > 0) {
               xmlDB = (XMLData) lstDb.get(0);
               if (xmlDB.get("eraseflag") != null && xmlDB.get("eraseflag").equals("1") &&
                       xmlDB.get("eraseafterid") != null && !xmlDB.get("eraseafterid").equals("")) {
                   throw new Exception("第" + (rownum + 1) + "行数据已作废并且产生了新的缴款书,不能撤销!");
               } else if (xmlDB.get("printflag") != null && xmlDB.get("printflag").equals("1") &&
                       xmlDB.get("eraseflag") != null && xmlDB.get("eraseflag").equals("0")) {
                   throw new Exception("第" + (rownum + 1) + "行数据已打印,如需撤销请先作废!");
               }
           }
       }catch(Exception exp)
       {
           throw exp;
       }
    }

    /**
     * Slips are released before the record is checked. The record and its lines are deleted only
     * when it exists, so a repeated call still succeeds.
     */
    public void returnCollect(XMLData  xmlCollect) throws  Exception
	{
	    String  strDelList = null;// untax_collectiondetail
	    String  strDelMain = null;//untax_collection
	    String  strUpd = null;//untax_collection_gather
		String  strColl_ID = xmlCollect.get("chr_id").toString();
		String  strCheck = "";
		try
		{
		  //缴款书存在时才删除缴款书及明细
		  String findSql = "select printflag from untax_collection where chr_id='"+strColl_ID+"'";
 		  List lstDb = dao.findBySql(findSql);
			strUpd = "update untax_collection_gather set collectflag=0,collect_id=null where collect_id='" +
					strColl_ID + "'";
		  dao.executeBySql(strUpd);
		  if(lstDb != null && lstDb.size()>0)
		  {
			strDelList = "delete from untax_collectiondetail where main_id='" + strColl_ID + "'";
			strDelMain = "delete from untax_collection where chr_id='" + strColl_ID + "'";
			dao.executeBySql(strDelList);
            dao.executeBySql(strDelMain);
		  }
		}catch(Exception e)
		{
			throw e;
		}
	  }


	/*获取缺省执收单位ID
	*/
	public XMLData getDefaultUserEnterprise(){

		// Walks the enterprises the user manages that have unit items assigned to the user. It
		// returns the first one matching exactly one undeleted leaf enterprise, with chr_id added.
		// It returns null when none qualifies or on any error.
		String sql="";
		try {
			sql=   "select ien_id from untax_unit_item \n" +
					" where ien_id in (select ien_id from untax_ienusermanage \n" +
					" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'" +
							" and isend=1 and is_deleted=0 and enabled=1) \n" +
							" and chr_id in (\n" +
					"select main_id from untax_unititem_userinfo\n" +
					" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n" +
					")";
			List lstDb = dao.findBySql(sql);
			for (int i = 0; i < lstDb.size(); ++i)
			{
				String s_IEN_ID = Util.UIValueToDBValue(((XMLData)lstDb.get(i)).get("ien_id"), "");
				sql =
						"select chr_code,chr_name from ele_income_enterprise \n"
								+ "where chr_id='" + s_IEN_ID + "'" +
								" and is_deleted=0 and is_leaf=1";
				List lstTemp = dao.findBySql(sql);
				if (lstTemp.size() == 1)
				{
					XMLData xml_List = (XMLData)lstTemp.get(0);
					xml_List.put("chr_id", s_IEN_ID);
					return xml_List;
				}
			}
			return null;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public XMLData getEnterPriseInfo(String guid)
	{
		// get(0) throws when no element is found for guid.
		return (XMLData)BackgroundUtil.getElementValue(dao, "IEN", guid).get(0);
	}


	/**
	 * 获得内部归集有效执收单位
	 * @param is_consign
	 * @return
	 */
	public String getCollectEnterpriseSql(boolean is_consign)
	{
		//不用理会是否委托
		is_consign = true;


		// The argument is overwritten with true, so the fragment always starts from the user's
		// managed enterprises. connect by chr_id=prior parent_id walks from those up to every
		// ancestor. The fragment begins with " and", so it must follow an existing where clause
		// over a table with chr_id and parent_id.
		String sPurview ="select ien_id from untax_ienusermanage \n"+
										" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
		if(!is_consign)
			sPurview += " intersect \n"+
								"select ien_id from untax_unit_item \n"+
								" where isend=1 and is_deleted=0 and enabled=1 \n"+
								" and chr_id in (\n" +
								"select main_id from untax_unititem_userinfo\n"+
								" where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n"+
								")";

		String sWhere = " and is_deleted=0 connect by chr_id=prior parent_id \n"+
										" start with chr_id in ("+sPurview+")";
		return sWhere;
	}



	/**
	 * 委托执收单位只可以选择能发生业务的
	 */
	public String getCollectConsignEnterpriseSql(String IEN_ID)
	{
		// Same upward walk, starting from enterprises whose active unit items are accredited to
		// IEN_ID.
		String sPurview =
											"select ien_id from untax_unit_item \n"+
											" where isend=1 and is_deleted=0 and enabled=1 \n"+
											" and chr_id in (\n" +
											"select main_id from untax_unititem_accredit\n"+
											" where unit_id='"+IEN_ID+"'\n"+
											")";
		String sWhere = " and is_deleted=0 connect by chr_id=prior parent_id \n"+
										" start with chr_id in ("+sPurview+")";
		return sWhere;
	}

	public List getSqlValue(String sql)
	{
		try
		{
			// Runs caller-supplied SQL and returns null on any error, so a null result means
			// failure.
			return dao.findBySql(sql);
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}



	//收款导入：将数据写入临时表，返回导入批次
	public String doInPutVerify(XMLData commondata,List lstReceiveData,String flowstatus) throws Exception
	{
		// Stages one batch under a fresh guid, which is returned. Bill type, enterprise, pay mode,
		// receiver and consign data come from commondata and apply to every row. Number, date,
		// payer, handler and optionally the remark come from each row. The caller passes the guid
		// on to newCheckDealRelation.
		String sql = null;
		String billtype_id = commondata.get("billtype_id").toString();
		String en_id = commondata.get("en_id").toString();
		String consign_ien_id = commondata.get("consign_en_id").toString();
		String pm_id = commondata.get("pm_id").toString();
		String cheque_no = commondata.get("cheque_no").toString();
		String receiverid = commondata.get("receiverid").toString();
		String receiver = commondata.get("receiver").toString();
		String receiveraccount = commondata.get("receiveraccount").toString();
		String receiverbank = commondata.get("receiverbank").toString();
		String isconsign = commondata.get("isconsign").toString();
		String isremark =  commondata.get("isremark").toString();
		String remark =  commondata.get("remark").toString();
		String SessionGuid = UUIDRandom.generate();
		try
		{
			for (int i = 0; i < lstReceiveData.size(); i++)
			{
				XMLData data = (XMLData)lstReceiveData.get(i);

				String chr_id = UUIDRandom.generate();


				String bill_no = Util.UIValueToDBValue(data.get("BILL_NO"), "");
				// The flow number stays equal to the bill number unless the length matches
				// bill_totallen, in which case it becomes the first bill_length digits.
				String flow_bill_no = bill_no;
				XMLData xmlBillType = getBillTypeInfo(billtype_id);
			if(xmlBillType!=null && bill_no.length()>0)
			{
				int BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
				if(bill_no.length() == BILL_NO_LENGTH)
					flow_bill_no = Util.UIValueToDBValue(bill_no, "").
							substring(0, Util.ObjToInt(xmlBillType.get("bill_length"), 0));
			}
				String makedate = java.sql.Date.valueOf(StringUtil.replace(
                        Util.UIValueToDBValue(data.get("MAKEDATE"), ""),"/","-")).toString();

				String payer = Util.UIValueToDBValue(data.get("PAYER"), "");
				String payerbank = Util.UIValueToDBValue(data.get("PAYERBANK"), "");
				String payeraccount = Util.UIValueToDBValue(data.get("PAYERACCOUNT"), "");
				String payerid = getaccount_id(payeraccount,payer,payerbank);
				String inputername = Util.UIValueToDBValue(data.get("INPUTERNAME"), "");
				//isremark为0时取每行自己的备注
				if(isremark.equals("0"))
					remark = Util.UIValueToDBValue(data.get("REMARK"), "");
				// rowno is the 1-based position in the list passed in.
				String rowno = String.valueOf(i+1);
				//执行插入语句
				String printFlag = null;
				String lateFlag = null;
				if(flowstatus.equals("录入"))
				{
					lateFlag = "0";
					if(bill_no.equals(""))
					{
						printFlag = "0";
					}
					else
					{
						printFlag = "1";
					}
				}
				else if(flowstatus.equals("补录"))
				{
					printFlag = "1";
					lateFlag = "1";
				}

				sql = "insert into untax_collection_gather_imp\n" +
						"  (sessionguid, set_year, chr_id, rg_code, create_user, create_date," +
						" lastest_op_user, lastest_op_date,  billtype_id, bill_no,flow_bill_no,en_id," +
						" consign_en_id, pm_id,"
							+ "\n  cheque_no, makedate, payerid,payer, payeraccount, payerbank,"
							+ "\n  receiverid,receiver, receiveraccount, receiverbank, isconsign,"
							+ "\n  inputername, eraseflag, lateflag, printflag,printdate,inputflag, org_type,"
							+ "\n  remark, belong_org,rowno,last_ver)"
							+ "\nvalues"
							+ "\n  ('"+SessionGuid+"',"+SessionUtil.getUserInfoContext().getSetYear()+",\n"
							+ "  '" +chr_id + "', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"
							+ "  '" + SessionUtil.getUserInfoContext().getUserID()
							+ "','" + makedate+"',"
							+ "  '" + SessionUtil.getUserInfoContext().getUserID()
							+ "','"+ DateTimeUtils.getNowStrTime()+"',\n"
							+ "  '" + billtype_id + "', '" + escapeSql(bill_no) +"','" + escapeSql(flow_bill_no) +"',\n"
							+ "  '" + en_id +"','" + consign_ien_id +"', '" + pm_id +"',\n"
							+ "  '" + cheque_no +"', '" + makedate +"',\n"
							+ "  '" + payerid +"','" + escapeSql(payer) +"',\n"
							+ "  '" + escapeSql(payeraccount) +"', '" + escapeSql(payerbank) +"'," +
							"  '" + receiverid +"','" +receiver +"',\n"
							+ "  '" + receiveraccount +"', '" + receiverbank +"'," +
							"  '" + isconsign +"', " +
							"  '" + escapeSql(inputername) +"', 0,'" + lateFlag+"','"+printFlag+"','"+ DateTimeUtils.getNowStrTime()+"',1,\n"

							+ "  '" +
							SessionUtil.getUserInfoContext().getOrgType()+"', '" + escapeSql(remark) +"',"
							+ "  '" + SessionUtil.getUserInfoContext().getBelongOrg()
							+ "','" + rowno+"','"+DateTimeUtils.getNowStrTime()+"')";
				this.dao.executeBySql(sql);

				//9列之后为收入项目编码与金额成对的明细列
				int infolength = Math.round((data.size()-9)/2.0F);
				for (int j = 1; j <= infolength; j++)
				{
					String chargemoney="";
					String incitemcode = getItem_id(data.get("INCITEMCODE"+String.valueOf(j)).toString());
					// The agent flag is looked up by item code, not by the resolved id, and is 0
					// when the item or its sort is missing.
					int is_agent = getItemIsAgent(data.get("INCITEMCODE"+String.valueOf(j)).toString());
					if(j != infolength || (data.size()-9)%2 == 0)
					{
						chargemoney = Util.UIValueToDBValue(data.get(
								"CHARGEMONEY"+String.valueOf(j)+""), "");
						//判断是否数值,是正确,否就置空
						if(!chargemoney.matches("[\\d.]+"))
							chargemoney = "";
					}
					sql = "select cd.measure,cd.lowlimit,cd.uplimit,cd.feestandardtype \n" +
							"  from ele_income_item cd \n" +
							"  where  cd.chr_id='" + incitemcode+"'";
					List chr_code = dao.findBySql(sql);
					String measure = "";
					String chargestandard = "";
					//收费标准类型
					String feestandardtype = null;
					if(chr_code.size()>0 && chr_code!= null)
					 {
						measure=  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("measure"), "");
						feestandardtype=  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("feestandardtype"), "");
						// Unlike doInPut, the limits are joined without ".00".
						if(feestandardtype.equals("1"))
						 chargestandard =  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("lowlimit"), "")+
									"—"+  Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("uplimit"), "");

					 }
					//根据委托单位和收入项目id添和约束条件
					String unititem_id =getunititem_id(consign_ien_id,incitemcode) ;

					sql = "insert into collection_gather_detail_imp\n" +
							"(sessionguid, chr_id, main_id, incitemid, chargemoney,unititem_id,measure,chargestandard,chargenum,last_ver,is_agent)" +
							"\nvalues\n" +
							"('"+SessionGuid+"','" + UUIDRandom.generate() +"', '" +chr_id+"','" +incitemcode+"', \n" +
							" '" + Util.UIValueToDBValue(chargemoney, "") +"','" +
							unititem_id+"','" +measure+"'," +
									" '" + chargestandard+"',1,'"+ DateTimeUtils.getNowStrTime()+"',"+is_agent+")";
					this.dao.executeBySql(sql);
				}
				//去除交款书无金额
				sql = "delete  from collection_gather_detail_imp \n" +
						"  where  incitemid is null \n" +
						"  and  chargemoney is null   and  sessionguid='"+SessionGuid+"'";
				dao.executeBySql(sql);
			}

			return SessionGuid;
		}   catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
		  throw e;
		 }
	}

	/**
	 * 从临时表到终表的收款数据归集
	 * @param lstReceiveData
	 * @return
	 * @throws Exception
	 */
	public List doInPutFineData(List lstReceiveData) throws Exception
	{
		// Rebuilds untax_import_enddata from the used-bill list, then checks each row's number
		// with CheckCollectValidate_Import. Failing rows are reported and their ids saved in
		// untax_import_errordata. Passing rows are inserted straight into UNTAX_COLLECTION.
		// doInPutFineDetailData must run afterwards to load lines and clear the error table.
		String sql = null;
		List errdata = new ArrayList();
		try
		{
			//首先清空中间表
			String Sql1 ="truncate table untax_import_enddata";
			dao.executeBySql(Sql1);

			// Merges back-to-back used ranges per enterprise and bill type. Example: 1-10, 11-20
			// and 31-40 give lagend -2, 10 and 20. The filter bgn-1<>lagend keeps the 1 and 31
			// rows. lead(lagend) then ends the first at 20 and the last at max_end_no 40, giving
			// runs 1-20 and 31-40.
			String sql2 = "\tinsert into untax_import_enddata" +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t    select t.chr_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.main_id," +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.untax_billname_id," +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.bgn_bill_no," +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       lead(lagend, 1, max_end_no) over(partition by en_id,untax_billname_id order by lagend) end_bill_no,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.endtype," +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.en_id,      "+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.usedate,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.eraseflag," +
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t       t.occur_time"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t  from (select a.chr_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.main_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.en_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.untax_billname_id,              "+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.bgn_bill_no bgn_bill_no,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.end_bill_no end_bill_no,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.endtype,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.usedate,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.eraseflag,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               a.occur_time,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               lag(end_bill_no, 1, -2) over(partition by a.en_id, untax_billname_id order by end_bill_no) lagend,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t               max(end_bill_no) over(partition by a.en_id, untax_billname_id) max_end_no"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t          from (select a.chr_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.main_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.en_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.untax_billname_id,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       to_number(a.bgn_bill_no) bgn_bill_no,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       to_number(a.end_bill_no) end_bill_no,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.endtype,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.usedate,                    "+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.eraseflag,"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                       a.occur_time"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t                  from vw_untax_billalreadyused_list a ) a "+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t  ) t"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t\t where bgn_bill_no - 1 <> lagend"+
					"\t\t\t\t\t\t\t\t\t\t\t\t\t";
			dao.executeBySql(sql2);
			for (int i = 0; i < lstReceiveData.size(); i++)
			{
				XMLData data = (XMLData)lstReceiveData.get(i);
//校验一些业务数据
					if (!CheckCollectValidate_Import(data))
					{
						XMLData errinfodata = new XMLData();
						errinfodata.put("rowno", "");
						errinfodata.put("billno", Util.UIValueToDBValue(data.get("BILL_NO"), ""));
						errinfodata.put("errinfo", "票号不正确");
						errdata.add(errinfodata);
						String errSql =
								"insert into untax_import_errordata (CHR_ID) values ('" +
								data.get("CHR_ID").toString()+"')";
						dao.executeBySql(errSql);
						continue;
					}

					// Same flow-number derivation as doInPutVerify.
					String bill_no = Util.UIValueToDBValue(data.get("BILL_NO"), "");
					String flow_bill_no = bill_no;
					XMLData xmlBillType = getBillTypeInfo(data.get("BILLTYPE_ID").toString());
					if(xmlBillType!=null && bill_no.length()>0)
					{
						int BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
						if(bill_no.length() == BILL_NO_LENGTH)
							flow_bill_no = Util.UIValueToDBValue(bill_no, "").
									substring(0, Util.ObjToInt(xmlBillType.get("bill_length"), 0));
					}

				String makedate = java.sql.Date.valueOf(StringUtil.replace(
                        Util.UIValueToDBValue(data.get("MAKEDATE"), ""),"/","-")).toString();
				String payer = Util.UIValueToDBValue(data.get("PAYER"), "");
				String payerbank = Util.UIValueToDBValue(data.get("PAYERBANK"), "");
				String payeraccount = Util.UIValueToDBValue(data.get("PAYERACCOUNT"), "");
				String payerid = getaccount_id(payeraccount,payer,payerbank);
				String inputername = Util.UIValueToDBValue(data.get("INPUTERNAME"), "");
				String remark =  Util.UIValueToDBValue(data.get("REMARK"), "");

				String SET_YEAR= Util.UIValueToDBValue(data.get("SET_YEAR"), "");
				String CHR_ID= Util.UIValueToDBValue(data.get("CHR_ID"), "");
				String RG_CODE= Util.UIValueToDBValue(data.get("RG_CODE"), "");
				String VERIFY_BILL_NO= Util.UIValueToDBValue(data.get("VERIFY_BILL_NO"), "");
				String VERIFY_NO= Util.UIValueToDBValue(data.get("VERIFY_NO"), "");
				String EN_ID= Util.UIValueToDBValue(data.get("EN_ID"), "");
				String PM_ID= Util.UIValueToDBValue(data.get("PM_ID"), "");
				String CHEQUE_NO= Util.UIValueToDBValue(data.get("CHEQUE_NO"), "");
				String RECEIVERID= Util.UIValueToDBValue(data.get("RECEIVERID"), "");
				String RECEIVER= Util.UIValueToDBValue(data.get("RECEIVER"), "");
				String RECEIVERACCOUNT= Util.UIValueToDBValue(data.get("RECEIVERACCOUNT"), "");
				String RECEIVERBANK= Util.UIValueToDBValue(data.get("RECEIVERBANK"), "");
				String ISCONSIGN= Util.UIValueToDBValue(data.get("ISCONSIGN"), "");

				String RECEIVETYPE= Util.UIValueToDBValue(data.get("RECEIVETYPE"), "");
				String PAYDATE= Util.UIValueToDBValue(data.get("PAYDATE"), "");
				String BILLTYPE_ID= Util.UIValueToDBValue(data.get("BILLTYPE_ID"), "");
				String CONSIGN_EN_ID= Util.UIValueToDBValue(data.get("CONSIGN_EN_ID"), "");
				String BANK_INDATE= Util.UIValueToDBValue(data.get("BANK_INDATE"), "");
				String BANK_ACCDATE= Util.UIValueToDBValue(data.get("BANK_ACCDATE"), "");
				String IS_HANDWORK= Util.UIValueToDBValue(data.get("IS_HANDWORK"), "");
				String BANK_CHILDCODE= Util.UIValueToDBValue(data.get("BANK_CHILDCODE"), "");
				String IS_OTHERPLACE= Util.UIValueToDBValue(data.get("IS_OTHERPLACE"), "");

				String REQ_BILLTYPE_ID= Util.UIValueToDBValue(data.get("REQ_BILLTYPE_ID"), "");
				String REQ_BILL_NO= Util.UIValueToDBValue(data.get("REQ_BILL_NO"), "");
				String CONSIGNEE_EN_ID= Util.UIValueToDBValue(data.get("CONSIGNEE_EN_ID"), "");

				//入库，到具体的收款表
				sql = "insert into UNTAX_COLLECTION\n" +
						"  (\tSET_YEAR\t,\tCHR_ID\t,\tRG_CODE\t,\tCREATE_USER\t,\tCREATE_DATE\t" +
						",\tLASTEST_OP_USER\t,\tLASTEST_OP_DATE\t,\tIS_DELETED\t,\tBILL_NO\t,\tVERIFY_BILL_NO\t" +
						",\tVERIFY_NO\t,\tEN_ID\t,\tPM_ID\t,\tCHEQUE_NO\t,\tMAKEDATE\t,\tPAYERID\t" +
						",\tPAYER\t,\tPAYERACCOUNT\t,\tPAYERBANK\t,\tRECEIVERID\t,\tRECEIVER\t,\tRECEIVERACCOUNT\t" +
						",\tRECEIVERBANK\t,\tISCONSIGN\t,\tRECEIVETYPE\t,\tINPUTERNAME\t,\tPRINTFLAG\t" +
						",\tPRINTDATE\t,\tPRINTTIMES\t,\tPAYFLAG\t,\tPAYDATE\t,\tRETURNFLAG\t,\tRETURNDATE\t" +
						",\tERASEFLAG\t,\tERASEDATE\t,\tLATEFLAG\t,\tAUTOCOLLECTFLAG\t,\tREMARK\t,\tORG_TYPE\t" +
						",\tBELONG_ORG\t,\tRCID\t,\tISEND\t,\tFLOW_BILL_NO\t,\tBILLTYPE_ID\t,\tCHECKEARNE\t" +
						",\tCONSIGN_EN_ID\t,\tIS_SEND\t,\tADJUSTFLAG\t,\tIS_GET\t,\tCHECKDATE\t,\tTALLYTAG\t" +
						",\tBANK_INDATE\t,\tBANK_ACCDATE\t,\tBANK_CHILDCODE\t,\tIS_OTHERPLACE\t,\tIS_HANDWORK\t" +
						",\tINCOMESTATUS\t,\tBANK_SUPPLY_FLAG\t,\tSWITCH_TYPE\t,\tSWITCH_ID\t,\tCHECK_FLAG\t" +
						",\tLAST_VER\t,\tREQ_BILLTYPE_ID\t,\tREQ_BILL_NO\t,\tREQ_FLOW_BILL_NO\t,\tCONSIGNEE_EN_ID\t" +
						",\tISNOTICE\t,\tERASEAFTERID\t,\tNOSOURCE_ID\t,\tUNIT_SENDFLAG\t,\tCHECKEARNEDATE\t" +
						",\tNOSOURCE_IDS\t,\tSUPPLYTEMPLET_ID\t,\tGATHER_USER\t,\tGATHER_CONFIRM_USER\t" +
						",\tPACK_CONFIRM_NO\t,\tERASE_ISSEND\t,\tCOLLATE_NO\t)"+
						"\nvalues\n" +
						"  ('"  +SET_YEAR+"'," +
						"'"+CHR_ID+"'," +
						"'"+RG_CODE+"'," +
						"'fine import',"+
						"'"+DateTimeUtils.getNowStrTime()+"'," +
						"'',"+
						"'"+DateTimeUtils.getNowStrTime()+"'," +
						"'0',"+
						"'" +bill_no+ "',"+
						"'" +VERIFY_BILL_NO+ "',"+
						"'" +VERIFY_NO+ "'," +
						"'" +EN_ID+"'," +
						"'"+PM_ID+"',"+
						"'"+CHEQUE_NO+ "',"+
						"'"+makedate+"'," +
						"'"+payerid+"',"+
						"'"+payer+"',"+
						"'"+payeraccount+"',"+
						"'"+payerbank+"',"+
						"'"+RECEIVERID+"',"+
						"'"+RECEIVER+"',"+
						"'"+RECEIVERACCOUNT+"',"+
						"'"+RECEIVERBANK+"',"+
						"'"+ISCONSIGN+"',"+
						"'"+RECEIVETYPE+"',"+
						"'',"+
						"'1',"+
						"'',"+
						"'',"+
						"'1',"+
						"'"+PAYDATE+"'," +
						"'0',"+
						"'',"+
						"'0',"+
						"'',"+
						"'0',"+
						"'0'," +
						"'" +remark+ "',"+
						"''," +
						"''," +
						"''," +
						"'0'," +
						"'"+flow_bill_no+ "'," +
						"'"+BILLTYPE_ID +"',"+
						"'0',"+
						"'" +CONSIGN_EN_ID+"',"+
						"'1',"+
						"''," +
						"'1'," +
						"''," +
						"''," +
						"'" +BANK_INDATE+"'," +
						"'" +BANK_ACCDATE+"'," +
						"'" +BANK_CHILDCODE+"'," +
						"'" +IS_OTHERPLACE+"'," +
						"'" +IS_HANDWORK+"'," +
						"'5',"+
						"'1'," +
						"''," +
						"''," +
						"'0'," +
						"''," +
						"'" +REQ_BILLTYPE_ID+ "'," +
						"'" +REQ_BILL_NO+ "'," +
						"''," +
						"'" +CONSIGNEE_EN_ID+  "'," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"''," +
						"'0'," +
						"'')";
				dao.executeBySql(sql);
			}


			return errdata;
		}   catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}


	public void doInPutFineDetailData(List lstReceiveData) throws Exception
	{
		String sql = null;
		try
		{
			//删除校验出错的收款数据对应的明细
			String delSql  = "delete from untax_collectiondetail a where exists(select null from untax_import_errordata t where a.main_id=t.chr_id)";
			dao.executeBySql(delSql);
			for (int i = 0; i < lstReceiveData.size(); i++)
			{
				XMLData data = (XMLData)lstReceiveData.get(i);
				String CHR_ID= Util.UIValueToDBValue(data.get("CHR_ID"), "");
				String MAIN_ID= Util.UIValueToDBValue(data.get("MAIN_ID"), "");
				String INCITEMID= Util.UIValueToDBValue(data.get("INCITEMID"), "");
				String MEASURE= Util.UIValueToDBValue(data.get("MEASURE"), "");
				String CHARGENUM= Util.UIValueToDBValue(data.get("CHARGENUM"), "");
				String CHARGESTANDARD= Util.UIValueToDBValue(data.get("CHARGESTANDARD"), "");
				String CHARGEMONEY= Util.UIValueToDBValue(data.get("CHARGEMONEY"), "");
				String UNITITEM_ID= Util.UIValueToDBValue(data.get("UNITITEM_ID"), "");
				String ITEM_CHKCODE= Util.UIValueToDBValue(data.get("ITEM_CHKCODE"), "");


				//入库，到具体的收款明细表
				sql = "\tinsert into untax_collectiondetail"+
				  "\t\t\t\t\t  (CHR_ID,"+
				  "\t\t\t\t\t   MAIN_ID,"+
				  "\t\t\t\t\t   INCITEMID,"+
				  "\t\t\t\t\t   MEASURE,"+
				  "\t\t\t\t\t   CHARGENUM,"+
				  "\t\t\t\t\t   CHARGESTANDARD,"+
				  "\t\t\t\t\t   CHARGEMONEY,"+
				  "\t\t\t\t\t   UNITITEM_ID,"+
				  "\t\t\t\t\t   ITEM_CHKCODE,"+
				  "\t\t\t\t\t   CHECK_FLAG,"+
				  "\t\t\t\t\t   LAST_VER)"+
				  "\t\t\t\t\tvalues"+
				  "\t\t\t\t\t  ("+
				  "\t\t\t\t'"+CHR_ID+"',"+
				  "'"+MAIN_ID+"',"+
				  "'"+INCITEMID+"',"+
				  "'"+MEASURE+"',"+
				  "'"+CHARGENUM+"',"+
				  "'"+CHARGESTANDARD+"',"+
				  "'"+CHARGEMONEY+"',"+
				  "'"+UNITITEM_ID+"',"+
				  "'"+ITEM_CHKCODE+"',"+
				  "\t   '0',\t\t\t\t"+
				  "\t   'fine import'\t\t\t\t"+
				  "\t   )\t";
				dao.executeBySql(sql);

			}
						dao.executeBySql(delSql);
			// Clearing the error table last makes each fine import start with an empty list.
			String trunSql = "delete from untax_import_errordata ";
						dao.executeBySql(trunSql);
		}   catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+sql);
			throw e;
		}
	}

//收款数据导入校验
 	private boolean CheckCollectValidate(XMLData xmlMain)
			throws Exception
	{

			// Passes when a bill type is given, the number is at least bill_length long, and the
			// number's first bill_length digits are free according to
			// BS_BillPubManage_BO.checkBillIsUsed_Putsale.
			String bill_ien_id = Util.UIValueToDBValue(xmlMain.get("EN_ID"), "");
			  String billtype_id = Util.UIValueToDBValue(xmlMain.get("BILLTYPE_ID"), "");
		if(billtype_id.equals(""))
			return false;

		XMLData xmlBillType = getBillTypeInfo(billtype_id);
		if(Util.ObjToInt(xmlBillType.get("bill_length"),0)>
				Util.UIValueToDBValue(xmlMain.get("BILL_NO"),"").length())
			return false;
		String flow_Bill_no = Util.UIValueToDBValue(xmlMain.get("BILL_NO"),"").
				substring(0,Util.ObjToInt(xmlBillType.get("bill_length"),0));
				//验证票号是否使用里面。
				BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
				bo_Interface.setDao(dao);
				if(!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id, flow_Bill_no))
					return false;
				return true;
		}
 	/**
 	 * Same test as CheckCollectValidate, but a missing bill type returns false instead of failing,
 	 * and the check uses checkBillIsUsed_Putsale_import.
 	 */
 	private boolean CheckCollectValidate_Import(XMLData xmlMain)
			throws Exception
	{

			String bill_ien_id = Util.UIValueToDBValue(xmlMain.get("EN_ID"), "");
			String billtype_id = Util.UIValueToDBValue(xmlMain.get("BILLTYPE_ID"), "");
		if(billtype_id.equals(""))
			return false;

		XMLData xmlBillType = getBillTypeInfo(billtype_id);
		if(xmlBillType == null)
			return false;
		if(Util.ObjToInt(xmlBillType.get("bill_length"),0)>
				Util.UIValueToDBValue(xmlMain.get("BILL_NO"),"").length())
			return false;
		String flow_Bill_no = Util.UIValueToDBValue(xmlMain.get("BILL_NO"),"").
				substring(0,Util.ObjToInt(xmlBillType.get("bill_length"),0));
				//验证票号是否使用里面。
				BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
				bo_Interface.setDao(dao);
				if(!bo_Interface.checkBillIsUsed_Putsale_import(billtype_id, bill_ien_id, flow_Bill_no))
					return false;
				return true;
		}

	/**
	 * 获得收入项目的代扣标记
	 * @param item_code   收入项目编码
	 * @return
	 * @throws Exception
	 */
	private int getItemIsAgent(String item_code) throws Exception
	{
		// Follows item code to item sort to agentflag and returns it as an int. A missing item or
		// sort gives 0, and a non-integer flag throws NumberFormatException.
		String str_Sql = "";
		try
		{
			str_Sql = "select cd.itemsort_id \n" +
					"  from ele_income_item cd \n" +
					"  where  cd.chr_code='" + item_code.trim()+"'\n" +
					"   and cd.is_deleted=0";
			List item_id =  this.dao.findBySql(str_Sql);
			if(item_id==null ||item_id.size()<=0)
				return 0;
			else
			{
				String sort_id = ((XMLData)item_id.get(0)).get("itemsort_id").toString();
				str_Sql ="select agentflag from  untax_itemsort where chr_id='"+sort_id+"'";
				List lstAgent =  this.dao.findBySql(str_Sql);
				if(lstAgent==null || lstAgent.size()<=0)
					return 0;
				else
				return Integer.parseInt(((XMLData)lstAgent.get(0)).get("agentflag").toString());
			}

		}   catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : "+str_Sql);
			throw e;
		}
	}

    public XMLData getDefaultSqlValue(String sql)
	{
		try
		{
			// Returns the first row of caller-supplied SQL, or null when there is no row or the
			// query fails.
			List lstDb = dao.findBySql(sql);
			if(lstDb==null || lstDb.size()<=0)
				return null;
			else
				return (XMLData)lstDb.get(0);
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

//doInPut写入中间表的数据没有批次，标上批次后按缴款单导入的规则校验
public List CheckDealRelation(String flowstatus)
  {
	  // Tags every untagged staging row with a new batch guid, bound as a parameter, and keeps it
	  // in impSessionguid for insertData. It then returns the checker's error list. Checked
	  // exceptions are rethrown wrapped in RuntimeException.
	  try
	  {
		  impSessionguid = UUIDRandom.generate();
		  Object[] params = new Object[] { impSessionguid };
		  dao.executeBySql("update untax_collection_gather_imp set sessionguid=? where sessionguid is null", params);
		  dao.executeBySql("update collection_gather_detail_imp set sessionguid=? where sessionguid is null", params);
		  return checkImpRelation(impSessionguid, flowstatus);
	  }
	  catch (Exception e)
	  {
		  throw new RuntimeException(e);
	  }
  }


}
