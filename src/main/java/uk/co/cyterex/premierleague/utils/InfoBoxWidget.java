/*
 * A box with a title TextView and a description TextView from view_info_box, each hidden whenever
 * its text is null or empty. XML attributes may give the header and the message as a string
 * resource or as literal text, plus a text size for the title. The setters do the same at run
 * time.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.cyterex.premierleague.R;

public class InfoBoxWidget extends LinearLayout {

	public InfoBoxWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_info_box, this);
		assignAttributes(context, attrs);
	}

	public void setTitle(int titleResId) {
		setTitle(getStringFromResourceId(titleResId));
	}

	public void setDescription(int descriptionResId) {
		setDescription(getStringFromResourceId(descriptionResId));
	}

	public void setTitle(String title) {
		setText(R.id.txt_title, title);
	}

	public void setDescription(String description) {
		setText(R.id.txt_desc, description);
	}

	/**
	 * Parses the string resource as HTML and installs LinkMovementMethod so the links in it
	 * respond to taps; does nothing if txt_desc is absent.
	 */
	public void setDescriptionWithLinks(int descriptionResId){
		TextView desc = ((TextView) findViewById(R.id.txt_desc));
		if (desc != null) {
			desc.setText(Html.fromHtml(getStringFromResourceId(descriptionResId)));
			desc.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/**
	 * Null or empty text hides the view with GONE, so the box shrinks to the parts that have text.
	 */
	public void setText(int resId, String text) {
		((TextView) findViewById(resId)).setText(text);
		((TextView) findViewById(resId)).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
	
	public void setTitleMsg(String title, String description) {
		this.setTitle(title);
		this.setDescription(description);
	}

	/**
	 * Takes a size in pixels and passes pixels / density as dip, which the TextView multiplies
	 * back, e.g. 24 px at density 2 becomes 12 dip, drawn as 24 px.
	 */
	public void setSize(int resId, float sp_size) {
		Utils.log("sp_size: "+String.valueOf(sp_size));
		Utils.log("sp_size screen density: "+String.valueOf(Utils.getDensity(this.getContext())));
		((TextView) findViewById(resId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp_size/Utils.getDensity(this.getContext()));		
	}
	
	private void assignAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoBoxWidget);
		final int N = typedArray.getIndexCount();

		for (int i = 0; i < N; ++i) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
				case R.styleable.InfoBoxWidget_infoBoxHeader:
					try{
						// For a literal string, getResourceId returns -1 and looking up -1 throws,
						// so the catch falls back to reading the attribute as text.
						int titleResId = typedArray.getResourceId(attr, -1);
						setTitle(titleResId);
					}catch(Exception e){
						try{
							String text = typedArray.getString(attr);
							setTitle(text);
						}catch(Exception e1){
						}
					}
					break;


				case R.styleable.InfoBoxWidget_infoBoxMessage:
					try{
						int descriptionResId = typedArray.getResourceId(attr, -1);
						setDescription(descriptionResId);
					}catch(Exception e){
						try{
							String text = typedArray.getString(attr);
							setDescription(text);
						}catch(Exception e1){
						}
					}
					break;
					
				// infoBoxTextSize sets only the title's text size.
				case R.styleable.InfoBoxWidget_infoBoxTextSize:
				try {					
					// getDimension converts the XML value to pixels, which setSize expects.
					float value = typedArray.getDimension(attr, 0);
					this.setSize(R.id.txt_title, value);
				} catch (Exception e) {
					;
				}			
		}
	}

		typedArray.recycle();
}

private String getStringFromResourceId(int resId) {
	return getResources().getString(resId);
}
}
