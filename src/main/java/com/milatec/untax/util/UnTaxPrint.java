/*
 * Previews or prints reports through the report engine, and downloads missing print templates.
 * preview() runs a ReportCore and shows the result in a dialog. print() and printWithOuterSql()
 * run and print the report on a background thread. When Global.loginmode is 1, both first make
 * sure the local template file exists, downloading it with createFile() from a path built from
 * Global.serverUrl. If that download fails, nothing is printed.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.reportcy.common.util.ReportTools;
import com.milatec.pf.reportcy.report.op.ReportCore;
import com.milatec.pf.reportcy.report.ui.ReportDisplayPanel;
import com.milatec.pf.util.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.swing.JDialog;

/**
 * 打印预览、直接打印工具类, 本方法可以实现统一在空间打印
 */
public class UnTaxPrint {

    public UnTaxPrint() {
    }

    /**
     * @param report_id 报表打印ID
     * @param data 报表参数
     *             运行报表
     */
    public static void preview(String report_id, Map data) throws Exception {
        // A null id or parameter map is rejected twice: the user sees a message box, and the
        // caller gets an exception.
        if (null == report_id || null == data) {
            new MessageBox("录入参数为空不合法！", 2, 1).show();
            throw new Exception("参数为空！");
        }
        ReportCore reportCore;
        reportCore = new ReportCore(report_id, data);
        // The report is executed before the display panel is built, so the panel is given a
        // ReportCore that has already run.
        reportCore.execute();

        ReportDisplayPanel reportDisplay = new ReportDisplayPanel(reportCore);
        reportDisplay.repaintNoQueryPanel();
        JDialog aa = new JDialog();
        // The dialog is disposed when it is closed. Passing null to setLocationRelativeTo centres
        // it on the screen.
        aa.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        aa.setSize(800, 600);
        aa.getContentPane().add(reportDisplay);
        aa.setLocationRelativeTo(null);
        aa.setTitle("打印设置");
        aa.show();
    }

    /**
     * @param report_id 报表打印ID
     * @param data 报表参数
     *             打印报表
     */
    public static void print(String report_id, Map data) throws Exception {
        if (null == report_id || null == data) {
            throw new Exception("传入的打印参数为空，请检查相关设置！");
        }
        // Only login mode 1 checks for a local template file. Any exception in this block is
        // printed and the method carries on printing.
        if (Global.loginmode == 1) {
            try {
                File printFile = ReportTools.getSeverCptFilePath(report_id);
                if (!printFile.exists()) {
                    // The text after the first '=' is kept up to its last '/', and
                    // "/cptfile/<id>.cpt" is added. For example, "x=base/app/svc" with report_id
                    // R1 gives "base/app/cptfile/R1.cpt".
                    String remotePath = Global.serverUrl.split("=")[1];
                    remotePath = remotePath.substring(0, remotePath.lastIndexOf("/")) + "/cptfile/" + report_id + ".cpt";
                    // If the download reports failure, the user is told and the method returns
                    // before any print thread starts.
                    if (!createFile(remotePath, printFile.getAbsolutePath())) {
                        MessageBox.msgBox(null, "创建本地打印模板失败!", 1);
                        return;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        // The report is built and printed on a separate thread so the caller is not blocked; an
        // error there is shown in a message and never reaches the caller.
        Thread PrintThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ReportCore reportCore = new ReportCore(report_id, data);
                    reportCore.execute();
                    reportCore.print();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageBox.msgBox(null, "打印失败：" + e.getMessage(), 1);
                }
            }
        });
        // print() returns as soon as the thread has started, so the caller cannot tell whether
        // printing worked.
        PrintThread.start();
    }

    /**
     * @param report_id 报表打印ID
     * @param sqlString sql语句
     *                  直接打印报表
     */
    public static void printWithOuterSql(String report_id, String sqlString) throws Exception {
        // Only report_id is checked here; sqlString is passed to the report as it is.
        if (null == report_id) {
            throw new Exception("传入的打印参数为空，请检查相关设置！");
        }
        if (Global.loginmode == 1) {
            try {
                File printFile = ReportTools.getSeverCptFilePath(report_id);
                if (!printFile.exists()) {
                    String remotePath = Global.serverUrl.split("=")[1];
                    remotePath = remotePath.substring(0, remotePath.lastIndexOf("/")) + "/cptfile/" + report_id + ".cpt";
                    if (!createFile(remotePath, printFile.getAbsolutePath())) {
                        MessageBox.msgBox(null, "创建本地打印模板失败!", 1);
                        return;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        Thread PrintThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The report is built without a parameter map. The outer SQL is set before
                    // execute() so that it is in place when the report runs.
                    ReportCore reportCore = new ReportCore(report_id);
                    reportCore.setOuterSql(sqlString);
                    reportCore.execute();
                    reportCore.print();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageBox.msgBox(null, "打印失败：" + e.getMessage(), 1);
                }
            }
        });
        PrintThread.start();
    }

    /**
     * @param remoteUrl web报表服务器控件打印模板存放路径
     * @param descFile 本地打印存放路径
     * @return true-成功 false-失败
     * @throws IOException
     */
    public static boolean createFile(String remoteUrl, String descFile) throws IOException {
        // The copy is reported as a success only after the whole stream has been written to
        // descFile.
        boolean bSucceed = false;
        URL urlfile = null;
        HttpURLConnection httpUrl = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File f = new File(descFile);
        InputStream is = null;
        try {
            urlfile = new URL(remoteUrl);
            httpUrl = (HttpURLConnection) urlfile.openConnection();
            httpUrl.connect();
            is = httpUrl.getInputStream();
            bis = new BufferedInputStream(is);
        } catch (Exception e) {
            System.out.println(e.toString());
            f.delete();
            MessageBox.msgBox(null, "网络连接不通，请重新设定服务器信息", 1);
            bSucceed = false;
        }
        FileOutputStream fs = null;
        try {
            // Opening the output stream creates descFile, or truncates it if it exists.
            fs = new FileOutputStream(f);
            bos = new BufferedOutputStream(fs);
            byte[] b = new byte[1024];
            int len;
            // The stream is copied in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            System.out.println(remoteUrl + " 采集成功！文档已存储至：" + descFile);
            bSucceed = true;
        } catch (Exception e) {
            System.out.println(e.toString());
            f.delete();
            bSucceed = false;
            // The value false is fixed when this return runs. Changes to bSucceed made by the
            // finally block afterwards do not alter what the method returns.
            return bSucceed;
        } finally {
            // Closing the buffered stream flushes the last buffered bytes to the file. A failure
            // here turns a finished copy into a false result.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    bSucceed = false;
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                    httpUrl.disconnect();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    bSucceed = false;
                }
            }
            // 输入流在读取完成后再关闭
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    bSucceed = false;
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    bSucceed = false;
                }
            }
            // The connection is disconnected again at the end whenever it was opened.
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
        return bSucceed;
    }
}
