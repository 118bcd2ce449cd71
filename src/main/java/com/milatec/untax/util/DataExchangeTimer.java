/*
 * Runs periodic exchange jobs on background threads that all share this one Runnable. init starts
 * one named thread for each job whose GlobalPara interval is above zero; run reads the current
 * thread's name to choose the DataExchangeBO call, then sleeps that job's interval in minutes.
 * Each job body runs while holding this object's monitor, so no two job bodies run at the same
 * time. The exc820111 thread waits on that monitor until some pass finds Is_Exc_BankGather true
 * and calls notifyAll.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.util.List;

/**
 * 数据交换定时上报/下载数据
 */
public class DataExchangeTimer implements Runnable {
	Thread thBankCheck = null;

	/**
	 * Each call starts another thread for every enabled job, so calling it twice runs each job
	 * twice.
	 */
	public void init() {
		if (GlobalPara.EXC_UPLOAD_INTEVAL_820101 > 0) {
			new Thread(this, "exc820101").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820111 > 0) {
			new Thread(this, "exc820111").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820121 > 0) {
			new Thread(this, "exc820121").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820191 > 0) {
			new Thread(this, "exc820191").start();
		}

		if (GlobalPara.EXC_DOWNLOAD_INTEVAL > 0) {
			new Thread(this, "excdown").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820601 > 0) {
			new Thread(this, "exc820601").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820691 > 0) {
			new Thread(this, "exc820691").start();
		}

		if (GlobalPara.EXC_UPLOAD_INTEVAL_820102 > 0) {
			new Thread(this, "exc820102").start();
		}

		if (GlobalPara.EXC_INTEVAL_BANKSEND > 0) {
			new Thread(this, "excbanksend").start();
		}

	}

	public void run() {
		while (true) {
			// Stays 0 when exc820101 is skipped because EXC_BANKCHECK is not 0, or when no branch
			// matches, so the loop repeats without any delay.
			int iSleep = 0;
			synchronized (this) {
				try {
					// The bean is fetched again on every pass, and setBankInterface is called
					// before any job method runs.
					DataExchangeBO dataExchange = (DataExchangeBO) SessionUtil
							.getServerBean("UnTax.DataExchangeTimer_Service");
					dataExchange.setBankInterface();
					if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820101")) {
						if (GlobalPara.EXC_BANKCHECK == 0) {
							// 1. 银行账户注册信息上报
							dataExchange.Exc820101();
							iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820101;
						}
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820601")) {
						// 8. 外部基础资料公共代码信息上报
						dataExchange.Exc820601();
						iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820601;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820691")) {
						// 9一般采购检查
						dataExchange.Exc820691();
						iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820691;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820102")) {
						// 10银行账户变更上报
						dataExchange.Exc820102();
						iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820102;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820111")) {
						// 收取并解析银行回盘文件
						UntaxReceiveFromBank_All(dataExchange
								.ExcBankReceive(""));
						// 2. 银行账户开户资金支付申请
						dataExchange.Exc820111();
						// This job has no interval: it releases the monitor and blocks until
						// notifyAll, then sleeps 0 minutes and starts its next pass.
						wait();
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820121")) {
						// 3. 银行账户资金变更申请
						dataExchange.Exc820121();
						iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820121;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"exc820191")) {
						// 4. 预算单位状态变更申请
						dataExchange.Exc820191();
						iSleep = GlobalPara.EXC_UPLOAD_INTEVAL_820191;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"excdown")) {
						// 下载交换中心到服务器再导入数据库
						UntaxReceiveFromBank_All(dataExchange.ExcBankReceive(""));
						iSleep = GlobalPara.EXC_DOWNLOAD_INTEVAL;
					} else if (Thread.currentThread().getName().equalsIgnoreCase(
							"excbanksend")) {
						dataExchange.ExcBankSend();
						iSleep = GlobalPara.EXC_INTEVAL_BANKSEND;
					}

					// Checked after every job on every thread; when it is true, the waiting
					// exc820111 thread is woken.
					if (dataExchange.Is_Exc_BankGather()) {
						this.notifyAll();
					}
				} catch (Exception e) {
					// After any failure but an interrupt the thread retries in one minute.
					e.printStackTrace();
					if (e instanceof InterruptedException)
						return;
					iSleep = 1;
				}
			}

			try {
				// Intervals are in minutes: 5 gives 5*60*1000 = 300000 ms. The sleep happens
				// outside the lock, so other jobs can run in the meantime.
				Thread.sleep(iSleep * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 解析服务器上所有搜索到的XML文件
	 * @param lstFiles
	 */
	public void UntaxReceiveFromBank_All(List lstFiles) {
		// Each file is parsed with its own bean; a file that fails is recorded through
		// recordErrHis and does not stop the remaining files.
		if (null != lstFiles && lstFiles.size() > 0) {
			for (int i = 0; i < lstFiles.size(); i++) {
				XMLData xmlFile = (XMLData) lstFiles.get(i);

				try {
					DataExchangeBO dataExchange = (DataExchangeBO) SessionUtil
							.getServerBean("UnTax.DataExchangeTimer_Service");
					dataExchange.setBankInterface();
					dataExchange.UntaxXMLFileParseTable_Single(xmlFile);
				} catch (Exception e) {
					// A fresh bean is fetched to record the error; if that also throws, the
					// exception leaves this method and the remaining files are skipped.
					DataExchangeBO dataExchange = (DataExchangeBO) SessionUtil
							.getServerBean("UnTax.DataExchangeTimer_Service");
					dataExchange.setBankInterface();
					dataExchange.recordErrHis(xmlFile, e.getMessage());

					e.printStackTrace();
				}
			}
		}
	}
}
