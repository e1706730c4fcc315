package center.helps.sdk.android.common.download;

/**
 * 下载状态监听器
 */
public interface DownloadStateListener {

  /**
   * 状态变化：0开始，1下载中，2下载完成，3安装中，-101下载失败
   *
   * @param state 状态码
   * @param msg 状态说明
   */
  void onChangeStat(int state, String msg);
}
