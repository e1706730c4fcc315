/*
 * Applies the dialog's queued changes on the main looper: code -100 builds the layout, codes 0 to
 * 2 fill or hide one of the three areas, and the button constants call an OnClickListener carried
 * in the message. It holds the owning dialog strongly for its areas and a weak reference that is
 * passed to listeners.
 */
package center.helps.sdk.android.widget;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import center.helps.sdk.android.common.CommonUtil;

import java.lang.ref.WeakReference;

/**
 * ConfirmDialog’s handler
 */
final class ConfirmHandler extends Handler {

	final ConfirmDialog owner;

	WeakReference<DialogInterface> dialogRef;

	ConfirmHandler(ConfirmDialog owner, Looper looper) {
		super(looper);
		this.owner = owner;
		dialogRef = new WeakReference<DialogInterface>(owner.dialog);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

			case -100:
				ConfirmDialog.initLayout(owner);
				break;

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				CommonUtil.logd("ConfirmDialog", "handleMessage:" + msg);
				// A message without a listener is only logged.
				if (msg.obj != null) {
					((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
				}
				break;

			case 0:
			case 1:
			case 2:
				// The area is null if this message is handled before the -100 layout build has
				// run.
				LinearLayout area = owner.layout[msg.what];
				if (area != null && msg.obj != null) {
					View v = (View) msg.obj;
					area.removeAllViews();
					area.addView(v);
					area.setVisibility(View.VISIBLE);
				} else {
					// Posting a null view therefore hides the area, for example
					// setBottomView(null) hides the button row.
					if (area != null) area.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}
}
