package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import center.helps.sdk.android.ContainerActivity;
import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.common.CommonUtil;

import com.beldelin.nogi.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeldelinShareTest {

    /* MainActivity sets its crash handler JVM-wide, from this graphics mode's own sandbox: put the earlier one back. */
    final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Keeps what a share's listener is told, as "code message". */
    public static final class Results implements DialogListener {
        public final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onComplete(int retCode, String retMsg) {
            got.add(retCode + " " + retMsg);
        }
    }

    /** Idles the main looper until done holds (10 s at most), then checks it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms is about 10 s; the idle after the loop runs posted work before the
        // final check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A 300x300 red png. */
    public static byte[] redPng() {
        // 300x300 so (295, 295) stays red, clear of text drawn around the given centre.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static File write(Activity game, String name, byte[] data) throws IOException {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Follows a share the game started through to its end: the container activity, its chooser for
     * ACTION_SEND image/* with the saved img.png under authority, started for result 115, and the
     * result, which finishes the container. Returns the chooser intent.
     */
    public static Intent share(Activity game, String authority) throws InterruptedException {
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Starts the container from the intent the game sent, as the system would.
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(container).getNextStartedActivityForResult();
        shadowOf(game).getNextStartedActivity(); // the chooser, in the app-wide list too
        assertEquals(115, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Started for a result, so in the same task.
        assertEquals(0, chooser.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + authority + "/external_files/Images/img.png", uri.toString());
        // A RESULT_OK result is what finishes the container and tells the listener.
        shadowOf(container).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isFinishing());
        return chooser.intent;
    }

    /** Reads the bytes itself: in NATIVE graphics decodeFile fails on JDK 17. */
    public static Bitmap saved(Activity game, String name) throws IOException {
        byte[] png = Files.readAllBytes(new File(game.getExternalFilesDir("Images"), name).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * Checks the shared img.png: the source's red far from the text, and black text pixels in the
     * box of the given text size around the text's centre (x, y).
     */
    public static void assertTextDrawn(Activity game, int x, int y, int size) throws IOException {
        Bitmap shared = saved(game, "img.png");
        // A corner pixel far from the text shows the copy kept the source image.
        assertEquals(Color.RED, shared.getPixel(295, 295));
        int text = 0;
        // Box 2*size wide and size tall around (x, y), clamped at 0. E.g. size 60 at (100, 200): x
        // 40..159, y 170..229.
        for (int i = Math.max(0, x - size); i < x + size; i++) {
            for (int j = Math.max(0, y - size / 2); j < y + size / 2; j++) {
                if (shared.getPixel(i, j) == Color.BLACK) text++;
            }
        }
        assertTrue(text > 0);
    }

    @Test
    public void shareLocalImgAsMainActivityCallsIt() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        String img = write(game, "shot.png", redPng()).getPath();
        String text = "Nogi";
        // The game passes only a path and text; the asserts expect text of size 60 at (100, 200),
        // as the direct call below passes.
        game.shareLocalImg(img, text);
        share(game, "com.beldelin.fileprovider");
        // The text is drawn on the shared copy.
        assertTextDrawn(game, 100, 200, 60);
        // Without a listener the share activity still closes.
        BeldelinShare.getInstance().shareLocalImg(game, null, text, img, 60, 100, 200, Color.BLACK, null);
        share(game, "com.beldelin.fileprovider");

        // A file that can't be decoded is told -1 and shares nothing.
        Results bad = new Results();
        // A file with text in it: decoding fails, so the listener gets -1 "share pic error".
        String notImage = write(game, "bad.png", "not an image".getBytes()).getPath();
        BeldelinShare.getInstance().shareLocalImg(game, null, text, notImage, 60, 100, 200, Color.BLACK, bad);
        await(() -> !bad.got.isEmpty());
        assertEquals("[-1 share pic error]", bad.got.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void shareWebImgFetchesKeepsAndShares() throws Exception {
        byte[] png = redPng();
        // Port 0 takes a free port, so this test needs no shared lock.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            Results results = new Results();
            BeldelinShare.getInstance().shareWebImg(game, "Nogi", "CODE", base + "/pic.png", 40, 20, 30, Color.BLACK, results);
            share(game, "com.beldelin.fileprovider");
            // The listener gets -1 "share complete" once the chooser returns.
            assertEquals("[-1 share complete]", results.got.toString());
            // The fetched image is kept as it came; the shared one has the text drawn on it.
            assertEquals(Color.RED, saved(game, CommonUtil.md5(base + "/pic.png") + ".png").getPixel(20, 30));
            assertTextDrawn(game, 20, 30, 40);

            Results failed = new Results();
            BeldelinShare.getInstance().shareWebImg(game, "Nogi", "CODE", base + "/missing.png", 40, 20, 30, Color.BLACK, failed);
            await(() -> !failed.got.isEmpty());
            assertEquals("[-1 share pic error]", failed.got.toString());
            // On failure nothing is started.
            assertNull(shadowOf(game).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
