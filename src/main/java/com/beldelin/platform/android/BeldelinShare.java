/*
 * Shares an image through the system chooser and holds helpers to fetch, load, caption and save
 * bitmaps. The public entry points set the singleton's imageDir and hand the work to a task
 * object. shareImage writes the bitmap to imageDir as img.png and starts ShareActivityControl,
 * which builds the send intent for that file and reports the chooser result to the listener.
 * imageDir is shared state, so initImageDir must run before shareImage or saveBitmap read it.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.ActivityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.ToastUtil;

public class BeldelinShare{
    
	private static final BeldelinShare instance = new BeldelinShare();
	/**
	 * Absolute path of the image folder, set by initImageDir on each share call; empty until the
	 * first one.
	 */
	String imageDir = "";
	private BeldelinShare() {
	}

	public static BeldelinShare getInstance(){
		return instance;
	}

	/**
	 * The task receives the MD5 of imgUrl along with the URL itself. The directory is set first so
	 * imageDir is filled before the task starts.
	 */
	public void shareWebImg(Activity activity, String title, String conText, String imgUrl, int textSize, int textX, int textY, int textColor, DialogListener listener){
		String imgMD5 = CommonUtil.md5(imgUrl);
		initImageDir(activity);
		WebImageShareTask webTask = new WebImageShareTask(this, imgMD5, imgUrl, activity, listener, conText, textSize, textX, textY, textColor, title);
		webTask.start();
	}

	/**
	 * Same flow as shareWebImg, but passes an image name instead of a URL and computes no hash.
	 */
	public void shareLocalImg(Activity activity, String title, String conText, String imgName, int textSize, int textX, int textY, int textColor, DialogListener listener) {
		initImageDir(activity);
		LocalImageShareTask localTask = new LocalImageShareTask(this,imgName, listener, conText, textSize, textX, textY, textColor, activity, title);
		localTask.start();
	}

	/**
	 * Downloads and decodes the image at url. Any failure, such as a malformed URL or a network
	 * error, is logged and yields null; BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap getImageBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);

			is.close();
		} catch (Exception e) {
			CommonUtil.logd("beldelinShare", e.getMessage());
		}
		return bitmap;
	}
	/**
	 * Saves the bitmap as PNG in the image folder and returns its absolute path. The path is
	 * returned even if writing failed, since saveBitmap only logs errors.
	 */
	public String saveImgInGameDir(Context ctx,Bitmap bitmap, String fileName){
		initImageDir(ctx);
		saveBitmap(ctx,bitmap, imageDir, fileName);
		// The returned path matches the name saveBitmap writes: directory, slash, fileName, ".png".
		return imageDir + "/" + fileName + ".png";
	}

	/**
	 * Prefers the app's external Images folder, which getExternalFilesDir creates itself. When
	 * external storage is unavailable it returns null, and an Images folder is created under
	 * internal storage instead.
	 */
	private void initImageDir(Context ctx){
        File imagesDir = ctx.getExternalFilesDir("Images");
        if(imagesDir == null){
			File dir = ctx.getFilesDir();
			imagesDir = new File(dir.getPath() + "/Images");
			imagesDir.mkdirs();
		}
		imageDir = imagesDir.getAbsolutePath();
	}

	/**
	 * Writes the bitmap as dirPath/fileName.png, replacing any earlier file of that name, then
	 * asks the media scanner to index it. Errors are logged, not thrown, so the caller cannot tell
	 * whether the file exists.
	 */
	static void saveBitmap(Context ctx,Bitmap bitmap, String dirPath, String fileName) {
		try {
			File file = new File(dirPath + "/" + fileName + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}

			Uri uri;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(ctx, "com.beldelin.fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}

			ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
			CommonUtil.logd("beldelinShare", e.getMessage());
		}
	}


	/**
	 * Returns null when the file is missing or cannot be read. The first decode only reads the
	 * image bounds into opts without allocating pixels. The second, with inSampleSize 1, decodes
	 * the image at full size.
	 */
	static Bitmap loadBitmap(String filePath) {
		Bitmap bitmap = null;
		try {
			File f = new File(filePath);
			if(!f.exists()){
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in,null,opts);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			FileInputStream in1 = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in1,null,options);
			in1.close();

		} catch (Exception e) {
			CommonUtil.logd("BeldelinShare", e.getMessage());
		}

		return bitmap;
	}

	// Returns a copy of the bitmap with the text drawn centered at (x, y)
	static Bitmap drawTextOnBitmap(Bitmap bitmap, String text, int textSize, int x, int y, int textColor) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Align CENTER centres the text horizontally on x, and the baseline is moved down by a
		// quarter of the font height. For example, top -30 and bottom 10 give a height of 40, so
		// the baseline lands at y + 10. String.valueOf prints a null text as "null".
		canvas.drawText(String.valueOf(text), x, y + (fm.bottom - fm.top) / 4.0F, paint);
		canvas.save();
		// Marks the result as opaque, so its alpha channel is ignored when it is drawn.
		newBitmap.setHasAlpha(false);
		newBitmap.prepareToDraw();
		return newBitmap;
	}

	/**
	 * Needs share.imageDir already set by a public share call. The fixed name img means each share
	 * overwrites the previous image. The progress dialog shown here is hidden in onActivityResult
	 * or in the failure path of onCreate.
	 */
	static void shareImage(BeldelinShare share, Context ctx, Bitmap bitmap, String title, DialogListener listener) {
		ToastUtil.showProgressDialog(ctx, "", "loading");
		saveBitmap(ctx, bitmap, share.imageDir, "img");
		ActivityUtil.start(ctx, share.new ShareActivityControl(bitmap, title, listener, share.imageDir));
	}

	/**
	 * Inner class, created through share.new, that opens the send chooser once ActivityUtil starts
	 * it.
	 */
	final class ShareActivityControl extends ActivityControl {

		Bitmap bitmap;
		String title = "";
		DialogListener listener;
		String imageDir = "";
		ShareActivityControl(Bitmap bitmap, String title, DialogListener listener, String imageDir){
			this.bitmap = bitmap;
			this.title = title;
			this.listener = listener;
			this.imageDir = imageDir;
		}
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/*");

				// Must match the name written by shareImage: fileName "img" plus the ".png" suffix.
				File file = new File(imageDir, "img.png");
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(this.activity, "com.beldelin.fileprovider", file);
					// Lets the receiving app read the content URI.
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(file);
				}
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.title);
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent shareIntent = Intent.createChooser(sendIntent, this.title);
				// Request code 115 ties this chooser to the check in onActivityResult.
				this.activity.startActivityForResult(shareIntent,115);
			} catch (Exception e) {
				// On failure the activity is finished, the progress dialog hidden and the listener
				// gets -1, so the caller is still notified.
				this.activity.finish();
				ToastUtil.hideProgressDialog();
				System.out.println(e.getMessage());
				if(listener != null){
					listener.onComplete(-1,"分享失败");
				}
				CommonUtil.logd("beldelinShare", e.getMessage());
				if(bitmap == null){
					CommonUtil.logd("beldelinShare", "drawable is null");
				}
				if(this.activity == null){
					CommonUtil.logd("beldelinShare", "activity is null");
				}
			}
		}

		@Override
		public final void onResume() {
			super.onResume();
		}
		
		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==115){
				// The chooser's resultCode goes to the listener unchanged. The activity is
				// finished only for request 115, while the progress dialog is hidden for any
				// request code.
				if (listener!=null) listener.onComplete(resultCode,"share complete");
				this.activity.finish();
			}
			ToastUtil.hideProgressDialog();
		}
	}
}
