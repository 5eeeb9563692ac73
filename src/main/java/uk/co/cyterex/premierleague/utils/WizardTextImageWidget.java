/*
 * A compound LinearLayout that inflates a layout with a text view and left and right image views,
 * then applies a Roboto weight from the roboto_type XML attribute. The constructor must inflate
 * first, because setTypeface looks up the text view by id. The setters change the text, show an
 * image as a background and attach a click listener to the whole widget.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.cyterex.premierleague.R;

public class WizardTextImageWidget extends LinearLayout implements IRobotoTypeface{
    
    public WizardTextImageWidget(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        // Inflation must come before assignAttributes; otherwise findViewById in setTypeface
        // returns null.
        inflate(context, R.layout.view_text_image_widget, this);
        assignAttributes(context, attrs);
        
    }
    
    public void setButtonText(String txt) {
        ((TextView)findViewById(R.id.display_text_view)).setText(txt);
    }
    
    public void setButtonOnClickListener(OnClickListener onClickListener) {
        // The listener goes on the layout itself, so a tap anywhere in the widget, images
        // included, triggers it.
        this.setOnClickListener(onClickListener);
    }

    @Override
    public void setTypeface(int roboto_type) {
        TextView txtView = ((TextView)findViewById(R.id.display_text_view));
        // 1 = regular, 2 = medium, 3 = bold
        switch (roboto_type) {
        // The cases use FontsHelper constants and shared static typefaces. Any unmatched value,
        // including the -1 default from assignAttributes, leaves the current typeface unchanged.
        case FontsHelper.ROBOTO_REGULAR:
            txtView.setTypeface(FontsHelper.typeface_roboto_regular);
            break;
        case FontsHelper.ROBOTO_MEDIUM:
            txtView.setTypeface(FontsHelper.typeface_roboto_medium);
            break;
        case FontsHelper.ROBOTO_BOLD:
            txtView.setTypeface(FontsHelper.typeface_roboot_bold);
            break;
        default:
            break;
        }
    }

    @Override
    public void assignAttributes(Context context, AttributeSet attrs) {
        // getIndexCount covers only attributes actually set in XML, so without roboto_type
        // setTypeface is never called. The array must be recycled afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoFontType);
        int attrCount = typedArray.getIndexCount();
        for(int i = 0; i < attrCount; i++){
            int attr = typedArray.getIndex(i);
            switch (attr){
                case R.styleable.RobotoFontType_roboto_type:
                    int roboto_type = typedArray.getInteger(attr, -1); 
                    setTypeface(roboto_type);
                    break;
            }
        }
        typedArray.recycle();
    }
    
    public void setLeftDrawable(int resId) {
        ImageView img = (ImageView)findViewById(R.id.display_image_left_view);
        // The image is made visible and the drawable set as its background, which stretches it to
        // the view's bounds.
        img.setVisibility(View.VISIBLE);
        img.setBackgroundResource(resId);
    }
    
    public void setRightDrawable(int resId) {
        ImageView img = (ImageView)findViewById(R.id.display_image_right_view);
        img.setVisibility(View.VISIBLE);
        img.setBackgroundResource(resId);
    }
    
}
