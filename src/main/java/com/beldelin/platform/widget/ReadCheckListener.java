/*
 * Checkbox half of a two-condition gate; ReadCountFinishListener extends it to cover the countdown
 * half.
 */
package com.beldelin.platform.widget;

import android.widget.CompoundButton;

/**
 * 阅读框勾选变化：未勾选时owner.locked为true；勾选且倒计时已结束才算完成
 */
class ReadCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BeldelinViewUtils owner;
    final BeldelinViewUtils.StateChangeLintener listener;

    ReadCheckListener(BeldelinViewUtils owner, BeldelinViewUtils.StateChangeLintener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.locked = !isChecked;
        // Checking the box before the countdown ends reports false; the true report then comes
        // from ReadCountFinishListener when the count reaches zero.
        listener.onStateChanged(isChecked && owner.countFinished);
    }
}
