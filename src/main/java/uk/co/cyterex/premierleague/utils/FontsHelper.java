/*
 * Loads three Roboto typefaces from the app's assets into static fields shared across the app;
 * initFonts must run before the fields are read, since they stay null until then.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsHelper{
	public static  Typeface typeface_roboto_regular;
	public static  Typeface typeface_roboto_medium;
	public static  Typeface typeface_roboot_bold;
	
	/**
	 * Integer codes for the three weights, starting at 1.
	 */
	public final static int ROBOTO_REGULAR = 1;
	public final static int ROBOTO_MEDIUM = 2;
	public final static int ROBOTO_BOLD = 3;
	
	public static void initFonts(Context context){
		typeface_roboto_regular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		typeface_roboto_medium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
		typeface_roboot_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
	}
}
