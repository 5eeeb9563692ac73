package uk.co.cyterex.premierleague.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.statics.Team;
import uk.co.cyterex.premierleague.utils.Utils;

/**
 * Badge bitmaps in memory, keyed by team id. They are backed by team_<id>.png files in the app
 * cache directory, which are seeded from bundled assets.
 */
public class TeamBadgeCache {

	private static final String ASSETS_PATH = "team_badges";
	private static final String CACHE_PATH = "team_badges";

	private static final FilenameFilter BADGE_NAME_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			// Matching is by substring, so any name containing both "team_" and ".png" counts as a
			// badge.
			return filename.contains(".png") && filename.contains("team_");
		}
	};

	
	private SparseArray<Bitmap> mTeamBadgeDrawables = new SparseArray<Bitmap>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> mTeamBadgeDrawableURLs = new HashMap<Integer, String>();
	
	private int mScreenWidth  = 0;
	private int mBaseSampleSize = 1;

	private App mApp;

	public TeamBadgeCache(App app) {
		
		mApp = app;
		mScreenWidth              = Utils.getScreenWidth(mApp);
		
        //check the memory on the device - if it is low scale up the image sample size.
        ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Apps with under 32 MB of heap decode every badge with a sample size of at least 2.
        mBaseSampleSize = am.getMemoryClass() < 32 ? 2 : 1;

        int currentUsedBadgeVersion = App.getInstance().getAppPreferences().getBadgeVersion();

        File cacheDir = this.getCacheDirectory();
        // Cached files from badge versions below 4 are wiped. The now empty cache is then reseeded
        // from the assets, and version 4 is recorded at the end, so the wipe happens once.
        if (cacheDir.exists()
                && cacheDir.isDirectory()
                && currentUsedBadgeVersion < 4) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists())
                        f.delete();
                }
            }
        }

        // A plain file sitting on the cache path is removed so the directory can be created.
        if (cacheDir.exists() && !cacheDir.isDirectory()) cacheDir.delete();
        if (!cacheDir.exists()) cacheDir.mkdirs();

        // copies the 'on disk' files from the bundle into the cache if the cache is empty
        prepopulateCacheDirectoryIfNeccesary();
        // loads the drawables and urls from the cache ready and waiting for use
        fillFromCacheDirectory();

            App.getInstance().getAppPreferences().setBadgeVersion(4);
	}
	
	private void prepopulateCacheDirectoryIfNeccesary() {

		File[] teamBadgeFiles = getCacheDirectory().listFiles(BADGE_NAME_FILTER);

		// Seeding only happens when there are no badge files at all. A partly filled cache is not
		// topped up.
		if(teamBadgeFiles.length == 0)
		{
			// ok the cache is empty - needs pre-populating
			// read in the on-disk cache values from the APK

			try {
				String[] assetList = mApp.getAssets().list(ASSETS_PATH);

				for (int i = 0; i < assetList.length ; i++) {
					String teamBadgeAsset = assetList[i];
						createCacheFile(teamBadgeAsset);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    private void createCacheFile(String filename) {
        File cacheFile = new File(getCacheDirectory(), filename);

        // An existing cache file is left untouched.
        if (cacheFile.exists()) return;

        InputStream in = null;
        OutputStream out = null;
        try {
            cacheFile.createNewFile();
            in = mApp.getAssets().open(ASSETS_PATH + '/' + filename);
            out = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

	/**
	 * Public interface methods for the object.
	 * The retrieve team badge methods.
     *
	 */
	public Bitmap getTeamBadge(int id)
	{
		return mTeamBadgeDrawables.get(id);
	}

	public Bitmap getTeamBadge(String url)
	{
        // Matching is by URL suffix, so a trailing part such as the file name is enough. With no
        // match, teamId stays -1 and the no-team badge is returned.
        int teamId = -1;
        for (Integer id : mTeamBadgeDrawableURLs.keySet()) {
            String drawableUrl = mTeamBadgeDrawableURLs.get(id);
            if (drawableUrl != null && url != null && drawableUrl.endsWith(url)) {
                teamId = id;
                break;
            }
        }

        return mTeamBadgeDrawables.get(teamId);
	}

	/**
	 * internal cache methods
     *
	 * Manage the cache read, write methods
	 */

    private File getCacheDirectory() {
        return new File(mApp.getCacheDir(), CACHE_PATH);
    }

    private void fillFromCacheDirectory() {
        List<Team> teams = App.getInstance().getDataModel().getAllTeams();
        File[] teamBadgeFiles = getCacheDirectory().listFiles(BADGE_NAME_FILTER);

        // populate the hashtables with values read from the cache
        for (int i = 0; i < teamBadgeFiles.length; i++) {
            try {
                File teamBadgeFile = teamBadgeFiles[i];
                String filePath = teamBadgeFile.getAbsolutePath();
                // The team id comes from the path: ".../team_14.png" gives "14". A name that does
                // not parse throws, and only that file is skipped.
                String teamIdString = filePath.replace(getCacheDirectory().getAbsolutePath(), "").replace("/team_","").replace(".png","");
                int teamId = Integer.parseInt(teamIdString);
                addBadgeToCache(teamId, filePath);
                // and get team info
                for (Team team : teams) {
                    if (team.getId() == teamId) {
                        // URLs are only recorded for teams the data model knows. Other badges can
                        // be found by id but not by URL.
                        mTeamBadgeDrawableURLs.put(teamId, team.getTeamLogoUrl());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Add the no team badge
        mTeamBadgeDrawables.put(-1, decodeSampledBitmapFromResource(R.drawable.badge_logo_barclays));
    }

    private void addBadgeToCache(int teamId, String filePath) {
    	// Save in memory cache
    	Bitmap drawable = decodeSampledBitmapFromResource(filePath);
    	mTeamBadgeDrawables.put(teamId, drawable);
    }

	/**
	 * 
	 * Bitmap image processing methods 
	 * 
	 */
	private Bitmap decodeSampledBitmapFromResource(int resId) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mApp.getResources(), resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, mScreenWidth);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(mApp.getResources(), resId, options);

	}

	private Bitmap decodeSampledBitmapFromResource(String path) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, mScreenWidth);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}


	/**
	 * Returns the decode sample size, never below mBaseSampleSize. Images no wider than reqWidth
	 * keep the base size. An image 1440 px wide on a 720 px screen gives widthRatio 2.
	 */
	private int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
        int inSampleSize = mBaseSampleSize;

		if (width > reqWidth) {

			// Calculate the ratio of the width to the requested width
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			final int heightRatio = Math.round((float) height * widthRatio);

			// Choose the smallest ratio as inSampleSize value
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
        // make sure the small amount of memory is used
        if (inSampleSize < mBaseSampleSize) {
            inSampleSize = mBaseSampleSize;
        }

		return inSampleSize;
	}


	
	/**
	 * Download a badge image into the cache.
     *
	 */
	
	public void downloadBadge(int teamId, String urlname) {
		// Does blocking network I/O, so callers must run it off the main thread. The file keeps
		// the team_<id>.png name, so fillFromCacheDirectory loads it again on later launches.
		try {
			URL url = new URL(urlname);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			String filePath = getCacheDirectory().getAbsolutePath() + "/team_" + teamId + ".png";
			// The download goes to a part file that replaces the badge only once it is complete,
			// so a connection cut short leaves the old badge in place.
			File partFile = new File(getCacheDirectory(), "team_" + teamId + ".part");

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(partFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// write data to file
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			partFile.renameTo(new File(filePath));

			// The in-memory maps are updated only after the file is fully written. An IOException
			// leaves both maps unchanged.
			addBadgeToCache(teamId, filePath); 
			mTeamBadgeDrawableURLs.put(teamId, urlname);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
