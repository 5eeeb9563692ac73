/*
 * ScrollView that declines to intercept mostly horizontal drags, leaving them to its children.
 */
package uk.co.cyterex.premierleague;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

	float touchX;
	float touchY;

	boolean isMovingHorizontal;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();

		float y = ev.getY();
		float x = ev.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			touchX = ev.getX();
			touchY = ev.getY();

			// Each gesture starts as horizontal; the first move whose vertical distance reaches
			// the horizontal one switches it to vertical until the next down event.
			isMovingHorizontal = true;

			super.onInterceptTouchEvent(ev);

		} else if (action == MotionEvent.ACTION_MOVE) {
			if (isMovingHorizontal == true) {
				float deltaX = Math.abs(touchX - x);
				float deltaY = Math.abs(touchY - y);
				
				// Example: a move of 30 px across and 10 px down returns false, so children keep
				// the event.
				if (deltaX > deltaY) {
					return false;
				} else {
					isMovingHorizontal = false;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
