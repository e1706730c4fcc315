/*
 * Item click handler for the phone-code list dialog: the clicked row's string goes to the
 * selection listener, then the dialog closes.
 */
package com.beldelin.platform.widget;

import android.view.View;
import android.widget.AdapterView;

import center.helps.sdk.android.widget.ConfirmDialog;

/**
 * 区号列表的点击：把选中的区号交给监听器并关闭对话框
 */
final class PhoneCodeItemClickListener implements AdapterView.OnItemClickListener {

    final BeldelinViewUtils.LocationSelectListener listener;
    final String[] phonecodes;
    final ConfirmDialog dialog;

    PhoneCodeItemClickListener(BeldelinViewUtils owner, BeldelinViewUtils.LocationSelectListener listener,
                               String[] phonecodes, ConfirmDialog dialog) {
        this.listener = listener;
        this.phonecodes = phonecodes;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is used directly as an index, so phonecodes must match the adapter's rows in
        // order and length; the third row sends phonecodes[2].
        listener.onSelect(phonecodes[position]);
        dialog.dismiss();
    }
}
