/*
 * TextWatcher that ties a clear-icon container's visibility to whether the field holds text; only
 * afterTextChanged acts.
 */
package com.beldelin.platform.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 输入框有字时显示清除图标，清空后隐藏
 */
final class InputChangeWatcher implements TextWatcher {

    final LinearLayout clearLayout;

    InputChangeWatcher(BeldelinViewUtils owner, LinearLayout clearLayout) {
        this.clearLayout = clearLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space; the check runs
        // after every edit, including the empty setText from the clear button.
        clearLayout.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
