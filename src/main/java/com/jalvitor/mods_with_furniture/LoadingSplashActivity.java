/*
 * Shows a full-screen image from the app's assets, chosen by a key from the launching intent, and
 * runs a simulated two-stage progress bar on a background thread when the start button is pressed.
 * Once both stages finish, a continue button appears that opens MainActivity with the same key.
 * The worker thread and the UI thread share progressValue; the worker changes views only through
 * uiHandler. The options menu opens two web links taken from string resources and a consent
 * dialog, which stores the user's choice in the StartApp SDK and in shared preferences.
 */
package com.jalvitor.mods_with_furniture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class LoadingSplashActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Created with the activity, so it is bound to the main thread; the loading thread posts every
     * view change through it because views may only be touched on the UI thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Volatile because the loading thread increments it while UI-thread runnables and the continue
     * button reset it; each stage counts it from 0 up to 100.
     */
    private volatile int progressValue = 0;
    private TextView progressText;
    private Button continueButton;
    private Button startButton;
    /**
     * Set in onCreate from the intent extra; used both to build the image asset path and as the
     * extra passed on to MainActivity.
     */
    String itemKey;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Key of the boolean flag that saveConsent sets to true after any choice is recorded.
     */
    private static final String SHARED_MYPREFS_PRGD_DELEGSHOWN = "prgd_delegshown";

    // имя файла настроек, в котором хранится отметка о показанном запросе
    public static final String MYPREFS_PRGD_INFO = "prgd_myprefs";

    /**
     * Passes the choice and the current time in milliseconds to the SDK, then sets the shown flag;
     * commit writes synchronously and blocks until the preferences are on disk.
     */
    private void saveConsent(boolean userConsent) {

        // сохранение результата опроса в SDK
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                userConsent);

        // сохраняем, что опрос был показан
        SharedPreferences sPref = getSharedPreferences(MYPREFS_PRGD_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SHARED_MYPREFS_PRGD_DELEGSHOWN, true);
        ed.commit();
    }

    /**
     * Inserted into the asset path between the fixed prefix and itemKey.
     */
    String imageVariant = "2";

    /**
     * Returns null when the asset cannot be opened, because the IOException is caught and only
     * printed; BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String FileName) {

        Bitmap bmp = null;
        AssetManager amanager = context.getResources().getAssets();

        try {
            InputStream m = amanager.open(FileName);
            bmp = BitmapFactory.decodeStream(m);
            m.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Both buttons run the callback before saving the choice and then dismiss the dialog; the
     * theme makes the dialog fill the screen with no title bar.
     */
    private void showConsentDialog(final Runnable okCallback) {
        LayoutInflater inflater = getLayoutInflater();
        // открываем layout запроса, находим нужные View и сохраняем на них ссылки
        final View consentDialogLayout = inflater.inflate(R.layout.consent_dialog,
                null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(consentDialogLayout);
        Button accept = consentDialogLayout
                .findViewById(R.id.consent_accept);
        Button decline = consentDialogLayout
                .findViewById(R.id.consent_decline);

        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okCallback != null)
                    okCallback.run();
                saveConsent(true);
                dialog.dismiss();
            }
        });

        decline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okCallback != null)
                    okCallback.run();
                saveConsent(false);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The menu passes a null callback, so cancelling the dialog from that path records
                // nothing and leaves the shown flag unchanged.
                if (okCallback != null) {
                    okCallback.run();
                    saveConsent(false);
                }
            }
        });

        dialog.show();
    }
    @Override
    public void onBackPressed() {
        // Lets the ad SDK handle the back press before the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_splash);

        // Экран не собирается поворачиваться.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If the extra is missing, itemKey is null and string concatenation puts the text "null"
        // into the asset path.
        itemKey = getIntent().getStringExtra("Chupibtsdtqm");
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        ImageView fullImage = findViewById(R.id.full_image);
        continueButton = findViewById(R.id.continue_button);

        // For example, with imageVariant "2" and itemKey "5", this loads
        // "main/hf3d8tws9a7yg25.jpg"; a null bitmap leaves the view empty.
        fullImage.setImageBitmap(loadAssetBitmap(this,
                "main/hf3d8tws9a7yg" + imageVariant + itemKey + ".jpg"));
        fullImage.setAdjustViewBounds(true);
        fullImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        continueButton.setVisibility(View.INVISIBLE);
        startButton = findViewById(R.id.start_button);

        // Runs on its own thread because the sleeps would freeze the UI. The first stage waits 631
        // ms, then takes 100 steps of 8 to 331 ms each, so about 0.6 s to 34 s in total.
        final Runnable loadingProgress = new Runnable() {
            public void run() {
                SystemClock.sleep(631L);
                while (progressValue < 100) {
                    progressValue++;
                    SystemClock.sleep((new Random()).nextInt(324) + 8);
                    // The posted runnable reads progressValue when it runs, not when it is posted,
                    // so the number shown can be ahead of the step that posted it.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progressValue) + getString(R.string.first_stage_suffix));
                            progressBar.setProgress(progressValue);
                        }
                    });
                }
                // The reset to 0 happens on the UI thread when this runnable is handled; the
                // worker sleeps 714 ms before the second loop starts.
                uiHandler.post(new Runnable() {
                    public void run() {
                        progressText.setText(getString(R.string.first_stage_done));
                        progressValue = 0;
                    }
                });
                SystemClock.sleep(714L);
                while (progressValue < 100) {
                    progressValue++;
                    // Second-stage steps last 5 to 154 ms, so this stage is faster than the first.
                    SystemClock.sleep((new Random()).nextInt(150) + 5);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progressValue) + getString(R.string.second_stage_suffix));
                            progressBar.setProgress(progressValue);
                        }
                    });
                }
                // The continue button only appears once the second stage has reached 100.
                uiHandler.post(new Runnable() {
                    public void run() {
                        continueButton.setVisibility(View.VISIBLE);
                        progressValue = 0;
                        progressText.setText(getString(R.string.second_stage_done));
                    }
                });
            }
        };
        startButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the button keeps a second loading thread from starting while one is
                // running; only the continue button enables it again.
                startButton.setEnabled(false);
                Thread loadingThread = new Thread(loadingProgress);
                loadingThread.start();
            }
        });
        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the screen back to its state before loading, so it is ready if the user
                // returns from MainActivity.
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText("");
                progressValue = 0;
                startButton.setEnabled(true);
                continueButton.setVisibility(View.INVISIBLE);
                Intent mainMenuActivity = new Intent(LoadingSplashActivity.this, MainActivity.class);
                mainMenuActivity.putExtra("Chupibtsdtqm", itemKey);
                startActivity(mainMenuActivity);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Обрабатывает клики на элементах панели действий
        switch (item.getItemId()) {
            case R.id.menu_small_web:
                Uri smallWebLink = Uri.parse(getString(R.string.small_web_url));
                // A failure to start the activity, such as no app able to handle ACTION_VIEW, is
                // swallowed and the item still counts as handled.
                try {
                Intent smallWebLauncher = new Intent(Intent.ACTION_VIEW, smallWebLink);
                startActivity(smallWebLauncher);
                }  catch (Exception e) {}
                return true;
            case R.id.menu_give_five:
            Uri giveFiveLink = Uri.parse(getString(R.string.give_five_url));
            try
            {
                Intent giveFiveLauncher = new Intent(Intent.ACTION_VIEW, giveFiveLink);
                startActivity(giveFiveLauncher);
            } catch (Exception e) {}
                return true;
            case R.id.menu_consent:
            try
            {
              // With a null callback, only the button handlers save a choice.
              showConsentDialog(null);
            } catch (Exception e) {}
                return true;
                // Returning true for unknown ids reports every menu item as handled.
                default:
                return true;
        }
    }
}
