/*
 * Background button of the download progress dialog. It clears the manager's showDialog flag,
 * hides the downloader registered under this download URL and dismisses the dialog.
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

/**
 * 进度框的后台运行按钮：关闭进度框，下载继续，完成后照常安装
 */
class BackgroundRunClickListener implements DialogInterface.OnClickListener {

  final DownloadManager manager;
  final DownloadInfo info;

  BackgroundRunClickListener(DownloadManager manager, DownloadInfo info) {
    this.manager = manager;
    this.info = info;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    manager.showDialog = false;
    manager.downloaders.get(info.getDownloadUrl()).hide();
    dialog.dismiss();
  }
}
