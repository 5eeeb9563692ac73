/*
 * Walks a view tree depth-first and gives each TextView one of the two Roboto faces held by
 * FontsHelper, chosen by the bold bit of its current face. The public entry loads FontsHelper's
 * fonts, if none are loaded yet, before the walk begins.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

	/**
	 * Gives every TextView under root, root included, the Roboto regular face, or the bold one
	 * where its text is already bold. The fonts are loaded first if FontsHelper has none yet.
	 */
	public static void setRobotoFont(Context context, View root) {
		if (FontsHelper.typeface_roboto_regular == null) {
			FontsHelper.initFonts(context);
		}
		setFont(root);
	}

	private static void setFont(View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			// Only the bold bit is tested, so a bold-italic face becomes the bold face and an
			// italic one the regular face. A null face counts as not bold.
			textView.setTypeface(current != null && (current.getStyle() & Typeface.BOLD) != 0
					? FontsHelper.typeface_roboot_bold : FontsHelper.typeface_roboto_regular);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(group.getChildAt(i));
			}
		}
	}
}
