/*
 * Runs when one row's height collapse ends and, once every in-flight dismissal of the
 * SwipeTouchListener has finished, reports their positions in one batch and restores the rows.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.view.ViewGroup;

import java.util.Collections;

    class CollapseAnimationEnd extends PanelTransition {

        final SwipeTouchListener owner;
        final int height;

        CollapseAnimationEnd(SwipeTouchListener owner, int originalHeight) {
            this.owner = owner;
            this.height = originalHeight;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            --owner.pendingAnimations;
            // Only the last ending animation acts; earlier ones just decrement, so dismissing two
            // rows in quick succession yields one callback.
            if (owner.pendingAnimations == 0) {
                // No active animations, process all pending dismisses.
                // Sort by descending position
                Collections.sort(owner.pendingDismisses);

                int[] dismissPositions = new int[owner.pendingDismisses.size()];
                // Example: pending positions 2 and 5 sort to 5, 2 and the array becomes {5, 2}.
                for (int i = owner.pendingDismisses.size() - 1; i >= 0; i--) {
                    dismissPositions[i] = owner.pendingDismisses.get(i).position;
                }
                owner.dismissCallback.onDismiss(owner.listView, dismissPositions);

                ViewGroup.LayoutParams lp;
                // After the callback each row's offset and height are reset so a recycled row view
                // shows at its normal size; every row gets this instance's saved height, not its
                // own.
                for (PendingDismiss pendingDismiss : owner.pendingDismisses) {
                    // Reset view presentation
                    pendingDismiss.view.setTranslationX(0);
                    lp = pendingDismiss.view.getLayoutParams();
                    lp.height = height;
                    pendingDismiss.view.setLayoutParams(lp);
                }

                owner.pendingDismisses.clear();
            }
        }
    }
