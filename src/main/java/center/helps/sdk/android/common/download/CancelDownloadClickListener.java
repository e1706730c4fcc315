package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

/**
 * 进度框的取消下载按钮：停止下载并关闭进度框，已下载的部分留待续传
 */
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {

  final DownloadManager manager;
  final DownloadInfo info;

  CancelDownloadClickListener(DownloadManager manager, DownloadInfo info) {
    this.manager = manager;
    this.info = info;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    manager.showDialog = false;
    manager.downloaders.get(info.getDownloadUrl()).stop();
    dialog.dismiss();
  }
}
