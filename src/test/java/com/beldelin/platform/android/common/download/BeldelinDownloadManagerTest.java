/*
 * Tests BeldelinDownloadManager's install report and its download labels. setupComplete looks up
 * the installed package in the DownloadDBHelper records and reports it as Convert.install only
 * when the download finished. It then marks the record as sent so that it is never reported again.
 * tearDown clears the location, closes the database helper and clears its singleton, so the next
 * test opens a fresh database.
 */
package com.beldelin.platform.android.common.download;

import static center.helps.sdk.android.common.download.DownloadManagersTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.PlatformServer;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.sdk.android.common.download.DownloadDBHelper;
import center.helps.sdk.android.common.download.DownloadInfo;
import center.helps.sdk.android.common.download.DownloadManagersTest;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The platform manager's own jobs: the install report and the labels; run under flock /tmp/ports.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldelinDownloadManagerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Beldelin.setLocation("");
        DownloadDBHelper.getInstance(app).close();
        DownloadManagersTest.clearInstance(DownloadDBHelper.class);
    }

    @Test
    public void setupCompleteReportsFinishedInstallOnce() throws Exception {
        PlatformServer server = PlatformServer.start(80);
        try {
            DownloadDBHelper db = DownloadDBHelper.getInstance(app);
            // Both records are alike except that the second has 100 where the first has 4096, and
            // only the first counts as finished. "u7" comes back as the report's userId.
            db.saveInfo(new DownloadInfo("Game", "com.example.done", "2", "2.0", "http://h/done.apk", 4096, 4096, 1, "u7", 0));
            db.saveInfo(new DownloadInfo("Game", "com.example.part", "2", "2.0", "http://h/part.apk", 4096, 100, 1, "u7", 0));
            // A partly downloaded package and a package with no record are both expected to send
            // nothing.
            BeldelinDownloadManager.setupComplete(app, Uri.parse("package:com.example.part"));
            BeldelinDownloadManager.setupComplete(app, Uri.parse("package:com.example.other"));
            BeldelinDownloadManager.setupComplete(app, Uri.parse("package:com.example.done"));
            // The report is asynchronous; the record's isSend flag turning 1 shows it has gone
            // out.
            waitFor(() -> db.getInfoByPackage("com.example.done").getIsSend() == 1);
            // A repeat for an already-sent package must not report again.
            BeldelinDownloadManager.setupComplete(app, Uri.parse("package:com.example.done"));
            // A repeat report would be sent before this later package's one, which must come.
            db.saveInfo(new DownloadInfo("Game", "com.example.late", "2", "2.0", "http://h/late.apk", 4096, 4096, 1, "u7", 0));
            BeldelinDownloadManager.setupComplete(app, Uri.parse("package:com.example.late"));
            waitFor(() -> db.getInfoByPackage("com.example.late").getIsSend() == 1);

            List<Map<String, String>> reports = server.requests("Convert.install");
            // Exactly two reports, for the done and late packages; the partial record stays
            // unsent.
            assertEquals(2, reports.size());
            assertEquals("com.example.done", reports.get(0).get("packageName"));
            assertEquals("u7", reports.get(0).get("userId"));
            assertEquals(CommonUtil.getDeviceUuid(app), reports.get(0).get("deviceId"));
            assertEquals(0, db.getInfoByPackage("com.example.part").getIsSend());
        } finally {
            server.stop();
        }
    }

    @Test
    public void labelsFollowLocation() {
        Beldelin.setLocation("tw");
        // getInstance is called before the labels are read, since it sets them for the current
        // location; "tw" gives Traditional Chinese text.
        BeldelinDownloadManager.getInstance();
        assertEquals("正在下載", BeldelinDownloadManager.downloadingText);
        assertEquals("下載失敗", BeldelinDownloadManager.failedText);
    }
}
