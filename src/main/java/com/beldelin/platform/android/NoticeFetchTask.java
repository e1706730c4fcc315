/*
 * Fetches notices on its own thread. It sends the product id and language as GET parameters to the
 * configured notice API and passes the reply to the listener, which is called on this thread.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

import org.json.JSONObject;

import center.helps.sdk.android.common.CommonUtil;

/**
 * 获取公告线程：应答{retcode, retmsg, data}交给监听器，请求失败时结果码为-1
 */
class NoticeFetchTask extends Thread {
	private final BeldelinNoticeUtil.GetNoticeListener listener;

	NoticeFetchTask(BeldelinNoticeUtil.GetNoticeListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Bundle params = new Bundle();
		params.putString("productId", BeldelinConf.getConfValue("pid"));
		params.putString("lang", Beldelin.getLang());
		try {
			String url = BeldelinConf.getConf().getNoticeApi().buildUrl("");
			JSONObject result = CommonUtil.parseJson(CommonUtil.openUrl(url, "GET", params, ""));
			// A missing retcode throws and is reported as -1 like a network error; retmsg and data
			// default to "" when absent.
			listener.onComplete(result.getInt("retcode"), result.optString("retmsg"), result.optString("data"));
		} catch (Exception e) {
			CommonUtil.logd("NoticeFetchTask", "getNotice error:" + e.getMessage());
			// A failure passes the exception's message, which can be null, together with null
			// data.
			listener.onComplete(-1, e.getMessage(), null);
		}
	}
}
