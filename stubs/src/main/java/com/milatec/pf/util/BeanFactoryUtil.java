package com.milatec.pf.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.interceptor.TransactionInterceptor;

import com.milatec.pf.util.dao.springdao.Database;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

/**
 * Stand-in for the platform's bean registry: the Spring bean file at a classpath path, loaded
 * once per path. As the platform's server does, each call into a bean (the DAOs aside) is one
 * transaction, on the one session the DAOs of the call share (GeneralDAO.getSession): committed
 * when the outermost call returns, rolled back when it throws; nested calls join it. The beans are
 * proxied by their class, so a caller may cast one to it.
 */
public class BeanFactoryUtil {

	private static Map factories = new HashMap();

	private static TransactionInterceptor transaction;

	public static synchronized BeanFactory getBeanFactory(String path) {
		BeanFactory f = (BeanFactory) factories.get(path);
		if (f == null) {
			DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
			factory.addBeanPostProcessor(new BeanPostProcessor() {
				public Object postProcessBeforeInitialization(Object bean, String name) {
					return bean;
				}

				public Object postProcessAfterInitialization(Object bean, String name) {
					if (bean instanceof GeneralDAO)
						return bean;
					ProxyFactory proxy = new ProxyFactory(bean);
					proxy.setProxyTargetClass(true);
					proxy.addAdvice(transaction());
					return proxy.getProxy();
				}
			});
			new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new ClassPathResource(path));
			factories.put(path, factory);
			f = factory;
		}
		return f;
	}

	private static synchronized TransactionInterceptor transaction() {
		if (transaction == null) {
			Properties rules = new Properties();
			rules.setProperty("*", "PROPAGATION_REQUIRED,-Exception"); // a checked exception rolls back too
			HibernateTransactionManager manager = new HibernateTransactionManager(Database.get().getSessionFactory());
			manager.setGlobalRollbackOnParticipationFailure(false); // a failed nested call leaves it to its caller
			transaction = new TransactionInterceptor(manager, rules);
		}
		return transaction;
	}

	public static BeanFactory getSpringBeanFactory(String path) {
		return getBeanFactory(path);
	}
}
