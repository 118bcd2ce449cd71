package com.milatec.pf.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * Stand-in for the platform's bean registry: the Spring bean file at a classpath path, loaded
 * once per path.
 */
public class BeanFactoryUtil {

	private static Map factories = new HashMap();

	public static synchronized BeanFactory getBeanFactory(String path) {
		BeanFactory f = (BeanFactory) factories.get(path);
		if (f == null) {
			DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
			new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new ClassPathResource(path));
			factories.put(path, factory);
			f = factory;
		}
		return f;
	}

	public static BeanFactory getSpringBeanFactory(String path) {
		return getBeanFactory(path);
	}
}
