/*
 * Tests the main screen: its twelve section buttons, the startup request to the info server and
 * what the answer triggers (update dialog, region, consent dialog, splash), the no-network error,
 * the options menu and back. serve writes one app's lines into a data file and starts InfoServer
 * on the port of R.string.Vuarzzluom8a; a test that never calls it leaves no server to answer.
 * launch builds the activity, polls the main looper until regionInfo is set, then runs 300 ms more
 * of looper time. Ad counters and InfoServer.requests are static, so forgetAds clears them before
 * each test and stopServer frees the port after it.
 */
package com.jalvitor.mods_with_furniture;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.sun.net.httpserver.HttpServer;

import infoserver.InfoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The twelve buttons, two a section, in section order. */
    static final int[] BUTTONS = {R.id.j41a5titd, R.id.khnaorets, R.id.xenhpmzwvxbmy, R.id.S6vcjb60jwd,
            R.id.ls4zubey6zfsxe, R.id.dvdxgran, R.id.Ohfqddtvc679, R.id.Ywafgkd0ivmr44, R.id.H0s5cfw,
            R.id.C6r4czxud4inoc, R.id.hskha8vpefio, R.id.lieh8oemhe8kzcv};

    /**
     * The data file lives in a per-test temporary folder, so what serve writes never reaches
     * another test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created by the first serve call and reused by later ones. InfoServer re-reads the data file
     * on every request, so rewriting news is enough to change its answers.
     */
    private HttpServer server;
    private Path news;

    @Before
    public void forgetAds() {
        // Every static that a test asserts on is cleared, including consentType and the
        // preferences object, which assertConsent and the 64-second check read directly.
        StartAppAd.splashesShown = 0;
        StartAppAd.autoInterstitialPreferences = null;
        StartAppAd.backPresses = 0;
        StartAppSDK.consentGiven = null;
        StartAppSDK.consentType = null;
        InfoServer.requests = 0;
    }

    @After
    public void stopServer() {
        // Stopped with no delay so the next test can bind the same port again.
        if (server != null) server.stop(0);
    }

    /** Has the info-server stand-in, at the app's own address, answer the app's id with these lines. */
    private void serve(String appId, String... lines) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null appId means the id in R.string.T4yhbxfnpha. Passing another id leaves that one
        // unknown to the server, which then answers 404.
        if (appId == null) appId = context.getString(R.string.T4yhbxfnpha);
        if (news == null) news = folder.newFile("news.txt").toPath();
        // The file always holds a single section. For example, serve(null, "0", "1:FR") writes the
        // id in brackets followed by 0 and 1:FR, and the server returns "0\n1:FR\n". As the tests
        // use them, the lines are a status, a region, an empty line, a title, a message and a
        // link.
        Files.write(news, ("[" + appId + "]\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            // Only the port of that URL is used; InfoServer always binds the loopback address.
            server = InfoServer.start(URI.create(context.getString(R.string.Vuarzzluom8a)).getPort(), news);
        }
    }

    /** Launches the main screen and lets its startup (the request and what follows it) finish. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 500 rounds with 10 ms real sleeps, because the answer comes from a real HTTP
        // server and not from the paused looper. A non-null regionInfo marks the end of the
        // request path.
        for (int i = 0; i < 500 && activity.regionInfo == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Lets delayed messages posted after the answer run before the test inspects dialogs or
        // counters.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(activity.regionInfo);
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void assertViews(Activity activity, int url) {
        // Each call consumes one started intent. With nothing started, it returns null and
        // view.getAction throws.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(url), view.getDataString());
    }

    static void assertConsent(Activity activity, boolean given) {
        assertEquals("pas", StartAppSDK.consentType);
        assertEquals(given, StartAppSDK.consentGiven);
        // This flag is what stops the consent dialog from coming back: clearing the preferences,
        // as the decline-and-back test does, makes the next launch ask again.
        assertTrue(activity.getSharedPreferences("prgd_myprefs", 0).getBoolean("prgd_delegshown", false));
    }

    @Test
    public void mainScreenShowsSixSectionsWithTwoButtonsEach() throws Exception {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        for (int section = 1; section <= 6; section++) {
            // Section s uses BUTTONS[2s-2] and BUTTONS[2s-1], so section 3 uses indices 4 and 5.
            // The first button reads R.string.H8er8i7t2, a space and the section number; the
            // second only needs some text.
            Button labelled = activity.findViewById(BUTTONS[2 * section - 2]);
            Button other = activity.findViewById(BUTTONS[2 * section - 1]);
            assertEquals(activity.getString(R.string.H8er8i7t2) + " " + section, labelled.getText().toString());
            assertFalse(other.getText().toString().isEmpty());
        }
    }

    @Test
    public void everyButtonOpensItsSection() throws Exception {
        MainActivity activity = launch();
        for (int i = 0; i < BUTTONS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoadingSplashActivity.class.getName(), next.getComponent().getClassName());
            // Integer division pairs the buttons into sections: indices 0 and 1 give "1", and 10
            // and 11 give "6".
            assertEquals(String.valueOf(i / 2 + 1), next.getStringExtra("Chupibtsdtqm"));
        }
    }

    @Test
    public void updateDialogForStatusThreeAndMarketLink() throws Exception {
        // Status 3 with a market: link gives the update dialog. The same launch shows the splash
        // once and sets the auto-interstitial spacing to 64 seconds.
        serve(null, "3", "0:US", "", "New mods", "Update to get them.", "market://details?id=x");
        MainActivity activity = launch();
        assertEquals(1, StartAppAd.splashesShown);
        assertEquals(64, StartAppAd.autoInterstitialPreferences.secondsBetweenAds);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New mods", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Update to get them.", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper is idled
        // before looking for the started intent.
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
    }

    @Test
    public void noUpdateDialogForAnotherStatusOrLink() throws Exception {
        serve(null, "0", "0:US", "", "New mods", "Update to get them.", "market://details?id=x");
        launch();
        // The second serve rewrites the file on the running server. Neither a status other than 3
        // nor a non-market link may show a dialog, yet both requests are answered and the splash
        // shows each time.
        serve(null, "3", "0:US", "", "New mods", "Update to get them.", "https://example.com/");
        launch();
        assertEquals(2, StartAppAd.splashesShown);
        assertEquals(2, InfoServer.requests);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noAnswerNon200OrNoRegionLineKeepsTheLocaleRegion() throws Exception {
        // First there is no server, then an unknown id answered with 404, then a 200 answer
        // holding only a status. Each time the region stays 0:US. requests is 2, not 3, because
        // the first launch met no server, while the splash still shows on all three launches.
        assertEquals("0:US", launch().regionInfo);
        serve("another_app", "3", "1:DE", "", "New mods", "Update to get them.", "market://details?id=x");
        assertEquals("0:US", launch().regionInfo);
        serve(null, "0");
        assertEquals("0:US", launch().regionInfo);
        assertEquals(2, InfoServer.requests);
        assertEquals(3, StartAppAd.splashesShown);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentAskedOnceInRegionOne() throws Exception {
        // Under the de-DE locale the consent dialog holds back the splash: 0 splashes before
        // accepting, 1 after.
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, StartAppAd.splashesShown);
        dialog.findViewById(R.id.jqqudjel).performClick();
        assertConsent(activity, true);
        assertEquals(1, StartAppAd.splashesShown);
        assertFalse(dialog.isShowing());
        // The second launch asks nothing. The shown-dialog list still holds only the first dialog,
        // and the splash shows at once.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, StartAppAd.splashesShown);
    }

    @Test
    public void consentAskedForServerRegionOneDeclineAndBackSayNo() throws Exception {
        // Here region one comes from the server's second line, 1:FR, while the locale stays the
        // default.
        serve(null, "0", "1:FR");
        MainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.xgirldqp).performClick();
        assertConsent(activity, false);
        assertEquals(1, StartAppAd.splashesShown);
        // Clearing both the stored flag and the SDK's answer makes the next launch ask again.
        activity.getSharedPreferences("prgd_myprefs", 0).edit().clear().commit();
        StartAppSDK.consentGiven = null;
        activity = launch();
        // Dismissing with back must count as a decline. The cancel is delivered through the
        // looper, hence the idle.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertConsent(activity, false);
        assertEquals(2, StartAppAd.splashesShown);
    }

    @Test
    public void noNetworkShowsErrorDialogAndAsksNothing() throws Exception {
        serve(null, "3", "0:US", "", "New mods", "Update to get them.", "market://details?id=x");
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the app shows an error dialog and never sends the request that
        // serve prepared an answer for.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // launch() is not used because it would wait for and assert regionInfo; the looper is only
        // idled for one second instead.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.yol3ylfverxk4y), text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(context.getString(R.string.Flvnf9t), text(dialog, android.R.id.message));
        // Back must not close the error dialog. Only its positive button does, and that finishes
        // the activity.
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, InfoServer.requests);
        assertEquals(0, StartAppAd.splashesShown);
    }

    @Test
    public void optionsMenuOpensLinksAndConsentStartsNothingElse() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.bwekhinbcerv6nm);
        assertViews(activity, R.string.anty77jky);
        shadowOf(activity).clickMenuItem(R.id.P13m06id6);
        assertViews(activity, R.string.howr17wngs);
        // Consent asked from the menu records the answer but starts nothing else: the splash count
        // stays at the one from launch, and no further activity is queued.
        shadowOf(activity).clickMenuItem(R.id.A2ajtumpt1q95bpy);
        ShadowDialog.getLatestDialog().findViewById(R.id.jqqudjel).performClick();
        assertConsent(activity, true);
        shadowOf(activity).clickMenuItem(R.id.A2ajtumpt1q95bpy);
        ShadowDialog.getLatestDialog().findViewById(R.id.xgirldqp).performClick();
        assertConsent(activity, false);
        assertEquals(1, StartAppAd.splashesShown);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTellsTheAdSdkAndCloses() throws Exception {
        MainActivity activity = launch();
        // Back is passed once to StartAppAd.onBackPressed, and the activity finishes.
        activity.onBackPressed();
        assertEquals(1, StartAppAd.backPresses);
        assertTrue(activity.isFinishing());
    }
}
