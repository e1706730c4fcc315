/*
 * Manages APK downloads for an app. start() either reuses a Downloader already kept for the URL or
 * creates one, optionally after a confirmation dialog. Each Downloader posts to a main-looper
 * handler, which calls back into updateProgress and installApk. Downloaders and progress dialogs
 * sit in maps keyed by download URL. The context saved by start() is later used for dialogs and
 * for launching the installer, so start() must run before any handler message arrives. The
 * listener receives 0 at start, the downloader state while loading, 2 on finish and 3 once the
 * installer opens; setupComplete separately reports an install of a fully downloaded package.
 */
package com.beldelin.platform.android.common.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.beldelin.platform.android.Beldelin;
import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.widget.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import center.helps.sdk.android.common.download.DownloadStateListener;
import center.helps.sdk.android.common.download.DownloadDBHelper;
import center.helps.sdk.android.common.download.DownloadInfo;

public class BeldelinDownloadManager {
    /**
     * English defaults, replaced in getInstance() when the location is "tw" or starts with "cn";
     * the package-private labels are also read by updateProgress and the message handler.
     */
    private static String noticeTitle = "Notice";
    private static String readyMessage = "Ready to download";
    private static String cancelText = "Cancel";
    private static String continueText = "Continue";
    private static String versionLabel = "Version";
    static String downloadingText = "Downloading";
    static String fileSizeLabel = "File size";
    static String cancelDownloadText = "Cancel download";
    static String backgroundText = "Running in the background";
    static String failedText = "Download failed";
    
    Context context;
    
    private static volatile BeldelinDownloadManager instance;
    
    public BeldelinDownloadManager() {
    }

    /**
     * The volatile field with the double-checked lock creates one shared instance. The labels are
     * chosen again on every call, so a location change takes effect at the next call, and any
     * other location keeps the labels already set.
     */
    public static BeldelinDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BeldelinDownloadManager.class) {
                if (instance == null) {
                    instance = new BeldelinDownloadManager();
                }
            }
        }
        if("tw".equals(Beldelin.getLocation())){
            noticeTitle = "下載提示";
            readyMessage = "準備下載";
            cancelText = "取消";
            continueText = "繼續";
            versionLabel = "軟件版本";
            downloadingText = "正在下載";
            fileSizeLabel = "軟件大小";
            cancelDownloadText = "取消下載";
            backgroundText = "後台運行";
            failedText = "下載失敗";
        }else if(Beldelin.getLocation().startsWith("cn")){
            noticeTitle = "下载提示";
            readyMessage = "准备下载";
            cancelText = "取消";
            continueText = "继续";
            versionLabel = "软件版本";
            downloadingText = "正在下载";
            fileSizeLabel = "软件大小";
            cancelDownloadText = "取消下载";
            backgroundText = "后台运行";
            failedText = "下载失败";
        }
        return instance;
    }
    
    /**
     * A Downloader stays here after it finishes, so a later start() for the same URL reuses it and
     * its file; progressDialogs also holds the handler's spinner under the key "loading".
     */
    Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
    Map<String, ProgressDialog> progressDialogs = new HashMap<String, ProgressDialog>();
    boolean cancellable = true;
    private boolean confirmFirst = true;
    boolean backgroundAllowed = true;
    
    private Handler messageHandler = new DownloadMessageHandler(this, Looper.getMainLooper());
    
    DownloadStateListener listener = null;
    /**
     * updateProgress shows dialogs only while this is true; start() sets it.
     */
    boolean progressVisible;
    
    /**
     * The flags apply from the next start(); returning this allows init(...).start(...) chaining.
     */
    public BeldelinDownloadManager init( boolean cancellable,boolean confirm, boolean backgroundAllowed,DownloadStateListener listener)
    {
        this.cancellable = cancellable;
        this.confirmFirst = confirm;
        this.backgroundAllowed = backgroundAllowed;
        this.listener = listener;
        return this;
    }
    
    public void start( Context context,final String appName, final String packageName, String versionCode, String versionName, final String downloadUrl)
    {
        this.context = context;
        progressVisible = true;
        // Emptying the map makes the next progress message build its dialogs against the context
        // just passed in.
        progressDialogs.clear();
        Downloader downloader = downloaders.get(downloadUrl);
        if(this.listener != null){
            this.listener.onChangeStat(0, "start");
        }
        // For a known URL, download() returns 2 when the file on disk already matches the recorded
        // total, so installation starts at once; any other state is forwarded as "loading".
        if (downloader != null) {
            int state = downloader .download();
            if(state == 2){
                installApk(downloadUrl);
            }else{
                if(this.listener != null){
                    this.listener.onChangeStat(state, "loading");
                }
            }
            return;
        }
        // Without confirmFirst the download starts immediately; the Cancel button is added only
        // when cancellable is set.
        if (confirmFirst) {
            ConfirmDialog dialog = new ConfirmDialog( context);
            dialog.setCancelable(false);
            dialog.setTitle( noticeTitle);
            dialog.setMessage( readyMessage + "" + appName + "\n" + versionLabel
                    + versionName);
            if (cancellable) {
                dialog.setNegativeButton( cancelText, new CancelDialogListener(this));
            }
            dialog.setPositiveButton( continueText, new ContinueDownloadListener(this, context, appName, packageName, versionCode, versionName, downloadUrl));
            dialog.show();
        } else {
            startDownload(context, appName, packageName, versionCode, versionName, downloadUrl);
        }
    }
    
    final void startDownload(Context context,String appName, String packageName, String versionCode,String versionName, String downloadUrl)
    {
        // Stays empty when no user is logged in; the Downloader saves it with the record so
        // setupComplete can report it later.
        String userId = "";
        if (Beldelin.isLogin()) {
            userId = Beldelin.getUserId();
        }
        Downloader downloader = new Downloader(context, appName, packageName, versionCode, versionName, downloadUrl, userId, messageHandler);
        // Registered before download() so that installApk, reached through the handler's finish
        // message, can find this URL's file.
        downloaders.put(downloadUrl, downloader);
        
        int state = downloader.download();
        if(state == 2){
            installApk(downloadUrl);
        }else{
            if(this.listener != null){
                this.listener.onChangeStat(state, "loading");
            }
        }
    }

    /**
     * The uri's scheme-specific part is the package name, e.g. "package:com.example.app" gives
     * "com.example.app", which is looked up in the download database.
     */
    public static void setupComplete(Context context,Uri uri){
        String packageName = uri.getSchemeSpecificPart().trim();
        DownloadDBHelper dbHelper = DownloadDBHelper.getInstance(context);
        DownloadInfo info = dbHelper.getInfoByPackage(packageName);
        CommonUtil.logd("BeldelinDownloadManager",packageName+"="+info);
        // Reports only packages this manager downloaded in full and has not yet reported (isSend
        // is 0).
        if(info == null || info.getIsSend() > 0 || info.getCompeleteSize() < info.getTotalSize()){
            return;
        }
        Beldelin.asyncRequest("http://api.platform.example/?act=Convert.install"+
                "&deviceId="+CommonUtil.getDeviceUuid(context)+
                "&userId="+info.getUserId()+
                "&packageName="+packageName, null, "GET", new InstallReportCallback(info,dbHelper));
    }
    
    /**
     * Reports "finish" to the listener before any checks, so the listener hears it even when no
     * downloader or file is found.
     */
    final void installApk(String downloadUrl)
    {
        if(this.listener != null){
            this.listener.onChangeStat(2, "finish");
        }
        // A null URL, an unknown URL or a missing file ends here without starting an installer.
        if (downloadUrl == null || !downloaders.containsKey(downloadUrl)) {
            return;
        }
        File file = downloaders.get(downloadUrl).getFile();
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + file.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.beldelin.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        
        context.startActivity(intent);
        if(this.listener != null){
            this.listener.onChangeStat(3, "setuping");
        }
    }
    
    /**
     * Runs on the main looper for each progress message. The first message for a URL creates the
     * dialog at progress 0, and later messages set the current progress.
     */
    static void updateProgress(BeldelinDownloadManager manager,DownloadInfo info)
    {
        if (info != null) {
            ProgressDialog progressDialog = manager.progressDialogs.get(info.getDownloadUrl());
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(manager.context);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle( downloadingText + " "+ info.getAppName());
                progressDialog.setProgress(0);
                // Sizes are shown in KB with integer division, e.g. 5,242,880 bytes gives a max of
                // 5120.
                int max = (int) (info.getTotalSize() / 1024);
                progressDialog.setMax(max);
                progressDialog.setMessage( fileSizeLabel + max + "KB");
                if (manager.cancellable) {
                    progressDialog.setButton( cancelDownloadText, new CancelDownloadListener(manager,info));
                }
                if (manager.backgroundAllowed) {
                    progressDialog.setButton2(backgroundText, new RunInBackgroundListener(manager,info));
                }
                manager.progressDialogs.put(info.getDownloadUrl(), progressDialog);
                if (manager.progressVisible)
                    progressDialog.show();
            } else {
                if (manager.progressVisible)
                    progressDialog.show();
                // The cast applies before the division, so the completed byte count is narrowed to
                // int and then divided by 1024.
                int p = (int) info.getCompeleteSize() / 1024;
                progressDialog.setProgress(p);
            }
            // At completion the dialog is closed and removed, so a later download of the same URL
            // builds a new one.
            if (info.getCompeleteSize() >= info.getTotalSize() && progressDialog != null) {
                progressDialog.dismiss();
                manager.progressDialogs.remove(info.getDownloadUrl());
            }
        }
    }
}
