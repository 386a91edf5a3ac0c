/*
 * Listens for the end of a row's slide off screen and then asks the SwipeTouchListener to collapse
 * that row, passing the view and position captured at ACTION_UP.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.view.View;

    class DismissAnimationEnd extends PanelTransition {

        final SwipeTouchListener owner;
        final View view;
        final int position;

        DismissAnimationEnd(SwipeTouchListener owner, View downView, int downPosition) {
            this.owner = owner;
            this.view = downView;
            this.position = downPosition;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            owner.performDismiss(view, position);
        }
    }
