/*
 * Shows a screen of six numbered sections, each with two buttons that start LoadingSplashActivity,
 * after first settling ad consent and an optional update prompt. onCreate starts a background
 * thread that builds a region string from the device locale, fetches up to ten lines from a server
 * set in resources, and hands the parsed fields to messageHandler on the main thread. The handler
 * stores them in the update fields and asks for consent through runWithConsent, but only for
 * EU-region users who have not yet chosen. It then shows the ad splash and, for status 3 with a
 * matching link, the update dialog. The consent choice is kept both in the ad SDK and in a
 * preferences flag that stops the dialog from appearing again at startup; with no active network
 * the error dialog shows instead and closes the activity.
 */
package com.jalvitor.mods_with_furniture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Written on the main thread in onCreate and read by the fetch thread, which spins until it is
     * non-null, so volatile is what lets that thread see the assignment.
     */
    volatile Handler messageHandler;
    /**
     * Title, link and message of the update dialog, filled from the server response in
     * handleMessage before showUpdateDialog can run.
     */
    String updateTitle;
    String updateUrl;
    /**
     * Region string such as "1:FR" or "0:US", or the server's replacement; only its first
     * character is used, to decide whether the user is treated as EU.
     */
    String regionInfo;
    String updateMessage;
    String updateExtra;
    public static final String MYPREFS_PRGD_INFO = "prgd_myprefs";
    /**
     * Preference key whose true value means a consent choice has been saved at least once.
     */
    private static final String SHARED_MYPREFS_PRGD_DELEGSHOWN = "prgd_delegshown";
    /**
     * A locale country found in this list sets the region flag to "1", which makes the consent
     * dialog eligible at startup.
     */
    String[] euCountries = {"NO","DK","EE","IT","LV","LT","MC","AT","ME","YT","RE","MF","BG","FI","HR","CY","IE","CZ","BE","FR","DE","GR","BM","AX","PL","NC","TF","AI","SE","GB","GI","HU","PN","SX","AW","CW","SM","VA","JE","GG","PM","GL","BL","SI","ES","AD","MQ","WF","PF","IO","VG","KY","FK","MS","GF","GP","TC","IS","LI","EU","SK","SH","LU","MT","GS","NL","PT","RO"};

    /**
     * Posted with a delay from the consent continuation, so the fields it reads were already set
     * by handleMessage.
     */
    final Runnable showUpdateDialog = new Runnable() {
        @Override
        public void run() {
            try {
                // On API 21 and above the material alert theme is used; older versions get the
                // builder's default theme.
                AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(MainActivity.this,android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(MainActivity.this);
                // The dialog cannot be cancelled, so OK is the only way out; it opens updateUrl
                // with ACTION_VIEW and leaves the dialog closed either way.
                builder.setTitle(updateTitle).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse(updateUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    // A failure here, such as no app able to handle the link, is
                                    // swallowed and nothing else happens.
                                    startActivity(intent);
                                } catch (Exception e){}
                            }
                        }).setMessage(updateMessage).show();
            }
            catch(Exception e) {}
        }
    };

    final Runnable showErrorDialog = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(MainActivity.this,android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(MainActivity.this);
                // Title and message come from string resources; with setCancelable(false), OK is
                // the only way to close it.
                builder.setIcon(android.R.drawable.ic_dialog_info).setMessage(getString(R.string.Flvnf9t)).setCancelable(false).setTitle(getString(R.string.yol3ylfverxk4y))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the activity is the only way on from this dialog, since
                                // no data could be fetched without a network.
                                finish();
                            }
                        }).show();
            }
            catch(Exception e) {}
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rpwa2jgpx827mwpn, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The ad SDK is told about the press before the default handling closes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Save consent. Mark first time shown.
     *
     * @param givenConsent
     */
    private void saveConsent(boolean givenConsent) {
        // Records the choice with the ad SDK along with the current time, so ads respect it.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                givenConsent);
        // commit writes synchronously, so the flag is on disk before the continuation runs and
        // starts the ads.
        getSharedPreferences(MYPREFS_PRGD_INFO, Context.MODE_PRIVATE).edit().putBoolean(SHARED_MYPREFS_PRGD_DELEGSHOWN, true).commit();
    }

    private void showConsentDialog(final Runnable andThen) {
        // The layout holds the two choice buttons bound below; it is inflated without a parent
        // because the dialog becomes its owner.
        View v = getLayoutInflater().inflate(R.layout.fd6v7bk, null);

        // A full-screen light dialog with no title bar, so the layout fills the screen.
        final Dialog consentDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        consentDialog.setContentView(v);

        v.findViewById(R.id.xgirldqp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before the continuation runs, so the ads start with it recorded.
                saveConsent(false);
                // A null continuation means the dialog was opened from the menu, so only the
                // choice is saved.
                if (andThen != null)
                    andThen.run();
                consentDialog.dismiss();
            }
        });

        // The second button records consent as given, then continues and dismisses like the first.
        v.findViewById(R.id.jqqudjel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(true);
                if (andThen != null)
                    andThen.run();
                consentDialog.dismiss();
            }
        });

        consentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only the startup path cancels as a refusal; when opened from the menu (null
                // continuation), back just closes the dialog without saving anything.
                if (andThen != null) {
                    saveConsent(false); // back button is default as no
                    andThen.run();
                }
            }
        });

        consentDialog.show();
    }

    /**
     * Show consent dialog if needed and execute code after
     *
     * @param iff               Whether the dialog should be called (true for EU users, false for other).
     * @param andThen           What to do when the user allowed to run
     */
    private void runWithConsent(boolean iff, final Runnable andThen) {
        // Once any choice has been saved, the dialog is never shown again at startup, whatever the
        // region; the menu item can still reopen it.
        final boolean alreadyShown = getSharedPreferences(MYPREFS_PRGD_INFO, Context.MODE_PRIVATE).getBoolean(SHARED_MYPREFS_PRGD_DELEGSHOWN, false);
        if (alreadyShown) {
            andThen.run();
            return;
        }
        // Dialog only in EU, where 1 = in EU, 0 is otherwise
        if (iff) {
            showConsentDialog(new Runnable() {
                public void run() {
                    andThen.run();
                }
            });
        } else {
            // Users outside the EU skip the dialog and nothing is saved, so the flag stays false
            // for them.
            andThen.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app ID for the ad SDK comes from a string resource.
        StartAppSDK.init(this, getString(R.string.Ldxqjcjhagirvi), true);
        // The automatic splash is turned off here; it is shown explicitly at 278, only after
        // consent is settled.
        StartAppAd.disableSplash();
        // Runs on a separate thread because it does network I/O; the only channel back to the UI
        // is messageHandler.
        Runnable fetchInfo = new Runnable() {
            @Override
            public void run() {
                String appId = getString(R.string.T4yhbxfnpha);
                String serverUrl = getString(R.string.Vuarzzluom8a);
                // Thirteen slots prefilled with empty strings, so lines the server does not send
                // read as "" rather than null; a reply of just "0" leaves lines[1] empty and keeps
                // the locale region.
                String lines[] = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
                int status = 0;
                String region = "0";
                String extra = "";
                String message = "";
                String title = "";
                String link = "";
                String countryCodeVal;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    countryCodeVal = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    countryCodeVal = getResources().getConfiguration().locale.getCountry();
                }
                // Example: locale country "FR" is in the list, so region becomes "1" and then
                // "1:FR"; "US" gives "0:US".
                if(Arrays.asList(euCountries).contains(countryCodeVal)) {
                    region = "1";
                }
                region = region + ":" + countryCodeVal;
                String response;
                HttpURLConnection urlConnection;
                URL url;
                try {
                    // The app ID is sent as the query parameter i.
                    url = new URL(serverUrl+"?i="+appId);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    // For any status other than 200, nothing is read and every field keeps its
                    // default: status 0, the locale region and empty strings.
                    if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            int lineIndex = 0;
                            // At most ten lines are stored; since & evaluates both sides, one more
                            // readLine still happens when the count reaches ten, and its result is
                            // dropped.
                            while (lineIndex<10 & (response = reader.readLine())!=null) {
                                lines[lineIndex] = response;
                                lineIndex++;
                            }

                            // If the first line is not an integer, the outer catch swallows the
                            // error before any field is set, so status stays 0 and the locale
                            // region is kept.
                            status = Integer.parseInt(lines[0]);
                            // The response lines are 1 region, 2 extra, 3 title, 4 message and 5
                            // link. With status 0 only the region is taken. A region line that is
                            // not empty replaces the one built from the locale.
                            if(status!=0)
                            {
                                region = lines[1].isEmpty() ? region : lines[1];
                                link = lines[5];
                                title = lines[3];
                                extra = lines[2];
                                message = lines[4];
                            }
                            else
                                region = lines[1].isEmpty() ? region : lines[1];
                        } finally{
                            urlConnection.disconnect();
                        }
                    } else {
                        urlConnection.disconnect();
                    }
                }
                catch(Exception e){}
                // The thread can start before onCreate assigns messageHandler at 261, so it spins
                // here until that assignment becomes visible.
                while(messageHandler==null){}
                Message m = messageHandler.obtainMessage();
                Bundle b = new Bundle();
                // These keys must match the ones read back in handleMessage.
                b.putString("Rqnvihq",extra);
                b.putInt("lujkjch",status);
                b.putString("Uu6agx10gcqp1s",region);
                b.putString("cbbpaqnxh59",message);
                b.putString("Cu1hxxlpjadxggqrc",title);
                b.putString("Fhk8got",link);
                m.setData(b);
                messageHandler.sendMessage(m);
        }
    };

        final ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        // With no active network no fetch is made, so handleMessage never runs and no consent
        // dialog or splash follows.
        if (activeNetwork != null) {
            Thread fetchThread = new Thread(fetchInfo);
            fetchThread.start();
        } else
            showErrorDialog.run();

        // Built without an explicit Looper, so it binds to the main thread's looper and
        // handleMessage runs on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                updateUrl = b.getString("Fhk8got");
                updateTitle = b.getString("Cu1hxxlpjadxggqrc");
                int status = b.getInt("lujkjch");
                updateExtra = b.getString("Rqnvihq");
                regionInfo = b.getString("Uu6agx10gcqp1s");
                updateMessage = b.getString("cbbpaqnxh59");
                // Example: "1:FR" gives true and "0:US" gives false; a server region line replaces
                // this, so its first character decides.
                boolean inEu = regionInfo.charAt(0) == '1';
                // Created inside handleMessage, so the delayed update dialog is posted to the main
                // thread.
                final Handler handler = new Handler();
                final int delay = 264;
                runWithConsent(inEu, new Runnable(){
                    public void run() {
                        final SplashConfig config = new SplashConfig();
                        config.setTheme(SplashConfig.Theme.SKY);
                        // The ad splash is shown only inside the consent continuation, after any
                        // dialog choice has been saved.
                        StartAppAd.showSplash(MainActivity.this, savedInstanceState, config);
                        StartAppAd.disableAutoInterstitial();
                        // Auto interstitials are turned off, then given a 64-second gap between
                        // ads.
                        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(64));
                        // The update dialog appears only when the server sent status 3 and a link
                        // beginning with "mark"; any other status shows just the splash.
                        if ((status==3)&(updateUrl.startsWith("mark"))) {
                            handler.postDelayed(showUpdateDialog, delay);
                        }
                    }
                });
            }
        };

        setContentView(R.layout.activity_main);
        // Locked to portrait after the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button sectionButton1 = findViewById(R.id.j41a5titd);
        // Each numbered button is labelled with the shared resource text plus its number; its
        // alternate partner gets no text here.
        sectionButton1.setText(getString(R.string.H8er8i7t2) + " 1");

        Button sectionAltButton1 = findViewById(R.id.khnaorets);

        sectionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons of each pair start LoadingSplashActivity with the same section number,
                // passed as a string.
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","1");
                startActivity(intent);
            }
        });
        sectionAltButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","1");
                startActivity(intent);
            }
        });
        // Section 2 repeats the section 1 pattern with its own view IDs and the extra "2".
        Button sectionButton2 = findViewById(R.id.xenhpmzwvxbmy);
        sectionButton2.setText(getString(R.string.H8er8i7t2) + " 2");

        Button sectionAltButton2 = findViewById(R.id.S6vcjb60jwd);

        sectionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","2");
                startActivity(intent);
            }
        });
        sectionAltButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","2");
                startActivity(intent);
            }
        });
        // Section 3 follows the same pairing, passing "3".
        Button sectionButton3 = findViewById(R.id.ls4zubey6zfsxe);
        sectionButton3.setText(getString(R.string.H8er8i7t2) + " 3");

        Button sectionAltButton3 = findViewById(R.id.dvdxgran);

        sectionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","3");
                startActivity(intent);
            }
        });
        sectionAltButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","3");
                startActivity(intent);
            }
        });
        // Section 4 follows the same pairing, passing "4".
        Button sectionButton4 = findViewById(R.id.Ohfqddtvc679);
        sectionButton4.setText(getString(R.string.H8er8i7t2) + " 4");

        Button sectionAltButton4 = findViewById(R.id.Ywafgkd0ivmr44);

        sectionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","4");
                startActivity(intent);
            }
        });
        sectionAltButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","4");
                startActivity(intent);
            }
        });
        // Section 5 follows the same pairing, passing "5".
        Button sectionButton5 = findViewById(R.id.H0s5cfw);
        sectionButton5.setText(getString(R.string.H8er8i7t2) + " 5");

        Button sectionAltButton5 = findViewById(R.id.C6r4czxud4inoc);

        sectionButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","5");
                startActivity(intent);
            }
        });
        sectionAltButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","5");
                startActivity(intent);
            }
        });
        // Section 6 is the last pair and passes "6".
        Button sectionButton6 = findViewById(R.id.hskha8vpefio);
        sectionButton6.setText(getString(R.string.H8er8i7t2) + " 6");

        Button sectionAltButton6 = findViewById(R.id.lieh8oemhe8kzcv);

        sectionButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","6");
                startActivity(intent);
            }
        });
        sectionAltButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingSplashActivity.class);
                intent.putExtra("Chupibtsdtqm","6");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Compared with three item IDs in turn; an ID that matches none of them does nothing.
        int id = item.getItemId();

        if (id == R.id.bwekhinbcerv6nm) {
            // Each of the first two items opens a URL from a string resource; failures to start a
            // viewer are ignored.
            String url = getString(R.string.anty77jky);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            }
            catch(Exception e){}
        }
        if (id == R.id.P13m06id6) {
            String url = getString(R.string.howr17wngs);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            }
            catch(Exception e){}
        }
        if (id == R.id.A2ajtumpt1q95bpy) {
            try {
                // A null continuation reopens the dialog only to change the saved choice: a button
                // saves and dismisses, and back closes it without saving.
                showConsentDialog(null);
            }
            catch(Exception e){}
        }

        // True is returned for every item, including unrecognized ones, so none reaches the
        // default handling.
        return true;
    }
}
