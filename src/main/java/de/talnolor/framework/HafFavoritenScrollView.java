/*
 * Builds a view for every adapter row inside an inner vertical LinearLayout and lets the user drag
 * that inner layout up and down. Unless the parent gives an exact height, the height is fitted to
 * the first three rows. Dragging works only with more than three rows. setAdapter must run before
 * measuring or touch handling, because both read the inner layout.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HafFavoritenScrollView extends LinearLayout implements View.OnTouchListener {
	private int scrollOffset = 0;
	/**
	 * Raw screen Y of the last ACTION_DOWN, compared on release to tell a tap from a drag.
	 */
	private float touchDownY;
	/**
	 * Raw Y of the previous touch event, so each ACTION_MOVE shifts by the distance moved since
	 * the last event, not since the press.
	 */
	private float lastTouchY;
	private int childHeight = 0;
	private LinearLayout content;
	private Context context;

	public HafFavoritenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.setOnTouchListener(this);
		this.setDrawingCacheEnabled(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nMode = MeasureSpec.getMode(heightMeasureSpec);
		int nSize = MeasureSpec.getSize(heightMeasureSpec);
		int nHeight = 0;
		// The height is the sum of up to the first three rows. For example, rows of 80, 80 and 90
		// px give 250. Under AT_MOST the sum is capped at the parent's limit.
		if (nMode != MeasureSpec.EXACTLY) {
			for (int i = 0; i < content.getChildCount()   && i < 3;i++) {
				View view = content.getChildAt(i);
				if (view instanceof ViewGroup) {
					// Row groups get width-filling, wrap-content params so they measure to the
					// height of their content.
					view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				view.measure(widthMeasureSpec, heightMeasureSpec);
				childHeight = view.getMeasuredHeight();
				nHeight += childHeight;
			}
			if (nMode == MeasureSpec.AT_MOST && nHeight > nSize) {
				if (nHeight > nSize)
					nHeight = nSize;
			}
		}else{
			nHeight = getMeasuredHeight();
		}
		setMeasuredDimension(getMeasuredWidth(), nHeight);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		System.out.println("ScrollView: ScrollView TOUCH "+ event.getAction());
		boolean ret = true;
		
		if (content.getChildCount() <=3)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchDownY = event.getRawY();
			this.lastTouchY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE ) {
			int nOffsetY = (int) (event.getRawY() - this.lastTouchY);
			// nMinTop is the highest the content may go, with its last row's bottom at the inner
			// bottom edge; the next check keeps its top from going below the top padding. For
			// example, height 300, padding 0 and last bottom 500 give -200.
			int nMinTop = getHeight() - getPaddingBottom() - content.getChildAt(content.getChildCount() - 1).getBottom();
			if (content.getTop() + nOffsetY < nMinTop)
				nOffsetY = nMinTop - content.getTop();
			if (content.getTop() + nOffsetY > getPaddingTop())
				nOffsetY = getPaddingTop() - content.getTop();
			System.out.println("nOffsetY=" + nOffsetY);
			
			
			content.offsetTopAndBottom(nOffsetY);

			this.lastTouchY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// a touch released where it started is not consumed
			if (this.touchDownY == event.getRawY()) {
				ret = false;
			}
		} else {
			// Any other action is passed on unconsumed.
			ret = false;
		}

		return ret;
	}

	public void setAdapter(ListAdapter adapter) {
		this.removeAllViews();

		content = new LinearLayout(context);
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		// Rows cannot take focus, and the inner layout shares this touch listener so drags that
		// start on rows also scroll.
		content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		content.setOnTouchListener(this);
		this.addView(content);

		// Every row is created at once with no convertView, so nothing is recycled.
		for (int i = 0; i < adapter.getCount(); i++) {
			View oView=adapter.getView(i,null,this);
			
			content.addView(oView);
		}
	}

}
