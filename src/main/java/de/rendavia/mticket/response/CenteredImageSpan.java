package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * Image span whose bottom edge sits half the font descent above the line bottom.
 */
public class CenteredImageSpan extends ImageSpan
{


    private int verticalOffset = 0;
    private WeakReference<Drawable> drawableRef;


    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment)
    {
        super(context, resourceId, verticalAlignment);

    }


    public CenteredImageSpan(Drawable drawable, int verticalAlignment)
    {
        super(drawable, verticalAlignment);
    }


    /***
     * Sets the offset of the image from the bottom of the text.
     * @param verticalOffset   Sets the offset to bottom of the text. Default is 0
     */
    public void setVerticalOffset(int verticalOffset)
    {
        this.verticalOffset = verticalOffset;

    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint)
    {
        Drawable drawable = getCachedDrawable();
        // Save and restore keep the translation for the image apart from the text drawing.
        canvas.save();

        // with down compensation the image will be drawn at the bottom with half of the font's descent distance
        canvas.translate(x, bottom - drawable.getBounds().bottom - (paint.getFontMetricsInt().descent / 2));

        // Example: bottom 100, drawable bounds bottom 40 and descent 10 give an offset of 55, so
        // the image's bottom edge lands at 95.
        canvas.translate(0, -verticalOffset);
        drawable.draw(canvas);
        canvas.restore();

    }


    /**
     *
     * @return Lazily evaluated and cached drawable accquired by
     *         {@link ImageSpan#getDrawable}.
     */
    private Drawable getCachedDrawable()
    {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
        {
            d = wr.get();
        }

        // The drawable is held weakly. Once it is collected, it is fetched again from getDrawable
        // and cached again.
        if (d == null)
        {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

}
