package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * When expanded, this GridView measures tall enough to show every row at once instead of
 * scrolling.
 */
public class ExpandableHeightGridView extends GridView
{
	boolean expanded = false;

	public ExpandableHeightGridView(Context context)
	{
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle)
	{
	    super(context, attrs, defStyle);
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (isExpanded())
		{
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode. 
			int expandSpec = MeasureSpec.makeMeasureSpec(
					0xFFFFFF,
					MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height into the layout params keeps later layout passes at the
			// full height.
			params.height = getMeasuredHeight();

		} else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The change only takes effect on the next measure pass, because no relayout is requested
	 * here.
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}	
}
