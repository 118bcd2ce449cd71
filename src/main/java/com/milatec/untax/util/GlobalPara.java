/*
 * Holds process-wide exchange settings as public static fields and fills most of them from a
 * properties file when the class is first loaded. The static initializer calls loadConfig, which
 * first asks copyFileToUserDir to place the packaged file in the working directory, keeping any
 * copy already there. It then reads that copy, or the classpath resource if copying failed.
 * Callers read the fields directly, so values change only when loadConfig runs again. The socket
 * mode and debug flags are instead read from the shared parameter map on each call.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class GlobalPara {
    private static GlobalPara instance = null;
    // 机构类别-全局控制
    public static String OrgType = "008";

    /**
     * These defaults hold until loadConfig runs. The string fields it assigns become null when
     * their key is absent from the file, and Exc_Untax_AppID, OrgType and EidUserCode are never
     * read from it.
     */
    public static String Exc_IsCryped = "false";
    public static String Exc_Untax_AppID = "400";
    public static String Exc_Bank_AppID = "405";

    /**
     * PROPERTY_PATH names a system property, not a path: System.getProperty("user.dir") yields the
     * JVM working directory, where the file copy is kept.
     */
    public static String PROPERTY_PATH = "user.dir";
    public static String PROPERTY_FILE = "nontax_client.properties";

    public static String Exc_Untax_UserCode = "";
    public static String Exc_Untax_UserPsw = "";
    public static String Exc_Bank_UserCode = "";
    public static String EidUserCode="001002";
    
    public static String Exc_Bank_UserPsw = "";
    /**
     * loadConfig parses each interval with a default of "0", so a missing key leaves 0.
     * EXC_BANKCHECK and EXC_DOWNLOAD_INTEVAL_820202 are not read from the file at all.
     */
    public static int EXC_BANKCHECK=0; //对账间隔
    public static int EXC_UPLOAD_INTEVAL_820101 = 0;// 开票上传间隔
    public static int EXC_UPLOAD_INTEVAL_820111 = 0;// 收缴上传间隔
    public static int EXC_UPLOAD_INTEVAL_820121 = 0;// 变更事项上传间隔
    public static int EXC_UPLOAD_INTEVAL_820191 = 0;// 当日资金清单间隔

    public static int EXC_DOWNLOAD_INTEVAL_820201 = 0;// 信息变更下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820211 = 0;// 缴拨款通知书下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820221 = 0;// 票据信息下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820222 = 0;// 票据核销下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820223 = 0;// 退款通知书下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820291 = 0;// 当日缴拨款清单下载间隔
    public static int EXC_UPLOAD_INTEVAL_820102 = 0;// 开票上传反馈报文下载间隔
    public static int EXC_DOWNLOAD_INTEVAL_820202 = 0;// 信息变更上传反馈报文下载间隔
    public static int EXC_DOWNLOAD_INTEVAL = 0;// 当日资金清单反馈报文下载间隔
    public static int EXC_INTEVAL_BANKSEND=0;//对账反馈报文下载间隔
    public static final String Exc_ModuleID_820201 = "103032";
    public static final String Exc_ModuleID_820221 = "103167";
    public static final String Exc_ModuleID_820222 = "103115";
    public static final String Exc_ModuleID_820223 = "103001";
    public static String Auto_CheckCollection_Time = "00:00:00";
    /**
     * 电方作废单笔上传间隔时间
     */
    public static int EXC_UPLOAD_INTEVAL_820601 =0 ;
    /**
     * 电方作废批量上传间隔
     */
    public static int EXC_UPLOAD_INTEVAL_820691 =0 ;

    static {
        // Static initializers run in source order, so the field defaults above are set first and
        // then overwritten here. Placing this block above the declarations would let the defaults
        // erase the loaded values.
        loadConfig();
    }

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one. All settings are static, so the
     * instance carries no state of its own.
     */
    public static GlobalPara getInstance() {
        if (instance == null) {
            synchronized (GlobalPara.class) {
                if (instance == null) {
                    instance = new GlobalPara();
                }
            }
        }
        return instance;
    }

    /**
     * copy文件至当前目录
     * 
     * @return 是否成功
     */
    public static boolean copyFileToUserDir() {
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            String userDir = System.getProperty(PROPERTY_PATH);
            System.out.println(userDir);
            file = new File(userDir + "/" + PROPERTY_FILE);
            // An existing file is kept and true is returned, so edits to the working-directory
            // copy survive restarts and are not replaced by the packaged version.
            if (!file.exists()) {
                file.createNewFile();
                out = new FileOutputStream(file);
                in = GlobalPara.class.getClassLoader().getResourceAsStream(
                        PROPERTY_FILE);
                // Copies in 2048-byte chunks and writes only the nReadCount bytes actually read; a
                // 5000-byte resource takes reads of 2048, 2048 and 904, then -1 ends the loop.
                int nReadCount = -1;
                byte[] byteArray = new byte[2048];
                while ((nReadCount = in.read(byteArray)) != -1) {
                    out.write(byteArray, 0, nReadCount);
                }
                out.flush();
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure reports false, so loadConfig falls back to reading from the
            // classpath. A partly written copy is removed so the next start copies again.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e2) {
            }
            if (file != null)
                file.delete();
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 加载配置文件
     */
    public static void loadConfig() {
        InputStream in = null;
        OutputStream out = null;
        Properties props = new Properties();
        try {
            // 复制失败时从class path中读取配置文件
            if (!GlobalPara.copyFileToUserDir()) {
                in = GlobalPara.class.getClassLoader().getResourceAsStream(
                        PROPERTY_FILE);
            } else {
                // Rebuilds the same path copyFileToUserDir used, so the working-directory copy
                // wins over the classpath resource whenever copying succeeded.
                String userDir = System.getProperty(PROPERTY_PATH);
                File file = new File(userDir + "/" + PROPERTY_FILE);
                in = new FileInputStream(file);
            }
            props.load(in);

            Exc_Bank_AppID = props.getProperty("EXC_BANK_APPID");
            Exc_IsCryped = props.getProperty("EXC_ISCRYPED");
            Exc_Untax_UserCode = props.getProperty("EXC_UNTAX_USERCODE");
            Exc_Untax_UserPsw = props.getProperty("EXC_UNTAX_USERPSW");
            Exc_Bank_UserCode = props.getProperty("EXC_BANK_USERCODE");
            Exc_Bank_UserPsw = props.getProperty("EXC_BANK_USERPSW");
            EXC_UPLOAD_INTEVAL_820101 = Integer.parseInt(props.getProperty(
                    "EXC_UPLOAD_INTEVAL_820101", "0"));
            EXC_UPLOAD_INTEVAL_820102 = Integer.parseInt(props.getProperty(
                    "EXC_UPLOAD_INTEVAL_820102", "0"));
            EXC_UPLOAD_INTEVAL_820111 = Integer.parseInt(props.getProperty(
                    "EXC_UPLOAD_INTEVAL_820111", "0"));
            EXC_UPLOAD_INTEVAL_820121 = Integer.parseInt(props.getProperty(
                    "EXC_UPLOAD_INTEVAL_820121", "0"));
            EXC_UPLOAD_INTEVAL_820191 = Integer.parseInt(props.getProperty(
                    "EXC_UPLOAD_INTEVAL_820191", "0"));

            EXC_DOWNLOAD_INTEVAL_820201 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820201", "0"));
            EXC_DOWNLOAD_INTEVAL_820211 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820211", "0"));
            EXC_DOWNLOAD_INTEVAL_820221 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820221", "0"));
            EXC_DOWNLOAD_INTEVAL_820222 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820222", "0"));
            EXC_DOWNLOAD_INTEVAL_820223 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820223", "0"));
            EXC_DOWNLOAD_INTEVAL_820291 = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL_820291", "0"));

            EXC_DOWNLOAD_INTEVAL = Integer.parseInt(props.getProperty(
                    "EXC_DOWNLOAD_INTEVAL", "0"));
            EXC_INTEVAL_BANKSEND = Integer.parseInt(props.getProperty(
                    "EXC_INTEVAL_BANKSEND", "0"));
            EXC_UPLOAD_INTEVAL_820601 = Integer.parseInt(props.getProperty(
                            "EXC_UPLOAD_INTEVAL_820601", "0"));
            EXC_UPLOAD_INTEVAL_820691 = Integer.parseInt(props.getProperty(
                            "EXC_UPLOAD_INTEVAL_820691", "0"));
            Auto_CheckCollection_Time = props.getProperty("AUTO_CHECKCOLLECTION_TIME");
        } catch (IOException e) {
            // Only props.load can throw IOException here, so on that failure no field has been
            // assigned yet and every setting keeps its previous value; the error is only printed.
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }
    
    //获得socket 连接方式
    public  static String getsocketMode(){
		  // Looks the value up in the shared parameter map on every call instead of caching it;
		  // the cast requires the stored value to be a String or null.
		  return (String) SessionUtil.getParaMap().get("SOCKET_MODE");

	  }
    
    public static String getsocketDebug(){
    		  return (String) SessionUtil.getParaMap().get("SOCKET_DEBUG");

    }
}
