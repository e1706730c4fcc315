/*
 * Reports a push message's status from a background thread. It puts the batch id, device id,
 * package name and status into a bundle for BeldelinNoticeUtil.reportMsg. The two-argument
 * constructor sends "opened", and subclasses pass another status.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;

import center.helps.sdk.android.common.CommonUtil;

/**
 * 上报一条推送消息被点开的线程；消息id即通知带的batchId
 */
class MsgOpenedTask extends Thread {
	private final Context context;
	private final String msgId;
	private final String status;

	MsgOpenedTask(Context context, String msgId) {
		this(context, msgId, "opened");
	}

	MsgOpenedTask(Context context, String msgId, String status) {
		this.context = context;
		this.msgId = msgId;
		this.status = status;
	}

	@Override
	public void run() {
		Bundle params = new Bundle();
		params.putString("batchId", msgId);
		params.putString("deviceId", CommonUtil.getLocalAndroidId(context));
		params.putString("package", context.getPackageName());
		params.putString("status", status);
		BeldelinNoticeUtil.reportMsg(context, params);
	}
}
