/*
 * Defines the exception the income-payment module raises for its own failures; each constructor
 * passes its message and/or cause straight on to BaseException.
 */
package com.milatec.untax.incomepay.exception;

import com.milatec.untax.common.exception.BaseException;

/**
 * <p>Description: 用于体现和PayIncomeException有关的异常
 * </p>
 *
 */
public class PayIncomeException extends BaseException {

    private static final long serialVersionUID = 6109963426562703897L;

    public PayIncomeException() {
        super();
    }
    public PayIncomeException(String message) {
        super(message);
    }

    public PayIncomeException(String message, Throwable cause) {
        super(message, cause);
    }

    public PayIncomeException(Throwable cause) {
        super(cause);
    }

}
