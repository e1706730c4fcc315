/*
 * Runs AACEncoder.crash_test once on the AsyncTask background thread; the pre- and post-execute
 * hooks do nothing.
 */
package com.beldelin.nogi;

import android.os.AsyncTask;

import com.jalvovex.aacenc.AACEncoder;

class CrashTestTask extends AsyncTask<Void, Integer, Void> {
    AACEncoder encoderTest = null;
    CrashTestTask() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        encoderTest = new AACEncoder();
        encoderTest.crash_test();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
