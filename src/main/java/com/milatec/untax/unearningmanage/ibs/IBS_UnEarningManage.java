package com.milatec.untax.unearningmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 未实现融资收益管理服务接口
 */
public interface IBS_UnEarningManage {
    /**
     * 查询未实现融资收益
     */
    List findDataByName(XMLData param) throws Exception;
    /**
     * 查询未实现融资收益
     */
    List findDataListByName(String gs_code) throws Exception;
    /**
     * 新建未实现融资收益
     */
    void Add(XMLData data,List oldList) throws Exception;
    /**
     * 修改未实现融资收益
     */
    void Mod(XMLData data,List oldList) throws Exception;
    /**
     * 删除未实现融资收益
     */
    boolean Del(XMLData data) throws Exception;
    /**
     * 查找需更新的数据
     */
    List findUpdateDataList(String cusFlag) throws Exception;
    //生成凭证部分
    XMLData getTask(String taskPoint) throws Exception;
    /**
     * 查找计提的总金额
     */
    List findSumMoney(String jt_date_id) throws Exception;
    //计提部分
     public List findRgCode() throws Exception ;
     /**
      * 计提
      */
    public void Audited(XMLData unEarningInfo,List upDateData) throws Exception;

    /**
     * 计提计数
     */
    public List BoCountMoney(XMLData queryKey) throws Exception;


    /**
     * 冲回
     */
    public void Back(XMLData unEarningInfo) throws Exception;

    /**
     * 取消计提
     */
    public void unAudited(XMLData unEarningInfo,List upDateData) throws Exception;
    
    /**
     * 获取当前登录用户
     */
    public String getUserID() throws Exception;
}
