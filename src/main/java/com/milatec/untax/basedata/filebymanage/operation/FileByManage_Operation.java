/*
 * Obtains a Spring bean factory for the file-basis configuration XML when an instance is created.
 * Its two queries are forwarded to the UnTax.FileByManage_Service bean, and that bean's lists are
 * returned unchanged.
 */
package com.milatec.untax.basedata.filebymanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 文件依据的查询操作
 */
public class FileByManage_Operation {

	BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml");

	/**
	 * Field initializers run in declaration order, so factory is already set here; a missing bean
	 * definition makes construction fail.
	 */
	IBS_FileByManage fileByManageBean = (IBS_FileByManage) factory.getBean("UnTax.FileByManage_Service");

	public List findAllFlieproofs() throws Exception {
		return fileByManageBean.findAllFlieproofs();
	}

	public List finaFileproofbyID(String id) throws Exception {
		return fileByManageBean.finaFileproofbyID(id);
	}
}
