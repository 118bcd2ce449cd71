package com.milatec.untax.util.ibs;

import java.util.List;

/**
 * 接口定义：与票据管理相关的接口
 *
 */
public interface IBS_BillInterface {
    /**
     * 新增票据信息
     *
     * @param inputBillList
     * @return
     */
    public boolean addNewBillData(List inputBillList) throws Exception;

    /**
     * 设置票据信息
     *
     * @param inputBillList
     * @return
     */
    public boolean setBillDataState(List inputBillList, String state) throws Exception;

    /**
     * 查询可使用的票据号
     *
     * @param unitCode
     * @param inputBillType
     * @param inputStartNo
     * @param inputBillNo
     * @param isLoop
     * @return
     */
    public List getCanUseBillNumbers(String unitCode, String inputBillType,
                                      String inputStartNo, int inputBillNo, boolean isLoop);

    /**
     * 获取可以使用的XX区间的票据号
     *
     * @param unitCode
     * @param inputBillType
     * @param inputStartNo
     * @param inputBillNo
     * @param areCode
     * @param isLoop
     * @return
     */
    public  List getCanUseBillnos(String unitCode, String inputBillType,String inputStartNo, int inputBillNo,String areCode, boolean isLoop);

    /**
     * 查询可以使用的票据号
     *
     * @param unitCode 单位编码
     * @param inputBillType  票据类型
     * @param inputCurrentNo  当前号
     * @param inputNumber   所需要票据号数量
     * @return
     */
    public List getCurBillNumbers(String unitCode, String inputBillType, String inputCurrentNo,int inputNumber) throws Exception;

    /**
     * 按照可用的票据号的数量进行票据号关闭
     *
     * @param unitCode
     * @param outUseList
     * @param areaCode
     * @return
     */
    public boolean ColseBillNumbersByNums(String unitCode, List outUseList,String areaCode)throws Exception;

    /**
     * 按照区间的起止进行进行票据号关闭
     *
     * @param unitCode        单位编码
     * @param inputBillType   票据类型
     * @param inputCurrentNo  当前票据
     * @param outUseStartNo   预关闭票据的起始号
     * @param outUseEndNo     预关闭票据的结束号
     * @param areaCode        区域编码（区域,单位。。。）
     * @return
     */
    public boolean ColseBillNumbersBySection(String unitCode, String inputBillType, String inputCurrentNo, String outUseStartNo, String outUseEndNo, String areaCode)throws Exception;
    /**
     * 取消票据号关闭
     *
     * @param unitCode        单位编码
     * @param inputBillType   票据类型
     * @param inputCurrentNo  当前票据
     * @param areaCode        区域编码（区域,单位。。。）
     * @return
     */
    public boolean CancelColseBillNumbersBySection(String unitCode, String inputBillType, String inputCurrentNo,String areaCode)throws Exception;

    /**
     * 判断单据号是否使用过
     *
     * @param unitCode
     * @param inputBillType
     * @param inputCurrentNo
     * @param outUseBillNo
     * @return
     */
    public boolean judgeBillNumberIsUsed(String unitCode, String inputBillType,String inputCurrentNo, String outUseBillNo)throws Exception;

    /**
     * 判断票据的状态
     *
     * @param unitCode
     * @param billNumber
     * @param inputBillType
     * @param inputCurrentNo
     * @param billState
     * @param billAreaCode
     * @param manageUnitCode
     * @return
     */
    public boolean judgeBillNumberState(String unitCode, String billNumber, String inputBillType, String inputCurrentNo, String billState, String billAreaCode, String manageUnitCode) throws Exception;

    /**
     * 调整票据的所属单位
     *
     * @param unitCode
     * @param inputBillNumber
     * @param inputBillType
     * @param inputStartNo
     * @param inputBillNo
     * @param inputManageUnitCode
     */
    public void joinBillArea(String unitCode, List inputBillNumber, String inputBillType, String inputStartNo, String inputBillNo, String inputManageUnitCode)throws Exception;

    /**
     * 票据状态退回（将票据状态由“正在开票”退回到“准备开票”）
     *
     * @param inputBillList
     * @param operateState
     * @return
     */
    public boolean cancelBillDataState(List inputBillList, String operateState) throws Exception;

    /**
     * 按照区间的起止进行进行票据号关闭
     *
     * @param unitCode        单位编码
     * @param inputBillType   票据类型
     * @param inputCurrentNo  当前票据
     * @param outUseStartNo   预关闭票据的起始号
     * @param outUseEndNo     预关闭票据的结束号
     * @param areaCode        区域编码（区域,单位。。。）
     * @return
     */
    public boolean ColseBillNumbersBySectionAndAREA(String unitCode, String inputBillType, String inputCurrentNo, String outUseStartNo, String outUseEndNo, String areaCode)throws Exception;

    /**
     * 按照区间的起止进行进行票据号取消关闭
     *
     * @param unitCode        单位编码
     * @param inputBillType   票据类型
     * @param inputCurrentNo  当前票据
     * @param outUseStartNo   预关闭票据的起始号
     * @param outUseEndNo     预关闭票据的结束号
     * @param areaCode        区域编码（区域,单位。。。）
     * @return
     */
    public boolean CancelColseBillNumbersBySectionAndAREA(String unitCode, String inputBillType, String inputCurrentNo, String outUseStartNo, String outUseEndNo, String areaCode)throws Exception;

    /**
     * 获取对应单位的最近核销票据时间
     *
     * @param unitCode
     * @return
     */
    public String getLastVerTime(String unitCode);

    /**
     * 作废票据退回，将作废票据退回重开
     *
     * @param inputBillList
     * @param operateState
     * @return
     */
    public boolean cancelBillToEnData(List inputBillList, String operateState) throws Exception;
}
