/*
 * Pairs a dismissed row's view with its list position and orders such pairs by descending position
 * for the batch callback.
 */
package de.rendavia.mticket.response;

import android.view.View;

    class PendingDismiss implements Comparable<Object> {

        final SwipeTouchListener owner;
        public int position;
        public View view;


        @Override
        public int compareTo(Object object) {
            return comparePosition((PendingDismiss) object);
        }

        public PendingDismiss(SwipeTouchListener owner, int position, View view) {
            this.owner = owner;
            this.position = position;
            this.view = view;
        }

        /**
         * Example: comparing position 3 against 7 gives 7 - 3 = 4, so 3 sorts after 7.
         */
        public int comparePosition(PendingDismiss other) {
            // Sort by descending position
            return other.position - position;
        }

    }
