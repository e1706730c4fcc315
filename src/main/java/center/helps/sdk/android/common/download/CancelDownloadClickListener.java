/*
 * Cancel button of the progress dialog. It stops the downloader for this URL first, then reuses
 * the background handling to hide it and close the dialog.
 */
package center.helps.sdk.android.common.download;

import android.content.DialogInterface;

/**
 * 进度框的取消下载按钮：停止下载，再像后台运行一样关闭进度框；已下载的部分留待续传
 */
final class CancelDownloadClickListener extends BackgroundRunClickListener {

  CancelDownloadClickListener(DownloadManager manager, DownloadInfo info) {
    super(manager, info);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    manager.downloaders.get(info.getDownloadUrl()).stop();
    super.onClick(dialog, which);
  }
}
