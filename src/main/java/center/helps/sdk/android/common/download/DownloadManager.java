/*
 * Coordinates APK downloads through one shared instance that keeps one Downloader per URL and a
 * map of progress dialogs. It can ask the user to confirm first, and it launches the package
 * installer once a file is complete. start is the entry point: it reuses the Downloader already
 * held for the URL or builds one through startDownload. Progress and results come back on the main
 * looper through DownloadMessageHandler, which reads this manager's context, flags and dialog map
 * and calls installApk. init should run before start so the button flags and listener are in
 * place.
 */
package center.helps.sdk.android.common.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.widget.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理类
 */
public class DownloadManager {

  /**
   * Default labels: every getInstance call overwrites all ten with Chinese text, so these English
   * values are only seen before the first getInstance.
   */
  private static String noticeTitle = "Notice";
  private static String readyMessage = "Ready to download";
  private static String cancelText = "Cancel";
  private static String continueText = "Continue";
  private static String versionLabel = "Version";
  static String downloadingLabel = "Downloading";
  static String fileSizeLabel = "File size";
  static String cancelDownloadLabel = "Cancel download";
  static String backgroundLabel = "Running in the background";
  static String downloadFailedLabel = "Download failed";
  /**
   * 单例类
   */
  private volatile static DownloadManager instance = null;
  /**
   * 下载器
   */
  Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
  /**
   * 等待对话框
   */
  Map<String, ProgressDialog> progressDialogs = new HashMap<String, ProgressDialog>();

  /**
   * Assigned only by start and used for dialogs, toasts and installApk, so it stays null until
   * start has run once.
   */
  Context context;
  /**
   * 是否显示对话框
   */
  boolean showDialog;
  /**
   * 是否显示取消按钮
   */
  boolean showCancelButton = true;
  /**
   * 下载前需要确认
   */
  private boolean confirmBeforeDownload = true;
  /**
   * 是否显示后台运行按钮
   */
  boolean showBackgroundButton = true;
  /**
   * 下载状态监听器
   */
  DownloadStateListener listener = null;
  /**
   * 消息处理器
   */
  private Handler handler = new DownloadMessageHandler(this, Looper.getMainLooper());

  /**
   * 启动下载
   *
   * @param appName 应用名称
   * @param versionName 版本号
   * @param url 下载地址
   */
  final void startDownload(Context context, String appName, String pkg, String versionCode,
                           String versionName, String url) {
    // The referrer is passed as an empty string, so the stored userId becomes empty; the map entry
    // replaces any earlier Downloader for the same URL.
    Downloader downloader = new Downloader(context, appName, pkg, versionCode, versionName, url, "", handler);
    downloaders.put(url, downloader);
    // 开始下载
    int downloaderState = downloader.download();
    // 下载完成，安装
    if (downloaderState == 2) {
      // State 2 means the file on disk already has its full recorded size.
      installApk(url);
    } else if (listener != null) {
      listener.onChangeStat(downloaderState, "loading");
    }
  }

  /**
   * 安装APK
   *
   * @param url 下载地址
   */
  final void installApk(String url) {
    // The finish state is reported before checking that the file exists, so the listener hears it
    // even when nothing gets installed.
    if (listener != null) {
      listener.onChangeStat(2, "finish");
    }
    // Only URLs that have a Downloader in this process's map can be installed.
    if (url != null && downloaders.containsKey(url)) {
      File file = downloaders.get(url).getFile();
      if (!file.exists()) {
        return;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.parse("file://" + file.toString());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      context.startActivity(intent);
      if (listener != null) {
        listener.onChangeStat(3, "setuping");
      }
    }
  }

  /**
   * 获取实例
   *
   * @return {@link DownloadManager} 实例
   */
  public static DownloadManager getInstance() {
    // Double-checked locking: the volatile field makes the instance fully visible to other threads
    // once assigned, and the lock is taken only while it is still null.
    if (instance == null) {
      synchronized (DownloadManager.class) {
        if (instance == null) {
          instance = new DownloadManager();
        }
      }
    }
    noticeTitle = "下载提示";
    readyMessage = "准备下载";
    cancelText = "取消";
    continueText = "继续";
    versionLabel = "软件版本";
    downloadingLabel = "正在下载";
    fileSizeLabel = "软件大小";
    cancelDownloadLabel = "取消下载";
    backgroundLabel = "后台运行";
    downloadFailedLabel = "下载失败";
    return instance;
  }

  /**
   * 安装完成
   *
   * @param context 上下文
   * @param dataUri 安装包的数据URL
   */
  public static void setupComplete(Context context, Uri dataUri) {
    // For a data URI such as "package:com.x.y", the scheme-specific part is the bare package name
    // used to find the stored record.
    String packageName = dataUri.getSchemeSpecificPart().trim();
    DownloadDBHelper dbHelper =
        DownloadDBHelper.getInstance(context);
    DownloadInfo downloadInfo = dbHelper.getInfoByPackage(packageName);
    CommonUtil.logd("DownloadManager", packageName + "=" + downloadInfo);
    // Only records not yet marked as sent and fully downloaded (complete size at least the total)
    // qualify.
    if (downloadInfo != null
        && downloadInfo.getIsSend() <= 0
        && downloadInfo.getCompeleteSize() >= downloadInfo.getTotalSize()) {
      String url = "http://api.sdk.example/?act=Convert.";
      url += "install&deviceId=" + CommonUtil.getDeviceUuid(context);
      url += "&userId=" + downloadInfo.getUserId();
      url += "&packageName=" + packageName;
    }
  }

  /**
   * 设置参数
   *
   * @param showCancelButton 是否显示取消按钮
   * @param confirmBeforeDownload 在下载前需要确认
   * @param showBackgroundButton 是否显示后台运行按钮
   * @param listener 下载状态监听器
   * @return the manager
   */
  public DownloadManager init(
      boolean showCancelButton,
      boolean confirmBeforeDownload,
      boolean showBackgroundButton,
      DownloadStateListener listener) {
    this.showCancelButton = showCancelButton;
    this.confirmBeforeDownload = confirmBeforeDownload;
    this.showBackgroundButton = showBackgroundButton;
    this.listener = listener;
    // Returns this so init can be chained after getInstance.
    return this;
  }

  /**
   * 下载
   *
   * @param context 上下文
   * @param appName 应用名称
   * @param packageName 应用包名
   * @param versionCode 版本序号
   * @param versionName 版本名称
   * @param url 下载地址
   */
  public void start(Context context, String appName, String packageName, String versionCode,
                    String versionName, String url) {
    this.context = context;
    this.showDialog = true;
    // Dropping the old dialogs, including the shared "loading" one, makes the handler build fresh
    // ones with the context just assigned.
    progressDialogs.clear();

    Downloader downloader = downloaders.get(url);

    if (listener != null) {
      listener.onChangeStat(0, "start");
    }
    // A Downloader already known for this URL resumes at once, with no confirmation dialog.
    if (downloader != null) {
      // 开始下载
      int downloaderState = downloader.download();
      // 下载完成，安装
      if (downloaderState == 2) {
        installApk(url);
      } else if (listener != null) {
        listener.onChangeStat(downloaderState, "loading");
      }
    } else {
      // With confirmation on, the download parameters go to the continue button's listener instead
      // of to startDownload here.
      if (confirmBeforeDownload) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle(noticeTitle);
        dialog.setMessage(readyMessage + appName + "\n" + versionLabel + versionName);
        if (showCancelButton) {
          dialog.setNegativeButton(cancelText, new ConfirmCancelListener(this));
        }
        dialog.setPositiveButton(continueText, new ConfirmDownloadListener(
            this, context, appName, packageName, versionCode, versionName, url));
        dialog.show();
      } else {
        startDownload(context, appName, packageName, versionCode, versionName, url);
      }
    }
  }
}
