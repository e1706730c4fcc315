/*
 * Tests the activity's voice engine. It covers recognising a PCM file from the data folder, dialog
 * and streamed sessions, cancelling, enabling again after destroy, and the log writer. Every test
 * relies on the setup having enabled the engine from another thread and set the data folder first.
 * Recognition answers are only expected after the main looper has been idled, so each check of a
 * result comes after an idle.
 */
package com.beldelin.nogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.iflytek.cloud.ui.RecognizerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    MainActivity activity;
    XFVoice voice;
    File dir;

    /* The game enables the activity's engine from its own thread, then gives the data folder. */
    @Before
    public void enable() throws Exception {
        // setup() drives the activity through create, start, resume and visible, so the engine
        // field is ready to read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        voice = activity.xunfei;
        // Enabling runs on a second thread, and join waits for it to end, so the data folder below
        // is only set once enabling has finished.
        Thread game = new Thread() {
            @Override
            public void run() {
                voice.EnableXunFei(activity, true);
            }
        };
        game.start();
        game.join();
        // Clears the static writer that LogWriter.open hands back to every caller, so the next
        // open makes a new one under this test's folder.
        LogWriter.mLogWriter = null;
        dir = new File(activity.getFilesDir(), "game");
        voice.setDataDir(dir.getPath());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void pcm2TxtRecognisesAFileAndAMissingFileFails() throws Exception {
        // Setting the data folder is expected to create its voicedata subfolder, which holds the
        // files pcm2Txt reads by name.
        assertTrue(new File(dir, "voicedata").isDirectory());
        FileOutputStream out = new FileOutputStream(new File(dir, "voicedata/v1.pcm"));
        // 3200 zero bytes; the answer checked below reports only the length, as "<3200 bytes>".
        out.write(new byte[3200]);
        out.close();

        // A found file returns 0 at once, but the answer arrives asynchronously and the attempt is
        // only finished after the looper idles.
        assertEquals(0, voice.pcm2Txt("v1"));
        assertFalse(voice.isRecognizeFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voice.isRecognizeFinished());
        assertTrue(voice.isAllRecognized());
        assertEquals("<3200 bytes>", voice.getIatResultAll());

        // A missing file returns -1 and ends the attempt at once, as failed, with the earlier
        // "<3200 bytes>" answer cleared to "".
        assertEquals(-1, voice.pcm2Txt("v2"));
        assertTrue(voice.isRecognizeFinished());
        assertFalse(voice.isAllRecognized());
        assertEquals("", voice.getIatResultAll());
        // The log is expected under the data folder's logs subfolder and holds both the start line
        // and the missing-file line.
        String log = read(new File(dir, "logs/xunfeivoice.log"));
        assertTrue(log, log.contains("pcm2Txt start:v1") && log.contains("pcm2Txt not exites"));
    }

    @Test
    public void dialogEndsTheAttemptStopKeepsTheAnswerAndCancelDropsIt() throws Exception {
        // With true, IatStart shows a RecognizerDialog, and the session then ends through that
        // dialog.
        assertEquals(0, voice.IatStart(true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecognizerDialog && dialog.isShowing());
        // Closed with nothing said: the attempt ends as failed.
        dialog.cancel();
        assertTrue(voice.isRecognizeFinished());
        assertFalse(voice.isAllRecognized());

        voice.IatStart(false);
        voice.writeAudio(new byte[64], 64);
        // Stopping a streamed session keeps its answer, which again reports the byte count
        // written: 64 bytes gives "<64 bytes>".
        voice.IatStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voice.isAllRecognized());
        assertEquals("<64 bytes>", voice.getIatResultAll());

        // Cancelling a session drops its answer.
        voice.IatStart(false);
        voice.writeAudio(new byte[64], 64);
        voice.IatCancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voice.isRecognizeFinished());
        assertEquals("", voice.getIatResultAll());
    }

    /* After destroy the activity itself enables the engine again, on the main thread. */
    @Test
    public void destroyThenEnableOnTheMainThreadMakesANewEngine() {
        // Each call on the fresh engine is expected to return 0.
        voice.destroy();
        voice.EnableXunFei(activity, true);
        assertEquals(0, voice.IatStart(false));
        assertEquals(0, voice.writeAudio(new byte[64], 64));
    }

    @Test
    public void logWriterWritesToTheFirstOpenedFile() throws Exception {
        LogWriter.mLogWriter = null;
        File file = new File(dir, "w.log");
        // The first open fixes the file, and because the writer is static, writeLog2 below writes
        // to it as well.
        LogWriter writer = LogWriter.open(file.getPath(), false);
        // A second open with another path and true returns the same writer, and other.log is never
        // created.
        assertTrue(writer == LogWriter.open(new File(dir, "other.log").getPath(), true));
        writer.writeLog("one");
        LogWriter.writeLog2("two");
        // The first entry has two-digit date fields and a colon after the bracket; the second has
        // no colon. The two are separated by \n\r\n.
        assertTrue(read(file).matches("\\[\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]: one\n\r\n\\[\\d+-\\d+-\\d+ \\d+:\\d+:\\d+\\] two"));
        assertFalse(new File(dir, "other.log").exists());
    }
}
