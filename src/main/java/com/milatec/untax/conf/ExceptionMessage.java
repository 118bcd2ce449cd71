/*
 * Bean holding one configured exception entry, a code and its prompt text, set and read through
 * plain accessors with no checks.
 */
package com.milatec.untax.conf;

/**
 * <p>ExceptionMessage </p>
 * <p> 异常源中的一条异常信息：异常代码及对应的提示信息，在exceptionSource.xml中配置
 * <p/>
 */
public class ExceptionMessage {

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
