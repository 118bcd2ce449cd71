/*
 * Service contract for the file-by-management query: a paged list filtered by conditions, and an
 * unfiltered file data list.
 */
package com.milatec.untax.querystat.filebymanageqry.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_FileByManageQry
{
   /**
    * 功能: 根据查询条件分页得到对应单据
    * @param conditionDB 查询条件
    */
   public List getFileByManageQryList(XMLData conditionDB) 
      throws Exception;
   
   /**
    * 返回文件列表数据
    */
   public List getFileDataList() throws Exception;
}
