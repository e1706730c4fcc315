/*
 * Continue button of the download confirmation dialog. It keeps the app name, package, version
 * code and name, and download URL captured when the dialog was built. On a click it passes them
 * with the context to DownloadManager.startDownload and does not dismiss the dialog itself.
 */
package center.helps.sdk.android.common.download;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 下载确认框的继续按钮：开始下载
 */
final class ConfirmDownloadListener implements DialogInterface.OnClickListener {

  final DownloadManager manager;
  final Context context;
  final String appName;
  final String packageName;
  final String versionCode;
  final String versionName;
  final String url;

  ConfirmDownloadListener(DownloadManager manager, Context context, String appName,
                          String packageName, String versionCode, String versionName, String url) {
    this.manager = manager;
    this.context = context;
    this.appName = appName;
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    manager.startDownload(context, appName, packageName, versionCode, versionName, url);
  }
}
