/*
 * Downloads one APK to external storage with resume support, saving progress per URL through
 * DownloadDBHelper. It reports to a Handler with integer states: 1 downloading, 2 complete, and
 * negatives for errors (-1 setup or storage, -2 transfer exception, -3 close failure, -4 rejected
 * response). The constructor resolves the target file and loads or creates the DownloadInfo
 * record, saving it only if a field changed. download() checks the file on disk to decide whether
 * it is complete, resumable or new, then starts DownloadThread. The thread shares state, info and
 * notifyProgress with the caller, and stop() and hide() work by changing those fields.
 */
package center.helps.sdk.android.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import center.helps.sdk.android.common.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器
 *
 */
public class Downloader {

  /**
   * 下载器状态：下载未开始
   */
  private volatile int state = 0;

  /**
   * 是否通知进度更新
   */
  private boolean notifyProgress = true;

  /**
   * 本地文件对象
   */
  private File file;
  /**
   * 持久化对象
   */
  private DownloadDBHelper dbHelper;
  /**
   * 下载信息
   */
  private DownloadInfo info;
  /**
   *  消息处理器
   */
  private Handler handler;

  /**
   * 初始化下载信息
   *
   * @param context 上下文
   * @param appName 应用名称
   * @param packageName 包名
   * @param versionCode 序列号
   * @param versionName 版本号
   * @param url 下载地址
   * @param referrer 用户标识
   * @param handler 消息处理器
   */
  public Downloader(Context context, String appName, String packageName, String versionCode,
                    String versionName, String url, String referrer,
                    Handler handler) {

    String ext = ".apk";
    String saveFilePath = Environment.getExternalStorageDirectory() + "/gamesdk/download/";
    // Package "com.a.b" with version "1.2" gives ".../gamesdk/download/com.a.b.1.2.apk"; the
    // package name is used here as given, not lowercased.
    saveFilePath += packageName + "." + versionName + ext;
    file = new File(saveFilePath);

    this.handler = handler;

    // mkdirs runs only when the directory is missing, and only after the write check passes.
    boolean canWrite = CommonUtil.isWrite(context) && (file.getParentFile().exists() || file.getParentFile().mkdirs());

    // On failure, dbHelper and info stay null, so every later download() call also reports -1.
    if (!canWrite) {
      state = -1;
      this.handler.sendEmptyMessage(state);
      return;
    }

    this.dbHelper = DownloadDBHelper.getInstance(context);
    // Stored records are looked up by download URL.
    info = dbHelper.getInfo(url);

    boolean isNeedSave = false;
    if (info == null) {
      info = new DownloadInfo(
          appName, packageName, versionCode, versionName, url, 0l, 0l, 0l, referrer, 0);
      isNeedSave = true;
    }

    // Each field that differs from the stored record is updated, so one save covers all changes.
    if (!appName.equals(info.getAppName())) {
      info.setAppName(appName);
      isNeedSave = true;
    }

    // 强制为小写
    if (!packageName.trim().toLowerCase().equals(info.getPackageName())) {
      info.setPackageName(packageName.trim().toLowerCase());
      isNeedSave = true;
    }

    if (!versionCode.equals(info.getVersionCode())) {
      info.setVersionCode(versionCode);
      isNeedSave = true;
    }

    if (!versionName.equals(info.getVersionName())) {
      info.setVersionName(versionName);
      isNeedSave = true;
    }

    String userId = referrer;

    if (!userId.equals(info.getUserId())) {
      info.setUserId(userId);
      isNeedSave = true;
    }

    if (isNeedSave) {
      dbHelper.saveInfo(info);
    }
    CommonUtil.logd("center.helps.sdk.android.download.Downloader", info + " state=" + state);
  }

  /**
   * 开始下载
   */
  public int download() {
    if (dbHelper == null || info == null) {
      state = -1;
    } else {
      notifyProgress = true;

      if (file.exists()) {
        // If the file exists but its length differs from the recorded total, or the total is
        // unknown, the transfer resumes from the file length. For example, a total of 10,000 with
        // a 4,096-byte file resumes at 4096.
        if (file.length() != info.getTotalSize() || info.getTotalSize() <= 0) {
          info.setCompeleteSize(file.length());
          info.setLastModified(file.lastModified());
        } else {
          state = 2;
          return state;
        }
      } else {
        // With no file on disk, the stored record is deleted and the counters reset; the record is
        // saved again once the thread learns the total size.
        state = 0;
        dbHelper.delete(info.getDownloadUrl());
        info.setTotalSize(0);
        info.setCompeleteSize(0);
        info.setLastModified(0);
        info.setIsSend(0);
      }

      // States 0 and below (never started, stopped, or an earlier failure) start a new thread. If
      // a thread is already running (state 1), no second one starts and the current state is just
      // re-sent.
      if (state <= 0) {
        state = 1;
        // Told before the thread starts, since a fast failure there changes state at once.
        handler.sendEmptyMessage(state);
        new DownloadThread().start();
        return 1;
      }
    }
    handler.sendEmptyMessage(state);
    return state;
  }

  /**
   * 获取本地文件对象
   *
   * @return 文件
   */
  public File getFile() {
    return file;
  }

  /**
   * 停止通知进度更新
   */
  public void hide() {
    // The loop checks this flag before each progress message; download() sets it back to true.
    notifyProgress = false;
  }

  /**
   * 停止下载
   */
  public void stop() {
    // The loop breaks at its next read; the partial file and stored progress stay, so a later
    // download() resumes.
    state = 0;
  }

  /**
   * 下载线程
   */
  public class DownloadThread extends Thread {
    @Override
    public void run() {
      RandomAccessFile raf = null;
      HttpURLConnection conn = null;
      InputStream is = null;
      try {
        // 以读写的模式创建或打开流
        raf = new RandomAccessFile(file, "rwd");
        // 得到服务器返回的文件字节总长度
        URL url = new URL(info.getDownloadUrl());
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        if (info.getCompeleteSize() < 0) {
          info.setCompeleteSize(0);
        }
        // A complete size of 4096 sends "bytes=4096-"; this must be set before getResponseCode,
        // which sends the request.
        conn.setRequestProperty("Range", "bytes=" + info.getCompeleteSize() + "-");
        // 服务器忽略Range返回整个文件时，从头写入
        if (info.getCompeleteSize() > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
          info.setCompeleteSize(0);
          raf.setLength(0);
        }
        // When the total is unknown, it is learned from this response. For a ranged reply,
        // Content-Length is only the remainder, so 4096 + 5,238,784 = 5,242,880.
        if (info.getTotalSize() <= 0) {
          int length = conn.getContentLength();
          int responseCode = conn.getResponseCode();
          String contenttype = conn.getContentType();
          // Bodies of 1024 bytes or less, a missing response code, or any content type other than
          // these two exact strings end the thread with -4.
          if (length <= 1024 || responseCode <= 0
              || (!("application/octet-stream".equals(contenttype))
              && !("application/vnd.android.package-archive".equals(contenttype)))) {
            state = -4;
            handler.sendEmptyMessage(state);
            return;
          }
          // A 416 reply adds no length, so the total becomes the bytes already on disk.
          if (responseCode == 416) {
            length = 0;
          }
          info.setTotalSize(info.getCompeleteSize() + length);
          dbHelper.saveInfo(info);
          CommonUtil.logd("center.helps.sdk.android.download.Downloader",
              "saveInfo=>" + info + " state=" + state);
        }

        if (info.getCompeleteSize() < info.getTotalSize()) {
          // 将下载的开始位置移至文件中相应位置
          raf.seek(info.getCompeleteSize());
          is = conn.getInputStream();
          byte[] buffter = new byte[1024 * 4];
          int length = -1;

          while ((length = is.read(buffter)) != -1) {
            // State is checked after each read and before writing, so a stop discards the chunk
            // just read.
            if (state != 1) {
              break;
            }
            raf.write(buffter, 0, length);

            // The complete size is taken from the file length rather than summed; "rwd" mode
            // writes content through synchronously.
            info.setCompeleteSize(file.length());
            info.setLastModified(file.lastModified());
            // Progress is stored after every 4 KB chunk, so a later run can resume near where this
            // one ended.
            dbHelper.updataInfos(info.getCompeleteSize(), info.getLastModified(),
                info.getDownloadUrl());

            if (notifyProgress) {
              Message message = Message.obtain();
              message.what = 1;
              // The same info object is sent each time, so the handler reads whatever values it
              // holds when the message is handled.
              message.obj = info;
              handler.sendMessage(message);
            }
          }
        }
        // A stopped or short transfer leaves the complete size below the total, so no completion
        // message is sent.
        if (info.getCompeleteSize() >= info.getTotalSize()) {
          state = 2;
          Message msg = Message.obtain();
          msg.what = state;
          msg.obj = info.getDownloadUrl();
          handler.sendMessage(msg);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure while connecting, reading or writing reports -2.
        state = -2;
        handler.sendEmptyMessage(state);
      } finally {
        // 关闭资源
        try {
          if (is != null) {
            is.close();
          }
          // A failure while closing reports -3, even after a completion message was already sent.
          raf.close();
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
          state = -3;
          handler.sendEmptyMessage(state);
        }
      }
    }

  }

}
