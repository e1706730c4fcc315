/*
 * Hosts an ActivityControl and forwards this activity's lifecycle, input and result callbacks to
 * it, so a screen can be written as a control instead of an Activity subclass. The control is
 * taken from ActivityUtil's pending map using the long id in the intent's "callback" extra. When
 * no control is found there, a plain ActivityControl is created. Setup callbacks run the
 * superclass first and then the control. Pause, stop, destroy and state saving run the control
 * first and the superclass after it.
 */
package center.helps.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import center.helps.sdk.android.common.ActivityControl;
import center.helps.sdk.android.common.ActivityUtil;
import center.helps.sdk.android.common.CommonUtil;

/**
 * Activity封装类，自动托接到它的Activity的生命周期
 */
public class ContainerActivity extends Activity {

    private ActivityControl control;

    @Override
    public AssetManager getAssets() {
        // The framework can ask for assets before onCreate has set the control, so a null control
        // or a null answer falls back to the activity's own assets.
        AssetManager assets = (control == null ? null : control.getAssets());
        return (assets == null ? super.getAssets() : assets);
    }

    @Override
    public Resources getResources() {
        // Same fallback as getAssets: the control may supply its own Resources, otherwise the
        // activity's are used.
        Resources resources = (control == null ? null : control.getResources());
        return (resources == null ? super.getResources() : resources);
    }

    /* 接管的事件 */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        control.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so whether a back press closes the activity is left
        // entirely to the control.
        control.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long callback = intent.getLongExtra("callback", 0);
        // Ids handed out by ActivityUtil start at 1, so 0 means no callback was passed.
        // removeCallback takes the entry out of the map, so an id works once. An id whose entry is
        // already gone yields null and falls through to the plain control below.
        if (callback > 0) control = (ActivityControl) ActivityUtil.removeCallback(callback);
        if (control == null) control = new ActivityControl();
        CommonUtil.logd("helps.ContainerActivity", "mActivityControl:" + control);
        // The control needs its activity set before its own onCreate runs.
        control.setActivity(this);
        control.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        control.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both must return true. Because of short-circuit evaluation, the superclass is skipped
        // once the control returns false.
        return control.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return control.onKeyUp(keyCode, event) && super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        control.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        control.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        control.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        control.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        control.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        control.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        control.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        control.onStart();
    }

    @Override
    public void onStop() {
        control.onStop();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return control.onTouchEvent(event) && super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        control.onWindowFocusChanged(hasFocus);
    }

    protected Activity activity = this;
}
