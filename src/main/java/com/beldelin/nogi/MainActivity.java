/*
 * Runs a Unity player as the whole content view and connects it to the Beldelin account, payment
 * and share SDKs, AppsFlyer tracking, Google achievements and a help center. Public methods pass
 * requests on to these SDKs, and results go back to the Unity scene as UnitySendMessage calls to
 * "Main GameObject". Manifest metadata, read through CommonUtil.getMetadata, decides in initConfig
 * which integrations are switched on, and the support flags it sets guard later calls. Lifecycle
 * and input events are passed to both the UnityPlayer and BeldelinProxy. Role data, the chosen
 * language and battery and Wi-Fi readings are kept in fields across calls.
 */
package com.beldelin.nogi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.beldelin.mypatch.MypatchHelper;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinShare;
import center.helps.sdk.android.common.ToastUtil;
import center.helps.sdk.android.common.CommonUtil;
import com.beldelin.platform.android.google.GoogleSdk;
import center.helps.sdk.android.widget.ConfirmDialog;
import com.beldelin.tools.crashhandler.CrashHandler;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every override of a lifecycle or input method uses mUnityPlayer, so it must be built in onCreate
 * before any of them runs.
 */
public class MainActivity extends Activity
{
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
	
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// The title feature must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView. The native libraries are loaded before the
		// UnityPlayer is constructed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		System.loadLibrary("main");
		System.loadLibrary("unity");
		// getConfigValue turns a missing metadata key into "", so equals is called on a non-null
		// value. Only the exact text "true" runs MypatchHelper.Init with the nogi.so_vercode
		// value, and this happens before the UnityPlayer exists.
		String ret = getConfigValue("smsy.sohotload");
		if (ret.equals("true")){
			String so_vercode = getConfigValue("nogi.so_vercode");
			Log.i(TAG,"load bootsrap:"+so_vercode);
			MypatchHelper helper = new MypatchHelper();
			helper.Init(so_vercode);
		}
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// initConfig runs before the SDK init below because the init callback reads supportGoogle,
		// which initConfig sets.
		initConfig();
        CrashHandler.init(this);
        // The filter is only stored here. onResume registers the battery and Wi-Fi receiver with
        // it and onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.intentFilter = intentFilter;
		BeldelinProxy.getInstance().init(this, 
        	new Beldelin.initCallback(){
            @Override
            public void onComplete(int retCode, Object data) {
                Log.i(TAG, "beldelin init");
				if (supportGoogle){
					connectGoogle();
				}
            }
        });
        BeldelinProxy.getInstance().setLogoutListener(
        	new Beldelin.LogoutListener() {
            @Override
            public void onLogout(Object data) {
                Log.i(TAG, "beldelin logout");
                // The logout data object is passed to Unity in its toString form.
                UnityPlayer.UnitySendMessage("Main GameObject", "OnLoginOut", data.toString());
            }
        });

		BeldelinProxy.getInstance().setPurchaseSuccessListener(
        	new Beldelin.PurchaseListener() {
            @Override
            public void onComplete(int retCode, String retMsg) {
                // Only retCode 0 is handled. The body is expected to hold a "data" object with
                // pay_amount and pay_coins as strings. If either is missing, the JSONException is
                // caught and nothing is reported.
                if (retCode == 0) {
					JSONObject jsonObj;
					try {
						jsonObj = CommonUtil.parseJson(retMsg);
						JSONObject data = jsonObj.getJSONObject("data");
						String pay_amount = data.getString("pay_amount");
						String pay_coins = data.getString("pay_coins");
						if (supportAppsflyer){
							// report to appsflyer
							Map<String, Object> eventValue = new HashMap<String, Object>();
							// Revenue is pay_coins divided by 3. For example, "300" coins is
							// reported as 100.0 USD.
							float dollar = Float.parseFloat(pay_coins) / 3;
							eventValue.put(AFInAppEventParameterName.REVENUE, dollar);
							eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
							AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
						}
						if (supportToutiao){
							// report to touitiao
						}
					} catch (JSONException e) {
					}
                }
            }
        });
	}

	/**
	 * Walks the tree depth-first and deletes only the entries that are not directories, so the
	 * directory entries themselves stay in place. The return value of delete is not checked.
	 */
	void deleteFile(File file){
		if (file.isDirectory()){
			File[] files = file.listFiles();
			for (int i = 0 ;i < files.length ;i ++){
				deleteFile(files[i]);
			}
		}else{
			Log.i("main","delete file:" + file.getAbsolutePath());
			file.delete();
		}
	}
	  
	// realize loginListener and jump back
	public Beldelin.LoginListener loginListener = new Beldelin.LoginListener() {
			@Override
			public void onComplete(int retCode, String retMsg, BeldelinEntity entity) {
				// On success the token, user name and user id are joined with commas into one
				// message. For "t", "bob" and "42", Unity gets "t,bob,42". Login and Relogin share
				// this listener, so both report the same way.
				if (retCode == 0) {
					Log.i(TAG, "beldelin login success");
					String klsso = entity.getKLSSO();
					String uname = entity.getUname();
					String useridString = entity.getUserId();
					Log.i(TAG, String.format("klsso:%s username:%s userid:%s",klsso,uname,useridString));
					UnityPlayer.UnitySendMessage("Main GameObject", "OnLoginSuccess",klsso+","+uname+","+useridString);
				}else{
					Log.i(TAG, "beldelin login fail");
				}
			}
	};
	
	public void Login(){
		Log.i(TAG, "Login");
		BeldelinProxy.getInstance().doLogin(this, this.loginListener);
	}
	public void Relogin(){
		Log.i(TAG, "Relogin");
		BeldelinProxy.getInstance().reLogin(this, this.loginListener);
	}
	
	public void SetBeldelinServerId(String id){
		Log.i(TAG, "SetBeldelinServerId:"+id);
		BeldelinProxy.getInstance().setBeldelinServerId(id);
	}
	
	// purchase callback
	public void Purchase(String itemName,int price,int appRate,String partnersOrderId){
		// The purchase dialog callback only logs its result. Revenue reporting happens in the
		// purchase-success listener set in onCreate.
		Log.i(TAG,"itemName:"+itemName+", price:"+price+", appRate:"+appRate+",partnersOrderId:"+partnersOrderId);
		BeldelinProxy.getInstance().purchase(this, itemName, price, appRate, partnersOrderId, 
			new Beldelin.PurchaseDialogListener() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				Log.i(TAG, "Purchase.onComplete:"+"arg0:"+retCode+", arg1:"+retMsg);
			}
		});
	}
	
	// initial the appsflyer
	List<Integer> trackLevels;
	/**
	 * Each flag starts false and can only be turned on by initConfig. Later methods check these
	 * flags before calling the matching SDK.
	 */
	boolean supportAppsflyer = false;
	boolean supportBuggly = false;
	boolean supportGoogle = false;
	boolean supportHelp = false;
	boolean supportToutiao = false;
	/**
	 * Reads each integration's metadata key and sets its flag when the key is present. AppsFlyer
	 * needs both appsflyerKey and trackLevels. trackLevels is a comma list: "5,10,20" becomes [5,
	 * 10, 20], and any part that is not a number makes parseInt throw.
	 */
	void initConfig(){
	    // appsFly
		String appsflyerKey = CommonUtil.getMetadata(this, "appsflyerKey");	
		String track_levels = CommonUtil.getMetadata(this, "trackLevels");
		if (appsflyerKey != null && appsflyerKey != "" && track_levels != null && track_levels != "") {
			supportAppsflyer = true;
			trackLevels = new ArrayList<Integer>();
			for (String lv : track_levels.split(",")){
				trackLevels.add(Integer.parseInt(lv));
            }
			// The conversion callbacks take no action. The listener only satisfies the init
			// signature.
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> map){}
				@Override
				public void onInstallConversionFailure(String s){}
				@Override
				public void onAppOpenAttribution(Map<String, String> map){}
				@Override
				public void onAttributionFailure(String error) {}
			};
			AppsFlyerLib.getInstance().init(appsflyerKey, conversionListener, getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(this.getApplication());
		}
		Log.i(TAG, String.format("supportAppsflyer:%b,trackLevels:%s",supportAppsflyer,track_levels));
		// buggly
		String bugly_appid = CommonUtil.getMetadata(this, "BUGLY_APPID");	
		Log.i(TAG, String.format("supportBuggly:%b,%s",supportBuggly,bugly_appid));
		// google
		String googlesdk_app_id = CommonUtil.getMetadata(this, "com.google.android.gms.games.APP_ID");	
		// The Google flag depends only on the Play Games APP_ID metadata being present. It is
		// later used to decide whether to connect after SDK init.
		if (googlesdk_app_id != null && googlesdk_app_id != "") {supportGoogle = true;}
		Log.i(TAG, String.format("supportGoogle:%b,%s",supportGoogle,googlesdk_app_id));
		// touitiao
		String toutiao_appid = CommonUtil.getMetadata(this, "toutiao_appid");	
		Log.i(TAG, String.format("supportToutiao:%b,%s",supportToutiao,toutiao_appid));
		// help center
		String help_appid = CommonUtil.getMetadata(this, "help_appid");	
		// When help_appid is present, the app id is set on HelpsCenter at once, so ShowHelp and
		// SetBeldelinLang can use it later.
		if (help_appid != null && help_appid != "") {
			supportHelp = true;
			HelpsCenter.getInstance().setAppId(help_appid);
		}
		Log.i(TAG, String.format("supportHelp:%b,%s",supportHelp,help_appid));
    }
	
	// send role info
	Bundle roleInfo;
	/**
	 * Input is "key,value" pairs split by "|". For example, "submitType,upgrade|roleLevel,10"
	 * stores two entries, and a pair without a comma stores "". roleInfo lasts across calls, so
	 * keys sent earlier stay and repeated keys are overwritten. The merged bundle is sent to the
	 * SDK on each call, and ShowHelp reads it too.
	 */
	public void SubmitRoleInfo(String info){
		if (roleInfo == null){
			roleInfo = new Bundle();
		}
		String[] kvs = info.split("\\|");
		for (String kv : kvs){
			String[] k_vs = kv.split(",");
			roleInfo.putString(k_vs[0], k_vs.length>1?k_vs[1]:"");
		}
		BeldelinProxy.getInstance().submitRoleInfo(this,roleInfo);
		String submitType = roleInfo.getString("submitType");
		// A submitType key must be present in the merged bundle, because getString returns null
		// for a missing key and equals is then called on it.
		if (submitType.equals("createRole")){
			Log.i(TAG, "appsflyer create role");
			sendAFEvent("character");
			if (supportToutiao){
			}
		} else if(submitType.equals("upgrade")){
			// A level event is sent only for levels listed in trackLevels. With trackLevels [5,
			// 10] and roleLevel "10", the event is "level10"; with roleLevel "7", nothing is sent.
			if (supportAppsflyer && trackLevels != null && !trackLevels.isEmpty()){
				int level = Integer.parseInt(roleInfo.getString("roleLevel"));
				if (trackLevels.contains(level)){
					sendAFEvent("level"+level);
				}
			}
		}
	}
	
	// get net type
	public String GetNetType(){
		// Maps the active network to a short label. No active network, or a mobile subtype not
		// listed, gives "none". Wi-Fi is checked first, so its subtype is never examined.
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		if (active == null){
			return "none";
		}
		if (active.getType() == ConnectivityManager.TYPE_WIFI){
			return "wifi";
		} else if (active.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA){
			return "sTwoG";
		} else if (active.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 || active.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A || active.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B){
			return "sThreeG";
		} else if (active.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || active.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ){
			return "TwoG";
		// HSPA, LTE and NR have no name of their own here and count with the fastest mobile one.
		} else if (active.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS || active.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA || active.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA || active.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA
				|| active.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE || active.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP || active.getSubtype() == TelephonyManager.NETWORK_TYPE_NR){
			return "lThreeG";
		} else {
			return "none";
		}
	}
	
	//read file
	public byte[] getBytes(String file) {
		// The buffer size comes from available() on the asset stream, and one read fills it. Any
		// exception is logged, not thrown. The result is null when there is no AssetManager or
		// when open fails.
		byte[] bytes = null;
		AssetManager assetManger = getAssets();
		if (assetManger != null) {
			try {
				InputStream inputStream = assetManger.open(file);
				int size = inputStream.available();
				bytes = new byte[size];
				inputStream.read(bytes);
				inputStream.close();
			} catch (Exception ex) {
				Log.e(TAG,"Exception:"+ex.getMessage());
			}
		}
		return bytes;
	}
	// copy to board
	public void copyToClipboard(String text) {
		// Replaces the primary clip with a plain-text clip labelled "data".
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clip);
	}
	public void nativecrash(){
		if (supportBuggly){}
	}
	public void Javacrash(){
		if (supportBuggly){}
	}
	public void setBugglyData(String key,String value){
		if (supportBuggly){}
	}
	/**
	 * CrashTest calls nativecrash and then starts CrashTestTask.
	 */
	public void CrashTest(){
		nativecrash();
		new CrashTestTask().execute();
	}
	//appsfly collect
	public void sendAFEvent(String evtKey){
		// The event is sent with no value map, and only when AppsFlyer was set up in initConfig.
		if (supportAppsflyer){
			Log.i(TAG,"sendAFEvent:"+evtKey);
			AppsFlyerLib.getInstance().trackEvent(this, evtKey, null);
		}
	}
    public void ShowQuitDialog(){
    	// The three strings are looked up by resource name at run time through getIdentifier, so
    	// nogi_quit, nogi_ok and nogi_cancel must exist as string resources in this package.
    	String title = getString(getResources().getIdentifier("nogi_quit","string",getPackageName()));
        String  sure_text=getString(getResources().getIdentifier("nogi_ok","string",getPackageName()));
		String cancel_text=getString(getResources().getIdentifier("nogi_cancel","string",getPackageName()));
    	Quit(title,sure_text,cancel_text,this);
    }
	public void Quit(final String title,final String suretext,final String canceltext ,final Context context){
		// The SDK either shows its own exit dialog and calls onComplete, or asks the app to show
		// one through onNodialog. In both paths, only a confirmed exit ends the process.
		BeldelinProxy.getInstance().exit(this, new Beldelin.ExitCallback() {
			@Override
			public void onComplete() {
				System.exit(0);
			}
			@Override
			public void onNodialog() {
				ConfirmDialog d= new ConfirmDialog(context);
				d.setTitle(title);
				// The cancel button has no listener, so choosing it only closes the dialog.
				d.setNegativeButton(canceltext, null);
				d.setPositiveButton(suretext, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				d.show();
			}
		});
	}
	public void shareLocalImg(String img,String text){
		// Passes the image and text to the share SDK with fixed numeric layout arguments and black
		// as the colour. The callback only logs.
		BeldelinShare.getInstance().shareLocalImg(this,null
			, text, img, 60,100,200,Color.BLACK
			, new DialogListener() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				Log.i(TAG,"share callback");
			}
		});
	}
	public String GetCameraPhotoPath(){
		// Returns the absolute path of the shared DCIM folder on external storage, whether or not
		// it exists yet.
		return Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getAbsolutePath();
	}
	public void BroadCastPhoto(String filePath){
		 File file = new File(filePath);
		 // A media-scanner broadcast for the file lets the system gallery index a photo written
		 // outside the MediaStore.
		 final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		 Uri uri = Uri.fromFile(file);
		 intent.setData(uri);
		 getApplicationContext().sendBroadcast(intent);
	}
	public void SetScreenBrightness(float brightness){
		Log.i(TAG,"SetScreenBrightness:"+brightness);
		// Window attributes may only be changed on the UI thread, so the change is posted there.
		// Android reads screenBrightness as 0 to 1, and a negative value returns to the user's
		// setting.
		runOnUiThread(new Runnable() { //运行在UI线程
            @Override
            public void run() {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
            }
        });
	}
	/**
	 * Each button sends context plus "|1", "|2" or "|3" to OnDialogResult. For example, context
	 * "shop" with the second button pressed sends "shop|2". Only the exact text "false" makes the
	 * dialog non-cancelable. A back-press cancel sends no result because no cancel listener is
	 * set.
	 */
	public void ShowDialog(final String closeFlag,final String title, final String desc,final String btn1, final String btn2, final String btn3, final String context){
		Log.i(TAG,title+"|"+closeFlag+"|"+btn1+"|"+btn2+"|"+btn3+"|"+context);
		final Activity activity=this;
		runOnUiThread(new Runnable() { //运行在UI线程
            @Override
            public void run() {
                final AlertDialog dialog=new AlertDialog.Builder(activity)
		        	.setTitle(title)
		        	.setMessage(desc)
		        	.setPositiveButton(btn1, null)
					.setNeutralButton(btn3, null)
					.setCancelable(!closeFlag.equals("false"))
		        	.setNegativeButton(btn2, null).create();
		        // getButton returns the buttons only after show, which is why the listeners are
		        // set afterwards. Setting them directly on the buttons stops the usual
		        // auto-dismiss, so each handler calls dismiss itself.
		        dialog.show();
		        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {   
					@Override
					public void onClick(View v) {
						UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult",context+"|1");
						dialog.dismiss();
					}     
				});
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {   
					@Override
					public void onClick(View v) {
						UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult",context+"|2");
						dialog.dismiss();
					}     
				});
				// An empty btn3 hides the neutral button, so only two choices appear.
				if (!btn3.equals("")){
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {   
						@Override
						public void onClick(View v) {
							UnityPlayer.UnitySendMessage("Main GameObject", "OnDialogResult",context+"|3");
							dialog.dismiss();
						}     
					});
				}else{
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
				}
            }
        });
	}

	/**
	 * Collects the nogi.* build metadata into one JSON string. full_app_quality and is_auto_lang
	 * must be numbers because they are parsed as ints. "start" is added only when present. A
	 * JSONException is printed, and whatever was added before it is still returned.
	 */
	public String GetBuilderConfig(){
		JSONObject json_obj = new JSONObject();
		try {
			json_obj.put("area_id", CommonUtil.getMetadata(this, "nogi.area_id"));
			json_obj.put("lang_id", CommonUtil.getMetadata(this, "nogi.lang_id"));
			json_obj.put("app_id_prefix", CommonUtil.getMetadata(this, "nogi.app_id_prefix"));
			json_obj.put("ly_name", CommonUtil.getMetadata(this, "nogi.ly_name"));
			json_obj.put("local_version", CommonUtil.getMetadata(this, "nogi.local_version"));
			json_obj.put("full_app_quality", Integer.parseInt(CommonUtil.getMetadata(this, "nogi.full_app_quality")));
			json_obj.put("server_url", CommonUtil.getMetadata(this, "nogi.server_url"));
			json_obj.put("is_auto_lang", Integer.parseInt(CommonUtil.getMetadata(this, "nogi.is_auto_lang")));
			json_obj.put("so_vercode", CommonUtil.getMetadata(this, "nogi.so_vercode"));
			String start_str = CommonUtil.getMetadata(this, "nogi.start");
			if (start_str != null && start_str != ""){
				json_obj.put("start", Integer.parseInt(start_str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,json_obj.toString());
		return json_obj.toString();
	}
	public String getConfigValue(String key){
		String value = CommonUtil.getMetadata(this,key);
		if (value == null){
			value = "";
		}
		return value;
	}
	public void ShowToast(String msg){ToastUtil.showMessage(this, msg);}
	/**
	 * Only a primary clip with a plain-text MIME type is read, and only its first item. Any other
	 * case returns "".
	 */
	public String GetTextFromClipboard(){
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		//是否有内容
		if (cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			//获取文本信息
			return cmb.getPrimaryClip().getItemAt(0).getText().toString();
		}
		return "";
	}
	//check permission
	boolean microphoneAsked = false;
    /**
     * Returns true only when no microphone permission is denied. A false result still starts a
     * request or opens settings, so the caller must ask again later to learn the outcome.
     * microphoneAsked lasts only as long as this activity instance.
     */
    public boolean isSupportRecordAudio(){
        boolean ret = false;
        if(PermisstionUtil.getDeniedPermissions(this, PermisstionUtil.MICROPHONE).length == 0){
            ret = true;
        }
        Log.i(TAG, "isSupportRecordAudio:" + ret);
        if(!ret){
            // The first time, or while a rationale can still be shown, the permission is requested.
            // Otherwise the user is sent to the app settings page, and this call still returns false.
            if(!microphoneAsked || ActivityCompat.shouldShowRequestPermissionRationale(this, PermisstionUtil.MICROPHONE[0])){
                microphoneAsked = true;
                //首次需要授权，没有勾选不在提醒
                PermisstionUtil.requestPermissions(this, PermisstionUtil.MICROPHONE, 1001, "MICROPHONE",null);
            }else{
                //勾选不在提醒，就使用勾选的方式
				Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A "package" URI with this app's name opens the details page for this app rather
				// than the general settings list.
				localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
				startActivityForResult(localIntent, 1002);
            }
        }
        return ret;
    }
	void unlockAchievements(String key){
		// The metadata value for "achievement_<key>" is an id, optionally followed by a comma and
		// a count. A missing key returns without calling Google.
		String idString = CommonUtil.getMetadata(this, "achievement_"+key);
		if (idString == null || idString==""){
			return;
		}
		String mapArgs[] = idString.split("\\,");
		String id = mapArgs[0];
		Log.i(TAG,"unlock achievement id:"+id);
		GoogleSdk.unlockAchievements(this, id, new GoogleSdk.Callback() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				CommonUtil.logd("beldelin.googlesdk.incrementAchievements", "retCode:"+retCode + "|retMsg:"+retMsg);
			}
		});
	}
	void incrementAchievements(String key) {
		String idString = CommonUtil.getMetadata(this, "achievement_"+key);
		if (idString == null || idString==""){
			return;
		}
		String mapArgs[] = idString.split("\\,");
		String id = mapArgs[0];
		Log.i(TAG,"increment achievement id:"+id);
		// Incrementing needs the count part. For an entry "X,5", the id is X and the step is 5.
		int count = Integer.parseInt(mapArgs[1]);
		GoogleSdk.incrementAchievements(this, id, count, new GoogleSdk.Callback() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				CommonUtil.logd("beldelin.googlesdk.incrementAchievements", "retCode:"+retCode + "|retMsg:"+retMsg);
			}
		});
	}
	void showAchievements() {
		Log.i(TAG,"showAchievements");
		GoogleSdk.showAchievements(this);
	}
	void connectGoogle(){
		// Called from the SDK init callback when supportGoogle is set. The result callback is
		// ignored.
		GoogleSdk.connectGoogle(this, true, new GoogleSdk.Callback() {
			@Override
			public void onComplete(int retCode, String retMsg) {}
		});
	}
	@Override
	public void onLowMemory() {
		Log.w(TAG, "onLowMemory");
		// The Unity scene is told first through OnLowMemory, then the player's own lowMemory hook
		// runs.
		UnityPlayer.UnitySendMessage("Main GameObject", "OnLowMemory","");
		mUnityPlayer.lowMemory();
	}
	@Override
	public void onTrimMemory(int level) {
		Log.w(TAG, "onTrimMemory:"+level);
		// Only TRIM_MEMORY_RUNNING_CRITICAL is treated as low memory. Other trim levels are logged
		// only.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			UnityPlayer.UnitySendMessage("Main GameObject", "OnLowMemory","");
			mUnityPlayer.lowMemory();
		}
		return;
	}
	// beldelin interface
	public String GetSystemLocation(){return Beldelin.getSystemLocation(this);}
	public String GetSystemLanguage(){return Beldelin.getSystemLang(this);}
	public void SetBeldelinLocation(String location){Beldelin.setLocation(location);}
	public void SetBeldelinLang(String lang){
		// The language goes to the SDK, to this activity's resources through setLocale, and to the
		// help center when it is enabled. Because setLocale stores it in m_lang, onResume applies
		// it again.
		Beldelin.setLang(lang);
		setLocale(lang);
		if (supportHelp){
			HelpsCenter.getInstance().setLang(lang);
		}
	}
	public void Exit(){System.exit(0);}
	//create new app instance
	public void Restart(){
		// The launch intent is scheduled through AlarmManager 200 ms ahead and then the process
		// exits, so the app starts again in a fresh process. FLAG_ONE_SHOT lets the PendingIntent
		// fire only once.
		Intent intent = getPackageManager().getLaunchIntentForPackage(
            getApplication().getPackageName());
	    PendingIntent restartIntent = PendingIntent.getActivity(
            getApplicationContext(), 0, intent,
            PendingIntent.FLAG_ONE_SHOT);
	    //退出程序
	    AlarmManager mgr = (AlarmManager) this
	            .getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,
	            restartIntent); // 设置200毫秒后重启    
		System.exit(0);
	}
	// show help center
	public void ShowHelp(){
		// Copies five role fields from the latest SubmitRoleInfo data. Before any submission the
		// bundle is sent empty, and keys never submitted come through as null.
		if (!supportHelp){return;}
		Bundle role = new Bundle();
		if (roleInfo != null){
			role.putString("roleId", roleInfo.getString("roleId"));
			role.putString("roleName", roleInfo.getString("roleName"));
			role.putString("roleLevel", roleInfo.getString("roleLevel"));
			role.putString("rolePower", roleInfo.getString("rolePower"));
			role.putString("zoneName", roleInfo.getString("zoneName"));
		}
		HelpsCenter.getInstance().showHelp(this,role, 
			new DialogListener(){
			@Override
			public void onComplete(int retCode, String retMsg) {
				Log.d("log", "retcode="+retCode+",retmsg="+retMsg);
			}
		});
	}
	Locale getLocale() { 
		// From API 24 the configuration holds a locale list, so its first entry is the main
		// locale. Older versions use the single locale field.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { 
			return getResources().getConfiguration().getLocales().get(0); 
		}else{ 
			return getResources().getConfiguration().locale; 
		} 
	}
	void setLocale(String lang) { 
		// A null or empty language is ignored. This matters because onResume calls setLocale with
		// m_lang, which stays null until a language is set.
		if (lang == null || lang == ""){
			return;
		} 
		m_lang = lang; 
		// The Locale is built from the language text alone, and updateConfiguration applies it to
		// this activity's Resources.
		Locale myLocale = new Locale(lang); 
		Resources res = getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics(); 
		Configuration conf = res.getConfiguration(); 
		conf.locale = myLocale; 
		res.updateConfiguration(conf, dm); 
	}
    @Override 
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent); 
        // The new intent is passed to the SDK before setIntent, and setIntent makes later
        // getIntent calls return it.
        BeldelinProxy.getInstance().onNewIntent(this, intent);
        this.setIntent(intent); 
    }
	@Override
	public void onStart() {
		super.onStart();
		// Start passes to Unity and then to the SDK, and onStop runs the same steps in reverse
		// order.
		mUnityPlayer.start();
		BeldelinProxy.getInstance().onStart(this);
	}
	@Override
	public void onStop() {
		BeldelinProxy.getInstance().onStop(this);
		super.onStop();
		mUnityPlayer.stop();
	}
	/**
	 * wifiStrength and battery are written only by the receiver, and only while it is registered
	 * between onResume and onPause.
	 */
	IntentFilter intentFilter;
	int wifiStrength;
	int battery;
	/**
	 * Battery percent is level*100/scale. For example, level 45 with scale 50 gives 90. Wi-Fi
	 * strength is a bucket from 0 to 4 from calculateSignalLevel with 5 levels, and it stays 0
	 * when there is no BSSID.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                //获取当前电量
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                //获取手机总电量
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                //计算手机当前电量百分比
                battery = level * 100 / scale;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                wifiStrength = 0;
                //获得信号强度值
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                //获取连接的wifi信号
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getBSSID() != null) {
                    wifiStrength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
                }

            }
        }
    };
	private void fullScreen() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // API 14 and 15 can only hide the navigation bar. From API 16 the status bar is hidden
            // as well.
            int systemUiVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive mode is added on API 19 and later, together with the flags above,
                // and the result is reapplied every time window focus changes.
                systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            this.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "focus change");
		super.onWindowFocusChanged(hasFocus);
		// Unity is told about the focus change before the system-UI flags are set again.
		mUnityPlayer.windowFocusChanged(hasFocus);
		this.fullScreen();
	}
	@Override
	public void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		BeldelinProxy.getInstance().onResume(this);
		if (supportToutiao){
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery level right away. Registering in onResume and unregistering in onPause keeps
		// each register paired with one unregister.
		registerReceiver(receiver,intentFilter);
		// The stored language is applied again after resume in case the resource configuration was
		// reset while away.
		setLocale(m_lang);
	}
	@Override
	public void onPause() {
		BeldelinProxy.getInstance().onPause(this);
		super.onPause();
		mUnityPlayer.pause();
		if (supportToutiao){
		}
		unregisterReceiver(receiver);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		BeldelinProxy.getInstance().onRestart(this);
	}

	@Override
	public void onDestroy() {
		// The Unity player is destroyed before the SDK is told and before the framework finishes
		// teardown.
		mUnityPlayer.destroy();
		BeldelinProxy.getInstance().onDestroy(this);
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results, including the settings screen opened for the microphone, are passed to
		// the SDK.
		BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	// Pass any configuration change to the unity player
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		// Configuration changes reach Unity only after the framework has handled them.
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events of type ACTION_MULTIPLE go straight to Unity. Other key events take the
		// normal path, which reaches onKeyDown and onKeyUp, and those also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	
	XFVoice xunfei = new XFVoice();
	
	// memebers
	static final String TAG = "nogi";
	/**
	 * Holds the last language given to setLocale, so onResume can apply it again. It stays null
	 * until SetBeldelinLang is called.
	 */
	String m_lang;
}
