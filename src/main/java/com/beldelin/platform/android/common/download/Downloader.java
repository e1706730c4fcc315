/*
 * Downloads one APK to external storage with resume support, keeping its progress in a
 * DownloadDBHelper record keyed by URL. The constructor prepares the target file and syncs the
 * record with the given app details. download() checks the file on disk against the record and
 * starts a DownloadThread when needed. The thread sends codes to the handler: 1 for progress, 2
 * with the URL when done, negative on failure. The volatile state is shared between callers and
 * the thread: stop() sets it to 0, which ends the read loop.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import center.helps.sdk.android.common.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import center.helps.sdk.android.common.download.DownloadDBHelper;
import center.helps.sdk.android.common.download.DownloadInfo;

public class Downloader {
	private Handler handler;
	private DownloadDBHelper dbHelper;
	private DownloadInfo info;
	private File file;
	/**
	 * 0 idle or stopped, 1 downloading, 2 complete, negative for a failure code sent to the
	 * handler.
	 */
	private volatile int state = 0;
    private boolean progressEnabled = true;

	public Downloader(Context context, String appName, String packageName,
			String versionCode, String versionName, String downloadUrl,
			String userId, Handler handler) {
        super();
        // The name joins package and version name, so each version gets its own file and a new
        // version never resumes an older one.
        String filePath = Environment.getExternalStorageDirectory() + "/beldelin/download/" + packageName + "." + versionName + ".apk";
        file = new File(filePath);
        this.handler = handler;
        // 目标目录是否存在或生成文件
        if (!CommonUtil.isWrite(context) || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            handler.sendEmptyMessage(state = -1);
            return;
        }
        dbHelper = DownloadDBHelper.getInstance(context);
        info = dbHelper.getInfo(downloadUrl);
        // The record is written only if it is new or one of its fields differs from the arguments.
        boolean save = false;
        if (info == null) {
            info = new DownloadInfo(appName, packageName, versionCode,
                    versionName, downloadUrl, 0, 0, 0, userId, 0);
            save = true;
        }
        if (!appName.equals(info.getAppName())) {
            info.setAppName(appName);
            save = true;
        }
        // Stored trimmed and lowercased; setupComplete looks records up by the package name it
        // receives.
        if (!packageName.trim().toLowerCase().equals(info.getPackageName())) {
            info.setPackageName(packageName.trim().toLowerCase());
            save = true;
        }
        if (!versionCode.equals(info.getVersionCode())) {
            info.setVersionCode(versionCode);
            save = true;
        }
        if (!versionName.equals(info.getVersionName())) {
            info.setVersionName(versionName);
            save = true;
        }
        if(!userId.equals(info.getUserId())){
            info.setUserId(userId);
            save = true;
        }
        if(save)
            dbHelper.saveInfo(info);
        CommonUtil.logd("com.beldelin.platform.android.common.download.Downloader", info+" state="+state);
    }
	public int download() {
	    // These are null only when the constructor gave up over storage.
	    if(dbHelper == null || info == null){
	        handler.sendEmptyMessage(state = -1);
	        return state;
	    }
	    progressEnabled = true;
		if (file.exists()) {
			// A zero total means the size was never learned, so a file of any length there counts
			// as partial.
			if (file.length() == info.getTotalSize() && info.getTotalSize()>0) {
				// Already fully downloaded: report directly without notifying the handler
				state = 2;
				return state;
			}
			else{
				// The file length is taken as the resume point, even if the record says otherwise.
				info.setCompeleteSize(file.length());
				info.setLastModified(file.lastModified());
			}
		}else{
			// With no file, the old record is deleted and the counters reset, so the size is
			// fetched again and the install can be reported again.
			state = 0;
			dbHelper.delete(info.getDownloadUrl());
			info.setTotalSize(0);
			info.setCompeleteSize(0);
			info.setLastModified(0);
			info.setIsSend(0);
		}
		// State 0 or below means idle or after a failure, so a new thread is started; state 1 or 2
		// means a thread is already running or has finished.
		if (state <= 0) {
			Thread t = new DownloadThread();
			state = 1;
			// Told before the thread starts, since a fast failure there changes state at once.
			handler.sendEmptyMessage(state);
			t.start();
			return 1;
		}
		// Sends the current state, e.g. 1 while running, which makes the handler show its spinner.
		handler.sendEmptyMessage(state);
		return state;
	}

    public class DownloadThread extends Thread {
		@Override
		public void run() {
			RandomAccessFile raf = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				raf = new RandomAccessFile(file, "rwd");
				URL url = new URL(info.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				int size = 0;
				int code = 0;
				String contentType = null;
				// A negative size would produce an invalid Range header.
				if (info.getCompeleteSize() < 0)
					info.setCompeleteSize(0);
				// The header must be set before getResponseCode(), which opens the connection;
				// e.g. 500000 bytes on disk requests "bytes=500000-".
				conn.setRequestProperty("Range", "bytes="
						+ info.getCompeleteSize() + "-");
				// 服务器忽略Range返回整个文件时，从头写入
				if (info.getCompeleteSize() > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					info.setCompeleteSize(0);
					raf.setLength(0);
				}
				// Only when the total is unknown is the response checked: it needs more than 1024
				// bytes and one of the two APK content types, otherwise it fails with -4.
				if (info.getTotalSize() <= 0) {
					size = conn.getContentLength();
					code = conn.getResponseCode();
					contentType = conn.getContentType();
					if (size <= 1024 || code <= 0
							|| (!"application/octet-stream".equals(contentType) && !"application/vnd.android.package-archive"
									.equals(contentType))) {
						handler.sendEmptyMessage(state = -4);
						return;
					}
					if (code == 416)
						size = 0;
					// The partial response gives only the remaining length, e.g. 500000 done plus
					// a content length of 1500000 records a total of 2000000.
					info.setTotalSize(size + info.getCompeleteSize());
					dbHelper.saveInfo(info);
					CommonUtil.logd("com.beldelin.platform.android.common.download.Downloader", "saveInfo=>"+info+ " state="+state);
				}
				if (info.getCompeleteSize() < info.getTotalSize()) {
					raf.seek(info.getCompeleteSize());
					is = conn.getInputStream();
					byte[] buffer = new byte[4 * 1024];
					int read;
					// Reading stops at end of stream or as soon as stop() moves state away from 1;
					// each buffer updates the record so the download can resume later.
					while ((read = is.read(buffer)) != -1 && state == 1) {
						raf.write(buffer, 0, read);
						info.setCompeleteSize(file.length());
						info.setLastModified(file.lastModified());
						dbHelper.updataInfos(info.getCompeleteSize(),
								info.getLastModified(), info.getDownloadUrl());
						// hide() clears this so no progress messages are sent; download() sets it
						// again.
						if(progressEnabled){
						    Message msg = Message.obtain();
	                        msg.what = 1;
	                        msg.obj = info;
	                        handler.sendMessage(msg);
						}
					}
				}
				// Reached also when the loop ends early; only a full file sends 2, and the URL in
				// the message lets installApk find this download.
				if (info.getCompeleteSize() >= info.getTotalSize()) {
					Message msg = Message.obtain();
					state = 2;
					msg.what = state;
					msg.obj = info.getDownloadUrl();
					handler.sendMessage(msg);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				handler.sendEmptyMessage(state = -2);
			}finally{
				// A close failure is reported as -3 after any earlier code, so the handler may
				// receive two failure messages.
				try {
					if (is != null)
						is.close();
					raf.close();
					conn.disconnect();
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(state = -3);
				}
			}
		}
	}
	public File getFile(){
	    return file;
	}
	/**
	 * Ends the read loop in DownloadThread; the partial file stays, so a later download() resumes
	 * from its length.
	 */
	public void stop(){
	     state=0;
	}
	public void hide(){
	    progressEnabled = false;
	}
}
