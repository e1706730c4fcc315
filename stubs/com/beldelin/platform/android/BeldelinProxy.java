/*
 * Stand-in for the platform's sign-in and billing service (BeldelinProxy), which can't be had here.
 * init answers its callback and hands the platform its activity; sign-in makes a local guest;
 * purchases answer unpaid unless a test's own call marks them paid; exit leaves the dialog to the
 * game; the lifecycle calls are accepted.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import center.helps.sdk.android.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxy {

    private static final BeldelinProxy instance = new BeldelinProxy();

    private Activity activity;
    private Beldelin.LogoutListener logoutListener;
    private Beldelin.PurchaseListener purchaseListener;
    private String serverId;
    private Bundle roleInfo;
    private boolean paid;

    public static BeldelinProxy getInstance() {
        return instance;
    }

    public void init(Activity activity, Beldelin.initCallback callback) {
        this.activity = activity;
        Beldelin.init(activity);
        callback.onComplete(0, "init success");
    }

    public void setLogoutListener(Beldelin.LogoutListener listener) {
        logoutListener = listener;
    }

    public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        String userId = String.valueOf(Math.abs(CommonUtil.getDeviceUuid(activity).hashCode()));
        Beldelin.setLoginUser(userId);
        listener.onComplete(0, "login success", new BeldelinEntity("guest-" + userId, "guest" + userId, userId));
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        Beldelin.setLoginUser(null);
        if (logoutListener != null) logoutListener.onLogout("logout");
        doLogin(activity, listener);
    }

    public void setBeldelinServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getBeldelinServerId() {
        return serverId;
    }

    /**
     * Only a test's own call marks the following purchases paid.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void purchase(Activity activity, String itemName, int price, int appRate, String partnersOrderId,
                         Beldelin.PurchaseDialogListener listener) {
        if (!paid) {
            listener.onComplete(-1, "unpaid");
            return;
        }
        listener.onComplete(0, "paid");
        if (purchaseListener != null) {
            try {
                JSONObject data = new JSONObject().put("pay_amount", String.valueOf(price))
                        .put("pay_coins", String.valueOf(price * appRate)).put("order", partnersOrderId);
                purchaseListener.onComplete(0, new JSONObject().put("data", data).toString());
            } catch (JSONException e) {
                purchaseListener.onComplete(-1, e.getMessage());
            }
        }
    }

    public void submitRoleInfo(Activity activity, Bundle roleInfo) {
        this.roleInfo = new Bundle(roleInfo);
    }

    public Bundle getRoleInfo() {
        return roleInfo;
    }

    /**
     * The game shows its own exit dialog; the answer comes on the UI thread, where a dialog can be built.
     */
    public void exit(Activity activity, final Beldelin.ExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onNodialog();
            }
        });
    }

    public Bundle getMetaData() {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? new Bundle() : meta;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
