package com.beldelin.nogi;

import static com.beldelin.platform.android.BeldelinShareTest.assertTextDrawn;
import static com.beldelin.platform.android.BeldelinShareTest.await;
import static com.beldelin.platform.android.BeldelinShareTest.redPng;
import static com.beldelin.platform.android.BeldelinShareTest.saved;
import static com.beldelin.platform.android.BeldelinShareTest.share;
import static com.beldelin.platform.android.BeldelinShareTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.beldelin.platform.android.BeldelinShare;
import com.beldelin.platform.android.BeldelinShareTest.Results;

import java.io.File;

import th.in.siamgame.ggplay.lqseacbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeldelinShare2Test {

    /** A game activity on a device where one app takes ACTION_SEND image/*. */
    static Activity gameWithShareTarget() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName target = new ComponentName("com.example.photos", "com.example.photos.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity intents only match filters that carry CATEGORY_DEFAULT, so without it
        // the share would find no target.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity has to be known to the shadow package manager before a filter can be
        // attached to it, hence this order.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(target, filter);
        return game;
    }

    @Test
    public void shareLocalImgDrawsCodeAndShares() throws Exception {
        Activity game = gameWithShareTarget();
        String path = write(game, "shot.png", redPng()).getPath();
        Results results = new Results();
        // The numbers 150, 60 and 40 passed here are the ones assertTextDrawn later checks on the
        // image.
        BeldelinShare2.getInstance().shareLocalImg(game, "Nogi", "AB12", path, 40, 150, 60, Color.BLACK, results);
        // The chooser is found through the package name plus ".share"; its wrapped EXTRA_INTENT
        // must name the only package that takes the image.
        Intent chooser = share(game, game.getPackageName() + ".share");
        assertEquals("com.example.photos", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertTextDrawn(game, 150, 60, 40);
        // A single callback, code -1 with "share complete", reports the finished share.
        assertEquals("[-1 share complete]", results.got.toString());
    }

    @Test
    public void shareLocalImgWithoutTargetOrImage() throws Exception {
        // No app takes the image: the notice dialog, and nothing else.
        Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
        Results none = new Results();
        // With no receiving app the call shows the share notice dialog instead and never calls
        // back, as the later check on none confirms.
        BeldelinShare2.getInstance().shareLocalImg(bare, "Nogi", "AB12", write(bare, "shot.png", redPng()).getPath(), 40, 150, 60, Color.BLACK, none);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(bare.getString(R.string.nogi_share_msg), shadowOf(dialog).getMessage().toString());

        // A missing file, or one that isn't an image, gets -1.
        Activity game = gameWithShareTarget();
        Results missing = new Results();
        // A path that does not exist and a file holding plain text are both expected to fail
        // before any sharing starts.
        BeldelinShare2.getInstance().shareLocalImg(game, "Nogi", "AB12", new File(game.getFilesDir(), "none.png").getPath(), 40, 150, 60, Color.BLACK, missing);
        Results bad = new Results();
        String notImage = write(game, "bad.png", "not an image".getBytes()).getPath();
        BeldelinShare2.getInstance().shareLocalImg(game, "Nogi", "AB12", notImage, 40, 150, 60, Color.BLACK, bad);
        // The failures may be reported later, so the test polls until both result lists hold an
        // entry.
        await(() -> !bad.got.isEmpty() && !missing.got.isEmpty());
        assertEquals("[-1 share pic error]", bad.got.toString());
        assertEquals("[-1 share pic error]", missing.got.toString());
        assertTrue(none.got.isEmpty());
        // Neither failure starts an activity on the game.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void saveImgInGameDirReturnsThePngWritten() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = BitmapFactory.decodeByteArray(redPng(), 0, redPng().length);
        // Both classes are expected to write "<name>.png" under the external "Images" directory
        // and return that path.
        String one = BeldelinShare.getInstance().saveImgInGameDir(game, bitmap, "one");
        String two = BeldelinShare2.getInstance().saveImgInGameDir(game, bitmap, "two");
        // Lets any work posted to the main looper finish before the files are read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(game.getExternalFilesDir("Images"), "one.png").getPath(), one);
        assertEquals(new File(game.getExternalFilesDir("Images"), "two.png").getPath(), two);
        // The pixel at (5, 5) must still be red after the PNG round trip.
        assertEquals(Color.RED, saved(game, "one.png").getPixel(5, 5));
        assertEquals(Color.RED, saved(game, "two.png").getPixel(5, 5));
    }
}
