/*
 * Tests two platform lookups: the per-region phone-code lists with their fall-back to the China
 * list, and the notification small icon that is used when the shipped settings give no notifyIcon.
 */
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

import center.helps.sdk.android.common.CommonUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformCoreTest {

    @Test
    public void phoneCodesFollowTheChannelAndFallBackToChina() {
        BeldelinPhoneCodes codes = BeldelinPhoneCodes.getInstance();
        // Each region code returns a list that includes its own country entry.
        assertTrue(Arrays.asList(codes.getPhonecodes("th")).contains("🇹🇭+66"));
        assertTrue(Arrays.asList(codes.getPhonecodes("my")).contains("🇲🇾+60"));
        assertTrue(Arrays.asList(codes.getPhonecodes("tr")).contains("🇹🇷+90"));
        assertTrue(Arrays.asList(codes.getPhonecodes("pl")).contains("🇵🇱+48"));
        assertTrue(Arrays.asList(codes.getPhonecodes("tw")).contains("🇹🇼886"));
        // "cn" gives exactly one entry, and both an unknown code and null are expected to return
        // that same list.
        assertArrayEquals(new String[]{"🇨🇳+86"}, codes.getPhonecodes("cn"));
        assertArrayEquals(codes.getPhonecodes("cn"), codes.getPhonecodes("nowhere"));
        assertArrayEquals(codes.getPhonecodes("cn"), codes.getPhonecodes(null));
    }

    @Test
    public void anUnsetIconInTheShippedSettingsLeavesTheAppIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Beldelin.init(app);
        // The shipped settings leave notifyIcon empty, which is the case under test.
        assertEquals("", BeldelinConf.getConfValue("notifyIcon"));
        BeldelinNoticeUtil.showNewNotification(app, "Hello", new Intent(), "Title");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // With no icon set, the posted notification uses the application icon as its small icon.
        assertEquals(CommonUtil.getApplicationIcon(app), posted.getSmallIcon().getResId());
    }
}
