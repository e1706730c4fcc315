/*
 * Robolectric tests of CrashHandler. Each test installs it afresh over a default handler that
 * records every throwable it is passed, with external storage mounted so the report goes to
 * crash.txt in the app's external files folder. The tests check the java crash report's title,
 * time line, custom info and cause chain, and that the throwable is handed on once. They also
 * check that a native signal report replaces the file and that the game activity's CrashTest leads
 * to a recorded java crash.
 */
package com.beldelin.tools.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.beldelin.nogi.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Static and guarded by synchronized because the handler runs on the crashing thread, not the
     * test thread.
     */
    static final List<Throwable> handedOn = new ArrayList<Throwable>();
    File report;

    /* A fresh install, chained to a handler that keeps what it is handed. */
    @Before
    public void install() {
        // Storage is marked mounted so the app's external files folder is available for the
        // report.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        report = new File(app.getExternalFilesDir(null), "crash.txt");
        handedOn.clear();
        // Set before CrashHandler.init, which the tests expect to hand each crash on to this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                synchronized (handedOn) {
                    handedOn.add(e);
                }
            }
        });
        // Cleared so init installs again instead of treating the call as a repeat, which would
        // only note the time.
        CrashHandler.s_has_init = false;
        CrashHandler.init(app);
    }

    String read() throws Exception {
        return new String(Files.readAllBytes(report.toPath()), "UTF-8");
    }

    @Test
    public void uncaughtAndNativeCrashesAreWritten() throws Exception {
        CrashHandler.AddCustomInfo("role", "r1");
        Thread thread = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException("boom", new RuntimeException("why"));
            }
        };
        thread.start();
        // Joining waits until the handler has run on the dead thread, so the file is complete
        // before it is read.
        thread.join();
        String text = read();
        // The report must start "title:java crash" and then "time:YYYY-MM-DD hh:mm:ss"; (?s) lets
        // the final .* span the remaining lines.
        assertTrue(text, text.matches("(?s)title:java crash\ntime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
        assertTrue(text.contains("role=r1\n") && text.contains("time_init="));
        assertTrue(text.contains("IllegalStateException: boom") && text.contains("Caused by: java.lang.RuntimeException: why"));
        assertEquals(1, handedOn.size());

        // A second init only notes the time; the native handler's report replaces the file.
        CrashHandler.init(RuntimeEnvironment.getApplication());
        CrashHandler.onNativeExcetion(11);
        text = read();
        assertTrue(text.startsWith("title:native crash\n"));
        assertTrue(text.contains("time_init_recall=") && text.endsWith("signal 11\n"));
        // The native path hands nothing on, so the count stays at the one java crash.
        assertEquals(1, handedOn.size());
    }

    @Test
    public void crashTestTaskCrashIsRecorded() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.CrashTest();
        // The crash happens on another thread, so this polls up to 100 times at 100 ms, about 10
        // seconds, until the handler has recorded it.
        for (int i = 0; i < 100 && handedOn.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, handedOn.size());
        String text = read();
        assertTrue(text.startsWith("title:java crash\n") && text.contains("AACEncoder crash_test"));
    }
}
