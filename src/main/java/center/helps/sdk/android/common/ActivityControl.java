/*
 * Carries the per-screen hooks for a host Activity: lifecycle, key, touch, permission and result
 * callbacks, plus asset and resource lookups. Subclasses override only what they need. The
 * defaults do nothing, except that back finishes the host, the key and touch hooks return true,
 * and getAssets and getResources return null. setActivity has to run before any hook that uses the
 * activity.
 */
package center.helps.sdk.android.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * ContainerActivity托管的界面逻辑；默认实现让宿主Activity照常运行
 */
public class ActivityControl {

    /* 宿主Activity */
    protected Activity activity;

    public ActivityControl() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /* 供其他包里的监听器结束宿主Activity */
    public Activity getActivity() {
        return activity;
    }

    /* null表示使用宿主Activity自己的资源 */
    public AssetManager getAssets() {
        return null;
    }

    public Resources getResources() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * activity stays null until setActivity is called, so this default needs the host set first.
     */
    public void onBackPressed() {
        activity.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
