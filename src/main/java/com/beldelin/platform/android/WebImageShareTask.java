/*
 * Network-image variant of LocalImageShareTask: loadImage fetches the bitmap with
 * getImageBitmap(img) and, when that works, saves the untouched download under share.imageDir with
 * imgMD5 as its name before handing it to the rest of the share flow.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;

import center.helps.sdk.android.DialogListener;

/**
 * 在后台线程下载网络图片，以imgMD5为名存入imageDir，其余同LocalImageShareTask
 */
final class WebImageShareTask extends LocalImageShareTask {

	final String imgMD5;

	WebImageShareTask(BeldelinShare share, String imgMD5, String imgUrl, Activity activity, DialogListener listener, String conText, int textSize, int textX, int textY, int textColor, String title) {
		super(share, imgUrl, listener, conText, textSize, textX, textY, textColor, activity, title);
		this.imgMD5 = imgMD5;
	}

	@Override
	Bitmap loadImage() {
		Bitmap bitmap = BeldelinShare.getImageBitmap(img);
		// 保存的是下载的原图，文字只写在分享的图上
		if (bitmap != null) {
			BeldelinShare.saveBitmap(activity, bitmap, share.imageDir, imgMD5);
		}
		// A failed download returns null unchanged, and nothing is saved.
		return bitmap;
	}
}
