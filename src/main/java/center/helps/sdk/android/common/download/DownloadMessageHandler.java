/*
 * Turns Downloader state messages, delivered on the main looper, into UI. It uses a shared
 * "loading" spinner and one horizontal progress dialog per download URL, launches the installer on
 * completion and shows a failure toast for any other code. Dialogs live in the manager's
 * progressDialogs map, keyed by "loading" or by the download URL. The handler reads the manager's
 * context and button flags, so start must have run before messages arrive.
 */
package center.helps.sdk.android.common.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import center.helps.sdk.android.common.ToastUtil;

/**
 * 下载消息处理器
 *
 */
final class DownloadMessageHandler extends Handler {

  final DownloadManager manager;

  DownloadMessageHandler(DownloadManager manager, Looper looper) {
    super(looper);
    this.manager = manager;
  }

  @Override
  public final void handleMessage(Message msg) {
    // The spinner is created lazily on the first message of any kind and cached, so later messages
    // reuse it.
    ProgressDialog loadingDialog = manager.progressDialogs.get("loading");
    if (loadingDialog == null) {
      loadingDialog = new ProgressDialog(manager.context);
      loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      loadingDialog.setMessage("Loading...");
      manager.progressDialogs.put("loading", loadingDialog);
    }
    switch (msg.what) {
      // 正在下载
      case 1:
        // A start message is empty, so obj is null and only the spinner is shown; progress
        // messages carry the live DownloadInfo.
        DownloadInfo info = (DownloadInfo) msg.obj;

        if (info != null) {
          loadingDialog.dismiss();
          ProgressDialog progressDialog;
          if (info != null) {
            progressDialog = manager.progressDialogs.get(info.getDownloadUrl());
            if (progressDialog == null) {
              progressDialog = new ProgressDialog(manager.context);
              progressDialog.setCancelable(false);
              progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
              progressDialog.setTitle(DownloadManager.downloadingLabel + " " + info.getAppName());
              progressDialog.setProgress(0);
              // Sizes are shown in KB, so a total of 5,242,880 bytes gives a maximum of 5120.
              int fileSize = (int) (info.getTotalSize() / 1024);
              progressDialog.setMax(fileSize);
              progressDialog.setMessage(DownloadManager.fileSizeLabel + fileSize + "KB");
              // 显示取消按钮
              if (manager.showCancelButton) {
                progressDialog.setButton(
                    DownloadManager.cancelDownloadLabel, new CancelDownloadClickListener(manager, info));
              }
              // 显示后台运行按钮
              if (manager.showBackgroundButton) {
                progressDialog.setButton2(
                    DownloadManager.backgroundLabel, new BackgroundRunClickListener(manager, info));
              }
              manager.progressDialogs.put(info.getDownloadUrl(), progressDialog);
              // showDialog is set to true by start; new dialogs are built and stored even when it
              // is false, but are not shown.
              if (manager.showDialog) {
                progressDialog.show();
              }
            } else {
              if (manager.showDialog) {
                progressDialog.show();
              }
              // The byte count is cast to int before dividing, so 1,048,576 bytes sets a progress
              // of 1024.
              progressDialog.setProgress(((int) info.getCompeleteSize() / 1024));
            }
            // Once complete, the dialog is dismissed and removed, so a later download of the same
            // URL builds a new one.
            if (info.getCompeleteSize() >= info.getTotalSize()
                && progressDialog != null) {
              progressDialog.dismiss();
              manager.progressDialogs.remove(info.getDownloadUrl());
            }
          }
        } else {
          loadingDialog.show();
        }
        break;
      // 下载结束
      case 2:
        // The completion message carries the download URL as its object.
        String url = (String) msg.obj;
        if (url != null) {
          manager.installApk(url);
        }
        break;
      // 下载错误
      default:
        // The spinner is dismissed here only when the cancel button is enabled; the listener gets
        // -101 only for negative codes.
        if (manager.showCancelButton) {
          loadingDialog.dismiss();
        }
        ToastUtil.showMessage(manager.context, DownloadManager.downloadFailedLabel);
        if (manager.listener != null && msg.what < 0) {
          if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
          }
          manager.listener.onChangeStat(-101, "download fail");
        }
        break;
    }
  }

}
