/*
 * Builds a BitmapDrawable from a drawable resource with multi-line text drawn beside or over it.
 * The setters configure text, resource, paint and gravity and return the builder for chaining;
 * build decodes the image, measures each line, widens the bitmap for right gravity and draws the
 * lines center-aligned at a computed x.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import de.talnolor.android.qixxit.R;

public class TextOverlayBuilder {

    private Context context;
    private Paint textPaint;
    private int gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    private String text;
    private int drawableRes;

    /**
     * Create a new instance of a TextOverlayBuilder.
     *
     * @param talnolorContext talnolor context object.
     * @return {@link TextOverlayBuilder} instance
     */
    public static TextOverlayBuilder create(TalnolorContext talnolorContext) {
        return new TextOverlayBuilder(talnolorContext.getContext());
    }

    private TextOverlayBuilder(Context context) {
        this.context = context;
        textPaint = new Paint();
    }

    public TextOverlayBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TextOverlayBuilder setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
        return this;
    }

    public TextOverlayBuilder setPaint(Paint paint) {
        // The paint is copied, so later changes by the caller, and the alignment set in build, do
        // not cross between caller and builder.
        textPaint = new Paint(paint);
        return this;
    }

    public TextOverlayBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @SuppressWarnings("deprecation")
    public BitmapDrawable build() {
        if (drawableRes == 0) {
            throw new IllegalArgumentException("no drawable resource set");
        }

        BitmapDrawable bd;
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawableRes);

        String[] lines = TextUtils.split(text, "\n");
        int maxStringWidth = 0;
        Rect[] textRectangles = new Rect[lines.length];
        int margin = context.getResources().getDimensionPixelSize(R.dimen.haf_margin_xsmall);

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            textRectangles[i] = new Rect();
            textPaint.getTextBounds(line, 0, line.length(), textRectangles[i]);
            // Each line's height includes the extra-small margin, which spaces the lines when they
            // are stacked.
            textRectangles[i].bottom += margin;
            maxStringWidth = Math.max(maxStringWidth, textRectangles[i].width());
        }

        int height = src.getHeight();
        int width = src.getWidth();
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            width += maxStringWidth;
        }

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The new area is filled with the source's top-left pixel colour, so the widened strip
        // matches the image background.
        b.eraseColor(src.getPixel(0, 0));
        Canvas c = new Canvas(b);
        textPaint.setTextAlign(Paint.Align.CENTER);

        c.drawBitmap(src, 0, 0, null);

        int x_drawText = 0;

        // Gravity.RIGHT's bits include those of CENTER_HORIZONTAL, so RIGHT must be tested first.
        // With centered text x is each line's middle: a 100 px image and 40 px of text give a 140
        // px bitmap and x = 120, so text spans 100 to 140.
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // start on the right
            x_drawText = b.getWidth() - maxStringWidth / 2;
        } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            x_drawText = b.getWidth() / 2 + 2;
        }

        int y_drawText = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                y_drawText = b.getHeight() / 2 + (lines.length - (lines.length - 1 - i) * 2) * textRectangles[i].height() / 2;
            }
            c.drawText(line, x_drawText, y_drawText, textPaint);
            // This advance only matters without CENTER_VERTICAL, where lines stack downward from a
            // baseline of 0.
            y_drawText += textRectangles[i].height();
        }

        bd = new BitmapDrawable(context.getResources(), b);

        return bd;
    }
}
