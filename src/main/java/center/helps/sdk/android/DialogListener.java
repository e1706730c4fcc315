/*
 * Receives the result code and message when a dialog's flow ends.
 */
package center.helps.sdk.android;

/**
 * 对话框结果回调
 */
public interface DialogListener {

    void onComplete(int retCode, String retMsg);
}
