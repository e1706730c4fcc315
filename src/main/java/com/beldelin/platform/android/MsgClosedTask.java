/*
 * Reports a push message as "closed" by reusing the opened-report thread.
 */
package com.beldelin.platform.android;

import android.content.Context;

/**
 * 上报一条推送消息被忽略的线程
 */
class MsgClosedTask extends MsgOpenedTask {

	MsgClosedTask(Context context, String msgId) {
		super(context, msgId, "closed");
	}
}
