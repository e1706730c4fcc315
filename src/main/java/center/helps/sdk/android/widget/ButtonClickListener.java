/*
 * Turns a button click into a Message on the dialog's handler, with the button id as what and the
 * listener as obj, then dismisses the dialog. The listener is left to the handler, so it runs
 * later, when the message is processed, not within the click.
 */
package center.helps.sdk.android.widget;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

/**
 * 按钮点击：交给ConfirmHandler回调监听器，然后关闭对话框
 */
final class ButtonClickListener implements View.OnClickListener {

    final ConfirmDialog dialog;
    final int which;
    final DialogInterface.OnClickListener listener;

    ButtonClickListener(ConfirmDialog dialog, int which, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.which = which;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Message message = Message.obtain(dialog.handler, which, listener);
        message.sendToTarget();
        dialog.dismiss();
    }
}
