/*
 * Runs a countdown on the main looper by posting to itself: each message shows msg.what in
 * owner.countDownView, and a positive value schedules the next message one second later, one
 * lower; a count of 3 shows 3, 2, 1, 0 over about three seconds.
 */
package com.beldelin.platform.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的倒计时：what是剩余秒数，obj是CountDownTask；每秒把数字写进countDownView，到0时结束
 */
final class CountDownHandler extends Handler {

    final BeldelinViewUtils owner;

    CountDownHandler(BeldelinViewUtils owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        CountDownTask task = (CountDownTask) msg.obj;
        owner.countDownView.setText(String.valueOf(msg.what));
        if (msg.what > 0) {
            sendMessageDelayed(obtainMessage(msg.what - 1, task), 1000);
        } else {
            // countFinished is set before the listener runs, so a listener that reads the flag, as
            // ReadCheckListener does, already sees it as true.
            owner.countFinished = true;
            task.listener.onCountFinish();
        }
    }
}
