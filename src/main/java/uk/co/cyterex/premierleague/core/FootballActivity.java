/*
 * Base activity for the app's screens: it turns crash reporting on or off based on the signing
 * certificate, wires and switches the top navigation bar, and passes broadcasts to subclasses. On
 * resume it records visibility in App, may open the warning screen, registers a
 * FootballIntentReceiver for the FOOTBALL_INTENTS actions and starts MigrateService. On pause it
 * records the pause time and unregisters the receiver, so onFootballIntent is called only while
 * the screen is in the foreground. Every screen gets its models from the App instance and so
 * shares one user, database and Twitter object.
 */
package uk.co.cyterex.premierleague.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.activities.SplashActivity;
import uk.co.cyterex.premierleague.activities.WarningActivity;
import uk.co.cyterex.premierleague.activities.WizardActivity;
import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.TwitterWrapper;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.services.MigrateService;
import uk.co.cyterex.premierleague.utils.RobotoTV;
import uk.co.cyterex.premierleague.utils.Utils;

public abstract class FootballActivity extends FragmentActivity {
    public static final int NAVBAR_MODE_DEFAULT = 0;
    /**
     * Modes for setNavbarMode. Any other value leaves both bars as they were but is still stored
     * as the current mode.
     */
    public static final int NAVBAR_MODE_SETTINGS_DELETE_ITEMS = 1;

    protected App mApp;
    protected FootballIntentReceiver mFootballIntentReceiver = null;

    private int navbar_mode = NAVBAR_MODE_DEFAULT;

    /**
     * Returns false only when the first signing certificate's issuer matches the Android debug
     * certificate's name. A failed lookup, a parse error or an empty signature list keeps the
     * default of true.
     */
    private boolean launchCrashlyticsOnStart() {
        boolean launchCrashlytics = true;

        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                Signature[] sigs = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;

                if ((sigs != null) && (sigs.length > 0)) {
                    Signature sig = sigs[0];

                    // read signature
                    CertificateFactory cf;
                    cf = CertificateFactory.getInstance("X.509");
                    // Parses the raw signature bytes as an X.509 certificate so that its issuer
                    // name can be compared.
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));

                    if (!cert.getIssuerDN().getName().equals("CN=Android Debug,O=Android,C=US")) {
                        launchCrashlytics = true;
                    } else {
                        launchCrashlytics = false;
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return launchCrashlytics;
    }

    public void startTweetCompose() {
        // Runs the compose button's own click handler, so the sign-in check and tweet logging stay
        // in one place. It needs the navbar layout, because findViewById returns null without it.
        View btnCompose = findViewById(R.id.navbar_btn_compose);
        btnCompose.performClick();
    }

    /**
     * One listener serves the three top-bar buttons and tells them apart by view id. The menu and
     * refresh cases cast this activity to MainActivity and its current fragment to
     * FootballFragment, so those buttons work only on that screen.
     */
    OnClickListener onTopBarListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navbar_btn_menu:
                    ((MainActivity) FootballActivity.this).toggleMenu();
                    break;
                case R.id.navbar_btn_refresh:
                    // Migrations are requested first; then the current fragment is told about the
                    // press and asked to refresh.
                    refreshStaticDataFromMigrations();
                    ((FootballFragment) ((MainActivity) FootballActivity.this).getCurrentFragment()).onRefreshButtonPressed();
                    ((FootballFragment) ((MainActivity) FootballActivity.this).getCurrentFragment()).refresh(FootballActivity.this, false);
                    break;
                case R.id.navbar_btn_compose: {
                    // A user who is not signed in to Twitter gets only a toast. Otherwise a Flurry
                    // event with the screen name, type and author id is logged before the compose
                    // flow opens with the fragment's suggested text.
                    if (!getTwitterWrapper().isUserLoggedOn(FootballActivity.this)) {
                        Toast.makeText(FootballActivity.this, R.string.error_cannot_tweet, Toast.LENGTH_LONG).show();
                    } else {
                        final FootballFragment currentFragment = (FootballFragment) ((MainActivity) FootballActivity.this).getCurrentFragment();

                        // An anonymous HashMap subclass fills its entries in an instance
                        // initializer. It declares a serialVersionUID because HashMap is
                        // Serializable.
                        FlurryAgent.logEvent("Tweet", new HashMap<String, String>() {
                            private static final long serialVersionUID = -2369107813197488978L;

                            {
                                put("TweetedFrom", currentFragment.getFlurryScreenName());
                                put("Type", "Tweet");
                                put("AuthorId", "" + getUserModel().getTwitterId());
                                Utils.log("Flurry", " Tweet - from: " + get("TweetedFrom") + " Author " + get("AuthorId"));
                            }
                        });

                        getTwitterWrapper().tweet(FootballActivity.this, currentFragment.getTweetInitialTextArray());
                    }
                    break;
                }
            }
        }
    };

    /**
     * All three lookups run first, then the listeners are set in the order refresh, compose, menu.
     * If a button is missing, the NullPointerException is swallowed and that button and the ones
     * after it stay unwired.
     */
    public void setupTopBarCallbacks(View v) {
        try {
            View btnRefresh = findViewById(R.id.navbar_btn_refresh);
            View btnCompose = findViewById(R.id.navbar_btn_compose);
            View btnMenu = findViewById(R.id.navbar_btn_menu);

            btnRefresh.setOnClickListener(onTopBarListener);
            btnCompose.setOnClickListener(onTopBarListener);
            btnMenu.setOnClickListener(onTopBarListener);
        } catch (Exception e) {
            // ignore
        }
    }

    public int getNavbarMode() {
        return navbar_mode;
    }

    /**
     * Shows one of the two navbar layouts. The same listener goes to both the confirm and cancel
     * buttons and must tell them apart by id; it is replaced on every call, even when returning to
     * the default mode.
     */
    public void setNavbarMode(int mode, OnClickListener onMenuItemClickListener) {
        View navbarDefault = findViewById(R.id.navbar_mode_default);
        View navbarSettings = findViewById(R.id.navbar_mode_settings_delete_mode);

        switch (mode) {
            case NAVBAR_MODE_DEFAULT: {
                navbarDefault.setVisibility(View.VISIBLE);
                navbarSettings.setVisibility(View.GONE);
                break;
            }

            case NAVBAR_MODE_SETTINGS_DELETE_ITEMS: {
                navbarDefault.setVisibility(View.GONE);
                navbarSettings.setVisibility(View.VISIBLE);
                break;
            }
        }

        findViewById(R.id.navbar_mode_settings_delete_mode_confirm).setOnClickListener(onMenuItemClickListener);
        findViewById(R.id.navbar_mode_settings_delete_mode_cancel).setOnClickListener(onMenuItemClickListener);
        navbar_mode = mode;
    }

    public void setNavbarSettingsItems(int deleteItemsCount) {
        // Confirm is enabled only when at least one item is marked; for example, a count of 3 sets
        // the label to Delete items: 3.
        findViewById(R.id.navbar_mode_settings_delete_mode_confirm).setEnabled(deleteItemsCount > 0);
        ((RobotoTV) findViewById(R.id.navbar_mode_settings_delete_mode_msg)).setText("Delete items: " + String.valueOf(deleteItemsCount));
    }

    /**
     * The title is centered or left-aligned. The refresh and compose buttons are either shown or
     * set to GONE, which removes them from the layout entirely.
     */
    public void setNavBarTitle(String title, boolean center, boolean showRefresh, boolean showCompose) {
        RobotoTV tv = (RobotoTV) findViewById(R.id.navbar_title_full);
        tv.setText(title);
        tv.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        findViewById(R.id.navbar_btn_refresh).setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        findViewById(R.id.navbar_btn_compose).setVisibility(showCompose ? View.VISIBLE : View.GONE);
    }

    public void setNavBarTitle(int resId) {
        ((RobotoTV) findViewById(R.id.navbar_title_full)).setText(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fabric.with runs on each activity creation whenever the signing check allows it.
        if (launchCrashlyticsOnStart()) {
            CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
            Crashlytics crashlytics = new Crashlytics.Builder().core(core).build();
            Fabric.with(this, crashlytics);
        }

        // mApp and the receiver are set here so they exist before onResume registers the receiver.
        mApp = (App) getApplication();
        mFootballIntentReceiver = new FootballIntentReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Visibility is recorded before the warning check, so shouldDisplayDialog treats this
        // screen as visible and measures from the previous screen's pause time.
        resumeState();

        // Splash and wizard screens never open the warning. SINGLE_TOP stops a second warning from
        // stacking when one is already on top.
        if (App.shouldDisplayDialog() && !(this instanceof SplashActivity) && !(this instanceof WizardActivity)) {
            Intent warn = new Intent(FootballActivity.this, WarningActivity.class);

            warn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(warn);
        }

        // Registered here and unregistered in onPause, so registration stays balanced across each
        // foreground period.
        Utils.registerReceiver(mFootballIntentReceiver, Consts.FOOTBALL_INTENTS, this);

        // Every resume asks MigrateService for fresh static data. Its outcome actions are among
        // those the receiver listens for.
        refreshStaticDataFromMigrations();
    }

    protected void refreshStaticDataFromMigrations() {
        Intent refreshStaticDataIntent = new Intent(this, MigrateService.class);
        startService(refreshStaticDataIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        pauseState();

        Utils.unregisterReceiver(mFootballIntentReceiver, this);
    }

    /**
     * Splash and wizard screens neither mark the app visible nor restart the pause clock, and
     * pauseState below skips them the same way.
     */
    private void resumeState() {
        if (!(this instanceof SplashActivity) && !(this instanceof WizardActivity))
            App.activityResumed();
    }

    private void pauseState() {
        if (!(this instanceof SplashActivity) && !(this instanceof WizardActivity))
            App.activityPaused();
    }

    /**
     * FootballIntentReceiver calls this for each broadcast it receives and ignores the returned
     * value.
     */
    public abstract boolean onFootballIntent(Intent intent);

    public DataModel getDataModel() {
        // Goes through App.getDataModel, which replaces the helper if it was closed.
        return ((App) getApplicationContext()).getDataModel();
    }

    public TwitterWrapper getTwitterWrapper() {
        return ((App) getApplicationContext()).getTwitterWrapper();
    }

    public UserModel getUserModel() {
        return ((App) getApplicationContext()).getUserModel();
    }
}
