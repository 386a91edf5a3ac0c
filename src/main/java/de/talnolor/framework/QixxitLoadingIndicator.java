/*
 * Displays a loading message beside an image that spins endlessly, on the message-layer background
 * in a horizontal row. The spin starts in init, is restarted when the view becomes visible, and is
 * cleared when it is hidden or detached. Text changes are posted to the main thread rather than
 * applied directly.
 */
package de.talnolor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.response.LoadingTextUpdater;
import de.talnolor.android.qixxit.R;

public class QixxitLoadingIndicator extends LinearLayout {

    private ImageView loadingImage;
    public TextView messageView;
    private RotateAnimation spinAnimation;

    public QixxitLoadingIndicator(Context context) {
        super(context);
        init();
    }

    public QixxitLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QixxitLoadingIndicator(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.haf_bg_message_layer);
        setOrientation(HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.haf_loading_layout,
                this, true);

        loadingImage = (ImageView) findViewById(R.id.haf_loading_image);

        Drawable d = loadingImage.getDrawable();
        // Only a BitmapDrawable gets an animation. Otherwise spinAnimation stays null and
        // setVisibility never starts one.
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // The pivot is the bitmap centre, in pixels. One turn every 2000 ms, linear and
            // endless.
            spinAnimation = new RotateAnimation(0, 360, b.getWidth() / 2,
                    b.getHeight() / 2);
            spinAnimation.setDuration(2000);
            spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
            spinAnimation.setInterpolator(new LinearInterpolator());

            // Starts right away, so a freshly built indicator is already spinning.
            loadingImage.startAnimation(spinAnimation);
        }

        messageView = (TextView) findViewById(R.id.haf_loading_message);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // loadingImage is null until init assigns it, and the check covers any call that comes
        // before that.
        if (loadingImage != null) {
            if (visibility == View.VISIBLE && spinAnimation != null) {
                loadingImage.startAnimation(spinAnimation);
            } else {
                // Any value other than VISIBLE, that is INVISIBLE or GONE, stops the spin.
                loadingImage.clearAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingImage != null) {
            // Stops the endless animation once the view leaves the window.
            loadingImage.clearAnimation();
        }
    }

    public void setText(String message) {
        // A new main-thread handler is made on each call, and the update runs later, so the text
        // changes after this method returns even on the main thread.
        Handler h = new Handler(Looper.getMainLooper());
        // update the message on the main thread
        h.post(new LoadingTextUpdater(this, message));
    }

    public void setText(int resId) {
        // Resolves the string resource and then takes the same posting path.
        setText(getContext().getResources().getString(resId));
    }
}
