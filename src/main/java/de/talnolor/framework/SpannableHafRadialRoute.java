/*
 * Radial route view with smaller fixed radii: every constructor chains to the three-argument one,
 * which reads inner, outer and highlight radii from dimension resources once and turns off
 * highlighting of the current item; the overrides return those stored values.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;

import de.talnolor.android.qixxit.R;

public class SpannableHafRadialRoute extends HafRadialRoute {

    /**
     * Pixel values from getDimension, set once per instance.
     */
    private final float innerRadius, outerRadius, highlightRadius;

    public SpannableHafRadialRoute(Context context) {
        this(context, null);
    }

    public SpannableHafRadialRoute(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannableHafRadialRoute(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        innerRadius = context.getResources().getDimension(R.dimen.haf_inner_radius_small);
        outerRadius = context.getResources().getDimension(R.dimen.haf_outer_radius_small);
        highlightRadius = context.getResources().getDimension(R.dimen.haf_outer_radius_highlight_small);

        setHighlightCurrent(false);
    }

    @Override
    protected float getInnerRadius() {
        return innerRadius;
    }

    @Override
    protected float getOuterRadius() {
        return outerRadius;
    }

    @Override
    protected float getHighlightRadius() {
        return highlightRadius;
    }
}
