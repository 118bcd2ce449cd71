/*
 * Hands out business-layer services by looking up named beans in one Spring bean factory, which is
 * loaded from "pay-local.xml" once, when the class is first used. Each getter casts the bean it
 * finds to the interface it returns.
 */
package com.milatec.untax.conf;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.centerpay.ibs.IPayNormalBusiness;
import com.milatec.untax.common.ibs.IBaseBusiness;

import org.springframework.beans.factory.BeanFactory;

public class BusinessFactory {
    private static BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("pay-local.xml");

    public static IPayNormalBusiness getPayNormalBusiness(){
        return (IPayNormalBusiness)getServerBean("pay.centerpay.payNormalBusiness");
    }

    public static IBaseBusiness getBaseBusiness(){
        return (IBaseBusiness)getServerBean("common.bs.baseBusiness");
    }

    private static Object getServerBean(String key) {
        return factory.getBean(key);
    }
}
