/*
 * Checks which contexts ContextManager keeps. After null and then the Application, it gives back
 * the Application; a ContextWrapper or null set afterwards leaves that in place, and only an
 * Activity replaces it.
 */
package com.jalvovex.aacenc;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextManagerTest {

    @Test
    public void onlyAnActivityReplacesTheContext() {
        Application app = RuntimeEnvironment.getApplication();
        ContextManager.setContext(null);
        ContextManager.setContext(app);
        assertSame(app, ContextManager.getContext());

        ContextManager.setContext(new ContextWrapper(app));
        ContextManager.setContext(null);
        assertSame(app, ContextManager.getContext());

        // create() is enough here; the activity is not started or resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ContextManager.setContext(activity);
        assertSame(activity, ContextManager.getContext());
    }
}
