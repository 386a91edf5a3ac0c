package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Tinting of icon masks.
 */
final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * A bitmap of the bounds' size in the given colour wherever the mask, scaled into the bounds,
     * is opaque; transparent elsewhere.
     */
    static Bitmap createTintedBitmap(Rect bounds, int color, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), bounds, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(color);
        canvas.drawRect(bounds, paint);
        return result;
    }
}
