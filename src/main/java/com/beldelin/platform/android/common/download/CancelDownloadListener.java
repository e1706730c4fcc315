package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

import center.helps.sdk.android.common.download.DownloadInfo;

/**
 * 进度框的取消下载按钮：停止下载并关闭进度框，已下载的部分留待续传
 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {
    final BeldelinDownloadManager manager;
    final DownloadInfo info;

    CancelDownloadListener(BeldelinDownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.progressVisible = false;
        manager.downloaders.get(info.getDownloadUrl()).stop();
        dialog.dismiss();
    }
}
