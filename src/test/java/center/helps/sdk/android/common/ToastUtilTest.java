package center.helps.sdk.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsText() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        onWorker(() -> ToastUtil.showMessage(activity, "saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsAndHidesFromAnyThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        onWorker(() -> ToastUtil.showProgressDialog(activity, "", "loading"));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second one replaces the first: there is only one shared dialog.
        ToastUtil.showProgressDialog(activity, "");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        onWorker(ToastUtil::hideProgressDialog);
        assertFalse(second.isShowing());
    }
}
