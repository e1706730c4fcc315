/*
 * Shares a local image from a worker thread. It loads the bitmap through loadImage, draws the
 * caption on it when there is one, then hands it with the listener to BeldelinShare.shareImage.
 * loadImage is the hook that decides where the image comes from.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import center.helps.sdk.android.DialogListener;

/**
 * 在后台线程读取本地图片，写上文字后分享
 */
class LocalImageShareTask extends Thread {

	final BeldelinShare share;
	/* 本地图片路径；WebImageShareTask里是图片地址 */
	final String img;
	final DialogListener listener;
	final String conText;
	final int textSize;
	final int textX;
	final int textY;
	final int textColor;
	final Activity activity;
	final String title;

	LocalImageShareTask(BeldelinShare share, String imgName, DialogListener listener, String conText, int textSize, int textX, int textY, int textColor, Activity activity, String title) {
		this.share = share;
		this.img = imgName;
		this.listener = listener;
		this.conText = conText;
		this.textSize = textSize;
		this.textX = textX;
		this.textY = textY;
		this.textColor = textColor;
		this.activity = activity;
		this.title = title;
	}

	Bitmap loadImage() {
		return BeldelinShare.loadBitmap(img);
	}

	@Override
	public void run() {
		Bitmap bitmap = loadImage();
		// A failed load ends the task with -1 and "share pic error", and the listener is called on
		// this worker thread.
		if (bitmap == null) {
			if (listener != null) {
				listener.onComplete(-1, "share pic error");
			}
			return;
		}
		// isEmpty treats null and "" alike, so either one skips drawing.
		if (!TextUtils.isEmpty(conText)) {
			bitmap = BeldelinShare.drawTextOnBitmap(bitmap, conText, textSize, textX, textY, textColor);
		}
		BeldelinShare.shareImage(share, activity, bitmap, title, listener);
	}
}
