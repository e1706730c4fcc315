/*
 * Drives MainActivity through Robolectric and checks what it passes to the game engine, to
 * analytics, to GoogleSdk and to the platform singletons. Each test starts from a freshly set-up
 * activity after the static recorders are cleared. UnityPlayer.messages collects
 * "Object.Method(arg)" strings, the AppsFlyerLib events list collects tracked events, and
 * GoogleSdk holds connection and achievement state. After each test the paid flag, language and
 * location on the shared singletons are reset, so no test sees another's settings. Calls that end
 * the process are caught by a security manager that turns System.exit into an exception carrying
 * the status.
 */
package com.beldelin.nogi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import center.helps.sdk.android.HelpsCenter;
import center.helps.sdk.android.widget.ConfirmDialog;

import com.appsflyer.AppsFlyerLib;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.tools.crashhandler.CrashHandler;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity game;
    /**
     * Both the events list and the proxy come from singletons, so their state outlives a single
     * test and is cleared or reset around each one.
     */
    List<String> events = AppsFlyerLib.getInstance().events;
    BeldelinProxy proxy = BeldelinProxy.getInstance();

    @Before
    public void start() {
        // Cleared before setup(), because setting up the activity already records events; the
        // first test expects exactly the two recorded then.
        UnityPlayer.messages.clear();
        events.clear();
        GoogleSdk.connected = false;
        GoogleSdk.unlocked.clear();
        GoogleSdk.steps.clear();
        // setup() runs create, start and resume, so every test begins with a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    @After
    public void reset() {
        // Puts the singletons back to unpaid, with empty language and location, for the next test.
        proxy.setPaid(false);
        Beldelin.setLang("");
        Beldelin.setLocation("");
    }

    static String last() {
        // Throws if no message has been sent yet, since the index becomes -1.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extends SecurityException so checkExit may throw it, and carries the status that System.exit
     * was given.
     */
    @DoNotInstrument
    static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /* Turns System.exit into ExitCalled; not instrumented, as it runs inside every permission check. */
    @DoNotInstrument
    static final class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, including the one that setSecurityManager(null) in
         * exitStatus needs to remove the trap again.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        /**
         * Runtime.exit calls this before halting, so throwing here stops the exit and unwinds back
         * to exitStatus.
         */
        @Override
        public void checkExit(int status) {
            throw new ExitCalled(status);
        }
    }

    /* Runs a job that ends the process, and gives the exit status. */
    static int exitStatus(Runnable job) {
        // The trap is installed only for the job, and finally removes it on every path.
        System.setSecurityManager(new ExitTrap());
        try {
            job.run();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only when the job returned without trying to exit; any other exception from the
        // job propagates instead.
        throw new AssertionError("the process was not ended");
    }

    static TextView find(View view, String text) {
        // Depth-first search from view that returns the first TextView, buttons included, whose
        // text equals the string, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        // The instanceof test in the loop condition skips plain views, which have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void startWiresTheSettingsAndForwardsTheLifecycle() throws Exception {
        // These two events come from setup alone, since start() cleared the list beforehand.
        assertEquals("[init localAppsFlyerDevKey, startTracking]", events.toString());
        assertEquals(Arrays.asList(5, 10, 20), game.trackLevels);
        assertTrue(GoogleSdk.connected);
        // appId is private on HelpsCenter, so it is read through reflection.
        Field appId = HelpsCenter.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("nogi-help", appId.get(HelpsCenter.getInstance()));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The first log under the "nogi" tag is the load message.
        assertEquals("load bootsrap:13", ShadowLog.getLogsForTag("nogi").get(0).msg);
        assertEquals("resumed", game.mUnityPlayer.state);

        Application app = RuntimeEnvironment.getApplication();
        // The battery value is level over scale as a percentage: 30 of 60 gives 50.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
        idle();
        assertEquals(50, game.battery);
        controller.pause();
        assertEquals("paused", game.mUnityPlayer.state);
        // While paused, 6 of 60 would give 10, yet the value stays 50, so readings stop reaching
        // the activity after pause.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 6).putExtra("scale", 60));
        idle();
        assertEquals(50, game.battery);
        controller.stop().destroy();
        assertEquals("destroyed", game.mUnityPlayer.state);
    }

    @Test
    public void loginReloginAndServerId() {
        game.Login();
        String login = last();
        // The backreference \1 requires the same digits in the id, the name and the last field, as
        // in OnLoginSuccess(guest-42,guest42,42).
        assertTrue(login, login.matches("Main GameObject\\.OnLoginSuccess\\(guest-(\\d+),guest\\1,\\1\\)"));
        assertTrue(Beldelin.isLogin());
        UnityPlayer.messages.clear();
        game.Relogin();
        // Relogin sends a logout and then a login message identical to the first, so the guest id
        // is kept.
        assertEquals(Arrays.asList("Main GameObject.OnLoginOut(logout)", login), UnityPlayer.messages);
        game.SetBeldelinServerId("s7");
        assertEquals("s7", proxy.getBeldelinServerId());
    }

    @Test
    public void purchaseIsUnpaidUnlessSetPaid() {
        // While unpaid, the purchase logs code -1 with "unpaid" and tracks nothing, so the list
        // still holds only the two events from setup.
        game.Purchase("gem", 30, 1, "o1");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("nogi");
        assertEquals("Purchase.onComplete:arg0:-1, arg1:unpaid", logs.get(logs.size() - 1).msg);
        assertEquals(2, events.size());
        proxy.setPaid(true);
        // Once paid, the third event is af_purchase with its currency and revenue.
        game.Purchase("gem", 30, 1, "o2");
        assertEquals("af_purchase {af_currency=USD, af_revenue=10.0}", events.get(2));
    }

    @Test
    public void submitRoleInfoReachesThePlatformAndTracksLevels() {
        // Role info is "key,value" pairs joined by "|"; a createRole submission tracks
        // "character".
        game.SubmitRoleInfo("submitType,createRole|roleId,r1|roleLevel,1");
        assertEquals("r1", proxy.getRoleInfo().getString("roleId"));
        assertEquals("character", events.get(2));
        // Level 10 is in trackLevels, so upgrading to it tracks "level10".
        game.SubmitRoleInfo("submitType,upgrade|roleLevel,10");
        assertEquals("level10", events.get(3));
        // Without a submitType no event is tracked, but the level is merged into the stored info,
        // which keeps roleId r1 from the first call.
        game.SubmitRoleInfo("roleLevel,11");
        assertEquals(4, events.size());
        assertEquals("r1", proxy.getRoleInfo().getString("roleId"));
        assertEquals("11", proxy.getRoleInfo().getString("roleLevel"));
    }

    @Test
    public void deviceFilesClipboardEventsAndToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reads as "wifi" whatever its subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", game.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 4, true, NetworkInfo.State.CONNECTED));
        // Mobile subtype 4 maps to "sTwoG", while subtypes 8 and 13 both map to "lThreeG".
        assertEquals("sTwoG", game.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 8, true, NetworkInfo.State.CONNECTED));
        assertEquals("lThreeG", game.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals("lThreeG", game.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the type is "none".
        assertEquals("none", game.GetNetType());

        // getBytes returns a bundled file's raw contents, and null rather than an exception when
        // the file is missing.
        assertEquals("13.0\n", new String(game.getBytes("version.txt"), "UTF-8"));
        assertNull(game.getBytes("missing.txt"));

        // An empty clipboard reads as "" rather than null.
        assertEquals("", game.GetTextFromClipboard());
        game.copyToClipboard("invite-42");
        assertEquals("invite-42", game.GetTextFromClipboard());

        game.sendAFEvent("tutorial");
        assertEquals("tutorial", events.get(2));
        game.ShowToast("saved");
        // The toast is posted, so the looper is idled before the latest toast is read.
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitDialogEndsTheProcessOnOk() {
        game.ShowQuitDialog();
        // ShowQuitDialog posts its ConfirmDialog, hence the idle before fetching it.
        idle();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(find(root, "Quit the game?") != null && find(root, "Cancel") != null);
        final TextView ok = find(root, "OK");
        // The click and the idle run inside exitStatus because the exit may happen in work the
        // click posts; OK is expected to end with status 0.
        assertEquals(0, exitStatus(new Runnable() {
            @Override
            public void run() {
                ok.performClick();
                idle();
            }
        }));
    }

    @Test
    public void showDialogSendsEachButton() {
        // The arguments are the cancelable flag, title, text, the positive, negative and neutral
        // labels, and a context string echoed back in each result.
        game.ShowDialog("false", "Title", "Text", "Yes", "No", "Later", "ctx");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Positive, negative and neutral send codes 1, 2 and 3 after "ctx|".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Arrays.asList("Main GameObject.OnDialogResult(ctx|1)", "Main GameObject.OnDialogResult(ctx|2)",
                "Main GameObject.OnDialogResult(ctx|3)"), UnityPlayer.messages);
        assertFalse(dialog.isShowing());

        // Only "false" keeps the dialog from being cancelled.
        game.ShowDialog("true", "Title", "Text", "Yes", "No", "", "ctx");
        idle();
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void photoPathScanAndBrightness() {
        assertTrue(game.GetCameraPhotoPath().endsWith("/DCIM"));
        // The path is sent back as a file URI in a media-scan broadcast.
        game.BroadCastPhoto("/sdcard/DCIM/shot.png");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/shot.png", scan.getDataString());
        game.SetScreenBrightness(0.5f);
        // The brightness only shows on the window attributes after idling, so it is applied
        // through posted work.
        idle();
        assertEquals(0.5f, game.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void builderConfigAndConfigValues() throws Exception {
        assertEquals("{\"area_id\":\"sea\",\"lang_id\":\"th\",\"app_id_prefix\":\"nogi\",\"ly_name\":\"nogi-sea\","
                + "\"local_version\":\"13.0\",\"full_app_quality\":2,\"server_url\":\"http:\\/\\/api.platform.example\\/game\","
                + "\"is_auto_lang\":1,\"so_vercode\":\"13\"}", game.GetBuilderConfig());
        // Adding meta-data "nogi.start" = "3" puts "start": 3, as a number, into the next config,
        // while getConfigValue reads keys by their full "nogi." name.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("nogi.start", "3");
        assertEquals(3, new JSONObject(game.GetBuilderConfig()).getInt("start"));
        assertEquals("th", game.getConfigValue("nogi.lang_id"));
        // A missing key reads as "" rather than null.
        assertEquals("", game.getConfigValue("nogi.none"));
    }

    @Test
    public void recordAudioPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(game.isSupportRecordAudio());

        // Never asked before: the system prompt, though no rationale is due yet.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // First denial with no rationale due: a permission request, seen as an activity started
        // for result with code 1001.
        assertFalse(game.isSupportRecordAudio());
        assertEquals(1001, shadowOf(game).getNextStartedActivityForResult().requestCode);

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With a rationale due, the request names the MICROPHONE permissions and the same code.
        assertFalse(game.isSupportRecordAudio());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(PermisstionUtil.MICROPHONE, request.requestedPermissions);

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // Same denied state and no rationale as the first call, but a request was already made, so
        // this time the app details settings for this package open with code 1002.
        assertFalse(game.isSupportRecordAudio());
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1002, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
    }

    @Test
    public void achievements() {
        game.unlockAchievements("first_win");
        game.incrementAchievements("win_games");
        game.incrementAchievements("win_games");
        // Ids the game does not know neither unlock nor add steps, while two increments of
        // win_games leave 20 steps.
        game.unlockAchievements("nope");
        game.incrementAchievements("nope");
        assertEquals("[ach_first_win]", GoogleSdk.unlocked.toString());
        assertEquals("{ach_win_games=20}", GoogleSdk.steps.toString());
        game.showAchievements();
        // showAchievements hands both the unlocked set and the step counts to the achievements
        // view.
        assertEquals("unlocked [ach_first_win], steps {ach_win_games=20}", GoogleSdk.shown);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void locationAndLanguage() throws Exception {
        // The zh-rTW qualifier gives country "tw" and language "zh-tw".
        assertEquals("tw", game.GetSystemLocation());
        assertEquals("zh-tw", game.GetSystemLanguage());
        game.SetBeldelinLocation("th");
        assertEquals("th", Beldelin.getLocation());
        // The game language changes both the activity's locale and the help center's private lang
        // field.
        game.SetBeldelinLang("en");
        assertEquals("en", Beldelin.getLang());
        assertEquals("en", game.getLocale().getLanguage());
        Field lang = HelpsCenter.class.getDeclaredField("lang");
        lang.setAccessible(true);
        assertEquals("en", lang.get(HelpsCenter.getInstance()));
        // The device's own language and country stay what the game reads.
        assertEquals("tw", game.GetSystemLocation());
        assertEquals("zh-tw", game.GetSystemLanguage());

        Configuration conf = game.getResources().getConfiguration();
        // The resource locale is changed outside the game; after pause and resume the game
        // language "en" is back in force.
        conf.locale = Locale.FRANCE;
        game.getResources().updateConfiguration(conf, null);
        controller.pause().resume();
        assertEquals("en", game.getLocale().getLanguage());

        // The system values follow the device's current qualifiers and are read anew on each call.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("cn", game.GetSystemLocation());
        assertEquals("zh-cn", game.GetSystemLanguage());
    }

    @Test
    public void exitAndRestartEndTheProcess() {
        // Exit and Restart each end the process with status 0.
        assertEquals(0, exitStatus(new Runnable() {
            @Override
            public void run() {
                game.Exit();
            }
        }));
        assertEquals(0, exitStatus(new Runnable() {
            @Override
            public void run() {
                game.Restart();
            }
        }));
        // Restart schedules an alarm before exiting, and its pending intent launches MainActivity
        // again.
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void keysAndTouchesReachTheGame() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        // This constructor makes an ACTION_MULTIPLE event that carries the characters "ok".
        KeyEvent typed = new KeyEvent(0, "ok", 0, 0);
        // All four dispatches report handled, and the player receives them in the order sent.
        assertTrue(game.dispatchKeyEvent(down) && game.dispatchKeyEvent(up) && game.dispatchTouchEvent(touch) && game.dispatchKeyEvent(typed));
        assertEquals(Arrays.asList(down, up, touch, typed), game.mUnityPlayer.events);
        // Other key events go to the views first; one that a view takes does not reach the game.
        game.mUnityPlayer.setFocusable(true);
        game.mUnityPlayer.requestFocus();
        game.mUnityPlayer.setOnKeyListener((view, code, event) -> true);
        game.dispatchKeyEvent(down);
        assertEquals(4, game.mUnityPlayer.events.size());
    }

    @Test
    public void lowMemoryAndCriticalTrimReachTheGame() {
        // onLowMemory and a RUNNING_CRITICAL trim each send OnLowMemory and reach the player,
        // while a BACKGROUND trim does neither.
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(Arrays.asList("Main GameObject.OnLowMemory()", "Main GameObject.OnLowMemory()"), UnityPlayer.messages);
        assertEquals(2, game.mUnityPlayer.lowMemoryCalls);
    }
}
