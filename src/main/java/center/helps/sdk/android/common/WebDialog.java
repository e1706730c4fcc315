package center.helps.sdk.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import center.helps.sdk.android.DialogListener;

/**
 * 全屏显示网页的对话框，关闭时通知监听器
 */
public class WebDialog extends Dialog {

    final DialogListener listener;

    /**
     * listener must not be null, because onStop calls it unconditionally.
     */
    public WebDialog(Activity activity, String url, DialogListener listener) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.listener = listener;
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }

    @Override
    protected void onStop() {
        // Runs once per dismissal, whether by the back key or from code.
        super.onStop();
        // Always reports 0 with "close", so the listener cannot tell how the dialog was closed.
        listener.onComplete(0, "close");
    }
}
