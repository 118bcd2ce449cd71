/*
 * Exchanges pipe-delimited messages with the bank host for the logged-in user and mirrors the
 * results in the database. Each exchange gets the user's bank code from getuserbankcode and that
 * bank's host address from getSocketInfo. It then builds a "|"-terminated message whose first
 * field is the transaction code, prefixes the body's byte length in hex, and sends it through
 * Client.Trade, logging both directions. Payment and matching requests return the bank's raw
 * reply. The unidentified-income and reconciliation requests instead validate the reply, open the
 * file it names under the working directory's cib folder and write each 12-field line into tables.
 * All SQL runs through the injected GeneralDAO, so setDao must be called before any other method.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SocketInterface implements IBS_SocketInterface {
    /**
     * Data access object used by every query and update in this class; it stays null until setDao
     * runs.
     */
    private GeneralDAO dao;
    
    
    
    
    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    
    /**
     * This getter and the next only pass through settings held by GlobalPara.
     */
    public String getsocketMode(){
        return GlobalPara.getsocketMode();
    }
    
    public String getsocketDebug(){
        return GlobalPara.getsocketDebug(); 
    }
    
    /**
     * Sends transaction 201001 for the stored collection sChr_id and returns the bank's reply
     * without parsing it. xmlbilldata supplies overrides: a non-empty bill_no or enrol replaces
     * the stored bill number or income status, and an empty string keeps the stored value.
     */
    public String endCollection(String sChr_id,XMLData xmlbilldata)throws Exception{
        String sendata = "";
        String sResult = "";
        String sSql = null; 
        String bill_no="";
        String  incomestatus="";
        XMLData xmlCollectionData=new XMLData();
        String bank_code= getuserbankcode();
        XMLData xmlData= getSocketInfo(bank_code); 
        // getSocketInfo returns an empty record when the bank has no host row, so both keys are
        // checked before any connection is attempted; the same guard opens every other request
        // method.
        if(xmlData.get("bank_ip")==null||xmlData.get("bank_port")==null) throw new Exception("未找到银行主机连接信息，请检查！");
        String sSocketIP = xmlData.get("bank_ip").toString();
        String sSocketPort=xmlData.get("bank_port").toString();
        try {
            // The correlated subquery sums all detail lines of the collection into summoney, which
            // becomes field 3 of the message.
            sSql ="select a.* ,b.chr_code,c.is_cash,(select sum(chargemoney) from untax_collectiondetail where main_id=a.chr_id) summoney from untax_collection a,untax_billname b ,ele_untaxpaymode c where a.billtype_id=b.chr_id and a.pm_id=c.chr_id and a.chr_id='" + escapeSql(sChr_id) + "'"; 
            List lCollectionData =  dao.findBySql(sSql);
            if(lCollectionData==null||lCollectionData.size()<=0){
                throw new Exception("未找到当前缴款书信息，请检查！");
            }
            xmlCollectionData = (XMLData)lCollectionData.get(0);
            if  (xmlbilldata.get("bill_no").equals("")) 
            bill_no=xmlCollectionData.get("bill_no").toString();
            else
            bill_no=xmlbilldata.get("bill_no").toString();
            if (xmlbilldata.get("enrol").equals("")) 
                incomestatus=xmlCollectionData.get("incomestatus").toString();
                else
                incomestatus=xmlbilldata.get("enrol").toString();
            StringBuffer stringbuffer=new StringBuffer();
            stringbuffer.append("201001|");//0交易类型:申报成功后发起缴款请求
            stringbuffer.append(bank_code+"|"); //1银行代码
            // Region code, bill type code and bill number are joined with no separator, e.g.
            // region "3301", type "001" and bill "000123" give "3301001000123".
            stringbuffer.append(xmlCollectionData.get("rg_code").toString()+xmlCollectionData.get("chr_code").toString()+bill_no+"|");//2缴款书编号（前13位），
            stringbuffer.append(xmlCollectionData.get("summoney").toString()+"|");//3缴款金额
            stringbuffer.append(Util.UIValueToDBValue(xmlCollectionData.get("payer"), "")+"|");//4付款人
            stringbuffer.append(Util.UIValueToDBValue(xmlCollectionData.get("payerbank"), "")+"|");//5付款人开户银行名称
            stringbuffer.append(Util.UIValueToDBValue(xmlCollectionData.get("payeraccount"), "")+"|");//6付款人账号
            stringbuffer.append(xmlCollectionData.get("receiver").toString()+"|");//7收款人名称 
            stringbuffer.append(xmlCollectionData.get("receiverbank").toString()+"|");//8收款人开户银行名称  
            stringbuffer.append(xmlCollectionData.get("receiveraccount").toString()+"|");//9收款人账号
            stringbuffer.append(DateTimeUtils.getNowStrTime()+"|");//10填单日期
            stringbuffer.append(incomestatus+"|");//11收入状态(1预算内，2预算外)
            // The stored flag is inverted on the wire: is_cash "0" sends 1, and any other value
            // sends 0.
            if (xmlCollectionData.get("is_cash").equals("0")) 
                stringbuffer.append("1|");//12缴款方式
            else
                stringbuffer.append("0|");//12缴款方式
            stringbuffer.append(Util.UIValueToDBValue(xmlCollectionData.get("cheque_no"), "")+"|");//13支票号码（或其他非支票支付信息）
            stringbuffer.append(bank_code+"|");//14收款银行id
            stringbuffer.append("1|");//15操作员代码
            stringbuffer.append(getusercode()+"|");//16操作员代码
            // Field 17 is the accounting year of the session; every message in this class ends
            // with it and a trailing "|".
            stringbuffer.append(SessionUtil.getUserInfoContext().getSetYear()+"|");
            sendata=stringbuffer.toString();
            // The port text is converted by Util.ObjToInt with 5000 passed as its default
            // argument.
            Client cc = new    Client(sSocketIP,Util.ObjToInt(sSocketPort, 5000));//连接收款银行主机
            // The prefix counts bytes in the platform default encoding, not characters, so
            // multi-byte payer or receiver names make it larger than the string length; it must be
            // computed from the finished body.
            sendata = Util.intToHexString(sendata.getBytes().length)+sendata;
            Util.writeLog("发送收款请求至"+bank_code+"银行:"+sendata,bank_code);
            sResult = cc.Trade(sendata);  
            Util.writeLog("从"+bank_code+"银行接收消息:"+sResult,bank_code);
            return sResult;
        } catch (Exception err) {
            throw err;
        } 
    }
  
    /**
     * Looks up the user_code of the session user in sys_usermanage and returns an empty string
     * when no row matches; query failures are printed and rethrown.
     */
    public String getusercode()throws Exception{
        String sSql ="";
        String user_code="";
        List rs = null ;
        try {
             sSql =" select user_code from sys_usermanage where user_id='"+  SessionUtil.getUserInfoContext().getUserID()+"' ";            
             rs = dao.findBySql(sSql);
             if (rs != null && rs.size() > 0) {
                 user_code=((HashMap) rs.get(0)).get("user_code").toString();
            } 
            return user_code;
        } 
        catch(Exception e) {
            e.printStackTrace();
             
            throw e ;
        }
    }
    
    /**
     * Returns the bank_code from the first row joining the view with untax_ienusermanage for the
     * session user. Query failures are printed and swallowed, so both a missing row and a failure
     * yield an empty string, which callers pass unchanged to getSocketInfo.
     */
    public String getuserbankcode(){
        String sSql ="";
        String user_code="";
        List rs = null ;
        try {
             sSql =" select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id " +
             " and f.user_id='"+  SessionUtil.getUserInfoContext().getUserID()+"'\n";            
             rs = dao.findBySql(sSql);
             if (rs != null && rs.size() > 0) {
                 user_code=((HashMap) rs.get(0)).get("bank_code").toString();
            } 
           
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
        return user_code;
    }
    
    /**
     * Reads the first untax_bk_ip row for the bank code. An empty XMLData comes back when nothing
     * matches or the query fails, because errors are only printed.
     */
    public XMLData getSocketInfo(String bank_code){
        String sSql ="";
        XMLData xmlData=new XMLData();
        List rs = null ;
        try {
             sSql =" select * from untax_bk_ip where bank_code='"+escapeSql(bank_code)+"'";            
             rs = dao.findBySql(sSql);
             if (rs != null && rs.size() > 0) {
                 xmlData=(XMLData)rs.get(0);
            } 
           
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
        return xmlData;
    }
    
    /**
     * Sends transaction 202001 for the given date, then imports the unidentified-income file named
     * in the reply into untax_nosource. The return value is the reply after trimming and
     * placeholder rewriting, not the raw text.
     */
    public String reqNoSourceList(String date)throws Exception{
        String result = "";
        InputStream is = null;
        String filename = "";
        String sql="";
        String bank_code= getuserbankcode();
        XMLData xmlData= getSocketInfo(bank_code); 
        if(xmlData.get("bank_ip")==null||xmlData.get("bank_port")==null) throw new Exception("未找到银行主机连接信息，请检查！");
        String sSocketIP = xmlData.get("bank_ip").toString();
        String sSocketPort=xmlData.get("bank_port").toString();
        try {
            StringBuffer stringbuffer=new StringBuffer();
            stringbuffer.append("202001|");//0交易类型:请求待查收入列表
            stringbuffer.append(bank_code+"|"); //1银行代码
            stringbuffer.append("1|");//2操作员号（默认1）
            // Offsets are taken around the password append so the password can be masked in the
            // log; pswEnd stops before the password's trailing "|".
            int pswStart = stringbuffer.length();
            stringbuffer.append(GlobalPara.Exc_Bank_UserPsw+"|");//3操作员密码
            int pswEnd = stringbuffer.length() - 1;
            stringbuffer.append(date+"|");//4日期
            stringbuffer.append(SessionUtil.getUserInfoContext().getSetYear()+"|");
            String sendata=stringbuffer.toString();
            // 日志中隐去操作员密码
            String logdata = new StringBuffer(sendata).replace(pswStart, pswEnd, "******").toString();
            Client cc = new    Client(sSocketIP,Util.ObjToInt(sSocketPort, 5000));//连接收款银行主机
            sendata = Util.intToHexString(sendata.getBytes().length)+sendata;
            Util.writeLog("发送待查收入请求至"+bank_code+"银行:"+logdata,bank_code);
            result = cc.Trade(sendata);  
            Util.writeLog("从"+bank_code+"银行接收消息:"+result,bank_code);
             
            // Drops anything after the last "|", so the reply "0000|202001|x|f.txt|junk" becomes
            // "0000|202001|x|f.txt|".
            if(!result.endsWith("|")){
                result = result.substring(0,result.lastIndexOf("|")+1 );
            }
            // The status code is taken from the first field before the placeholder rewrite.
            String trade_id = result.substring(0,result.indexOf("|"));
            Map map = new HashMap();
            // StringTokenizer skips empty tokens, so empty fields are filled with "null" first;
            // otherwise later fields would shift to lower indexes. If a replacement pass does not
            // overlap matches, "a|||b" becomes "a|null||b" after one pass and needs the second
            // pass to reach "a|null|null|b".
            result = Util.replace(result, "||", "|null|");
            result = Util.replace(result, "||", "|null|");
            StringTokenizer sParam = new StringTokenizer(result, "|");
            int length = sParam.countTokens();
            for (int j = 0; j < length; j++) {
                String elem = sParam.nextToken();
                // Placeholders and quoted empties ("" or '') all become empty strings, stored
                // under keys "0", "1" and so on by position.
                if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''")) {
                    elem = "";
                }
                map.put(String.valueOf(j), elem);
            }
            // A valid reply has exactly four fields: status, the echoed transaction code, field 2
            // (unused here), and field 3, which holds the bank's error text on status 0001 or the
            // file name on status 0000.
            if(map.size() != 4){
                throw new Exception("银行主机返回信息字段值不对，请检查！");
            }
            // The checks run in this order, so a 0001 reply with the right transaction code shows
            // the bank's own message, while any other non-0000 status gets the generic text.
            if(trade_id.equals("0001") && map.get(String.valueOf("1")).toString().equals("202001")){
                throw new Exception(map.get(String.valueOf("3")).toString()+"请检查！");
            }
            if(!map.get(String.valueOf("1")).toString().equals("202001")){
                throw new Exception("银行主机返回交易类型错误，请检查！");
            }
            if(!trade_id.equals("0000")){
                throw new Exception("银行主机返回异常信息，请检查！");
            }
            filename = map.get(String.valueOf("3")).toString();
            //如果得到银行主机返回的正确信息，打开对账文件，解析并将解析后的信息存入数据库
            is = new FileInputStream( System.getProperty("user.dir")
                                + "/cib/"+bank_code+"/"+filename );
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String nosourcedata = "";
            while ( ( nosourcedata = reader.readLine()) != null ) {         
                // Each file line gets the same placeholder rewrite and positional keying as the
                // reply above.
                nosourcedata = Util.replace(nosourcedata, "||", "|null|");
                nosourcedata = Util.replace(nosourcedata, "||", "|null|");
                StringTokenizer sParams = new StringTokenizer(nosourcedata, "|");
                int datalength = sParams.countTokens();
                Map datamap = new HashMap();
                for (int i = 0; i < datalength; i++) {
                    String elem = sParams.nextToken();
                    if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''")) {
                        elem = "";
                    }
                    datamap.put(String.valueOf(i), elem);
                }  
                // Each line must split into exactly 12 fields; the first line that does not aborts
                // the import with an exception.
                if(datamap.size()!=12){
                    throw new Exception("银行主机返回的文件格式不对，请检查！");
                }
                //计算支付方式
                String pm_id = getPm_id(datamap.get(String.valueOf("9")).toString());
                if(pm_id.equals("")){
                    throw new Exception("银行主机返回的文件格式不对，请检查！");
                }
                String account_id = getaccount_id(datamap.get(String.valueOf("6")).toString(),
                        datamap.get(String.valueOf("4")).toString(),datamap.get(String.valueOf("5")).toString());
                if(account_id.equals("")){
                    throw new Exception("银行主机返回的文件格式不对，请检查！");
                }
                String chr_id = datamap.get(String.valueOf("0")).toString();
                sql = "select * from untax_nosource where chr_id='"
                     +escapeSql(chr_id)+"'";
                 List lFdata = dao.findBySql(sql);
                 // A line is inserted only when the chr_id lookup does not return exactly one row,
                 // so importing the same file again skips lines already stored.
                 if(lFdata.size()!=1){
                        // Columns are filled by position: field 11 goes to checkmoney and field 10
                        // to remark, the reverse of their order in the line.
                        sql = "insert into untax_nosource(chr_id,\n"+
                         "payer,\n"+ 
                         "payerbank,\n"+
                         "payeraccount,\n"+
                         "receiverid,\n"+
                         "receiver,\n"+
                         "receiverbank,\n"+
                         "receiveraccount,\n"+
                         "eventtime,\n"+
                         "eventaddress,\n"+
                         "pm_id,\n"+
                         "checkmoney,\n"+
                         "remark)\n"+
                         " values ('"+escapeSql(datamap.get(String.valueOf("0")).toString())+"',\n" +  
                         "'"+escapeSql(datamap.get(String.valueOf("1")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("2")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("3")).toString())+"',\n" + 
                         "'"+escapeSql(account_id)+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("4")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("5")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("6")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("7")).toString())+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("8")).toString())+"',\n" + 
                         "'"+escapeSql(pm_id)+"',\n" + 
                         "'"+escapeSql(datamap.get(String.valueOf("11")).toString())+"',\n" +
                         "'"+escapeSql(datamap.get(String.valueOf("10")).toString())+"')\n";
                        dao.executeBySql(sql);
                 }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
    
    /**
     * Maps a trimmed payment-mode flag to the chr_id of the first non-deleted untax_bk_pay_mode
     * row, or returns an empty string when none matches.
     */
    public String getPm_id(String is_cash)throws Exception{
        String str_Sql="";
        try {
            str_Sql = "select cd.chr_id \n"+
                      "  from untax_bk_pay_mode cd \n"+
                      "  where  cd.is_cash='"+escapeSql(is_cash.trim())+"'\n" +
                      "   and cd.is_deleted=0" ;
            List pm_id = dao.findBySql(str_Sql);
            if (pm_id.size() == 0)
                return "";
            else
                return  ((XMLData)pm_id.get(0)).get("chr_id").toString();
           
        } catch (Exception e) {
            e.printStackTrace();
              System.out.println("sSql : " + str_Sql);
            throw e;
        }
 
    }
        
    /**
     * Returns the chr_id of the first non-deleted receiver account whose number, name and
     * bank_name match the trimmed arguments. The third argument is compared with bank_name, and
     * reqNoSourceList passes the receiver bank name there.
     */
    public String getaccount_id(String account_no,String account_name,String bank_code)throws Exception{
        String str_Sql="";
        try {
            str_Sql = "select cd.chr_id \n"+
                      "  from untax_bk_receiveraccount cd \n"+
                      "  where  cd.account_no='"+escapeSql(account_no.trim())+"'\n" +
                      "  and  cd.account_name='"+escapeSql(account_name.trim())+"'\n" +
                      "  and  cd.bank_name='"+escapeSql(bank_code.trim())+"'\n" +
                      "   and cd.is_deleted=0" ;
            List account_id = dao.findBySql(str_Sql);
            if (account_id.size() == 0)
                return "";
            else
                return  ((XMLData)account_id.get(0)).get("chr_id").toString();
           
        } catch (Exception e) {
            e.printStackTrace();
              System.out.println("sSql : " + str_Sql);
            throw e;
        }
 
    }
    
    /**
     * Sends transaction 202002 to link the stored collection chr_id with its unidentified-income
     * record nosource_id, and returns the raw reply. Failures inside the try are shown in a
     * MessageBox and leave the return value empty; the host lookup failure above the try is still
     * thrown.
     */
    public String confNoSourceCollect(String chr_id)throws Exception{
        String result = "";
        String sql=null;
        XMLData data = new XMLData();
        String bank_code= getuserbankcode();
        XMLData xmlData= getSocketInfo(bank_code); 
        if(xmlData.get("bank_ip")==null||xmlData.get("bank_port")==null) throw new Exception("未找到银行主机连接信息，请检查！");
        String sSocketIP = xmlData.get("bank_ip").toString();
        String sSocketPort=xmlData.get("bank_port").toString(); 
        try{
            sql = "select c.nosource_id,c.rg_code,c.bill_no,u.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney from untax_collection c,\n"+
            "untax_billname u where c.billtype_id=u.chr_id and c.chr_id='"+escapeSql(chr_id)+"'";
            List rs = dao.findBySql(sql);
            // Exactly one row is required; both zero rows and several rows raise the internal data
            // error.
            if(rs!=null&&rs.size()==1){
                data = (XMLData)rs.get(0);
            }else{
                throw new Exception("内部数据错误，没有找到相关单据！");
            }
             StringBuffer stringbuffer=new StringBuffer();
             stringbuffer.append("202002|");//0交易类型:向银行主机发送勾兑信息请求
             stringbuffer.append(bank_code+"|"); //1银行代码
             stringbuffer.append(data.get("nosource_id").toString()+"|"); //2不明款项id
             // The bill number is built by the same concatenation as field 2 of endCollection.
             stringbuffer.append(data.get("rg_code").toString()+data.get("chr_code").toString()+data.get("bill_no").toString()+"|");//3单据编号
             stringbuffer.append(data.get("summoney").toString()+"|");//4金额
             stringbuffer.append(bank_code+"|");//5收款银行
             stringbuffer.append("1|");//6操作员号（默认1）
             stringbuffer.append(SessionUtil.getUserInfoContext().getSetYear()+"|");
             String sendata=stringbuffer.toString();
             Client cc = new    Client(sSocketIP,Util.ObjToInt(sSocketPort, 5000));//连接收款银行主机
             sendata = Util.intToHexString(sendata.getBytes().length)+sendata;
             Util.writeLog("发送不明款项勾兑信息至"+bank_code+"银行:"+sendata,bank_code);
             result = cc.Trade(sendata);  
             Util.writeLog("从"+bank_code+"银行接收消息:"+result,bank_code);
        }catch(Exception err){
            new MessageBox(err.getMessage(), 1, 1).show();
        }
        return result;
    }
    
    /**
     * Sends transaction 208001 for the given date, records the returned file in BANKCHECK_HISTORY
     * and reconciles each file line against bankcheck_return. The reply is validated the same way
     * as in reqNoSourceList, with 208001 as the expected echo.
     */
    public void checkAccount(String date)throws Exception{
        InputStream is = null;
        String filename = "";
        String sql ="";
        XMLData data = new XMLData();
        String bank_code= getuserbankcode();
        XMLData xmlData= getSocketInfo(bank_code); 
        if(xmlData.get("bank_ip")==null||xmlData.get("bank_port")==null) throw new Exception("未找到银行主机连接信息，请检查！");
        String sSocketIP = xmlData.get("bank_ip").toString();
        String sSocketPort=xmlData.get("bank_port").toString(); 
        try{
            String result ="";
                StringBuffer stringbuffer=new StringBuffer();
                stringbuffer.append("208001|");//0交易类型 ：申请对账处理
                // The bank code fills both field 1 and field 2 of this message.
                stringbuffer.append(bank_code+"|");
                stringbuffer.append(bank_code+"|"); //2银行代码
                stringbuffer.append("1|");//3操作员号（默认1）
                stringbuffer.append(date+"|");//4对账日期
                stringbuffer.append(SessionUtil.getUserInfoContext().getSetYear()+"|");
                String sendata=stringbuffer.toString();
                Client cc = new    Client(sSocketIP,Util.ObjToInt(sSocketPort, 5000));//连接收款银行主机
                sendata = Util.intToHexString(sendata.getBytes().length)+sendata;
                Util.writeLog("发送对账请求至"+bank_code+"银行:"+sendata,bank_code);
                result = cc.Trade(sendata);  
                Util.writeLog("从"+bank_code+"银行接收消息:"+result,bank_code);
                if(!result.endsWith("|")){
                    result = result.substring(0,result.lastIndexOf("|")+1 );
                }
                String trade_id = result.substring(0,result.indexOf("|"));
                Map map = new HashMap();
                result = Util.replace(result, "||", "|null|");
                result = Util.replace(result, "||", "|null|");
                StringTokenizer sParam = new StringTokenizer(result, "|");
                int length = sParam.countTokens();
                for (int j = 0; j < length; j++) {
                    String elem = sParam.nextToken();
                    if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''")) {
                        elem = "";
                    }
                    map.put(String.valueOf(j), elem);
                }
                if(map.size()!=4){
                    throw new Exception("银行主机返回信息字段值不对，请检查！");
                }
                if(trade_id.equals("0001")&&map.get(String.valueOf("1")).toString().equals("208001")){
                    throw new Exception(map.get(String.valueOf("3")).toString()+"请检查！");
                }
                if(!map.get(String.valueOf("1")).toString().equals("208001")){
                    throw new Exception("银行主机返回交易类型错误，请检查！");
                }
                if(!trade_id.equals("0000")){
                    throw new Exception("银行主机返回异常信息，请检查！");
                }
                filename = map.get(String.valueOf("3")).toString();
                //如果得到银行主机返回的正确信息，打开对账文件，解析并将解析后的信息存入数据库
                is = new FileInputStream( System.getProperty("user.dir")
                                   + "/cib/"+bank_code+"/"+filename );
                BufferedReader reader = new BufferedReader(
                       new InputStreamReader(is));
                String nosourcedata = "";
                // The history insert runs once, before any line of the file is read, so it
                // executes even when a later line fails the format check.
                sql="insert into BANKCHECK_HISTORY (CHECK_DATE, CHECK_FILE, CREATE_DATE,BANK_CODE)"+
                "values('"+escapeSql(date)+"','"+escapeSql(filename)+"','"+DateTimeUtils.getNowStrTime()+"','"+escapeSql(bank_code)+"' )";
                dao.executeBySql(sql);
                while ( ( nosourcedata = reader.readLine()) != null ) {         
                   nosourcedata = Util.replace(nosourcedata, "||", "|null|");
                   nosourcedata = Util.replace(nosourcedata, "||", "|null|");
                   StringTokenizer sParams = new StringTokenizer(nosourcedata, "|");
                   int datalength = sParams.countTokens();
                   Map datamap = new HashMap();
                   for (int i = 0; i < datalength; i++) {
                       String elem = sParams.nextToken();
                       if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''")) {
                           elem = "";
                       }
                       datamap.put(String.valueOf(i), elem);
                   }  
                   if(datamap.size()!=12){
                       throw new Exception("银行主机返回的文件格式不对，请检查！");
                   }
                   // Field 0 is the payment number. getchr_id maps it to the collection id, and
                   // isExists asks whether a bankcheck_return row already exists for it on this
                   // date.
                   String pay_no= datamap.get(String.valueOf("0")).toString();
                   String chr_id=getchr_id(pay_no);
                   if(isExists(pay_no,date))
                   {
                       // The bank's amount from field 1 goes into t_chargemoney with flag 1, and
                       // the collection and its details are marked checked with today's date. The
                       // flag-4 update must run last, because it compares chargemoney with the
                       // t_chargemoney just written; e.g. 100.00 against 90.00 turns the row to 4.
                       sql="update bankcheck_return set check_flag=1,t_chargemoney='"+escapeSql(datamap.get(String.valueOf("1")).toString())+"' where collect_id='"+escapeSql(chr_id)+"'and bank_code='"+escapeSql(bank_code)+"'";
                       dao.executeBySql(sql);
                       sql="update untax_collection set check_flag=1 ,is_get=1 , checkdate='"+DateTimeUtils.getNowStrDate()+"' where chr_id='"+escapeSql(chr_id)+"'";
                       dao.executeBySql(sql);
                       sql=" update untax_collectiondetail set check_flag=1 where main_id='"+escapeSql(chr_id)+"' ";
                       dao.executeBySql(sql);
                       sql="update bankcheck_return set check_flag=4 where chargemoney<>t_chargemoney and collect_id='"+escapeSql(chr_id)+"'and bank_code='"+escapeSql(bank_code)+"'";
                       dao.executeBySql(sql);
                   }
                   else
                   {sql="insert into bankcheck_return\n"+  
                 "  (collect_id,   checkdate,bank_code,chargemoney,\n"+
                 "  t_chargemoney,check_flag,rg_code,\n"+
                 "  bill_no, billtype_code)\n"+
                 "  select chr_id, '"+escapeSql(date)+"','"+escapeSql(bank_code)+
                 "', summoney, 0, 2,rg_code, bill_no, chr_code from vw_bankcheck_collection where chr_id='"+escapeSql(chr_id)+"'";
                       dao.executeBySql(sql);
                   }
                }
                // After the loop, rows for this date and bank still at flag 0 were updated by no
                // line of the file and become 3; flags 1, 2 and 4 set above are left as they are.
                sql="update bankcheck_return set check_flag=3 where check_flag=0 and checkdate='"+escapeSql(date)+"'and bank_code='"+escapeSql(bank_code)+"'";
                dao.executeBySql(sql);
           } catch (IOException e) {
               e.printStackTrace();
               throw e;
           } finally {
               if ( is != null ) {
                   try {
                       is.close();
                   } catch (IOException e) {
                   }
               }
           }
    }
    
    /**
     * Returns true when at least one bankcheck_return row for the date belongs to a collection
     * with a matching pay_no. The join goes through vw_bankcheck_collection because the return
     * table is keyed by collect_id.
     */
    public boolean isExists(String pay_no,String date) throws Exception{
        String str_Sql="";
        try {
            str_Sql = "select cd.collect_id \n"+
                      "  from bankcheck_return cd,vw_bankcheck_collection c \n"+
                      "  where  c.pay_no='"+escapeSql(pay_no)+"'\n" +
                      "   and cd.collect_id=c.chr_id and cd.checkdate='"+escapeSql(date)+"'" ;
            List isexist = dao.findBySql(str_Sql);
            if (isexist.size() <= 0)
                return false;
            else
                return true;
           
        } catch (Exception e) {
            e.printStackTrace();
            
            throw e;
        }
 
    }
    /**
     * Returns the first chr_id in vw_bankcheck_collection for pay_no, or an empty string when none
     * exists.
     */
    public String getchr_id(String pay_no)throws Exception{
        String str_Sql="";
        try {
            str_Sql = "select cd.chr_id \n"+
                      "  from vw_bankcheck_collection cd \n"+
                      "  where  cd.pay_no='"+escapeSql(pay_no)+"'";
                      
            List pm_id = dao.findBySql(str_Sql);
            if (pm_id.size() == 0)
                return "";
            else
                return  ((XMLData)pm_id.get(0)).get("chr_id").toString();
           
        } catch (Exception e) {
            e.printStackTrace();
              System.out.println("sSql : " + str_Sql);
            throw e;
        }
 
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
     * becomes it''s; null is returned as null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
