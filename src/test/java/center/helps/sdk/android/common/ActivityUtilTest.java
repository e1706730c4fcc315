/*
 * Tests ActivityUtil's two ways of opening screens. start hands an ActivityControl to a
 * ContainerActivity launched by intent, and the container forwards its lifecycle and results to
 * that control. startActivity records the starting activity, so the started one can claim it once
 * through removeActivity. RecordingControl logs each forwarded call in order, so one string
 * comparison checks the whole sequence.
 */
package center.helps.sdk.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import center.helps.sdk.android.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    /**
     * Appends one entry per forwarded call; create records whether activity was already set, so
     * create:true proves the container attached itself before onCreate.
     */
    static class RecordingControl extends ActivityControl {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            calls.add("create:" + (activity != null));
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result:" + requestCode + "," + resultCode);
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }

    @Test
    public void startRunsControlThroughContainerLifecycle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingControl control = new RecordingControl();
        // start only sends an intent; the container and the control meet when Robolectric builds
        // the activity from that intent.
        ActivityUtil.start(host, control);

        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, started).setup();
        ContainerActivity container = controller.get();
        // The container is set as the control's activity.
        assertSame(container, control.activity);

        // Forwarded unchanged; RESULT_OK is -1, hence result:7,-1.
        container.onActivityResult(7, Activity.RESULT_OK, null);
        container.onBackPressed();
        assertTrue(container.isFinishing());
        // RecordingControl does not override pause or stop, so only destroy adds an entry after
        // resume.
        controller.pause().stop().destroy();
        assertEquals("[create:true, start, resume, result:7,-1, destroy]", control.calls.toString());

        // The id was taken by the first launch: a second one gets a plain control.
        ContainerActivity again = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        // Still five entries (create, start, resume, result, destroy): the second container passed
        // nothing to the control.
        assertTrue(control.calls.size() == 5);
        again.onBackPressed();
        assertTrue(again.isFinishing());

        // From a context that is no activity, the container starts in a new task.
        ActivityUtil.start(RuntimeEnvironment.getApplication(), control);
        Intent fromApp = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startedActivityGetsItsStarterOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity remembers host for the intent it sends.
        ActivityUtil.startActivity(host, new Intent(host, Activity.class));
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // Built without setup; the lookup below works on the freshly built activity.
        Activity next = Robolectric.buildActivity(Activity.class, started).get();
        assertSame(host, ActivityUtil.removeActivity(next));
        // The first removeActivity takes the entry away, so a second one finds nothing.
        assertNull(ActivityUtil.removeActivity(next));
    }
}
