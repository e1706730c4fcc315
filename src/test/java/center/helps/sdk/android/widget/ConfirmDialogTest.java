/*
 * Checks that ConfirmDialog lays out its title, message and button bar, orders and sizes its
 * buttons, and closes on a click. Each test builds the dialog on a Robolectric activity, sets its
 * parts, shows it and idles the main looper. Views are then read through the dialog's layout
 * array, where index 0 holds the title, 1 the message and 2 the button bar.
 */
package center.helps.sdk.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Each listener call is logged as "<same dialog>:<which>", so a negative click on this dialog
     * reads "true:" followed by the value of BUTTON_NEGATIVE.
     */
    final List<String> clicks = new ArrayList<>();
    ConfirmDialog dialog;
    final DialogInterface.OnClickListener listener = (d, which) -> clicks.add((d == dialog) + ":" + which);

    /**
     * Runs the work posted to the paused main looper, such as showing and dismissing, before the
     * assertions read the views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * The button bar is the first child of the third layout container.
     */
    LinearLayout bar() {
        return (LinearLayout) dialog.layout[2].getChildAt(0);
    }

    @Test
    public void titleMessageAndButtonsInFixedOrder() {
        dialog = new ConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setTitle("Title");
        dialog.setMessage("Body");
        dialog.setNegativeButton("No", listener);
        dialog.setNeutralButton("Later", listener);
        dialog.setPositiveButton("Yes", listener);
        dialog.show();
        idle();
        assertEquals("Title", text(dialog.layout[0].getChildAt(0)));
        assertEquals("Body", text(dialog.layout[1].getChildAt(0)));
        // The buttons were set negative, neutral, positive, yet the bar holds positive first, so
        // the order follows the button kind and not the call order.
        assertEquals("Yes", text(bar().getChildAt(0)));
        assertEquals("Later", text(bar().getChildAt(1)));
        assertEquals("No", text(bar().getChildAt(2)));
        // Three buttons share 280dp less 10dp each; only the later ones get the 10dp gap.
        assertEquals(ViewUtil.dip2px(83), ((TextView) bar().getChildAt(1)).getMaxWidth());
        // The first button has no left margin and the third has 10dp, so the gap falls only
        // between buttons.
        assertEquals(0, ((LinearLayout.LayoutParams) bar().getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(ViewUtil.dip2px(10), ((LinearLayout.LayoutParams) bar().getChildAt(2).getLayoutParams()).leftMargin);

        // Clicking the third button, "No", calls the listener with the dialog itself and
        // BUTTON_NEGATIVE, then dismisses it.
        bar().getChildAt(2).performClick();
        idle();
        assertEquals("[true:" + DialogInterface.BUTTON_NEGATIVE + "]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyTextRemovesButtonAndNullListenerStillCloses() {
        dialog = new ConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setPositiveButton("Yes", listener);
        dialog.setNegativeButton("No", null);
        // A second setPositiveButton with empty text drops the "Yes" button set earlier, leaving
        // only "No" in the bar.
        dialog.setPositiveButton("", listener);
        dialog.show();
        idle();
        assertEquals(1, bar().getChildCount());
        assertEquals("No", text(bar().getChildAt(0)));
        // No title was set, so the title container is hidden.
        assertEquals(View.GONE, dialog.layout[0].getVisibility());
        assertTrue(dialog.isShowing());
        // The null listener is skipped, so clicks stays empty, but the click still dismisses the
        // dialog.
        bar().getChildAt(0).performClick();
        idle();
        assertTrue(clicks.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
