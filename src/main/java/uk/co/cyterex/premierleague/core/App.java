/*
 * Holds process-wide state for the app: a static instance set in the constructor, lazily built
 * user, database and Twitter objects, and caches created once in onCreate. onCreate sets up crash
 * reporting, base URLs, preferences, fonts and the image loader before it touches the user model.
 * It must run in that order because the first creation of the user model may clear the image
 * loader's disk cache. Activities reach the shared models through getInstance or the application
 * context. A static visibility clock, fed by activityResumed and activityPaused, lets
 * shouldDisplayDialog decide whether a warning screen should appear.
 */
package uk.co.cyterex.premierleague.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import uk.co.cyterex.premierleague.model.DataModel;
import uk.co.cyterex.premierleague.model.StatisticsCache;
import uk.co.cyterex.premierleague.model.TeamBadgeCache;
import uk.co.cyterex.premierleague.model.TwitterWrapper;
import uk.co.cyterex.premierleague.model.UserModel;
import uk.co.cyterex.premierleague.network.Routes;
import uk.co.cyterex.premierleague.services.ApiUserService;
import uk.co.cyterex.premierleague.utils.FontsHelper;
import uk.co.cyterex.premierleague.utils.Utils;

public class App extends Application {
    /**
     * Set in the constructor, which runs before onCreate, so it is already set when onCreate and
     * later code run.
     */
    public static App mInstance = null;
    public static boolean app_blocked = false;

    public static App getInstance() {
        return mInstance;
    }

    public App() {
        mInstance = this;
        Utils.log("created application");

    }

    /**
     * Held only in memory, so this and the registration id below are lost when the process dies.
     */
    private Bundle controlBundle;
    private String gcmRegistrationId;
    private UserModel userModel = null;
    private TwitterWrapper twitterWrapper = null;
    /**
     * Replaced by getDataModel whenever it is found closed, so read it through that method rather
     * than caching it elsewhere.
     */
    private DataModel dataModel;
    private StatisticsCache statisticsCache = null;
    private TeamBadgeCache teamBadgeCache = null;
    private AppPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate(); // Always call the superclass

        Fabric.with(this, new Crashlytics());

        Routes.configureBaseUrls(this);
        prefs = new AppPreferences(this);
        FontsHelper.initFonts(this);
        // The image loader must be initialised before getUserModel, because the version check
        // there calls clearDiscCache on it.
        createImageCache();
        // Called for its side effects: it loads the saved user, may reset it, and may start the
        // server sync service.
        getUserModel();

        getDataModel();
        setStatisticsCache(new StatisticsCache(this, true));
        setTeamBadgeCache(new TeamBadgeCache(this));
    }

    private void clearDataUserIfNeeded() {
        // A stored version below 8 resets the user: cached images are dropped, and a new user
        // model is stamped with the current versionCode and saved. For example, stored 5 leads to
        // a reset and stored 8 leads to none, so the reset happens once per upgrade past that
        // point.
        if (getUserModel().getCurrentAppVersion() < 8) {
            ImageLoader.getInstance().clearDiscCache();

            userModel = new UserModel(this, false);
            userModel.setCurrentAppVersion(App.getInstance().getAppVersion());
            userModel.saveState();
        }
    }

    public UserModel getUserModel() {
        // Created on first use, which is the call from onCreate; later calls return the same
        // object.
        if (userModel == null) {
            userModel = new UserModel(this);
            clearDataUserIfNeeded();

            // A user who finished the wizard but is not yet synced with the server is sent to
            // ApiUserService. The check runs only when the model is first created in this process.
            if (userModel.isWizardFinished() && !userModel.isSyncWithServer()) {
                Intent intent = new Intent(this, ApiUserService.class);
                intent.setAction(ApiUserService.INTENT_UPDATE_USER);
                startService(intent);
            }
        }
        return userModel;
    }

    public DataModel getDataModel() {
        // A helper closed elsewhere is released to OpenHelperManager before a new one is
        // requested. This keeps the manager's getHelper and releaseHelper counts balanced, and
        // callers get a fresh helper instead of a closed one.
        if ((dataModel != null) && (!dataModel.isOpen())) {
            OpenHelperManager.releaseHelper();
            dataModel = null;
        }

        if (dataModel == null) {
            dataModel = OpenHelperManager.getHelper(this, DataModel.class);
        }

        return dataModel;
    }

    private void createImageCache() {
        // Devices whose memory class is at least 32 MB get the 6 MB in-memory image cache, others
        // get 2 MB. The disk cache is capped at 10 MB in the app cache directory and uses
        // MD5-hashed file names.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(4)
                .threadPriority(8)
                .memoryCache(new LargestLimitedMemoryCache(am.getMemoryClass() >= 32 ? Consts.MEMORY_IMAGECACHE_SIZE : Consts.MEMORY_IMAGECACHE_SIZE_SMALL))
                .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getCacheDirectory(this), Consts.DISK_IMAGECACHE_SIZE))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory()
                        .cacheOnDisc()
                        .build()
                )
                .build();
        ImageLoader.getInstance().init(config);
    }

    public Bundle getControlBundle() {
        return controlBundle;
    }

    public void setControlBundle(Bundle controlBundle) {
        this.controlBundle = controlBundle;
    }

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public TwitterWrapper getTwitterWrapper() {
        if (twitterWrapper == null)
            twitterWrapper = new TwitterWrapper(this);

        return twitterWrapper;
    }

    public AppPreferences getAppPreferences() {
        return prefs;
    }

    public StatisticsCache getStatisticsCache() {
        return statisticsCache;
    }

    private void setStatisticsCache(StatisticsCache statisticsCache) {
        this.statisticsCache = statisticsCache;
    }

    public TeamBadgeCache getTeamBadgeCache() {
        return teamBadgeCache;
    }

    public void setTeamBadgeCache(TeamBadgeCache teamBadgeCache) {
        this.teamBadgeCache = teamBadgeCache;
    }

    public int getAppVersion() {
        // Stays 0 when the package lookup fails. clearDataUserIfNeeded would then store 0 as the
        // user's version, which is below 8, so the reset would repeat on the next start.
        int versionCode = 0;

        try {
            Context context = getApplicationContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // special handling for show warning
    private static long lastVisibilityTimestamp = 0;
    /**
     * Static so the visible flag and the last pause time carry across activities. FootballActivity
     * updates them for every screen except the splash and wizard ones.
     */
    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the gap
        // measured below is not skewed by the user changing the time.
        lastVisibilityTimestamp = SystemClock.elapsedRealtime();
        activityVisible = false;
    }

    public static boolean shouldDisplayDialog() {
        // True only when an activity is visible and more than 2000 ms have passed since the last
        // pause. For example, a pause at 10000 and a resume at 11500 gives 1500, so no dialog; a
        // resume at 13000 gives 3000, so the dialog shows. Moving between screens pauses one and
        // resumes the next quickly, so it stays under the limit.
        boolean activityTimeout = (SystemClock.elapsedRealtime() - lastVisibilityTimestamp) > 2000;

        return (activityVisible && activityTimeout);

    }
}
