/*
 * Robolectric tests of the rows that BeldelinViewUtils builds for sign-in screens. Each row is a
 * LinearLayout whose parts are looked up by the class's tag constants and driven by setting text,
 * clicking and advancing the main looper's clock. The tests cover the clear icon following the
 * text, the phone-code picker that Beldelin's location turns on or off, a countdown text, and a
 * read-agreement row whose checkbox reports through a callback. The location is static state, so
 * it is reset after each test.
 */
package com.beldelin.platform.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinPhoneCodes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeldelinViewUtilsTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by the tests; the countdown test also reads this instance's countFinished field.
     */
    final BeldelinViewUtils utils = new BeldelinViewUtils(activity);

    @After
    public void resetLocation() {
        // Location is static in Beldelin, so without this reset a "th" or "cn" set by one test
        // would carry into the next.
        Beldelin.setLocation("");
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null if there is none; it is used where no tag marks the view, such as a
     * dialog's ListView or the read row's CheckBox.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof check sits in the loop condition, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void createMethodsBuildTaggedRows() {
        LinearLayout input = utils.createInputLayout("Name", "your name");
        // The clear icon starts hidden while the input is empty.
        assertEquals(View.GONE, input.findViewWithTag(BeldelinViewUtils.CHA_TAG).getVisibility());
        // In the two-argument form the title is plain text with no click action.
        assertFalse(input.findViewWithTag(BeldelinViewUtils.TEXTVIEW_TAG).hasOnClickListeners());

        LinearLayout code = utils.createCodeLayout();
        assertEquals(BeldelinLang.getInstance().userCode(), ((EditText) code.findViewWithTag(BeldelinViewUtils.EDITTEXT_TAG)).getHint().toString());
        assertTrue(code.findViewWithTag(BeldelinViewUtils.IMAGEVIEW_TAG) instanceof ImageView);

        LinearLayout mobile = utils.createMobileCodeLayout("+66", "SMS code", "Send");
        EditText digits = (EditText) mobile.findViewWithTag(BeldelinViewUtils.EDITTEXT_TAG);
        digits.setText("1234567890");
        // Ten digits are typed but only the first eight are kept, so the code field is capped at
        // eight characters.
        assertEquals("12345678", digits.getText().toString());
    }

    @Test
    public void phoneCodePickerFollowsLocation() {
        Beldelin.setLocation("th");
        LinearLayout input = utils.createInputLayout("Phone", "number", true);
        TextView picker = input.findViewWithTag(BeldelinViewUtils.TEXTVIEW_TAG);
        picker.performClick();
        // Idling the main looper runs anything the click posted before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        String[] codes = BeldelinPhoneCodes.getInstance().getPhonecodes("th");
        assertEquals(codes.length, list.getCount());
        // The list must hold exactly the "th" codes from BeldelinPhoneCodes in the same order;
        // index 3 is sampled.
        assertEquals(codes[3], list.getItemAtPosition(3));
        list.performItemClick(null, 3, 3);
        assertEquals(codes[3], picker.getText().toString());
        // Choosing an item both writes that code into the picker and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // "cn" keeps the title and has no picker.
        Beldelin.setLocation("cn");
        TextView title = utils.createInputLayout("Phone", "number", true).findViewWithTag(BeldelinViewUtils.TEXTVIEW_TAG);
        assertEquals("Phone", title.getText().toString());
        assertFalse(title.hasOnClickListeners());
    }

    @Test
    public void clearIconFollowsInput() {
        LinearLayout input = utils.createInputLayout("Name", "your name");
        EditText edit = input.findViewWithTag(BeldelinViewUtils.EDITTEXT_TAG);
        View clear = input.findViewWithTag(BeldelinViewUtils.CHA_TAG);
        edit.setText("abc");
        // Typing makes the clear icon visible; clicking it empties the field and hides the icon
        // again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void countdownReachesZeroOnce() {
        int[] finished = {0};
        // Counts down from 3; the array lets the lambda count how many times the finish callback
        // runs.
        TextView view = utils.crateCountDownTV(3, () -> finished[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle with no time passed, the starting value is already shown.
        assertEquals("3", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the text reads "1", so it steps down by one each second: 3, 2, 1.
        assertEquals("1", view.getText().toString());
        assertFalse(utils.countFinished);
        // Idling well past zero shows that the text stops at "0", the finish callback runs exactly
        // once, and only then does countFinished become true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", view.getText().toString());
        assertEquals(1, finished[0]);
        assertTrue(utils.countFinished);
    }

    @Test
    public void readRowReportsCheckedAndFinished() {
        List<Boolean> states = new ArrayList<>();
        LinearLayout read = utils.createReadLayout(states::add);
        CheckBox box = find(read, CheckBox.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        box.setChecked(false);
        box.setChecked(true);
        // The list is compared whole, so any extra or missing report from the countdown's end or
        // from a tick change fails the test.
        assertArrayEquals(new Boolean[]{false, true, false, true}, states.toArray());

        // Unticked when the countdown ends: not finished.
        states.clear();
        // A new BeldelinViewUtils, so this row starts with its own countdown state rather than the
        // first row's.
        find(new BeldelinViewUtils(activity).createReadLayout(states::add), CheckBox.class).setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // With the box unticked when the countdown ends, every report is false.
        assertArrayEquals(new Boolean[]{false, false, false}, states.toArray());
    }
}
