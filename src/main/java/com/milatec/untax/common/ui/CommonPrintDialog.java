/*
 * Builds a modal print-choice dialog for a list of bill rows. A bill type code, taken from the
 * current user or from the first row, selects report configurations from the bill type service.
 * Each configuration whose conditions fit the first row gets a titled panel with preview and
 * direct-print buttons. Both buttons share a parameter map built from the configuration's
 * arguments plus the first row's bill_no, and they hand it to ReportCore. The confirm and cancel
 * buttons set result to 1 or 0 and close the dialog; callers read it through getResult once the
 * modal dialog returns.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.SwingResourceManager;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.controlproperty.bean.ReportFormBean;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.BeanFactory;

/**
 * 通用打印对话框
 */
public class CommonPrintDialog extends FDialog {
    private static final long serialVersionUID = -604067177585213153L;
    private JPanel outerPanel; // 用来容纳选择panel
    private JPanel printPanel;
    private FLabel infoLabel;
    private FButton sure;
    private FButton cancel;
    private JButton previewButton;
    private JButton printButton;
    private JPanel infoPanel;
    private JPanel closePanel;
    /**
     * Read by callers through getResult. The confirm button sets 1 and cancel sets 0. When no
     * report is configured, it holds whatever the confirmation box returned.
     */
    private int result; // 0:打印失败、1：打印成功
    private IBillTypeServices billTypeService;
    /**
     * Taken from the panel's title argument in the constructor before init runs, so that init can
     * label the confirm button with it.
     */
    private String buttonTitle = null;

    /**
     * Shows itself modally at the end, so the constructor does not return until the dialog is
     * closed. The first row of dataList is read whenever a bill type code is missing or a report
     * panel is built, so the list must not be empty then.
     */
    public CommonPrintDialog(JFrame parent, DisplayPanel nPanel, List dataList, boolean needMessage) {
        super(parent);
        // The field starts null on every new dialog, so each construction looks the service up
        // from the bill type bean definition file.
        if (null == billTypeService) {
            BeanFactory ctx = BeanFactoryUtil.getBeanFactory("com/milatec/pf/gl/interfaces/billtype.xml");
            billTypeService = (IBillTypeServices) ctx.getBean("sys.billTypeService");
        }

        CurrentUser user = nPanel.getUser();
        // 获取打印按钮的名称
        buttonTitle = nPanel.getArg("title");
        String code = user.getBusbilltype_code();

        // The code falls back in order: business bill type code, then plain bill type code, then
        // the billtype_code property of the first row. An empty string counts as missing.
        if (code == null || code.equals("")) {
            code = user.getBilltype_code();
        }

        if (code == null || code.equals("")) {
            code = getProperty(dataList.get(0), "billtype_code");
        }
        List configList = billTypeService.getPrintModeDataByBilltypeCode(code);
        int height;
        height = 210;

        // Size is set before init because init centres the dialog from the current width and
        // height. With 450 by 210 it lands at ((screen width - 450) / 2, (screen height - 210) /
        // 2).
        this.setSize(450, height);
        init();
        // With no configuration, the warning is followed by a direct confirmation box whose answer
        // becomes result, and the dialog itself is never shown.
        if (configList.size() <= 0) {
            PlatformTools.showWarningDialog("报表没有配置！");
            MessageBox infoBox = new MessageBox("是否打印成功？", 2, 3);
            infoBox.setVisible(true);
            result = infoBox.getResult();
            return;
        }
        // One row with any number of columns, so the report panels added below sit side by side.
        outerPanel.setLayout(new GridLayout(1, 0));
        // 初始化
        ReportFormBean[] bean = new ReportFormBean[configList.size()];
        for (int i = 0; i < configList.size(); i++) {
            XMLData data = (XMLData) configList.get(i);
            bean[i] = new ReportFormBean();
            bean[i].setData(data);
            // 没有打印条件
            if (bean[i].getPara_list() == null || "".equals(bean[i].getPara_list().trim())) {
                Map map = getReportMap(bean[i], dataList);
                JPanel panel = getPrintChoicePanel(bean[i], map, needMessage);
                outerPanel.add(panel);
            } else {
                ReportFormBean needBean = getNeedBean(bean[i], dataList);
                if (needBean == null && i + 1 != configList.size())
                    continue;
                if (needBean != null) {
                    Map map = getReportMap(needBean, dataList);
                    JPanel panel = getPrintChoicePanel(needBean, map, needMessage);
                    outerPanel.add(panel);
                }
            }
        }
        this.setVisible(true);
    }

    public void init() {
        this.setTitle("报表打印");
        infoLabel = new FLabel();
        infoPanel = new JPanel();
        infoPanel.add(infoLabel);
        closePanel = new JPanel();
        sure = new FButton();
        // An empty title counts as missing and falls back to the default label.
        if (buttonTitle != null && !buttonTitle.equals(""))
            sure.setTitle(buttonTitle);
        else
            sure.setTitle("打印成功");
        sure.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Result is set before dispose, so callers reading getResult after the modal
                // dialog returns see 1.
                result = 1;
                dispose();
                if (getResult() == 1) {
                    PlatformTools.showSuccessDialog("打印成功！");
                } else {
                    PlatformTools.showFailDialog("打印失败！");
                }
            }
        });
        cancel = new FButton();
        cancel.setTitle("取  消");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = 0;
                dispose();
            }
        });
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.CENTER);
        closePanel.setLayout(fl);
        closePanel.add(sure);
        closePanel.add(cancel);
        outerPanel = new JPanel();
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(infoPanel, BorderLayout.NORTH);
        this.getContentPane().add(outerPanel, BorderLayout.CENTER);
        this.getContentPane().add(closePanel, BorderLayout.SOUTH);
        Dimension dim = this.getToolkit().getScreenSize();
        this.setLocation((dim.width - this.getWidth()) / 2, (dim.height - this.getHeight()) / 2);
        // Modal, so setVisible in the constructor blocks until confirm or cancel disposes the
        // dialog.
        this.setModal(true);
        infoLabel.setFontSize(13);
        infoLabel.setText(" 请 选 择 操 作 ");
        infoPanel.setPreferredSize(new Dimension(150, 32));
    }

    /**
     * Asks the user through a separate confirmation box. An answer of 1 sets the field to 1 and
     * returns it; any other answer returns 0 without touching the field.
     */
    public int getPrintResult() {
        MessageBox infoBox = new MessageBox("是否打印成功?", 2, 3);
        infoBox.setVisible(true);
        if (infoBox.getResult() == 1) {
            result = 1;
        } else {
            return 0;
        }
        return result;
    }

    private Map getReportMap(ReportFormBean bean, List list) {
        String arg = bean.getArg_list();
        // Example: arg_list "type@A|kind@B" gives {type=A, kind=B}. Then bill_no is added,
        // replacing any argument of the same name.
        Map map = this.getReportFormPara(arg);
        // The report's parameters: the parsed arguments and bill_no from the first row, so that
        // element must be a Map or the cast fails.
        map.put("bill_no", ((Map) list.get(0)).get("bill_no"));
        return map;
    }

    /**
     * 打印条件全部与第一条数据相符时返回该报表配置，否则返回null
     */
    private ReportFormBean getNeedBean(ReportFormBean bean, List list) {
        // Starts true, so a configuration whose condition string yields no pairs is accepted.
        boolean isRight = true;
        String str = bean.getPara_list();
        Map map = getReportFormPara(str);

        if (map != null && map.size() > 0) {
            Set set = map.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) map.get(key);
                String proterty = getProperty(list.get(0), key);
                // A missing or unreadable property gives null, which never equals a condition
                // value, so the configuration is rejected. Example: condition "kind@B" against a
                // first row whose kind is C returns null.
                if (!value.equals(proterty)) {
                    isRight = false;
                }
            }
        }
        if (isRight)
            return bean;
        else
            return null;
    }

    /**
     * Joins the named property of every row with commas. For example, rows with id 3 and 5 and str
     * "id" give "3,5". A null property is appended as the text null.
     */
    private String generatePrintData(List list, String str) {
        if (list == null || list.size() == 0)
            return "";
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String value = getProperty(list.get(i), str);
            if (i == list.size() - 1) {
                buff.append(value);
            } else {
                buff.append(value);
                buff.append(",");
            }

        }
        return buff.toString();
    }

    /**
     * Reads the property through commons-beanutils, which for a Map row looks up the key.
     * Reflection failures give null instead of an exception.
     */
    private String getProperty(Object obj, String key) {
        try {
            return BeanUtils.getProperty(obj, key);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * 根据传入的字符串解析出报表打印参数信息
     */
    private Map getReportFormPara(String para) {
        // 注意:要先对报表的参数判断是不是null或“”
        Map argMap = new HashMap();
        try {
            // Pairs are separated by | and key from value by @, so "a@1|b@2" gives {a=1, b=2}. A
            // later duplicate key replaces the earlier one.
            StringTokenizer st = new StringTokenizer(para, "|");// 使用StringTokenizer分割字符串
            while (st.hasMoreTokens()) {
                String key = "";
                String value = "";
                String sTemp = st.nextToken();
                StringTokenizer stz = new StringTokenizer(sTemp, "@");
                // A token without @ makes the second nextToken throw and ends parsing, so
                // "a@1|b|c@3" returns only {a=1}. Text after a second @ is ignored, so "a@1@x"
                // keeps 1. A null string fails at once and returns an empty map.
                key = stz.nextToken();
                value = stz.nextToken();
                argMap.put(key, value);
            }
        } catch (Exception e) {
            // 参数格式不完整时忽略，返回已解析的部分
        }

        return argMap;
    }

    /**
     * Each panel gets two instances over the same map and configuration, one per button, differing
     * only in isPrintButton.
     */
    private class ButtonListener implements ActionListener {
        private Map map;
        private ReportFormBean bean;
        private boolean isPrintButton;

        public ButtonListener(Map map, ReportFormBean bean, boolean isPrintButton, boolean needMessage) {
            this.map = map;
            this.bean = bean;
            this.isPrintButton = isPrintButton;
        }

        public ReportFormBean getBean() {
            return bean;
        }

        public void setBean(ReportFormBean bean) {
            this.bean = bean;
        }

        public void setMap(Map map) {
            this.map = map;
        }

        public Map getMap() {
            return map;
        }

        public void actionPerformed(ActionEvent arg0) {
            // The wait cursor covers report execution and, for preview, the whole time the modal
            // preview dialog is open, since show blocks until it closes.
            CommonPrintDialog.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            if (isPrintButton) {// 直接打印
                // The panel's configured report gets its parameters (arg_list arguments and
                // bill_no), and both branches build the report the same way.
                Map temp = new HashMap(map);

                // The copy gives each run its own map, leaving the map shared by the panel's two
                // buttons as built. report_id is read from the configuration's raw data.
                ReportCore reportCore = new ReportCore((String) bean.getData().get("report_id"), temp);
                reportCore.execute();

                try {
                    // Only a PrinterException is caught and shown as a failure message; the
                    // dialog's own result is not changed.
                    reportCore.print();
                } catch (PrinterException e1) {
                    PlatformTools.showFailDialog("报表打印失败！");
                }
            } else {
                Map temp = new HashMap(map);

                ReportCore reportCore = new ReportCore((String) bean.getData().get("report_id"), temp);

                reportCore.execute();

                ReportDisplayPanel reportDisplay = new ReportDisplayPanel(reportCore);
                reportDisplay.repaintNoQueryPanel();

                // Modal over the main frame, so the cursor reset below runs only after the preview
                // is closed.
                JDialog dialog = new JDialog(Global.mainFrame, true);
                dialog.setSize(800, 600);

                //设置相对于 mainFrame 居中，否则相对于屏幕居中
                dialog.setLocationRelativeTo(Global.mainFrame);
                dialog.getContentPane().add(reportDisplay);
                dialog.show();
            }
            CommonPrintDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public int getResult() {
        return this.result;
    }

    /**
     * Each call replaces printPanel and the two button fields, so after construction they refer to
     * the last panel built. The returned panel is what the constructor adds to outerPanel.
     */
    public JPanel getPrintChoicePanel(ReportFormBean bean, Map map, boolean needMessage) {
        printPanel = new JPanel();
        printPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 40, 0));
        previewButton = new JButton();
        printButton = new JButton();
        printPanel.add(previewButton);
        printPanel.add(printButton);
        String title = bean.getReport_title();
        printPanel.setBorder(new TitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
        printButton.setFont(new java.awt.Font("宋体", 0, 12));
        printButton
                .setIcon(SwingResourceManager.getIcon(CommonPrintDialog.class, "/images/common/print.gif"));
        printButton.setText("直接打印");
        previewButton.setFont(new java.awt.Font("宋体", 0, 12));
        previewButton.setIcon(SwingResourceManager.getIcon(CommonPrintDialog.class,
                "/images/common/preview.gif"));
        previewButton.setText("预览打印");
        printButton.addActionListener(new ButtonListener(map, bean, true, needMessage));
        previewButton.addActionListener(new ButtonListener(map, bean, false, needMessage));
        return printPanel;
    }
}
