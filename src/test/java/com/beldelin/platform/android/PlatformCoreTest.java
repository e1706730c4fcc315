package com.beldelin.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import center.helps.sdk.android.common.CommonUtil;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformCoreTest {

    @After
    public void tearDown() {
        Beldelin.setLang("");
    }

    @Test
    public void phoneCodesFollowTheChannelAndFallBackToChina() {
        BeldelinPhoneCodes codes = BeldelinPhoneCodes.getInstance();
        assertTrue(Arrays.asList(codes.getPhonecodes("th")).contains("🇹🇭+66"));
        assertTrue(Arrays.asList(codes.getPhonecodes("tw")).contains("🇹🇼886"));
        assertArrayEquals(new String[]{"🇨🇳+86"}, codes.getPhonecodes("cn"));
        assertArrayEquals(codes.getPhonecodes("cn"), codes.getPhonecodes("nowhere"));
        assertArrayEquals(codes.getPhonecodes("cn"), codes.getPhonecodes(null));
    }

    @Test
    public void settingsComeFromTheManifestAndAnUnsetIconLeavesTheAppIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Beldelin.init(app);
        assertEquals("1001", BeldelinConf.getConfValue("pid"));
        SharedPreferences user = app.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE);
        assertEquals("1001", user.getString("pid", null));
        assertEquals("http://api.platform.example/?act=Push.track", user.getString("track_url", null));
        assertEquals("http://api.platform.example/?act=Push.report&deviceType=1",
                BeldelinConf.getConf().getPushReportApi().buildUrl("&deviceType=1"));
        try {
            new BeldelinConf.Api("").buildUrl("&deviceType=1");
            throw new AssertionError("an unset endpoint gives no url");
        } catch (MalformedURLException expected) {
        }

        assertEquals("", BeldelinConf.getConfValue("notifyIcon"));
        BeldelinNoticeUtil.showNewNotification(app, "Hello", new Intent(), "Title");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(CommonUtil.getApplicationIcon(app), posted.getSmallIcon().getResId());
    }

    @Test
    public void labelsFollowTheLanguageTheGameSets() {
        BeldelinLang lang = BeldelinLang.getInstance();
        String english = lang.readed();
        Beldelin.setLang("cn");
        String simplified = lang.readed();
        Beldelin.setLang("zh-cn");
        assertEquals(simplified, lang.readed());
        Beldelin.setLang("tw");
        String traditional = lang.readed();
        assertEquals(3, new HashSet<>(Arrays.asList(english, simplified, traditional)).size());
        Beldelin.setLang("th");
        assertEquals(english, lang.readed());
    }
}
