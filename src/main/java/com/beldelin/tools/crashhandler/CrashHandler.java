/*
 * Installs itself as the process-wide default uncaught-exception handler and loads a native
 * library whose crash path calls back into onNativeExcetion. Both crash paths write a report
 * through Helper.SaveCrashInfo that includes the key/value pairs gathered with AddCustomInfo. init
 * must run before any crash so that Helper.context is set for the file path and the toast.
 */
package com.beldelin.tools.crashhandler;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Manage Crash
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	// default unchaughtExceptionHandler
	private static Thread.UncaughtExceptionHandler mDefaultHandler;


	
//	 Load library
	static
	{
		System.loadLibrary("klcrashhandler");
	}

	public static final String TAG = "KLCrashHandler";
	public static CrashHandler instnce = new  CrashHandler();

	 /** Custom info written into every crash report */
	 static HashMap<String, String> s_info = new HashMap<String, String>();
	 
	 static boolean s_has_init = false;
	 
	
	 public static void init(Context context)
	 {
		 // A repeat call only records the time of the recall, so the saved previous handler is
		 // never overwritten with this instance.
		 if(s_has_init)
		 {
			AddCustomInfo("time_init_recall",Helper.GetDateStr(null));
		 	Log.e(TAG, "aleardy has init!");
			return;
		 }
		 AddCustomInfo("time_init",Helper.GetDateStr(null));
		 s_has_init = true;
		 Log.i(TAG, "Init");
		 // The previous handler is captured before the replacement so that the crash can be passed
		 // on to it afterwards.
		 mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		 Thread.setDefaultUncaughtExceptionHandler(instnce);
		 Helper.context = context;
		 // native stuff
		 initJni();
	 }
	 
	 public static void AddCustomInfo(String key,String info)
	 {
		 s_info.put(key, info);
	 }
	 
	 @Override
	 public void uncaughtException(Thread thread, Throwable ex)
	 {
		 Log.e(TAG, "uncaughtException");
		 String stacktrace = Helper.GetStacktrace(ex);
		 Helper.SaveCrashInfo("java crash", s_info, stacktrace);
		 Helper.ShowCrashTips();
		 
		// When no earlier handler existed, the process is killed here instead.
		if(null != mDefaultHandler)
		{
			Log.e(TAG, "call default handler");
			mDefaultHandler.uncaughtException(thread, ex);
		}else
		{
			Log.e(TAG, "exit process");
			ExitProcess();
		}
	 }
	 
	// Called by native crash handler
		public static  void onNativeExcetion(int signalCode)
		{
			
				Log.e(TAG, "onNativeExcetion, signal:" + signalCode);
			
				// For example, a signalCode of 11 gives the text "signal 11".
				String signalInfo = String.format("signal %d",signalCode);
				Helper.SaveCrashInfo("native crash",s_info, signalInfo);
			
		}
		
		static void ExitProcess()
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(1);
		}
		
	/**
	 * Jni methods
	 */
	//native methods
	static native void initJni();
	public static native String getJniVersion();	
	public static native void makeNativeCrash();
	

}
