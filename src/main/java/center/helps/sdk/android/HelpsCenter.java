/*
 * Singleton entry point that holds the app id, language and public key, and opens the help dialog.
 * showHelp uses the ready flag to drop repeated calls, shows a progress dialog and posts an
 * InitRequest. buildRequestBundle packs the caller's params and device details into JSON, encrypts
 * it with a fresh random AES key and encrypts that key with RSA. showWebDialog starts a
 * WebDialogControl through ActivityUtil, and that control sets ready back to true once its dialog
 * is shown.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import center.helps.sdk.android.common.ActivityUtil;
import center.helps.sdk.android.common.Base64;
import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.RsaUtil;
import center.helps.sdk.android.common.ToastUtil;

import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpsCenter {

    /* APP编号 */
    String appId;
    /* 语言代码 */
    String lang;
    String appSecret;
    /* AES密钥 */
    String aesKey;
    /* 公钥 */
    private String pubKey;
    /* 调用接口是否准备好 */
    boolean ready;

    private static final SecureRandom random = new SecureRandom();

		{
        // Runs before the constructor body; ready starts true so the first showHelp goes ahead.
        this.appId = null;
        this.lang = null;
        this.pubKey = null;
        this.ready = true;
    }

    private HelpsCenter() {
        CommonUtil.logd("HelpsCenter", "1.2.0");
    }

    /**
     * Returns a bundle with the stored token if any, "key" (the new AES key encrypted with RSA)
     * and "data" (the AES-encrypted JSON). params must be non-null, since its keySet is read.
     * Caller entries are written first, so a caller key that matches a device field, such as
     * "time", is overwritten.
     */
    final Bundle buildRequestBundle(Context context, Bundle params, SharedPreferences sp) {
        Bundle bundle = new Bundle();
        if (sp.contains("token")) {
            bundle.putString("token", sp.getString("token", ""));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : params.keySet()) {
                jsonObject.put(key, params.get(key));
            }
            jsonObject.put("openudid", CommonUtil.getDeviceUuid(context));
            jsonObject.put("idfa", "");
            jsonObject.put("aid", CommonUtil.getLocalAndroidId(context));
            jsonObject.put("imei", CommonUtil.getLocalDeviceId(context));
            jsonObject.put("mac", CommonUtil.getLocalMacAddress(context));
            jsonObject.put("time", System.currentTimeMillis() + "");
            jsonObject.put("devicetype", "android");
            jsonObject.put("brand", android.os.Build.BRAND);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("resolution", CommonUtil.getResolution(context));
            jsonObject.put("networking", CommonUtil.getLocalNetwordTypeName(context));
            jsonObject.put("operator", CommonUtil.getLocalSimOperator(context));
            jsonObject.put("version", "1.2.0");
        } catch (JSONException e) {
            CommonUtil.logd("HelpsCenter", e.getMessage());
        }
        String oriStr = jsonObject.toString();
        // A new key is made for every request and kept in aesKey, replacing the previous one, so
        // aesKey holds the key of the most recent request.
        aesKey = newAesKey();
        // A public key stored in the preferences takes precedence over the one given to setPubKey.
        String keyStr = sp.getString("pubKey", pubKey);
        bundle.putString("key", RsaUtil.encrypt(aesKey, keyStr));
        bundle.putString("data", CommonUtil.aesEncrypt(oriStr, aesKey));
        return bundle;
    }

    private static String newAesKey() {
        // 12 random bytes are exactly four 3-byte groups, so the key encodes to 16 Base64
        // characters with no padding.
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.encode(bytes);
    }

    static void showWebDialog(HelpsCenter center, Context context, String url, DialogListener listener) {
        ActivityUtil.start(context, new WebDialogControl(center, url, listener));
    }

    /**
     * Clears the guard so another showHelp can run, and returns true.
     */
    static boolean resetReady(HelpsCenter center) {
        center.ready = true;
        return true;
    }

    /**
     * Static fields initialize in textual order, so random above is ready before this eager
     * instance is built.
     */
    private static final HelpsCenter instance = new HelpsCenter();

    public static HelpsCenter getInstance() {
        return instance;
    }

    public String getSystemLang() {
        Locale locale = android.content.res.Resources.getSystem().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Chinese is split by country: CN or SG give "zh-cn", and any other country, including an
        // empty one, gives "zh-tw". Other languages return the bare code, e.g. "fr", without
        // passing through LanguageCodes.
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            if (!"CN".equals(country) && !"SG".equals(country)) lang = lang + "-tw";
            else lang = lang + "-cn";
        }
        return lang;
    }

    public HelpsCenter setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public HelpsCenter setLang(String lang) {
        // Stores the mapped code, so unknown or null input becomes "en".
        this.lang = LanguageCodes.mapLanguage(lang);
        return this;
    }

    public HelpsCenter setPubKey(String pubKey) {
        this.pubKey = pubKey;
        return this;
    }

    /**
     * 显示对话框
     *
     * @param activity 当前程序窗口
     * @param params   自定义数据
     */
    public void showHelp(Activity activity, Bundle params, DialogListener listener) {
        // Calls made while a request or dialog is pending are dropped. The flag goes back to true
        // in WebDialogControl.onCreate or in resetReady.
        if (!ready) return;
        ready = false;
        ToastUtil.showProgressDialog(activity, "");
        SharedPreferences sp = activity.getSharedPreferences("HelpsCenter", Context.MODE_PRIVATE);
        String url = "https://mobile.helps.center/index/init?os=android&v=1";
        new InitRequest(this, url, activity, sp, listener).post(params);
    }

    /**
     * Key names callers can use in the params Bundle of showHelp. buildRequestBundle copies every
     * entry into the request JSON under its own key.
     */
    public static final String GAME_NAME = "gameName";
    public static final String REMARK = "remark";
    public static final String ROLE_BALANCE = "roleBalance";
    public static final String ROLE_CTIME = "roleCTime";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_POWER = "rolePower";
    public static final String ROLE_SCORE = "roleScore";
    public static final String ROLE_TYPE = "roleType";
    public static final String ROLE_VIP_LEVEL = "vipLevel";
    public static final String ZONE_NAME = "zoneName";
}
