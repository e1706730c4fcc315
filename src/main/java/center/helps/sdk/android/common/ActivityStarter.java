/*
 * Launches ContainerActivity for a control. The control is registered with
 * ActivityUtil.putCallback, and whatever that returns is sent as the "callback" extra.
 */
package center.helps.sdk.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import center.helps.sdk.android.ContainerActivity;

/**
 * 暂存控制对象并启动ContainerActivity
 */
final class ActivityStarter {

    final Context context;
    final ActivityControl control;

    ActivityStarter(Context context, ActivityControl control) {
        this.context = context;
        this.control = control;
    }

    void start() {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("callback", ActivityUtil.putCallback(control));
        // A context that is not an Activity has no task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
