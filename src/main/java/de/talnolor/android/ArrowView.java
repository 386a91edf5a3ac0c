/*
 * Draws a compass-style arrow over an optional background bitmap by picking one of 40 pre-rotated
 * copies of a single source image, so nothing is rotated at draw time. The first constructor call
 * builds the frames and keeps them in a static array that every instance shares. The frame height
 * then fixes the view's square size. Callers set orientation, visibility and alpha, and onDraw
 * maps the orientation in degrees to the first frame whose angle is at or above it.
 */
package de.talnolor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.BitmapLoader;

/**
 * A view containing an arrow, arrow is based on a given image and rotated in n
 * frames.
 * 
 */
public class ArrowView extends View {

    private Paint paint = new Paint();
    /**
     * Shared by all instances and filled by the first successful constructor. It stays null after
     * a failed build, so the next constructor tries again.
     */
    private static Bitmap[] rotatedFrames = null;
    private int frameSize = 0;
    /**
     * Starts at 0, so the arrow is drawn fully transparent until setAlpha is called.
     */
    private int alpha;
    private float orientation = 0.0f;
    private Bitmap behindArrowBitmap = null;
    private volatile boolean arrowVisible = false;

    public ArrowView(TalnolorContext app) {
        super(app.getApp());

        if (rotatedFrames == null) {
            try {
                BitmapLoader bl = new BitmapLoader(app, "haf_arrow_radar");
                Bitmap sourceBitmap = bl.getBitmap();
                Bitmap.Config config = sourceBitmap.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // Create rotated images
                int frames = 40;
                rotatedFrames = new Bitmap[frames];
                for (int i = 1; i <= frames; i++) {
                    // Each frame keeps the source's width and height, so corners of the rotated
                    // image that fall outside that box are clipped.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            config);
                    Canvas canvas = new Canvas(rotatedBitmap);

                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);

                    Matrix matrix = new Matrix();
                    // Integer math gives 9 degrees per step, turning about the image centre: i = 1
                    // rotates by 9 and i = 40 rotates by 360.
                    matrix.postRotate((i * 360 / frames),
                            sourceBitmap.getWidth() / 2, sourceBitmap
                                    .getHeight() / 2);
                    canvas.drawBitmap(sourceBitmap, matrix, paint);

                    rotatedFrames[i - 1] = Bitmap.createBitmap(rotatedBitmap);
                }
            } catch (Throwable e) {
                // Any failure, including out-of-memory, drops the partly built array, and onDraw
                // then skips the arrow.
                rotatedFrames = null;
            }
        }

        if (rotatedFrames != null && rotatedFrames.length > 0) {
            // The height is used for both dimensions. It stays 0 when no frames exist, so the view
            // measures 0 by 0.
            frameSize = rotatedFrames[0].getHeight();
        }

        paint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(frameSize, frameSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw bitmap behind arrow
        if (behindArrowBitmap != null) {
            // The background is drawn first and fully opaque, so the arrow overlays it.
            paint.setAlpha(255);
            canvas.drawBitmap(behindArrowBitmap, 0, 0, paint);
        }

        if (arrowVisible && rotatedFrames != null) {
            paint.setAlpha(alpha);
            int degrees = (int) orientation;
            // Lifts -359..-1 into 1..359; for example, -90.5 casts to -90 and becomes 270.
            if (degrees < 0) {
                degrees += 360;
            }

            // pick the first frame whose angle covers the orientation
            int frames = 40;
            for (int i = 1; i <= frames; i++) {
                // Example: orientation 95.7 gives 95, and the first i with 95 <= 9i is 11, so
                // frame index 10 (rotated 99 degrees) is drawn. Values above 360 match no frame
                // and draw no arrow.
                if (degrees <= (i * (360 / frames))) {
                    canvas.drawBitmap(rotatedFrames[i - 1], 0, 0, paint);
                    break;
                }
            }
        }
    }

    public void setBitmapBehindArrow(BitmapLoader bl) {
        try {
            // Any exception from the loader leaves the view without a background bitmap.
            behindArrowBitmap = bl.getBitmap();
        } catch (Exception e) {
            behindArrowBitmap = null;
        }
    }

    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
        // postInvalidate lets these setters be called off the UI thread, and arrowVisible is
        // volatile for the same reason.
        postInvalidate();
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
        postInvalidate();
    }

    public void setAlpha(int alpha) {
        // Unlike the other setters, this one does not invalidate, so the new alpha shows only at
        // the next redraw.
        this.alpha = alpha;
    }
}
