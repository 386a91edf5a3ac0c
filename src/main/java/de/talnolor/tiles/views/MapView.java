package de.talnolor.tiles.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;

import de.rendavia.mticket.response.ModularTileLayer;
import de.rendavia.mticket.response.AbstractTileLayer;
import de.rendavia.mticket.response.TileSourceType;
import de.rendavia.mticket.response.TileProvider;
import de.rendavia.mticket.response.TilePosition;
import de.rendavia.mticket.response.ViewHandler;
import de.rendavia.mticket.response.ZoomAnimation;
import de.rendavia.mticket.response.MultiTouchHandler;
import de.rendavia.mticket.response.GestureListener;
import de.rendavia.mticket.response.TileGrid;
import de.rendavia.mticket.response.Overlay;
import de.rendavia.mticket.response.OverlayManager;
import de.rendavia.mticket.response.TileUpdater;
import de.rendavia.mticket.response.ZoomRange;
import de.talnolor.main.TalnolorApp;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MapView view.
 *
 * Displays a tiled map with overlays on top.
 */
public class MapView extends ViewGroup {
    /**
     * The zoom level of the view
     */
    private int zoomLevel = 0;
    /**
     * The background color of the map
     */
    private int backgroundColor = Color.WHITE;
    private boolean mapDirty = false;
    /**
     * Flag to tell if the touch was enabled
     */
    private boolean touchEnabled = false;

    /**
     * Pending zoom level for animations
     */
    private final AtomicInteger pendingZoom = new AtomicInteger();

    /**
     * if true means the map is animating the Zoom In/Out
     */
    private final AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * Touch related
     */
    private float touchScale = 0f;
    private float lastTouchY = 0f;

    /**
     * The tile projection helper class, built for the current tile size
     */
    private TileGrid tileProjection;

    /**
     * The scroller that simulates physical movement
     */
    private final Scroller scroller;

    /**
     * The gesture detector class is used to detect gesture events: i.e. scrolling
     */
    private final GestureDetector gestureDetector;

    /**
     * Handler for multi-touch gestures
     */
    private final MultiTouchHandler gestureHandler;

    /**
     * The tile loader is the source for all the tiles
     */
    private final AbstractTileLayer tileLoader;

    /**
     * Zoom Range to control the min / max of the zoom level
     */
    private final ZoomRange zoomRange;

    /**
     * The overlay manager for the map view
     */
    private final OverlayManager overlayManager;

    /**
     * The tile updater bound to this view and a handler
     */
    private final TileUpdater tileUpdater = new TileUpdater(this, new Handler());

    /**
     * The Zoom-In animation: scales the view up by a factor of 2
     */
    private final ScaleAnimation zoomInAnimation;

    /**
     * The Zoom-Out animation: scales the view down by a factor of 0.5
     */
    private final ScaleAnimation zoomOutAnimation;

    /**
     * Constructor for the MapView style.
     *
     * @param context   the context.
     * @param tileSize  the tile size.
     * @param tileLayer the Tile Layer.
     * @param attrs     the attributes.
     */
    private MapView(Context context, int tileSize, AbstractTileLayer tileLayer, AttributeSet attrs) {
        // Construction order matters: zoomRange reads tileLoader, and overlayManager reads
        // zoomRange. Both must therefore be built after the tile layer is chosen.
        super(context, attrs);
        tileProjection = new TileGrid(this, tileSize);
        scroller = new Scroller(context);
        GestureListener gesture = new GestureListener(this);
        gestureDetector = new GestureDetector(context, gesture);
        gestureHandler = MultiTouchHandler.create(context, this);
        // Create the tile source
        if (tileLayer == null) {
            // The default layer casts the context to TalnolorApp, so any other Context throws
            // ClassCastException here. Both the filesystem and download sources are activated.
            tileLayer = new ModularTileLayer((TalnolorApp) context, TileProvider.create((TalnolorApp) context), this);
            tileLayer.activate(TileSourceType.FILESYSTEM);
            tileLayer.activate(TileSourceType.DOWNLOAD);
        }
        this.tileLoader = tileLayer;
        this.tileLoader.setHandler(new ViewHandler(this));
        // Create zoom range (just enforces dynamic min/max zoom level)
        zoomRange = new ZoomRange(this.tileLoader);
        // Create overlay manager
        overlayManager = new OverlayManager(this.zoomRange);
        // Create Zoom-in animation
        zoomInAnimation = new ZoomAnimation(1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Create Zoom-out animation
        zoomOutAnimation = new ZoomAnimation(1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Set duration to half a second
        zoomInAnimation.setDuration(500L);
        // Both animations run for 500 ms. onAnimationEnd commits the pending zoom when one
        // finishes.
        zoomOutAnimation.setDuration(500L);
        // Enable touch events
        setTouchEnabled(true);
        // Set the default background color
        setBackgroundColor(Color.rgb(0xd8, 0xd0, 0xd0));
    }

    /**
     * Gets the map center position.
     */
    public TilePosition getCenter() {
        // Uses the committed zoom, not the pending one, so during an animation the center refers
        // to the tiles currently drawn.
        return getTileProjection().positionAt(getWidth() / 2, getHeight() / 2, getZoomLevel(false));
    }

    /**
     * Hook for refreshing tiles; currently does nothing.
     */
    private void refreshTiles() {
    }

    /**
     * Constructor with only tileSize.
     *
     * @param context  the context.
     * @param tileSize the tile size.
     */
    public MapView(Context context, int tileSize) {
        this(context, tileSize, null);
    }

    /**
     * Constructor with only tileSize and tile loader.
     *
     * @param context   the context.
     * @param tileSize  the tile size.
     * @param tileLayer the Tile Layer.
     */
    public MapView(Context context, int tileSize, AbstractTileLayer tileLayer) {
        this(context, tileSize, tileLayer, null);
    }

    /**
     * Constructor with default tile size.
     *
     * @param context the context for the map.
     */
    public MapView(Context context) {
        // Default tile size is 256 px.
        this(context, 256);
    }

    /**
     * Constructor with default tile size and attributes.
     *
     * @param context the context for the map.
     * @param attrs   the attributes.
     */
    public MapView(Context context, AttributeSet attrs) {
        this(context, 256, null, attrs);
    }

    /**
     * Flag to determine if the Map accepts input.
     *
     * @param touch true if the Map accepts touch input.
     */
    public void setTouchEnabled(boolean touch) {
        touchEnabled = touch;
    }

    /**
     * The projection is rebuilt because the scroll math depends on the new source's tile size. The
     * zoom level is left unchanged.
     */
    public void setTileSource(TileProvider source) {
        this.overlayManager.detach(this);
        this.tileLoader.setProvider(source);
        // Create tile projection
        this.tileProjection = new TileGrid(this, source.getTileSize());
        // Refresh tiles after the source changed
        refreshTiles();
        // Refresh the overlay manager
        getOverlayManager().refresh();
    }

    /**
     * Gets tile projection.
     *
     * @return the tile projection.
     */
    public TileGrid getTileProjection() {
        return tileProjection;
    }

    public TileUpdater getTileUpdater() {
        return tileUpdater;
    }

    /**
     * Sets zoom level.
     *
     * @param target the target value.
     * @return the zoom level.
     */
    public int setZoomLevel(int target) {
        // Get previous zoom level
        final int previous = zoomLevel;
        // Calculate next zoom level
        final int next = Math.max(getMinZoom(), Math.min(getMaxZoom(), target));
        // Assign new zoom level
        zoomLevel = next;
        // Calculate the difference
        if (next > previous) { // zooming in
            // Get focal position
            // track the focal point
            TilePosition position = getTileProjection().positionAt(getWidth() / 2, getHeight() / 2, previous);
            // If not existing
            if (position == null) {
                // Create a default position
                position = new TilePosition(0, 0);
            }
            // Calculate the next zoom focal point coordinates
            Point xy = getTileProjection().toScroll(position, null, next);
            // Go to new position
            scrollTo(xy.x, xy.y);
        } else if (next < previous) { // zooming out
            // Each zoom level out halves the coordinates, so the shift equals the level
            // difference. For example, scrollX 800 going from level 5 to 3 becomes 800 >> 2 = 200.
            // Negative values round toward negative infinity, so -3 >> 1 = -2.
            scrollTo(getScrollX() >> (previous - next), getScrollY() >> (previous - next));
        }
        // Call refresh tiles
        refreshTiles();
        // Call adjust scroll
        final Point xy = new Point();
        // The overlay manager may override the position. When it returns true, its coordinates
        // win.
        if (getOverlayManager().adjustScroll(getScrollX(), getScrollY(), xy, this)) {
            scrollTo(xy.x, xy.y);
        }
        // Notify the tile layer with the previous zoom level
        tileLoader.trimCache(previous);
        // Refresh overlay zoom level / range
        overlayManager.onZoomChanged();
        // Returns the clamped level, which can differ from target. For example, with max 18, a
        // target of 20 yields 18.
        return zoomLevel;
    }

    /**
     * Gets the zoom level of the map.
     *
     * @return the zoom level of the map.
     */
    public int getZoom() {
        return getZoomLevel(true);
    }

    /**
     * Gets the actual zoom level (not necessarily the pending zoom level)
     *
     * @param takePendingZoomIntoAccount if true means that the pending zoom level will be taken into account
     * otherwise will return the current zoom level
     * @return the current zoom level
     */
    public int getZoomLevel(boolean takePendingZoomIntoAccount) {
        // The pending level counts only while an animation runs; otherwise this is the committed
        // level.
        return takePendingZoomIntoAccount && animating.get() ? pendingZoom.get() : zoomLevel;
    }

    /**
     * Gets the minimum zoom level permitted.
     *
     * @return the minimum zoom level permitted.
     */
    public int getMinZoom() {
        return this.zoomRange.getMin();
    }

    /**
     * Gets maximum zoom level permitted.
     *
     * @return the maximum zoom level permitted.
     */
    public int getMaxZoom() {
        return this.zoomRange.getMax();
    }

    /**
     * Gets the layers used by this view.
     *
     * @return the layers used by this view.
     */
    public final List<Overlay> getOverlays() {
        return getOverlayManager();
    }

    /**
     * Gets the overlay manager.
     *
     * @return the layer manager.
     */
    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    /**
     * Returns false at the max level or while an animation is already running, so only one zoom
     * step animates at a time. pendingZoom is set before animating so that getZoomLevel(true)
     * never sees the flag with a stale target.
     */
    public boolean zoomIn() {
        boolean result = false;
        // Check zoom in is possible
        if (canZoomIn() && !animating.get()) {
            // Set the pending zoom level
            pendingZoom.set(zoomLevel + 1);
            // Set the state of zooming to animating
            animating.set(true);
            // Start the Zoom in animation - will produce a double scale on the visible tiles
            startAnimation(zoomInAnimation);
            result = true;
        }
        return result;
    }

    /**
     * Mirror of zoomIn. It returns false at the min level or mid-animation.
     */
    public boolean zoomOut() {
        boolean result = false;
        // Check zoom out is possible
        if (canZoomOut() && !animating.get()) {
            // Set the pending zoom level
            pendingZoom.set(zoomLevel - 1);
            // Set the state of zooming to animating
            animating.set(true);
            // Start the Zoom out animation - will produce a half scale on the visible tiles
            startAnimation(zoomOutAnimation);
            result = true;
        }
        return result;
    }

    /**
     * Gets the scroller.
     *
     * @return the scroller.
     */
    public Scroller getScroller() {
        return scroller;
    }

    /**
     * Gets the visible area in scroll coordinates, centered on the current scroll position.
     *
     * @param rect the rect to fill, or null to create a new one.
     * @return the filled rect.
     */
    public Rect getScreenRect(Rect rect) {
        // A rect sized to the view and centered on the scroll position. For example, 480x800 at
        // scroll (0,0) gives (-240,-400,240,400). Odd sizes lose a pixel, since 481/2 = 240.
        if (rect == null) {
            rect = new Rect();
        }
        rect.set(getScrollX() - getWidth() / 2, getScrollY() - getHeight() / 2, getScrollX() + getWidth() / 2,
                getScrollY() + getHeight() / 2);
        return rect;
    }

    /**
     * While animating, the pending level is checked against the max instead of the current level.
     */
    private boolean canZoomIn() {
        boolean result = false;
        int maxZoomLevel = getMaxZoom();
        if (zoomLevel < maxZoomLevel) {
            if (animating.get()) {
                if (pendingZoom.get() < maxZoomLevel) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean canZoomOut() {
        int minZoomLevel = getMinZoom();
        return zoomLevel > minZoomLevel && (!animating.get() || pendingZoom.get() > minZoomLevel);
    }

    /**
     * Creates the layout parameters for this View.
     *
     * @return layout parameters matching the parent
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Measures the Map view.
     *
     * @param widthMeasureSpec  the width measured.
     * @param heightMeasureSpec the height measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure mode and takes the spec size as given, so wrap_content fills all
        // available space.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Lays out the map using the given parameters.
     *
     * @param changed the flag to check if there has been any changes.
     * @param l       the left edge position.
     * @param t       the top edge position.
     * @param r       the right edge position.
     * @param b       the bottom edge position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Overlays get the key first; the view handles it only if no overlay consumed it.
        return getOverlayManager().onKeyDown(keyCode, event, this) || super.onKeyDown(keyCode, event);
    }

    /**
     * Captures a key combination to forward to the overlays.
     *
     * @param keyCode the key code.
     * @return <b>true</b> if a key combination is used, <b>false</b> when no
     * key combination is used.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getOverlayManager().onKeyUp(keyCode, event, this) || super.onKeyUp(keyCode, event);
    }

    /**
     * Captures a trackball event to forward to overlays.
     *
     * @param event the {@link MotionEvent}.
     * @return <b>true</b> if an event is processed, <b>false</b> otherwise.
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        if (getOverlayManager().onTrackball(event, this)) {
            return true;
        } else {
            // Trackball movement is scaled by 25 px, so x 0.4 scrolls 10 px. The event still goes
            // to super afterwards.
            scrollBy((int) (25 * event.getX()), (int) (25 * event.getY()));
            return super.onTrackballEvent(event);
        }
    }

    /**
     * Dispatches a touch event to the overlays, the gesture detector and the multi-touch handler.
     *
     * @param event the {@link MotionEvent}.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see the event first, then overlays. If an overlay consumes it, gestures are
        // skipped entirely.
        boolean result = super.dispatchTouchEvent(event);
        if (!getOverlayManager().onTouch(event, this)) {
            if (gestureDetector.onTouchEvent(event)) {
                result = true;
            } else {
                try {
                    // touchEnabled gates only the multi-touch handler; single-finger gestures
                    // still reach the detector above. An exception here is logged and swallowed,
                    // so one bad event does not end touch handling.
                    if (touchEnabled && gestureHandler != null && gestureHandler.handleTouch(event)) {
                        // OK, handled
                        result = true;
                    }
                } catch (Exception e) {
                    Log.e("MapView", e.getMessage());
                    e.printStackTrace();
                }

            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Compute scrolls the Map.
     */
    @Override
    public void computeScroll() {
        // Follows an active fling. scrollTo then clamps each step to the map bounds.
        if (scroller.computeScrollOffset() && !scroller.isFinished()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        }
    }

    /**
     * Scroll the map to the given (X, Y) point
     *
     * @param x the x target.
     * @param y the y target.
     */
    @Override
    public void scrollTo(int x, int y) {

        // Calculate maximum scroll value at current zoom level
        int maxX = Math.abs(getWidth() - getTileProjection().scaleForZoom(zoomLevel)) / 2;
        // Scroll (0,0) centers the map, and the allowed range is half the size difference. For
        // example, width 480 with a map scale of 1024 gives maxX = 272, so x stays within [-272,
        // 272]. abs() also allows scrolling when the map is smaller than the view.
        int maxY = Math.abs(getHeight() - getTileProjection().scaleForZoom(zoomLevel)) / 2;

        // Validate if it is still out of bounds so
        // the center of the view will always contain content
        if (x < -maxX) {
            x = -maxX;
        }
        if (x > maxX) {
            x = maxX;
        }
        if (y < -maxY) {
            y = -maxY;
        }
        if (y > maxY) {
            y = maxY;
        }
        // Scroll to the validated coordinates
        super.scrollTo(x, y);
    }

    /**
     * Sets the background color for this View.
     *
     * @param color the color.
     */
    @Override
    public void setBackgroundColor(int color) {
        // The color is stored rather than passed to super. It is painted in dispatchDraw, and
        // invalidate forces a repaint.
        backgroundColor = color;
        invalidate();
    }

    /**
     * Dispatches drawing controls to the view.
     *
     * @param canvas the canvas to draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background and overlays are drawn before the children. save/restore keeps overlay
        // changes to the canvas from affecting the children.
        canvas.save();
        // Draw the background color
        canvas.drawColor(backgroundColor);
        // Continue with drawing (will draw the overlays on top of the map)
        getOverlayManager().draw(canvas, this);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Called when the Map is attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        // Attach the Overlays to the MapView
        getOverlayManager().attach(this);
        super.onAttachedToWindow();
    }

    /**
     * Called when the View is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Detach the Overlays from the MapView
        getOverlayManager().detach(this);
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * On start animation flag that instructs overlays to prepare for animation.
     */
    @Override
    protected void onAnimationStart() {
        // Set to animating
        animating.set(true);
        super.onAnimationStart();
    }

    /**
     * On end animation flag that instructs overlays to finish for animation.
     */
    @Override
    protected void onAnimationEnd() {

        // animating is cleared before setZoomLevel, so getZoomLevel(true) reports the committed
        // level from then on. clearAnimation drops the scale just as the new level takes effect,
        // and setZoomLevel clamps the pending value.
        animating.set(false);
        overlayManager.onAnimationEnd();
        clearAnimation();
        // Set the target zoom
        setZoomLevel(pendingZoom.get());
        super.onAnimationEnd();
    }


    /**
     * Accepts the flag and ignores it.
     */
    public void setSatellite(boolean ignore) {
    }

    public void setTraffic(boolean ignore) {
    }

    @Deprecated
    public void setStreetView(boolean ignore) {
    }
}
