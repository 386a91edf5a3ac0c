/*
 * Base view that inflates a layout holding one ImageView and runs a repeating animation on it. A
 * subclass supplies the Animation through createAnimation and its length through getDuration.
 * getViewAnimation builds the animation once, on first use, then sets that duration, infinite
 * repeat and the linear interpolator. setDrawable puts the image in place but hides it until
 * startAnimationView shows it and starts the animation. Each size change to positive dimensions
 * posts an AnimationStartRunnable with a 200 ms delay.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.rendavia.mticket.response.AnimationStartRunnable;
import de.rendavia.mticket.response.AppLogger;
import de.talnolor.android.qixxit.R;

public abstract class AnimationView extends LinearLayout {
    public static final String TAG = AnimationView.class.getSimpleName();

    private TicketHeaderAnimationParams animationParams;

    private final Interpolator interpolator = new LinearInterpolator();

    private View inflatedView;

    private ImageView imageView;

    private Drawable drawable;

    private Animation viewAnimation;

    public AnimationView(Context context) {
        super(context);
        inflateLayout();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * The layout is inflated with this view as its parent, so its views become children here.
     */
    private void inflateLayout() {
        inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.ticket_header_animation,
                        this);
        imageView = (ImageView) inflatedView.findViewById(R.id.animation_image_view);
    }

    /**
     * inflate with a non-null root returns that root, so this gives back this view instead of the
     * top of the window hierarchy.
     */
    @Override
    public View getRootView() {
        return inflatedView;
    }

    public TicketHeaderAnimationParams getAnimationParams() {
        return animationParams;
    }

    protected void storeAnimationParams(TicketHeaderAnimationParams animationParams) {
        this.animationParams = animationParams;
    }

    /**
     * The image stays invisible until startAnimationView, so it is not shown still before it
     * moves.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        getImageView()
                .setImageDrawable(this.drawable);
        getImageView().setVisibility(View.INVISIBLE);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Only stores the animation for getViewAnimation and does not attach it the way
     * View.setAnimation does. Animation params are not applied to an animation given here.
     */
    @Override
    public void setAnimation(Animation animation) {
        this.viewAnimation = animation;
    }

    /**
     * Once built or set, the same Animation object is returned on later calls.
     */
    public Animation getViewAnimation() {
        AppLogger.verbose(TAG, "getViewAnimation()");
        if (viewAnimation == null) {
            viewAnimation = createAnimation();
            applyAnimationParams(viewAnimation);
        }
        return viewAnimation;
    }

    protected void applyAnimationParams(Animation animation) {
        if (animation != null) {
            AppLogger.verbose(TAG, "applyAnimationParams");
            animation.setDuration(getDuration());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(getInterpolator());
        }
    }

    @Override
    protected void onSizeChanged(int w,
                                 int h,
                                 int oldw,
                                 int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only posted when the view has a real size; each such size change posts a new start.
        if ((w > 0) && (h > 0)) {
            new Handler().postDelayed(new AnimationStartRunnable(this), 200);
        }
    }

    public void startAnimationView() {
        AppLogger.verbose(TAG, "startAnimationView");
        getImageView().setVisibility(View.VISIBLE);
        // Clearing first lets a repeated start begin from the beginning instead of stacking on a
        // running animation.
        getImageView().clearAnimation();
        Animation animation = getViewAnimation();
        getImageView().startAnimation(animation);
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    protected abstract long getDuration();

    public abstract Animation createAnimation();

}
