/*
 * Draws the placeholder tile: a white square bitmap with "no provider" and "activated" on two
 * lines, wrapped in a BitmapDrawable. The tile argument is not used.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class PlaceholderLoader extends TileLoader {
    final PlaceholderModule module;

    public PlaceholderLoader(PlaceholderModule module, TalnolorContext context) {
        super(module, context);
        this.module = module;
    }

    @Override
    protected Drawable loadTile(MapMarker tile) {
        // Side length is the provider's tile size, or 256 without a provider; the text positions
        // are fixed pixels, so on smaller tiles the text can be cut off.
        int size = module.getProvider() != null ? module.getProvider().getTileSize() : 256;
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40f);
        canvas.drawText("no provider", 25f, 83f, paint);
        canvas.drawText("activated", 50f, 133f, paint);
        return new BitmapDrawable(target);
    }

}
