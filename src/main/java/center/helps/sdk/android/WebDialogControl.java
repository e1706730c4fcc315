/*
 * Controls the hosting activity while the help WebDialog is open. It makes the window fullscreen
 * without a title and switches to portrait when the app has not requested an orientation. It then
 * shows the dialog for the given url and listener and sets the HelpsCenter guard back to true.
 */
package center.helps.sdk.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.WebDialog;

/**
 * 对话框打开时控制程序屏幕方向
 */
final class WebDialogControl extends ActivityControl {

    final HelpsCenter center;
    final String url;
    final DialogListener listener;

    WebDialogControl(HelpsCenter center, String url, DialogListener listener) {
        super();
        this.center = center;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes right after
        // super.onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An orientation the app already requested is kept; only an unspecified one becomes
        // portrait.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WebDialog dialog = new WebDialog(activity, url, listener);
        dialog.setOnDismissListener(new WebDialogDismissListener(this));
        dialog.show();
        // Set after show, so another showHelp call is accepted from here on.
        center.ready = true;
    }
}
