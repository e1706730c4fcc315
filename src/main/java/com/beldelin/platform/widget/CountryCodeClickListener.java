/*
 * Acts as both the click handler and the LocationSelectListener given to
 * owner.showPhoneCodeDialog, so the code picked in that dialog comes back to onSelect and lands in
 * this same textView.
 */
package com.beldelin.platform.widget;

import android.view.View;
import android.widget.TextView;

/**
 * 点击区号：弹出区号列表，选中的区号写回textView
 */
final class CountryCodeClickListener implements View.OnClickListener, BeldelinViewUtils.LocationSelectListener {

    final BeldelinViewUtils owner;
    final TextView textView;

    CountryCodeClickListener(BeldelinViewUtils owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        owner.showPhoneCodeDialog(this);
    }

    @Override
    public void onSelect(String cc) {
        textView.setText(cc);
    }
}
