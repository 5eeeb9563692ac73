/*
 * Base for popups built from one frame layout. The constructor inflates lay_popup, adds the
 * subclass's view from onCreateView into its content_view container, and wraps the frame in an
 * outside-touchable PopupWindow of the given size with a transparent background. Two arrow images
 * in the frame can be shown or hidden around the content.
 */
package uk.co.cyterex.premierleague.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import uk.co.cyterex.premierleague.R;

public abstract class FootballPopupWindow {

	private View mConvertedView;
	private PopupWindow mPopupWindow;

	public FootballPopupWindow(Context context, int width, int height, boolean focusable){
		LayoutInflater inflater = LayoutInflater.from(context);
		
		mConvertedView = inflater.inflate(R.layout.lay_popup, null);
		
		// Runs inside the superclass constructor, before any subclass field initialisers, so
		// onCreateView must not rely on subclass fields.
		View v = onCreateView(inflater);
		getContainer().addView(v);
		
		mPopupWindow = new PopupWindow(mConvertedView, width, height, focusable);

		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_transparent));
		mPopupWindow.setOutsideTouchable(true);
	}

	protected abstract View onCreateView(LayoutInflater inflater);
	
	public void showTopArrow(boolean show){
		mConvertedView.findViewById(R.id.img_arrow_top).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showBottomArrow(boolean show){
		mConvertedView.findViewById(R.id.img_arrow).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public void showAtLocation(int gravity, int x, int y){
		if(mPopupWindow != null && mConvertedView != null){
			mPopupWindow.showAtLocation(mConvertedView, gravity, x, y);
		}
	}
	
	public void dissmis(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}
	
	public ViewGroup getContainer(){
		return (ViewGroup) mConvertedView.findViewById(R.id.content_view);
	}
}
