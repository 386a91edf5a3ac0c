/*
 * Draws one circle per page of a bound ViewPager, in a row or a column, and marks the shown page
 * with a filled circle. That circle either jumps on page selection (snap) or slides with the
 * scroll offset. setViewPager registers this view as the pager's page change listener. The onPage*
 * callbacks update currentPage, lastSelectedPage, positionOffset and scrollState, redraw, and then
 * pass the event on to the optional pageListener. onDraw, onMeasure and onTouchEvent read the
 * adapter count on each pass, so nothing is drawn until a pager is bound. Touches either fake-drag
 * the pager or, for a tap, step one page back or forward.
 */
package de.rendavia.mobileshop.ticketmanager.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.PageChangeListener;
import de.rendavia.mticket.response.PageIndicatorSavedState;
import de.rendavia.mticket.response.ViewUtils;

public class TickeosCirclePageIndicator extends View implements PageChangeListener {

    private final Paint pagePaint;

    private final Paint strokePaint;

    private final Paint fillPaint;

    /**
     * Page from the latest scroll or selection callback, or from setCurrentItem; it places the
     * sliding fill and is the base for tap navigation.
     */
    private int currentPage;

    /**
     * Page drawn when snap is on; only onPageSelected and state restore change it, so the fill
     * ignores partial scrolls.
     */
    private int lastSelectedPage;

    /**
     * Fraction from 0 to 1 of the way from currentPage to the next page; it moves the fill only
     * when snap is off.
     */
    private float positionOffset;

    /**
     * Last scroll state from the pager; onPageSelected reads it to decide whether to take a
     * selection when not snapping.
     */
    private int scrollState;

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Holds LinearLayout.HORIZONTAL or VERTICAL; setOrientation rejects any other value.
     */
    private int orientation = 0;

    private float radius;

    private boolean centered;

    private boolean dragging;

    private boolean snap;

    /**
     * Distance in pixels a move must exceed on x before the touch counts as a drag.
     */
    private int touchSlop;

    /**
     * X of the tracked pointer at the last point used as the drag base.
     */
    private float lastTouchX = -1;

    /**
     * Pointer being tracked; -1 means none.
     */
    private int activePointerId = -1;


    public TickeosCirclePageIndicator(Context context) {
        this(context, null);
    }

    public TickeosCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickeosCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Defaults are set only outside the layout editor; in edit mode radius and touchSlop stay
        // zero.
        if (!isInEditMode()) {
            centered = true;

            orientation = 0;

            pagePaint.setStyle(Paint.Style.FILL);
            pagePaint.setColor(0xFF888888);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xFFFF0000);
            // A zero stroke width means onDraw draws no outline rings.
            strokePaint.setStrokeWidth(0);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0xFF0000FF);

            radius = ViewUtils.dpToPx(7, context);

            snap = true;

            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        }
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }


    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Orientation swaps which axis is measured as the row, so this requests a layout, not just a
     * redraw.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }


    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }


    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }


    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }


    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        // The adapter count is read on each draw, so adding or removing pages shows on the next
        // invalidate.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // A restored page can be past the end after the adapter shrinks. It is clamped to the last
        // page, and this pass draws nothing because setCurrentItem invalidates again.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        // left and index are the paddings at the start and end of the long axis, and top is the
        // padding on the short axis. In vertical mode the roles of width and height swap.
        int index;
        int length, left, top;
        if (orientation == LinearLayout.HORIZONTAL) {
            length = getWidth();
            left = getPaddingLeft();
            index = getPaddingRight();
            top = getPaddingTop();
        } else {
            length = getHeight();
            left = getPaddingTop();
            index = getPaddingBottom();
            top = getPaddingLeft();
        }

        // Circle centres are three radii apart: a circle 2r wide plus a gap of r.
        final float diameter = 3 * radius;
        final float shortOffset = top + radius;
        float longOffset = left + radius;

        if (centered) {
            // Shifts the row by half the free length minus half the row length. Example: width
            // 300, no padding, radius 10 and 4 pages give longOffset = 10 + 150 - 60 = 100, so the
            // centres fall at 100, 130, 160 and 190.
            longOffset += ((length - left - index) / 2.0f) - ((count * diameter) / 2.0f);
        }

        float dX;
        float dY;

        // The page fill shrinks by half the stroke width so that the ring drawn at radius lies
        // around it. For example, radius 10 with stroke 4 gives a fill radius of 8.
        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + (i * diameter);
            if (orientation == LinearLayout.HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? lastSelectedPage : currentPage) * diameter;
        if (!snap) {
            cx += positionOffset * diameter;
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Click and other View handling take priority over the paging gestures.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        // Masking drops the pointer index bits so pointer-down and pointer-up actions match their
        // constants.
        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastTouchX;

                // Once the x movement exceeds the slop, the gesture stays a drag until up or
                // cancel.
                if (!dragging && (Math.abs(deltaX) > touchSlop)) {
                    dragging = true;
                }

                // lastTouchX only advances while dragging, so the slop is measured from the down
                // position. Each move is then handed to the pager as a fake drag, starting one if
                // none is running.
                if (dragging) {
                    lastTouchX = x;
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release that never became a drag acts as a tap, with the view split at
                // halfWidth minus and plus sixthWidth. With width 600, a release left of 200 goes
                // back one page and one right of 400 goes forward one. A cancel consumes the event
                // without changing the page.
                if (!dragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Resets drag tracking and ends any fake drag so that the pager settles on a page.
                dragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) viewPager.endFakeDrag();
                break;

            // A new finger takes over as the tracked pointer, and its position becomes the drag
            // base.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            // If the tracked finger lifts, tracking switches to the other of the first two
            // pointers. lastTouchX resumes from that pointer's position so the next move does not
            // jump.
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        return true;
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early and keeps its listener.
        if (viewPager == view) {
            return;
        }

        // Unhooks this view from the previous pager before binding the new one.
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }

        // An adapter is required because drawing, measuring and touch handling call
        // getAdapter().getCount() without a null check.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }


        viewPager = view;
        // The pager keeps a single listener set this way, so other code that wants page events
        // should register through this view's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Sets currentPage directly as well as moving the pager; lastSelectedPage follows only when
     * the pager reports onPageSelected.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }


    /**
     * position is the page at the left edge and positionOffset is the fraction toward the next
     * page, so the unsnapped fill follows the finger.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();

        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * With snap, every selection moves the fill. Without snap it is taken only while the pager is
     * idle, because during a scroll onPageScrolled already drives currentPage.
     */
    @Override
    public void onPageSelected(int position) {
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            lastSelectedPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * Receives every pager event after this view has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * In vertical mode the row measure is applied to height and the circle-thickness measure to
     * width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact spec, or no bound pager, takes the spec size as is.
        if ((specMode == MeasureSpec.EXACTLY) || (viewPager == null)) {
            result = specSize;
        } else {
            final int count = viewPager.getAdapter().getCount();
            // Needs both paddings, count circles of 2r and count - 1 gaps of r, plus one pixel.
            // For example, 4 pages at radius 10 with no padding give 80 + 30 + 1 = 111.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * radius + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One circle diameter plus the paddings and one pixel, capped by an AT_MOST spec.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Both page fields take the saved page so the snapped and sliding fills agree; onDraw clamps
     * it if the adapter has fewer pages.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        PageIndicatorSavedState savedState = (PageIndicatorSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        lastSelectedPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        PageIndicatorSavedState savedState = new PageIndicatorSavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }
}
