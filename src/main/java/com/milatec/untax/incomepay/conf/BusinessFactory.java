/*
 * Looks up service objects by bean name from a Spring BeanFactory loaded from
 * untaxIncome-conf.xml, and each getter casts the bean to its interface.
 */
package com.milatec.untax.incomepay.conf;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.common.conf.IPayConfigure;
import com.milatec.untax.common.ibs.IBaseBusiness;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import org.springframework.beans.factory.BeanFactory;

public class BusinessFactory
{
	/**
	 * Static, so the configuration loads once, when the class is first used, and every caller
	 * shares it; an exception here fails class initialisation.
	 */
	private static BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/incomepay/conf/untaxIncome-conf.xml");
	
	/**
	 * 初始化收入缴款数据业务类
	 * @return
	 */
	public static IPayIncomeBusiness getPayIncomeBusiness()
	{
		return (IPayIncomeBusiness) getServerBean("UnTax.IncomePay_Service");
	}
	
	/**
	 * 初始化缴款公共业务操作业务类
	 * @return
	 */
	public static IPayConfigure getPayConfigure()
	{
		return (IPayConfigure) getServerBean("pay.payConfigure");
	}
	
	/**
	 * 初始化公共业务操作类
	 * @return
	 */
	public static IBaseBusiness getBaseBusiness()
	{
		return (IBaseBusiness) getServerBean("common.bs.baseBusiness");
	}

	
	private static Object getServerBean(String name)
	{
		// Spring's getBean throws for an undefined name; a bean of the wrong type fails at the
		// caller's cast.
		return factory.getBean(name);
	}
}
