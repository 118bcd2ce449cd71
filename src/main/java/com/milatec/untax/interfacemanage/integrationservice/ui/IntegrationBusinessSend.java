/*
 * Sends data to a SOAP service when a UI action fires. It reads an XML string from a
 * Spring-managed background bean, wraps it in a map and passes it to an Axis dynamic call of the
 * remote "invoke" operation. It then prints the reply, and shows any failure in a message box.
 */
package com.milatec.untax.interfacemanage.integrationservice.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.backgroundutil.ibs.IBS_BackgroundUtil;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.springframework.beans.factory.BeanFactory;

public class IntegrationBusinessSend extends CommonAction {

    private static final long serialVersionUID = 1L;

    private String DoMethod;

    /**
     * The bean lookup and the remote call both run inside this method on every action, so nothing
     * is cached between clicks.
     */
    public void actionPerformed(ActionEvent e) {

        try {

            // The bean factory is loaded from the named classpath XML on each call, and the bean
            // id must match the one defined there.
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/backgroundutil/conf/BackgroundUtil_Conf.xml");
            IBS_BackgroundUtil UniformManageBean = (IBS_BackgroundUtil) factory.getBean("UnTax.BackgroundUtil_Service");

            // The endpoint is fixed to the loopback address on port 9090; Axis receives it as the
            // target address of the call.
            String endpoint = "http://127.0.0.1:9090/systemframe/services/nontaxintegration?wsdl";
            String sendStr3 = "";
            String ret = "";
            
            try {

                Service service = new Service();

                // A fresh Call is built for each action, so the target, operation name and
                // credentials set below apply only to this request.
                Call call = (Call) service.createCall();

                call.setTargetEndpointAddress(new URL(endpoint));
                // The operation name must match the operation exposed by the remote service, or
                // the invoke below fails with an exception.
                call.setOperationName("invoke"); //设置要调用哪个方法

                // Basic credentials are attached to this Call only and are sent with the single
                // invoke below.
                call.setUsername("notax");
                call.setPassword("PASSWORD_PLACEHOLDER");

                // 系统报数据定义传递
                sendStr3 = UniformManageBean.getItem();

                System.out.println(sendStr3);

                // The payload is sent as a map with the XML text under the key "xml", so the
                // remote side must read that key.
                Map bank_map = new HashMap();

                bank_map.put("xml", sendStr3);

                // The map is the only argument. The reply is cast to String, so any other return
                // type throws ClassCastException, which the outer handler reports.
                ret = (String) call.invoke(new Object[] { bank_map });

                System.out.println(ret);

            } catch (Exception e1) {

                // Rethrowing sends every inner failure, including a bad URL or a failed invoke, to
                // the same outer handler and message box.
                throw e1;

            }
        } catch (Exception err) {

            // Every failure ends here and is printed and shown to the user; the caller of
            // actionPerformed never sees an error.
            System.out.println("财政统管:" + err.toString());
            new MessageBox("财政统管:" + err.toString(), 1, 1).show();
        }

    }

}
