/*
 * Negative button of the download confirm dialog: it only dismisses the dialog, so no download
 * starts and the state listener hears nothing after what start already reported.
 */
package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

/**
 * 下载确认框的取消按钮：不下载，关闭对话框
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    final BeldelinDownloadManager manager;

    CancelDialogListener(BeldelinDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
