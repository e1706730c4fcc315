/*
 * Robolectric tests of Weibo sign-in through WeiboControl: the control is started from a plain
 * game activity, the ContainerActivity it asks for is built from the captured intent, and every
 * answer given to the control's callback is kept as a string. The first test expects a valid
 * session and answer 0 when no Weibo client is on the device. The second registers the Weibo SSO
 * activity so sign-in goes out for a result, then cancels that result and expects -2.
 */
package com.beldelin.platform.android.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import center.helps.sdk.android.ContainerActivity;
import center.helps.sdk.android.common.ActivityUtil;

import com.beldelin.platform.android.BeldelinProxy;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeiboControlTest {

    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> answers = new ArrayList<>();
    /**
     * Each answer becomes one string: the code alone, or the code, user id, name and token
     * separated by spaces. The list's toString is then compared whole, so an extra or missing
     * answer fails.
     */
    final WeiboControl control = new WeiboControl((code, msg, entity) -> answers.add(code
            + (entity == null ? "" : " " + entity.getUserId() + " " + entity.getUname() + " " + entity.getKLSSO())));

    @Before
    public void initPlatform() {
        // BeldelinProxy.init also hands the game activity to Beldelin, so it runs before each
        // sign-in; its own callback is ignored.
        BeldelinProxy.getInstance().init(game, (code, data) -> { });
    }

    ContainerActivity signIn() {
        ActivityUtil.start(game, control);
        // Robolectric only records the intent that ActivityUtil.start sends, so the host is built
        // from that captured intent and taken through its lifecycle by setup.
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signInAnswersWithTheWeiboUser() {
        ContainerActivity host = signIn();
        String uid = control.accessToken.getUid();
        assertTrue(control.accessToken.isSessionValid() && !uid.isEmpty());
        // With a uid of 123 the list must read "[0 123 weibo123 <token>]": exactly one answer,
        // whose name is "weibo" followed by the uid.
        assertEquals("[0 " + uid + " weibo" + uid + " " + control.accessToken.getToken() + "]", answers.toString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void cancelledSignInAnswersNonZero() {
        // With a Weibo client on the device, its answer comes back through the host's result.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(SsoHandler.WEIBO_PACKAGE, SsoHandler.SSO_ACTIVITY));
        ContainerActivity host = signIn();
        // The SSO launch is captured rather than run, so the test can answer it itself.
        ShadowActivity.IntentForResult sso = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("local-weibo-app", sso.intent.getStringExtra("appKey"));
        // No answer is given while the Weibo client's result is pending.
        assertTrue(answers.isEmpty());
        shadowOf(host).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result gives exactly one answer, -2, with no user.
        assertEquals("[-2]", answers.toString());
        assertTrue(host.isFinishing());
    }
}
