/*
 * Copies plain text to the system clipboard. Below Honeycomb it uses the older android.text
 * ClipboardManager; from Honeycomb on it uses the android.content one with ClipData. Both come
 * from the same clipboard service name.
 */
package uk.co.cyterex.premierleague.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardManagerWrapper {
    @SuppressLint("ServiceCast")
    @SuppressWarnings("deprecation")
    public static void copyText(Context ctx, String text){
        
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
           ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE); 
           clipboard.setText(text);
        }
        else
        {
          android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE); 
          // The first argument is only the clip's label; the copied content is the text.
          ClipData clip = ClipData.newPlainText("Copied text", text);
          clipboard.setPrimaryClip(clip);
        }
    }
}
