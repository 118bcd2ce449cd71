/*
 * Shows errors to the user in a MessageBox over the main frame. Before showing it, it translates
 * an exception's message through an ExceptionSource bean loaded once from a Spring XML file on the
 * classpath. The BaseException variants show the configured text when one matches, put the full
 * stack trace in the help area and log the raw message.
 */
package com.milatec.untax.common.exception;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.conf.ExceptionMessage;
import com.milatec.untax.conf.ExceptionSource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class ExceptionHandler {
  private static ExceptionSource exceptionSource;

  private static XmlBeanFactory factory;
  static {
    factory = new XmlBeanFactory(new ClassPathResource("com/milatec/untax/conf/exceptionSource.xml"));
    exceptionSource = (ExceptionSource)factory.getBean("exceptionSource");
  }

  public static void showErrorDialog(BaseException e){
       showErrorDialog("", e);
  }

  public static void showErrorDialog(String m,BaseException e){
    String help = getHelpMessage(e);

    // The exception's message is the lookup key; with no match, the raw message is shown after the
    // prefix.
    ExceptionMessage message = exceptionSource.getExceptionMessage(e.getMessage());
    String msg = "";
    if(message==null){
      msg = m + e.getMessage();
    }else{
      msg = m + message.getMessage();
    }

    MessageBox messageBox = new MessageBox(Global.mainFrame,msg,help,1,1);
    messageBox.setVisible(true);

    LogClient.error(m + e.getMessage());

  }

  public static void showErrorDialog(String message)
  {
      // With no exception at hand, the same text fills both the message and the help area.
      MessageBox messageBox = new MessageBox(Global.mainFrame, message, message, 1, 1);
      messageBox.setVisible(true);
  }

    private static String getHelpMessage(BaseException e){
    StringBuffer help = new StringBuffer("");

    help.append(ExceptionUtils.getStackTrace(e));

    return help.toString();
  }

}
