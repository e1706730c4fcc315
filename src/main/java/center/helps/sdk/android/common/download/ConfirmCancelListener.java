/*
 * Cancel button of the download confirmation dialog, whose only action is to dismiss that dialog.
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

/**
 * 下载确认框的取消按钮：不下载，关闭对话框
 */
final class ConfirmCancelListener implements DialogInterface.OnClickListener {

  final DownloadManager manager;

  ConfirmCancelListener(DownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
