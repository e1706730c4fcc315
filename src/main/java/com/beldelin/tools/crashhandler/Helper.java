/*
 * Writes the crash report shared by both crash paths, covering timestamps, stack-trace flattening,
 * a check that external storage is mounted, and a short toast notice. context must be set, which
 * CrashHandler.init does, before SaveCrashInfo or ShowCrashTips run. Each report overwrites the
 * single file crash.txt in the app's external files directory.
 */
package com.beldelin.tools.crashhandler;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Save crash file
 *
 */
class Helper
{
	static final String TAG = "KLHelper";
	public static Context context;
	/**
	 * A single formatter is shared by every caller and produces 24-hour text such as
	 * year-month-day hours:minutes:seconds.
	 */
	static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);  
	
	public static String GetDateStr(Date date)
	{
		// A null date means the current time.
		if(null == date)
			date = new Date();
		return formatter.format(date);
	}
	
	public static boolean IsExternalStorageReady()
	{
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static String GetStacktrace(Throwable ex)
	{
		final Writer stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain to its end and appends each cause's trace to the same writer.
		while(cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		
		return stringWriter.toString();
	}
	
	// stacktrace is free format
	public static void SaveCrashInfo(String title,HashMap<String,String> info,String stacktrace)
	{
		// If storage is not mounted, nothing is written and this crash's details are lost.
		if(!IsExternalStorageReady())
		{
			Log.e(TAG, "SaveCrashFile, external storage not mounted");
			return;
		}
		
		 try
		 {
				// getExternalFilesDir can return null, and context can be null before init, so
				// both cases end in the NullPointerException catch below.
				String fileFullPath = context.getExternalFilesDir(null).toString()+"/crash.txt";
				Log.i(TAG, "save file:"+fileFullPath);
				// The writer is not opened in append mode, so only the latest crash is kept.
				FileWriter out = new FileWriter(fileFullPath);
				
				// title
				out.write("title:" + title);
				out.write("\n");
				
				// time
				out.write("time:"+Helper.GetDateStr(null));
				out.write("\n");
				
				// write info defined by HashMap
				Iterator<Map.Entry<String, String>> itr = info.entrySet().iterator();
				while(itr.hasNext())
				{
					Map.Entry<String, String> entry = itr.next();
					out.write(entry.getKey());
					out.write("=");
					// Each custom entry becomes one key=value line.
					out.write(entry.getValue());
					out.write("\n");
				}
				
				//stack trace
				out.write(stacktrace);
				out.write("\n");
				
				out.close();
				
		}catch (NullPointerException e){
			Log.e(TAG, "SaveCrashFile, error", e);
    	}
		catch (IOException e)
		{
			Log.e(TAG, "SaveCrashFile, error", e);
		}
	}

	public static void ShowCrashTips()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// A toast needs a Looper on the thread that posts it, so this new thread prepares
				// one and keeps looping while the crashing thread continues.
				Looper.prepare();
				Toast.makeText(Helper.context, "很抱歉,程序出现异常,即将退出.",Toast.LENGTH_SHORT).show();
				Looper.loop(); 
			}
		}.start();
	}
	
}
