/*
 * Holds an array of exception messages and finds one by its code.
 */
package com.milatec.untax.incomepay.conf;

import com.milatec.untax.conf.ExceptionMessage;

/**
 * 例外信息对象。
 *  
 */
public class ExceptionSource
{
    /** 返回值。 */
    private ExceptionMessage[] exceptionMessage;

    public void setExceptionMessage(ExceptionMessage[] exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * 得到例外信息。
     * 
     * @return 返回的例外信息
     */
    public ExceptionMessage[] getExceptionMessage()
    {
        return exceptionMessage;
    }

    /**
     * 根据例外信息编号从例外信息集合中查找例外信息
     * @param code 例外信息编号
     * @return 与例外信息编号匹配的例外信息对象
     */
    public ExceptionMessage getExceptionMessage(String code)
    {
        // A linear scan that needs the array set and every code non-null. With duplicate codes the
        // first match wins, and an unknown code returns null.
        for(int i = 0; i < exceptionMessage.length; i++)
        {
            if(exceptionMessage[i].getCode().equals(code))
                return exceptionMessage[i];
        }
        return null;
    }
}
