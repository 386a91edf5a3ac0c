/*
 * Spins the image one full turn about its centre, forever, driven by circular animation params:
 * isSwitched reverses the direction and the speed sets the period. The params must be set before
 * the animation is first built, because createAnimation and getDuration read them.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;

public class CircularAnimationView extends AnimationView {
    public static final String TAG = CircularAnimationView.class.getSimpleName();

    public CircularAnimationView(Context context) {
        super(context);
    }

    public CircularAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationAndDrawable(TicketHeaderAnimationParamsCircular animationParams,
                                        Drawable drawable) {
        setAnimationParams(animationParams);
        setDrawable(drawable);
    }

    public void setAnimationParams(TicketHeaderAnimationParamsCircular animationParams) {
        super.storeAnimationParams(animationParams);
    }

    /**
     * The cast holds because setAnimationParams accepts only the circular params type.
     */
    @Override
    public TicketHeaderAnimationParamsCircular getAnimationParams() {
        return (TicketHeaderAnimationParamsCircular) super.getAnimationParams();
    }

    @Override
    public Animation createAnimation() {
        if (getAnimationParams().isSwitched()) {

            // RELATIVE_TO_PARENT with 0.5 on both axes pivots at the middle of the parent's size.
            return new RotateAnimation(360f,
                    0f,
                    Animation.RELATIVE_TO_PARENT,
                    .5f,
                    Animation.RELATIVE_TO_PARENT,
                    .5f);
        }
        return new RotateAnimation(0f,
                360f,
                Animation.RELATIVE_TO_PARENT,
                .5f,
                Animation.RELATIVE_TO_PARENT,
                .5f);
    }

    @Override
    protected long getDuration() {
        // Treats speed as degrees per second: one 360 degree turn takes 360000 / speed ms, so a
        // speed of 90 gives 4000 ms.
        return (long) (360 * 1000.0 / getAnimationParams().getSpeed());
    }
}
