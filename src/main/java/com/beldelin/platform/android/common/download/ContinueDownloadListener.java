/*
 * Positive button of the download confirm dialog: it carries every value the manager needs and
 * passes them unchanged to startDownload when tapped.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 下载确认框的继续按钮：开始下载
 */
final class ContinueDownloadListener implements DialogInterface.OnClickListener {
    final BeldelinDownloadManager manager;
    final Context context;
    /**
     * Copied at confirm time, so the download started later uses the same app, version and URL the
     * user was asked about.
     */
    final String appName, packageName, versionCode, versionName, downloadUrl;

    ContinueDownloadListener(BeldelinDownloadManager manager, Context context, String appName, String packageName,
            String versionCode, String versionName, String downloadUrl) {
        this.manager = manager;
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.startDownload(context, appName, packageName, versionCode, versionName, downloadUrl);
    }
}
