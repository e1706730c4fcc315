/*
 * Builds a confirmation dialog from plain views: a dimmed full-screen box holding a 300dp white
 * panel with three stacked areas for title, content and buttons, each hidden until filled. Each
 * public setter only posts a message to a ConfirmHandler on the main looper, which does the actual
 * view work. The constructor posts the layout build first, so later fill messages queue behind it
 * and find the areas already created. Buttons are kept in a sparse array keyed by their
 * DialogInterface constant, and every button change rebuilds the whole bottom row from that array.
 */
package center.helps.sdk.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 确认框
 */
public class ConfirmDialog extends BaseDialog implements DialogInterface {
	protected Context mContext;
	/**
	 * Self-reference that ConfirmHandler wraps in a weak reference; it must be declared before the
	 * handler field, since field initializers run in order and the handler reads it on
	 * construction.
	 */
	protected ConfirmDialog dialog = this;
	/**
	 * Index 0 is the title area, 1 the content area and 2 the bottom row, matching the message
	 * codes 0, 1 and 2 the handler uses to pick an area.
	 */
	protected LinearLayout[] layout = new LinearLayout[3];
	/**
	 * Keyed by BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE, so each kind holds at most one
	 * button and setting it again replaces the old one.
	 */
	protected SparseArray<TextView> array = new SparseArray<TextView>();

	Handler handler = new ConfirmHandler(this, Looper.getMainLooper());

	/**
	 * 提示框
	 *
	 * @param context 视图上下文
	 */
	public ConfirmDialog(Context context) {
		// The translucent full-screen theme lets the dimmed box below cover the whole screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		// Queues the layout build; the areas are created when the main looper handles this, not
		// during the constructor.
		handler.sendEmptyMessage(-100);
	}

	/**
	 * 构建外框以及标题、内容、底部三个区域
	 */
	static void initLayout(ConfirmDialog dialog) {
		RelativeLayout box = new RelativeLayout(dialog.mContext);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(Color.BLACK);
		// An alpha of 40 out of 255 leaves the black backdrop mostly transparent, so it only dims
		// what lies behind.
		box.getBackground().setAlpha(40);
		// The two-argument overload is not overridden here, so this sets the box directly instead
		// of queuing it like the one-argument setContentView.
		dialog.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(dialog.mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new ViewGroup.LayoutParams(ViewUtil.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
		panel.setPadding(ViewUtil.dip2px(15), ViewUtil.dip2px(12), ViewUtil.dip2px(15), 0);
		ViewUtil.setBackground(panel, ViewUtil.dip2px(3), 0, 0, Color.WHITE);
		box.addView(panel);

		ViewGroup.LayoutParams areaParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < dialog.layout.length; i++) {
			dialog.layout[i] = new LinearLayout(dialog.mContext);
			dialog.layout[i].setLayoutParams(areaParams);
			dialog.layout[i].setGravity(Gravity.CENTER);
			dialog.layout[i].setPadding(0, 0, 0, ViewUtil.dip2px(12));
			// Areas stay hidden until the handler receives a non-null view for them.
			dialog.layout[i].setVisibility(View.GONE);
			panel.addView(dialog.layout[i]);
		}
	}

	/**
	 * 底部空间（按钮区域）
	 */
	public void setBottomView(View view) {
		Message message = new Message();
		message.what = 2;
		message.obj = view;
		handler.sendMessage(message);
	}

	protected void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
		// Null or empty text removes that button kind, and the row is still rebuilt without it.
		if (TextUtils.isEmpty(text)) {
			array.remove(which);
		} else {
			TextView button = ViewUtil.getTextButton(mContext, text, "#5d86b1", 18, ViewGroup.LayoutParams.WRAP_CONTENT, 42);
			button.setOnClickListener(new ButtonClickListener(this, which, listener));
			array.put(which, button);
		}

		LinearLayout bottom = new LinearLayout(mContext);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		int j = 0;
		int size = array.size();
		// Splits 280dp among the buttons after 10dp per button: two buttons give (280 - 20) / 2 =
		// 130dp each, three give 250 / 3 = 83dp by integer division.
		int width = ViewUtil.dip2px(size > 0 ? (280 - (size * 10)) / size : 90);
		// Fixed left-to-right order regardless of the order the setters were called in.
		int[] buttonOrder = new int[]{DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE};
		for (int i : buttonOrder) {
			if (array.get(i) != null) {
				j++;
				array.get(i).setWidth(width);
				// Only buttons after the first get the 10dp gap, matching the 10dp per button
				// subtracted in the width; a kept button that is now first loses its old gap.
				((LinearLayout.LayoutParams) array.get(i).getLayoutParams()).leftMargin = j > 1 ? ViewUtil.dip2px(10) : 0;
				// A button kept from an earlier call still sits in the old row, and a view with a
				// parent can't be added elsewhere, so the old row is emptied first.
				if (array.get(i).getParent() != null) {
					((LinearLayout) array.get(i).getParent()).removeAllViews();
				}
				bottom.addView(array.get(i));
			}
		}
		// The new row replaces whatever the bottom area showed before.
		setBottomView(bottom);
	}

	@Override
	public void setContentView(View view) {
		Message message = new Message();
		message.what = 1;
		message.obj = view;
		handler.sendMessage(message);
	}

	public void setMessage(CharSequence message) {
		TextView mainText = ViewUtil.getTextView(mContext, message, "#537fa8", 18);
		setContentView(mainText);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	/**
	 * 设置标题文字
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Title text is drawn at 24dp, larger than the 18dp used for the message.
		TextView mainTitle = ViewUtil.getTextView(mContext, title, "#567ea8", 24);
		setTitleView(mainTitle);
	}

	/**
	 * 设置标题视图
	 */
	public void setTitleView(View view) {
		Message message = new Message();
		message.what = 0;
		message.obj = view;
		handler.sendMessage(message);
	}
}
