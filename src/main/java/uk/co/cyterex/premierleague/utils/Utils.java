/*
 * Static helpers for Android screens. They turn RFC 3339 timestamps into local-time strings and
 * give English ordinal suffixes. They find child views by id to set text, colours and images,
 * where an image can be a drawable, a cached team badge or a URL loaded through Universal Image
 * Loader. They size one view from another after layout, read screen size and density, show alert
 * dialogs and forward fragment navigation to a hosting MainActivity. They also send and register
 * broadcasts and make MD5 hex strings; the only state is the static animation flag.
 */
package uk.co.cyterex.premierleague.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.activities.MainActivity;
import uk.co.cyterex.premierleague.core.App;
import uk.co.cyterex.premierleague.model.statics.Team;

@SuppressLint("NewApi")
public class Utils {

    /**
     * Static, so one value is shared by every caller in the process.
     */
    public static boolean sDisableFragmentAnimations = false;

    public static CharSequence getTimeString(String createdAt) {
        // %d is the zero-padded day, %b the short month name and %H:%M a 24-hour clock.
        return getFormattedTimeString(createdAt, "%d %b, %H:%M");
    }

    public static String getFullTimeString(String createdAt) {
        // Numeric day.month.year followed by 24-hour time.
        return getFormattedTimeString(createdAt, "%d.%m.%Y, %H:%M");
    }

    /**
     * A null input gives the "(?)" placeholder instead of throwing; any other input is parsed as
     * UTC, moved to the device zone and printed with strftime-style codes.
     */
    public static String getFormattedTimeString(String createdAt, String format) {
        String result;
        if (createdAt == null) {
            result = "(?)";
        } else {
            Time time = new Time("UTC");
            // parse3339 throws TimeFormatException on a malformed string, and it is not caught
            // here.
            time.parse3339(createdAt);
            // switchTimezone keeps the same instant but rewrites the fields in local time; without
            // it the UTC wall-clock hour would be printed.
            time.switchTimezone(Time.getCurrentTimezone());
            result = String.valueOf(time.format(format));
        }
        return result;
    }

    public static void log(String message) {
    }

    public static void log(String tag, String message) {
    }

    public static void log(String message, Object... args) {
    }

    /**
     * Sets the TextView color state of the view with the given resource id
     */
    public static void setTextViewColorState(int resId, ColorStateList colorList, View v) {
        // A null view or a missing id leaves everything unchanged.
        if (v != null) {
            TextView tv = (TextView) v.findViewById(resId);
            if (tv != null)
                tv.setTextColor(colorList);
        }
    }
    
    /**
     * Sets the image to the imgView of the given resource id
     */
    public static void setImage(int resId, int imgResId, Fragment frag) {
        // Call only while the fragment has a view, because the View overload calls findViewById on
        // it without a null check.
        View v = frag.getView();
        setImage(resId, imgResId, v);
    }
    

    public static void setTeamImage(ImageView iv, Team team) {
        // The badge bitmap comes from the app-wide cache, keyed by team id; iv and team must be
        // non-null.
        iv.setImageBitmap(App.getInstance().getTeamBadgeCache().getTeamBadge(team.getId()));
    }

    /**
     * Sets the image to the imgView of the given resource id
     */
    public static void setImage(int resId, int imgResId, View v) {
        // v must be non-null, but an id that is not found is ignored.
        ImageView iv= (ImageView) v.findViewById(resId);
        if (iv!= null)
            iv.setImageResource(imgResId);
    }

    /**
     * Sets the image url to the imgView of the given resource id
     */
    public static void setImageUrl(int resId, String imgUrl, View v) {
        // An id that is not found gives null, which the ImageView overload skips.
        ImageView iv = (ImageView) v.findViewById(resId);
        setImageUrl(iv, imgUrl);
    }
    
    /**
     * Sets the image url to the given imgView
     */
    public static void setImageUrl(ImageView iv, String imgUrl) {

        // The stub drawable shows while loading and for a null or empty URL; memory and disc
        // caching let repeat requests for the same URL skip the network.
        if (iv != null){
            // Get singleton instance of ImageLoader
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Create display options
            DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.no_player_without_mask)
                    .showImageForEmptyUri(R.drawable.no_player_without_mask)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            // The load runs asynchronously, and the bitmap is set on iv when it arrives.
            imageLoader.displayImage(imgUrl, iv, imageLoaderOptions);
        }
    }
    

    /**
     * Reacts on a ViewTreeObserver callback to make the specified view to match the other's view width.
     * Attaches a ViewTreeObserver listener and waits until the views are setup and can have their width accessed
     */
    @SuppressLint("NewApi")
	public static void matchWidth(final View source, final View target) {

        source.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
            public void onGlobalLayout() {
                // The target must sit in a RelativeLayout, or this cast throws ClassCastException.
                RelativeLayout.LayoutParams targetParams =
                        (RelativeLayout.LayoutParams) target.getLayoutParams();;
                // The measured width only exists after a layout pass, which is why the copy waits
                // for the global-layout callback.
                targetParams.width = source.getMeasuredWidth();
                target.setLayoutParams(targetParams);
                target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Checks if we have a network connection.
     *
     * @param context The context we are running in.
     * @return true if the current network connection is active or false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * Logs the callstack of the caller of this function.
     */
    public static void callstack_print() {
        // The new Exception records the stack at this point, and frame 0 is this method. The loop
        // starts at 1 and stops before 10, so at most nine caller frames are visited.
        StackTraceElement[] elems = new Exception().getStackTrace();

        for (int i = 1; (i < elems.length) && (i < 10); ++i) {
            String method_name = elems[i].getMethodName();
            String class_name = elems[i].getClassName();
            Utils.log("callstack: " + class_name + "->" + method_name + "\n");
        }
    }


    
    public static void showMetrics(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    public static void alertDialog(String header, String message, Context context) {
        // Uses "OK" as the default button label.
        alertDialog(header, message, "OK", context);
    }

    public static void alertDialog(String header, String message, String button, Context context) {
        AlertDialog alertDialog;

        // The neutral button's listener is empty, but an AlertDialog button still dismisses the
        // dialog by default. setCancelable(true) also lets back or an outside tap close it.
        alertDialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(header).setMessage(message).setCancelable(true)
                .setNeutralButton(button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

        // This runs after show(), so the dialog's decor view hierarchy exists when the fonts are
        // set.
        FontUtils.setRobotoFont(context, alertDialog.getWindow().getDecorView());
    }

    public static void setNavbarTitle(String string, View view) {
        if (view != null) {
            // The title is looked up by the fixed id navbar_title inside the given view; a null
            // view or a missing title is ignored.
            TextView txtTitle = (TextView) view.findViewById(R.id.navbar_title);
            if (txtTitle != null)
                txtTitle.setText(string);
        }

    }

    public static void setNavbarTitle(String string, Fragment fragment) {
        // A null getView() is safe here because the View overload checks for null.
        setNavbarTitle(string, fragment.getView());
    }

    public static void setFragment(Class<?> fragmentClass, Bundle bundle, int backStructureAction, int delay, Fragment frag) {
        // Does nothing unless the fragment is attached to a MainActivity; the mode and delay are
        // passed through unchanged.
        if (frag != null && frag.getActivity() != null && frag.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) frag.getActivity();
            activity.setFragment(fragmentClass, bundle, backStructureAction, delay);
        }
    }

    public static void setFragment(Class<?> fragmentClass, Bundle bundle, boolean singleInstance, Fragment frag) {
        if (frag != null && frag.getActivity() != null && frag.getActivity() instanceof MainActivity) {
            // singleInstance maps to MODE_CLEAR_TOP, otherwise MODE_ADD_TO_STACK, with no delay.
            int backStructureAction = singleInstance ? MainActivity.MODE_CLEAR_TOP : MainActivity.MODE_ADD_TO_STACK;
            MainActivity activity = (MainActivity) frag.getActivity();
            activity.setFragment(fragmentClass, bundle, backStructureAction, 0);
        }
    }

    public static void setFragment(Class<?> fragmentClass, Bundle bundle, boolean singleInstance, Context context) {
        // A context that is not the MainActivity itself, such as the application context, is
        // silently ignored.
        if (context != null && context instanceof MainActivity) {
            int backStructureAction = singleInstance ? MainActivity.MODE_CLEAR_TOP : MainActivity.MODE_ADD_TO_STACK;
            MainActivity activity = (MainActivity) context;
            activity.setFragment(fragmentClass, bundle, backStructureAction, 0);
        }
    }
    
    public static int getScreenHeight(Context context) {
		// The context must be an Activity, or the cast throws.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int value;
		// Display.getSize exists from API 13; older devices use the deprecated getHeight. Both
		// give pixels.
		if(Build.VERSION.SDK_INT<13)
		{
		    value = display.getHeight();
		}
		else
		{
		    Point p = new Point();
		    display.getSize(p);
		    value = p.y;
		}
		return value;
	 }
    
    public static int getScreenWidth(Context context) {
		Display display;
		// A context that is not an Activity must be the Application object, or the cast below
		// throws.
		if(context instanceof Activity)
			display =((Activity)context).getWindowManager().getDefaultDisplay();
		else
			display = ((WindowManager)((Application)context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		
    	int value;
		if(Build.VERSION.SDK_INT<13)
		{
		    value = display.getWidth();
		}
		else
		{
		    Point p = new Point();
		    display.getSize(p);
		    value = p.x;
		}
		return value;
	 }
	
	
	/**
	 * Given a position, calculates the ordinal pronunciation. English dependent
	 */
	public static String getOrdinalNumber(int position) {
		String retVal;
		// Checking % 100 first catches the teens: 11, 12, 13 and 111 become "th". Then % 10 picks
		// the suffix, so 21 gives "21st", 102 gives "102nd", 23 gives "23rd" and 4 gives "4th".
		// Zero and negatives return "0?".
		if(position<=0)
			retVal = "0?";
		else if(position % 100 >= 11 && position % 100 <= 13)
			retVal = String.format("%dth", position);
		else if(position % 10 == 1)
			retVal = String.format("%dst", position);
		else if(position % 10 == 2)
			retVal = String.format("%dnd", position);
		else if(position % 10 == 3)
			retVal = String.format("%drd", position);
		else
			retVal = String.format("%dth", position);
			
		return retVal;
	}

	public static float getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// density is the scale factor against the 160 dpi baseline, for example 2.0 on a 320 dpi
		// screen.
		return metrics.density;
	}
	
	/**
	 * Sets the image to grayscale
	 */
    public static void setGrayScale(ImageView view) {
    	ColorMatrix matrix =new ColorMatrix();
    	// Saturation 0 makes the matrix give every channel the same weighted luminance, which
    	// removes colour; the filter replaces any earlier one on the view.
    	matrix.setSaturation(0);
    	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
    	view.setColorFilter(cf);
	}

    /**
     * Broadcasts the results with the given action
     */
    public static void broadcastResults(int returnCode, String action, String message, Context context) {
        // The intent names no component, so every receiver registered for this action gets it.
        // "message" is added only when non-null, so receivers must allow it to be absent.
        Intent intent = new Intent();
        intent.setAction(action);
        //send the status back
        if (message != null)
            intent.putExtra("message", message);
        intent.putExtra("returnCode", returnCode);
        context.sendBroadcast(intent);

    }

    public static void registerReceiver(BroadcastReceiver intentReceiver, String[] filters, Activity activity) {
        // One filter matches any of the listed actions; an empty array gives a filter that matches
        // nothing.
        IntentFilter intentFilter = new IntentFilter();
        for (String filter : filters) {
            intentFilter.addAction(filter);
        }
        if (intentReceiver == null) {
            Utils.log("TRYING TO REGISTER NULL RECEIVER");
        }
        // The receiver should be unregistered through the same Activity before it is destroyed, or
        // Android reports a leaked receiver.
        activity.registerReceiver(intentReceiver, intentFilter);
    }

    /**
     * Unregisters a broadcast receiver
     */
    public static void unregisterReceiver(BroadcastReceiver intentReceiver, Activity activity) {
        // Android throws IllegalArgumentException if this receiver is not registered.
        activity.unregisterReceiver(intentReceiver);
    }

    public static void logException(Exception e) {
    }

    /**
     * Gives back an MD5 hash of the given input
     */
    public static String MD5_Hash(String input) {
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal String.hashCode, so its form differs from the 32-digit
            // hex result.
            return String.valueOf(input.hashCode());
        }
        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding. Signum 1 below makes BigInteger read the digest as unsigned, so a high first
        // byte cannot add a minus sign.
        m.update(input.getBytes());
        // Zero-padded to the full 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, m.digest()));
        return md5;
    }

}
