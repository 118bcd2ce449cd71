/*
 * Drives QryAutoCheckCollection from a background thread. init starts the thread only when
 * untax_automatic_chkdiv is "1". run then loops, waking every ten minutes and running the check
 * only while the clock is inside a daily window that begins at Auto_CheckCollection_Time and lasts
 * untax_auto_counttime hours.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class DataAutoCheckTimer implements Runnable{

	public static String Auto_CheckCollection_Time = GlobalPara.Auto_CheckCollection_Time;

	public void init(){
	    if("1".equals(SessionUtil.getParaMap().get("untax_automatic_chkdiv"))) {
	        new Thread(this, "autocheckcollect").start();
	    }
	}

	public void run(){
	    while(true){
	        int iSleep = 600000;//十分钟
	        synchronized (this){
	            try{
	                SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
	                String default_time = Auto_CheckCollection_Time;
	                Date date =  time.parse(default_time);
	                String sCountTime = (String)SessionUtil.getParaMap().get("untax_auto_counttime");
	                // A missing or "0" hour count is treated as one hour.
	                if(sCountTime==null || sCountTime.equals("0"))
	                    sCountTime = "1";
	                // end of the run window: start time plus the configured number of hours
	                long Time  = ((date.getTime()/1000)+3600* Integer.parseInt(sCountTime));
	                date.setTime(Time*1000);
	                String default_time_add20 = time.format(date);
	                String nowtime =DateTimeUtils.getNowStrTime();
	                String  sys_time = nowtime.substring(11,nowtime.length());
	                // Bounds are compared as HH:mm:ss text and both are exclusive: a start of
	                // 02:00:00 with a count of 2 ends at 04:00:00, so 03:15:00 triggers the check
	                // but 02:00:00 does not.
	                if (sys_time.compareTo(default_time)>0  && sys_time.compareTo(default_time_add20)<0){
	                    DataAutoCheckBO dataAutoCheck = (DataAutoCheckBO)SessionUtil.getServerBean("UnTax.DataAutoCheckTimer_Service");
	                    dataAutoCheck.setBankInterface();
	                    // The check runs only on the thread that init names, so calling run from
	                    // another thread only rebuilds the check object.
	                    if (Thread.currentThread().getName().equalsIgnoreCase("autocheckcollect"))
	                        dataAutoCheck.QryAutoCheckCollection();                   
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	                iSleep = 600000;
	            }
	        }
	        // Errors inside the window are printed and the loop keeps going; only an interrupt
	        // during this sleep ends the thread.
	        try {
	            Thread.sleep(iSleep);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	            Thread.currentThread().interrupt();
	            return;
	        }
	    }
	}

}
