/*
 * Holds one countdown's start value and finish listener; start resets owner.countFinished and
 * posts the first message, with what set to count, to the owner's CountDownHandler, which does the
 * ticking.
 */
package com.beldelin.platform.widget;

/**
 * 从count倒数到0，由owner的CountDownHandler每秒走一步
 */
final class CountDownTask {

    final BeldelinViewUtils owner;
    final int count;
    final BeldelinViewUtils.CountFinishedListener listener;

    CountDownTask(BeldelinViewUtils owner, int count, BeldelinViewUtils.CountFinishedListener listener) {
        this.owner = owner;
        this.count = count;
        this.listener = listener;
    }

    void start() {
        owner.countFinished = false;
        // Posted with no delay, so the start value shows at once and the first decrement comes a
        // second later.
        owner.countDownHandler.sendMessage(owner.countDownHandler.obtainMessage(count, this));
    }
}
