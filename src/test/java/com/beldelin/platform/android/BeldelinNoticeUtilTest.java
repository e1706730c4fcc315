/*
 * Tests how BeldelinNoticeUtil posts notifications and sends its push and notice requests. A
 * PlatformServer on port 80 is started before each test and stopped after it, and requests() lists
 * what the server received for each act name. Asynchronous calls are awaited with waitFor or with
 * futures. tearDown resets static state by reflection, namely the notification id counter, the
 * Firebase flag, the large icon and the login user. Because of that reset, every test posts its
 * first notification with id 0, which the id lookups here depend on.
 */
package com.beldelin.platform.android;

import static center.helps.sdk.android.common.download.DownloadManagersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import center.helps.sdk.android.common.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Notifications, push token, track, notices and push reports; run under flock /tmp/ports.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldelinNoticeUtilTest {

    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The preferences where the push token is kept as devicetoken and where track reads pid.
     */
    final SharedPreferences user = app.getSharedPreferences("BeldelinUser", 0);
    PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(80);
        // Initialised before each test, since tracking and the requests below read the product and
        // user settings it loads.
        Beldelin.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Beldelin.setLoginUser(null);
        BeldelinNoticeUtil.largeIcon = null;
        // Puts the counter back to 0, so the next test's notifications again start at id 0.
        setStatic("notificationId", 0);
        setStatic("isInitFirebase", false);
    }

    /**
     * Reflection reaches the private static fields, and set(null, ...) is used because the fields
     * are static.
     */
    static void setStatic(String name, Object value) throws Exception {
        Field field = BeldelinNoticeUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The intent saved in the notification's PendingIntent is what a tap would start.
     */
    static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void showNotificationPlainAndNewStyle() throws Exception {
        Bundle data = new Bundle();
        data.putString("ext", "x1");
        data.putString("batchId", "b1");
        data.putString("appEvent", "shop");
        // An empty url makes a tap open MainActivity, with the push's ext, batchId and appEvent
        // copied onto the intent.
        BeldelinNoticeUtil.showNotification(app, "Hello", "", "Title", data);
        Notification plain = shadowOf(nm).getNotification(0);
        assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("beldelin_push_channel", plain.getChannelId());
        Intent tap = tapIntent(plain);
        assertEquals("com.beldelin.nogi.MainActivity", tap.getComponent().getClassName());
        assertEquals("x1", tap.getStringExtra("ext"));
        assertEquals("b1", tap.getStringExtra("batchId"));
        assertEquals("shop", tap.getStringExtra("appEvent"));

        // A null title falls back to the application name. The url becomes the tap intent's data.
        BeldelinNoticeUtil.showNotification(app, "News", "http://api.platform.example/news", null, null);
        Notification toUrl = shadowOf(nm).getNotification(1);
        assertEquals(CommonUtil.getApplicationName(app), toUrl.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("http://api.platform.example/news"), tapIntent(toUrl).getData());

        // An 8x8 PNG is served so that the attachPath download below can give the notification a
        // large icon.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/icon.png", png.toByteArray(), "image/png");
        // version "2" selects the new style, which is checked by its channel, big text and large
        // icon.
        data.putString("version", "2");
        data.putString("batchId", "b2");
        data.putString("attachPath", "http://api.platform.example/icon.png");
        // 121 'a' characters; this text gets big-text style, while "Short" below gets none.
        String longText = new String(new char[121]).replace('\0', 'a');
        BeldelinNoticeUtil.showNotification(app, longText, null, "Big", data);
        Notification big = shadowOf(nm).getNotification(2);
        assertEquals(longText, big.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("beldelin_push_channel", big.getChannelId());
        assertNotNull(nm.getNotificationChannel("beldelin_push_channel"));
        assertNotNull(big.getLargeIcon());
        // Each notification opens with its own push's extras.
        assertEquals("b2", tapIntent(big).getStringExtra("batchId"));
        assertEquals("b1", tapIntent(plain).getStringExtra("batchId"));

        BeldelinNoticeUtil.showNotification(app, "Short", null, "Small", data);
        Notification small = shadowOf(nm).getNotification(3);
        assertEquals("Short", small.extras.getString(Notification.EXTRA_TEXT));
        assertNull(small.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));

        // An empty message posts nothing, so the count stays at the four posted above.
        BeldelinNoticeUtil.showNotification(app, "", null, "Empty", data);
        assertEquals(4, shadowOf(nm).size());
    }

    @Test
    public void oldestIsCancelledAtTheFifthPlainAndHundredthNew() throws Exception {
        // Plain notifications get ids 0 to 3 here, which is four shown.
        for (int i = 0; i < 4; i++) BeldelinNoticeUtil.showNotification(app, "n" + i, null, "T", null);
        assertEquals(4, shadowOf(nm).size());
        // The fifth, with id 4, cancels the oldest, id 0, so four remain (ids 1 to 4).
        BeldelinNoticeUtil.showNotification(app, "n4", null, "T", null);
        assertEquals(4, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification(0));

        nm.cancelAll();
        // Reset so that the new-style run below also starts at id 0.
        setStatic("notificationId", 0);
        Bundle data = new Bundle();
        data.putString("version", "2");
        // One hundred new-style posts use ids 0 to 99; the hundredth cancels id 0, which leaves
        // 99.
        for (int i = 0; i < 100; i++) BeldelinNoticeUtil.showNotification(app, "n" + i, null, "T", data);
        assertEquals(99, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification(0));
        assertNotNull(shadowOf(nm).getNotification(99));
    }

    @Test
    public void initPushStoresAndRegistersTheStandInToken() throws Exception {
        // initPush keeps a token in preferences and reports it as Push.init. The report is sent
        // asynchronously, so the test waits for it.
        BeldelinNoticeUtil.initPush(app);
        waitFor(() -> !server.requests("Push.init").isEmpty());
        String token = user.getString("devicetoken", null);
        assertNotNull(token);
        Map<String, String> init = server.requests("Push.init").get(0);
        assertEquals(token, init.get("token"));
        assertEquals(app.getPackageName(), init.get("package"));
        // "1001" is the productId the server is expected to receive, both here and in track.
        assertEquals("1001", init.get("productId"));
    }

    @Test
    public void trackNeedsTaskIdTrackUrlAndPid() throws Exception {
        // An empty task id is expected to send nothing.
        BeldelinNoticeUtil.track(app, "open", "");
        // Without a stored pid, track is expected to send nothing either.
        user.edit().remove("pid").commit();
        BeldelinNoticeUtil.track(app, "open", "t1");

        // Initialising again is relied on to restore the removed pid, so only this third call is
        // sent.
        Beldelin.init(app);
        Beldelin.setLoginUser("u9");
        BeldelinNoticeUtil.track(app, "open", "t2");
        waitFor(() -> !server.requests("Push.track").isEmpty());
        List<Map<String, String>> tracks = server.requests("Push.track");
        // Exactly one Push.track request: the two earlier calls sent none.
        assertEquals(1, tracks.size());
        Map<String, String> track = tracks.get(0);
        assertEquals("open", track.get("type"));
        assertEquals("t2", track.get("taskId"));
        assertEquals("1001", track.get("productId"));
        assertEquals("u9", track.get("uid"));
        assertEquals(Beldelin.getOpenUDID(app), track.get("udid"));
        assertEquals(app.getPackageName(), track.get("packageName"));
    }

    @Test
    public void getNoticeAnswersTheServersNoticeOrAFailureCode() throws Exception {
        Bundle notice = new Bundle();
        notice.putString("title", "Maintenance");
        notice.putString("content", "Back at 10:00");
        // Stores a notice on the server through the Notice.post act, so that getNotice has
        // something to return.
        CommonUtil.openUrl("http://api.platform.example/?act=Notice.post", "GET", notice, "");
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        // The callback gets a code, a message and data. On success the code is 0 and the data is
        // JSON text holding the notice.
        BeldelinNoticeUtil.getNotice(app, (code, text, data) -> answer.complete(new Object[]{code, data}));
        Object[] got = answer.get(10, TimeUnit.SECONDS);
        assertEquals(0, got[0]);
        assertEquals("Back at 10:00", new JSONObject((String) got[1]).getString("content"));

        // With the server stopped the request fails and the callback gets -1. The server is
        // started again so that tearDown has one to stop.
        server.stop();
        CompletableFuture<Integer> failed = new CompletableFuture<>();
        BeldelinNoticeUtil.getNotice(app, (code, text, data) -> failed.complete(code));
        assertEquals(-1, (int) failed.get(10, TimeUnit.SECONDS));
        server = PlatformServer.start(80);
    }

    @Test
    public void pushReportsReachTheServer() throws Exception {
        // getPushData turns the "{key=value, ...}" text into a bundle with the given status. The
        // report then carries batch_id as batchId, app_event as appEvent, and t unchanged.
        Bundle push = BeldelinNoticeUtil.getPushData(app,
                "{batch_id=b1, sign=s1, app_event=shop, is_test=0, ext=x1, t=1700000000}", "received");
        BeldelinNoticeUtil.reportMsg(app, push);
        // Read without waiting, so the report is expected to be recorded by the time reportMsg
        // returns.
        Map<String, String> report = server.requests("Push.report").get(0);
        assertEquals("1", report.get("deviceType"));
        assertEquals("b1", report.get("batchId"));
        assertEquals("s1", report.get("sign"));
        assertEquals("shop", report.get("appEvent"));
        assertEquals("1700000000", report.get("t"));
        assertEquals("received", report.get("status"));

        BeldelinNoticeUtil.reportMsgOpened(app, "b2");
        BeldelinNoticeUtil.reportMsgClosed(app, "b3");
        // Waits for all three reports; their order is not fixed, so each one is matched by
        // batchId.
        waitFor(() -> server.requests("Push.report").size() == 3);
        for (Map<String, String> r : server.requests("Push.report")) {
            if ("b2".equals(r.get("batchId"))) assertEquals("opened", r.get("status"));
            else if ("b3".equals(r.get("batchId"))) assertEquals("closed", r.get("status"));
            else assertEquals("b1", r.get("batchId"));
        }
    }

    @Test
    public void notificationSettingCheckAndScreen() {
        assertTrue(BeldelinNoticeUtil.isNotificationEnabled(app));
        // Setting the notification-post op to ignored for this uid and package is enough to make
        // the check return false.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(BeldelinNoticeUtil.isNotificationEnabled(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinNoticeUtil.goToAppSetting(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this package, with the URI built as package:<name>.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }
}
