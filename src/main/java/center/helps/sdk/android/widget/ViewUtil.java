/*
 * Static helpers that build styled views, backgrounds and text drawables in code, converting dp
 * sizes to pixels with the system display density. ConfirmDialog uses getTextView, getTextButton,
 * setBackground and dip2px to build its panel, text and buttons.
 */
package center.helps.sdk.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewUtil {
	/**
	 * Read once from the system resources at class load, so no Context is needed.
	 */
	private static final float density = Resources.getSystem().getDisplayMetrics().density;

	public static int dip2px(int dip) {
		// Adding 0.5 rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5,
		// truncated to 41.
		return (int) (dip * density + 0.5f);
	}

	public static SpannableStringBuilder getColorText(String text, int color) {
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// The color span covers the whole text.
		style.setSpan(fcs, 0, text.length(), 0);
		return style;
	}

	public static GradientDrawable getGradientDrawable(int radius, int strokeWidth, int strokeColor, int bgColor) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(bgColor);
		// A radius or stroke width of zero or less leaves that feature off.
		if (radius > 0) background.setCornerRadius(radius);
		if (strokeWidth > 0) background.setStroke(strokeWidth, strokeColor);
		return background;
	}

	public static TextView getTextButton(Context context, CharSequence text,
	                                     String bgColor, int textSize, int width, int height) {
		// bgColor colors the button background; the text is always white.
		TextView button = getTextView(context, text, "#ffffff", textSize);
		button.setGravity(Gravity.CENTER);
		// Only positive sizes are dp values to convert; WRAP_CONTENT and MATCH_PARENT are negative
		// and pass through unchanged.
		if (width > 0) width = dip2px(width);
		if (height > 0) height = dip2px(height);
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setBackground(button, dip2px(2), 0, 0, Color.parseColor(bgColor));
		return button;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getTextDrawable(String text, int dp) {
		TextPaint paint = new TextPaint();
		if (dp > 0) paint.setTextSize(dp);  //设置字体大小
		// Density is applied twice: a size of 10 at density 2 becomes 40 pixels.
		int size = (int) (paint.getTextSize() * density * density);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.RIGHT);  //设置对齐方向
		paint.setColor(Color.GRAY);  //设置字体颜色
		// The bitmap gives each character a square cell of that size; an empty string still gets
		// one pixel of width, as a bitmap can't be empty.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size * text.length()), size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// With right alignment, x at the bitmap's right edge ends the text there.
		canvas.drawText(text, size * text.length(), size + fm.top - fm.ascent, paint);
		canvas.save();
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Bounds match the bitmap size so the drawable can be drawn without further sizing.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight()); //设置可视区域
		return drawable;
	}

	public static TextView getTextView(Context context, CharSequence text, String textColor, int textSize) {
		TextView textview = new TextView(context);
		textview.setText(text);
		textview.setTextColor(Color.parseColor(textColor));
		// Pixel units after dp conversion keep the size independent of the user's font scale.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(textSize));
		return textview;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, int radius, int strokeWidth, int strokeColor, int bgColor) {
		Drawable d = getGradientDrawable(radius, strokeWidth, strokeColor, bgColor);
		v.setBackgroundDrawable(d);
	}

}
