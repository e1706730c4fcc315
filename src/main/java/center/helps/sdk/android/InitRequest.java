/*
 * Sends the initialisation form through NetData and, on success, keeps the returned token and
 * public key and opens the help web page. Before the request, onInitParam adds the app id and
 * language to the bundle that HelpsCenter builds from the caller's parameters and stored
 * preferences. Afterwards, onComplete closes the progress dialog. It then either shows the web
 * dialog or resets the center's ready state and passes the failure to the listener.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import center.helps.sdk.android.common.NetData;
import center.helps.sdk.android.common.ToastUtil;

import org.json.JSONObject;

/**
 * 初始化请求：加密参数后提交，成功则打开帮助页面
 */
final class InitRequest extends NetData<JSONObject> {

    final HelpsCenter center;
    final Activity activity;
    final SharedPreferences sp;
    final DialogListener listener;

    InitRequest(HelpsCenter center, String url, Activity activity, SharedPreferences sp, DialogListener listener) {
        super(url);
        this.center = center;
        this.activity = activity;
        this.sp = sp;
        this.listener = listener;
    }

    @Override
    protected void onInitParam(String url, Bundle params) {
        // Runs on the pool thread. A null app id or language is left out of the form.
        Bundle bundle = center.buildRequestBundle(activity, params, sp);
        bundle.putString("appid", center.appId);
        bundle.putString("lang", center.lang);
        super.onInitParam(url, bundle);
    }

    @Override
    protected void onComplete(int retCode, String retMsg, JSONObject data) {
        ToastUtil.hideProgressDialog();
        // Success needs both a zero code and a parsed body, so a zero code without a body takes
        // the failure branch and the listener can receive code 0.
        if (retCode == 0 && data != null) {
            // The token and public key handed back are sent with the next request.
            SharedPreferences.Editor editor = sp.edit();
            for (String key : new String[]{"token", "pubKey"}) {
                // A key missing from the reply leaves its stored value unchanged, so an older
                // token or key stays in place.
                if (data.has(key)) editor.putString(key, data.optString(key));
            }
            editor.apply();
            HelpsCenter.showWebDialog(center, activity, data.optString("url"), listener);
        } else {
            HelpsCenter.resetReady(center);
            listener.onComplete(retCode, retMsg);
        }
    }
}
