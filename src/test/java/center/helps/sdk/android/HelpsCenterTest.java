/*
 * Robolectric tests of HelpsCenter.showHelp against a local HelpServer: each call shows a progress
 * dialog, asks the server for the page, and then either starts ContainerActivity with a web dialog
 * or reports an error through the DialogListener. setUp gives every test a fresh host activity and
 * the manifest's appid. tearDown clears the shared singleton's public key, language and ready
 * state, so one test's calls do not leak into the next. await is the sync point between the
 * background request and the main looper.
 */
package center.helps.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import center.helps.sdk.android.common.CommonUtil;
import center.helps.server.HelpServer;

import com.beldelin.nogi.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Binds port 443: run under flock /tmp/ports.lock. */
@RunWith(RobolectricTestRunner.class)
public class HelpsCenterTest {

    final HelpsCenter center = HelpsCenter.getInstance();
    final List<String> reports = new ArrayList<>();
    /**
     * Records each report as code:msg, so a close report becomes 0:close and whole lists can be
     * compared as strings.
     */
    final DialogListener listener = (code, msg) -> reports.add(code + ":" + msg);
    /**
     * The first test swaps in the game activity, so started intents are read from the activity
     * that actually made the call.
     */
    Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // As MainActivity.onCreate does with the manifest's help_appid.
        center.setAppId(CommonUtil.getMetadata(host, "help_appid"));
    }

    @After
    public void tearDown() {
        // setPubKey returns the center itself, which lets lang be cleared in the same statement.
        center.setPubKey(null).lang = null;
        HelpsCenter.resetReady(center);
    }

    /** The bundle MainActivity.ShowHelp builds from the role info SubmitRoleInfo kept. */
    static Bundle role() {
        Bundle role = new Bundle();
        // Each pair is key,value, so roleId,r42 puts r42 under roleId; the bar is escaped because
        // split takes a regex, in which a bare bar means alternation.
        for (String kv : "roleId,r42|roleName,Hero|roleLevel,10|rolePower,900|zoneName,S1".split("\\|")) {
            role.putString(kv.split(",")[0], kv.split(",")[1]);
        }
        return role;
    }

    /** Idles the main looper until the container is started (its intent) or a report comes (null). */
    Intent await() throws InterruptedException {
        // Counting from the current size tells a fresh report apart from earlier ones, which the
        // failure test needs for two reports in a row.
        int before = reports.size();
        // Up to 500 rounds of idle plus a 20 ms sleep, about ten seconds, give the request thread
        // time to post back to the main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(host).getNextStartedActivity();
            // A started container and a new report are the only two endings; a report returns
            // null, so callers can assertNull on failure.
            if (intent != null || reports.size() > before) return intent;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    static WebView webView(Dialog dialog) {
        // The web dialog's content view is expected to hold the WebView as its first child.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showHelpOpensServerPageClosesAndOpensAgain() throws Exception {
        // try-with-resources closes the server even when an assertion fails, which frees the port
        // for the next test.
        try (HelpServer server = new HelpServer("nogi-help")) {
            // As the game calls it: role info first, then the help page.
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            host = game;
            // SubmitRoleInfo takes the same key,value pairs as role(), plus a submitType entry.
            game.SubmitRoleInfo("submitType,enterServer|roleId,r42|roleName,Hero|roleLevel,10|rolePower,900|zoneName,S1");
            // The code vn is sent as lang=vi, as the first URL check below shows.
            game.SetBeldelinLang("vn");
            game.ShowHelp();
            // A second call while the first is loading is ignored.
            center.showHelp(host, role(), (code, msg) -> reports.add("second"));
            shadowOf(Looper.getMainLooper()).idle();
            // One shown dialog means the second call did not open a progress dialog of its own.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            Dialog progress = ShadowDialog.getLatestDialog();

            // await yields the container's intent, which is then built and set up the way the
            // system would start it.
            ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, await()).setup().get();
            // The progress dialog is dismissed once the page answer arrives.
            assertFalse(progress.isShowing());
            Dialog web = ShadowDialog.getLatestDialog();
            // No key is known on the first call, so the server can't read the role.
            assertEquals("https://mobile.helps.center/help?appid=nogi-help&lang=vi&role=", shadowOf(webView(web)).getLastLoadedUrl());
            // Back on the web dialog closes the page and finishes the container.
            web.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(container.isFinishing());
            // Still empty, so the ignored second call never reported to its listener.
            assertTrue(reports.isEmpty());

            // The public key saved from the answer now carries the request's data; an unknown code is sent as "en".
            center.setLang("xx").showHelp(host, role(), listener);
            container = Robolectric.buildActivity(ContainerActivity.class, await()).setup().get();
            web = ShadowDialog.getLatestDialog();
            String url = shadowOf(webView(web)).getLastLoadedUrl();
            assertEquals("https://mobile.helps.center/help?appid=nogi-help&lang=en&role=r42", url);
            web.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(container.isFinishing());
            // One entry: closing the web dialog reports code 0 with msg close exactly once.
            assertEquals("[0:close]", reports.toString());
        }
    }

    @Test
    public void pubKeySetByHostLetsServerReadData() throws Exception {
        try (HelpServer server = new HelpServer("nogi-help")) {
            // With the key set up front, even the first call carries role data; only the tail of
            // the URL is checked.
            center.setPubKey(server.publicKey()).showHelp(host, role(), listener);
            Robolectric.buildActivity(ContainerActivity.class, await()).setup();
            assertTrue(shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl().endsWith("&role=r42"));
        }
    }

    @Test
    public void failuresAreReportedAndNextCallWorks() throws Exception {
        // Nothing listens on 443 yet.
        center.showHelp(host, role(), listener);
        // A refused connection reports instead of starting a container.
        assertNull(await());
        // The report text doubles as the assertion message, so a wrong code shows what came back.
        assertTrue(reports.get(0), reports.get(0).startsWith("-1:"));
        // The progress dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        try (HelpServer server = new HelpServer("nogi-help")) {
            center.setAppId("unknown").showHelp(host, role(), listener);
            assertNull(await());
            // The server answers an unknown appid with code 1 and its message, and this is passed
            // on as the second report.
            assertEquals("1:unknown appid", reports.get(1));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            center.setAppId("nogi-help").showHelp(host, role(), listener);
            // After two failures the same singleton still starts the container, so neither failure
            // left it stuck.
            assertNotNull(await());
        }
    }
}
