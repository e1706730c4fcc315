/*
 * Posts system notifications for push messages, gets a Firebase device token through reflection,
 * checks and opens the app's notification settings, and starts tasks that report push events and
 * fetch notices. A push string is turned into a Bundle by getPushData. The Bundle overload of
 * showNotification builds the click Intent from a URL or the launcher, copies selected extras,
 * then hands off to either the plain path or the big-text path. Both paths share the static
 * notificationId counter, which serves as the PendingIntent request code and the notify id and
 * decides which older notification is cancelled. largeIcon is static state set by the Bundle path
 * and read only by showNewNotification, and the "BeldelinUser" preferences are written by
 * refreshToken and read by track.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import center.helps.sdk.android.common.CommonUtil;

public class BeldelinNoticeUtil {
	/**
	 * Shared by both show paths: each notify uses the current value and then increments it, and
	 * the trimming steps cancel ids counted back from it; being static, it starts again at 0 in a
	 * new process.
	 */
	private static int notificationId = 0;
	/**
	 * Set to true before the first initFirebase call, so initialization is attempted once per
	 * process even if it fails.
	 */
	private static boolean isInitFirebase = false;

	/**
	 * Passed unchanged to the NoticeFetchTask that getNotice starts.
	 */
	public interface GetNoticeListener {
		/**
		 * 公告完成
		 * 
		 * 
		 * @param responseCode 结果码
		 * @param text 公告请求结果
		 * @param data 附加信息
		 */
		public void onComplete(int responseCode, String text, String data);
	}

	/**
	 * 显示一条通知
	 * 
	 * 
	 * @param context Context
	 * @param text 弹窗提示文字
	 * @param clickUrl 点击通知后跳转地址，为空表示跳转到游戏应用内
	 * @param title 通知栏显示标题
	 * @param data 参数集合
	 */
	public static void showNotification(Context context, String text, String clickUrl, String title, Bundle data) {
		// Empty text or a null context shows nothing and reads no extras.
		if (TextUtils.isEmpty(text) || context == null) {
			return;
		}
		Intent intent = null;
		// With no URL the launcher intent reopens the app; otherwise ACTION_VIEW opens whatever
		// handles the parsed URI.
		if (TextUtils.isEmpty(clickUrl)) {
			intent = CommonUtil.getLauncherIntent(context);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		}
		// If the target activity is already in the task, the activities above it are finished
		// instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		System.out.println("push_dfp_show:" + data);
		// Only the ext, batchId and appEvent keys are copied to the click intent; any other Bundle
		// entries do not reach the activity.
		if (data != null && data.containsKey("ext")) {
			intent.putExtra("ext", data.getString("ext"));
		}
		if (data != null && data.containsKey("batchId")) {
			intent.putExtra("batchId", data.getString("batchId"));
		}
		if (data != null && data.containsKey("appEvent")) {
			intent.putExtra("appEvent", data.getString("appEvent"));
		}
		// The bitmap stays in the static field for later calls until another attachPath replaces
		// it, and only showNewNotification uses it.
		if (data != null && data.containsKey("attachPath")) {
			largeIcon = BeldelinShare.getImageBitmap(data.getString("attachPath"));
		}
		// The mere presence of the version key selects the big-text path, whatever its value.
		if (data != null && data.containsKey("version")) {
			// 带version的推送使用新版通知，显示更长的文字
			showNewNotification(context, text, intent, title);
		} else {
			showNotification(context, text, intent, title);
		}
	}

	/**
	 * 显示一条通知
	 * 
	 * @param context Context
	 * @param text 弹窗提示文字
	 * @param intent 用户点击通知后跳转指定
	 * @param title 通知栏显示标题
	 */
	public static void showNotification(Context context, String text, Intent intent, String title) {
		if (TextUtils.isEmpty(text) || context == null) {
			return;
		}
		// Each notification gets its own request code, so an update doesn't change the extras of an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = buildNotification(context, text, title, pendingIntent);
	    if (notification != null) {
	    	try {
				// Exceptions from notify are logged and swallowed, but the post-increment has
				// already run, so the id is still consumed.
				nm.notify(notificationId ++, notification);
			} catch (Exception e) {
				CommonUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
	    }
	    // Keeps the last five ids from this path: after posting id 4 the counter is 5 and id 0 is
	    // cancelled; after id 5 it is 6 and id 1 is cancelled.
	    if (notificationId >= 5) {
	    	nm.cancel(notificationId - 5);
	    }
	}

	/**
	 * One channel id is used by both paths, so every push notification shares the same
	 * user-visible channel settings.
	 */
	private static final String channelId = "beldelin_push_channel";

	static Bitmap largeIcon = null;
	/**
	 * 显示一条新版通知，显示文字更多
	 * 
	 * @param context Context
	 * @param text 弹窗提示文字
	 * @param intent 用户点击通知后跳转指定
	 * @param title 通知栏显示标题
	 */
	public static void showNewNotification(Context context, String text, Intent intent, String title) {
		if (TextUtils.isEmpty(text) || context == null) {
			return;
		}
		// Each notification gets its own request code, so an update doesn't change the extras of an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// notifyIcon is parsed as an integer resource id; a non-numeric value is logged and the
		// application icon is kept.
		int icon = CommonUtil.getApplicationIcon(context);
		if (!TextUtils.isEmpty(BeldelinConf.getConfValue("notifyIcon"))) {
			try {
				icon = Integer.valueOf(BeldelinConf.getConfValue("notifyIcon"));
			} catch (Exception e) {
				CommonUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(title);
		bigTextStyle.bigText(text);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(icon).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setTicker(title).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent);
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		// Text longer than 120 characters gets BigTextStyle so it can expand; for example, 121
		// characters expands while 120 uses the plain title and content text.
		if (text.length() > 40 * 3) {
			builder.setStyle(bigTextStyle);
		} else {
			builder.setContentTitle(title).setContentText(text);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists only updates its name, so the channel's name in
		// settings becomes the latest title.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		Notification notification = builder.build();
		// Unlike the plain path, an exception from notify here reaches the caller.
		nm.notify(notificationId ++, notification);
	    // Keeps up to 100 recent ids: after posting id 99 the counter is 100 and id 0 is
	    // cancelled.
	    if (notificationId >= 100) {
	    	nm.cancel(notificationId - 100);
	    }
	}

	/**
	 * 构建一条通知
	 * 
	 * @param context Context
	 * @param text 弹窗提示文字。
	 * @param title 通知栏显示标题
	 * @param intent 跳转指定
	 * 
	 * @return Notification
	 */
	private static Notification buildNotification(Context context, String text, String title, PendingIntent intent) {
		// An empty title falls back to the application name, so the shade never shows a blank
		// title.
		if (TextUtils.isEmpty(title)) {
			title = CommonUtil.getApplicationName(context);
		}
		int icon = CommonUtil.getApplicationIcon(context);
		if (!TextUtils.isEmpty(BeldelinConf.getConfValue("notifyIcon"))) {
			try {
				icon = Integer.valueOf(BeldelinConf.getConfValue("notifyIcon"));
			} catch (Exception e) {
				CommonUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		Notification notification = null;
		// From Honeycomb on, the platform builder is used; getNotification is the older name for
		// build.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			Notification.Builder builder = new Notification.Builder(context).setContentText(text)
					.setContentTitle(title).setContentIntent(intent).setSmallIcon(icon);
			// From Android O a notification only shows if its channel exists, as in showNewNotification.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				builder.setChannelId(channelId);
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
			}
			// The builder is given no timestamp or flags, because those are set on the finished
			// notification further down.
			notification = builder.getNotification();
		} else{
			// Below Honeycomb the content is set through setLatestEventInfo by reflection; if that
			// fails, the notification is still returned with only the icon, flags and defaults.
			notification = new Notification();
			try {
				Method setLatestEventInfo = Notification.class.getDeclaredMethod("setLatestEventInfo",
						Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
				setLatestEventInfo.setAccessible(true);
				setLatestEventInfo.invoke(notification, context, title, text, intent);
			} catch (Exception e) {
				CommonUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
			notification.icon = icon;
		}
		if (notification != null) {
			// Requests lights, removes the notification when tapped, uses the default sound,
			// vibration and lights, and stamps the current time.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			notification.when = System.currentTimeMillis();
		}
		return notification;
	}
    /**
     * 初始化firebase，需要应用添加对firebase的支持
     * 
     * @param context Context
     */
    public static void initFirebase(Context context) {
    	try {
    		// Looked up by name, so no compile-time Firebase dependency exists; if Firebase is
    		// absent, ClassNotFoundException is logged and nothing else happens.
    		Class<?> firebase = Class.forName("com.google.firebase.FirebaseApp");
    		Method initApp = firebase.getDeclaredMethod("initializeApp", Context.class);
    		initApp.setAccessible(true);
			// initializeApp is static, so the Class object passed as the receiver is ignored.
			initApp.invoke(firebase, context);
		} catch (Exception e) {
			CommonUtil.logd("BeldelinNoticeUtil", "initFirebase:" + e.getMessage());
		}
    }

    /**
     * 获取devicetoken，通过Firebase获取
     * 
     * @param context Context
     */
    public static String refreshToken(Context context) {
		if (!isInitFirebase) {
			isInitFirebase = true;
			initFirebase(context);
		}
		String token = null;
    	try {
    		Class<?> firebase = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
    		Method getInstance = firebase.getDeclaredMethod("getInstance");
			Method getToken = firebase.getDeclaredMethod("getToken");
			getToken.setAccessible(true);
			// Calls FirebaseInstanceId.getInstance() and then getToken() on the result; any
			// reflection failure leaves token null and skips saving.
			token = (String) getToken.invoke(getInstance.invoke(firebase));
			SharedPreferences sp = context.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE);
	        // Stored under devicetoken in the same preferences file that track reads its settings
	        // from.
	        sp.edit().putString("devicetoken", token).apply();
		} catch (Exception e) {
			CommonUtil.logd("BeldelinNoticeUtil", "refreshToken:" + e.getMessage());
		}
    	return token;
    }
	
	public static boolean isNotificationEnabled(Context context) {
		// Before KitKat there is no app-op check, so notifications are reported as enabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class<?> appOpsClass = null; // 通过类名获取Class对象 "android/app/AppOpsManager"
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			// checkOpNoThrow with an int op and the OP_POST_NOTIFICATION field are reached through
			// reflection because they are hidden from the public SDK.
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
			// The field is static, so the argument to get is ignored.
			int value = (int) opPostNotificationValue.get(Integer.class);
			// Only MODE_ALLOWED counts as enabled; any other mode, or any reflection failure
			// below, returns false.
			return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			CommonUtil.logd("BeldelinNoticeUtil", e.getMessage());
		}
		return false;
	}

	public static void goToAppSetting(Activity activity) {
		Intent intent = new Intent();
		// NEW_TASK lets the settings screen open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Gingerbread and later open this package's app-details screen; Froyo and earlier target
		// the older Settings activity with the package passed as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		}
		activity.startActivity(intent);
	}

	/**
	 * 发送推送TRACK数据
	 * 
	 * 
	 * @param context
	 * @param eventType 事件id
	 * @param taskId 任务id
	 */
	public static void track(Context context, String eventType, String taskId) {
		// Nothing is sent unless taskId, track_url and pid are all present; uid may be empty.
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE);
		String serverUrl = sp.getString("track_url", "");
		if (TextUtils.isEmpty(serverUrl)) {
			return;
		}
		String product_id = sp.getString("pid", "");
		if (TextUtils.isEmpty(product_id)) {
			return;
		}
		String uid = sp.getString("uid", "");
		Bundle params = new Bundle();
		params.putString("type", eventType);
		params.putString("productId", product_id);
		params.putString("packageName", context.getPackageName());
		params.putString("taskId", taskId);
		params.putString("udid", Beldelin.getOpenUDID(context));
		params.putString("uid", uid);
		params.putString("osVersion", "android" + android.os.Build.VERSION.RELEASE);
		params.putString("sdkVersion", "5.98.815");
		params.putString("appVersion", CommonUtil.getApplicationVersion(context));
		// The request is made by TrackTask with these parameters; this method returns without
		// waiting for it.
		TrackTask trackTask = new TrackTask(serverUrl, params);
		trackTask.start();
	}

	/**
	 * 执行获取公告请求
	 * 
	 * @param context 上下文
	 * @param listener 获取完成回调
	 */
	public static void getNotice(Context context, GetNoticeListener listener) {
		NoticeFetchTask noticeFetchTask = new NoticeFetchTask(listener);
		noticeFetchTask.start();
	}

	/**
	 * 上报推送消息行为
	 * 
	 * 
	 * @param context 上下文
	 * @param params 上报的参数
	 */
	public static void reportMsg(Context context, Bundle params) {
		String url;
		String result = "";
		System.out.println("push_report_dfp:start");
		try {
			// The request runs on the calling thread, and only IOException is caught.
			url = BeldelinConf.getConf().getPushReportApi().buildUrl("&deviceType=1");
			result = CommonUtil.openUrl(url, "GET", params, "");
			CommonUtil.logd("push_dfp", "resp:" + result);
			System.out.println("push_report_dfp:resp:" + result);
		} catch (IOException e) {
			CommonUtil.logd("BeldelinNoticeUtil", "request track error:" + e.getMessage());
			System.out.println("push_report_dfp:error:" + e.getMessage());
		}
		System.out.println("push_report_dfp:end");
	}
	/**
	 * 上报点开行为
	 * 
	 * @param context
	 * @param msgId 消息id
	 */
	public static void reportMsgOpened(Context context, String msgId) {
		MsgOpenedTask task = new MsgOpenedTask(context, msgId);
		task.start();
	}
	/**
	 * 上报忽略行为
	 * 
	 * @param context
	 * @param msgId 消息id
	 */
	public static void reportMsgClosed(Context context, String msgId) {
		MsgClosedTask task = new MsgClosedTask(context, msgId);
		task.start();
	}
	/**
	 * 初始化push
	 * @param context
	 */
	public static void initPush(Context context) {
		PushInitTask task = new PushInitTask(context);
		task.start();
	}

	public static Bundle getPushData(Context context, String msg, String status) {
		// msg形如"{key=value, key=value}"，去掉首尾括号后按逗号和等号拆分
		String dataStr = msg.substring(1, msg.length() - 1);
    	Bundle params = new Bundle();
        String[] dataArr = dataStr.split(",");
        for (int i = 0; i < dataArr.length; i++) {
        	// Only pieces with exactly one '=' are kept, so a value containing '=' or ',' is
        	// dropped or cut; keys are trimmed but values are not.
        	if (dataArr[i].split("=").length == 2) {
        		params.putString(dataArr[i].split("=")[0].trim(), dataArr[i].split("=")[1]);
        	}
        }
    	Bundle push_data = new Bundle();
    	push_data.putString("batchId", params.getString("batch_id"));
    	push_data.putString("sign", params.getString("sign"));
    	push_data.putString("appEvent", params.getString("app_event"));
    	push_data.putString("isTest", params.getString("is_test"));
    	push_data.putString("ext", params.getString("ext"));
    	// A missing t becomes the string "null", because null is concatenated to an empty string.
    	push_data.putString("t", "" + params.getString("t"));
    	push_data.putString("deviceId", CommonUtil.getLocalAndroidId(context));
    	push_data.putString("package", context.getPackageName());
    	push_data.putString("status", status);
    	System.out.println("push_report_dfp:push_data:" + push_data);
        return push_data;
	}
	/**
	 * 接受消息回调
	 * 
	 * @param callback
	 */
	public static void setOnMessageRecived(PushCallback callback) {
		// Only one callback is held: each call replaces the previous one, and null clears it.
		BeldelinNoticeUtil.callback = callback;
	}
	public static PushCallback callback = null;
	public interface PushCallback {
		/**
		 * 收到通知
		 * 
		 * 
		 * @param status 推送状态
		 * @param msgId 消息id
		 * @param msg 推送消息内容
		 */
		public void onMessageRecived(String status, String msgId, String msg);
	}
}
