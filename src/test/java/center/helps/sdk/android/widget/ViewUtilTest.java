package center.helps.sdk.android.widget;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void sizesInDpAndRoundedBackgrounds() {
        assertEquals((int) (7 * Resources.getSystem().getDisplayMetrics().density + 0.5f), ViewUtil.dip2px(7));
        TextView button = ViewUtil.getTextButton(RuntimeEnvironment.getApplication(), "OK", "#5d86b1", 18, -2, 42);
        // Layout constants pass through; sizes in dp are converted.
        assertEquals(-2, button.getLayoutParams().width);
        assertEquals(ViewUtil.dip2px(42), button.getLayoutParams().height);
        assertEquals(ViewUtil.dip2px(18), button.getTextSize(), 0f);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        GradientDrawable background = (GradientDrawable) button.getBackground();
        assertEquals(ViewUtil.dip2px(2), background.getCornerRadius(), 0f);
        assertEquals(Color.parseColor("#5d86b1"), background.getColor().getDefaultColor());

        SpannableStringBuilder text = ViewUtil.getColorText("abc", Color.RED);
        ForegroundColorSpan span = text.getSpans(0, 3, ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, span.getForegroundColor());
        assertEquals(3, text.getSpanEnd(span) - text.getSpanStart(span));
    }
}
