/*
 * Wraps a DataExchangeManager client to upload files to an exchange center and download files from
 * it, reading each call's parameters from an XMLData map. The constructor builds the client from
 * the EXCHANGE_IP and EXCHANGE_PORT session parameters, so those must be set before an instance is
 * made. After each upload or download, a return code other than "ws_OK" becomes an Exception whose
 * message is the ws_ string chosen by ExchangeReturnValue. getDownFilelist fetches the list of
 * pending files and orders it by data_url through sortList before returning it.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;

import gov.mof.exchange.client.DataExchangeManager;

import java.io.File;
import java.util.List;

/**
 * 往来上报/下载平台接口
 *
 *
 */
public class DataExchangeOperator {
	/**
	 * Client bound to one host and port in the constructor and shared by every call on this
	 * instance.
	 */
	DataExchangeManager dataExchangeManager;

	/**
	 * Message texts for the exchange result codes; ExchangeReturnValue picks among them, and
	 * ws_Error_Unknown also covers every code it does not list.
	 */
	public static String ws_OK = "操作成功";
	public static String ws_Error_Unknown = "未知错误";
	public static String ws_Error_UserNotExist = "用户不存在";
	public static String ws_Error_WrongPassword = "密码错误";
	public static String ws_Error_NoDataExist = "没有数据";
	public static String ws_Error_NoTableRight = "该系统没有操作该表的权限";
	public static String ws_Error_FileIO = "文件读取错误";
	public static String ws_Error_FileNotExist = "文件不存在";
	public static String ws_Error_FileWriteError = "文件写错误";
	public static String ws_Error_FileDecompress = "文件解压缩错误";
	public static String ws_Error_DataBase = "数据库错误";
	public static String ws_Error_Parameter = "参数传递错误";
	public static String ws_Error_NotSendRole = "没有路由地址本";
	public static String ws_Error_NoConnect = "交换中心连接异常";
	public static String ws_Error_Exchange = "交换中心异常";
	public static String ws_Error_Complete = "本地组件调用异常";
	public DataExchangeOperator() {
		// Both values come from the session parameter map; a missing or non-numeric EXCHANGE_PORT
		// makes Integer.valueOf throw NumberFormatException, so construction fails.
		String str_Exchange_IP = (String)SessionUtil.getParaMap().get("EXCHANGE_IP");
		String str_Exchange_Port = (String)SessionUtil.getParaMap().get("EXCHANGE_PORT");
		System.out.println("交换中心ip与端口：　" + str_Exchange_IP + ":" + str_Exchange_Port);
        dataExchangeManager = new DataExchangeManager(str_Exchange_IP, Integer.valueOf(str_Exchange_Port));
	}

	/**
	 * Compares the raw code without regard to case against each known code, so "WS_ERROR_201"
	 * returns ws_Error_FileNotExist; unlisted codes, "ws_OK" among them, fall through to
	 * ws_Error_Unknown, and a null code throws NullPointerException at the first comparison.
	 */
	private String ExchangeReturnValue(String opReturn) {
		if (opReturn.equalsIgnoreCase("ws_Error_903")) {
			return this.ws_Error_Complete;
		}else if (opReturn.equalsIgnoreCase("ws_Error_500")) {
			return this.ws_Error_DataBase;
		}else if (opReturn.equalsIgnoreCase("ws_Error_901")) {
			return this.ws_Error_Exchange;
		}else if (opReturn.equalsIgnoreCase("ws_Error_203")) {
			return this.ws_Error_FileDecompress;
		}else if (opReturn.equalsIgnoreCase("ws_Error_200")) {
			return this.ws_Error_FileIO;
		}else if (opReturn.equalsIgnoreCase("ws_Error_201")) {
			return this.ws_Error_FileNotExist;
		}else if (opReturn.equalsIgnoreCase("ws_Error_202")) {
			return this.ws_Error_FileWriteError;
		}else if (opReturn.equalsIgnoreCase("ws_Error_900")) {
			return this.ws_Error_NoConnect;
		}else if (opReturn.equalsIgnoreCase("ws_Error_102")) {
			return this.ws_Error_NoDataExist;
		}else if (opReturn.equalsIgnoreCase("ws_Error_103")) {
			return this.ws_Error_NoTableRight;
		}else if (opReturn.equalsIgnoreCase("ws_Error_301")) {
			return this.ws_Error_NotSendRole;
		}else if (opReturn.equalsIgnoreCase("ws_Error_300")) {
			return this.ws_Error_Parameter;
		}else if (opReturn.equalsIgnoreCase("ws_Error_0")) {
			return this.ws_Error_Unknown;
		}else if (opReturn.equalsIgnoreCase("ws_Error_100")) {
			return this.ws_Error_UserNotExist;
		}else if (opReturn.equalsIgnoreCase("ws_Error_101")) {
			return this.ws_Error_WrongPassword;
		}
		return this.ws_Error_Unknown;
	}
	/**
	 * 上传文件
	 * @throws Exception
	 */
	public void uploadFile(XMLData data) throws Exception {
	    // A null value for any of these keys makes toString throw NullPointerException before
	    // anything is sent.
	    String usercode = data.get("usercode").toString();
	    String pwd = data.get("pwd").toString();
	    String url_file = data.get("urlfile").toString();
	    // Any isCryped text other than "true", ignoring case, yields false, so comAndEncFile is
	    // skipped and the file is sent as it is.
	    boolean isCryped = Boolean.valueOf(data.get("isCryped").toString()).booleanValue();
	    int setYear = Integer.valueOf(data.get("year").toString()).intValue();
        if(isCryped)
        	DataExchangeManager.comAndEncFile(url_file, url_file);
        System.out.println("=======start==============year is:" + setYear);
        String opReturn = dataExchangeManager.uploadFile(usercode, pwd, url_file, null, isCryped, setYear);
        System.out.println("空指针异常？　" + opReturn);
        // On any result other than ws_OK the local file is deleted, any delete error is ignored,
        // and the failure is then thrown; a null opReturn throws NullPointerException here
        // instead.
        if (opReturn.equals("ws_OK") != true) {
        	 try{
    				File xmlFile = new File(url_file);
    				xmlFile.delete();
        	    }catch(Exception e){
        	    	
        	    }
        	throw new Exception("文件上传失败：" + this.ExchangeReturnValue(opReturn));
        }
	}
	/**
	 * 下载单个文件
	 * @param data
	 * @throws Exception
	 */
	public void downloadFile(XMLData data) throws Exception {
	    String usercode = data.get("usercode").toString();
	    String pwd = data.get("pwd").toString();
	    String localurl = data.get("localurl").toString();
	    // Trimmed so that the file name cut from it below has no surrounding spaces.
	    String serverurl = data.get("serverurl").toString().trim();
	    int setYear = Integer.valueOf(data.get("year").toString()).intValue();
	    String appCode = data.get("appCode").toString();
	    boolean isCryped = Boolean.valueOf(data.get("isCryped").toString()).booleanValue();
        String opReturn = dataExchangeManager.downloadFile(usercode, pwd, localurl, serverurl, setYear, appCode, isCryped);
        // The decoding step below runs only after a successful download.
        if (opReturn.equals("ws_OK") != true)
        	throw new Exception("文件下载失败：" + this.ExchangeReturnValue(opReturn));

        if(isCryped){
        	// The local name is the text after the last slash, so serverurl "/out/a.xml" gives
        	// "a.xml", handled in place at localurl + "a.xml"; this means localurl needs a
        	// trailing separator, and a serverurl without any slash is used whole.
        	String filename = serverurl.substring(serverurl.lastIndexOf("/") + 1, 
        			serverurl.length()).trim();
        	DataExchangeManager.notComAndEncFile(localurl + filename, localurl + filename);
        }
	}
	/**
	 * 批量下载文件
	 * @throws Exception
	 */
	public void downloadFiles(XMLData data) throws Exception {
		String usercode = data.get("usercode").toString();
	    String pwd = data.get("pwd").toString();
	    String localurl = data.get("localurl").toString();
	    int setYear = Integer.valueOf(data.get("year").toString()).intValue();
	    String appCode = data.get("appCode").toString();
	    int state =  Integer.valueOf(data.get("state").toString()).intValue();
	    boolean isCryped = Boolean.valueOf(data.get("isCryped").toString()).booleanValue();

	    // Fetches all matching files into localurl in one call; unlike downloadFile, no local
	    // notComAndEncFile step follows, even when isCryped is true.
	    String opReturn = dataExchangeManager.downloadFiles(usercode, pwd, localurl, setYear, appCode, state, isCryped);
	    if (opReturn.equals("ws_OK") != true)
	    	throw new Exception("文件下载失败：" + this.ExchangeReturnValue(opReturn));
	}
	/**
	 * 获取下载文件列表
	 * @throws Exception
	 */
	public List getDownFilelist(XMLData xmlPara) throws Exception{
		 // Declared outside the try with placeholder values; each is assigned from xmlPara before
		 // it is used.
		 String usercode = null;
		 String pwd = null;
		 String appCode = null;
		 String dataType = null;
		 int state = -1;
		 int setYear = -1;

		 List lstDown = null;
		 try{
			 usercode = xmlPara.get("usercode").toString();
			 pwd = xmlPara.get("pwd").toString();
			 setYear =  Integer.valueOf(xmlPara.get("year").toString()).intValue();
			 appCode = xmlPara.get("appCode").toString();
			 state =  Integer.valueOf(xmlPara.get("state").toString()).intValue();

			 // Without a datatype key, the five-argument list call is used; with one, the overload
			 // that also takes dataType is called.
			 if(xmlPara.get("datatype") == null)
			 {
				 lstDown = dataExchangeManager.getDownloadFileList(usercode, pwd, setYear, appCode, state);
			 }
			 else
			 {
				 dataType = (String)xmlPara.get("datatype");
				 lstDown = dataExchangeManager.getDownloadFileList(usercode, pwd, setYear, appCode, dataType, state);
			 }

			 // Sorts the list in place before returning it; a null list passes through, because
			 // sortList checks for null.
			 this.sortList(lstDown, "data_url");

			 return lstDown;
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	}
	/**
	 * 排序
	 * @param lstSort
	 * @param field
	 */
	public void sortList(List lstSort,String field){
		 // Sorts in place by selection, ascending by the field's text compared without regard to
		 // case: for each position i, the inner loop finds the smallest remaining entry and swaps
		 // it into i. With data_url values "b", "A", "c", pass 0 picks "A", which gives "A", "b",
		 // "c". Every element must be an XMLData, or the casts throw.
		 for(int i = 0;lstSort != null && i < lstSort.size();i++)
		 {
			 int iSort = i;
			 for(int j = i + 1;j < lstSort.size();j++)
			 {
				 XMLData xmlPrior =(XMLData)lstSort.get(iSort);
				 String strPrior = Util.UIValueToDBValue(xmlPrior.get(field),"");

				 XMLData xmlNext =(XMLData)lstSort.get(j);
				 String strNext = Util.UIValueToDBValue(xmlNext.get(field),"");

				 //如果大于0,即前面一个大于后面一个,即把前面一个放在后面
				 if(strPrior.compareToIgnoreCase(strNext) > 0)
				 {
					 iSort = j;
				 }
			 }

			 // When iSort still equals i, the swap writes the same element back, so the list is
			 // unchanged.
			 Object oTemp = lstSort.get(iSort);
			 lstSort.set(iSort, lstSort.get(i));
			 lstSort.set(i,oTemp);
		 }
	}

}
