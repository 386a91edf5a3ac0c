/*
 * Adds decoded ticket images to their container after a layout pass, when the container width is
 * known, scaling each to that width while keeping its aspect ratio. It runs once, because its
 * first call unregisters it from the screen's view tree observer before adding anything.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;

class TicketImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MobileTicketScreen screen;
    final LinearLayout imageContainer;
    final List bitmaps;

    TicketImageLayoutListener(MobileTicketScreen screen, LinearLayout ticketImages,
            List bmps) {
        this.screen = screen;
        this.imageContainer = ticketImages;
        this.bitmaps = bmps;
    }

    @Override
    public void onGlobalLayout() {
        // API 16 renamed the removal method; older versions only have
        // removeGlobalOnLayoutListener.
        if (TalnolorUtils.getSdkVersion() >= 16)
            this.screen.screenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            this.screen.screenView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int width = this.imageContainer.getWidth();
        Bitmap b;
        for (Iterator<Bitmap> i = this.bitmaps.iterator(); i.hasNext();) {
            b = i.next();
            // Keeps the aspect ratio: a 400x600 bitmap in a 1080-wide container gets 600*1080/400
            // = 1620. Multiplying before dividing keeps integer division from dropping the
            // fraction.
            int height = b.getHeight() * width / b.getWidth();
            ImageView iv = new ImageView(screen.talnolorContext.getContext());
            iv.setAdjustViewBounds(true);
            BitmapDrawable drawable = new BitmapDrawable(screen.talnolorContext
                    .getContext().getResources(), b);
            drawable.setFilterBitmap(false);
            drawable.setAntiAlias(false);
            iv.setImageDrawable(drawable);
            // Each image is added at the computed width and height, one below another in list
            // order.
            this.imageContainer.addView(iv, width, height);
            
        }
    }
}
