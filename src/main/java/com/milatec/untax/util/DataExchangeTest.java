package com.milatec.untax.util;

import gov.mof.exchange.client.DataExchangeManager;
import gov.mof.exchange.client.bs.ClientConfig;

import java.util.List;

public class DataExchangeTest {
	private static String ip = com.milatec.pf.util.Settings.get("para.EXCHANGE_IP", "127.0.0.1");
	/**
	 * A non-numeric port setting makes parseInt throw while the class is being initialised.
	 */
	private static int port = Integer.parseInt(com.milatec.pf.util.Settings.get("para.EXCHANGE_PORT", "7001"));
	
	private static String downFilePath = "d:/exchange/notax/";
	private static String downAppCode = "601";
	private static String downUserName = "demo_user";
	private static String downUserPwd = "CHANGE_ME";
	private static int downSetYear = 2007;
	private static String downTaskName = "FinanceTask";
	private static String downServerPath = "/systemframe/httpDownload?";
	
	public void testUploadFile(){
		
	}
	
	/**
	 * 下载指定目录下的所有文件
	 */
	public void testDonwloadFile(){
		DataExchangeManager dem = DataExchangeManager.getInstance(ip,port);
		// Prints the status string returned for the batch download into downFilePath; the state
		// argument is fixed at 0, as in the list test.
		String sDownFileList = dem.downloadFiles(downUserName, downUserPwd, downFilePath, 
				downSetYear, downAppCode, 0, ClientConfig.isCrypted);
		
		System.out.println(sDownFileList);
	}
	
	/**
	 * 获取在交换中心上等待被下载的文件
	 */
	public void testGetDonwloadFileList(){
		DataExchangeManager dem = DataExchangeManager.getInstance(ip,port);
		try {
			List sDownFileList = dem.getDownloadFileList(downUserName, downUserPwd, downSetYear, downAppCode, 
					0);
			// A null list would throw NullPointerException here, which the catch below prints.
			for(int i=0;i<sDownFileList.size();i++){
				System.out.println(sDownFileList.get(i));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		DataExchangeTest test = new DataExchangeTest();
		System.out.println("<Founder>交换中心V2.0--Java上传下载组件--单线程财政方式测试 begin");
		
		try {
			test.testGetDonwloadFileList();
        } catch (Exception ex) {
            System.out.println(ex);
        }
		
		System.out.println("<Founder>交换中心V2.0--Java上传下载组件--单线程财政方式测试 end");
	}
}
