package com.milatec.untax.util.ibs;

import com.milatec.pf.rule.FVoucherDTO;

import java.util.List;

/**
 * IBS 向 GL 模块传输凭证数据的接口定义
 *
 */
public interface IBS_DataToGlInterface {

    /**
     * 将非税系统的数据传递到GL系统生成凭证
     *
     * @param voucherList 用于接收FVoucher的list
     *
     * @return
     */
    public FVoucherDTO untaxDataToGl(List voucherList) throws Exception;

}
