package com.milatec.pf.gl.dto;

import com.milatec.pf.util.DTO;

/**
 * Stand-in for the platform's GL control record: the balance of one element combination
 * (ccid, element values, avi_money, use_money, minus_money), as the voucher service sums it.
 */
public class FCtrlRecordDTO extends DTO {
}
