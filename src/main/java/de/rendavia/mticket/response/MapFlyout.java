/*
 * Map panel that slides in from one screen edge and holds one FlyoutContent at a time.
 * Construction inflates a horizontal or vertical layout according to gravity, picks the matching
 * container views and slide animations, and attaches a layout listener so the content can report
 * its height. showScreen makes the container visible and plays the fly-in. onLeave notifies the
 * listener, plays the fly-out and has the content leave on the UI thread. setContent swaps the
 * content view and reports the old and new content to the listener.
 */
package de.rendavia.mticket.response;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

public class MapFlyout extends BaseScreenFragment {

    ViewGroup contentContainer;
    private View contentView;
    private LinearLayout additionalContent;
    private ViewGroup flyoutLayout;
    private Animation showAnimation;
    private Animation hideAnimation;
    private FlyoutListener listener;
    FlyoutContent content = null;
    /**
     * Tracks whether the flyout is shown; isShowing also requires contentContainer to be set.
     */
    private boolean visible = false;
    /**
     * Sets the initial container visibility: GONE for top and bottom, and INVISIBLE for left and
     * right, which clear this flag.
     */
    boolean hidden = true;
    private int gravity = Gravity.BOTTOM;

    public MapFlyout(TalnolorContext context, int gravity) {
        super(context);

        this.gravity = gravity;
        initViews();
    }

    private void initViews() {
        // Left and right use the horizontal layout; any other gravity uses the vertical one.
        if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
            contentView = LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_map_flyout_horizontal, null);
        }
        else {
            contentView = LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_map_flyout_vertical, null);
        }
        switch (gravity) {
        case Gravity.LEFT:
            contentView.findViewById(R.id.haf_map_flyout_horizontal).setVisibility(View.VISIBLE);
            additionalContent = (LinearLayout) contentView.findViewById(R.id.haf_map_flyout_additional_content_horizontal);
            // For the side layouts the animated view and the content container are the same view,
            // while top and bottom animate an outer layout that holds the container.
            flyoutLayout = contentContainer = (ViewGroup) contentView.findViewById(R.id.haf_map_flyout_content_left);
            showAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyin_animation_left);
            hideAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyout_animation_left);
            hidden = false;
            break;
        case Gravity.RIGHT:
            contentView.findViewById(R.id.haf_map_flyout_horizontal).setVisibility(View.VISIBLE);
            additionalContent = (LinearLayout)contentView.findViewById(R.id.haf_map_flyout_additional_content_horizontal);
            flyoutLayout = contentContainer = (ViewGroup) contentView.findViewById(R.id.haf_map_flyout_content_right);
            showAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyin_animation_right);
            hideAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyout_animation_right);
            hidden = false;
            break;
        case Gravity.TOP:
            flyoutLayout = (LinearLayout)contentView.findViewById(R.id.haf_map_flyout_vertical_top);
            flyoutLayout.setVisibility(View.VISIBLE);
            additionalContent = (LinearLayout) contentView.findViewById(R.id.haf_map_flyout_additional_content_top);
            contentContainer = (ViewGroup) contentView.findViewById(R.id.haf_map_flyout_content_top);
            showAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyin_animation_top);
            hideAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyout_animation_top);
            break;
        default:
            // Any gravity other than left, right or top is normalised to bottom, so
            // Gravity.CENTER, for example, ends up here.
            gravity = Gravity.BOTTOM;
            flyoutLayout = (LinearLayout)contentView.findViewById(R.id.haf_map_flyout_vertical_bottom);
            flyoutLayout.setVisibility(View.VISIBLE);
            additionalContent = (LinearLayout) contentView.findViewById(R.id.haf_map_flyout_additional_content_bottom);
            contentContainer = (ViewGroup) contentView.findViewById(R.id.haf_map_flyout_content_bottom);
            showAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyin_animation_bottom);
            hideAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_map_flyout_animation_bottom);
            break;
        }

        // Each layout pass of the container goes through FlyoutLayoutListener to the current
        // content's onLayoutChanged.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new FlyoutLayoutListener(this));

        contentContainer.setVisibility(hidden ? View.GONE : View.INVISIBLE);

        // Only the hide animation gets a listener.
        hideAnimation.setAnimationListener(new FlyoutAnimationListener(this));
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // This guard keeps a repeated showScreen from replaying the fly-in.
        if (!isShowing()) {
            visible = true;
            contentContainer.setVisibility(View.VISIBLE);

            flyoutLayout.startAnimation(showAnimation);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // The listener hears that the content was removed even when the flyout is not showing.
        if (listener != null) {
            listener.onContentChanged(content, null);
        }

        if (isShowing()) {
            visible = false;

            flyoutLayout.startAnimation(hideAnimation);

            // The content's onLeave is posted right after the hide animation starts, not when it
            // ends.
            talnolorContext.getApp().runOnUiThread(new FlyoutHideRunnable(this));
        }
    }

    public boolean isShowing() {
        return contentContainer != null && visible;
    }

    public void setContent(FlyoutContent content) {
        // The outgoing content's large flag is cleared before it is replaced.
        if (this.content != null) {
            this.content.setLarge(false);
        }

        if (listener != null) {
            // The listener gets the old content, which may be null, and the new one before the
            // field changes.
            listener.onContentChanged(this.content, content);
        }

        this.content = content;
        // content must not be null, because setOwner is called on it directly.
        content.setOwner(this);

        // The container holds only the current content's view.
        contentContainer.removeAllViews();
        contentContainer.addView(content.getContentView());
    }

    public void setListener(FlyoutListener listener) {
        this.listener = listener;
    }

}
