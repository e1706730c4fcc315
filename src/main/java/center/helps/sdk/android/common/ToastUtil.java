/*
 * Shows toasts and one shared progress dialog. Every action is posted to the main looper, so
 * callers on any thread are served in the order of their calls.
 */
package center.helps.sdk.android.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示与加载框；任何线程都可调用，实际操作在主线程执行
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /* 共用的加载框，只在主线程读写 */
    static ProgressDialog progressDialog;

    public static void showMessage(final Context context, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showProgressDialog(Context context, String message) {
        // Same as the three-argument form with an empty title.
        showProgressDialog(context, "", message);
    }

    public static void showProgressDialog(final Context context, final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closing any current dialog first keeps at most one tracked in progressDialog.
                dismiss();
                // The dialog is indeterminate and not cancelable, so it stays until
                // hideProgressDialog or the next show closes it.
                progressDialog = ProgressDialog.show(context, title, message, true, false);
            }
        });
    }

    public static void hideProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // An exception from dismiss is only logged, and the field is cleared either way, so a
            // later show starts fresh.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                CommonUtil.logd("helps.ToastUtil", "dismiss:" + e.getMessage());
            }
        }
        progressDialog = null;
    }
}
