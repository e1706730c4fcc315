/*
 * Click handler for the clear icon: it empties its EditText, and an InputChangeWatcher on the same
 * field then hides the icon.
 */
package com.beldelin.platform.widget;

import android.view.View;
import android.widget.EditText;

/**
 * 点击清除图标：清空输入框
 */
final class ClearInputClickListener implements View.OnClickListener {

    final EditText editText;

    ClearInputClickListener(BeldelinViewUtils owner, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
