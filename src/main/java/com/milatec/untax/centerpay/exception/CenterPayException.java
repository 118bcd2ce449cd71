package com.milatec.untax.centerpay.exception;

import com.milatec.untax.common.exception.BaseException;

/**
 * 征收结算办异常类
 * 
 */
public class CenterPayException extends BaseException
{

    /**
     * 默认构造函数
     */
    public CenterPayException()
    {
        super();
    }

    /**
     * 构造函数
     * @param msg 错误消息
     */
    public CenterPayException(String msg)
    {
        super(msg);
    }

    /**
     * 构造函数
     * @param msg 错误消息
     * @param cause 异常原因
     */
    public CenterPayException(String msg, Throwable cause)
    {
        // Passes message and cause to BaseException, so a caller wrapping a lower-level failure
        // keeps both together.
        super(msg, cause);
    }

    /**
     * 构造函数
     * @param cause 异常原因
     */
    public CenterPayException(Throwable cause)
    {
        super(cause);
    }
}
