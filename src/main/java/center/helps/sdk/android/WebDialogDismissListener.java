/*
 * Finishes the Activity held by the WebDialogControl whenever the dialog it listens to is
 * dismissed, however the dismissal happens.
 */
package center.helps.sdk.android;

import android.content.DialogInterface;

/**
 * 网页对话框关闭后结束承载它的ContainerActivity
 */
final class WebDialogDismissListener implements DialogInterface.OnDismissListener {

    final WebDialogControl control;

    WebDialogDismissListener(WebDialogControl control) {
        this.control = control;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        control.getActivity().finish();
    }
}
