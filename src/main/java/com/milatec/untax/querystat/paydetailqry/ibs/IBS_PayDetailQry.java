package com.milatec.untax.querystat.paydetailqry.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service behind the payment detail dialog, fetched as UnTax.PayDetailQry_Service.
 */
public interface IBS_PayDetailQry
{
   /**
    * 功能: 根据查询条件得到对应的单据
    * @param conditionDB 查询条件
    */
   List getCollectionList(XMLData conditionDB)
      throws Exception;
   
   /**
    * 根据主单主键得到明细
    * @param main_id 主单主键
    */
   List getDetailList(String main_id) throws Exception;
   
   /**
    * 求单据长度
    */
   public List getBillLength() throws Exception;
}
