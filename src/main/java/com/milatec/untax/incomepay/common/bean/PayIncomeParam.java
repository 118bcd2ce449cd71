/*
 * Carries two settings for income payment, a control flag and the name of the payment voucher
 * registration table, each read and written through a getter and setter.
 */
package com.milatec.untax.incomepay.common.bean;

/**
 * 收入缴款参数
 * 
 */
public class PayIncomeParam
{
	/**
	 * 是否控制
	 */
	private boolean is_ctrl;
	
	/**
	 * 缴款凭证登记表的表名
	 */
	private String voucher_table_name;

	public boolean getIs_ctrl()
	{
		return is_ctrl;
	}
	public void setIs_ctrl(boolean ctrl)
	{
		is_ctrl = ctrl;
	}
	public String getVoucher_table_name()
	{
		return voucher_table_name;
	}
	public void setVoucher_table_name(String voucher_table_name)
	{
		this.voucher_table_name = voucher_table_name;
	}
	
}
