/*
 * Runs the same download scenarios against DownloadManager and BeldelinDownloadManager, chosen by
 * the platform parameter, with a PlatformServer on port 80 serving a 48 KiB random APK. Each test
 * calls start, drives the confirm and progress dialogs through their buttons, idles the main
 * looper until the listener has recorded the wanted state codes, and then checks the install
 * intent and the file on external storage. tearDown stops the server, resets the location, closes
 * the database and nulls the three singletons by reflection, so each run starts with no remembered
 * downloads.
 */
package center.helps.sdk.android.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.PlatformServer;
import com.beldelin.platform.android.common.download.BeldelinDownloadManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Both download managers (the help centre's and the platform's) through the same public calls;
 * run under flock /tmp/ports.lock (binds port 80).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DownloadManagersTest {

    static final String APK = "http://api.platform.example/game.apk";
    final boolean platform;
    /**
     * 48 * 1024 bytes; the progress max of 48 in the first test shows that progress is counted in
     * KiB.
     */
    final byte[] apk = new byte[48 * 1024];
    /**
     * A thread-safe list, since the listener may be called on a different thread from the one
     * waitFor reads on.
     */
    final List<Integer> states = new CopyOnWriteArrayList<>();
    PlatformServer server;
    Activity activity;

    @ParameterizedRobolectricTestRunner.Parameters(name = "platform={0}")
    public static List<Object[]> managers() {
        // Each test runs twice: false for the help centre's manager, true for the platform's.
        return Arrays.asList(new Object[]{false}, new Object[]{true});
    }

    public DownloadManagersTest(boolean platform) {
        this.platform = platform;
    }

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted; both managers write under the external storage
        // directory, as file() shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Seed 5 gives the same bytes on every run, so byte comparisons are reproducible.
        new Random(5).nextBytes(apk);
        server = PlatformServer.start(80);
        // Served with the Android package MIME type, which the failure test sets against a
        // text/html body.
        server.putFile("/game.apk", apk, "application/vnd.android.package-archive");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Undoes setLocation("cn") from the failure test.
        Beldelin.setLocation("");
        DownloadDBHelper.getInstance(activity).close();
        // The managers and the DB helper are singletons; clearing their instance fields makes the
        // next test build fresh ones.
        clearInstance(DownloadManager.class);
        clearInstance(BeldelinDownloadManager.class);
        clearInstance(DownloadDBHelper.class);
    }

    public static void clearInstance(Class<?> singleton) throws Exception {
        // Throws NoSuchFieldException if a singleton's static field is not named instance.
        java.lang.reflect.Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    void start(boolean confirm, String url) {
        // Records only the state code; messages are ignored.
        DownloadStateListener listener = (state, msg) -> states.add(state);
        if (platform) {
            // init's second argument is the confirm flag; the other two flags are true in every
            // test.
            BeldelinDownloadManager.getInstance().init(true, confirm, true, listener)
                    .start(activity, "Game", "com.example.game", "2", "2.0", url);
        } else {
            DownloadManager.getInstance().init(true, confirm, true, listener)
                    .start(activity, "Game", "com.example.game", "2", "2.0", url);
        }
    }

    File file() {
        // Each manager has its own folder, and the name is the package plus the version name, as
        // in com.example.game.2.0.apk.
        return new File(Environment.getExternalStorageDirectory(),
                (platform ? "beldelin" : "gamesdk") + "/download/com.example.game.2.0.apk");
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to about 1000 rounds of idle plus a 10 ms sleep, roughly ten seconds, before failing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 1000) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so work posted along with the last state also
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The confirm dialog's buttons in their bar's order: continue, then cancel. */
    static List<TextView> buttons(View view, List<TextView> found) {
        // Collects clickable TextViews depth-first, which returns them in layout order.
        if (view instanceof TextView && view.hasOnClickListeners()) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    static List<TextView> confirmButtons() {
        // Idles first so the dialog posted by start is on screen before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    ProgressDialog waitForProgress() throws InterruptedException {
        // Waiting for a positive max skips the moment when the dialog exists but its max is not
        // yet set.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax() > 0);
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    void assertInstalled() throws Exception {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI it may read, for the downloaded file, not a file URI.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI's row gives the display name in column 0 and the size in column 1, which
        // must match the file name and the APK length.
        try (Cursor named = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(named.moveToFirst());
            assertEquals(file().getName(), named.getString(0));
            assertEquals(apk.length, named.getLong(1));
        }
        // The file on disk must equal the served bytes, so a resumed or rewritten download cannot
        // leave stray bytes.
        assertArrayEquals(apk, Files.readAllBytes(file().toPath()));
    }

    @Test
    public void confirmDownloadsWithProgressInstallsAndSecondStartInstallsAtOnce() throws Exception {
        // Throttled so the download lasts long enough for the progress dialog to be seen
        // mid-transfer.
        server.setRate(32 * 1024);
        start(true, APK);
        // With confirm on, start only shows the dialog; no request reaches the server until
        // continue is clicked.
        assertTrue(server.requests("/game.apk").isEmpty());
        // Index 0 is continue, following the order in which buttons collects them.
        confirmButtons().get(0).performClick();
        ProgressDialog progress = waitForProgress();
        assertEquals(48, progress.getMax());
        waitFor(() -> states.contains(3));
        assertEquals(Arrays.asList(0, 1, 2, 3), states);
        // Progress ends at max, and the dialog is closed once the download finishes.
        assertEquals(48, progress.getProgress());
        assertFalse(progress.isShowing());
        assertInstalled();

        states.clear();
        start(true, APK);
        // With the complete file on disk, a second start skips the confirm dialog and state 1 and
        // goes straight to 2 and 3.
        assertEquals(Arrays.asList(0, 2, 3), states);
        assertInstalled();
        // Still one request in total: the second install used the file already on disk.
        assertEquals(1, server.requests("/game.apk").size());
    }

    @Test
    public void cancelOnConfirmStartsNothingAndConfirmOffStartsAtOnce() throws Exception {
        start(true, APK);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Index 1 is cancel.
        confirmButtons().get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Only the 0 that start reports itself remains.
        assertEquals(Arrays.asList(0), states);
        assertTrue(server.requests("/game.apk").isEmpty());

        states.clear();
        // With confirm off, start begins downloading at once.
        start(false, APK);
        waitFor(() -> states.contains(3));
        assertEquals(Arrays.asList(0, 1, 2, 3), states);
        assertInstalled();
    }

    @Test
    public void cancelDuringDownloadKeepsPartAndNextStartResumesWithRange() throws Exception {
        server.setRate(32 * 1024);
        start(false, APK);
        ProgressDialog progress = waitForProgress();
        // On the progress dialog the positive button stops the download.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's record of the first request has a sent entry, so the part file
        // is settled before it is measured.
        waitFor(() -> server.requests("/game.apk").get(0).containsKey("sent"));
        assertFalse(progress.isShowing());
        long part = file().length();
        // A partial file stays on disk: more than zero bytes and fewer than the whole APK.
        assertTrue(part > 0 && part < apk.length);
        assertFalse(states.contains(2));
        // A cancelled download neither reports state 2 nor starts an installer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        server.setRate(0);
        states.clear();
        start(false, APK);
        waitFor(() -> states.contains(3));
        // The resumed request asks for the rest of the file with an open-ended range from the kept
        // length; a 20000-byte part gives bytes=20000-.
        assertEquals("bytes=" + part + "-", server.requests("/game.apk").get(1).get("range"));
        assertInstalled();
    }

    @Test
    public void aPartFileIsRewrittenWhenTheServerIgnoresTheRange() throws Exception {
        // A plain server that ignores Range and always returns 200 with the whole APK.
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        whole.start();
        try {
            file().getParentFile().mkdirs();
            // A 5000-byte part is planted first; appending the full body to it would leave 5000
            // extra bytes, which the byte comparison in assertInstalled would catch.
            Files.write(file().toPath(), Arrays.copyOf(apk, 5000));
            start(false, "http://127.0.0.1:" + whole.getAddress().getPort() + "/game.apk");
            waitFor(() -> states.contains(3));
            assertInstalled();
        } finally {
            whole.stop(0);
        }
    }

    @Test
    public void runInBackgroundHidesProgressAndStillInstalls() throws Exception {
        server.setRate(32 * 1024);
        start(false, APK);
        ProgressDialog progress = waitForProgress();
        // The negative button runs the download in the background.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts how often the dialog has been shown so far; the same count after the download
        // proves it was never shown again.
        int shown = Collections.frequency(ShadowDialog.getShownDialogs(), progress);
        waitFor(() -> states.contains(3));
        assertFalse(progress.isShowing());
        assertEquals(shown, Collections.frequency(ShadowDialog.getShownDialogs(), progress));
        assertInstalled();
    }

    @Test
    public void notAnApkTooSmallOrUnreachableFailsWithToast() throws Exception {
        Beldelin.setLocation("cn");
        server.putFile("/page.apk", apk, "text/html");
        server.putFile("/tiny.apk", new byte[1000], "application/octet-stream");
        // Three failures: a body served as text/html, a 1000-byte body, and a port where nothing
        // is served.
        for (String url : new String[]{"http://api.platform.example/page.apk",
                "http://api.platform.example/tiny.apk", "http://api.platform.example:9/game.apk"}) {
            states.clear();
            ShadowToast.reset();
            start(false, url);
            waitFor(() -> states.contains(-101));
            // The URL is the assertion message, so a failure names the case.
            assertEquals(url, Arrays.asList(0, 1, -101), states);
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        }
        // None of the three failures started an installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
