/*
 * Slides a drawable across its parent in a straight line, horizontally or vertically as the linear
 * animation params say, and loops it. createAnimation first rescales the drawable to match the
 * view along the cross axis. It then turns the drawable's length into a start offset relative to
 * the parent and builds a TranslateAnimation from that offset to one full parent length, while
 * getDuration derives the time from the configured speed. applyAnimationParams picks restart or
 * reverse looping and registers this view as listener, so in mirrored mode onAnimationRepeat swaps
 * between the original drawable and a flipped copy on every loop.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.ViewUtils;

public class LinearAnimationView extends AnimationView implements Animation.AnimationListener {

    private static final String logTag = LinearAnimationView.class.getSimpleName();
    /**
     * Starts true, so the first mirrored repeat switches to the flipped drawable, and every repeat
     * after that switches back and forth.
     */
    private boolean showOriginal = true;
    /**
     * Both are filled together on the first mirrored repeat and then reused, so the flipped copy
     * is built only once per view.
     */
    private Drawable originalDrawable, mirroredDrawable;

    public LinearAnimationView(Context context) {
        super(context);
    }

    public LinearAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationAndDrawable(final TicketHeaderAnimationParamsLinear params, final Drawable drawable) {
        setAnimationParams(params);
        setDrawable(drawable);
    }

    public void setAnimationParams(TicketHeaderAnimationParamsLinear params) {
        super.storeAnimationParams(params);
    }

    @Override
    public TicketHeaderAnimationParamsLinear getAnimationParams() {
        return (TicketHeaderAnimationParamsLinear) super.getAnimationParams();
    }

    @Override
    protected void applyAnimationParams(Animation animation) {
        super.applyAnimationParams(animation);
        AppLogger.verbose(logTag, "applyAnimationParams");
        // Any mode other than "repeat", including "repeat_mirrored", gets REVERSE, so on alternate
        // loops the image moves back along the same path.
        if (getAnimationParams().getMode().equals("repeat")) {
            //ANIMATION_REPEAT
            animation.setRepeatMode(Animation.RESTART);
        } else {
            //ANIMATION_REPEAT_MIRRORED
            animation.setRepeatMode(Animation.REVERSE);
        }

        // add listener to detect the animation loop
        animation.setAnimationListener(this);
    }

    @Override
    public Animation createAnimation() {
        AppLogger.verbose(logTag, "createAnimation()");
        // Rescaling runs before inflateLayout so that the start offset is computed from the
        // drawable's size after any rescaling.
        scaleDrawable();
        // Example: a root view 1080 px wide and a drawable 540 px wide give -0.5, a start delta of
        // half the parent width to the left, one image width before the near edge.
        float inflatedSize = inflateLayout();
        float fullTravel = getFullTravel();
        // The cross-axis delta stays 0 at both ends, so the image moves along one axis only.
        float visBefore = 0f;
        float visAfter = 0f;

        if (getAnimationParams().getDirection().equals("horizontal")) {
            // Switched swaps start and end, so the image travels from the far edge back to the
            // negative offset, right to left here and bottom to top in the vertical branch.
            if (getAnimationParams().isSwitched()) {
                return new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, fullTravel, Animation.RELATIVE_TO_PARENT, inflatedSize,
                    Animation.RELATIVE_TO_PARENT, visBefore, Animation.RELATIVE_TO_PARENT, visAfter
                );
            } else {
                return new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, inflatedSize, Animation.RELATIVE_TO_PARENT, fullTravel,
                    Animation.RELATIVE_TO_PARENT, visBefore, Animation.RELATIVE_TO_PARENT, visAfter
                );
            }
        } else {
            if (getAnimationParams().isSwitched()) {
                return new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, visBefore, Animation.RELATIVE_TO_PARENT, visAfter,
                    Animation.RELATIVE_TO_PARENT, fullTravel, Animation.RELATIVE_TO_PARENT, inflatedSize
                );
            } else {
                return new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, visBefore, Animation.RELATIVE_TO_PARENT, visAfter,
                    Animation.RELATIVE_TO_PARENT, inflatedSize, Animation.RELATIVE_TO_PARENT, fullTravel
                );
            }
        }
    }

    /**
     * getFullTravel computes the full traveling distance required to animate the image over the whole
     * screen in case not switched to the other side (left side or topside)
     */
    private float getFullTravel() {
        // In RELATIVE_TO_PARENT units, 1 is one whole parent length, which puts the image's
        // top-left corner on the parent's far edge, fully past it.
        return 1f;
    }

    private float inflateLayout() {
        // A root size of 0, as before layout, makes the float division give infinity or NaN
        // instead of throwing.
        float realSize = getViewSize(getRootView());
        float inflatedSize = -(getDrawableSize(getImageView().getDrawable()) / realSize);
        return inflatedSize;
    }


    @Override
    protected long getDuration() {
        float distance = getViewSize(getRootView());
        // The configured speed is passed through ViewUtils.dpToPx and the result is used as pixels
        // per second.
        float pixelPerSecond = ViewUtils.dpToPx(getAnimationParams().getSpeed(), getContext());
        AppLogger.verbose(logTag, "getAnimationDuration() distance: " + distance + " Pixel "
                + "  => dip: ");
        float dif = distance / pixelPerSecond;
        AppLogger.verbose(logTag, "getAnimationDuration() dif: " + dif);
        // Example: 1080 px at 300 px per second gives 3.6 s, which is 3600 ms. A speed of 0 gives
        // infinity, which the int cast clamps to Integer.MAX_VALUE.
        int ms = (int) (dif * 1000.f);
        AppLogger.verbose(logTag, "getAnimationDuration() calculated Duration: " + ms);
        return ms;
    }

    private int getViewSize(View view) {
        // Any direction other than "horizontal" measures height.
        int size = getAnimationParams().getDirection().equals("horizontal") ? view.getWidth() : view
            .getHeight();
        return size;
    }

    private int getDrawableSize(Drawable drawable) {
        // A missing drawable counts as size 0, which makes the start offset 0.
        if (drawable == null) {
            return 0;
        } else {
            int size = getAnimationParams().getDirection().equals("horizontal")
                ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
            return size;
        }
    }




    private void scaleDrawable() {
        AppLogger.verbose(logTag, "scaleDrawable()");
        Drawable d = getImageView().getDrawable();
        if (d != null) {
            int width, height;

            // This is the drawable's width over height before scaling: for example, 400 x 200
            // gives 2.
            float aspect = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
            if (getAnimationParams().getDirection().equals("horizontal")) {
                // scale in width
                height = getHeight();
                // Horizontal keeps the view's height, so at 150 px high the example becomes 300 x
                // 150.
                width = (int) (height * aspect);
            } else {
                // scale in height
                width = getWidth();
                // Vertical keeps the view's width, so 300 px wide with aspect 2 gives 150 px high.
                // The aspect check keeps a zero aspect from dividing by zero.
                height = aspect > 0 ? (int) (width / aspect) : 0;
            }

            // Before layout getWidth or getHeight is 0, so nothing is rescaled and the drawable
            // keeps its size.
            if (width > 0 && height > 0) {
                AppLogger.verbose(logTag, "scaleDrawable() new Size: " + width + " x " + height + " Pixel (WxH)");
                // The drawable is rendered to a bitmap first because createScaledBitmap takes a
                // bitmap as its source.
                Bitmap b = toBitmap(d);
                Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, true);
                setDrawable(new BitmapDrawable(getResources(), bitmapResized));
            }
        }
    }



    @Override
    public void onAnimationEnd(Animation animation) {
        AppLogger.verbose(logTag, " onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Only "repeat_mirrored" swaps drawables; "repeat" and any other mode leave the image as
        // it is.
        if (getAnimationParams().getMode().equals("repeat_mirrored")) {
            AppLogger.verbose(logTag, " onAnimationRepeat mirroring now");
            // Checking both fields means the mirrored copy is built once, from whatever drawable
            // is showing on the first repeat.
            if (originalDrawable == null && mirroredDrawable == null) {
                createMirroredDrawable();
            }
            showOriginal = !showOriginal;
            if (showOriginal) {
                setDrawable(originalDrawable);
            } else {
                setDrawable(mirroredDrawable);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        AppLogger.verbose(logTag, " onAnimationStart");
    }

    private void createMirroredDrawable() {
        // Keeps the current drawable so that later repeats can restore it.
        originalDrawable = getDrawable();
        Bitmap originalBitmap = toBitmap(getDrawable());
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Horizontal motion flips left to right, and any other direction flips upside down.
        if (getAnimationParams().getDirection().equals("horizontal")) {
            // x-mirroring
            matrix.preScale(-1.0f, 1.0f);
        } else {
            // y-mirroring
            matrix.preScale(1.0f, -1.0f);
        }
        // recreate the new Bitmap
        Bitmap mirroredBitmap = Bitmap
            .createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
        mirroredDrawable = new BitmapDrawable(getResources(), mirroredBitmap);
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size.
            // Bitmap.createBitmap rejects sizes of 0 or less, such as the -1 of a drawable that
            // has no intrinsic size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
