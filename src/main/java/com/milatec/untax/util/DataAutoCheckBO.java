/*
 * Runs an automatic verification pass over paid collection records. QryAutoCheckCollection loads
 * up to 100 eligible rows for the current year and passes each one to a BS_CheckDivide_BO with
 * fixed options. When getInEarn_ChooseOut returns "1", it posts the returned rows to the general
 * ledger through DataToGlInterface. Call setBankInterface after setDao and before
 * QryAutoCheckCollection: it builds the check object the loop uses and reads the year through the
 * DAO.
 */
package com.milatec.untax.util;

import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;

import java.util.HashMap;
import java.util.List;

public class DataAutoCheckBO {
	 private GeneralDAO dao;
	 private IVoucherService voucher;  
	 private IBillTypeServices billTypeService;
	 private BS_CheckDivide_BO bs_AutoCheckInterface;
	 
	 public void setDao(GeneralDAO dao) {
	        this.dao = dao;
	    }

	    public GeneralDAO getDao() {
	        return this.dao;
	    }
	    
	    public void setVoucher(IVoucherService voucher) {
	        this.voucher = voucher;
	    }

	    public void setBillTypeService(IBillTypeServices billTypeService) {
	        this.billTypeService = billTypeService;
	    }

	    /**
	     * Builds a fresh check object on each call, bound to the current DAO and to the year from
	     * getCurrYear; until this runs, bs_AutoCheckInterface is null.
	     */
	    public void setBankInterface(){
	        bs_AutoCheckInterface = new BS_CheckDivide_BO();
	        bs_AutoCheckInterface.setDao(dao);
	        bs_AutoCheckInterface.setStr_Year(getCurrYear());
	    }
	    
	    public void QryAutoCheckCollection() throws Exception {
	        try {
	             
	            // Selects rows of the configured year that are paid, not deleted, not erased, with
	            // check_flag 1 and checkearne 0, and whose receiver is in the account view; rownum
	            // caps one call at 100 rows.
	            String str_Sql = " select c.chr_id," +
	                             "        c.set_year," +
	                             "        c.rg_code," +
	                             "        c.billtype_id," +
	                             "        c.bill_no," +
	                             "        c.consign_en_id "+
	                             "   from untax_collection c,vw_untax_receiveraccount k "+
	                             "   where c.receiverid=k.chr_id and c.set_year="+getCurrYear()+" "+                            
	                             "   \t and c.payflag=1 and c.is_deleted=0 and c.ERASEFLAG=0 " +
	                             "  \t\t and c.check_flag=1 and c.checkearne=0  "+
	                             "and rownum <= 100";

        List lstDb = dao.findBySql(str_Sql);
        if (lstDb != null && lstDb.size() > 0) {

            DataToGlInterface bo_DataToGl=new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(voucher);
            bo_DataToGl.setBillTypeService(billTypeService);
            String sInEarn = getInEarn_ChooseOut();
            for (int i = 0; i < lstDb.size(); i++) {
            	XMLData data = (XMLData) lstDb.get(i);

                // Every row gets the same flag values, and the check object's options are reset
                // before each checkEarne, so all rows are checked with identical settings.
                data.put("flag", "0");
                data.put("type", "");
                data.put("state","0");
                data.put("isend","1");
                bs_AutoCheckInterface.setCheckDiv("0");
                bs_AutoCheckInterface.setCheckMod("0");
                bs_AutoCheckInterface.setIsCase("0");
                bs_AutoCheckInterface.setRemark("核收");
               List listout= bs_AutoCheckInterface.checkEarne(data);
               
               // Ledger posting happens only when checkEarne returned rows and the parameter
               // equals "1"; otherwise the check result is not used further.
               if (listout != null && listout.size() > 0) {
            	   if(sInEarn.equals("1"))
            		   bo_DataToGl.untaxDataToGl(listout); 
               }              
            }
        }
	        }
	        catch (Exception e) {
	            System.out.println(e.toString());
	            throw e;
	        }
	    }
	    
	    public String getCurrYear() {

	        // Starts from the first four characters of the current date string. It takes the
	        // untax_curryear parameter instead only when that parses to a number above 2007. A
	        // missing row, a non-numeric value or any query error keeps the default.
	        String sCurrYear = DateTimeUtils.getNowStrDate().substring(0, 4);
	        try {
	            String sql = " select chr_value from sys_userpara where chr_code='untax_curryear'";
	            List lstDb = (List) dao.findBySql(sql);
	            if (lstDb != null && lstDb.size() > 0) {
	                HashMap mapDb = (HashMap) lstDb.get(0);
	                String sValue = (String) mapDb.get("chr_value");
	                if (Integer.valueOf(sValue).intValue() > 2007) {
	                    sCurrYear = sValue;
	                }
	            }

	        } catch (Exception e) {
	            ;
	        }
	        return sCurrYear;
	    }
	    
	    public String getInEarn_ChooseOut() throws Exception {
	        //是否入库核准选择出纳
	    	String inearn_chooseout = "";
	        
	         // A missing untax_inearnchooseout parameter counts as "0", which turns off ledger
	         // posting in QryAutoCheckCollection.
	         inearn_chooseout = (String)SessionUtil.getParaMap().get("untax_inearnchooseout");
	        if (inearn_chooseout == null)
	            inearn_chooseout = "0";
	        return inearn_chooseout;
	    }	    

	

}
