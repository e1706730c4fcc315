/*
 * Holds one download record, field for field the row that DownloadDBHelper keeps. That covers the
 * app's identity, the URL that keys the row, total and completed sizes, the local file time, the
 * user and a report flag. Every field except the URL has a setter, so an object's key cannot
 * change after construction. Setters only change this object; nothing is stored until
 * DownloadDBHelper saves or updates the row.
 */
package center.helps.sdk.android.common.download;

/**
 * 下载信息，对应数据库中一个下载地址的记录
 */
public class DownloadInfo {

  private String appName;
  private String packageName;
  private String versionCode;
  private String versionName;
  /**
   * 下载地址，记录的主键
   */
  private String downloadUrl;
  /**
   * 文件总大小
   */
  private long totalSize;
  /**
   * 已下载大小
   */
  private long compeleteSize;
  /**
   * 本地文件最后修改时间
   */
  private long lastModified;
  /**
   * 用户标识
   */
  private String userId;
  /**
   * 安装统计是否已上报，大于0为已上报
   */
  private int isSend;

  /**
   * Arguments must come in the column order that DownloadDBHelper.query reads. Swapping two longs,
   * such as totalSize and compeleteSize, would still compile and would quietly mix up progress.
   */
  public DownloadInfo(String appName, String packageName, String versionCode, String versionName,
                      String downloadUrl, long totalSize, long compeleteSize, long lastModified,
                      String userId, int isSend) {
    this.appName = appName;
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.downloadUrl = downloadUrl;
    this.totalSize = totalSize;
    this.compeleteSize = compeleteSize;
    this.lastModified = lastModified;
    this.userId = userId;
    this.isSend = isSend;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(String versionCode) {
    this.versionCode = versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }

  public long getCompeleteSize() {
    return compeleteSize;
  }

  /**
   * To persist the new value, call DownloadDBHelper.updataInfos, which writes only this and
   * lastModified, or saveInfo, which writes the whole row.
   */
  public void setCompeleteSize(long compeleteSize) {
    this.compeleteSize = compeleteSize;
  }

  public long getLastModified() {
    return lastModified;
  }

  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public int getIsSend() {
    return isSend;
  }

  public void setIsSend(int isSend) {
    this.isSend = isSend;
  }

  @Override
  public String toString() {
    // Progress appears as done/total and the version as name(code); for example, 512 of 2048 bytes
    // of version 1.2 with code 12 shows "1.2(12)" and "512/2048".
    return "DownloadInfo[" + packageName + " " + versionName + "(" + versionCode + ") " + downloadUrl
        + " " + compeleteSize + "/" + totalSize + " lastModified=" + lastModified
        + " userId=" + userId + " isSend=" + isSend + "]";
  }
}
