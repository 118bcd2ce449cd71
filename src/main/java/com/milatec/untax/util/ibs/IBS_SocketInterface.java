package com.milatec.untax.util.ibs;

import com.milatec.pf.util.XMLData;

/**
 * IBS 与银行通讯模块的对接
 *
 */
public interface IBS_SocketInterface {
    /**
     * 检查收款账号是否存在，若检查失败抛出异常
     *
     * @param handpayAcccode
     * @throws Exception
     */
    public void checkAccount(String handpayAcccode) throws Exception;


    /**
     * 0：静态 ；1：动态
     *
     * @return
     */
    public String getsocketMode();
    //获取socketDebug
    public String getsocketDebug();

    /**
     * 请求银行划款信息
     *
     * @param unitcode
     * @return
     * @throws Exception
     */
    public String reqNoSourceList(String unitcode) throws Exception;

    /**
     * 回传银行划款信息
     *
     * @param unitcode
     * @return
     * @throws Exception
     */
    public String confNoSourceCollect(String unitcode) throws Exception;

    /**
     * 对账请求及对账
     *
     * @param unitCode
     * @param xmlData
     * @return
     * @throws Exception
     */
    public String endCollection(String unitCode,XMLData xmlData) throws Exception;

}
