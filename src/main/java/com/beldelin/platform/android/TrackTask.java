/*
 * Sends one GET with the given parameters to a track URL on a background thread; the response text
 * or the exception message goes to the debug log, and nothing is handed back to the caller.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

import center.helps.sdk.android.common.CommonUtil;

/**
 * 推送TRACK上报线程，结果只记日志
 */
class TrackTask extends Thread {
	private final String serverUrl;
	private final Bundle params;

	TrackTask(String serverUrl, Bundle params) {
		this.serverUrl = serverUrl;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			String result = CommonUtil.openUrl(serverUrl, "GET", params, "");
			CommonUtil.logd("TrackTask", "resp:" + result);
		} catch (Exception e) {
			CommonUtil.logd("TrackTask", "request track error:" + e.getMessage());
		}
	}
}
