/*
 * Static helpers for an Android SDK. They cover Base64, AES, DES and rot ciphers on strings; URL
 * query encoding and a multipart HTTP client; device, SIM and network identifiers; package and
 * manifest lookups; external-storage files; zip and zlib extraction; and JSON parsing. The string
 * ciphers wrap base64Encode and base64Decode, openUrl builds its query with encodeUrl and its body
 * with buildFormData, and getDeviceUuid falls back through getLocalAndroidId, getLocalDeviceId and
 * getAndroidUUID before caching the result. The only mutable static state is logEnabled, which
 * gates logd and is set by setEnableLog. Several helpers rethrow checked exceptions through
 * sneakyThrow, while most others log or swallow failures and return an empty string, null or zero.
 */
package center.helps.sdk.android.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static members; the single field, logEnabled, is shared by every caller in the
 * process.
 */
public final class CommonUtil {
    /**
     * Decodes the Base64 text into bytes and then into a Bitmap. Any exception is logged and null
     * is returned, and BitmapFactory itself also returns null for bytes that are not an image.
     */
    public static Bitmap Str2Img(String str) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = base64Decode(str);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e("CommonUtil", "", e);
        }
        return bitmap;
    }

    /**
     * Crops only when both width and height are positive and decoding succeeded; otherwise the
     * whole decoded bitmap is returned. Bitmap.createBitmap can hand back its source object when
     * the region and matrix leave it unchanged, so the check below recycles the intermediate
     * bitmap only when a distinct one was produced. For example, with width 0, cropped is decoded,
     * equals() is true, and nothing is recycled.
     */
    public static Bitmap Str2ImgCrop(String str, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap decoded = null;
        Bitmap cropped = null;
        try {
            byte[] bytes = base64Decode(str);
            decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (width > 0 && height > 0 && decoded != null) {
                cropped = Bitmap.createBitmap(decoded, x, y, width, height, matrix, filter);
            } else
                cropped = decoded;
            if (decoded != null && !decoded.equals(cropped) && !decoded.isRecycled()) {
                decoded.recycle();
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "Str2ImgCrop error", e);
        }

        return cropped;
    }

    /**
     * Emits one part per String value as a Content-Disposition header, a blank line and the raw
     * value. Separators go only between parts, because openUrl writes the opening delimiter before
     * this text and the closing delimiter after it. Values of any other type, such as the byte
     * arrays that openUrl sends as file parts, are skipped. A null bundle gives an empty body.
     */
    private static String buildFormData(Bundle parameters, String boundary) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof String) {
                if (sb.length() > 0) sb.append("\r\n" + "--" + boundary + "\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n" + "\r\n" + value);
            }
        }
        return sb.toString();
    }

    /**
     * 使用AES算法的ECB模式解密返回字符串
     *
     * @param message 待解密字符串
     * @param key     密钥长度必须为16、24或32位
     * @return 解密后的字符串
     */
    public static String aesDecrypt(String message, String key) {
        // The key's bytes come from the platform default charset, and their count must be 16, 24
        // or 32 or init fails. Any failure, including bad Base64 or bad padding, is logged and
        // turned into an empty string. The plaintext bytes are also decoded with the default
        // charset.
        byte[] bytesrc = null;
        Cipher cipher;
        try {
            SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            bytesrc = cipher.doFinal(base64Decode(message));
        } catch (Exception e) {
            Log.e("CommonUtil", "aesDecrypt:" + e.getMessage());
        }
        if (bytesrc != null)
            return new String(bytesrc);
        else
            return "";
    }

    /**
     * 使用AES算法的ECB模式加密字符串
     *
     * @param text 待加密字符串
     * @param key  密钥长度必须为16、24或32位
     * @return 加密后的字符串
     */
    public static String aesEncrypt(String text, String key) {
        // Encrypts the default-charset bytes of text and returns the ciphertext as Base64. If the
        // cipher step throws, encrypted stays null and is still passed to base64Encode.
        byte[] encrypted = null;
        Cipher cipher;
        try {
            SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sk);
            encrypted = cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            Log.e("CommonUtil", "aesEncrypt:" + e.getMessage());
        }
        return base64Encode(encrypted);
    }

    public static byte[] base64Decode(final String message) {
        return Base64.decode(message);
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encode(bytes);
    }

    /**
     * Reverses object2Base64 by running Java deserialization on the decoded bytes. Errors go
     * through logd, so they are silent unless logging is enabled, and the result is then null.
     */
    public static Object base64toOjbect(String str) {
        Object data = null;
        try {
            byte[] base64Decode = base64Decode(str);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Decode);
            ObjectInputStream ois = new ObjectInputStream(bais);
            data = ois.readObject();
        } catch (Exception e) {
            logd("base64 to Ojbect error:", e.getMessage());
        }
        return data;
    }

    /**
     * Splits on '&' and then on '=', keeping only pieces that yield exactly two parts. For
     * "a=1&b&c=x=y&d=" only a=1 is kept: "b" has one part, "c=x=y" has three, and "d=" has one
     * because split drops the trailing empty string. A repeated key keeps its last value. The
     * one-argument URLDecoder.decode uses the platform default charset.
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                if (v.length == 2)
                    params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
            }
        }
        return params;
    }

    /**
     * 解密
     *
     * @param message 加密的数据
     * @param key     密钥key长度不能小于8位
     * @return 解密后的数据
     */
    public static String decrypt(String message, String key) {
        // Returns an empty string unless both arguments are non-empty and the key has at least
        // eight characters. Exceptions that desDecrypt rethrows unchecked are caught here, so
        // callers only ever see an empty string on failure.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(key) && key.length() >= 8) {
            String result = "";
            try {
                result = new String(desDecrypt(base64Decode(message), key));
            } catch (Exception e) {
                Log.e("CommonUtil", "decrypt:" + e.getMessage());
            }
            return result;
        }
        return "";
    }

    /**
     * Deletes depth first, removing children before their directory. After the first child that
     * cannot be deleted the loop stops, and the final delete of a directory that still has
     * contents returns false.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                boolean success = delete(files[i]);
                if (!success) {
                    break;
                }
            }
        }
        return file.delete();
    }

    /**
     * 使用DES算法解密数据
     *
     * @param src 待解密数据
     * @param key 密钥长度不能小于8位
     * @return 解密后的数据
     */
    public static byte[] desDecrypt(byte[] src, String key) {
        // DESKeySpec uses the first eight bytes of the key's default-charset encoding and throws
        // if there are fewer. The bare "DES" transformation takes the provider's default mode and
        // padding, so data must have been produced by desEncrypt with the same provider and key.
        try {
            // 创建一个DESKeySpec对象
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密钥工厂，然后用它把DESKeySpec对象转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
            // 现在，获取数据并解密
            // 正式执行解密操作
            return cipher.doFinal(src);
        } catch (Exception e) {
            // Checked crypto exceptions leave this method unchanged but undeclared, so callers
            // such as decrypt must catch Exception to handle them.
            throw sneakyThrow(e);
        }
    }

    /**
     * 使用DES算法加密数据
     *
     * @param src 待加密数据
     * @param key 密钥长度不能小于8位
     * @return 加密后的数据
     */
    @SuppressLint("TrulyRandom")
    public static byte[] desEncrypt(byte[] src, String key) {
        // Mirrors desDecrypt with the same key derivation and default transformation, so output
        // from here can be read back only through desDecrypt. Checked failures are rethrown
        // through sneakyThrow.
        try {
            SecureRandom sr = new SecureRandom();
            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            // 现在，获取数据并加密
            // 正式执行加密操作
            return cipher.doFinal(src);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Streams the response body into path in 4 KB chunks, replacing any existing file and creating
     * missing parent directories first. Both timeouts are in milliseconds and are applied before
     * connect(). An IOException at any step is rethrown unchecked.
     */
    public static void downloadFile(String url, String path, int timeoutConnection, int timeoutSocket) {
        try {
            URL fileUrl = new URL(url);
            URLConnection conn = fileUrl.openConnection();
            conn.setConnectTimeout(timeoutConnection);
            conn.setReadTimeout(timeoutSocket);
            conn.connect();
            InputStream is = conn.getInputStream();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Joins the String values as key=value pairs separated by '&', URL-encoding both sides; values
     * of other types are skipped. The first flag stops a leading '&'. For example, a="1 2" and
     * b="x" give "a=1+2&b=x", with pairs in the bundle's key-set order.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof String) {
                if (first)
                    first = false;
                else
                    sb.append("&");
                sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode((String) value));
            }
        }
        return sb.toString();
    }

    /**
     * 加密
     *
     * @param message 待加密的数据
     * @param key     密钥key长度不能小于8位
     * @return 加密后的数据
     */
    public static String encrypt(String message, String key) {
        // Applies the same guard as decrypt: an empty message, an empty key or a key shorter than
        // eight characters gives an empty string. Otherwise the message's default-charset bytes
        // are DES-encrypted and then Base64-encoded.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(key) && key.length() >= 8) {
            String result = "";
            try {
                result = base64Encode(desEncrypt(message.getBytes(), key));
            } catch (Exception e) {
                Log.e("CommonUtil", "encrypt:" + e.getMessage());
            }
            return result;
        }
        return "";
    }

    @SuppressLint("NewApi")
    public static UUID getAndroidUUID(final Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(":MANUFACTURER:");
            sb.append(Build.MANUFACTURER);
            sb.append(":PRODUCT:");
            sb.append(Build.PRODUCT);
            sb.append(":BOARD:");
            sb.append(Build.BOARD);
            sb.append(":MODEL:");
            sb.append(Build.MODEL);
            sb.append("");
            sb.append(Build.ID);

            sb.append(":SERIAL:");
            // Build.SERIAL exists only from API level 9, so older devices contribute nothing after
            // the label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                sb.append(Build.SERIAL);
            else
                sb.append("");
            sb.append(":androidID:");
            sb.append(getLocalAndroidId(context));
            sb.append(":MacAddress:");
            sb.append(getLocalMacAddress(context));
            logd("CommonUtil", sb.toString());
            return UUID.nameUUIDFromBytes(sb.toString().getBytes());
        } catch (Exception e) {
            return UUID.randomUUID();
        }
    }

    /*
     * 获得应用程序的图标资源ID
     */
    public static int getApplicationIcon(Context context) {
        int resID = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            resID = packageInfo.applicationInfo.icon;
        } catch (NameNotFoundException e) {
        }
        return (resID == 0) ? android.R.drawable.ic_popup_reminder : resID;
    }

    /*
     * 获得应用程序的名称
     */
    public static String getApplicationName(final Context context) {
        // Casts the label to String and returns an empty string if the app's own package cannot be
        // found.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (NameNotFoundException e) {
            return "";
        }
    }

    /*
     * 获得应用程序的版本号
     */
    public static String getApplicationVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            return "";
        }
    }

    /*
     * 获得应用程序的版本号
     */
    public static int getApplicationVersionCode(final Context context) {
        // Returns the manifest versionCode, or 0 if the package lookup fails.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * On API 8 and later, uses the external cache directory and falls back to internal cache when
     * external storage is unavailable (null). Older devices get a path built by hand under
     * external storage. Only a File object is created; nothing is written to disk, and a null
     * context returns null.
     */
    public static File getCacheFile(Context context, String uniqueName) {
        if (context == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) cacheDir = context.getCacheDir();
            return new File(cacheDir.getPath() + File.separator + uniqueName);
        } else {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/" + uniqueName;
            return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
    }

    /**
     * The first call resolves an ID and stores it under "device_id" in the private "helps_sdk"
     * preferences, and later calls reuse it, so it stays stable until app data is cleared.
     * Resolution order is the hashed Android ID, then the hashed device ID, then getAndroidUUID. A
     * stored value that is not valid UUID text makes UUID.fromString throw.
     */
    public static String getDeviceUuid(Context mContext) {
        UUID uuid = null;
        SharedPreferences preferences = mContext.getSharedPreferences("helps_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);

        if (!TextUtils.isEmpty(id)) {
            uuid = UUID.fromString(id);
        } else {
            String androidId = getLocalAndroidId(mContext);

            if (!TextUtils.isEmpty(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
            } else {
                String deviceid = getLocalDeviceId(mContext);
                if (!TextUtils.isEmpty(deviceid)) {
                    uuid = UUID.nameUUIDFromBytes(deviceid.getBytes());
                } else {
                    uuid = getAndroidUUID(mContext);
                }
            }

            // apply() writes asynchronously, so a concurrent first call on another thread may
            // resolve the ID again.
            preferences.edit().putString("device_id", uuid.toString()).apply();
        }

        return (uuid != null) ? uuid.toString() : "";
    }

    /**
     * Class.forName throws when the Play Services advertising class is absent, which lands in the
     * catch and leaves the result empty. Otherwise the static getId(Context) of
     * GoogleAdvertisingApi is called reflectively, and any reflection or lookup failure also gives
     * an empty string.
     */
    public static String getGoogleAdvertisingId(Context context) {
        String id = "";
        try {
            if (Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") != null) {
                Class<?> apiClass = Class.forName("center.helps.sdk.android.google.GoogleAdvertisingApi");
                id = (String) apiClass.getDeclaredMethod("getId", Context.class).invoke(apiClass, context);
            }
        } catch (Exception ex) {
            logd("CommonUtil", "google-play-services_lib not available");
        }
        return id;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String getImsi(Context context) {
        String imsi = null;
        TelephonyManager tm = null;

        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            return imsi;
        }

        try {
            if (imsi == null || "".equals(imsi)) {
                Class<?> clazz = tm.getClass();
                Method method = clazz.getDeclaredMethod("getSubscriberIdGemini", new Class[]{int.class});
                method.setAccessible(true);
                imsi = (String) method.invoke(tm, new Object[]{1});
            }
        } catch (Exception e) {
        }

        if (imsi == null || "".equals(imsi)) {
            try {
                Class clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method method = clazz.getMethod("getServiceName", new Class[]{String.class, int.class});

                String telePhoneyServiceName = (String) method.invoke(clazz, Context.TELEPHONY_SERVICE, 1);
                TelephonyManager systemService = (TelephonyManager) context.getSystemService(telePhoneyServiceName);
                imsi = systemService.getSubscriberId();
            } catch (Exception e) {
                return null;
            }
        }

        return imsi;
    }

    /**
     * Returns an explicit intent only when the class can be loaded and the package manager
     * resolves at least one activity for it; otherwise it returns null.
     */
    public static Intent getIntent(Context mActivity, String intentClassName) {
        try {
            Class<?> clazz = Class.forName(intentClassName);
            if (clazz != null) {
                Intent intent = new Intent();
                intent.setClass(mActivity, clazz);
                List<ResolveInfo> resolves = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolves.size() > 0)
                    return intent;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the first launcher activity that the package manager reports for this package.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of that activity forward instead of
     * starting a new one. Returns null when the package has no launcher activity.
     */
    public static Intent getLauncherIntent(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        ResolveInfo ri = null;
        Iterator<ResolveInfo> iter = apps.iterator();
        if (iter.hasNext()) {
            ri = iter.next();
        }

        Intent launchIntent = null;
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            ComponentName cn = new ComponentName(packageName, className);

            launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launchIntent.setComponent(cn);
        }
        return launchIntent;
    }

    /**
     * Settings.Secure returns null when the value is missing, and the check below passes that null
     * through. Callers should test the result with TextUtils.isEmpty, as getDeviceUuid does.
     */
    public static String getLocalAndroidId(final Context mContext) {
        String androidid = "";
        try {
            androidid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return ("".equals(androidid)) ? "" : androidid;
    }

    /**
     * hasPermiss checks only that the manifest declares READ_PHONE_STATE, so a runtime refusal
     * surfaces as an exception and gives an empty result. A value of fifteen zeros is treated as
     * absent, and a null from getDeviceId is returned as null.
     */
    public static String getLocalDeviceId(final Context mContext) {
        String imei = "";
        try {
            if (hasPermiss(mContext, Manifest.permission.READ_PHONE_STATE))
                imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return ("000000000000000".equals(imei) || "".equals(imei)) ? "" : imei;
    }

    @SuppressLint("NewApi")
    public static String getLocalMacAddress(Context context) {
        String address = "";
        if (CommonUtil.hasPermiss(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            address = wifiInfo.getMacAddress();
        }

        if ("".equals(address) || TextUtils.isEmpty(address)) {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null || hardwareAddress.length == 0)
                        continue;

                    StringBuilder buf = new StringBuilder();
                    for (byte b : hardwareAddress)
                        buf.append(String.format("", b));
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    String mac = buf.toString();

                    if ("wlan0".equals(networkInterface.getName())) {
                        address = mac;
                        break;
                    }
                }
            } catch (SocketException e) {
            }
        }

        if (address == null)
            return "";
        return address.toLowerCase(Locale.US);
    }

    /**
     * Returns the type name of the active network, or an empty string when there is no active
     * network.
     */
    public static String getLocalNetwordTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.getTypeName();
        }
        return "";
    }

    /**
     * Returns the SIM operator code from TelephonyManager, or an empty string if the call throws.
     */
    public static String getLocalSimOperator(final Context mContext) {
        String simoperator = "";
        try {
            simoperator = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Exception e) {
        }
        return simoperator;
    }

    /**
     * Loads the class of the first launcher activity belonging to this package. The loop stops at
     * that match even if loading the class fails, so the method then returns null rather than
     * trying later entries.
     */
    public static Class<?> getMainClass(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

        for (int i = 0; i < apps.size(); i++) {
            ActivityInfo ai = apps.get(i).activityInfo;
            if (ai.packageName.equals(context.getPackageName())) {
                try {
                    return Class.forName(ai.name);
                } catch (ClassNotFoundException e) {
                    Log.e("CommonUtil", "");
                }
                break;
            }
        }
        return null;
    }

    /*
     * 获得清单文件里的参数
     */
    public static String getMetadata(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(key))
                return String.valueOf(appInfo.metaData.get(key));
        } catch (NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Prefers the SIM's country code and falls back to the network's when the SIM gives null or an
     * empty value. Exceptions in either step are ignored.
     */
    public static String getNetworkCountryIso(final Context mContext) {
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = "";
        try {
            countryIso = tm.getSimCountryIso();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(countryIso)) {
            try {
                countryIso = tm.getNetworkCountryIso();
            } catch (Exception e) {
            }
        }
        return countryIso;
    }

    /**
     * Finds this process among the running app processes by PID and returns an empty string when
     * it is not listed.
     */
    public static String getProcessName(Context mContext) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid)
                return appProcess.processName;
        }
        return "";
    }

    public static String getResolution(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels + "" + context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Looks up a string resource by name at runtime. A missing name makes getIdentifier return 0,
     * getString(0) then throws, and the catch leaves the result null.
     */
    public static String getResourcesString(final Context mContext, String key) {
        String out = null;
        try {
            Resources res = mContext.getResources();
            int resId = res.getIdentifier(key, "string", mContext.getPackageName());
            out = mContext.getResources().getString(resId);
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Takes the two characters at indices 8 and 9 of the SIM serial number, which needs at least
     * ten characters; otherwise, or on any exception, it returns "00". For a 20-character serial,
     * substring(8, 10) gives its 9th and 10th characters.
     */
    public static String getSimProvince(final Context context) {
        String code = "00";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String simSerial = telephonyManager.getSimSerialNumber();
            if (simSerial != null && simSerial.length() > 9)
                code = simSerial.substring(8, 10);
        } catch (Exception e) {

        }
        return code;
    }

    public static int getSimType(final Context mContext) {
        return getSimTypeByImsi(getImsi(mContext));
    }

    /**
     * Maps an IMSI by prefix to 1, 2 or 3 and returns 0 for null or any other prefix. For example,
     * "46001…" matches the second group and returns 2.
     */
    public static int getSimTypeByImsi(String imsi) {
        if (imsi != null) {
            // 中国移动
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("46020"))
                return 1;
            // 中国联通
            if (imsi.startsWith("46001") || imsi.startsWith("46006"))
                return 2;
            // 中国电信
            if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
                return 3;
        }
        return 0;
    }

    /**
     * Opens the installed package file as a zip and returns the first entry name, in the archive's
     * stored order, that starts with search. Returns an empty string when nothing matches or the
     * archive cannot be read, and the archive is closed in every case.
     */
    public static String getSourceFile(Context context, String search) {
        String sourceFileName = "";
        ZipFile zipFile = null;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(search)) {
                    sourceFileName = name;
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return sourceFileName;
    }

    /**
     * Reports whether the manifest requests the permission. This does not show whether the user
     * has granted it at runtime.
     */
    public static boolean hasPermiss(Context mContext, String permission) {
        boolean declared = false;
        try {
            PackageManager pkgManager = mContext.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String requestedPermissions[] = pkgInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length != 0) {
                for (String permissionStr : requestedPermissions) {
                    if (permissionStr.equals(permission)) {
                        declared = true;
                        break;
                    }
                }
            }
        } catch (NameNotFoundException e) {
        }
        return declared;
    }

    /**
     * 检查网络连接
     */
    public static boolean isNetworkAvailable(final Context context) {
        // Requires an active network that is both connected and in the CONNECTED state.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isRead() {
        // 检查外部存储器的状态
        String state = Environment.getExternalStorageState();
        // Read-only mounts count too, since reading needs no write access.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // 可以读取
            return true;
        }
        return false;
    }

    /**
     * 判断程序是否正在运行
     */
    public static boolean isRunning(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * Needs both the WRITE_EXTERNAL_STORAGE declaration and a read-write mount; a read-only mount
     * returns false.
     */
    public static boolean isWrite(final Context mContext) {
        boolean hasWritePermission = hasPermiss(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 检查外部存储器的状态
        String state = Environment.getExternalStorageState();
        if (hasWritePermission && Environment.MEDIA_MOUNTED.equals(state)) {
            // 可以读写
            return true;
        } else {
            // 不可以读写
            return false;
        }
    }

    /**
     * Appends each element's objectToJson text and a comma, then overwrites the final comma with
     * ']'. For example, ["a", 3] becomes ["a","3"]. Elements that are not String, Integer or null
     * add nothing but their comma.
     */
    public static String listToJson(final List<?> dataList) {
        StringBuilder jsonStr = new StringBuilder();
        jsonStr.append("[");
        if (dataList != null && dataList.size() > 0) {
            for (Object obj : dataList) {
                jsonStr.append(objectToJson(obj));
                jsonStr.append(",");
            }
            jsonStr.setCharAt(jsonStr.length() - 1, ']');
        } else {
            jsonStr.append("]");
        }
        return jsonStr.toString();
    }

    /**
     * Defaults to false, so logd is silent until setEnableLog(true) is called.
     */
    private static boolean logEnabled = false;

    /**
     * Drops null or empty messages as well as all output while logging is disabled.
     */
    public static void logd(String tag, String message) {
        if (message != null && !message.equals("")) {
            if (logEnabled)
                Log.d(tag, message);
        }
    }

    /**
     * Any exception returns an empty string. With signum 1, BigInteger treats the digest as
     * unsigned, and toString(16) drops leading zero digits, so a digest beginning with byte 0x0a
     * gives text beginning with "a".
     */
    public static String md5(final String src) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            final byte[] md5Bytes = digest.digest(src.getBytes());
            final BigInteger bi = new BigInteger(1, md5Bytes);
            return bi.toString(16);
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Serializes obj with Java serialization. The object graph must be Serializable, otherwise
     * writeObject throws, the error goes to logd, and whatever bytes were already written are
     * still encoded.
     */
    public static String object2Base64(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        } catch (IOException e) {
            logd("object to Base64 error:", e.getMessage());
        }
        return base64Encode(baos.toByteArray());
    }

    /**
     * Wraps String and Integer values in quotes using toString without escaping, turns null into a
     * pair of quotes, and returns empty text for any other type.
     */
    public static String objectToJson(final Object o) {
        StringBuilder jsonStr = new StringBuilder();
        if (o != null) {
            if (o instanceof String || o instanceof Integer) {
                jsonStr.append("\"");
                jsonStr.append(o.toString());
                jsonStr.append("\"");
            }
        } else {
            jsonStr.append("\"\"");
        }
        return jsonStr.toString();
    }

    /**
     * 请求指定URL，GET以外的方法以multipart表单提交参数
     *
     * @param url 传送的URL地址
     * @return 返回的请求值 String形式
     */
    public static String openUrl(String url, final String method, final Bundle params, final String accept) {
        try {
            if (method.equals("GET")) {
                url = url + (url.contains("?") ? "&" : "?") + encodeUrl(params);
            }
            logd("CommonUtil", ":RequestUrl:" + url + " params: " + params);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " HelpsCenter Android SDK Version:1.2.0");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (!accept.equals(""))
                conn.setRequestProperty("Accept", accept);
            if (!method.equals("GET")) {
                Bundle fileParams = new Bundle();
                // Byte arrays are collected separately because buildFormData writes only String
                // values; each array becomes a file part named by its key.
                for (String key : params.keySet()) {
                    Object parameter = params.get(key);
                    if (parameter instanceof byte[]) {
                        fileParams.putByteArray(key, (byte[]) parameter);
                    }
                }
                String mime_boundary = "";
                // Adds the method to the caller's own Bundle, so the caller sees the extra
                // "method" entry afterwards. An existing "method" value is left as it is.
                if (!params.containsKey("method")) {
                    params.putString("method", method);
                }

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mime_boundary);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                // Body order is the opening delimiter, the String parts, one delimited part per
                // byte array, and then the closing delimiter ending in "--".
                os.write(("--" + mime_boundary + "\r\n").getBytes());
                os.write(buildFormData(params, mime_boundary).getBytes());
                if (!fileParams.isEmpty()) {
                    for (String key : fileParams.keySet()) {
                        os.write(("\r\n" + "--" + mime_boundary + "\r\n").getBytes());
                        os.write(("Content-Disposition: form-data; filename=\"" + key + "\"\r\n").getBytes());
                        os.write(("Content-Type: content/unknown" + "\r\n" + "\r\n").getBytes());
                        final byte[] data = fileParams.getByteArray(key);
                        os.write(data);
                    }

                }
                os.write(("\r\n" + "--" + mime_boundary + "--\r\n").getBytes());
                os.flush();
            }
            InputStream iStream;
            // Any status other than 200, including other 2xx codes, is read from the error stream.
            // When that stream is null, the status code is reported as an IOException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                iStream = conn.getInputStream();
            } else {
                iStream = conn.getErrorStream();
            }
            if (iStream == null) throw new IOException("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int read = -1;
            while ((read = iStream.read()) != -1) {
                bos.write(read);
            }
            iStream.close();
            logd("CommonUtil", ":Response:" + bos);
            return bos.toString();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses text that must hold a JSON array at the top level; for example, "{}" throws.
     * JSONException is rethrown unchecked.
     */
    public static JSONArray parseArray(final String json) {
        JSONTokener parser = new JSONTokener(json);
        try {
            return new JSONArray(parser);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses text that must hold a JSON object at the top level; for example, "[1]" throws.
     * JSONException is rethrown unchecked.
     */
    public static JSONObject parseJson(final String json) {
        JSONTokener parser = new JSONTokener(json);
        try {
            return new JSONObject(parser);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static Bundle parseUrl(String url) {
        try {
            URL u = new URL(url);
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }

    /**
     * Reads helps/data/<filename> under external storage, the same location saveData writes.
     * Returns an empty string when storage is unreadable, the file is missing or reading fails,
     * and decodes the bytes with the default charset.
     */
    public static String readData(String filename) {
        String data_path = File.separator + "helps" + File.separator + "data" + File.separator;
        File file = new File(Environment.getExternalStorageDirectory().toString() + data_path + filename);
        byte[] buffer = null;
        if (isRead() && file.exists()) {
            try {
                FileInputStream is = new FileInputStream(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int next = -1;
                while ((next = is.read()) != -1) {
                    os.write(next);
                }
                buffer = os.toByteArray();
                os.close();
                is.close();
            } catch (IOException e) {
                logd("CommonUtil", "读取文件失败:" + file);
            }
        } else {
            logd("CommonUtil", "SD卡或文件不存在:" + file);
        }
        return buffer == null ? "" : new String(buffer);
    }

    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8. Returns null for a null
     * or missing file, or on any error, which is logged through logd. Try-with-resources closes
     * the stream on every path.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String res = null;
        try (FileInputStream fin = new FileInputStream(file)) {
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        } catch (Exception e) {
            logd("CommonUtil", ":readFile:" + e.getMessage());
        }
        return res;
    }

    /**
     * The range test uses a lowercase copy, but the shift is applied to the original character, so
     * both cases rotate while keeping their case. For example, "Hello" becomes "Uryyb", and
     * applying the method twice restores the input. A null input throws inside the try and gives
     * an empty string.
     */
    public static String rot13(final String in) {
        try {
            if (in.equals("")) {
                return "";
            }
            final CharArrayWriter o = new CharArrayWriter();
            final char[] c = in.toCharArray();
            for (final char ch : c) {
                final char t = Character.toLowerCase(ch);
                o.append((char) (ch + ((t >= 'a' && t <= 'm') ? 13 : (t >= 'n' && t <= 'z') ? -13 : 0)));
            }
            return o.toString();
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Rotates the printable ASCII range '!'..'~' by 47, so '!'..'O' moves up and 'P'..'~' moves
     * down. For example, 'A' (65) becomes 'p' (112), and 'p' returns to 'A'. Characters outside
     * the range are kept, and applying the method twice restores the input.
     */
    public static String rot47(final String in) {
        try {
            if (in.equals("")) {
                return "";
            }
            final CharArrayWriter o = new CharArrayWriter();
            final char[] c = in.toCharArray();
            for (final char ch : c) {
                o.append((char) (ch + ((ch >= '!' && ch <= 'O') ? 47 : (ch >= 'P' && ch <= '~') ? -47 : 0)));
            }
            return o.toString();
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Overwrites helps/data/<filename> under external storage using default-charset bytes,
     * creating the directories first. It does nothing but log when isWrite is false, and a write
     * failure is reported only through logd.
     */
    public static void saveData(Context mContext, String filename, String data) {
        if (isWrite(mContext)) {
            String data_path = File.separator + "helps" + File.separator + "data" + File.separator;
            File file = new File(Environment.getExternalStorageDirectory().toString() + data_path + filename);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                FileOutputStream os = new FileOutputStream(file);
                os.write(data.getBytes());
                os.close();
            } catch (IOException e) {
                logd("CommonUtil", "写入文件失败:" + file);
            }
        } else {
            Log.e("CommonUtil", "");
        }
    }

    /**
     * 设置是否开启日志
     *
     * @param enabled 是否开启日志
     */
    public static void setEnableLog(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Extracts every entry under targetDir, creating directory entries and writing file entries
     * through a 2 KB buffer. A file entry's parent directories must already exist, for example
     * from an earlier directory entry; otherwise opening its stream throws. Any IOException,
     * including one from zipEntryFile, stops extraction unchecked and leaves the files already
     * written.
     */
    public static void unZip(File zipFile, File targetDir) {
        int BUFFER = 2048;
        BufferedOutputStream dest = null; // 缓冲输出流
        FileInputStream fis;
        try {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry; // 每个zip条目的实例

            while ((entry = zis.getNextEntry()) != null) {
                int count;

                if (entry.isDirectory()) {
                    File entryDir = zipEntryFile(targetDir, entry.getName());
                    entryDir.mkdirs();
                    continue;
                }

                byte data[] = new byte[BUFFER];
                // 写入文件
                FileOutputStream fos = new FileOutputStream(zipEntryFile(targetDir, entry.getName()));
                dest = new BufferedOutputStream(fos, BUFFER);
                while ((count = zis.read(data)) > 0) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
            fis.close();

        } catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * Resolves the entry against targetDir and throws unless its canonical path is targetDir
     * itself or lies inside it. With targetDir /data/out, "a/b.txt" resolves to /data/out/a/b.txt
     * and is accepted, while "../x" resolves to /data/x and throws. The separator is appended to
     * base before the prefix test so that a sibling such as /data/outside does not match.
     */
    private static File zipEntryFile(File targetDir, String name) throws IOException {
        File file = new File(targetDir + "/" + name);
        String base = targetDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return file;
    }

    /**
     * Base64-decodes the input, inflates it as a zlib stream and returns the result as
     * default-charset text. Null or empty input returns null, and any decode or inflate failure is
     * logged and also gives null.
     */
    public static String unZlib(String base64Zip) {
        if (TextUtils.isEmpty(base64Zip)) {
            return null;
        }

        String out = null;
        try {
            byte[] compressed = base64Decode(base64Zip);
            // 在数据末尾补一个0字节后再解压
            byte[] content = new byte[compressed.length + 1];
            System.arraycopy(compressed, 0, content, 0, compressed.length);
            content[compressed.length] = 0;
            InputStream in = new ByteArrayInputStream(content);
            InflaterInputStream zipStream = new InflaterInputStream(in);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int read = -1;
            while ((read = zipStream.read()) != -1) {
                os.write(read);
            }
            os.close();
            out = os.toString();

        } catch (Exception e) {
            Log.e("CommonUtil", "", e);
        }
        return out;
    }

    /**
     * Creates the parent directories, then overwrites the file with the body's default-charset
     * bytes. Returns the file, or null after logging when an IOException occurs.
     */
    public static File writeFile(String filename, String body) {
        try {
            File file = new File(filename);
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            os.write(body.getBytes());
            os.close();
            return file;
        } catch (IOException e) {
            logd("CommonUtil", ":writeFile:" + e.getMessage());
            return null;
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
