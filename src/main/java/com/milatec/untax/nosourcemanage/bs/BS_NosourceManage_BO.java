/*
 * Runs the pending-income (untax_nosource) and payment-slip (untax_collection header with
 * untax_collectiondetail lines) operations by building SQL text and executing it through the
 * injected GeneralDAO. SaveDb sends a save to Add, Mod or del according to the savetype key; Add
 * marks the chosen source rows is_collect=1 before inserting the slip, while del and EraseList set
 * them back to 0. The paged list methods share one pattern: an inner query numbers the rows and
 * counts the total, and an outer query keeps one page of row numbers. The session user context
 * supplies the year, region, user, org type and owning org that are written into rows and used to
 * limit what a user sees.
 */
package com.milatec.untax.nosourcemanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DataExchangeBO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能：税源管理
 */

public class BS_NosourceManage_BO implements IBS_NosourceManage {
    
    /**
     * Stays null until setDao is called; every query method dereferences it, so the DAO must be
     * injected before the first call or a NullPointerException follows.
     */
    private GeneralDAO dao=null;
    
    public BS_NosourceManage_BO(){}
    
    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Turns any value into SQL string-literal content: String.valueOf makes null into the text
     * "null", then every single quote is doubled, so O'Neil becomes O''Neil and stays inside the
     * surrounding '...' in the concatenated SQL.
     */
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Guards values placed unquoted into SQL: the trimmed text must parse as a BigDecimal or a
     * NumberFormatException is thrown and no SQL is built. The untrimmed text is returned, so "
     * 12.50" passes and is emitted as " 12.50", while "12a" throws; a null value becomes the text
     * "null", which is returned unchanged and reads as SQL NULL.
     */
    private static String number(Object value) {
        String text = String.valueOf(value);
        if (!"null".equals(text)) {
            new java.math.BigDecimal(text.trim());
        }
        return text;
    }
    /**
     * Joins sys_button to sys_action on action_id and filters by module and action code. It
     * returns the button_id of the first row, or "" when there are no rows or that column is null;
     * with several matches and no ORDER BY, which row comes first is up to the database.
     */
    public String getButtonIDByCodeAndMID(String sCode,String sModuleID) {
		String buttonId = "";
		String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b "
				+ "where a.module_id='"
				+ quote(sModuleID)
				+ "' and a.action_id=b.action_id and b.action_code='" + quote(sCode) + "'";
		List buttonList = dao.findBySql(sSql);
		if (buttonList != null && buttonList.size() > 0	&& ((XMLData) buttonList.get(0)).get("exp1") != null) {
			buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
		}
		return buttonId;
	}
    
    /*
     *所有数据的保存处理（add mod del）
     */   
    public String SaveDb(XMLData data,List info) throws Exception
    {
        // The success path overwrites this with main_id, and the catch block rethrows, so this
        // initial value is never what a caller receives.
        String s_Result="-1";
        try {
            // savetype is compared case-insensitively; any value other than add, mod or del runs
            // no database work and only returns the main_id already present in data.
            if(data.get("savetype")==null){
                throw new Exception("内部数据保存类型没有设置，请检查！");
            }else if(data.get("savetype").toString().equalsIgnoreCase("add")){
                // Only the add path creates the key; Add reads main_id as the new slip's chr_id
                // and as the main_id of its detail lines, and the same value is returned below.
                data.put("main_id", UUIDRandom.generate());
                this.Add(data, info);
            }else if(data.get("savetype").toString().equalsIgnoreCase("mod")){
                this.Mod(data, info);
            }else if(data.get("savetype").toString().equalsIgnoreCase("del")){
                this.del(data, info);
            }        
            // For mod and del, main_id must come from the caller; if it is absent, toString throws
            // a NullPointerException.
            s_Result=data.get("main_id").toString();
        } catch (Exception e) {
            // Prints the stack trace and rethrows the same exception unchanged, so the caller sees
            // the messages raised by Add and del; Mod replaces its own errors with a generic one.
            e.printStackTrace();
            throw e;
        }
        return s_Result;
    }
    
    /**
     * 方法说明：获取待查收入列表，分页检索
     * @param xmlWhere XMLData 分页检索参数
     * @return List 收入列表
     */
    public List getNosourceList(XMLData xmlWhere) throws Exception
    {
        String str_Sql = "";
        // Defaults used when the paging keys are absent: page 1 with 50 rows; a non-numeric value
        // makes parseInt throw before any SQL is built.
        int iCurIndex = 1;
        int iRows = 50;

        if(xmlWhere.get("pageIndex")!=null)
        {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }

        if(xmlWhere.get("pageRows")!=null)
        {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }

        // Page bounds are exclusive start and inclusive end: pageIndex 3 with pageRows 20 gives
        // iBgnNum 40 and iEndNum 60, so rows 41 to 60 are kept.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;

        try
        {

            // The inner query keeps only rows with is_collect=0, numbers them by newest eventtime,
            // and repeats the total match count as countnum on every row so a pager can compute
            // page counts from any returned row.
            str_Sql =
            "select * from (\n"+
            "select count(*) over(order by 1) countnum,row_number() over(order by n.eventtime desc) recno,n.chr_id nosource_id,\n"+
            "       n.payer,\n"+
            "       n.payerbank,\n"+
            "       n.payeraccount,\n"+
            "       n.receiverid,\n"+
            "       n.receiver,\n"+
            "       n.receiveraccount,\n"+
            "       n.receiverbank,\n"+
            "       n.eventtime,\n"+
            "       n.eventaddress,\n"+
            "       n.pm_id,\n" +
            "       n.checkmoney,\n" +
            "       n.remark \n" +
            "       from untax_nosource n where  is_collect=0 ";

            // Applied only when both bounds are present. It compares the first ten characters of
            // eventtime as text (Oracle treats start position 0 in substr as 1), so the bounds
            // must use the same text format as the column, for example yyyy-MM-dd.
            if(xmlWhere.get("bgndate")!=null&&xmlWhere.get("enddate")!=null)
            {
                str_Sql+=" and substr(eventtime,0,10) between '"
                +quote(xmlWhere.get("bgndate").toString())+"' and '"
                +quote(xmlWhere.get("enddate").toString())+"'\n";
            }

            // The equals("") check skips the filter only when the value is an empty String; any
            // other value becomes a substring LIKE match on receiverid.
            if(xmlWhere.get("receiverid")!=null&&!xmlWhere.get("receiverid").equals(""))
            {
                str_Sql+=" and n.receiverid like '%"+quote(xmlWhere.get("receiverid"))+"%'\n";
            }

            if(xmlWhere.get("payer")!=null&&!xmlWhere.get("payer").equals(""))
            {
                str_Sql+=" and n.payer like '%"+quote(xmlWhere.get("payer"))+"%'\n";
            }

            // The outer WHERE cuts the numbered rows down to one page, and the final ORDER BY
            // recno keeps the page in eventtime-descending order.
            str_Sql+=" order by n.eventtime desc) t where recno>"+String.valueOf(iBgnNum)+
                     " and recno<="+String.valueOf(iEndNum)+" order by recno";

            return dao.findBySql(str_Sql);
            
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+str_Sql);
            throw e;
        }
      
    }
    
    /**
     * Looks up the given source records with no paging and no is_collect filter; recno is plain
     * rownum, and countnum is the number of ids matched.
     */
    public List getDealNosourceList(String id) throws Exception
    {
        String str_Sql = "";
        StringBuffer ids = new StringBuffer();
        try
        {
           // Turns the comma-separated id text into a quoted IN list, for example a,b becomes
           // 'a','b'; the pieces are not trimmed, so spaces after commas become part of the ids.
           String[] splStr =  id.split(",");
           for(int i=0;i<splStr.length;i++){
               ids.append("'");
               ids.append(quote(splStr[i]));
               ids.append("'");
               if(i!=splStr.length-1){
                   ids.append(",");
               }
           }
            // The columns mirror getNosourceList, except that the id column keeps the name chr_id
            // here instead of the alias nosource_id.
            str_Sql =
            "select count(*) over(order by 1) countnum,rownum recno,n.chr_id,\n"+
            "       n.payer,\n"+
            "       n.payerbank,\n"+
            "       n.payeraccount,\n"+
            "       n.receiverid,\n"+
            "       n.receiver,\n"+
            "       n.receiveraccount,\n"+
            "       n.receiverbank,\n"+
            "       n.eventtime,\n"+
            "       n.eventaddress,\n"+
            "       n.pm_id,\n" +
            "       n.checkmoney,\n" +
            "       n.remark \n" +
            "       from untax_nosource n where n.chr_id in ("+ids.toString()+")";

            return dao.findBySql(str_Sql);
            
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+str_Sql);
            throw e;
        }
      
    }
    
    /**
     * 方法说明：新增记录处理，包括进度表中明细记录的新增
     * @param data XMLData 对照表交易数据及进度表的综合信息
     * @param info List<XMLData> 进度表详细信息的列表(26)
     * @return void
     */
    public void Add(XMLData data,List info) throws Exception
    {
        String sql = null;
        List rs =null;
        String nosource_id = null;
        try
        {
            // main_id must already be in data; SaveDb sets it on the add path, and it becomes the
            // new header's chr_id.
            String guidMain=data.get("main_id").toString();
            //先判断当前单据是否生成缴款书
            if(data.get("nosource_id")==null||"".equals(data.get("nosource_id"))){
                String[] str_Tmp = data.get("nosource_ids").toString().split(",");
                for(int i=0;i<str_Tmp.length;i++){
                    nosource_id = str_Tmp[i];
                    sql = "select * from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
                    rs = dao.findBySql(sql);
                    if(rs.size()!=1){
                        // The row number in the message is 1-based, matching the user's selection
                        // order in nosource_ids.
                        throw new Exception("您选择的第"+(i+1)+"行代查收入数据不存在，请检查！");
                    }
                    // Reads is_collect again on its own; the earlier select * result is used only
                    // for its row count.
                    sql = "select is_collect from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
                    rs = dao.findBySql(sql);
                    String collectFlag = ((XMLData)rs.get(0)).get("is_collect").toString();
                    if("1".equals(collectFlag)){
                        throw new Exception("您选择的第"+(i+1)+"行代查收入数据已生成缴款书，请检查！");
                    }
                }
            }else{
                nosource_id = data.get("nosource_id").toString();
                sql = "select * from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
                rs = dao.findBySql(sql);
                if(rs.size()!=1){
                    throw new Exception("您选择的代查收入数据不存在，请检查！");
                }
                sql = "select is_collect from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
                rs = dao.findBySql(sql);
                String collectFlag = ((XMLData)rs.get(0)).get("is_collect").toString();
                if("1".equals(collectFlag)){
                    throw new Exception("您选择的代查收入数据已生成缴款书，请检查！");
                }
            }
            
            // Cast without a check; the value is written to both en_id and consignee_en_id of the
            // new slip.
            String sENID = (String)data.get("en_id");
            
            // Fixed values for a new slip: empty rcid, isend 1, and not late and not printed, so
            // Mod and del later allow edits until PrintCollect sets printflag.
            String RCID ="";
            String sIsEnd="1";
            String sLateFlag="0";
            String sPrintFlag="0";
                     
            // nosource_ids is read in both modes, so it must be present even when a single
            // nosource_id is given. The 1000 limit applies to the characters of the raw text, not
            // to the number of ids.
            if(data.get("nosource_ids").toString().length()>1000){
                throw new Exception("对不起，你选择的待查收入记录超出最大限制！");
            }
            
            // Builds the quoted IN list the same way as getDealNosourceList.
            StringBuffer sb = new StringBuffer();
            String[] sarry = data.get("nosource_ids").toString().split(",");
            for(int j=0;j<sarry.length;j++){
                sb.append("'");
                sb.append(quote(sarry[j]));
                sb.append("'");
                if (j!= sarry.length-1) {
                    sb.append(",");
                }
            }
            //更新税源表是否生成缴款书为是
            sql = "update untax_nosource set is_collect =1 where chr_id in ("+sb.toString()+")";
            // Marks every listed source row as collected before the slip is inserted; del and
            // EraseList reverse this using the stored nosource_ids text.
            dao.executeBySql(sql);
            
            // Values come from three places: the session (year unquoted, region, user, org type,
            // owning org), the current time from DateTimeUtils (create, last-op, make and print
            // dates), and data. Every data key read with toString must be non-null. payflag,
            // returnflag and eraseflag start at 0. Both nosource_id and the raw nosource_ids text
            // are stored so later methods can find the linked source rows.
            sql =
            "insert into untax_collection\n" +
            "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"+
            "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"+
            "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"+
            "  receivetype, inputername, printdate,\n"+
            "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"+
            "  remark, belong_org, rcid, isend,nosource_id,nosource_ids)\n"+
            "values\n" +
            "  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n"+
            "  '"+quote(guidMain)+"', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"+
            "  '"+SessionUtil.getUserInfoContext().getUserID()+"','"
                +DateTimeUtils.getNowStrTime()+"',"+
            "  '"+SessionUtil.getUserInfoContext().getUserID() +"','"
                +DateTimeUtils.getNowStrTime()+"',\n"+
            "  '"+quote(data.get("billtype_id").toString())+"', '"+quote(data.get("bill_no").toString())+"',\n"+
            "  '"+quote(data.get("flow_bill_no").toString()) +"', '"+quote(data.get("verify_no").toString())+"',\n"+
            "  '"+quote(sENID) +"','"+quote(sENID)+"','"+quote(Util.UIValueToDBValue(data.get("consign_en_id"),""))+"', '"+
            quote(data.get("pm_id").toString())+"',\n"+
            "  '"+quote(data.get("cheque_no").toString()) +"', '"+DateTimeUtils.getNowStrDate()+"',\n"+
            "  '"+quote(data.get("payerid").toString())+"', '"+quote(data.get("payer").toString()) +"',\n"+
            "  '"+quote(data.get("payeraccount").toString())+"', '"+quote(data.get("payerbank").toString())+"',"+
            "  '"+quote(data.get("receiverid").toString())+"', '"+quote(data.get("receiver").toString())+"',\n"+
            "  '"+quote(data.get("receiveraccount").toString())+"', '"+quote(data.get("receiverbank").toString())+"',"+
            "  '"+quote(data.get("isconsign").toString())+"', '"+quote(data.get("receivetype").toString())+"',\n"+
            "  '"+quote(data.get("inputername").toString())+"', '"+DateTimeUtils.getNowStrTime()+"',"+
            "0, 0, 0, "+sLateFlag+","+sPrintFlag+",\n"+
            "  '"+SessionUtil.getUserInfoContext().getOrgType()+"', '"+quote(data.get("remark").toString())+"',"+
            "  '"+SessionUtil.getUserInfoContext().getBelongOrg() +"','"+RCID+"',"+sIsEnd+
            ",'"+quote(Util.UIValueToDBValue(data.get("nosource_id"),""))+"','"+quote(data.get("nosource_ids").toString())+"')";
                
            Log.debug(sql);
            dao.executeBySql(sql);
            
            //增加进度表明细记录
            for(int i=0;i<info.size()&&info.size()>0;i++)
            {
                XMLData infodata = (XMLData)info.get(i);
                
                // Each line gets a fresh UUID as chr_id and points to the header through main_id.
                // chargenum and chargemoney go through number() unquoted, so non-numeric text
                // throws a NumberFormatException. incitemid must be non-null, while the other
                // optional fields pass through Util.UIValueToDBValue with an empty default.
                sql =
                "insert into untax_collectiondetail\n"+
                "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
                "values\n" +
                "  ('"+UUIDRandom.generate()+"', '"+quote(guidMain)+"','"+quote(Util.UIValueToDBValue(infodata.get("unititem_id"), ""))+"', \n"+
                " '"+quote(infodata.get("incitemid").toString())+"', '"+quote(Util.UIValueToDBValue(infodata.get("measure"), ""))
                +"',"+
                " "+number(infodata.get("chargenum").toString())+", '"+quote(Util.UIValueToDBValue(infodata.get("chargestandard"), ""))
                +"',"+
                " "+number(infodata.get("chargemoney").toString())+")";
                
                Log.debug(sql);
                dao.executeBySql(sql);
            }
            
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+sql);
            throw e;
        }
      
    }
    
    
    /**
     * 方法说明：修改记录处理，包括进度表中明细记录的修改，注意，此修改对于未打印的凭证纯属正常修改，
     *         对于已打印的凭证需判断现在是否允许修改，不允许修改的，抛出警告信息提示
     * @param data XMLData 对照表交易数据及进度表的综合信息
     * @param info List<XMLData> 进度表详细信息的列表(26)
     * @return void
     */
    private void Mod(XMLData data,List info) throws Exception
    {   
        String sql = null;
        
        try
        {
            // main_id names the slip being edited and is used both to find the header and to
            // replace its detail lines.
            String guidMain = data.get("main_id").toString();
            //判断是否能进行修改（如果是已经打印并生成了凭证，就需要判断是否能修改，不能修改则弹出提示信息）
            sql = "select billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='"
                +quote(guidMain)+"'";
            List rs = dao.findBySql(sql);
            String sPrintFlag="0";
            String sEnId = (String)data.get("en_id");
            
            // Exactly one header row must match; none or a duplicate stops the edit before
            // anything is written.
            if(rs==null||rs.size()!=1){
                throw new Exception("内部数据错误，没有找到相关单据！");
            }else{
                sPrintFlag=((XMLData)rs.get(0)).get("printflag").toString();
//              判断是否能够重复打印
                if(sPrintFlag.equals("1")&&((XMLData)rs.get(0)).get("lateflag").toString().equals("0")){
                    throw new Exception("当前缴款单据已经打印，您不可以修改");
                }
            }
            
            // As in Add, rcid is reset to empty and isend to 1 on every modification.
            String RCID ="";
            String sIsEnd="1";
            
            // Overwrites the editable columns from data. Unlike Add, makedate comes from the input
            // rather than the current date. set_year, rg_code, the creator, the flag columns and
            // the nosource links are left unchanged.
            sql =
            "update untax_collection\n"+
            "   set lastest_op_user = '"+SessionUtil.getUserInfoContext().getUserID()+"',\n"+
            "       lastest_op_date = '"+DateTimeUtils.getNowStrTime()+"',\n"+
            "       billtype_id = '"+quote(data.get("billtype_id").toString())+"',\n"+
            "       bill_no = '"+quote(data.get("bill_no").toString())+"',\n"+
            "       flow_bill_no = '"+quote(data.get("flow_bill_no").toString())+"',\n"+
            "       verify_no = '"+quote(data.get("verify_no").toString())+"',\n"+
            "       en_id = '"+quote(data.get("en_id").toString())+"',\n"+
            "       consignee_en_id = '"+quote(data.get("en_id").toString())+"',\n"+
            "       consign_en_id = '"+quote(Util.UIValueToDBValue(data.get("consign_en_id"),""))+"',\n"+
            "       pm_id = '"+quote(data.get("pm_id").toString())+"',\n"+
            "       cheque_no = '"+quote(data.get("cheque_no").toString())+"',\n"+
            "       makedate = '"+quote(data.get("makedate").toString())+"',\n"+
            "       payerid = '"+quote(data.get("payerid").toString()) +"',\n"+
            "       payer = '"+quote(data.get("payer").toString())+"',\n"+
            "       payeraccount = '"+quote(data.get("payeraccount").toString())+"',\n"+
            "       payerbank = '"+quote(data.get("payerbank").toString()) +"',\n"+
            "       receiverid = '"+quote(data.get("receiverid").toString())+"',\n"+
            "       receiver = '"+quote(data.get("receiver").toString()) +"',\n"+
            "       receiveraccount = '"+quote(data.get("receiveraccount").toString()) +"',\n"+
            "       receiverbank = '"+quote(data.get("receiverbank").toString()) +"',\n" +
            "       isconsign = '"+quote(data.get("isconsign").toString()) +"',\n" +
            "       receivetype = '"+quote(data.get("receivetype").toString()) +"',\n" +
            "       inputername = '"+quote(data.get("inputername").toString()) +"',\n"+
            "       remark = '"+quote(data.get("remark").toString()) +"',\n"+
            "       org_type = '"+SessionUtil.getUserInfoContext().getOrgType() +"',\n"+
            "       belong_org = '"+SessionUtil.getUserInfoContext().getBelongOrg() +"',\n"+
            "       rcid = '"+RCID +"',\n"+
            "       isend = "+sIsEnd+"\n"+
            " where chr_id='"+quote(guidMain)+"'";
            
            Log.debug(sql);
            dao.executeBySql(sql);
            
            //修改进度表明细记录，简单的处理方式就是删除重新插入
            //删除进度明细表原有记录
            sql = "delete from untax_collectiondetail where main_id='"+quote(guidMain)+"'";
            Log.debug(sql);
            dao.executeBySql(sql);
            
            //增加进度表明细记录
            for(int i=0;i<info.size()&&info.size()>0;i++)
            {
                XMLData infodata = (XMLData)info.get(i);
                
                // Same line insert as in Add, with the same numeric checks on chargenum and
                // chargemoney.
                sql =
                "insert into untax_collectiondetail\n"+
                "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
                "values\n" +
                "  ('"+UUIDRandom.generate()+"', '"+quote(guidMain)+"','"+quote(Util.UIValueToDBValue(infodata.get("unititem_id"), ""))+"', \n"+
                " '"+quote(infodata.get("incitemid").toString()) +"', '"+quote(Util.UIValueToDBValue(infodata.get("measure"), ""))
                +"',"+
                " "+number(infodata.get("chargenum").toString()) +", '"+quote(Util.UIValueToDBValue(infodata.get("chargestandard"), ""))
                +"',"+
                " "+number(infodata.get("chargemoney").toString()) +")";
                
                Log.debug(sql);
                dao.executeBySql(sql);
            }
            
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+sql);
            // Any failure, including the printed-slip and not-found messages above, reaches the
            // caller only as this generic refresh-and-retry message; the original exception
            // appears only in the printed stack trace.
            throw new Exception("修改失败,请刷新数据后再操作!");
        }
      
    }
    
    /**
     * 方法说明：删除记录处理，包括进度表中明细记录的删除
     * @param data XMLData 对照表交易数据及进度表的综合信息
     * @return void
     */
    private void del(XMLData data,List info) throws Exception
    {
        String sql = null;
        
        try
        {
            String guidMain = data.get("main_id").toString();
            //判断是否能进行修改（如果是已经打印并生成了凭证，就需要判断是否能修改，不能修改则弹出提示信息）
            sql = "select chr_id,en_id,billtype_id,flow_bill_no,printflag,lateflag,nosource_ids from untax_collection where chr_id='"+quote(guidMain)+"'";
            List rs = dao.findBySql(sql);
            if(rs==null||rs.size()!=1){
                throw new Exception("内部数据错误，没有找到相关单据！");
            }else{
                // Same print rule as Mod: deletion is refused only when printflag is 1 and
                // lateflag is 0.
                if(((XMLData)rs.get(0)).get("printflag").toString().equals("1")&&((XMLData)rs.get(0)).get("lateflag").toString().equals("0")){
                    throw new Exception("当前缴款单据已经打印，您不可以删除");
                }
            }
            String main_id = ((XMLData)rs.get(0)).get("chr_id").toString();
            //删除进度明细表原有记录
            sql = "delete from untax_collectiondetail where main_id='"+quote(main_id)+"'";
            Log.debug(sql);
            dao.executeBySql(sql);
//             删除进度表主记录
            sql = "delete from untax_collection where chr_id='"+quote(main_id)+"'";
            Log.debug(sql);
            dao.executeBySql(sql);
            
            //将税源表状态修改为未生成缴款书
            StringBuffer sb = new StringBuffer();
            // Only the stored nosource_ids column is used to release source rows; Add always
            // stores it, including in single-id mode. A null column makes toString throw after
            // both deletes have already run.
            String[] sarry = ((XMLData)rs.get(0)).get("nosource_ids").toString().split(",");
            for(int j=0;j<sarry.length;j++){
                sb.append("'");
                sb.append(quote(sarry[j]));
                sb.append("'");
                if (j!= sarry.length-1) {
                    sb.append(",");
                }
            }
            // Setting is_collect back to 0 makes these rows appear again in getNosourceList.
            sql = "update untax_nosource set is_collect=0 where chr_id in("+sb.toString()+")";
            dao.executeBySql(sql);
            
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+sql);
            throw e;
        }
      
    }

    /**
     * 方法说明：获取缴款书信息列表
     * @param xmlWhere XMLData 信息查询条件(分页条件)
     * 所需的参数列表： String bgndate, String enddate, String payer,int pageIndex, int pageRows
     * @return List 缴款书信息列表
     */
    public List getCollectionList(XMLData xmlWhere) throws Exception
    {
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50;

        if(xmlWhere.get("pageIndex")!=null)
        {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }

        if(xmlWhere.get("pageRows")!=null)
        {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }

        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;

        try
        {

            // Lists only slips with receivetype 5 and isnotice 0 in the session's year, and only
            // those whose en_id is linked to the current user in untax_ienusermanage. checkmoney
            // is the sum of the slip's line amounts, and each decode maps 1 to 'true' and anything
            // else to 'false' for the UI.
            str_Sql =
            "select * from (\n"+
            "select count(*) over(order by 1) countnum,row_number() over(order by c.makedate desc) recno,c.chr_id,\n"+
            "       c.set_year,\n"+
            "       c.rg_code,\n"+
            "       c.create_user,\n"+
            "       c.create_date,\n"+
            "       c.lastest_op_user,\n"+
            "       c.lastest_op_date,\n"+
            "       c.billtype_id,\n"+
            "       c.bill_no,\n"+
            "       c.flow_bill_no,\n"+
            "       c.en_id,\n"+
            "       c.consign_en_id,\n"+
            "       c.pm_id,\n"+
            "       c.cheque_no,\n"+
            "       c.payer,\n"+
            "       c.payeraccount,\n"+
            "       c.payerbank,\n"+
            "       c.makedate,\n"+
            "       c.receiverid,\n"+
            "       c.receiver,\n"+
            "       c.payerid,\n"+
            "       c.receiveraccount,\n"+
            "       c.receiverbank,\n"+
            "       c.inputername,\n"+
            "       c.remark,\n"+
            "       c.org_type,\n"+
            "       c.belong_org,\n"+
            "       c.nosource_id,\n"+
            "       c.nosource_ids,\n"+
            "       decode(c.isconsign,1,'true','false') isconsign,\n"+
            "       decode(c.payflag,1,'true','false') payflag,\n"+
            "       decode(c.checkearne,1,'true','false') checkearne,\n"+
            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) checkmoney\n"+
            "  from untax_collection c where c.receivetype=5 and isnotice=0  and set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

            // An optional exact match on the slip id, which narrows the page to that one slip when
            // it exists.
            if(xmlWhere.get("main_id")!=null&&!xmlWhere.get("main_id").equals(""))
            {
                str_Sql+=" and chr_id='"+quote(xmlWhere.get("main_id"))+"'\n";
            }

            // Both bounds are required, and makedate is compared as text, so the bounds must use
            // the same format that Add writes.
            if(xmlWhere.get("bgndate")!=null&&xmlWhere.get("enddate")!=null)
            {
                str_Sql+=" and c.makedate between '"
                +quote(xmlWhere.get("bgndate").toString())+"' and '"
                +quote(xmlWhere.get("enddate").toString())+"'\n";
            }
            
            if(xmlWhere.get("payer")!=null&&!xmlWhere.get("payer").equals(""))
            {
                str_Sql+=" and c.payer like '%"+quote(xmlWhere.get("payer"))+"%'\n";
            }
            
            // isPrint "2" selects erased slips that were printed; any other non-empty value
            // selects slips that are not erased with printflag equal to it, for example "0" for
            // unprinted or "1" for printed.
            if(xmlWhere.get("isPrint")!=null && !xmlWhere.get("isPrint").equals("")){
                  
//              已作废缴款单
                if(xmlWhere.get("isPrint").equals("2")){
                    str_Sql +=" and eraseflag=1 and c.printflag =1 \n";
                }else{
                    str_Sql +=" and eraseflag=0 and c.printflag = '"+quote(xmlWhere.get("isPrint").toString())+"'\n";
                }
              }

            str_Sql+=" order by c.makedate desc) t where recno>"+String.valueOf(iBgnNum)+
                     " and recno<="+String.valueOf(iEndNum)+" order by recno";

            return dao.findBySql(str_Sql);
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+str_Sql);
            throw e;
        }
    }
    
    /**
     * 方法说明：获取缴款书信息列表 该方法只用于获取缴款书数据
     * @param xmlWhere XMLData 信息查询条件(分页条件)
     * 所需的参数列表： String main_id, int pageIndex, int pageRows
     * @return List 缴款书信息列表
     */
    public List getCollectionList1(XMLData xmlWhere) throws Exception
    {
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50;

        if(xmlWhere.get("pageIndex")!=null)
        {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }

        if(xmlWhere.get("pageRows")!=null)
        {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }

        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;

        try
        {

            // Unlike getCollectionList, this has no receivetype, date, payer or print filters,
            // returns payflag as stored instead of decoded, and numbers rows with rownum rather
            // than row_number.
            str_Sql =
            "select * from (\n"+
            "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n"+
            "       c.set_year,\n"+
            "       c.rg_code,\n"+
            "       c.create_user,\n"+
            "       c.create_date,\n"+
            "       c.lastest_op_user,\n"+
            "       c.lastest_op_date,\n"+
            "       c.billtype_id,\n"+
            "       c.bill_no,\n"+
            "       c.flow_bill_no,\n"+
            "       c.en_id,\n"+
            "       c.consign_en_id,\n"+
            "       c.pm_id,\n"+
            "       c.cheque_no,\n"+
            "       c.payer,\n"+
            "       c.payeraccount,\n"+
            "       c.payerbank,\n"+
            "       c.makedate,\n"+
            "       c.receiverid,\n"+
            "       c.receiver,\n"+
            "       c.payerid,\n"+
            "       c.receiveraccount,\n"+
            "       c.receiverbank,\n"+
            "       c.inputername,\n"+
            "       c.remark,\n"+
            "       c.org_type,\n"+
            "       c.belong_org,\n"+
            "       c.nosource_id,\n"+
            "       c.payflag,\n"+
            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) checkmoney\n"+
            "  from untax_collection c where isnotice=0  and set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

             if(xmlWhere.get("main_id")!=null&&!xmlWhere.get("main_id").equals(""))
            {
                str_Sql+=" and chr_id='"+quote(xmlWhere.get("main_id"))+"'\n";
            }

            // The outer query keeps the same recno window as the other list methods but adds no
            // final ORDER BY.
            str_Sql+=" order by c.makedate desc) t where recno>"+String.valueOf(iBgnNum)+
                     " and recno<="+String.valueOf(iEndNum);

            return dao.findBySql(str_Sql);
        }catch(Exception e)    {
            e.printStackTrace();
            System.out.println("sSql : "+str_Sql);
            throw e;
        }
    }

    /**
     * 方法说明：获取缴款书明细列表
     * @param id String 缴款书ID
     * 所需的参数列表： String id
     * @return List 缴款书信息列表
     */
     public List getDetailList(String id) throws Exception
     {
         String str_Sql = "";
         try
         {
        	 // Lines are joined to untax_item to add the item's code and name. Lines whose item
        	 // row is missing or has is_deleted other than 0 are left out of the result.
        	 str_Sql =
                 "select cd.chr_id,\n"+
                 "       cd.main_id,\n"+
                 "       cd.unititem_id,\n"+
                 "       cd.incitemid,\n"+
                 "       ui.chr_code incitemcode,\n"+
                 "       ui.chr_name incitemname,\n"+
                 "       cd.measure,\n"+
                 "       cd.chargenum,\n"+
                 "       cd.chargestandard,\n"+
                 "       cd.chargemoney\n"+
                 "  from untax_collectiondetail cd,\n"+
                 "       untax_item ui\n"+
                 " where cd.incitemid=ui.chr_id"+
                 "   and ui.is_deleted=0"+
                 "   and cd.main_id='"+quote(id)+"'";
             Log.debug(str_Sql);
             return dao.findBySql(str_Sql);
         }catch(Exception e)
         {
             e.printStackTrace();
             System.out.println("sSql : "+str_Sql);
             throw e;
         }
     } 
     
     /**
      * 方法说明：打印收入信息
      * @throws Exception
      */
      public void PrintCollect(XMLData xmlDb) throws Exception
     {
         String sql = null;
         // main_id is required (toString on null throws), and the casts of the other keys expect
         // Strings.
         String guidMain = xmlDb.get("main_id").toString();
         String sENID = (String)xmlDb.get("en_id");
         
         String sIsEnd="1";
         String billtype_id=(String)xmlDb.get("billtype_id");
         String bill_no=(String)xmlDb.get("bill_no");
         String flow_bill_no = (String)xmlDb.get("flow_bill_no");
         try
         {
              //生成校验码
              String fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidMain,bill_no);
             
             //更新进度表信息
             sql =
             "update untax_collection\n" +
             "   set bill_no='"+quote(bill_no)+"',flow_bill_no='"+quote(flow_bill_no)+"',\n" +
             "       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"',";
             sql+="   verify_no='"+quote(fullCheckCode)+"',isend="+sIsEnd+
             " where chr_id='"+quote(guidMain)+"'";
            
             Log.debug(sql);
             dao.executeBySql(sql);
         }catch(Exception e){
             e.printStackTrace();
             System.out.println("sSql : "+sql);
             throw e;
         }
     }
      
      /**
       * 方法说明：作废缴款书
       * 所需参数列表： xmlDb  String main_id 缴款书ID
       * @throws Exception
       */
       public void EraseList(XMLData xmlDb) throws Exception
      {
          String sql = null;
          try
          {
          // main_id is required; toString on a null value throws before any SQL runs.
          String guidMain = xmlDb.get("main_id").toString();
          
         // autocollectflag is selected but only payflag is checked below.
         sql = "select autocollectflag,payflag from untax_collection where chr_id='"+quote(guidMain)+"'";
         List listFlag = dao.findBySql(sql);
        
          // Only an existing slip is checked; when no row matches, the updates below still run and
          // the slip update affects no rows.
          if(!listFlag.equals(null)&&listFlag.size()>0)
          {
              XMLData dataFlag = (XMLData)listFlag.get(0);
              
              //判断当前单据是否已经收款
              if(!dataFlag.get("payflag").toString().equals("0"))
              {
                  throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择！");
              }
          }
              
              //修改进度表信息
              sql =
              "update untax_collection\n" +
              "   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n" +
              " where chr_id='"+quote(guidMain)+"'";
              Log.debug(sql);
              dao.executeBySql(sql);
              
              StringBuffer sb = new StringBuffer();
              // Unlike del, the source ids to release come from the caller's input rather than
              // from the stored slip, so the caller must pass the same nosource_ids text the slip
              // was created with.
              String[] sarry = xmlDb.get("nosource_ids").toString().split(",");
              for(int j=0;j<sarry.length;j++){
                  sb.append("'");
                  sb.append(quote(sarry[j]));
                  sb.append("'");
                  if (j!= sarry.length-1) {
                      sb.append(",");
                  }
              }
              sql = "update untax_nosource set is_collect=0 where chr_id in("+sb.toString()+")";
              dao.executeBySql(sql);
              
              // Writes one untax_bank_checkhistory row per matching view row for this slip, with
              // operation code '820101', info_flag 2, typeflag 1 and the view's excbank_code. Rows
              // are inserted only when the view shows the slip as unpaid (payflag=0) with
              // is_send=1.
              sql = " insert into untax_bank_checkhistory ("+
              "  opera_code,"+
              "key_id1,"+
              "key_id2,"+
              "key_id3,"+
              "key_id4,"+
              "key_id5,"+
              "  info_flag,"+
              "remark,"+
              "typeflag,"+
              "create_date,"+
              "bank_code)"+
              "   select '820101',"+
              "chr_id,"+
              "null,"+
              "null,"+
              "null,"+
              "null,"+
              " 2,"+
              "null,"+
              "1,"+
              "'"+DateTimeUtils.getNowStrTime()+"',"+
              "excbank_code"+
              " from vw_untax_collect_incomebank "+
              " where chr_id='"+quote(guidMain)+"'"+
              " and payflag=0 and is_send=1";
              dao.executeBySql(sql);
              
          }catch(Exception e)
          {
              e.printStackTrace();
              System.out.println("sSql : "+sql);
              throw e;
          }
      }

      /**
       * 方法说明：获取可以冲变的收入缴款书列表
       * @param xmlWhere XMLData 分页检索参数
       * @return List 收入列表
       */
      public List getCanList(XMLData xmlWhere) throws Exception
      {
          // Lists candidate slips that can be switched over. A candidate must be printed, have
          // incomestatus 1, be unpaid, not already be receivetype 5, not be erased or deleted, and
          // be visible to the current user through untax_ienusermanage.
          String str_Sql = "";
          List infoList = new ArrayList();
          int iCurIndex = 1;
          int iRows = 50;

          try{

              if(xmlWhere.get("pageIndex")!=null)
              {
                  iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
              }

              if(xmlWhere.get("pageRows")!=null)
              {
                  iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
              }

              // The page-bound arithmetic matches getNosourceList; here it sits inside the try, so
              // a bad pageIndex is printed and rethrown.
              int iBgnNum = iRows * (iCurIndex - 1);
              int iEndNum = iRows * iCurIndex;

              str_Sql =
            "select * from (\n"+
            "select count(*) over(order by 1) countnum,row_number() over(order by c.lastest_op_date desc) recno,c.chr_id,\n"+
            "       c.set_year,\n"+
            "       c.rg_code,\n"+
            "       c.create_user,\n"+
            "       c.create_date,\n"+
            "       c.lastest_op_user,\n"+
            "       c.lastest_op_date,\n"+
            "       c.billtype_id,\n"+
            "       c.bill_no,\n"+
            "       c.flow_bill_no,\n"+
            "       c.en_id,\n"+
            "       c.consign_en_id,\n"+
            "       c.pm_id,\n"+
            "       c.cheque_no,\n"+
            "       c.payer,\n"+
            "       c.payeraccount,\n"+
            "       c.payerbank,\n"+
            "       c.makedate,\n"+
            "       c.receiverid,\n"+
            "       c.receiver,\n"+
            "       c.payerid,\n"+
            "       c.receiveraccount,\n"+
            "       c.receiverbank,\n"+
            "       c.inputername,\n"+
            "       decode(c.printflag,1,'true','false') printflag,\n"+
            "       decode(c.isconsign,1,'true','false') isconsign,\n"+
            "       decode(c.payflag,1,'true','false') payflag,\n"+
            "       decode(c.checkearne,1,'true','false') checkearne,\n"+
            "       decode(c.returnflag,1,'true','false') returnflag,\n"+
            "       decode(c.eraseflag,1,'true','false') eraseflag,\n"+
            "       decode(c.lateflag,1,'true','false') lateflag,\n"+
            "       decode(c.autocollectflag,0,'false','true') autocollectflag,\n"+
            "       c.remark,\n"+
            "       c.org_type,\n"+
            "       c.belong_org,\n"+
            "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"+
            "  from untax_collection c where isnotice=0 and set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
            "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"+
            "  and c.printflag=1 and c.incomestatus=1 and c.payflag=0 /*and is_send=1*/ and c.receivetype!=5 and c.eraseflag =0 and c.is_deleted=0 ";

              // payer is a substring match; ien is an exact match against consign_en_id, not
              // en_id.
              if(xmlWhere.get("payer")!=null&&!xmlWhere.get("payer").equals(""))
              {
                  str_Sql+=" and c.payer like '%"+quote(xmlWhere.get("payer").toString())+"%'\n";
              }
              if(xmlWhere.get("ien")!=null && !xmlWhere.get("ien").equals(""))
              {
                  str_Sql += " and c.consign_en_id='"+quote(xmlWhere.get("ien").toString())+"'\n";
              }

              // The outer query also requires the slip's line total to equal checkmoney. number()
              // rejects non-numeric input, and a missing checkmoney becomes the text null, which
              // leads to a comparison with NULL that matches no rows.
              str_Sql+=" order by c.lastest_op_date desc) t where recno>"+String.valueOf(iBgnNum)+
                       " and recno<="+String.valueOf(iEndNum)+" and t.summoney="+number(xmlWhere.get("checkmoney"))+" order by recno";

              infoList = dao.findBySql(str_Sql);

          }catch(Exception e){
              e.printStackTrace();
             throw e;
         }

         return infoList;

      }

      
  /**
   * 方法说明：将缴款书关联到待查收入，并更新相关标识
   */
 public void sendRemoveRecordAndUpdateFlag(String chr_id,String nosource_id,String nosource_ids) throws Exception{
     String insertSql = null;
     String updateSql = null;
     String updateSql1 = null;
     // The bank exchange service is looked up from the server by name and has setBankInterface
     // called first, before any validation; it is then used for the Exc820191 and Exc820101 calls
     // below.
     DataExchangeBO dataExchange=(DataExchangeBO) SessionUtil.getServerBean("UnTax.DataExchangeTimer_Service");       
     dataExchange.setBankInterface(); 
     List rs =null;
     String sql=null;
     try { 
         // The same validation as Add: each id, either the single nosource_id or every id in the
         // comma list, must exist exactly once with is_collect not 1, or the method throws before
         // any write.
         if(nosource_id==null||"".equals(nosource_id)){
             String[] str_Tmp = nosource_ids.split(",");
             for(int i=0;i<str_Tmp.length;i++){
                 String tmpId = str_Tmp[i];
                 sql = "select * from untax_nosource n where chr_id='"+quote(tmpId)+"'";
                 rs = dao.findBySql(sql);
                 if(rs.size()!=1){
                     throw new Exception("您选择的第"+(i+1)+"行代查收入数据不存在，请检查！");
                 }
                 sql = "select is_collect from untax_nosource n where chr_id='"+quote(tmpId)+"'";
                 rs = dao.findBySql(sql);
                 String collectFlag = ((XMLData)rs.get(0)).get("is_collect").toString();
                 if("1".equals(collectFlag)){
                     throw new Exception("您选择的第"+(i+1)+"行代查收入数据已生成缴款书，请检查！");
                 }
             }
         }else{
             sql = "select * from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
             rs = dao.findBySql(sql);
             if(rs.size()!=1){
                 throw new Exception("您选择的代查收入数据不存在，请检查！");
             }
             
             sql = "select is_collect from untax_nosource n where chr_id='"+quote(nosource_id)+"'";
             rs = dao.findBySql(sql);
             String collectFlag = ((XMLData)rs.get(0)).get("is_collect").toString();
             if("1".equals(collectFlag)){
                 throw new Exception("您选择的代查收入数据已生成缴款书，请检查！");
             }
         }
         
         // Records the same '820101' history row as EraseList, keyed by the slip's current chr_id,
         // and only while the view shows it unpaid and with is_send=1.
         insertSql = " insert into untax_bank_checkhistory ("+
         "  opera_code,"+
         "key_id1,"+
         "key_id2,"+
         "key_id3,"+
         "key_id4,"+
         "key_id5,"+
         "  info_flag,"+
         "remark,"+
         "typeflag,"+
         "create_date,"+
         "bank_code)"+
         "   select '820101',"+
         "chr_id,"+
         "null,"+
         "null,"+
         "null,"+
         "null,"+
         " 2,"+
         "null,"+
         "1,"+
         "'"+DateTimeUtils.getNowStrTime()+"',"+
         "excbank_code"+
         " from vw_untax_collect_incomebank "+
         " where chr_id='"+quote(chr_id)+"'"+
         " and payflag=0 and is_send=1";
         // The history row is written before Exc820191 runs, and all of this happens while the
         // slip still has its old chr_id.
         dao.executeBySql(insertSql);
         //执行820191银行交易
         dataExchange.Exc820191();
         // In both branches the slip receives a new id. Detail lines are moved to the new id here,
         // and the header's chr_id changes later when updateSql runs, which keeps lines and header
         // linked.
         if(nosource_id != null && !"".equals(nosource_id)){
             String newid =UUIDRandom.generate();
             String updateDetlSql = "update untax_collectiondetail set main_id='"+newid+"' where main_id='"+quote(chr_id)+"'";
             dao.executeBySql(updateDetlSql);
             // Sets receivetype to 5, so the slip leaves getCanList and appears in
             // getCollectionList. It also resets is_send to 0 and stores the new nosource links,
             // replacing the primary key with newid.
             updateSql = "update untax_collection set receivetype=5,nosource_id='"+quote(Util.UIValueToDBValue(nosource_id, null))+"',"+
             "nosource_ids='" + quote(nosource_ids)+"',is_send=0,lastest_op_date='"+DateTimeUtils.getNowStrTime()+"'," + 
            "chr_id='"+newid+"' where chr_id='"+quote(chr_id)+"' ";
             
             // In single mode only that nosource_id is marked as collected, even though
             // nosource_ids is also stored on the slip.
             updateSql1 = " update untax_nosource set is_collect=1 where chr_id='"+quote(nosource_id)+"'";
         }else{
             
             // In list mode nosource_id is cleared to null and every id in nosource_ids is marked
             // as collected through a quoted IN list.
             String newid = UUIDRandom.generate();
             String updateDetlSql = "update untax_collectiondetail set main_id='"+newid+"' where main_id='"+quote(chr_id)+"'";
             dao.executeBySql(updateDetlSql);
             
             updateSql = "update untax_collection set receivetype=5,nosource_id=null," +
             "nosource_ids='" + quote(nosource_ids)+ "',is_send=0,lastest_op_date='"+DateTimeUtils.getNowStrTime()+"'," + 
            " chr_id='"+newid+"' where chr_id='"+quote(chr_id)+"' ";
            //批量更新税源信息是否生成缴款书数据
             String[] str_Tmp = nosource_ids.split(",");
              StringBuffer sb = new StringBuffer();
              for(int j=0;j<str_Tmp.length;j++){
                  sb.append("'");
                  sb.append(quote(str_Tmp[j]));
                  sb.append("'");
                  if (j!= str_Tmp.length-1) {
                      sb.append(",");
                  }
              }
             updateSql1 = "update untax_nosource set is_collect=1 where chr_id in(" + sb.toString()+")";
         }
       // The header update runs after the detail lines have been moved, then the source rows are
       // flagged, and the Exc820101 exchange call comes last.
       dao.executeBySql(updateSql);
       //修改税源信息是否生成缴款书的标识为是 
       dao.executeBySql(updateSql1);
       //执行820101银行交易
       dataExchange.Exc820101(); 
     }catch(Exception ex){
         ex.printStackTrace();
         throw ex;
     }
 }
}
