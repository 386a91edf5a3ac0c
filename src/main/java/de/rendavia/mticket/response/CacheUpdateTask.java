/*
 * When run, adds, removes or replaces the overlay stored for one TrafficLayer in the presenter's
 * itemOverlays map. With both flags set, an existing overlay is removed and a new one is built
 * from the tile source. With only createIfMissing set, an existing overlay stays, and without a
 * factory nothing is added.
 */
package de.rendavia.mticket.response;

class CacheUpdateTask implements Runnable {

   final MapPresenter owner;
   final boolean clearExisting;
   final TrafficLayer key;
   final boolean createIfMissing;
   final MapController factory;
   final TileSource request;

   CacheUpdateTask(MapPresenter owner, boolean clearExisting, TrafficLayer key, boolean createIfMissing, MapController factory, TileSource request) {
      this.owner = owner;
      this.clearExisting = clearExisting;
      this.key = key;
      this.createIfMissing = createIfMissing;
      this.factory = factory;
      this.request = request;
   }

   @Override
   public void run() {
      if(this.clearExisting && this.owner.itemOverlays.containsKey(this.key)) {
         this.owner.itemOverlays.get(this.key).remove();
         this.owner.itemOverlays.remove(this.key);
      }

      // The containsKey check runs after any clearing, so a cleared key is rebuilt whenever a
      // factory is present.
      if(this.createIfMissing && this.factory != null && !this.owner.itemOverlays.containsKey(this.key)) {
         LayerOverlay overlay = this.factory.addOverlay((new MapOverlayOptions()).tileSource(this.request));
         this.owner.itemOverlays.put(this.key, overlay);
      }

   }
}
