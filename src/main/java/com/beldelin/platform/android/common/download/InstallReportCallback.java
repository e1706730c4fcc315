/*
 * Handles the platform's answer to one install report: a JSON reply with retcode 0 sets isSend to
 * 1 and saves the DownloadInfo through the DB helper; any other code is only logged.
 */
package com.beldelin.platform.android.common.download;

import com.beldelin.platform.android.Beldelin;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.download.DownloadDBHelper;
import center.helps.sdk.android.common.download.DownloadInfo;

/**
 * 安装统计上报的回调：平台确认后标记已上报，同一包只报一次
 */
final class InstallReportCallback implements Beldelin.RequestListener {
    final DownloadInfo info;
    final DownloadDBHelper dbHelper;

    InstallReportCallback(DownloadInfo info, DownloadDBHelper dbHelper) {
        this.info = info;
        this.dbHelper = dbHelper;
    }

    @Override
    public void onComplete(String response) {
        try {
            // A missing retcode or a non-JSON body throws into the catch below and leaves isSend
            // untouched, just as a non-zero code does.
            if (CommonUtil.parseJson(response).getInt("retcode") == 0) {
                info.setIsSend(1);
                dbHelper.saveInfo(info);
            }
        } catch (Exception e) {
            CommonUtil.logd("InstallReportCallback", "onComplete:" + e.getMessage());
        }
    }

    /* 未送达时不标记，下次安装完成再报 */
    @Override
    public void onFailure(Exception e) {
        CommonUtil.logd("InstallReportCallback", "onFailure:" + e.getMessage());
    }
}
