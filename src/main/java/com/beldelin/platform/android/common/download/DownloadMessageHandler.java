/*
 * Receives every message a Downloader posts and acts on it on the main looper. Code 1 shows a
 * "loading" spinner or, with a DownloadInfo, passes progress to updateProgress; code 2 starts
 * installation. Every other code shows a failure toast, and negative codes also report -101 to the
 * listener.
 */
package com.beldelin.platform.android.common.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import center.helps.sdk.android.common.ToastUtil;
import center.helps.sdk.android.common.download.DownloadInfo;

final class DownloadMessageHandler extends Handler{
    final BeldelinDownloadManager manager;
    DownloadMessageHandler(BeldelinDownloadManager manager,Looper looper){
        super(looper);
        this.manager = manager;
    }
    @Override
    public final void handleMessage(Message message) {
        // The spinner is kept in the manager's dialog map under "loading" so every message handles
        // the same instance.
        ProgressDialog progressDialog=manager.progressDialogs.get("loading");
        if(progressDialog == null){
            progressDialog=new ProgressDialog(manager.context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Loading...");
            manager.progressDialogs.put("loading", progressDialog);
        }
        switch (message.what) {
            // Downloader sends 1 with no object when a download starts or is already running, and
            // with its DownloadInfo after each buffer is written.
            case 1:
                DownloadInfo info=(DownloadInfo)message.obj;
                if(info != null){
                    progressDialog.dismiss();
                    BeldelinDownloadManager.updateProgress(manager,info);
                }else{
                    progressDialog.show();
                }
                break;
            // The object is the download URL, which installApk uses to find the file.
            case 2:
                String downloadUrl=(String)message.obj;
                if(downloadUrl != null){
                    manager.installApk(downloadUrl);
                }
                break;
            // Negative codes are failures (-1 storage, -2 transfer, -3 closing, -4 rejected
            // response); other codes fall through here too but report nothing to the listener.
            default:
                if(manager.cancellable) progressDialog.dismiss();
                ToastUtil.showMessage( manager.context, BeldelinDownloadManager.failedText);
                if(manager.listener != null && message.what < 0){
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    manager.listener.onChangeStat(-101, "download fail");
                }
                break;
        }
    }
}
