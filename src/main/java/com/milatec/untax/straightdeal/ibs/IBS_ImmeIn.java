package com.milatec.untax.straightdeal.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 直接解缴的接口类
 */
public interface IBS_ImmeIn {

    // 取单主表记录
    List getCollectionList(XMLData xmlCP) throws Exception;

    // 取单从表记录
    List getDetailList(String cIsdr_no) throws Exception;

    // 保存数据库
    String SaveDb(XMLData xmlSave, List DetailList) throws Exception;

    // 设置标志
    void setCollectionFlag(XMLData xmlCP) throws Exception;

    // 取任务信息
    XMLData getTask(XMLData xmlData) throws Exception;

    // 打印缴款书
    void PrintCollect(XMLData xmlIsdrno) throws Exception;

    // 判断是删除还是恢复删除
    boolean isEraseSend(XMLData xmlCP) throws Exception;

    // 设置为删除状态
    void EraseList(XMLData xmlIsdrno) throws Exception;

    // 恢复删除状态
    void CancelEraseList(XMLData xmlIsdrno) throws Exception;

    // 设置为退票状态
    void ReturnList(XMLData xmlData) throws Exception;

    // 恢复退票状态
    void CancelReturnList(XMLData xmlData) throws Exception;

    // 函数名称: ContinuePrintCollect
    // 功能说明: 连续打印缴款书
    // 参数说明: lstContinuBillNo,lstBillNo 为票据号码组, xmlData 为XMLDATA
    // 返回值 : void
    // 异常: Exception
    void ContinuePrintCollect(List lstContinuBillNo, List lstBillNo,
            XMLData xmlData) throws Exception;

    // 结转
    void CloseBillno(List lstContinuBillNo, List lstBillNo,
            XMLData xmlData) throws Exception;
}
