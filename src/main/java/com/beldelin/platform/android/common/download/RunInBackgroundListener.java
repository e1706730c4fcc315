/*
 * Progress-dialog button that lets the download carry on unseen: it clears the manager's
 * progressVisible flag, tells the downloader for this URL to hide, and dismisses the dialog;
 * CancelDownloadListener extends it to stop the download first.
 */
package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

import center.helps.sdk.android.common.download.DownloadInfo;

/**
 * 进度框的后台运行按钮：关闭进度框，下载继续，完成后照常安装
 */
class RunInBackgroundListener implements DialogInterface.OnClickListener {
    final BeldelinDownloadManager manager;
    final DownloadInfo info;

    RunInBackgroundListener(BeldelinDownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag lives on the manager, so the manager's other code can see that the user has put
        // the dialog away.
        manager.progressVisible = false;
        manager.downloaders.get(info.getDownloadUrl()).hide();
        dialog.dismiss();
    }
}
