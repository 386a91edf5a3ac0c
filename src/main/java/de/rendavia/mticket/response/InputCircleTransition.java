/*
 * Animator callbacks for the input-circle animation on the request screen. At start they clear the
 * screen's animation view and refill it with a copy of the tapped input view's content. At end
 * they restore the tab content's layout params, dismiss the overlay dialog, hide the animation
 * view and detach themselves from the enter animation.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * animierter Input Circle
 */
class InputCircleTransition extends PanelTransition {
	final ConnectionRequestScreen panel;
	final View source;
	final LinearLayout.LayoutParams params;

	InputCircleTransition(ConnectionRequestScreen panel, View source, LinearLayout.LayoutParams params) {
		this.panel = panel;
		this.source = source;
		this.params = params;
	}

	@Override
	public void onStart(Animator anim) {
		// The favourite layout, with its icon and name, is used only when the tapped view is the
		// destination or start field and that field's favourite is set. Any other case falls
		// through to the generic layout, which copies label, edit text, text size, both values and
		// their hints.
		if ((source.getId() == R.id.conn_destination && panel.destinationFavorite != null)
				|| (source.getId() == R.id.conn_start && panel.startFavorite != null)) {
			((ViewGroup) panel.animationView).removeAllViews();
			panel.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_favinput_circle, (ViewGroup) panel.animationView, true);
			((ImageView) panel.animationView.findViewById(R.id.fav_icon)).setImageDrawable(((ImageView) source.findViewById(R.id.fav_icon)).getDrawable());
			((HafTextView) panel.animationView.findViewById(R.id.fav_name)).setText(((HafTextView) source.findViewById(R.id.fav_name)).getText());
		} else {
			((ViewGroup) panel.animationView).removeAllViews();
			panel.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_input_circle_elements, (ViewGroup) panel.animationView, true);
			((HafTextView) panel.animationView.findViewById(R.id.label)).setText(((HafTextView) source.findViewById(R.id.label)).getText());
			((HafTextView) panel.animationView.findViewById(R.id.edit)).setText(((HafTextView) source.findViewById(R.id.edit)).getText());
			// getTextSize yields pixels, so the size is divided by density before it is handed to
			// setTextSize. For example, 48 px at density 3.0 becomes 16.
			float density = panel.talnolorContext.getContext().getResources().getDisplayMetrics().density;
			((HafTextView) panel.animationView.findViewById(R.id.edit)).setTextSize(((HafTextView) source.findViewById(R.id.edit)).getTextSize() / density);
			((HafTextView) panel.animationView.findViewById(R.id.value1)).setText(((HafTextView) source.findViewById(R.id.value1)).getText());
			((HafTextView) panel.animationView.findViewById(R.id.value2)).setText(((HafTextView) source.findViewById(R.id.value2)).getText());
			((HafTextView) panel.animationView.findViewById(R.id.value1)).setHint(((HafTextView) source.findViewById(R.id.value1)).getHint());
			((HafTextView) panel.animationView.findViewById(R.id.value2)).setHint(((HafTextView) source.findViewById(R.id.value2)).getHint());
		}
	}

	@Override
	public void onEnd(Animator anim) {
		// These are the layout params given at construction, applied to the tab content view found
		// from the scroller's root view.
		panel.requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).setLayoutParams(params);
		panel.overlayDialog.dismiss();
		panel.animationView.setVisibility(View.GONE);
		// The listener removes itself so that it fires once, and then the screen drops its
		// reference to the animation.
		panel.enterAnimation.removeListener(this);
		panel.enterAnimation = null;
	}
}
