/*
 * Appends timestamped text to log files in two ways. open creates the single instance on its first
 * call and opens a static FileWriter on the path; later calls return that instance and ignore
 * their arguments. The instance methods write through that FileWriter, while the static helpers
 * open, append to and close the named file on each call. Errors are swallowed, so a failed open or
 * a closed writer makes later writes do nothing.
 */
package com.beldelin.nogi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {


    private static String mPath;
    public static LogWriter mLogWriter=null;
    private static Writer mWriter;
    static FileWriter fw=null;
    /**
     * Set only after the FileWriter opens, so a failed open leaves it null and writeLog(String)
     * then writes nothing.
     */
    private static SimpleDateFormat df;//格式化时间

    private LogWriter(String path){
        mPath=path;
        mWriter=null;
        fw=null;

    }
    public static LogWriter open(String path,boolean append){
        LogWriter result = null;
        if(mLogWriter ==null){

            mLogWriter=new LogWriter(path);
            File file=new File(mPath);
            try {
                fw=new FileWriter(mPath,append);
                df=new SimpleDateFormat("[yy-MM-dd HH:mm:ss]: ");//格式化时间
            }catch (Throwable e){
            }
            result = mLogWriter;
        }
        else
        {
            result = mLogWriter;
        }
        return result;
    }
   /**
    * Nulls fw but keeps mLogWriter, so a later open returns this instance without reopening the
    * file.
    */
   public void close()
    {
        try
        {
            fw.close();
            fw=null;
        }
        catch (Throwable e)
        {

        }
    }
    void writeTxt(String txt)
    {
        try
        {
            fw.append(txt);
        }
        catch (Throwable e)
        {
        }
    }
    public void writeLog(String txt)
    {
        try
        {

            writeTxt(df.format(new Date()));
            writeTxt(txt);
            writeTxt("\n");
            fw.flush();
        }
        catch (Throwable e)
        {
        }
    }
    /**
     * Unlike writeLog(String), the entry starts with timeStamp's line break and has no trailing
     * newline.
     */
    public void writeLog(Class  c, String txt)
    {
        try
        {
            writeTxt(timeStamp());
            writeTxt(c.getSimpleName()+" ");
            writeTxt(txt);
            fw.flush();
        }
        catch (Throwable e)
        {
        }
    }
    /**
     * Converts info with the platform default charset and appends it; null info returns false.
     */
    public static boolean writeTxt(String filename, String info)
    {
			if (info == null) return false;
			byte[] bytes = info.getBytes();
			if (!writeBytes(filename, bytes, bytes.length, false))
				return false;
			return true;
    }

    /** The line start of every entry: a new line and "[y-M-d H:m:s] " for the current time. */
    private static String timeStamp()
    {
        Date cc = new Date();
        return String.format("\r\n[%d-%d-%d %d:%d:%d] ", cc.getYear()+1900,cc.getMonth()+1,cc.getDate(),cc.getHours(),cc.getMinutes(),cc.getSeconds());
    }

    /**
     * Appends to the path given to the first open, returning true whatever the writes do.
     */
    public static boolean writeLog2(String info)
    {
        writeTxt(mPath,timeStamp());
        writeTxt(mPath,info);
        return true;
    }

    public static boolean writeLog(String filename,String info)
    {
        writeTxt(filename,timeStamp());
        writeTxt(filename,info);
        return true;
    }
    
    /**
     * With covertbefore true an existing file is deleted first, so it ends up holding only these
     * bytes; otherwise they are appended. A len above bytes.length makes write throw, giving
     * false.
     */
    public static boolean writeBytes(String filename, byte[] bytes,int len, boolean covertbefore) {
		try {
			File file = new File(filename);
			if (file.exists()) {
				if (covertbefore)
					file.delete();
			} else
				file.createNewFile();
			FileOutputStream fw = new FileOutputStream(filename, true);
			try {
				fw.write(bytes,0, len);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
    }


}
