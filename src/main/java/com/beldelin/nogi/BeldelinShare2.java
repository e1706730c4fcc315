package com.beldelin.nogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import center.helps.sdk.android.common.ToastUtil;
import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.ActivityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import center.helps.sdk.android.DialogListener;

public class BeldelinShare2 {
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it, so
	 * all callers share the activity and dumpFileDir fields.
	 */
	private static final BeldelinShare2 instance = new BeldelinShare2();
	Activity activity;
	
	/**
	 * Pairs of package-name and activity-class-name substrings that filterApp tests; both parts of
	 * one pair must be contained in the candidate's names for a match.
	 */
	final String[][] SHARE_APPS_LIST = new String[][]{
		{"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},  // weixin
		{"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},  // pengyouquan
		{"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"},// QQ
		{"com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"},// sina weibo
    	{"jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity"},//Line
	};

	/**
	 * Absolute path of the image directory, filled in by getFileDir; each save path in this class
	 * calls getFileDir before writing here.
	 */
	String dumpFileDir = "";
	
    private BeldelinShare2() {
    }

    public static BeldelinShare2 getInstance() {
        return instance;
    }

    
    /**
     * 通过游戏本地截图进行分享图片
     * 
     * @param activity
     *            activity对象
     * @param path
     *            游戏截图文件的路径
     * @param listener
     *            分享结果回调通知
     */
	public void shareLocalImg(Activity activity ,final String dialogTitle,final String code,final String path,final int fontSize,
			final int pX,final int pY,final int color, final DialogListener listener) {
		// Must come before getShareIntents, which reads this field to reach the package manager.
		this.activity = activity;
		final List<Intent> intents = getShareIntents();
		// With no handler the user sees an OK dialog built from the nogi_ok and nogi_share_msg
		// string resources, looked up by name; the listener is not called in this case.
		if (intents.size() == 0) {
			String okName = "nogi_ok";
			String msg = "nogi_share_msg";
			String okStr = activity.getString(activity.getResources().getIdentifier(okName, "string", activity.getPackageName()));
			String msgStr = activity.getString(activity.getResources().getIdentifier(msg, "string", activity.getPackageName()));
			AlertDialog.Builder normalDialog = new AlertDialog.Builder (activity);
			normalDialog.setMessage(msgStr).setPositiveButton(okStr, null);//设置成功事件
			AlertDialog dialog = normalDialog.create();
			dialog.show();
			return;
		}
		// Sets dumpFileDir on the calling thread before the background thread saves into it.
		getFileDir(activity);
		
		// Decoding, drawing and saving run on this new thread, and shareImage is called from it as
		// well.
		Thread loadImgDataThread = new Thread() {
			@Override
			public void run() {
		    	// A missing file reports -1, as a decode failure does.
		    	if (!(new File(path)).exists()) {
		    		if (listener != null) {
		    			listener.onComplete(-1, "share pic error");
		    		}
		    		return;
		    	}
		    	Bitmap bitmap = decodeFile(path);
		        if(bitmap == null) {
		        	if (listener != null) {
		        		listener.onComplete(-1, "share pic error");
		        	}
		        	return;
		        }
		        // A null or empty code skips the drawing and shares the decoded bitmap as it is.
		        final Bitmap out = !TextUtils.isEmpty(code) ? printStrInBitmap(bitmap,code, fontSize, pX,pY,color):bitmap;
				shareImage(activity, out, dialogTitle, listener, intents);	
			}
		};		
		loadImgDataThread.start();
	}
		
    /**
     * Fetches the url over HttpURLConnection and decodes the body; any exception is logged and
     * null returned, and a body that doesn't decode also yields null.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        	CommonUtil.logd("beldelinShare", e.getMessage());
        }
        return bm;
    }
    
    /**
     * Returns the path it meant to write even when saveImg failed, since saveImg only logs errors;
     * a tag of "abc" gives dumpFileDir + "/abc.png".
     */
    public String saveImgInGameDir(Context activity , Bitmap bitmap ,final String shareTag) { 
    	getFileDir(activity);
    	saveImg(activity, bitmap, dumpFileDir, shareTag);
    	return dumpFileDir + "/" + shareTag+".png";
    }
    
    private void getFileDir(Context activity) {
	   // Falls back to internal storage when external storage is unavailable, creating the
	   // fallback Images directory there.
	   File fileDir = activity.getExternalFilesDir("Images");
	   if (fileDir == null) {
		   fileDir = activity.getFilesDir();
		   fileDir = new File(fileDir.getPath() + "/Images");
		   // The mkdirs result is ignored; if the directory can't be made, the later
		   // FileOutputStream throws and saveImg logs it.
		   fileDir.mkdirs();
	   }
	   dumpFileDir = fileDir.getAbsolutePath();
    }

    /**
     * Writes the bitmap as path/shareTag.png, replacing any file of that name, then asks the media
     * scanner to index it; any exception, including one from building the Uri, is only logged and
     * the caller isn't told.
     */
    private void saveImg(Context activity , Bitmap bitmap , String path , String shareTag) 
    { 
    	
        try { 
            File file = new File(path+"/"+shareTag+".png");
            FileOutputStream out = new FileOutputStream(file); 
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 
                out.flush(); 
            } finally {
                // Closing in finally releases the stream even when compress throws.
                out.close(); 
            }
            Uri uri;  
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  
            	String authority = activity.getApplicationContext().getPackageName() + ".share";
            	uri = FileProvider.getUriForFile(activity, authority, file); 
            } else {  
                uri = Uri.fromFile(file);  
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)); 
        } catch(Exception e) { 
        	CommonUtil.logd("beldelinShare", e.getMessage());
        } 
    } 
    
	/**
	 * Copies src onto a new ARGB_8888 bitmap of the same size, then draws the text in bold,
	 * centered horizontally on pX.
	 */
	private Bitmap printStrInBitmap(Bitmap src, String text, int fontSize, int pX,
			int pY, int color) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap printedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, new Rect(0, 0, width, height), new Rect(0, 0, width, height),  paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline sits a quarter of the font's full height below pY: with fm.bottom - fm.top
        // = 48 and pY = 100, the text is drawn at y = 112.
        canvas.drawText(String.valueOf(text), pX,
                        pY+(fm.bottom-fm.top)/4, paint);
        canvas.save();
        // Marks the result as having no alpha, so it is treated as fully opaque.
        printedBitmap.setHasAlpha(false);
        printedBitmap.prepareToDraw();
		return printedBitmap;
	}

	private void shareImage(final Context activity,final Bitmap drawable,final String title,final DialogListener listener, final List<Intent> targetedShareIntents) {
    	ToastUtil.showProgressDialog(activity, "", "loading");

        long start = System.currentTimeMillis();
    	// The "img" tag must match the img.png name that ShareActivity2.onCreate reads back.
    	saveImg(activity, drawable, dumpFileDir, "img");
    	Log.i("nogi", "saveImg cost:" + (System.currentTimeMillis() - start));
    	// The progress dialog shown above is hidden in onActivityResult or when the chooser can't
    	// start, so a share that never returns a result leaves it up.
    	ShareActivity2 shareAcivity = new ShareActivity2(drawable , title,listener,dumpFileDir,targetedShareIntents);
		ActivityUtil.start(activity, shareAcivity);
	}

	/**
	 * Carries the share parameters into an ActivityControl: onCreate launches the chooser and
	 * onActivityResult reports back; start holds the chooser launch time for the timing log.
	 */
	class ShareActivity2 extends ActivityControl {
		Bitmap drawable;
    	String title = "";
    	String path = "";
    	long start = 0L;
    	DialogListener listener;
		List<Intent> targetedShareIntents;
    	ShareActivity2(Bitmap drawable,final String title,final DialogListener listener,final String path,
				List<Intent> targetedShareIntents) {
    		this.drawable = drawable;
    		this.title = title;
    		this.listener = listener;
    		this.path = path;
			this.targetedShareIntents = targetedShareIntents;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Uri uriToImage;
			File image = new File(path, "img.png");
			// Each intent gets the same image Uri as EXTRA_STREAM.
			if(targetedShareIntents.size()>0) {
				Iterator<Intent> iterator = targetedShareIntents.iterator();
				while (iterator.hasNext()) {
					Intent intent = iterator.next();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						String authority = activity.getPackageName() + ".share";
						uriToImage = FileProvider.getUriForFile(activity, authority, image);
						// The read grant lets the receiving app open the content Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						uriToImage = Uri.fromFile(image);
					}
					intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
				}
			}

			// shareLocalImg already returns on an empty list, and this guard also keeps remove(0)
			// below from throwing on one.
			if(targetedShareIntents.size()!=0){
				// The first intent becomes the chooser's target and the rest are offered as
				// initial intents: with three handlers, intent 0 is the target and intents 1 and 2
				// go into EXTRA_INITIAL_INTENTS. Removing it changes the list passed in from
				// shareLocalImg.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
				if(chooserIntent == null) {
					return;
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				chooserIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				try {
					Log.i("nogi", "before start activity cost:" + (System.currentTimeMillis() - start));
		    	    start = System.currentTimeMillis();
					// Request code 115 is the value onActivityResult checks for.
					activity.startActivityForResult(chooserIntent, 115);
				} catch (android.content.ActivityNotFoundException ex) {
					// When nothing can take the chooser, this control finishes, hides the progress
					// dialog and reports -1 to the listener.
					activity.finish();
					ToastUtil.hideProgressDialog();
					System.out.println(ex.getMessage());
					if (listener != null) {
						listener.onComplete(-1, "分享失败");
					}
					CommonUtil.logd("beldelinShare", ex.getMessage());
					if(drawable == null) {
						CommonUtil.logd("beldelinShare", "drawable is null");
					}
					if(activity == null) {
						CommonUtil.logd("beldelinShare", "activity is null");
					}
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 115) {
				if (listener != null) {
					listener.onComplete(resultCode, "share complete");
				}
				activity.finish();
			}
			ToastUtil.hideProgressDialog();

			Log.i("nogi", "on activity result cost:" + (System.currentTimeMillis() - start));
		}
		/**
		 * Same test as the outer filterApp: true for the one package prefix checked first, or when
		 * the package contains the first and the class the second string of some SHARE_APPS_LIST
		 * pair.
		 */
		private boolean filterApp(String packageName, String className) {
			if (packageName == null || className == null)
				return false;

			if (packageName.startsWith("com.facebook.katana"))
				return true;

			int size = SHARE_APPS_LIST.length;
			for (int i = 0; i < size; i++) {
				if (packageName.contains(SHARE_APPS_LIST[i][0]) && className.contains(SHARE_APPS_LIST[i][1]))
					return true;
			}

			return false;
		}
    }

	/**
	 * Matching is by substring, so package "a.b.c" with class "p.Zq" matches a pair {"b.c", "Z"};
	 * a null name gives false.
	 */
	private boolean filterApp(String packageName, String className) {
		if (packageName == null || className == null)
			return false;

		if (packageName.startsWith("com.facebook.katana"))
			return true;

		int size = SHARE_APPS_LIST.length;
		for (int i = 0; i < size; i++) {
			if (packageName.contains(SHARE_APPS_LIST[i][0]) && className.contains(SHARE_APPS_LIST[i][1]))
				return true;
		}

		return false;
	}

	/**
	 * Decodes in two passes, a bounds-only pass and then a decode with inSampleSize 1, so the
	 * image keeps its full resolution. Returns null for a missing file, a failed decode or any
	 * exception, which is logged.
	 */
	private Bitmap decodeFile(String imgpath) {
		try {
			// Decode image size
			Bitmap bm = null;

			File f = new File(imgpath);
			if (!f.exists())
				return null;

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			bm = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			return bm;
		} catch (Exception e) {
			CommonUtil.logd("BeldelinShare", e.getMessage());
		}

		return null;
	}

    private List<Intent> getShareIntents() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				ActivityInfo info = resInfo.activityInfo;

				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("image/*");

				targetedShare.setPackage(info.packageName);
				targetedShare.setClassName(info.packageName, info.name);

				targetedShareIntents.add(targetedShare);
			}
		}
		return targetedShareIntents;
    }
}
