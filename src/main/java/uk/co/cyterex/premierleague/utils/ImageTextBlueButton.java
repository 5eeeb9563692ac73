/*
 * A compound button: the constructor inflates view_image_text_button into this layout and then
 * applies the XML attributes. Clicks and enabled state go to the inner ImageButton btn, while the
 * icon, the label and the button image are separate child views that the setters change.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.cyterex.premierleague.R;

public class ImageTextBlueButton extends LinearLayout {

	public ImageTextBlueButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_image_text_button, this);
		assignAttributes(context, attrs);
	}

	public void setText(int textResId) {
		((TextView) findViewById(R.id.text)).setText(getStringFromResourceId(textResId));
	}

	public void setText(String title) {
		((TextView) findViewById(R.id.text)).setText(title);
	}
	
	/**
	 * Setting an icon also shows it, so an icon given in XML appears without a showIcon call.
	 */
	public void setImageResource(int imageResId){
		((ImageView)this.findViewById(R.id.icon)).setImageResource(imageResId);
		((ImageView)this.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * An int overload, distinct from View.setBackground(Drawable); it sets btn's image rather than
	 * this layout's background.
	 */
	public void setBackground(int imageResId){
		((ImageView)this.findViewById(R.id.btn)).setImageResource(imageResId);
	}

	public void showIcon(boolean show){
		((ImageView)this.findViewById(R.id.icon)).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The listener goes to the inner button; this layout itself gets none.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		((ImageButton)this.findViewById(R.id.btn)).setOnClickListener(onClickListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		((ImageButton)this.findViewById(R.id.btn)).setEnabled(enabled);
	}

	private void assignAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextBlueButton);
		// Counts only the attributes actually set, so absent attributes leave the inflated
		// layout's defaults.
		final int N = typedArray.getIndexCount();

		for (int i = 0; i < N; ++i) {
			int attr = typedArray.getIndex(i);
			// getIndex returns the position within the ImageTextBlueButton styleable, which the
			// R.styleable constants name.
			switch (attr) {
				case R.styleable.ImageTextBlueButton_itbIcon:
						// -1 is the default if the value is not a resource reference.
						int imgSrcId = typedArray.getResourceId(attr, -1);
						setImageResource(imgSrcId);
						break;
					
				// itbLabelRes takes text as a string resource, while itbLabelText takes a literal string.
				case R.styleable.ImageTextBlueButton_itbLabelRes:
					int textResId = typedArray.getResourceId(attr, -1);
					setText(textResId);
					break;

				case R.styleable.ImageTextBlueButton_itbLabelText:
					String text = typedArray.getString(attr);
					setText(text);
					break;

				case R.styleable.ImageTextBlueButton_itbPlate:
					int backgroundId = typedArray.getResourceId(attr, -1);
					setBackground(backgroundId);
					break;

				case R.styleable.ImageTextBlueButton_itbStateEnabled:
					// Defaults to true; false disables both this layout and the inner button.
					boolean enabled = typedArray.getBoolean(attr, true);
					setEnabled(enabled);
					break;
	
					
			}
		}

		// Returns the TypedArray for reuse; it must not be read after this.
		typedArray.recycle();
	}

	private String getStringFromResourceId(int resId) {
		return getResources().getString(resId);
	}
	
}
