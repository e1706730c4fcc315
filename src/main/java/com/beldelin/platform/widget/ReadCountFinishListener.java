/*
 * Reusing the parent's fields lets one object serve as both the checkbox listener and the
 * countdown's finish listener; at zero it reports from the last checkbox state alone.
 */
package com.beldelin.platform.widget;

/**
 * 阅读倒计时结束：阅读框仍勾选（owner.locked为false）即算完成
 */
final class ReadCountFinishListener extends ReadCheckListener implements BeldelinViewUtils.CountFinishedListener {

    ReadCountFinishListener(BeldelinViewUtils owner, BeldelinViewUtils.StateChangeLintener listener) {
        super(owner, listener);
    }

    @Override
    public void onCountFinish() {
        listener.onStateChanged(!owner.locked);
    }
}
