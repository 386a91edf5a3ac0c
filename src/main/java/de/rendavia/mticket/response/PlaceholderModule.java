/*
 * Module whose loader always yields the placeholder bitmap; its zoom range of 0 to 0 pulls
 * ModularTileLayer's minimum zoom to 0 while it is in the chain.
 */
package de.rendavia.mticket.response;

public class PlaceholderModule extends BitmapHolder {
    private TalnolorContext context;

    public PlaceholderModule(TalnolorContext context, TileProvider provider, ImageLoadListener callback) {
        super(1, callback, provider);
        this.context = context;
    }

    @Override
    public int getMinZoom() {
        return 0;
    }

    @Override
    public int getMaxZoom() {
        return 0;
    }

    @Override
    protected Runnable createLoader() {
        return new PlaceholderLoader(this, context);
    }
}
