/*
 * Tests the per-section loading screen, opened with the section number under the "Chupibtsdtqm"
 * extra. The tests check its image, the two-stage progress run started by Start, the reset and
 * hand-off done by Continue, the options menu and back. UiPacedClock makes any SystemClock.sleep
 * off the main thread wait for the main looper, and runLoading idles that looper in a loop with
 * short real sleeps until Continue shows. The ad classes keep their state in static fields, so
 * forgetAds clears them before each test.
 */
package com.jalvitor.mods_with_furniture;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiPacedClock.class)
public class LoadingSplashActivityTest {

    @Before
    public void forgetAds() {
        // These statics outlive a test, so without the reset a back press or consent answer from
        // an earlier test would show up in this test's counts.
        StartAppAd.backPresses = 0;
        StartAppSDK.consentGiven = null;
    }

    private static LoadingSplashActivity open(String section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingSplashActivity.class);
        // With a null section no extra is added at all, which the no-image check relies on.
        if (section != null) intent.putExtra("Chupibtsdtqm", section);
        // setup() runs create, start, postCreate, resume and visible, so the views and the options
        // menu exist before a test touches them.
        return Robolectric.buildActivity(LoadingSplashActivity.class, intent).setup().get();
    }

    /** Clicks Start and drives the main looper until Continue shows; returns every text shown. */
    private static List<String> runLoading(LoadingSplashActivity activity) throws InterruptedException {
        // Every text set on progress_text is recorded in order, so callers can check the first
        // value, the 100 values and the done messages of each stage, not just the final text.
        List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.progress_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        View start = activity.findViewById(R.id.start_button);
        View next = activity.findViewById(R.id.continue_button);
        start.performClick();
        // Checked right after the click and before any looper idling, so disabling Start and
        // showing the bar must happen synchronously in the click handler.
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // At most 5000 rounds of idle plus a 1 ms real sleep, and it stops as soon as Continue is
        // VISIBLE. If Continue never shows, the assertion below fails instead of the test hanging.
        for (int i = 0; i < 5000 && next.getVisibility() != View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        return texts;
    }

    private static Bitmap bitmap(ImageView view) {
        // The cast requires a BitmapDrawable even for the no-section case, where the test expects
        // its bitmap to be null. A null drawable would throw here instead.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void sectionShowsItsOwnImageAndNoneWithoutExtra() throws Exception {
        for (String section : new String[] {"1", "6"}) {
            LoadingSplashActivity activity = open(section);
            // The asset name is main/hf3d8tws9a7yg2 plus the section and .jpg, so section 6
            // compares against main/hf3d8tws9a7yg26.jpg.
            Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open("main/hf3d8tws9a7yg2" + section + ".jpg"));
            assertTrue(bitmap((ImageView) activity.findViewById(R.id.full_image)).sameAs(expected));
        }
        assertNull(bitmap((ImageView) open(null).findViewById(R.id.full_image)));
    }

    @Test
    public void startRunsBothStagesToContinue() throws Exception {
        LoadingSplashActivity activity = open("3");
        List<String> texts = runLoading(activity);
        String firstDone = activity.getString(R.string.first_stage_done);
        // The first-stage done message splits the texts: the one before it must be 100 plus the
        // first suffix, and the one after it must already carry the second suffix. If the message
        // never appears, indexOf gives -1 and get(-2) throws.
        int done = texts.indexOf(firstDone);
        assertTrue(texts.get(0).endsWith(activity.getString(R.string.first_stage_suffix)));
        assertEquals("100" + activity.getString(R.string.first_stage_suffix), texts.get(done - 1));
        assertTrue(texts.get(done + 1).endsWith(activity.getString(R.string.second_stage_suffix)));
        // The last two texts close stage two: 100 with its suffix, then the second done message.
        // The bar itself is left at 100.
        assertEquals("100" + activity.getString(R.string.second_stage_suffix), texts.get(texts.size() - 2));
        assertEquals(activity.getString(R.string.second_stage_done), texts.get(texts.size() - 1));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void continueResetsScreenAndOpensMainMenu() throws Exception {
        LoadingSplashActivity activity = open("4");
        runLoading(activity);
        activity.findViewById(R.id.continue_button).performClick();
        // Continue restores the screen to its state before Start (bar and Continue hidden, text
        // empty, Start enabled) and also starts MainActivity.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.continue_button).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.start_button).isEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The section passes through unchanged, so "4" in gives "4" out.
        assertEquals("4", next.getStringExtra("Chupibtsdtqm"));
    }

    @Test
    public void optionsMenuOpensLinksAndRecordsConsent() {
        LoadingSplashActivity activity = open("2");
        shadowOf(activity).clickMenuItem(R.id.menu_small_web);
        // assertViews consumes the next started intent and expects an ACTION_VIEW of the given
        // string resource.
        MainActivityTest.assertViews(activity, R.string.small_web_url);
        shadowOf(activity).clickMenuItem(R.id.menu_give_five);
        MainActivityTest.assertViews(activity, R.string.give_five_url);
        shadowOf(activity).clickMenuItem(R.id.menu_consent);
        // The first consent dialog is accepted and the second declined. Each answer must record
        // type "pas", the flag and the stored preference.
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_accept).performClick();
        MainActivityTest.assertConsent(activity, true);
        shadowOf(activity).clickMenuItem(R.id.menu_consent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.consent_decline).performClick();
        MainActivityTest.assertConsent(activity, false);
        // Declining must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTellsTheAdSdkAndCloses() {
        LoadingSplashActivity activity = open("5");
        // Back is passed once to StartAppAd.onBackPressed, and the activity then finishes.
        activity.onBackPressed();
        assertEquals(1, StartAppAd.backPresses);
        assertTrue(activity.isFinishing());
    }
}
