/*
 * Runs on its own thread to register this device for push: it asks BeldelinNoticeUtil for a token,
 * gives up if that is empty, and otherwise sends the token with the Android ID, package name and
 * configured product id as one GET to the push-init endpoint, logging the answer or the error.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import center.helps.sdk.android.common.CommonUtil;

/**
 * 初始化推送的线程：取得devicetoken并向平台登记
 */
class PushInitTask extends Thread {
	/**
	 * Needed inside run for the token lookup, the device id and the package name.
	 */
	private final Context context;

	PushInitTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// 没有Firebase时取不到token，不登记
		String token = BeldelinNoticeUtil.refreshToken(context);
		if (TextUtils.isEmpty(token)) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("token", token);
		params.putString("deviceId", CommonUtil.getLocalAndroidId(context));
		params.putString("package", context.getPackageName());
		params.putString("productId", BeldelinConf.getConfValue("pid"));
		try {
			String url = BeldelinConf.getConf().getPushInitApi().buildUrl("&deviceType=1");
			// Any failure, such as a refused connection or an error status with no body, is only
			// logged; the thread ends either way and nothing retries.
			CommonUtil.logd("PushInitTask", "resp:" + CommonUtil.openUrl(url, "GET", params, ""));
		} catch (Exception e) {
			CommonUtil.logd("PushInitTask", "push init error:" + e.getMessage());
		}
	}
}
