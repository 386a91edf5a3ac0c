/*
 * Builds the view transitions for the connection screens: a card flip, a placeholder animation,
 * and AnimationSet graphs for the booking, details, guidance and product filter transitions. Each
 * builder finds views by resource id or by a numeric id made of a base plus a segment index, and
 * reads their current sizes and screen positions. The private geometry helpers at the bottom turn
 * those readings into offsets and ratios, and the builder registers property animators grouped
 * around one anchor animator. Most builders delay fades by a quarter of the configured duration
 * and moves by the remaining three quarters. Values are measured while the set is built, so they
 * only mean something once the source and target layouts have been laid out; below API level 11
 * every builder returns a set with no animators and a 1 ms duration.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;

/**
 * Provides the animations used for the transitions between the connection, details,
 * guidance and product filter views
 */
public class ConnectionAnimations {

    /**
     * Starting view ids of dynamically added views; the segment index is added to each of them
     */
    private static final int[] viewIdBases = {67584, 67840, 68096, 68352, 68608, 68864, 69120, 69376};

    /**
     * Creates a card flip animation for the given view
     */
    public static Animation createViewAnimation(View v, boolean reverse, boolean doForward) {
        // A new instance is created on each call, so no animation object is shared between views.
        return new CardFlipAnimation(v, reverse, doForward);
    }

    /**
     * Creates a no-op animation
     */
    public static Animation createNoOpAnimation() {
        // create a dummy animation that does nothing and is finished after 1ms.
        NoOpAnimation noop = new NoOpAnimation();
        // Used where an Animation object is required but no visible transition should happen; with
        // a 1 ms duration its end comes almost at once after it starts.
        noop.setDuration(1L);
        return noop;
    }

    /**
     * Builds the animation set that fades out the navigation buttons and the labels of the given rows,
     * shrinks the navigation buttons to zero width and then moves the connection view by the
     * widest label and the given vertical offset.
     */
    public static AnimationSet buildBookingHideAnimation(final ViewGroup container, ConnectionRowViews[] leftRowViews, final int leftRowWidth) {
        // Starts empty; the rest of the method either only gives it a 1 ms duration or adds every
        // animator of the transition to it.
        AnimationSet bookingAnimation = new AnimationSet();

        // Property animation and the View alpha and translation properties that these animators
        // set exist only from API level 11, so older devices get a set without animators and the
        // views keep their current state.
        if (TalnolorUtils.getSdkVersion() < 11) {
            bookingAnimation.setDuration(1);
        } else {
            // Timing split used throughout this class: a configured duration of 400 ms gives
            // FADE_DELAY 100 and MOVE_DELAY 300. Integer division rounds down, so 402 gives 100
            // and 302, and the two always add up to the full duration.
            final int ANIM_DURATION = container.getResources().getInteger(R.integer.booking_anim_duration);
            final int FADE_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_DELAY;

            // Both buttons are cast to ImageButton and used without null checks, so the container
            // must hold both ids.
            final ImageButton prevButton = (ImageButton) container.findViewById(R.id.connoverviewPrevBtn);
            final ImageButton nextButton = (ImageButton) container.findViewById(R.id.connoverviewNextBtn);

            //Fade out navigation buttons and decrease their width to 0
            final ObjectAnimatorCompat objAnim = ObjectAnimatorCompat.ofFloat(prevButton, "alpha", 0).setStartDelay(FADE_DELAY);
            // objAnim, the fade of the previous button, is the anchor of the whole set. The other
            // fades are grouped with it, and the width shrink and the final move are placed after
            // it, so nothing shrinks or moves while the buttons are still visible.
            bookingAnimation.play(objAnim).with(ObjectAnimatorCompat.ofFloat(nextButton, "alpha", 0).setStartDelay(FADE_DELAY));

            // WidthEvaluator drives each button's width from its current measured width down to 0
            // over MOVE_DELAY. A button that has not been laid out yet starts at width 0.
            bookingAnimation.play(ObjectAnimatorCompat.ofValues(new WidthEvaluator(prevButton), prevButton.getWidth(), 0)
                    .setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new WidthEvaluator(nextButton), nextButton.getWidth(), 0)
                    .setDuration(MOVE_DELAY))
                    .after(objAnim);

            //fade out talnolor labels and measure their width
            int labelWidth = 0;
            // labelWidth ends as the widest icon, name, price or duration view across all rows;
            // label views are faded but not measured. Example: icon 40, name 120 and price 60 give
            // 120, so the connection view later moves 120 px left. An empty array leaves 0 and the
            // view moves only vertically; a null array fails in the for-each.
            for (ConnectionRowViews rv : leftRowViews) {
                if (rv.labelView != null) {
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.labelView, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }
                // The extra label is faded only when the row also has a main label view; a row
                // that has only an extra label keeps it visible.
                if ((rv.labelExtra != null) && (rv.labelView != null)) {
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.labelExtra, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }
                if (rv.iconView != null) {
                    labelWidth = Math.max(labelWidth, rv.iconView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.iconView, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }

                if (rv.nameView != null) {
                    labelWidth = Math.max(labelWidth, rv.nameView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.nameView, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }

                if (rv.priceView != null) {
                    labelWidth = Math.max(labelWidth, rv.priceView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.priceView, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }

                if (rv.durationView != null) {
                    labelWidth = Math.max(labelWidth, rv.durationView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.durationView, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
                }
            }
            // Views with ids 65543, 65544 and 65545 are optional here; each one found is faded
            // together with the anchor.
            View view = container.findViewById(65543);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
            }
            view = container.findViewById(65544);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
            }
            view = container.findViewById(65545);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_DELAY)).with(objAnim);
            }

            // move connection overview by the label width
            bookingAnimation.play(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conndetails_connview), "translationX", -labelWidth)
                    .setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conndetails_connview), "translationY", -leftRowWidth).setStartDelay(MOVE_DELAY))
                    .after(objAnim);
        }

        // Returned unstarted. On the animated path the connection view ends translated by
        // (-labelWidth, -leftRowWidth): with 120 and 48 it moves 120 px left and 48 px up.
        // buildBookingShowAnimation undoes this by animating both translations back to 0.
        return bookingAnimation;
    }


    /**
     * Builds the animation set that restores the navigation buttons to the given widths, fades them
     * and the row labels back in and moves the connection view back to its original location.
     */
    public static AnimationSet buildBookingShowAnimation(final ViewGroup container,
                                                         ConnectionRowViews[] leftRowViews,
                                                         final int leftRowWidth, final int rightRowWidth,
                                                         final int startViewHeight) {
        // Mirrors buildBookingHideAnimation, but the anchor is the width restore instead of a
        // fade, so the buttons get their space back before they and the labels become visible
        // again.
        AnimationSet bookingAnimation = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            bookingAnimation.setDuration(1);
        } else {
            // Reads the same integer resource as the hide animation, so hiding and showing take
            // equal time and use the same quarter and three-quarter split.
            final int ANIM_DURATION = container.getResources().getInteger(R.integer.booking_anim_duration);
            final int FADE_IN_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_IN_DELAY;

            final ImageButton prevButton = (ImageButton) container.findViewById(R.id.connoverviewPrevBtn);
            final ImageButton nextButton = (ImageButton) container.findViewById(R.id.connoverviewNextBtn);

            //restore the width of the navigation buttons
            final ValueAnimatorCompat widthAnim = ObjectAnimatorCompat.ofValues(new WidthEvaluator(prevButton), 0, leftRowWidth)
                    .setDuration(MOVE_DELAY);
            // widthAnim grows the previous button from 0 to leftRowWidth, and the next button is
            // grouped with it from 0 to rightRowWidth. The target widths come from the caller,
            // since nothing in this class remembers the widths the buttons had before hiding.
            bookingAnimation.play(widthAnim).with(ObjectAnimatorCompat.ofValues(new WidthEvaluator(nextButton), 0, rightRowWidth)
                    .setDuration(MOVE_DELAY));

            //fade in navigation buttons
            bookingAnimation.play(ObjectAnimatorCompat.ofFloat(prevButton, "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(nextButton, "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .after(widthAnim);

            //fade in talnolor labels
            int labelWidth = 0;
            // Each fade-in is placed after widthAnim with FADE_IN_DELAY, so labels reappear only
            // once the buttons have their width back. The same rule as in the hide animation
            // applies: an extra label is shown only when a main label view exists in that row.
            for (ConnectionRowViews rv : leftRowViews) {
                if (rv.labelView != null) {
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.labelView, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }
                if ((rv.labelExtra != null) && (rv.labelView != null)) {
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.labelExtra, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }
                if (rv.iconView != null) {
                    labelWidth = Math.max(labelWidth, rv.iconView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.iconView, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }

                if (rv.nameView != null) {
                    labelWidth = Math.max(labelWidth, rv.nameView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.nameView, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }

                if (rv.priceView != null) {
                    labelWidth = Math.max(labelWidth, rv.priceView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.priceView, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }

                if (rv.durationView != null) {
                    labelWidth = Math.max(labelWidth, rv.durationView.getWidth());
                    bookingAnimation.play(ObjectAnimatorCompat.ofFloat(rv.durationView, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
                }
            }
            // The optional views 65543 to 65545 that the hide animation faded out are faded back
            // in here when present.
            View view = container.findViewById(65543);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
            }
            view = container.findViewById(65544);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
            }
            view = container.findViewById(65545);
            if (view != null) {
                bookingAnimation.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY)).after(widthAnim);
            }

            // restore connoverview to original location
            bookingAnimation.play(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conndetails_connview), "translationX", 0)
                    .setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conndetails_connview), "translationY", 0).setStartDelay(MOVE_DELAY))
                    .with(widthAnim);
        }

        // Both translations return to 0 with MOVE_DELAY and are grouped with widthAnim instead of
        // placed after it, so the move overlaps the width restore.
        return bookingAnimation;
    }

    /**
     * Builds and returns an animation set that collapses the expanded connection back onto
     * the segment strips of the connection container.
     */
    public static AnimationSet buildDetailsCollapseAnimation(final ViewGroup animContainer,
                                                             final ViewGroup connectionContainer,
                                                             final ViewGroup[] connections,
                                                             final ViewGroup expandedConnection, Trip trip, TalnolorContext context) {
        // Collapse works in two phases around animBase, the fade of the price layout. The expanded
        // connection's details, the other connections and the segment icons fade with it, and
        // every move and resize is placed after it with MOVE_DELAY.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            final int ANIM_DURATION = animContainer.getResources().getInteger(R.integer.details_anim_duration);
            final int FADE_OUT_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_OUT_DELAY;

            // The traveller view is searched inside the right-side view and faded without a null
            // check, so both must exist in animContainer.
            View travellerView = animContainer.findViewById(R.id.connoverview_right_side).findViewById(R.id.connoverview_traveller);

            final ObjectAnimatorCompat animBase = ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_price_layout), "alpha", 0).setStartDelay(FADE_OUT_DELAY);
            ObjectAnimatorCompat objAnim;

            // Every view in this chain is faded without a null check, so expandedConnection and
            // animContainer must contain each of these ids; only 65539 is optional and is added
            // below when present.
            AnimationSetBuilder fadeBuilder = animSet.play(animBase)
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_divider), "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_conn_duration), "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(65537), "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(65536), "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.connoverview_backgroud), "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(travellerView, "alpha", 0).setStartDelay(FADE_OUT_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.connoverview_eco_indicator), "alpha", 0).setStartDelay(FADE_OUT_DELAY));
            View view = expandedConnection.findViewById(65539);
            if (view != null) {
                fadeBuilder.with(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_OUT_DELAY));
            }

            // For each segment index i, the fades target ids 66048 + i and 65792 + i inside the
            // expanded connection; indexes without such a view are skipped.
            int physSegNum = trip.getSegmentCount();
            for (int i = 0; i < physSegNum; i++) {
                //fade out connection segments
                view = expandedConnection.findViewById(66048 + i);
                if (view != null) {
                    animSet.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_OUT_DELAY)).with(animBase);
                }

                //fade out connection strips
                view = expandedConnection.findViewById(65792 + i);
                if (view != null) {
                    animSet.play(ObjectAnimatorCompat.ofFloat(view, "alpha", 0).setStartDelay(FADE_OUT_DELAY)).with(animBase);
                }
            }


            //fade out other connections
            for (int i = 0; i < connections.length; i++) {
                // Compared by reference, so every entry except the expanded connection itself
                // fades out, whatever its contents.
                if (connections[i] != expandedConnection) {
                    objAnim = ObjectAnimatorCompat.ofFloat(connections[i], "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                    animSet.play(objAnim).with(animBase);
                }
            }

            //move segments back to their original position in collapsed connection.
            ObjectAnimatorCompat firstSegAnim = null;
            // segView is the view of segment i in the expanded connection (66304 + i), and
            // stripView its counterpart in the collapsed container (65792 + i); the move lands one
            // on the other.
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                View segView = expandedConnection.findViewById(66304 + i);
                View stripView = connectionContainer.findViewById(65792 + i);

                // The constant comes first in equals, so a null product type simply counts as not
                // FOOT and falls through to the normal branch.
                if ((segView == null) && ("FOOT".equals(trip.getProductType(i)))) {
                    //we could not find a view for that footwalk segment: we have to re-add it and position it correctly
                    View nextSegView = null;
                    // Scans forward for the first later index that has a segment view. With
                    // segments 0 to 3, index 1 missing and index 2 present, the rebuilt view takes
                    // the bounds of index 2. If no later view exists, nothing is added and this
                    // segment gets no animation.
                    for (int j = 1; (i + j) < trip.getSegmentCount(); j++) {
                        nextSegView = expandedConnection.findViewById(66304 + i + j);
                        if (nextSegView != null) {
                            break;
                        }
                    }
                    if (nextSegView != null) {
                        // The rebuilt view goes into the first child of expandedConnection and
                        // receives the missing id 66304 + i, so the loop near the end that raises
                        // segment views also reaches it.
                        segView = createFootSegmentView(context, trip, i, (ViewGroup) expandedConnection.getChildAt(0), nextSegView);
                        segView.setId(66304 + i);
                        segView.setPivotY(0);
                        // Pivot at the top centre of the neighbouring view. The new view is then
                        // moved by absolute y to the strip's y, not by translationY as the
                        // segments that already existed are.
                        segView.setPivotX(nextSegView.getWidth() / 2);
                        objAnim = ObjectAnimatorCompat.ofFloat(segView, "y", stripView.getY() - 0).setStartDelay(MOVE_DELAY);
                        animSet.play(objAnim).after(animBase);
                    }
                } else if ((segView != null)
                        && (stripView != null)) {

                    // getVerticalOffset is the difference of the two screen tops, so the animation
                    // ends with the segment's top on the strip's top. Example: segment top at 420
                    // and strip top at 300 give -120.
                    objAnim = ObjectAnimatorCompat.ofFloat(segView, "translationY",
                            getVerticalOffset(segView, stripView)).setStartDelay(MOVE_DELAY);
                    segView.setPivotY(0);
                    segView.setPivotX(segView.getWidth() / 2);
                    firstSegAnim = firstSegAnim == null ? objAnim : firstSegAnim;
                    animSet.play(objAnim).after(animBase);
                }
            }
            //move whole connection back to its original position
            objAnim = ObjectAnimatorCompat.ofFloat(expandedConnection, "translationX",
                    getHorizontalOffset(expandedConnection.findViewById(66304),
                            connectionContainer.findViewById(65792))).setStartDelay(MOVE_DELAY);
            // The whole expanded connection shifts horizontally by the screen distance between its
            // first segment view (66304) and the first strip (65792); both lookups are used
            // unchecked, so both views must exist.
            animSet.play(objAnim).after(animBase);

            //move the bottom line
            View bottomLine = expandedConnection.findViewById(65538);
            objAnim = ObjectAnimatorCompat.ofFloat(bottomLine, "translationY",
                    getVerticalOffset(bottomLine, connectionContainer.findViewById(65536)))
                    .setStartDelay(MOVE_DELAY);
            animSet.play(objAnim).after(animBase);

            //morph the segment strips to their original shape
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // This loop works on ids 66560 + i in the expanded connection, a separate range
                // from the segment views moved above. stripView and nextStripView bracket the slot
                // of segment i in the collapsed container.
                View segView = expandedConnection.findViewById(66560 + i);
                View stripView = connectionContainer.findViewById(65792 + i);
                View nextStripView = connectionContainer.findViewById(65792 + i + 1);

                View nextSegView = null;
                // For every segment except the last, nextSegView is the next existing view in the
                // 66560 range; for the last one it is view 65536 of the collapsed container, so
                // the last morph has an edge to measure against.
                if (i != (trip.getSegmentCount() - 1)) {
                    for (int j = 1; (i + j) < trip.getSegmentCount(); j++) {
                        nextSegView = expandedConnection.findViewById(66560 + i + j);
                        if (nextSegView != null) {
                            break;
                        }
                    }
                } else {
                    //capture end divider!
                    nextSegView = connectionContainer.findViewById(65536);
                }

                // An overlay is rebuilt only for a FOOT segment whose strip exists. It takes
                // nextSegView's bounds, and nextSegView is then raised above it, so nextSegView
                // must have been found.
                if ((stripView != null) && (segView == null) && ("FOOT".equals(trip.getProductType(i)))) {
                    //we could not find a view for that footwalk segment: we have to re-add it and position it correctly
                    segView = createFootSegmentOverlay(context, trip, i, (ViewGroup) expandedConnection.getChildAt(0), nextSegView);
                    //send the following segment to the front
                    nextSegView.bringToFront();
                }

                //because of Talnolor footwalk segments, we could not find the nextStripView
                if ((segView != null) && (stripView != null) && (nextStripView == null)) {
                    // When there is no next strip, view 65536 is used as the lower edge, so the
                    // slot of segment i runs down to it.
                    nextStripView = connectionContainer.findViewById(65536);
                }

                if ((segView != null)
                        && (stripView != null)
                        && (nextStripView != null)) {
                    // FOOT views get an absolute y and a height driven straight to the strip gap;
                    // other segment views are moved by translationY, and their height is scaled by
                    // a ratio.
                    if (trip.getProductType(i).equals("FOOT")) {
                        //morph the foot segment overlay to the strip size
                        objAnim = ObjectAnimatorCompat.ofFloat(segView, "y", stripView.getY())
                                .setStartDelay(MOVE_DELAY);
                        // The height runs from nextSegView's height (1 when there is none) to the
                        // gap between the two strips. Example: strips at y 300 and 340 give a
                        // final height of 40.
                        ValueAnimatorCompat heightAnim = ObjectAnimatorCompat.ofValues(new HeightEvaluator(segView),
                                nextSegView == null ? 1 : nextSegView.getHeight(),
                                (int) (nextStripView.getY() - stripView.getY())
                        ).setDuration(MOVE_DELAY);
                        animSet.play(objAnim).with(heightAnim).after(animBase);
                    } else {
                        //morph the conn displays back to its original location
                        float tmpOffset = getVerticalOffsetAligned(segView, stripView, false);

                        // tmpRatio is the on-screen gap between stripView and nextStripView
                        // divided by the segment's current height, so tmpRatio times that height
                        // is just the gap. Example: height 120 and gap 60 give 0.5 and a final
                        // height of 60. The expand animation starts these heights from the same
                        // gap.
                        float tmpRatio = getVerticalOffsetRatio(segView, stripView, nextStripView);

                        segView.setPivotY(0);
                        objAnim = ObjectAnimatorCompat.ofFloat(segView, "translationY", tmpOffset)
                                .setStartDelay(MOVE_DELAY);
                        ValueAnimatorCompat heightAnim = ObjectAnimatorCompat.ofValues(new HeightEvaluator(segView), segView.getHeight(), (int) (tmpRatio * segView.getHeight())
                        ).setDuration(MOVE_DELAY);

                        animSet.play(objAnim).with(heightAnim).after(animBase);
                    }

                    // The icon (67072 + i), extra icon (67328 + i) and train (66816 + i) views of
                    // the segment fade out with the anchor; the extra icon is faded only when the
                    // main icon exists.
                    View iconView = expandedConnection.findViewById(67072 + i);
                    View extraIconView = expandedConnection.findViewById(67328 + i);
                    connectionContainer.findViewById(66560 + i);
                    connectionContainer.findViewById(65792 + i);
                    if (iconView != null) {
                        // 0x00FFFFFF has alpha 0, so the icon's background becomes fully
                        // transparent before its fade starts.
                        iconView.setBackgroundColor(0x00FFFFFF);
                        objAnim = ObjectAnimatorCompat.ofFloat(iconView, "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                        animSet.play(objAnim).with(animBase);

                        if (extraIconView != null) {
                            objAnim = ObjectAnimatorCompat.ofFloat(extraIconView, "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                            animSet.play(objAnim).with(animBase);
                        }

                    }

                    View trainView = expandedConnection.findViewById(66816 + i);
                    if (trainView != null) {
                        objAnim = ObjectAnimatorCompat.ofFloat(trainView, "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                        animSet.play(objAnim).with(animBase);
                    }
                }
            }

            //bring all conn segments to front
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                View segView = expandedConnection.findViewById(66304 + i);
                if (segView != null) {
                    segView.bringToFront();
                }
            }
            //bring end line to front
            View lastView = expandedConnection.findViewById(65538);
            lastView.bringToFront();
        }
        // Returned unstarted. Views were already added, raised, given pivots or a transparent
        // background while the set was built, so those changes remain even if the set never runs.
        return animSet;
    }


    /**
     * Builds and returns an animation set that expands the given connection from its
     * segment strips back to the full connection details
     */
    public static AnimationSet buildDetailsExpandAnimation(final ViewGroup animContainer,
                                                           final ViewGroup connectionContainer,
                                                           final ViewGroup[] connections,
                                                           final ViewGroup expandedConnection,
                                                           final Trip trip, TalnolorContext context) {
        // The anchor here is objAnim, translationX back to 0 with MOVE_DELAY. Segment, line and
        // morph animations are grouped with it and every fade-in comes after it, so the connection
        // first returns to its layout position and only then do its details appear.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            final int ANIM_DURATION = animContainer.getResources().getInteger(R.integer.details_anim_duration);
            final int FADE_IN_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_IN_DELAY;

            ObjectAnimatorCompat objAnim;

            objAnim = ObjectAnimatorCompat.ofFloat(expandedConnection, "translationX", 0).setStartDelay(MOVE_DELAY);
            animSet.play(objAnim);

            //move segments back to their original position
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // Each existing segment view (66304 + i) gets translationY 0, which undoes the
                // offset the collapse animation gave it.
                View segView = expandedConnection.findViewById(66304 + i);

                if (segView != null) {
                    ObjectAnimatorCompat segAnim = ObjectAnimatorCompat.ofFloat(segView, "translationY", 0).setStartDelay(MOVE_DELAY);
                    segView.setPivotY(0);
                    segView.setPivotX(segView.getWidth() / 2);
                    animSet.play(segAnim).with(objAnim);
                }

            }

            //move the bottom line
            View bottomLine = expandedConnection.findViewById(65538);
            animSet.play(ObjectAnimatorCompat.ofFloat(bottomLine, "translationY", 0).setStartDelay(MOVE_DELAY)).with(objAnim);

            //We want the height of the TravellerImage in the final layout
            View travellerView = animContainer.findViewById(R.id.connoverview_right_side).findViewById(R.id.connoverview_traveller);

            ObjectAnimatorCompat fadeInAnim;

            // As in the collapse, every view in this chain must exist; only 65539 is optional and
            // joins the chain when present.
            AnimationSetBuilder parentAnim = animSet.play(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_price_layout), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_divider), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(R.id.connoverview_conn_duration), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(65537), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(expandedConnection.findViewById(65536), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.connoverview_backgroud), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(travellerView, "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.connoverview_eco_indicator), "alpha", 1).setStartDelay(FADE_IN_DELAY))
                    .after(objAnim);
            View view = expandedConnection.findViewById(65539);
            if (view != null) {
                parentAnim.with(ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY));
            }

            // The same segment (66048 + i) and strip (65792 + i) ids that the collapse faded out
            // are faded back in here; missing ones are skipped.
            int segNum = trip.getSegmentCount();
            for (int i = 0; i < segNum; i++) {
                //fade in connection segments
                view = expandedConnection.findViewById(66048 + i);
                if (view != null) {
                    fadeInAnim = ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY);
                    animSet.play(fadeInAnim).after(objAnim);
                }
                //fade in connection strips
                view = expandedConnection.findViewById(65792 + i);
                if (view != null) {
                    fadeInAnim = ObjectAnimatorCompat.ofFloat(view, "alpha", 1).setStartDelay(FADE_IN_DELAY);
                    animSet.play(fadeInAnim).after(objAnim);
                }

            }

            //fade in other connections
            for (int i = 0; i < connections.length; i++) {
                if (connections[i] != expandedConnection) {
                    fadeInAnim = ObjectAnimatorCompat.ofFloat(connections[i], "alpha", 1).setStartDelay(FADE_IN_DELAY);
                    animSet.play(fadeInAnim).after(objAnim);
                }
            }

            //morph the segment strips
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // As in the collapse, nextStripView falls back to 65536 for the last slot. The
                // heights below start at the gap between the strips, which is where the collapse
                // left these views.
                View segView = expandedConnection.findViewById(66560 + i);
                View stripView = connectionContainer.findViewById(65792 + i);
                View nextStripView = connectionContainer.findViewById(65792 + i + 1);

                //because of Talnolor footwalk segments, we could not find the nextStripView
                if ((segView != null) && (stripView != null) && (nextStripView == null)) {
                    nextStripView = connectionContainer.findViewById(65536);
                }

                if ((segView != null)
                        && (stripView != null)
                        && (nextStripView != null)) {
                    // Index 0 here means the trip's first segment, not the first FOOT segment.
                    // Example: a footpath at index 2 shrinks from its 40 px gap to 0, while a
                    // footpath at index 0 goes back to its measured height.
                    if (trip.getProductType(i).equals("FOOT")) {
                        //only the first foot segment keeps its height
                        int targetHeight = i != 0 ? 0 : segView.getHeight();

                        animSet.play(ObjectAnimatorCompat
                                .ofFloat(segView, "translationY", 0).setStartDelay(MOVE_DELAY))
                                .with(ObjectAnimatorCompat
                                .ofValues(new HeightEvaluator(segView),
                                        (int) (nextStripView.getY() - stripView.getY()), targetHeight)
                                .setDuration(MOVE_DELAY))
                                .with(objAnim);
                    } else {
                        //morph the conn displays back to its original location
                        segView.setPivotY(0);
                        // Non-FOOT heights go from the strip gap back to segView.getHeight(),
                        // measured while the set is built, so the view must already have its
                        // expanded layout height at that moment.
                        animSet.play(ObjectAnimatorCompat.ofFloat(segView, "translationY", 0)
                                .setStartDelay(MOVE_DELAY))
                                .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(segView),
                                (int) (nextStripView.getY() - stripView.getY()),
                                segView.getHeight()
                        ).setDuration(MOVE_DELAY))
                                .with(objAnim);
                    }

                    View iconView = expandedConnection.findViewById(67072 + i);
                    View extraIconView = expandedConnection.findViewById(67328 + i);
                    connectionContainer.findViewById(66560 + i);
                    if (iconView != null) {
                        // Icons, extra icons and train views are raised, given a transparent
                        // background where set, and then faded in after the anchor.
                        iconView.bringToFront();
                        iconView.setBackgroundColor(0x00FFFFFF);
                        fadeInAnim = ObjectAnimatorCompat.ofFloat(iconView, "alpha", 1).setStartDelay(FADE_IN_DELAY);
                        animSet.play(fadeInAnim).after(objAnim);

                        if (extraIconView != null) {
                            extraIconView.bringToFront();
                            fadeInAnim = ObjectAnimatorCompat.ofFloat(extraIconView, "alpha", 1).setStartDelay(FADE_IN_DELAY);
                            animSet.play(fadeInAnim).after(objAnim);
                        }
                    }

                    View trainView = expandedConnection.findViewById(66816 + i);
                    if (trainView != null) {
                        fadeInAnim = ObjectAnimatorCompat.ofFloat(trainView, "alpha", 1).setStartDelay(FADE_IN_DELAY);
                        animSet.play(fadeInAnim).after(objAnim);
                        trainView.bringToFront();
                    }
                }
            }

            //bring all conn segments to front
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                View segView = expandedConnection.findViewById(66304 + i);
                if (segView != null) {
                    segView.bringToFront();
                }
            }
            //bring end line to front
            View lastView = expandedConnection.findViewById(65538);
            lastView.bringToFront();

            // After all animators have been added, the set's duration is set to the full details
            // duration; the collapse builder does not make this call.
            animSet.setDuration(animContainer.getResources().getInteger(R.integer.details_anim_duration));
        }

        return animSet;
    }

    /**
     * Builds and returns an animation set that moves and resizes the segment views of the given
     * container to the positions they have in the content view of the given screen. Without GPS,
     * the map view is resized to the position of the current time and the GPS marker follows it.
     *
     * @param fragment   the screen containing the target layout
     * @param trip       the trip info of the connection being animated
     * @param gpsEnabled whether the GPS position is used
     * @return the constructed animation set
     */
    public static AnimationSet buildGuidanceExpandAnimation(final ViewGroup animContainer, final ConnectionDetailsFragment fragment, final Trip trip, boolean gpsEnabled) {
        // Every animator here is grouped with headerAnim and starts after MOVE_DELAY, so there is
        // no fade phase. Views of animContainer move and resize toward the views with the same ids
        // in the fragment's content view.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            // Target positions come from the fragment's content view, so that layout must already
            // be laid out; each lookup there pairs with the same id in animContainer.
            final ViewGroup expandedContainer = (ViewGroup) fragment.getContentView();
            final int ANIM_DURATION = animContainer.getResources().getInteger(R.integer.guidance_zoomout_duration);
            final int MOVE_DELAY = ANIM_DURATION - ANIM_DURATION / 4;

            final View mapSelector = animContainer.findViewById(65541);

            // Example: if 65536 sits at screen y 200 in animContainer and at 260 in the content
            // view, its translationY becomes 60.
            float headerOffset = getVerticalOffset(animContainer.findViewById(65536), expandedContainer.findViewById(65536));
            final ObjectAnimatorCompat headerAnim = ObjectAnimatorCompat.ofFloat(animContainer.findViewById(65536),
                    "translationY", headerOffset)
                    .setStartDelay(MOVE_DELAY);
            animSet.play(headerAnim);

            ObjectAnimatorCompat translateAnim;
            for (int i = 0; i < viewIdBases.length; i++) {
                // The bases in viewIdBases are 256 apart. Adding the segment count addresses the
                // elements one index past the last segment: with 3 segments, base 67584 gives
                // 67587. Bases without a view are skipped.
                int targetId = viewIdBases[i] + trip.getSegmentCount();
                View curView = animContainer.findViewById(targetId);

                if (curView != null) {
                    translateAnim = ObjectAnimatorCompat.ofFloat(curView, "translationY", getVerticalOffset(curView, expandedContainer.findViewById(targetId)))
                            .setStartDelay(MOVE_DELAY);
                    animSet.play(translateAnim).with(headerAnim);
                }
            }

            // animate segments
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // Segment view 65792 + i and its target are used unchecked, so both layouts need
                // such a view for every segment index; the base elements are optional.
                View segView = animContainer.findViewById(65792 + i);
                translateAnim = ObjectAnimatorCompat.ofFloat(segView, "translationY", getVerticalOffset(segView, expandedContainer.findViewById(65792 + i)))
                        .setStartDelay(MOVE_DELAY);
                animSet.play(translateAnim).with(headerAnim);

                for (int j = 0; j < viewIdBases.length; j++) {
                    int targetId = viewIdBases[j] + i;
                    View curView = animContainer.findViewById(targetId);
                    if (curView != null) {
                        translateAnim = ObjectAnimatorCompat.ofFloat(curView, "translationY", getVerticalOffset(curView, expandedContainer.findViewById(targetId)))
                                .setStartDelay(MOVE_DELAY);
                        animSet.play(translateAnim).with(headerAnim);
                    }
                }
            }

            //move the markers to their final position
            for (int i = 0; i < (trip.getSegmentCount() - 1); i++) {
                // Markers sit between segments, so the loop stops before segmentCount - 1; with 4
                // segments it handles indexes 0 to 2. A marker's line is moved only when the
                // marker itself exists.
                View animeMarkerView = animContainer.findViewById(66560 + i);
                View finalMarkerView = expandedContainer.findViewById(66560 + i);

                if (animeMarkerView != null) {
                    translateAnim = ObjectAnimatorCompat
                            .ofFloat(animeMarkerView, "translationY", getVerticalOffset(animeMarkerView, finalMarkerView))
                            .setStartDelay(MOVE_DELAY);
                    animSet.play(translateAnim).with(headerAnim);

                    View lineView = animContainer.findViewById(66816 + i);
                    View finalLineView = expandedContainer.findViewById(66816 + i);
                    if (lineView != null) {
                        float lineOffset = getVerticalOffset(lineView, finalLineView);
                        float lineRatio = getHeightRatio(lineView, finalLineView);
                        // Pivot 0 makes scaleY stretch the line downward from its top, so its top
                        // stays where the translation puts it. Example: a 50 px line with a 75 px
                        // target gets scaleY 1.5.
                        lineView.setPivotY(0);
                        animSet.play(ObjectAnimatorCompat.ofFloat(lineView, "translationY", lineOffset).setStartDelay(MOVE_DELAY))
                                .with(ObjectAnimatorCompat.ofFloat(lineView, "scaleY", lineRatio).setStartDelay(MOVE_DELAY))
                                .with(headerAnim);
                    }
                }
            }

            //move and resize the segment strips
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                View stripView = animContainer.findViewById(66048 + i);
                View finalStripView = expandedContainer.findViewById(66048 + i);
                View segView = animContainer.findViewById(66304 + i);
                View extraView = animContainer.findViewById(69632 + i);
                View finalExtraView = expandedContainer.findViewById(69632 + i);
                // The segment view takes the strip's offset and ratio, not its own, so it stays
                // aligned with the strip. Example: strip 80 and target 120 give a ratio of 1.5,
                // and a 60 px segment view grows to 90.
                float stripOffset = getVerticalOffset(stripView, finalStripView);
                float stripRatio = getHeightRatio(stripView, finalStripView);
                animSet.play(ObjectAnimatorCompat.ofFloat(stripView, "translationY", stripOffset).setStartDelay(MOVE_DELAY))
                        .with(ObjectAnimatorCompat.ofFloat(segView, "translationY", stripOffset).setStartDelay(MOVE_DELAY))
                        .with(headerAnim);
                animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(stripView),
                        stripView.getHeight(), (int) (stripView.getHeight() * stripRatio)).setDuration(MOVE_DELAY))
                        .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(segView),
                        segView.getHeight(), (int) (stripRatio * segView.getHeight())).setDuration(MOVE_DELAY))
                        .with(headerAnim);
                // The segment's extra view (69632 + i) is moved and resized only when it exists in
                // both layouts, using its own offset and ratio.
                if (extraView != null && finalExtraView != null) {
                    float extraOffset = getVerticalOffset(extraView, finalExtraView);
                    float extraRatio = getHeightRatio(extraView, finalExtraView);
                    animSet.play(ObjectAnimatorCompat.ofFloat(extraView, "translationY", extraOffset).setStartDelay(MOVE_DELAY)).with(headerAnim);
                    animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(extraView),
                            extraView.getHeight(), (int) (extraRatio * extraView.getHeight())).setDuration(MOVE_DELAY))
                            .with(headerAnim);
                }
            }

            // Without GPS, the map view and the marker are placed by the current time instead of a
            // position fix.
            if (!gpsEnabled) {
                //resize the map view down to the position of the current time
                View finalMapView = expandedContainer.findViewById(65541);
                int[] firstSegPos = new int[2];
                expandedContainer.findViewById(65792).getLocationOnScreen(firstSegPos);
                int[] finalMapPos = new int[2];
                finalMapView.getLocationOnScreen(finalMapPos);
                // The current time in milliseconds goes to getMarkerPositions, and its first
                // result serves as an offset from the top of the final map view. firstSegPos[1] is
                // subtracted and then added back, so targetHeight equals finalMapPos[1] +
                // nowOffset - mapPos[1]: 200 + 150 - 180 = 170. The time is read while the set is
                // built, not when it runs.
                int nowOffset = fragment.getMarkerPositions(new long[]{new DateTime().getMillis()})[0];
                int targetBottom = finalMapPos[1] + nowOffset - firstSegPos[1];
                int[] mapPos = new int[2];
                mapSelector.getLocationOnScreen(mapPos);
                int targetHeight = targetBottom + firstSegPos[1] - mapPos[1];
                animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(mapSelector), mapSelector.getHeight(), targetHeight)
                        .setDuration(MOVE_DELAY))
                        .with(headerAnim);

                //move the marker to the lower edge of the map view
                View gpsMarker = ((ViewGroup) animContainer.getParent()).findViewById(65539);
                int[] markerPos = new int[2];
                gpsMarker.getLocationOnScreen(markerPos);
                // The marker is found in animContainer's parent. Its translationY becomes the
                // distance from its current centre to the map's new bottom, mapPos[1] +
                // targetHeight. Example: map top 180, height 170 and a 40 px marker at 330 give
                // 350 - 350 = 0.
                int markerCenter = markerPos[1] + gpsMarker.getHeight() / 2;
                animSet.play(ObjectAnimatorCompat.ofFloat(gpsMarker, "translationY", mapPos[1] + targetHeight - markerCenter)
                        .setStartDelay(MOVE_DELAY))
                        .with(headerAnim);
            }
        }

        return animSet;
    }


    /**
     * Builds and returns an animation set that fades out the navigation buttons and the stop texts
     * and moves the segment views of the given container to the positions they have in the
     * content view of the given screen.
     *
     * @param fragment   the screen containing the target layout
     * @param trip       the trip info of the connection being animated
     * @param gpsEnabled whether the GPS position is used
     * @return the constructed animation set
     */
    public static AnimationSet buildGuidanceCollapseAnimation(final ViewGroup animContainer, ConnectionDetailsFragment fragment, Trip trip, boolean gpsEnabled) {
        // Works in two phases around animBase, the next-button fade. Fades are grouped with it,
        // and every move and resize comes after it with MOVE_DELAY, toward the ids in the
        // fragment's collapsed content view.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            ViewGroup collapsedRoot = (ViewGroup) fragment.getContentView();
            final int ANIM_DURATION = animContainer.getResources().getInteger(R.integer.guidance_zoomout_duration);
            final int FADE_OUT_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_OUT_DELAY;

            View tmpView;
            ObjectAnimatorCompat objAnim;
            ObjectAnimatorCompat animBase;

            final View mapAnchor = animContainer.findViewById(65541);

            //hide next button
            animBase = ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.conndetailsGuidanceNextBtn), "alpha", 0)
                    .setStartDelay(FADE_OUT_DELAY);
            //hide prev button
            objAnim = ObjectAnimatorCompat.ofFloat(animContainer.findViewById(R.id.connoverviewPrevBtn), "alpha", 0)
                    .setStartDelay(FADE_OUT_DELAY);
            // The previous and next buttons fade together and must both exist; without GPS the
            // optional view 65540 joins them.
            animSet.play(animBase)
                    .with(objAnim);

            if (!gpsEnabled) {
                tmpView = animContainer.findViewById(65540);
                if (tmpView != null) {
                    objAnim = ObjectAnimatorCompat.ofFloat(tmpView, "alpha", 0)
                            .setStartDelay(FADE_OUT_DELAY);
                    animSet.play(objAnim)
                            .with(animBase);
                }
            }

            //hide textfields
            int curId = 0;
            // curId counts middle entries across all segments, so text ids do not restart per
            // segment. Example: with 2 and 3 middle entries, station texts use 67072 to 67076 and
            // countdown texts 67328 to 67332.
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                for (int j = 0; j < trip.getMiddleSegmentCount(i); j++) {
                    View stationTextView = animContainer.findViewById(67072 + curId);
                    View countdownTextView = animContainer.findViewById(curId + 67328);
                    curId++;
                    //texts inside the map view are hidden at once, the others are faded out

                    if ((stationTextView != null) && isViewBelow(stationTextView, mapAnchor)) {
                        // isViewBelow checks only the bottom edges against mapAnchor (65541), so a
                        // station text that ends at or above the map's bottom counts as inside it.
                        // Countdown texts are always faded when present.
                        stationTextView.setVisibility(View.INVISIBLE);
                    } else if (stationTextView != null) {
                        objAnim = ObjectAnimatorCompat.ofFloat(stationTextView, "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                        animSet.play(objAnim).with(animBase);
                    }
                    if (countdownTextView != null) {
                        objAnim = ObjectAnimatorCompat.ofFloat(countdownTextView, "alpha", 0).setStartDelay(FADE_OUT_DELAY);
                        animSet.play(objAnim).with(animBase);
                    }
                }
            }

            //move segments and their dynamic content to the target position
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // Each segment view moves onto its counterpart in collapsedRoot and is used
                // unchecked. A base element present in animContainer must also exist in
                // collapsedRoot, since its target is not checked.
                tmpView = animContainer.findViewById(65792 + i);
                objAnim = ObjectAnimatorCompat.ofFloat(tmpView, "translationY",
                        getVerticalOffset(tmpView, collapsedRoot.findViewById(65792 + i)))
                        .setStartDelay(MOVE_DELAY);
                animSet.play(objAnim).after(animBase);
                for (int j = 0; j < viewIdBases.length; j++) {
                    int elemId = viewIdBases[j] + i;
                    tmpView = animContainer.findViewById(elemId);
                    if (tmpView != null) {
                        objAnim = ObjectAnimatorCompat.ofFloat(tmpView, "translationY",
                                getVerticalOffset(tmpView, collapsedRoot.findViewById(elemId)))
                                .setStartDelay(MOVE_DELAY);
                        animSet.play(objAnim).after(animBase);
                    }
                }
            }

            //move the header
            float headerOffset = getVerticalOffset(animContainer.findViewById(65536), collapsedRoot.findViewById(65536));
            // The view 65536 and the elements at base + segment count follow after the fades in
            // the same way as the segments.
            objAnim = ObjectAnimatorCompat.ofFloat(animContainer.findViewById(65536), "translationY", headerOffset)
                    .setStartDelay(MOVE_DELAY);
            animSet.play(objAnim).after(animBase);
            for (int j = 0; j < viewIdBases.length; j++) {
                int elemId = viewIdBases[j] + trip.getSegmentCount();
                tmpView = animContainer.findViewById(elemId);
                if (tmpView != null) {
                    objAnim = ObjectAnimatorCompat.ofFloat(tmpView, "translationY",
                            getVerticalOffset(tmpView, collapsedRoot.findViewById(elemId)))
                            .setStartDelay(MOVE_DELAY);
                    animSet.play(objAnim).after(animBase);
                }
            }

            //move the marker views and their lines
            for (int i = 0; i < (trip.getSegmentCount() - 1); i++) {
                // Same marker and line handling as in the expand, placed after animBase: only
                // markers between segments, with lines scaled from their top.
                tmpView = animContainer.findViewById(66560 + i);
                View targetView = collapsedRoot.findViewById(66560 + i);
                if (tmpView != null) {
                    objAnim = ObjectAnimatorCompat.ofFloat(tmpView, "translationY",
                            getVerticalOffset(tmpView, targetView))
                            .setStartDelay(MOVE_DELAY);
                    animSet.play(objAnim).after(animBase);
                    View lineView = animContainer.findViewById(66816 + i);
                    View targetLineView = collapsedRoot.findViewById(66816 + i);
                    if (lineView != null) {
                        float lineOffset = getVerticalOffset(lineView, targetLineView);
                        float lineRatio = getHeightRatio(lineView, targetLineView);
                        lineView.setPivotY(0);
                        animSet.play(ObjectAnimatorCompat.ofFloat(lineView, "translationY", lineOffset).setStartDelay(MOVE_DELAY))
                                .with(ObjectAnimatorCompat.ofFloat(lineView, "scaleY", lineRatio).setStartDelay(MOVE_DELAY))
                                .after(animBase);
                    }
                }
            }

            //move and resize the segment strips
            for (int i = 0; i < trip.getSegmentCount(); i++) {
                // Strips and segment views share the strip's offset and ratio, as in
                // buildGuidanceExpandAnimation. Every index needs both views in animContainer and
                // the strip in collapsedRoot.
                View stripView = animContainer.findViewById(66048 + i);
                View targetStripView = collapsedRoot.findViewById(66048 + i);
                View segView = animContainer.findViewById(66304 + i);
                View extraView = animContainer.findViewById(69632 + i);
                View targetExtraView = collapsedRoot.findViewById(69632 + i);
                float stripOffset = getVerticalOffset(stripView, targetStripView);
                float stripRatio = getHeightRatio(stripView, targetStripView);
                animSet.play(ObjectAnimatorCompat.ofFloat(stripView, "translationY", stripOffset).setStartDelay(MOVE_DELAY))
                        .with(ObjectAnimatorCompat.ofFloat(segView, "translationY", stripOffset).setStartDelay(MOVE_DELAY))
                        .after(animBase);
                animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(stripView),
                        stripView.getHeight(), (int) (stripView.getHeight() * stripRatio)).setDuration(MOVE_DELAY))
                        .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(segView),
                        segView.getHeight(), (int) (stripRatio * segView.getHeight())).setDuration(MOVE_DELAY))
                        .after(animBase);
                if (extraView != null && targetExtraView != null) {
                    float extraOffset = getVerticalOffset(extraView, targetExtraView);
                    float extraRatio = getHeightRatio(extraView, targetExtraView);
                    animSet.play(ObjectAnimatorCompat.ofFloat(extraView, "translationY", extraOffset).setStartDelay(MOVE_DELAY)).after(animBase);
                    animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(extraView),
                            extraView.getHeight(), (int) (extraRatio * extraView.getHeight())).setDuration(MOVE_DELAY))
                            .after(animBase);
                }
            }

            // The map height and the marker are computed as in the expand animation, but against
            // collapsedRoot's map view; view 65542 also fades out with the anchor.
            if (!gpsEnabled) {
                //resize the map view down to the position of the current time
                View targetMapView = collapsedRoot.findViewById(65541);
                int[] firstSegPos = new int[2];
                collapsedRoot.findViewById(65792).getLocationOnScreen(firstSegPos);
                int[] targetMapPos = new int[2];
                targetMapView.getLocationOnScreen(targetMapPos);
                int nowOffset = fragment.getMarkerPositions(new long[]{new DateTime().getMillis()})[0];
                int targetBottom = targetMapPos[1] + nowOffset - firstSegPos[1];
                int[] mapPos = new int[2];
                mapAnchor.getLocationOnScreen(mapPos);
                int targetHeight = targetBottom + firstSegPos[1] - mapPos[1];
                animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(mapAnchor), mapAnchor.getHeight(), targetHeight)
                        .setDuration(MOVE_DELAY))
                        .after(animBase);

                //move the marker to the lower edge of the map view
                View gpsMarker = ((ViewGroup) animContainer.getParent()).findViewById(65539);
                int[] markerPos = new int[2];
                gpsMarker.getLocationOnScreen(markerPos);
                int markerCenter = markerPos[1] + gpsMarker.getHeight() / 2;
                animSet.play(ObjectAnimatorCompat.ofFloat(gpsMarker, "translationY", mapPos[1] + targetHeight - markerCenter)
                        .setStartDelay(MOVE_DELAY))
                        .after(animBase);
                animSet.play(ObjectAnimatorCompat.ofFloat(animContainer.findViewById(65542), "alpha", 0)
                        .setStartDelay(FADE_OUT_DELAY))
                        .with(animBase);
            }
        }

        return animSet;
    }

    /**
     * Builds and returns an animation set that slides the view shown before the guidance start
     * out of the screen, moves the segments up by its height and puts the GPS marker below the
     * first segment.
     */
    public static AnimationSet buildGuidanceStartAnimation(ConnectionDetailsFragment fragment) {
        // Unlike the other builders, the animators here have no start delays and run together, and
        // the whole set takes the guidance start duration assigned at the end.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            ViewGroup contentView = (ViewGroup) fragment.getContentView();
            View beforeStartView = contentView.findViewById(R.id.conndetails_guidance_before_start);
            View scrollContainer = contentView.findViewById(R.id.conndetail_scroll_container);
            View secondSegView = contentView.findViewById(65793);
            // The second segment view (65793) is used when it exists, otherwise view 65536; this
            // view moves down while the view shown before the start slides up.
            View shiftedView = secondSegView == null ? contentView.findViewById(65536) : secondSegView;
            View firstStripView = contentView.findViewById(66048);
            View gpsMarker = contentView.findViewById(65539);
            View fadeView = contentView.findViewById(65542);
            // offset is the negated height of the view shown before the start. With a height of 80
            // it is -80: that view and the scroll container move up by 80, while the shifted view
            // and the index-1 elements move down by 80. The first strip, the scroll container and
            // the first extra view each grow by 80, because subtracting a negative offset adds it.
            float offset = beforeStartView.getHeight() * -1;
            animSet.play(ObjectAnimatorCompat.ofFloat(beforeStartView, "translationY", offset))
                    .with(ObjectAnimatorCompat.ofFloat(shiftedView, "translationY", -1.0F * offset))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(firstStripView),
                            firstStripView.getHeight(), (int) (firstStripView.getHeight() - offset)))
                    .with(ObjectAnimatorCompat.ofFloat(scrollContainer, "translationY", offset))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(scrollContainer, true),
                            scrollContainer.getHeight(), (int) (scrollContainer.getHeight() - offset)));
            View firstExtraView = contentView.findViewById(69632);
            if (firstExtraView != null) {
                animSet.play(ObjectAnimatorCompat.ofValues(new HeightEvaluator(firstExtraView),
                        firstExtraView.getHeight(), (int) (firstExtraView.getHeight() - offset)));
            }
            // idBase + 1 addresses the elements of segment index 1, which move down with the
            // second segment; missing ones are skipped.
            for (int idBase : viewIdBases) {
                View curView = contentView.findViewById(idBase + 1);
                if (curView != null) {
                    animSet.play(ObjectAnimatorCompat.ofFloat(curView, "translationY", -1.0F * offset));
                }
            }
            //move the center of the marker to the lower edge of the first segment
            int[] markerPos = new int[2];
            gpsMarker.getLocationOnScreen(markerPos);
            // Raised among its siblings so it draws above them while it moves.
            gpsMarker.bringToFront();
            // markerPos[1] is reused for the marker's centre and segPos[1] for the first segment's
            // bottom. Example: marker top 500 with height 40 gives 520; segment top 300 with
            // height 100 gives 400; translationY becomes -120. Both are measured while the set is
            // built.
            markerPos[1] += gpsMarker.getHeight() / 2;
            View firstSegView = contentView.findViewById(65792);
            int[] segPos = new int[2];
            firstSegView.getLocationOnScreen(segPos);
            int segTop = segPos[1];
            segPos[1] = firstSegView.getHeight() + segTop;
            animSet.play(ObjectAnimatorCompat.ofFloat(gpsMarker, "translationY", segPos[1] - markerPos[1]))
                    .with(ObjectAnimatorCompat.ofFloat(fadeView, "alpha", 0));
            animSet.setDuration(contentView.getResources().getInteger(R.integer.guidance_start_duration));
        }

        return animSet;
    }

    /**
     * Builds and returns an animation set that fades out the search form and resizes the small
     * transport filter of the given container to the size of the filter in the target container.
     */
    public static AnimationSet buildProductFilterExpandAnimation(ViewGroup container, ViewGroup targetContainer) {
        // The anchor is fadeBase, the fade of conn_date_from. Form fades are grouped with it; the
        // filter resize, the container move and the location scaling come after it with
        // MOVE_DELAY.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            final int ANIM_DURATION = container.getResources().getInteger(R.integer.product_filter_zoom_duration);
            final int FADE_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_DELAY;

            // The tab view is searched from the root view, outside container. It is faded and then
            // collapsed to height 0 without a null check, so it must exist.
            View tabView = container.getRootView().findViewById(R.id.tab_content_view_tab);
            Log.e("VIEW", "" + String.valueOf(container.findViewById(R.id.qt_banner)));
            final ObjectAnimatorCompat fadeBase = ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_date_from), "alpha", 0)
                    .setStartDelay(FADE_DELAY);
            animSet.play(fadeBase)
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_mapsearch), "alpha", 0).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_search), "alpha", 0).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_favorites), "alpha", 0).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.qt_banner), "alpha", 0).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(tabView, "alpha", 0).setStartDelay(FADE_DELAY));
            View dateToView = container.findViewById(R.id.conn_date_to);
            if (dateToView != null) {
                animSet.play(ObjectAnimatorCompat.ofFloat(dateToView, "alpha", 0).setStartDelay(FADE_DELAY)).with(fadeBase);
            }
            // Each location view must have a label. When it has an edit field, its two value views
            // fade with it; otherwise its fav_name view fades instead.
            int[] locationIds = {R.id.conn_start, R.id.conn_destination};
            for (int locationId : locationIds) {
                View locationView = container.findViewById(locationId);
                animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.label), "alpha", 0).setStartDelay(FADE_DELAY))
                        .with(fadeBase);
                if (locationView.findViewById(R.id.edit) != null) {
                    animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.edit), "alpha", 0).setStartDelay(FADE_DELAY))
                            .with(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.value1), "alpha", 0).setStartDelay(FADE_DELAY))
                            .with(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.value2), "alpha", 0).setStartDelay(FADE_DELAY))
                            .with(fadeBase);
                } else {
                    animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.fav_name), "alpha", 0).setStartDelay(FADE_DELAY))
                            .with(fadeBase);
                }
            }
            ViewGroup smallFilter = (ViewGroup) container.findViewById(R.id.haf_transport_filter_small);
            ViewGroup largeFilter = (ViewGroup) targetContainer.findViewById(R.id.haf_transport_filter);
            // Ratios of the large filter in targetContainer to the small one. Example: small 200 x
            // 60 and large 400 x 120 give 2.0 and 2.0. A small filter of width or height 0 gives
            // an infinite or NaN ratio.
            float widthRatio = getWidthRatio(smallFilter, largeFilter);
            float heightRatio = getHeightRatio(smallFilter, largeFilter);
            // The container's y runs from its current y to y plus the screen distance between the
            // two filter tops. Its height, counted with the tab height, shrinks by the same
            // distance: container 500, tab 50 and distance 100 give 550 to 450. The tab's height
            // drops to 0 in 1 ms, and the container's translationY is set to the tab height after
            // 1 ms.
            animSet.play(ObjectAnimatorCompat.ofFloat(container, "y", container.getY(),
                    container.getY() + getVerticalOffsetAligned(smallFilter, largeFilter, false)).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(container),
                            container.getHeight() + tabView.getHeight(),
                            (int) (container.getHeight() + tabView.getHeight() - getVerticalOffsetAligned(smallFilter, largeFilter, false)))
                            .setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new WidthEvaluator(smallFilter),
                            smallFilter.getWidth(), (int) (smallFilter.getWidth() * widthRatio)).setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(smallFilter),
                            smallFilter.getHeight(), (int) (smallFilter.getHeight() * heightRatio)).setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(tabView), tabView.getHeight(), 0).setDuration(1L))
                    .with(ObjectAnimatorCompat.ofFloat(container, "translationY", tabView.getHeight()).setStartDelay(1L))
                    .after(fadeBase);
            // Every child of smallFilter is cast to a row ViewGroup and every row child to
            // ImageButton. A button's target width is the large width divided by the buttons in
            // its row, and its height is the large height divided by the rows: 400 / 4 = 100 and
            // 120 / 2 = 60.
            for (int i = 0; i < smallFilter.getChildCount(); i++) {
                ViewGroup filterRow = (ViewGroup) smallFilter.getChildAt(i);
                for (int j = 0; j < filterRow.getChildCount(); j++) {
                    ImageButton filterButton = (ImageButton) filterRow.getChildAt(j);
                    animSet.play(ObjectAnimatorCompat.ofValues(new WidthEvaluator(filterButton),
                            filterButton.getWidth(),
                            (int) (smallFilter.getWidth() * widthRatio / filterRow.getChildCount())).setDuration(MOVE_DELAY))
                            .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(filterButton),
                            filterButton.getHeight(),
                            (int) (smallFilter.getHeight() * heightRatio / smallFilter.getChildCount())).setDuration(MOVE_DELAY))
                            .after(fadeBase);
                }
            }
            View startView = container.findViewById(R.id.conn_start);
            // The start view scales from its bottom edge and the destination view from its top
            // edge, so both grow away from the space between them.
            startView.setPivotY(startView.getHeight());
            startView.setPivotX(startView.getWidth() / 2);
            View destinationView = container.findViewById(R.id.conn_destination);
            destinationView.setPivotY(0);
            destinationView.setPivotX(destinationView.getWidth() / 2);
            animSet.play(ObjectAnimatorCompat.ofFloat(startView, "scaleX", widthRatio).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(startView, "scaleY", heightRatio).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(destinationView, "scaleX", widthRatio).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(destinationView, "scaleY", heightRatio).setStartDelay(MOVE_DELAY))
                    .after(fadeBase);
        }

        return animSet;
    }

    /**
     * Builds and returns an animation set that reverses the product filter expansion: the
     * transport filter is resized back and the search form is faded in.
     */
    public static AnimationSet buildProductFilterCollapseAnimation(ViewGroup container, ViewGroup targetContainer) {
        // The anchor scaleBase drives container's scaleX to 1 with MOVE_DELAY. The resize and
        // location scaling are grouped with it and the form fade-ins come after it, which is the
        // reverse order of the expand.
        AnimationSet animSet = new AnimationSet();

        if (TalnolorUtils.getSdkVersion() < 11) {
            animSet.setDuration(1);
        } else {
            final int ANIM_DURATION = container.getResources().getInteger(R.integer.product_filter_zoom_duration);
            final int FADE_DELAY = ANIM_DURATION / 4;
            final int MOVE_DELAY = ANIM_DURATION - FADE_DELAY;

            final ObjectAnimatorCompat scaleBase = ObjectAnimatorCompat.ofFloat(container, "scaleX", 1).setStartDelay(MOVE_DELAY);
            // After 1 ms the container's translationY returns to 0, which undoes the tab-height
            // shift that the expand applied.
            animSet.play(scaleBase).with(ObjectAnimatorCompat.ofFloat(container, "translationY", 0).setStartDelay(1L));
            // Fades back in the same form views, found by the same ids, that the expand faded out.
            animSet.play(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_date_from), "alpha", 1).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_mapsearch), "alpha", 1).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_search), "alpha", 1).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.conn_favorites), "alpha", 1).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.findViewById(R.id.qt_banner), "alpha", 1).setStartDelay(FADE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(container.getRootView().findViewById(R.id.tab_content_view_tab), "alpha", 1)
                            .setStartDelay(FADE_DELAY))
                    .after(scaleBase);
            View dateToView = container.findViewById(R.id.conn_date_to);
            if (dateToView != null) {
                animSet.play(ObjectAnimatorCompat.ofFloat(dateToView, "alpha", 1).setStartDelay(FADE_DELAY)).after(scaleBase);
            }
            int[] locationIds = {R.id.conn_start, R.id.conn_destination};
            for (int locationId : locationIds) {
                View locationView = container.findViewById(locationId);
                animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.label), "alpha", 1).setStartDelay(FADE_DELAY))
                        .after(scaleBase);
                if (locationView.findViewById(R.id.edit) != null) {
                    animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.edit), "alpha", 1).setStartDelay(FADE_DELAY))
                            .with(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.value1), "alpha", 1).setStartDelay(FADE_DELAY))
                            .with(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.value2), "alpha", 1).setStartDelay(FADE_DELAY))
                            .after(scaleBase);
                } else {
                    // Without an edit field, both fav_icon and fav_name fade in.
                    animSet.play(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.fav_icon), "alpha", 1).setStartDelay(FADE_DELAY))
                            .with(ObjectAnimatorCompat.ofFloat(locationView.findViewById(R.id.fav_name), "alpha", 1).setStartDelay(FADE_DELAY))
                            .after(scaleBase);
                }
            }
            ViewGroup smallFilter = (ViewGroup) container.findViewById(R.id.haf_transport_filter_small);
            ViewGroup largeFilter = (ViewGroup) targetContainer.findViewById(R.id.haf_transport_filter);
            // The ratios are recomputed from the current sizes. Start values are the small
            // filter's measured size times these ratios and end values are its measured size:
            // measured 200 x 60 with a large 400 x 120 starts at 400 x 120 and ends at 200 x 60.
            float widthRatio = getWidthRatio(smallFilter, largeFilter);
            float heightRatio = getHeightRatio(smallFilter, largeFilter);
            // The container's y starts at its current y plus the distance between the filter tops
            // and ends at its current y. Its height starts reduced by that distance and ends at
            // its measured height.
            animSet.play(ObjectAnimatorCompat.ofFloat(container, "y",
                    container.getY() + getVerticalOffsetAligned(smallFilter, largeFilter, false), container.getY()).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(container),
                            (int) (container.getHeight() - getVerticalOffsetAligned(smallFilter, largeFilter, false)),
                            container.getHeight()).setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new WidthEvaluator(smallFilter),
                            (int) (smallFilter.getWidth() * widthRatio), smallFilter.getWidth()).setDuration(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(smallFilter),
                            (int) (smallFilter.getHeight() * heightRatio), smallFilter.getHeight()).setDuration(MOVE_DELAY))
                    .with(scaleBase);
            // Buttons animate from their share of the large filter, large width per row count and
            // large height per row, back to their measured size. The same casts as in the expand
            // apply.
            for (int i = 0; i < smallFilter.getChildCount(); i++) {
                ViewGroup filterRow = (ViewGroup) smallFilter.getChildAt(i);
                for (int j = 0; j < filterRow.getChildCount(); j++) {
                    ImageButton filterButton = (ImageButton) filterRow.getChildAt(j);
                    animSet.play(ObjectAnimatorCompat.ofValues(new WidthEvaluator(filterButton),
                            (int) (smallFilter.getWidth() * widthRatio / filterRow.getChildCount()),
                            filterButton.getWidth()).setDuration(MOVE_DELAY))
                            .with(ObjectAnimatorCompat.ofValues(new HeightEvaluator(filterButton),
                            (int) (smallFilter.getHeight() * heightRatio / smallFilter.getChildCount()),
                            filterButton.getHeight()).setDuration(MOVE_DELAY))
                            .with(scaleBase);
                }
            }
            View startView = container.findViewById(R.id.conn_start);
            // Same pivots as the expand, so scaling back to 1 shrinks the location views toward
            // the same edges.
            startView.setPivotY(startView.getHeight());
            startView.setPivotX(startView.getWidth() / 2);
            View destinationView = container.findViewById(R.id.conn_destination);
            destinationView.setPivotY(0);
            destinationView.setPivotX(destinationView.getWidth() / 2);
            animSet.play(ObjectAnimatorCompat.ofFloat(startView, "scaleX", 1).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(startView, "scaleY", 1).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(destinationView, "scaleX", 1).setStartDelay(MOVE_DELAY))
                    .with(ObjectAnimatorCompat.ofFloat(destinationView, "scaleY", 1).setStartDelay(MOVE_DELAY))
                    .with(scaleBase);
        }

        return animSet;
    }


    /**
     * Returns true if the bottom edge of parent is at or below the bottom edge of child
     */
    private static boolean isViewBelow(View child, View parent) {
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        int childTopY = location[1];
        int childHeightElem = child.getHeight();
        parent.getLocationOnScreen(location);
        int parentBottomY = location[1] + parent.getHeight();
        // Example: a child at 400 with height 50 ends at 450, and a parent at 100 with height 400
        // ends at 500, so the result is true. The top edges are not compared.
        return parentBottomY >= (childTopY + childHeightElem);
    }


    /**
     * Creates a trip view for the footpath segment at the given index, placed below the top of
     * nextSegView with its width, and gives it the id of the segment strip
     */
    private static View createFootSegmentOverlay(TalnolorContext context, Trip trip,
                                                 int segIndex, ViewGroup container,
                                                 View nextSegView) {
        View hSegView;

        // The overlay copies nextSegView's left, top, width and height, which are layout values
        // relative to its parent. It passes top and top + height as the vertical range and the
        // width twice to addProductLine.
        int width = nextSegView.getWidth();
        int left = nextSegView.getLeft();
        int top = nextSegView.getTop();
        int height = nextSegView.getHeight();

        hSegView = ConnectionOverviewScreen.addProductLine(container, segIndex, trip, top, top + height, width, left, context, ConnectionOverviewScreen.colorMap, width);

        // The id 66560 + segIndex makes the morph loop in buildDetailsCollapseAnimation treat this
        // view as the segment's strip view. nextSegView must not be null, since its bounds are
        // read unchecked.
        hSegView.setId(66560 + segIndex);
        return hSegView;
    }

    /**
     * Creates an icon for the footpath segment at the given index and adds it to the provided
     * container at the position and size of nextSegView. If the space is large enough for the
     * segment icon, the icon bitmap is shown, otherwise a trip view in the footpath color is created.
     */
    private static View createFootSegmentView(TalnolorContext context, Trip trip,
                                              int segIndex, ViewGroup container,
                                              View nextSegView) {
        // The icon resource comes from the trip for this segment, with segIndex == 0 as the third
        // argument; decodeResource returns null when the resource cannot be decoded as an image.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getApp().getResources(),
                trip.getIconRes(segIndex, false, segIndex == 0));
        //minimum size needed to show the icon
        int scaledBaseSize = (int) (bitmapIcon.getWidth() / 2.5);

        int iconWidth;
        int iconHeight;
        int[] iconTopLeft = new int[2];
        View hSegView;
        iconWidth = nextSegView.getWidth();
        iconHeight = nextSegView.getHeight();

        iconTopLeft[0] = nextSegView.getLeft() - 0;
        iconTopLeft[1] = nextSegView.getTop() - 0;

        // With scaledBaseSize 24 (a 60 px wide bitmap divided by 2.5 and truncated), a slot of 24
        // px or less on either side gets the coloured circle. Only a slot wider and taller than 24
        // px shows the bitmap.
        if ((iconWidth <= scaledBaseSize) || (iconHeight <= scaledBaseSize)) {
            //opaque color of footpath segments from the color map
            int color = 0xFF000000 | Integer.parseInt(ConnectionOverviewScreen.colorMap.get("FOOT").toString(), 16);

            // The colour map's FOOT entry is parsed as hexadecimal and made opaque by OR-ing in
            // alpha 0xFF: an entry of 1A2B3C becomes 0xFF1A2B3C. The entry must exist and be valid
            // hex, or the lookup or parseInt throws. The circle gets the slot's width and top-left
            // corner.
            hSegView = ConnectionOverviewScreen.addCircle(container, segIndex, trip, iconTopLeft[0], iconTopLeft[1], iconWidth, color, context, false, 0);

        } else {
            hSegView = new ImageView(context.getContext());
            ((ImageView) hSegView).setImageBitmap(bitmapIcon);

            // The ImageView is sized to the slot and placed with top and left margins equal to
            // nextSegView's top and left under TOP | LEFT gravity, which take effect as
            // FrameLayout params.
            FrameLayout.LayoutParams segParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
            segParams.gravity = Gravity.TOP | Gravity.LEFT;
            segParams.topMargin = iconTopLeft[1];
            segParams.leftMargin = iconTopLeft[0];

            container.addView(hSegView, segParams);
        }

        return hSegView;
    }

    /**
     * Returns the vertical distance between the two target views relative to the height of the
     * view to move
     */
    private static float getVerticalOffsetRatio(View viewToMove, View originalTarget, View targetTarget) {
        int[] currentPos = new int[2];
        int[] targetPos = new int[2];
        originalTarget.getLocationOnScreen(currentPos);
        targetTarget.getLocationOnScreen(targetPos);

        // Example: strips at screen y 500 and 560 and a view of height 120 give 0.5. Both operands
        // are floats, so a view of height 0 yields an infinite or NaN result instead of an
        // exception.
        return (float) (targetPos[1] - currentPos[1]) / (float) viewToMove.getHeight();
    }

    /**
     * Returns the ratio of the height of the specified target-view to the height of the
     * specified view
     *
     * @param viewToMove the view which should be moved.
     * @param targetView the target view indicating the target-height
     */
    private static float getHeightRatio(View viewToMove, View targetView) {
        // A 100 px view with a 200 px target gives 2.0. A zero-height viewToMove gives Infinity,
        // or NaN when the target is also 0.
        return (float) targetView.getHeight() / (float) viewToMove.getHeight();
    }

    /**
     * Returns the ratio of the width of the specified target-view to the width of the
     * specified view
     *
     * @param viewToMove the view which should be moved.
     * @param targetView the target view indicating the target-width
     */
    private static float getWidthRatio(View viewToMove, View targetView) {
        // Same as getHeightRatio for widths: a 200 px view with a 400 px target gives 2.0, and a
        // zero width gives Infinity or NaN.
        return (float) targetView.getWidth() / (float) viewToMove.getWidth();
    }

    /**
     * Computes and returns the translationX needed to align the left edges of the given views
     *
     * @param viewToMove the view which must be translated
     * @param targetView the target view indicating the target-position
     */
    private static float getHorizontalOffset(View viewToMove, View targetView) {
        int[] currentPos = new int[2];
        int[] targetPos = new int[2];
        viewToMove.getLocationOnScreen(currentPos);
        targetView.getLocationOnScreen(targetPos);

        // Uses screen x positions, so views in different parents can be compared. Example: target
        // at 40 and view at 160 give -120. Used as an absolute translationX, this lines up the
        // left edges only while the view's current translationX is 0.
        return targetPos[0] - currentPos[0];
    }

    /**
     * Computes and returns the translationY needed to align the given views at the same height
     *
     * @param viewToMove the view which must be translated
     * @param targetView the target view indicating the target-height
     */
    private static float getVerticalOffset(View viewToMove, View targetView) {
        // Delegates with center false, so the two top edges are aligned.
        return getVerticalOffsetAligned(viewToMove, targetView, false);
    }

    /**
     * Computes and returns the translationY needed to align the two views. If center is true,
     * the top of viewToMove is aligned with the vertical center of targetView, otherwise
     * the views are aligned at the top
     *
     * @param viewToMove the view which must be translated
     * @param targetView the target view indicating the target-height
     * @param center     indicates if viewToMove should be aligned with the center of the given targetView
     */
    private static float getVerticalOffsetAligned(View viewToMove, View targetView, boolean center) {
        int[] currentPos = new int[2];
        int[] targetPos = new int[2];
        // Both positions come from getLocationOnScreen, which includes current translations.
        // Example: view at 300 and target at 420 give 120; with center set and a 50 px tall
        // target, the target point becomes 445 and the result 145.
        viewToMove.getLocationOnScreen(currentPos);
        targetView.getLocationOnScreen(targetPos);

        if (center) {
            targetPos[1] += targetView.getHeight() / 2;
        }
        return targetPos[1] - currentPos[1];
    }
}
