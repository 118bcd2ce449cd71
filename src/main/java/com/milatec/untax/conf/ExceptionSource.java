/*
 * Holds the configured exception messages as an array and finds one of them by its code.
 */
package com.milatec.untax.conf;

/**
 * <p>ExceptionSource </p>
 * <p> 定义表达异常源的类
 * <p/>
 */
public class ExceptionSource{

    private ExceptionMessage[] exceptionMessage;

    public void setExceptionMessage(ExceptionMessage[] exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public ExceptionMessage[] getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * Scans the array in order and returns the first entry whose code equals the given code, or
     * null if none matches; if the array was never set, this throws a NullPointerException.
     */
    public ExceptionMessage getExceptionMessage(String code) {
        for (int i = 0; i < exceptionMessage.length; i++) {
            if (exceptionMessage[i].getCode().equals(code)) {
                return exceptionMessage[i];
            }
        }
        return null;
    }
}
