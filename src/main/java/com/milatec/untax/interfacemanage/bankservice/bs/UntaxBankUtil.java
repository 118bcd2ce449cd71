package com.milatec.untax.interfacemanage.bankservice.bs;

/**
 * @说明:用于银行接口的底层XML拼串函数，与吉林银行接口共用同一实现
 */
public class UntaxBankUtil extends com.milatec.untax.interfacemanage.jlbankservice.bs.UntaxBankUtil {
}
