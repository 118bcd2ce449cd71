/*
 * Holds nothing beyond a public no-argument constructor.
 */
package com.milatec.untax.util;

/**
 *
 * <p>Title: 发票公共部分</p>
 *
 */
public class BillCurrencyInterface {


    public BillCurrencyInterface() {
    }

}
